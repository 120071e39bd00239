/*
 * Shows the overs of the fragment's innings in a list, newest first, and builds a subtitle for the
 * engine's last active innings. The list is filled when the fragment starts. For a finished
 * innings, a trailing over with no actions is dropped before the order is reversed.
 */
package nz.co.dalrelin.android.crichq.audit;

import android.widget.ListView;

import java.util.Collections;
import java.util.List;

import nz.co.dalrelin.android.crichq.R;
import nz.co.dalrelin.android.crichq.engine.AuditGameStateAdapter;
import nz.co.dalrelin.android.crichq.engine.CricEngine;
import nz.co.dalrelin.android.crichq.engine.stats.gamestats.CEInnings;
import nz.co.dalrelin.android.crichq.engine.stats.gamestats.CEOver;

import org.jetbrains.annotations.Nullable;

/**
 * Display each delivery in the list view.
 *
 */
public class AuditOversFragment extends AuditFragment {

    @Nullable
    private ListView oversList; // The main content view
    @Nullable
    private String subtitle;

    @Override
    public void onStart() {
        super.onStart();
        // The list view has to be fetched here before populateList runs, because populateList sets
        // its adapter.
        oversList = getListView();
        populateList();

    }

    @Override
    protected int getInflatedResource() {
        return R.layout.activity_audit_overs_list;
    }

    @Override
    protected void populateList() {
        CEInnings currentInnings = getInnings();
        List<CEOver> overs = currentInnings.getOvers();
        int inningsIndex = currentInnings.getIndex();

        CricEngine ce = CricEngine.getInstance();
        if (ce.isInningsFinished(inningsIndex)) {
            // Runs before the reverse, so the over checked is the latest one in the innings.
            removeEmptyOvers(overs);
        }

        // List is reversed so that most recent overs appear at the top
        Collections.reverse(overs);

        AuditGameStateAdapter<CEOver> adapter = new AuditGameStateAdapter<>(getActivity(),
                R.layout.layout_audit_over_header, overs);
        oversList.setAdapter(adapter);

        int lastActiveInningsIndex = ce.getLastActiveInningsIndex();
        // The subtitle uses the engine's last active innings index rather than the index read from
        // getInnings above.
        subtitle = createSubtitle(lastActiveInningsIndex);
    }

    /**
     * Removes the last over from the list if it has no actions
     */
    private List<CEOver> removeEmptyOvers(List<CEOver> overList) {
        // Reads the final element, so the list must hold at least one over; only that one over is
        // checked, and it is removed from the passed list itself.
        CEOver over = overList.get(overList.size() - 1);
        if (over.getActions().isEmpty()) {
            overList.remove(over);
        }

        return overList;
    }


    public int getTabTitleResId() {
        return R.string.tab_audit_overs;
    }

    public String getSubtitle() {
        return subtitle;
    }
}
