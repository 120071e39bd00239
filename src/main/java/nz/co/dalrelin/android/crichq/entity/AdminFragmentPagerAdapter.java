/*
 * Serves four admin fragments to a view pager, in the order clubs, teams, match types and grounds.
 * Each page title comes from that fragment's getTitleResId. The fragments are created once in the
 * constructor and kept in a list, so a pager position is an index straight into that list.
 */
package nz.co.dalrelin.android.crichq.entity;

import android.content.Context;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

import nz.co.dalrelin.android.crichq.account.AppManager;
import nz.co.dalrelin.android.crichq.club.ClubsFragment;
import nz.co.dalrelin.android.crichq.ground.GroundsFragment;
import nz.co.dalrelin.android.crichq.matchtype.MatchTypesFragment;
import nz.co.dalrelin.android.crichq.team.TeamsFragment;

import org.jetbrains.annotations.Nullable;

/**
 * A class for adapting admin fragments for use in a view pager.
 */
public class AdminFragmentPagerAdapter extends FragmentPagerAdapter {

    /**
     * Fixed order set in the constructor: positions 0 to 3.
     */
    private final List<AdminFragment> fragments = new ArrayList<>();

    public AdminFragmentPagerAdapter(FragmentManager fm) {
        super(fm);

        fragments.add(new ClubsFragment());
        fragments.add(new TeamsFragment());
        fragments.add(new MatchTypesFragment());
        fragments.add(new GroundsFragment());
    }

    @Nullable
    @Override
    public AdminFragment getItem(int position) {
        // A position outside 0 to 3 throws IndexOutOfBoundsException from the list.
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // The title string is resolved through the application context from AppManager, not
        // through an activity.
        Context context = AppManager.getInstance().getApplicationContext();
        int resId = fragments.get(position).getTitleResId();
        return context.getString(resId);
    }
}
