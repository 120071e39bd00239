/*
 * Supplies the four audit tabs (batting, bowling, overs, notes) to a view pager from fragments
 * built once in the constructor, and keeps the innings index that those tabs share. Each fragment
 * is handed this adapter when it is added, and refreshFragments asks every one of them to redraw.
 */
package nz.co.dalrelin.android.crichq.audit;

import android.content.Context;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

import nz.co.dalrelin.android.crichq.account.AppManager;
import nz.co.dalrelin.android.crichq.audit.note.AuditNotesFragment;
import nz.co.dalrelin.android.crichq.engine.CricEngine;

import org.jetbrains.annotations.NotNull;

/**
 * Fragment manager for each audit list fragments.
 *
 */
public class AuditFragmentPagerAdapter extends FragmentPagerAdapter {

    /**
     * Must equal the number of fragments added in the constructor, since getItem indexes that list
     * directly.
     */
    private static final int PAGE_COUNT = 4;
    private int currentInningsIndex = 0;
    @NotNull
    private final List<AuditFragment> fragments;

    public AuditFragmentPagerAdapter(FragmentManager fm) {
        super(fm);

        // Starts on the innings the engine last had active; setCurrentInningsIndex can change it
        // later.
        currentInningsIndex = CricEngine.getInstance().getLastActiveInningsIndex();

        fragments = new ArrayList<>();

        addAuditFragment(new AuditBattingFragment());
        addAuditFragment(new AuditBowlingFragment());
        addAuditFragment(new AuditOversFragment());
        addAuditFragment(new AuditNotesFragment());
    }

    private void addAuditFragment(@NotNull AuditFragment fragment) {
        fragment.setAdapter(this);
        fragments.add(fragment);
    }

    @Override
    public AuditFragment getItem(int position) {
        // Returns the same instance built in the constructor on every call, so only positions 0 to
        // 3 are valid.
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return PAGE_COUNT;
    }

    public int getCurrentInningsIndex() {
        return currentInningsIndex;
    }

    public void setCurrentInningsIndex(int currentInningsIndex) {
        this.currentInningsIndex = currentInningsIndex;
    }

    public void refreshFragments() {
        for (AuditFragment auditFragment : fragments) {
            auditFragment.refreshAuditFragmentDisplay();
        }
    }

    @Override
    public CharSequence getPageTitle(int position) {

        Context context = AppManager.getInstance().getApplicationContext();
        // Each fragment names its own title string resource, which is resolved with the
        // application context.
        int resourceId = fragments.get(position).getTabTitleResId();
        return context.getString(resourceId);
    }


}
