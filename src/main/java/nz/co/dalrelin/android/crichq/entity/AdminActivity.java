/*
 * Hosts the admin screen. After inflating its layout and binding views, it makes the toolbar the
 * action bar, fills the pager with an AdminFragmentPagerAdapter and links the tab strip to that
 * pager, so each page gets a tab titled from the adapter. Menu selection, post-create and
 * configuration changes are passed on to a MainMenu helper that is built at the end of onCreate.
 */
package nz.co.dalrelin.android.crichq.entity;

import android.content.res.Configuration;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import butterknife.Bind;
import butterknife.ButterKnife;

import nz.co.dalrelin.android.crichq.R;
import nz.co.dalrelin.android.crichq.analytics.google.GoogleAnalyticsAppCompatActivity;
import nz.co.dalrelin.android.crichq.util.MainMenu;

/**
 * A class for displaying activity to administer clubs, teams, match types and grounds.
 */
public class AdminActivity extends GoogleAnalyticsAppCompatActivity {

    @Bind(R.id.pager)
    ViewPager viewPager;
    @Bind(R.id.tabs)
    TabLayout tabLayout;
    @Bind(R.id.toolbar_actionbar)
    Toolbar toolbar;
    private MainMenu mainMenu;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_admin);
        // Binding must come after setContentView because it searches the inflated layout; until it
        // runs, viewPager, tabLayout and toolbar are null.
        ButterKnife.bind(this);
        setSupportActionBar(toolbar);

        FragmentManager fragmentManager = getSupportFragmentManager();
        AdminFragmentPagerAdapter fragmentPagerAdapter = new AdminFragmentPagerAdapter(fragmentManager);
        viewPager.setAdapter(fragmentPagerAdapter);
        // setupWithViewPager takes the tab titles from the adapter's getPageTitle, so the adapter
        // has to be set on the pager first.
        tabLayout.setupWithViewPager(viewPager);

        // onPostCreate and onConfigurationChanged both use mainMenu, so it must exist before they
        // run; the activity lifecycle calls them after onCreate.
        mainMenu = new MainMenu(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // MainMenu handles the item first; the superclass is asked only when MainMenu returns
        // false.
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
}
