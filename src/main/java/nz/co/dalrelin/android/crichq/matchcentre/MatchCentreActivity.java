/*
 * Runs the match centre screen: a tabbed pager of match lists, a search action in the toolbar and
 * a filter button. Search queries arrive as ACTION_SEARCH intents and are passed on to the pager's
 * in-progress and results fragments, which are found by the tag the pager gives them. A date
 * returned by the filter screen is passed to the same two fragments. The filter date, the expanded
 * state of the search view and the query text survive recreation through the saved-state bundle
 * and are reapplied when the options menu is built.
 */
package nz.co.dalrelin.android.crichq.matchcentre;

import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import java.util.Date;

import nz.co.dalrelin.android.crichq.R;
import nz.co.dalrelin.android.crichq.account.AppManager;
import nz.co.dalrelin.android.crichq.analytics.google.GoogleAnalyticsAppCompatActivity;
import nz.co.dalrelin.android.crichq.fixture.MatchLevel;
import nz.co.dalrelin.android.crichq.util.LocationManager;
import nz.co.dalrelin.android.crichq.util.LogManager;
import nz.co.dalrelin.android.crichq.util.MainMenu;
import nz.co.dalrelin.android.crichq.util.helpers.DateHelper;

import org.jetbrains.annotations.NotNull;

/**
 * Shows the Match Centre screen.
 */
public class MatchCentreActivity extends GoogleAnalyticsAppCompatActivity {

    /**
     * Bundle keys for the three values written in onSaveInstanceState and read back in onCreate.
     */
    private static final String STATE_FILTER_DATE = "STATE_FILTER_DATE",
            STATE_SEARCH_TEXT_SHOWN = "STATE_SEARCH_TEXT_SHOWN",
            STATE_SEARCH_QUERY_TEXT = "STATE_SEARCH_QUERY_TEXT";

    /**
     * Request code that onActivityResult matches to recognise the filter screen's reply.
     */
    private static final int REQUEST_FILTER = 1; 

    /**
     * Null means no date filter. The value is sent to the filter screen and appended to the filter
     * button's text.
     */
    private Date filterDate;

    private MainMenu mainMenu;

    @Bind(R.id.pager) ViewPager viewPager;
    @Bind(R.id.tabs) TabLayout tabLayout;
    @Bind(R.id.toolbar_actionbar) Toolbar toolbar;
    @Bind(R.id.btn_filter) Button filterButton;

    /**
     * isSearchShown and searchQueryText come from saved state and are applied in
     * onCreateOptionsMenu. searchMenuItem and searchText are only set once the menu has been
     * created.
     */
    private boolean     isSearchShown;
    private String      searchQueryText;
    private MenuItem    searchMenuItem;
    private EditText    searchText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // On a first launch these keep their defaults: filterDate and searchQueryText stay null
        // and isSearchShown stays false.
        if (savedInstanceState != null) {
            filterDate = (Date) savedInstanceState.getSerializable(STATE_FILTER_DATE);
            isSearchShown = savedInstanceState.getBoolean(STATE_SEARCH_TEXT_SHOWN, false);
            searchQueryText = savedInstanceState.getString(STATE_SEARCH_QUERY_TEXT, "");
        }

        setContentView(R.layout.activity_match_centre);
        // Binding must follow setContentView because the views are looked up in the layout just
        // set. setSupportActionBar then needs the bound toolbar.
        ButterKnife.bind(this);
        setSupportActionBar(toolbar);

        final FragmentManager fragmentManager = getSupportFragmentManager();
        final MatchCentreFragmentPagerAdapter fragmentPagerAdapter = new MatchCentreFragmentPagerAdapter(fragmentManager);
        viewPager.setAdapter(fragmentPagerAdapter);
        // The tabs take their count and titles from the pager's adapter, so the adapter is set
        // first.
        tabLayout.setupWithViewPager(viewPager);

        // Uses filterDate restored above and filterButton bound earlier, so it cannot move ahead
        // of either.
        updateFilterButtonText();

        // A search intent that launches the activity is handled here. Later searches arrive
        // through onNewIntent.
        handleIntent(getIntent());

        // mainMenu is created last. onPostCreate and onConfigurationChanged use it and rely on
        // onCreate having finished first.
        mainMenu = new MainMenu(this);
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
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        handleIntent(intent);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putSerializable(STATE_FILTER_DATE, filterDate);

        // State can be saved before the menu exists. In that case the expanded flag is stored as
        // false and the search view comes back collapsed.
        if (searchMenuItem == null) {
            String exceptionText = "Search menu item is null. " +
                    "Main menu is " + (mainMenu == null ? "null" : "not null") +
                    " filterDate is " + (filterDate == null ? "null" : "not null") +
                    ". searchQueryText is " + (searchQueryText == null ? "null" : "not null") +
                    ". State of the search bar will be lost on resume.";

            LogManager.d(this, exceptionText);
            outState.putBoolean(STATE_SEARCH_TEXT_SHOWN, false);
        }
        else
            outState.putBoolean(STATE_SEARCH_TEXT_SHOWN, searchMenuItem.isActionViewExpanded());

