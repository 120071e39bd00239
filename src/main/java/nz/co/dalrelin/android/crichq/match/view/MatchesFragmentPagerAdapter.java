/*
 * Supplies the three tabs of the matches screen, for saved, active and finished matches, as
 * fragments with localised titles. The public position constants are the only indices that getItem
 * and getPageTitle recognise, and getCount reports exactly that many pages.
 */
package nz.co.dalrelin.android.crichq.match.view;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import nz.co.dalrelin.android.crichq.R;
import nz.co.dalrelin.android.crichq.account.AppManager;

import org.jetbrains.annotations.Nullable;

public class MatchesFragmentPagerAdapter extends FragmentStatePagerAdapter {

    /**
     * Must match the number of position constants below, since the pager asks for each index from
     * 0 to PAGE_COUNT - 1.
     */
    private static final int PAGE_COUNT = 3;

    /**
     * Tab order on screen follows these values, with saved first and finished last.
     */
    public static final int SAVED_TAB_POSITION = 0;
    public static final int ACTIVE_TAB_POSITION = 1;
    public static final int FINISHED_TAB_POSITION = 2;


    public MatchesFragmentPagerAdapter(FragmentManager fm) {
        super(fm);
    }


    /**
     * Builds a new fragment on each call. The state adapter calls this only when it needs a page
     * it cannot restore, and an index outside 0..2 returns null.
     */
    @Override
    public @Nullable
    Fragment getItem(int index) {

        Fragment fragment = null;

        switch(index){

            case SAVED_TAB_POSITION:
                fragment = new SavedMatchesFragment();
                break;

            case ACTIVE_TAB_POSITION:
                fragment = new ActiveMatchesFragment();
                break;

            case FINISHED_TAB_POSITION:
                fragment = new FinishedMatchesFragment();
                break;
        }

        return fragment;
    }

    /**
     * Titles come from the application context obtained through AppManager, so no activity is
     * needed. For example, position 1 gives tab_matches_active, and any index outside 0..2 throws.
     */
    @Override
    public CharSequence getPageTitle(int position) {

        AppManager app = AppManager.getInstance();

        Context context = app.getApplicationContext();

        String text;

        switch(position){

            case SAVED_TAB_POSITION:
                text = context.getString(R.string.tab_matches_saved);
                break;

            case ACTIVE_TAB_POSITION:
                text = context.getString(R.string.tab_matches_active);
                break;

            case FINISHED_TAB_POSITION:
                text = context.getString(R.string.tab_matches_finished);
                break;

            default:
                throw new java.lang.IllegalArgumentException("position not valid");
        }

        return text;
    }

    @Override
    public int getCount() {
        return PAGE_COUNT;
    }

}
