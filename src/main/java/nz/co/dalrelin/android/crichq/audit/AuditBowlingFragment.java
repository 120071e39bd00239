/*
 * Shows the bowlers of the innings chosen in the pager adapter as an expandable list. The list is
 * rebuilt with a new AuditPlayerAdapter from the engine's bowler stats on each start and on each
 * refresh from AuditFragment.
 */
package nz.co.dalrelin.android.crichq.audit;

import android.widget.ExpandableListView;

import java.util.List;

import nz.co.dalrelin.android.crichq.R;
import nz.co.dalrelin.android.crichq.engine.AuditPlayerAdapter;
import nz.co.dalrelin.android.crichq.engine.CricEngine;
import nz.co.dalrelin.android.crichq.engine.stats.playerstats.CEBowlerStats;

/**
 * Fragment displaying the list of players bowling on a tab
 */
public class AuditBowlingFragment extends AuditFragment {

    private String subtitle;

    private ExpandableListView playersList;

    public void onStart() {
        super.onStart();
        // This relies on the bowling list layout holding an ExpandableListView; the list must be
        // stored before populateList uses it.
        playersList = (ExpandableListView) getListView();
        populateList(); // Put data in the List
    }

    @Override
    protected int getInflatedResource() {
        return R.layout.activity_audit_bowling_list;
    }

    public String getSubtitle() {
        return subtitle;
    }

    protected void populateList() {

        // The innings comes from the pager adapter, so setAdapter must have been called before the
        // fragment starts.
        int inningsIndex = getInnings().getIndex();
        // No subtitle is set here, so getSubtitle returns null.
        List<CEBowlerStats> bowlerStatsList = CricEngine.getInstance().getAllBowlerStats(inningsIndex);

        AuditPlayerAdapter bowlersAdapter =
                new AuditPlayerAdapter(
                        this.getActivity(),
                        bowlerStatsList,
                        inningsIndex,
                        playersList
                );

        playersList.setAdapter(bowlersAdapter);
        bowlersAdapter.notifyDataSetChanged();
        bowlersAdapter.notifyDataSetInvalidated();

    }

    public int getTabTitleResId() {
        return R.string.tab_audit_bowlers;
    }
}
