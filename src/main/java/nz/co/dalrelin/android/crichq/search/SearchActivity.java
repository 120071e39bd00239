/*
 * Base screen for paged searches of one syncable entity type: a search intent supplies the query,
 * and results are fetched page by page from a cloud JSON endpoint into a recycler adapter.
 * handleIntent resets state through clear and requests the first page; getPage builds the URL from
 * the entity path, the encoded query and currentPage. Its response listener appends the parsed
 * entities, records the page count and advances currentPage. As the PageListener registered on
 * PageRecyclerView, the activity exposes getPage and shouldGetNextPage for further pages.
 * searchGeneration ties each response to the query that issued it, so results of an older query
 * are dropped.
 */
package nz.co.dalrelin.android.crichq.search;

import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.SearchView;
import android.view.Menu;
import android.view.MenuItem;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import nz.co.dalrelin.android.crichq.R;
import nz.co.dalrelin.android.crichq.analytics.google.GoogleAnalyticsAppCompatActivity;
import nz.co.dalrelin.android.crichq.entity.SyncableEntity;
import nz.co.dalrelin.android.crichq.entity.SyncableEntitySeparatorAdapter;
import nz.co.dalrelin.android.crichq.entity.SyncableEntitySeparatorRecyclerAdapter;
import nz.co.dalrelin.android.crichq.networking.LoginListener;
import nz.co.dalrelin.android.crichq.networking.NetworkManager;
import nz.co.dalrelin.android.crichq.networking.UrlHelper;
import nz.co.dalrelin.android.crichq.networking.request.json.CricHqJsonObjectRequest;
import nz.co.dalrelin.android.crichq.util.PageListener;
import nz.co.dalrelin.android.crichq.util.PageRecyclerView;
import nz.co.dalrelin.android.crichq.util.SyncableEntityManager;
import nz.co.dalrelin.android.crichq.util.UncheckedThrow;

