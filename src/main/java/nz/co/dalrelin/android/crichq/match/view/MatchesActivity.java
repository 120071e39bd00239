/*
 * Hosts the matches screen: a toolbar, a ViewPager of match fragments with tabs linked to it, and
 * a button that opens match setup. The starting tab comes from the launching intent. A later
 * intent delivered to the running activity changes the tab through the same method. Menu,
 * post-create and configuration events go to MainMenu first.
 */
package nz.co.dalrelin.android.crichq.match.view;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import nz.co.dalrelin.android.crichq.R;
import nz.co.dalrelin.android.crichq.analytics.google.GoogleAnalyticsAppCompatActivity;
import nz.co.dalrelin.android.crichq.matchsetup.MatchSourceActivity;
import nz.co.dalrelin.android.crichq.util.MainMenu;

public class MatchesActivity extends GoogleAnalyticsAppCompatActivity {
    /**
     * Holds the pager index to show; when the extra is absent, the first tab is used.
     */
    public static final String EXTRA_DEFAULT_TAB = "EXTRA_DEFAULT_TAB";
    public static final String EXTRA_MATCH_PIN = "EXTRA_SHOW_MATCH_PIN";

    @Bind(R.id.pager) ViewPager viewPager;
    @Bind(R.id.tabs) TabLayout tabLayout;
    @Bind(R.id.toolbar_actionbar) Toolbar toolbar;

    private MainMenu mainMenu;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before ButterKnife.bind, which looks up toolbar, viewPager and
        // tabLayout inside it.
        setContentView(R.layout.activity_matches);

        // Bind views using butter knife
        ButterKnife.bind(this);

        // Set the support action bar
        setSupportActionBar(toolbar);

        mainMenu = new MainMenu(this);

        // View Pager
        FragmentManager fragmentManager = getSupportFragmentManager();
        MatchesFragmentPagerAdapter fragmentPagerAdapter = new MatchesFragmentPagerAdapter(fragmentManager);
        viewPager.setAdapter(fragmentPagerAdapter);

        // Tabs
        tabLayout.setupWithViewPager(viewPager);
        setCurrentTabFromIntent(getIntent());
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
        // Lets an instance that is already running switch tab from a new intent without being
        // recreated.
        setCurrentTabFromIntent(intent);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // MainMenu gets the first chance at the item; only items it does not handle fall through
        // to the default handling.
        if (mainMenu.onOptionsItemSelected(item)) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    private void setCurrentTabFromIntent(Intent intent) {
        int defaultTabPosition = intent.getIntExtra(EXTRA_DEFAULT_TAB, 0);
        // ViewPager clamps the index to its page range, so an out-of-range extra lands on the
        // first or last tab.
        viewPager.setCurrentItem(defaultTabPosition);
    }

    @OnClick(R.id.fab)
    public void newMatchClick() {
        startActivity(new Intent(this, MatchSourceActivity.class));
    }
}
