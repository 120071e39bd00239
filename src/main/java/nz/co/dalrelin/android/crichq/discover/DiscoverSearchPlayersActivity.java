/*
 * Runs a search for verified players from ACTION_SEARCH intents and lists the results page by
 * page. handleIntent stores the query and, for a non-empty query without app data, clears the
 * adapter and calls getPage. Each response parses the items into Player entities and appends them
 * to the adapter created in onCreate, then advances currentPage; PageRecyclerView asks
 * shouldGetNextPage before it loads more. isFinalized keeps the search item disabled while a
 * request is outstanding. Clicking a Profile row or an entity opens ProfileActivity without
 * waiting for a result.
 */
package nz.co.dalrelin.android.crichq.discover;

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
import nz.co.dalrelin.android.crichq.networking.request.json.CricHqSessionJsonObjectRequest;
import nz.co.dalrelin.android.crichq.person.player.Player;
import nz.co.dalrelin.android.crichq.profile.EntityType;
import nz.co.dalrelin.android.crichq.profile.Profile;
import nz.co.dalrelin.android.crichq.profile.ProfileActivity;
import nz.co.dalrelin.android.crichq.util.PageListener;
import nz.co.dalrelin.android.crichq.util.PageRecyclerView;
import nz.co.dalrelin.android.crichq.util.UncheckedThrow;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DiscoverSearchPlayersActivity extends GoogleAnalyticsAppCompatActivity implements
        PageListener,
        FollowAdapter.FollowRowClick,
        SyncableEntitySeparatorAdapter.OnEntityClickListener {

    private static final String TOTAL_RECORDS_JSON_KEY = "total_records";
    private static final String TOTAL_PAGES_JSON_KEY = "total_pages";
    private static final String META_JSON_KEY = "meta";
    private static final String ITEMS_JSON_KEY = "items";

    private static final int FIRST_PAGE_NUM = 1;

    /**
     * Takes the page number first and then the URL-encoded query; for example, page 2 and query
     * "ab" give "/api/v2/public/search.json?page=2&indexes[]=players&verified=true&query=ab".
     */
    private static final String PLAYER_SEARCH_URL_PATH = "/api/v2/public/search.json?page=%d&indexes[]=players&verified=true&query=%s";

    /**
     * Stays null until a search intent arrives; it keeps the last query across new intents and
     * prefills the search view.
     */
    @Nullable
    private String query;

    /**
     * Created once in onCreate and reused for every query; clear() empties it before a new search
     * starts.
     */
    private SyncableEntitySeparatorRecyclerAdapter playersAdapter;

    @Bind(R.id.list)
    PageRecyclerView pageRecyclerView;

    /**
     * Set false at the start of every page fetch and true on response or error; while it is false
     * the search item is disabled.
     */
    private boolean isFinalized = false;

    private int currentPage = FIRST_PAGE_NUM;

    private int numOfPages = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_discover_search_players);
        ButterKnife.bind(this);

        pageRecyclerView.setPageListener(this);

        // The adapter is attached before handleIntent runs, so clear() and addAll always have a
        // target.
        playersAdapter = new SyncableEntitySeparatorRecyclerAdapter(new ArrayList(), this);
        pageRecyclerView.setAdapter(playersAdapter);

        // If the launching intent is not a usable search, no request is made and the list stays
        // empty.
        handleIntent(getIntent());
        // The up arrow shown here is handled in onOptionsItemSelected as a back press.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    protected void onNewIntent(@NotNull Intent intent) {
        // Later search intents delivered to this existing instance get the same handling;
        // getIntent still returns the original intent.
        handleIntent(intent);
    }

    private void handleIntent(@NotNull Intent intent) {
        if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
            query = intent.getStringExtra(SearchManager.QUERY);

            Bundle appData = intent.getBundleExtra(SearchManager.APP_DATA);
            // Null or empty queries and intents that carry APP_DATA are ignored, so the previous
            // results stay; query stays overwritten by the new extra, even when it is null.
            if (appData == null && query != null && query.length() != 0) {
                // clear() resets to page 1 before getPage, so the first request for a new query
                // uses page=1.
                clear();
                pageRecyclerView.showProgress();
                invalidateOptionsMenu();
                getPage();
            }
        }
    }

    private void clear() {
        playersAdapter.clear();
        currentPage = FIRST_PAGE_NUM;
        numOfPages = 0;
    }

    @Override
    public void getPage() {
        isFinalized = false;
        invalidateOptionsMenu();

        // encodeUrl escapes the query so that it fits into the query string after "query=".
        String url = UrlHelper.createUrl(String.format(Locale.US, PLAYER_SEARCH_URL_PATH, currentPage, UrlHelper.encodeUrl(query)));

        final LoginListener loginListener = new LoginListener() {
            @Override
            public void onLogin() {
                // A retry after login requests the same currentPage, since it only advances on
                // success.
                DiscoverSearchPlayersActivity.this.getPage();
            }
        };

        NetworkManager.getInstance().addForegroundRequest(new CricHqSessionJsonObjectRequest(url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                final List<SyncableEntitySeparatorAdapter.AdapterItem> result = new ArrayList<>();
                try {
                    final JSONArray playersJson = response.getJSONArray(ITEMS_JSON_KEY);
                    // total_pages is refreshed from meta on every page and bounds
                    // shouldGetNextPage.
                    numOfPages = response.getJSONObject(META_JSON_KEY).getInt(TOTAL_PAGES_JSON_KEY);
                    for (int i = 0; i < playersJson.length(); i++) {
                        JSONObject playerJson = playersJson.getJSONObject(i);
                        Player player = new Player();
                        // Every item is parsed as a Player through fromCloudJson, with no
                        // entity_type check, because the URL asks only the players index.
                        player.fromCloudJson(playerJson);
                        result.add(player);
                    }
                } catch (final JSONException e) {
                    // On malformed JSON the exception is rethrown unchecked, so the adapter is not
                    // updated, currentPage does not advance, and isFinalized stays false.
                    throw UncheckedThrow.throwUncheckedWithLog(this, e);
                }

                playersAdapter.addAll(result);

                // Advanced only after the results are appended, and refreshActionBarItems then
                // re-enables the search item.
                currentPage++;
                refreshActionBarItems();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Shows the error in the list with a login retry; currentPage is unchanged, and
                // the search item is re-enabled.
                pageRecyclerView.setError(error, loginListener);
                refreshActionBarItems();
            }
        }));
    }

    @Override
    public boolean shouldGetNextPage() {
        // Example: with total_pages 3, pages 1 to 3 load, and after page 3 currentPage is 4, so
        // this returns false; it also returns false after clear() until a response arrives.
        return this.currentPage <= this.numOfPages;
    }

    private void refreshActionBarItems() {
        isFinalized = true;
        invalidateOptionsMenu();
    }

    @Override
    public boolean onCreateOptionsMenu(@NotNull Menu menu) {
        getMenuInflater().inflate(R.menu.discover_players, menu);
        // Associate searchable configuration with the SearchView
        final SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        final MenuItem searchMenuItem = menu.findItem(R.id.action_search);
        final SearchView searchView = (SearchView) MenuItemCompat.getActionView(searchMenuItem);
        // Skipped when the menu item has no SearchView action view.
        if (searchView != null) {
            searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
            searchView.setIconifiedByDefault(false);
            // Shows the current query expanded in the field without submitting it again, because
            // of the false argument.
            searchView.setQuery(query, false);
        }
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(@NotNull Menu menu) {
        super.onPrepareOptionsMenu(menu);
        final MenuItem searchMenuItem = menu.findItem(R.id.action_search);
        // Each invalidateOptionsMenu call rebuilds the menu from the resource, so the item is
        // disabled only while isFinalized is false.
        if (!isFinalized) {
            searchMenuItem.setEnabled(false);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(@NotNull MenuItem item) {
        boolean handled;
        switch (item.getItemId()) {
            case android.R.id.home:
                // The home (up) button acts as a back press.
                onBackPressed();
                handled = true;
                break;
            default:
                handled = super.onOptionsItemSelected(item);
                break;
        }
        return handled;
    }

    @Override
    public void onRowClick(final Profile profile) {
        Intent intent = new Intent(this, ProfileActivity.class);
        intent.putExtra("EXTRA_ENTITY_ID", profile.getServerId());
        intent.putExtra("EXTRA_ENTITY_TYPE", profile.getEntityType());
        // Plain startActivity with no result, unlike the featured list, so following here does not
        // refresh the results.
        startActivity(intent);
    }

    @Override
    public void onEntityClick(SyncableEntity syncableEntity) {
        Intent intent = new Intent(this, ProfileActivity.class);
        intent.putExtra("EXTRA_ENTITY_ID", syncableEntity.getBackendId());
        // The type is always PLAYER, matching how every search result is parsed as a Player.
        intent.putExtra("EXTRA_ENTITY_TYPE", EntityType.PLAYER);
        startActivity(intent);
    }

}
