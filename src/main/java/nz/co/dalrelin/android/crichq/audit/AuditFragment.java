/*
 * Base for the audit tabs: inflates the subclass's layout, reads its innings from the pager
 * adapter given through setAdapter, and refills its list through the subclass's populateList. The
 * adapter is shared state. changeInnings updates the adapter's current innings index and asks it
 * to refresh the fragments, and both getInnings and the refresh read that index back, so
 * setAdapter must run before any of them.
 */
package nz.co.dalrelin.android.crichq.audit;

import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import nz.co.dalrelin.android.crichq.R;
import nz.co.dalrelin.android.crichq.engine.CricEngine;
import nz.co.dalrelin.android.crichq.engine.stats.gamestats.CEInnings;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Fragment displaying the list of players on a tab
 */
public abstract class AuditFragment extends ListFragment {

    private static final String SUBTITLE_FORMAT = "%s %s";
    private AuditFragmentPagerAdapter adapter;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Lets the fragment take part in the activity's options menu.
        setHasOptionsMenu(true);
    }


    @Override
    @Nullable
    public View onCreateView(@NotNull LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {

        return inflater.inflate(getInflatedResource(), container, false);

    }

    public void changeInnings(int newInnings) {
        adapter.setCurrentInningsIndex(newInnings);
        adapter.refreshFragments();
    }

    public void refreshAuditFragmentDisplay() {

        // getActivity returns null once the fragment is detached, and the refresh is then skipped.
        AuditActivity activity = (AuditActivity) getActivity();

        if (activity != null) {
            populateList();
            // This dispatches to AuditActivity.setTitle(int), which treats the value as an innings
            // index.
            getActivity().setTitle(adapter.getCurrentInningsIndex());
        }

    }

    public abstract String getSubtitle();

    protected abstract int getInflatedResource();

    protected abstract void populateList();

    public abstract int getTabTitleResId();

    protected CEInnings getInnings() {
        return CricEngine.getInstance().getEngineInnings(adapter.getCurrentInningsIndex());
    }

    protected String createSubtitle(@NotNull int inningsIndex) {

        CricEngine cricEngine = CricEngine.getInstance();

        String battingTeamName = cricEngine.getBattingTeamByInningsIndex(inningsIndex).getMatchTeam().getName();
        String battingTitle = this.getResources().getString(R.string.tab_audit_batsmen);

        // The team name and the batsmen label are joined by one space, formatted in the default
        // locale.
        return String.format(SUBTITLE_FORMAT, battingTeamName, battingTitle);

    }

    public void setAdapter(AuditFragmentPagerAdapter adapter) {
        this.adapter = adapter;
    }

}
