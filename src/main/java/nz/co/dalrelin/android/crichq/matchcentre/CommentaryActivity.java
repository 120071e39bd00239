/*
 * Screen that shows commentary in a tab strip over a swipeable pager. The pages come from
 * CommentaryFragmentPagerAdapter, and the tabs are linked to the pager once its adapter is in
 * place. The Up arrow closes the screen. Every other menu item is left to the superclass.
 */
package nz.co.dalrelin.android.crichq.matchcentre;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.MenuItem;

import nz.co.dalrelin.android.crichq.R;
import nz.co.dalrelin.android.crichq.analytics.google.GoogleAnalyticsAppCompatActivity;

import org.jetbrains.annotations.NotNull;

/**
 * Full ball-by-ball commentary of the match held by the engine, one tab per innings.
 */
public class CommentaryActivity extends GoogleAnalyticsAppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_commentary);

        // Assumes the theme provides an action bar.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Both views come from activity_commentary. The casts fail if that layout gives these ids
        // to other widget types.
        ViewPager viewPager = (ViewPager) findViewById(R.id.pager);
        TabLayout tabLayout = (TabLayout) findViewById(R.id.tabs);

        // One CommentaryFragment per innings started so far
        CommentaryFragmentPagerAdapter fragmentPagerAdapter = new CommentaryFragmentPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(fragmentPagerAdapter);
        // The tab strip builds its tabs from the pager's adapter, so the adapter is set on the
        // line before.
        tabLayout.setupWithViewPager(viewPager);
    }

    @Override
    public boolean onOptionsItemSelected(@NotNull MenuItem item) {
        switch (item.getItemId()) {
            // Up calls finish(), so the user goes back to whichever screen opened this one rather
            // than to a fixed parent.
            case android.R.id.home:
                finish();
                return true;
        }
        // Items that are not handled here go to the superclass, which returns false when nothing
        // consumes them.
        return super.onOptionsItemSelected(item);
    }
}