import org.jetbrains.annotations.NotNull;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class SearchActivity extends GoogleAnalyticsAppCompatActivity implements SyncableEntitySeparatorAdapter.OnEntityClickListener, PageListener {

    /**
     * Arguments are the entity path, the encoded query and the page; e.g. path "x", query "smith"
     * and page 2 give "/cloud/x.json?search[q]=smith&page=2".
     */
    public static final String SEARCH_URL_PATH = "/cloud/%s.json?search[q]=%s&page=%d";

    private static final int FIRST_PAGE_NUM = 1;

    private static final String JKEY_ITEMS = "items";
    /**
     * Response key holding the total number of pages, copied into numOfPages.
     */
    private static final String JKEY_TOTAL_PAGES = "pg";

    @Bind(R.id.list)
    PageRecyclerView pageRecyclerView;

    private SyncableEntitySeparatorRecyclerAdapter adapter;

    private String query;

    /**
     * currentPage is the next page to request; numOfPages stays 0 until a response arrives, so
     * shouldGetNextPage is false before then.
     */
    private int currentPage = FIRST_PAGE_NUM;
    private int numOfPages;

    /**
     * Set when a response or error arrives for the current generation, followed by
     * invalidateOptionsMenu.
     */
    private boolean attemptedSearch;

    /**
     * Incremented whenever results are cleared, so responses to requests made before then are
     * ignored.
     */
    private int searchGeneration;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);

        ButterKnife.bind(this);

        pageRecyclerView.setPageListener(this);

        adapter = new SyncableEntitySeparatorRecyclerAdapter(new ArrayList(), this);
        pageRecyclerView.setAdapter(adapter);

        // Runs after the adapter is attached, because handleIntent clears the adapter and may
        // start a request whose items are added to it.
        handleIntent(getIntent());

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        handleIntent(intent);
    }

    private void handleIntent(Intent intent) {
        // Intents without ACTION_SEARCH are ignored; if none ever arrives, query stays null and
        // getPage does nothing.
        if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
            this.query = intent.getStringExtra(SearchManager.QUERY);
            clear();
            pageRecyclerView.showProgress();
            getPage();
        }
    }

    /**
     * Bumping searchGeneration makes responses still in flight for the old query discard
     * themselves; resetting to page one with zero pages stops paging until the first new response.
     */
    protected void clear() {
        adapter.clear();
        searchGeneration++;
        currentPage = FIRST_PAGE_NUM;
        numOfPages = 0;
    }

    @Override
    public void getPage() {
        if (query != null) {
            String entityPath = getEntityUrlPath();
            final String encodedQuery = UrlHelper.encodeUrl(query);
            // Captured so both listeners can tell whether clear has run since this request was
            // sent.
            final int requestGeneration = searchGeneration;
            String urlPath = String.format(Locale.US, SEARCH_URL_PATH, entityPath, encodedQuery, currentPage);
            String url = UrlHelper.createUrl(urlPath);
            // After a login triggered from the error view, getPage runs again with whatever query
            // and page are current then.
            final LoginListener loginListener = new LoginListener() {
                @Override
                public void onLogin() {
                    getPage();
                }
            };
            NetworkManager.getInstance().addForegroundRequest(
                    new CricHqJsonObjectRequest(
                            url,
                            null,
                            new Response.Listener<JSONObject>() {
                                @Override
                                public void onResponse(JSONObject response) {
                                    if (requestGeneration != searchGeneration) {
                                        return;
                                    }
                                    List<SyncableEntitySeparatorAdapter.AdapterItem> resultList = new ArrayList<>();
                                    try {
                                        JSONArray jItems = response.getJSONArray(JKEY_ITEMS);
                                        numOfPages = response.getInt(JKEY_TOTAL_PAGES);
                                        for (int i = 0; i < jItems.length(); i++) {
                                            JSONObject jItem = jItems.getJSONObject(i);
                                            SyncableEntity entity = SyncableEntityManager.getInstance().createShellCloudEntity(getSyncableEntityClass(), jItem);
                                            addToResultList(resultList, entity);
                                        }
                                    } catch (JSONException e) {
                                        // Malformed JSON becomes an unchecked exception before
                                        // addAll, so nothing from this page is shown and
                                        // currentPage does not advance.
                                        throw UncheckedThrow.throwUncheckedWithLog(this, e);
                                    }

                                    adapter.addAll(resultList);
                                    attemptedSearch = true;
                                    invalidateOptionsMenu();
                                    // Advanced only after a successful page, so an error leaves
                                    // currentPage unchanged and a retry asks for the same page.
                                    currentPage++;
                                }
                            },
                            new Response.ErrorListener() {
                                @Override
                                public void onErrorResponse(VolleyError error) {
                                    if (requestGeneration != searchGeneration) {
                                        return;
                                    }
                                    attemptedSearch = true;
                                    invalidateOptionsMenu();
                                    pageRecyclerView.setError(error, loginListener);
                                }
                            }
                    )
            );
        }
    }

    @Override
    public boolean shouldGetNextPage() {
        // Example: with pg 3, pages 1, 2 and 3 load, currentPage reaches 4, and 4 <= 3 is false,
        // so paging stops.
        return currentPage <= numOfPages;
    }

    /**
     * Subclasses may override this to add other AdapterItems or skip entities; the default appends
     * the entity itself.
     */
    protected void addToResultList(List<SyncableEntitySeparatorAdapter.AdapterItem> resultList, SyncableEntity entity) {
        resultList.add(entity);
    }

    /**
     * Derived from the entity class by default; subclasses may override it to search a different
     * cloud path.
     */
    protected String getEntityUrlPath() {
        return UrlHelper.SyncableEntityUrl.getCloudUrl(getSyncableEntityClass());
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.activity_search, menu);

        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        MenuItem searchMenuItem = menu.findItem(R.id.search);
        SearchView searchView = (SearchView) MenuItemCompat.getActionView(searchMenuItem);
        // Links the search view to this activity's searchable info, so submitted queries come back
        // as ACTION_SEARCH intents handled by handleIntent.
        searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
        // Expanding the action view opens the search field as soon as the menu is built.
        searchMenuItem.expandActionView();

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(@NotNull MenuItem item) {
        boolean result = true;
        switch (item.getItemId()) {
            case android.R.id.home:
                // Up only finishes this screen and sets no result.
                this.finish();
                break;
            default:
                result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    /**
     * Entity type the search targets; both the default URL path and the shell entities built from
     * each item depend on it.
     */
    protected abstract Class<? extends SyncableEntity> getSyncableEntityClass();


}
