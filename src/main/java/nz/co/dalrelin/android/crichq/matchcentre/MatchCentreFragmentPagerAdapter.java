/*
 * Supplies the two match centre tabs to a view pager. Position 0 is an InProgressFragment titled
 * from R.string.tab_match_centre_in_progress, and position 1 is a ResultsFragment titled from
 * R.string.tab_match_centre_results. getCount fixes the count at two.
 */
package nz.co.dalrelin.android.crichq.matchcentre;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import nz.co.dalrelin.android.crichq.R;
import nz.co.dalrelin.android.crichq.account.AppManager;

public class MatchCentreFragmentPagerAdapter extends FragmentPagerAdapter {

    public static final int IN_PROGRESS_POSITION = 0;
    public static final int RESULTS_POSITION = 1;
    private final static int PAGE_COUNT = 2;

    public MatchCentreFragmentPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        // A new fragment is created each time the pager asks for one. A position other than the
        // two constants returns null.
        Fragment currentFragment = null;
        switch (position) {
            case IN_PROGRESS_POSITION:
                currentFragment = new InProgressFragment();
                break;
            case RESULTS_POSITION:
                currentFragment = new ResultsFragment();
                break;
        }
        return currentFragment;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        CharSequence title;
        // Titles come from AppManager's application context, so no activity reference is needed.
        Context context = AppManager.getInstance().getApplicationContext();
        switch (position) {
            case IN_PROGRESS_POSITION:
                title = context.getString(R.string.tab_match_centre_in_progress);
                break;
            case RESULTS_POSITION:
                title = context.getString(R.string.tab_match_centre_results);
                break;
            default:
                // Any position outside 0 and 1 throws rather than returning an empty title.
                throw new IllegalArgumentException("position not valid");
        }
        return title;
    }

    @Override
    public int getCount() {
        return PAGE_COUNT;
    }
}
