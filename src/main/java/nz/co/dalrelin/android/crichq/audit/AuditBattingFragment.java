/*
 * Shows the batsmen of the innings chosen in the pager adapter as an expandable list, and keeps a
 * subtitle naming that innings' batting team. The list is filled on each start and again whenever
 * AuditFragment refreshes it, each time with a new AuditPlayerAdapter built from the engine's
 * batsman stats.
 */
package nz.co.dalrelin.android.crichq.audit;

import android.widget.ExpandableListView;

import java.util.List;

import nz.co.dalrelin.android.crichq.R;
import nz.co.dalrelin.android.crichq.engine.AuditPlayerAdapter;
import nz.co.dalrelin.android.crichq.engine.CricEngine;
import nz.co.dalrelin.android.crichq.engine.stats.playerstats.CEBatsmanStats;

/**
 * Fragment displaying the list of players batting on a tab
 */
public class AuditBattingFragment extends AuditFragment {

    private String subtitle;
    private ExpandableListView playersList;

    public void onStart() {
        super.onStart();
        // The layout from getInflatedResource must provide the list as an ExpandableListView, or
        // this cast fails.
        playersList = (ExpandableListView) getListView();
        populateList(); // Put data in the List
    }

    @Override
    protected void populateList() {

        int inningsIndex = getInnings().getIndex();
        List<CEBatsmanStats> battingStatsList = CricEngine.getInstance().getAllBatsmanStats(inningsIndex);

        AuditPlayerAdapter batsmenAdapter =
                new AuditPlayerAdapter(
                        this.getActivity(),
                        battingStatsList,
                        inningsIndex,
                        playersList
                );

        playersList.setAdapter(batsmenAdapter);
        batsmenAdapter.notifyDataSetChanged();

        // The subtitle is recomputed on every fill so that it follows changes of innings.
        subtitle = createSubtitle(inningsIndex);
    }

    public int getTabTitleResId() {
        return R.string.tab_audit_batsmen;
    }

    @Override
    protected int getInflatedResource() {
        return R.layout.activity_audit_batting_list;
    }

    public String getSubtitle() {
        return subtitle;
    }
}
