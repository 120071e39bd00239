/*
 * Optionally loads a stored match into the CricEngine singleton by id, then sets up the shared
 * scorecard navigation and a ViewPager with tabs. The pager has one page per innings up to the
 * last active one. Each page is a ScorecardView built from EngineScorecardInnings for that index,
 * and each tab title comes from that innings' batting team. The engine must hold the match before
 * the adapter is created, because the adapter reads the innings count once, in its constructor.
 */
package nz.co.dalrelin.android.crichq.graphs.scorecard;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import nz.co.dalrelin.android.crichq.R;
import nz.co.dalrelin.android.crichq.engine.CricEngine;
import nz.co.dalrelin.android.crichq.graphs.SecondaryNav;
import nz.co.dalrelin.android.crichq.graphs.StatisticsNavigationActivity;
import nz.co.dalrelin.android.crichq.match.server.EngineScorecardInnings;

import org.jetbrains.annotations.NotNull;

/**
 * The scorecard of the match the engine holds, one page per innings played. A finished match is
 * replayed into the engine first.
 */
public class ScorecardActivity extends StatisticsNavigationActivity {

    public static final String EXTRA_MATCH_ID = "EXTRA_MATCH_ID";
    /**
     * The key's string value differs from the constant's name, so callers must use the constant.
     */
    public static final String EXTRA_IS_LOADING_FINISHED_MATCH = "IS_LOADING_FINISHED_MATCH";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scorecard);

        Intent intent = getIntent();
        // The finished matches list does not load the match into the engine itself.
        if (intent.getBooleanExtra(EXTRA_IS_LOADING_FINISHED_MATCH, false)) {
            // -1 is only the fallback for when no id was passed.
            CricEngine.getInstance().loadMatch(intent.getLongExtra(EXTRA_MATCH_ID, -1L));
        }

        btnLastButton = (ImageButton) findViewById(R.id.nav_btn_scorecard);
        SecondaryNav.setNavButtonImages(btnLastButton, true);
        this.extraNavControl = (SecondaryNav) findViewById(R.id.extraNavControl);
        // This screen keeps the graphs and 3D buttons, unlike NetworkScorecardActivity.
        this.extraNavControl.initAnimation();

        // Created after loadMatch, so the innings count it reads belongs to the loaded match.
        InningsPagerAdapter pagerAdapter = new InningsPagerAdapter();
        ViewPager viewPager = (ViewPager) findViewById(R.id.pager);
        viewPager.setAdapter(pagerAdapter);
        TabLayout tabLayout = (TabLayout) findViewById(R.id.tabs);
        tabLayout.setupWithViewPager(viewPager);

        // Opens on the latest innings.
        viewPager.setCurrentItem(pagerAdapter.getCount() - 1);
    }

    /**
     * One ScorecardView per innings, built from the engine when its page is shown.
     */
    private class InningsPagerAdapter extends PagerAdapter {

        /**
         * Fixed when the adapter is created, so innings added later do not appear as pages.
         */
        private final int inningsCount;

        InningsPagerAdapter() {
            CricEngine cricEngine = CricEngine.getInstance();
            // A last active index of 1 gives two pages. Before the first innings has started there
            // are none.
            inningsCount = cricEngine.hasFirstInningsStarted() ? cricEngine.getLastActiveInningsIndex() + 1 : 0;
        }

        @Override
        public int getCount() {
            return inningsCount;
        }

        @Override
        public boolean isViewFromObject(@NotNull View view, @NotNull Object object) {
            // The page object is the view itself, as instantiateItem returns it.
            return view == object;
        }

        @NotNull
        @Override
        public Object instantiateItem(@NotNull ViewGroup container, int position) {
            // A new view is built each time the pager asks for a page, so a page scrolled back
            // into view shows the engine's current state.
            ScorecardView scorecardView = new ScorecardView(ScorecardActivity.this,
                    new EngineScorecardInnings(position));
            scorecardView.update();
            container.addView(scorecardView);
            return scorecardView;
        }

        @Override
        public void destroyItem(@NotNull ViewGroup container, int position, @NotNull Object object) {
            // The object is the ScorecardView that instantiateItem added.
            container.removeView((View) object);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            String teamName = CricEngine.getInstance().getBattingTeamByInningsIndex(position)
                    .getMatchTeam().getShortDisplayName();
            // Positions start at 0, so page 0 is titled as innings 1.
            return getString(R.string.scorecard_innings_title, position + 1, teamName);
        }
    }
}