        // The query is saved even when search is collapsed. onCreateOptionsMenu only restores it
        // when the saved flag is true.
        outState.putString(STATE_SEARCH_QUERY_TEXT, searchQueryText);
    }

    private void handleIntent(Intent intent) {
        // Any other action, including a normal launch, leaves searchQueryText unchanged.
        if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
            searchQueryText = intent.getStringExtra(SearchManager.QUERY);
            // findFragmentByTag returns null before the tagged fragments are attached; a missing
            // fragment is skipped and reads the query when it is created.
            searchFragments(searchQueryText);
        }
    }

    public String getSearchQueryText() {
        return searchQueryText;
    }

    private void searchFragments(String query) {
        // Both pages are looked up by the tag built in makeFragmentTag. The close button calls
        // this with null after it empties the search field.
        MatchCentreFragment inProgressFragment = (MatchCentreFragment) getSupportFragmentManager().findFragmentByTag(makeFragmentTag(MatchCentreFragmentPagerAdapter.IN_PROGRESS_POSITION));
        MatchCentreFragment resultsFragment    = (MatchCentreFragment) getSupportFragmentManager().findFragmentByTag(makeFragmentTag(MatchCentreFragmentPagerAdapter.RESULTS_POSITION));
        if (inProgressFragment != null)
            inProgressFragment.search(query);
        if (resultsFragment != null)
            resultsFragment.search(query);
    }

    private String makeFragmentTag(int position) {
        // Uses the tag FragmentPagerAdapter gives its pages: the container id and the item id,
        // which by default is the position. For example, position 1 gives "android:switcher:" plus
        // the pager id plus ":1".
        return "android:switcher:" + R.id.pager + ":" + position;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        final MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.search, menu);
        inflater.inflate(R.menu.filter, menu);

        final SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        searchMenuItem = menu.findItem(R.id.search);
        final SearchView searchView = (SearchView) MenuItemCompat.getActionView(searchMenuItem);
        // Ties the search view to this activity's searchable configuration, so a submitted query
        // comes back as an ACTION_SEARCH intent that handleIntent reads.
        searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));

        // search_close_btn and search_src_text are the support SearchView's own child ids, looked
        // up to replace the close behaviour and to set the text.
        final ImageView closeButton = (ImageView) searchView.findViewById(R.id.search_close_btn);
        searchText = (EditText) searchMenuItem.getActionView().findViewById(R.id.search_src_text);

        // Restores an expanded search and its text that were saved before recreation. A null query
        // leaves the view collapsed even if the flag was set.
        if (isSearchShown && searchQueryText != null) {
            searchMenuItem.expandActionView();
            searchText.setText(searchQueryText);
        }

        closeButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // A tap on close with text present clears the field and the fragments' search. A
                // tap on an empty field collapses the search view.
                if (searchText.getText().length() > 0) {
                    searchText.setText("");
                    searchFragments(null);
                    // Read after the field was emptied, so the stored query becomes the empty
                    // string, not null.
                    searchQueryText = searchText.getText().toString();
                }
                else
                    searchView.onActionViewCollapsed();
            }
        });

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(@NotNull MenuItem item) {
        // Items that mainMenu handles are consumed here. Only unhandled ones reach the switch and
        // the activity's default handling.
        boolean consumed = true;

        if (!mainMenu.onOptionsItemSelected(item)) {
            switch(item.getItemId()) {

                case R.id.filter:
                    filterClick();
                    break;

                default:
                    consumed = super.onOptionsItemSelected(item);
                    break;
            }
        }

        return consumed;
    }

    /**
     * Called both by the button click wired through ButterKnife and by the filter menu item. The
     * current date, or null when unset, is sent so the filter screen can start from it.
     */
    @OnClick(R.id.btn_filter)
    public void filterClick() {
        final Intent intent = new Intent(this, MatchCentreFilterActivity.class);
        intent.putExtra("EXTRA_DATE", filterDate);
        startActivityForResult(intent, REQUEST_FILTER);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // See which child activity is calling us back.
        if (resultCode == RESULT_OK && data != null)
            switch (requestCode) {
                // Filter
                case REQUEST_FILTER:
                    // The filter screen's reply uses -1 for no date. Any other value is
                    // milliseconds since the epoch and is turned back into a Date.
                    long date = data.getLongExtra("EXTRA_DATE", -1);
                    if (date == -1)
                        filterDate = null;
                    else
                        filterDate = new Date(date);

                    // The button text is refreshed before the fragments are filtered, using the
                    // new filterDate.
                    updateFilterButtonText();

                    // Filter both fragments.
                    MatchCentreFragment inProgressFragment = (MatchCentreFragment) getSupportFragmentManager().findFragmentByTag(makeFragmentTag(MatchCentreFragmentPagerAdapter.IN_PROGRESS_POSITION));
                    MatchCentreFragment resultsFragment    = (MatchCentreFragment) getSupportFragmentManager().findFragmentByTag(makeFragmentTag(MatchCentreFragmentPagerAdapter.RESULTS_POSITION));
                    // Both pages use the new date; a missing fragment makes this throw.
                    inProgressFragment.filter(filterDate);
                    resultsFragment.filter(filterDate);
                    break;

                default:
                    break;
            }
    }

    private void updateFilterButtonText() {
        // Location and match level are read from AppManager each time, not from this activity's
        // saved state.
        final Integer location = AppManager.getInstance().getMcFilterLocationId();
        final MatchLevel matchLevel = AppManager.getInstance().getMcFilterMatchLevel();

        // The text starts with the filter label and the match-level text. A ", date" part is added
        // only when filterDate is set, and a ", country" part only when a location id is set.
        String text = getString(R.string.btn_filter);
        text += MatchLevel.getDisplayText(matchLevel);

        if (filterDate != null)
            text += ", " + DateHelper.getShortDate(filterDate);

        if (location != null)
            text += ", " + LocationManager.INSTANCE.getCountry(location);

        filterButton.setText(text);
    }
}
