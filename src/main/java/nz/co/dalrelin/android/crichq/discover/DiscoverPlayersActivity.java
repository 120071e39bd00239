/*
 * Shows featured players page by page and lets the user search or open a player's profile. getPage
 * requests the page numbered currentPage, and proPlayersSuccess keeps only items whose entity_type
 * matches the player type. It wraps those items as PlayerProfile objects, creates or appends to
 * the FollowAdapter, then advances currentPage. PageRecyclerView uses this activity's PageListener
 * methods to ask for further pages. The search item stays hidden until the first response or error
 * sets isFinalized, and an OK result from an opened profile resets paging and reloads from page
 * one.
 */
package nz.co.dalrelin.android.crichq.discover;

import android.app.Activity;
import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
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
import nz.co.dalrelin.android.crichq.networking.LoginListener;
import nz.co.dalrelin.android.crichq.networking.NetworkManager;
import nz.co.dalrelin.android.crichq.networking.UrlHelper;
import nz.co.dalrelin.android.crichq.networking.request.json.CricHqSessionJsonObjectRequest;
import nz.co.dalrelin.android.crichq.profile.EntityType;
import nz.co.dalrelin.android.crichq.profile.PlayerProfile;
import nz.co.dalrelin.android.crichq.profile.Profile;
import nz.co.dalrelin.android.crichq.profile.ProfileActivity;
import nz.co.dalrelin.android.crichq.util.MainMenu;
import nz.co.dalrelin.android.crichq.util.PageListener;
import nz.co.dalrelin.android.crichq.util.PageRecyclerView;
import nz.co.dalrelin.android.crichq.util.UncheckedThrow;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DiscoverPlayersActivity extends GoogleAnalyticsAppCompatActivity implements PageListener, FollowAdapter.FollowRowClick {


    /**
     * The %d takes currentPage, and formatting with Locale.US keeps the digits ASCII; for example,
     * page 3 gives "/api/v2/public/players/featured.json?page=3" before UrlHelper builds the full
     * URL.
     */
    public static final String FEATURED_PLAYERS_URL_PATH = "/api/v2/public/players/featured.json?page=%d";

    private static final int FIRST_PAGE_NUM = 1;

    private static final String META_JSON_KEY = "meta";
    private static final String TOTAL_PAGES_JSON_KEY = "total_pages";
    private static final String ITEMS_JSON_KEY = "items";
    private static final String ENTITY_TYPE_JSON_KEY = "entity_type";

    @Nullable
    private FollowAdapter followAdapter;

    private MainMenu mainMenu;

    private static final int REQUEST_FOLLOW = 1;

    @Bind(R.id.list)
    PageRecyclerView pageRecyclerView;
    @Bind(R.id.toolbar_actionbar)
    Toolbar toolbar;

    /**
     * Holds the next page to request, starting at 1 and rising only after a page parses
     * successfully; numOfPages stays 0 until the first response reports total_pages.
     */
    private int currentPage = FIRST_PAGE_NUM;
    private int numOfPages = 0;
    /**
     * Stays false until a page request has answered or failed, and while it is false the search
     * item is hidden and disabled.
     */
    private boolean isFinalized = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_discover_players);
        // Must follow setContentView so that the list and toolbar exist to bind;
        // setSupportActionBar and setPageListener below use the bound fields.
        ButterKnife.bind(this);
        setSupportActionBar(toolbar);
        mainMenu = new MainMenu(this);
        pageRecyclerView.setPageListener(this);
        getPage();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The main menu gets the first chance at each item, and only items it does not handle fall
        // through to the superclass.
        return mainMenu.onOptionsItemSelected(item) || super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        mainMenu.onPostCreate();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        mainMenu.onConfigurationChanged(newConfig);
    }

    @Override
    public boolean onCreateOptionsMenu(@NotNull Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.discover_players, menu);
        // Get the SearchView and set the searchable configuration
        final SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        final MenuItem searchMenuItem = menu.findItem(R.id.action_search);
        final SearchView searchView = (SearchView) MenuItemCompat.getActionView(searchMenuItem);
        // Ties the search view to the searchable configuration registered for this activity's
        // component.
        searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(@NotNull Menu menu) {
        super.onPrepareOptionsMenu(menu);
        final MenuItem action_search =  menu.findItem(R.id.action_search);
        // Each invalidateOptionsMenu call re-runs this; once isFinalized is true, the item keeps
        // the visibility and enabled state from the menu resource.
        if (!isFinalized) {
            action_search.setEnabled(false);
            action_search.setVisible(false);
        }
        return true;
    }

    @Override
    public void getPage() {
        final String url = UrlHelper.createUrl(String.format(Locale.US, FEATURED_PLAYERS_URL_PATH, currentPage));

        // Passed to the list together with any error; after a login it retries the same
        // currentPage, because that number only rises on success.
        final LoginListener loginListener = new LoginListener() {
            @Override
            public void onLogin() {
                getPage();
            }
        };

        NetworkManager.getInstance().addForegroundRequest(new CricHqSessionJsonObjectRequest(url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                proPlayersSuccess(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // An error leaves currentPage unchanged, but refreshActionBarItems still reveals
                // the search item.
                pageRecyclerView.setError(error, loginListener);
                refreshActionBarItems();
            }
        }));
    }

    @Override
    public boolean shouldGetNextPage() {
        // Example: after page 2 of 2 succeeds, currentPage is 3 and 3 <= 2 is false, so paging
        // stops; before any response numOfPages is 0 and this returns false.
        return this.currentPage <= this.numOfPages;
    }

    private void proPlayersSuccess(JSONObject response) {
        final List<Profile> result = new ArrayList<>();
        try {
            final JSONArray jsonArray = response.getJSONArray(ITEMS_JSON_KEY);
            // total_pages is reread from meta on every page, so the paging bound follows the
            // latest response.
            this.numOfPages = response.getJSONObject(META_JSON_KEY).getInt(TOTAL_PAGES_JSON_KEY);
            for (int i = 0; i < jsonArray.length(); i++) {
                // isNull is true for a missing or null entity_type, so those items and non-player
                // items are skipped; a page can add no profiles and still advance currentPage.
                if (!jsonArray.getJSONObject(i).isNull(ENTITY_TYPE_JSON_KEY) && jsonArray.getJSONObject(i).getString(ENTITY_TYPE_JSON_KEY).equals(EntityType.PLAYER.getType())) {
                    final Profile profile = new PlayerProfile(jsonArray.getJSONObject(i));
                    result.add(profile);
                }
            }
            // The first successful page creates and attaches the adapter, and later pages append
            // to it; after clear() the adapter already exists, so a reload appends to the emptied
            // adapter.
            if (followAdapter == null) {
                this.followAdapter = new FollowAdapter(this, this, result);
                pageRecyclerView.setAdapter(followAdapter);
            } else {
                followAdapter.addAll(result);
            }
        } catch (final JSONException e) {
            // On malformed JSON, the exception is rethrown unchecked, so neither
            // refreshActionBarItems nor currentPage++ runs.
            throw UncheckedThrow.throwUncheckedWithLog(this, e);
        }
        refreshActionBarItems();
        currentPage++;
    }

    private void refreshActionBarItems() {
        isFinalized = true;
        invalidateOptionsMenu();
    }

    private void clear() {
        // Row clicks only come from an existing adapter, so followAdapter is set by the time a
        // follow result leads here.
        followAdapter.clear();
        currentPage = FIRST_PAGE_NUM;
        numOfPages = 0;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Only a profile opened by onRowClick that returns RESULT_OK triggers this; the result is
        // passed on to this activity's caller and the list is reloaded from page one, with
        // progress shown.
        if (requestCode == REQUEST_FOLLOW && resultCode == Activity.RESULT_OK) {
            setResult(Activity.RESULT_OK, intent);
            this.clear();
            pageRecyclerView.showProgress();
            getPage();
        }
    }

    @Override
    public boolean onSearchRequested() {
        Bundle appData = new Bundle();
        // Passes an empty but non-null app-data bundle; if the system delivers it as
        // SearchManager.APP_DATA, DiscoverSearchPlayersActivity.handleIntent will not start a
        // search, since it requires APP_DATA to be null.
        startSearch(null, false, appData, false);
        return true;
    }

    @Override
    public void onRowClick(final Profile profile) {
        Intent intent = new Intent(this, ProfileActivity.class);
        intent.putExtra("EXTRA_ENTITY_ID", profile.getServerId());
        intent.putExtra("EXTRA_ENTITY_TYPE", profile.getEntityType());
        // Started for a result under REQUEST_FOLLOW so that onActivityResult can reload the list
        // when the profile returns OK.
        startActivityForResult(intent, REQUEST_FOLLOW);
    }

}
