/*
 * Notes tab of the audit view: lists the notes and power plays of the fragment's innings, and
 * deletes one after a yes/no confirmation. A tap stores the row position in deletionIndex. The
 * dialog's Yes looks that position up in the combined list, pushes the entry's deletion event to
 * the engine and rebuilds the list.
 */
package nz.co.dalrelin.android.crichq.audit.note;

import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import nz.co.dalrelin.android.crichq.R;
import nz.co.dalrelin.android.crichq.audit.AuditFragment;
import nz.co.dalrelin.android.crichq.engine.AuditGameStateAdapter;
import nz.co.dalrelin.android.crichq.engine.CricEngine;
import nz.co.dalrelin.android.crichq.engine.events.CETimeEvent;
import nz.co.dalrelin.android.crichq.engine.stats.gamestats.AuditableEngineStats;
import nz.co.dalrelin.android.crichq.engine.stats.gamestats.CENote;
import nz.co.dalrelin.android.crichq.engine.stats.gamestats.CEPowerPlay;
import nz.co.dalrelin.android.crichq.engine.stats.gamestats.DeletableGameStat;

import org.jetbrains.annotations.Nullable;

/**
 * The notes tab displayed in the audit view.
 *
 */
public class AuditNotesFragment extends AuditFragment implements DialogInterface.OnClickListener{

    @Nullable
    private ListView notesList; // The main content view
    /**
     * Position tapped last; it is read when the confirmation dialog's Yes is pressed.
     */
    private int deletionIndex;
    /**
     * Backs the adapter, so list positions index straight into it; it is rebuilt on each
     * populateList.
     */
    private List<AuditableEngineStats> auditableEngineStatsList;
    private String subtitle;

    @Override
    public void onStart() {
        super.onStart();
        // Fetched before populateList, which sets the adapter on it.
        notesList = getListView();
        populateList();
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id);
        // Every tapped row opens the confirmation; nothing is removed until Yes.
        showDeletionDialog(position);
    }

    /**
     * Generates a deletion dialog for the audit tab
     */
    private void showDeletionDialog(int index) {
        this.deletionIndex = index;
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        // Set the strings for the Alert Dialog
        builder.setIconAttribute(android.R.attr.alertDialogIcon)
                .setTitle(getResources().getString(R.string.header_audit_note_dialog_title))
                .setMessage(getResources().getString(R.string.header_audit_note_dialog_message));
        // Specify yes and no buttons
        builder.setPositiveButton(getResources().getString(android.R.string.yes), this)
                .setNegativeButton(getResources().getString(android.R.string.no), this);

        builder.show();
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        switch (which) {
            case AlertDialog.BUTTON_POSITIVE:
                // Each entry must be a DeletableGameStat, since any row can be chosen for
                // deletion.
                DeletableGameStat deletableGameStat = (DeletableGameStat)
                        auditableEngineStatsList.get(deletionIndex);
                // The stat supplies the time event that is pushed to the engine for this deletion.
                CETimeEvent engineTimeEvent = deletableGameStat.getDeletableGameStat();

                CricEngine engine = CricEngine.getInstance();
                engine.pushEvent(engineTimeEvent);
                // Rebuilt straight away so the list and the deletionIndex positions match the
                // engine's new state.
                populateList();
                break;

            case AlertDialog.BUTTON_NEGATIVE:
            // No, and any other button, leaves everything unchanged.
            default:
                break;
        }
    }


    @Override
    protected int getInflatedResource() {
        return R.layout.activity_audit_notes_list;
    }

    @Override
    protected void populateList() {
        CricEngine cricEngine = CricEngine.getInstance();
        int inningsIndex = getInnings().getIndex();
        List<CENote> notes = cricEngine.getNotes(inningsIndex);
        List<CEPowerPlay> powerPlays = cricEngine.getPowerPlays(inningsIndex);
        auditableEngineStatsList = new ArrayList<>();
        // Notes first, then power plays; positions in the list view follow this order.
        auditableEngineStatsList.addAll(notes);
        auditableEngineStatsList.addAll(powerPlays);

        AuditGameStateAdapter<AuditableEngineStats> adapter = new AuditGameStateAdapter<>(getActivity(),
                R.layout.layout_audit_note_header, auditableEngineStatsList);

        notesList.setAdapter(adapter);

        // Unlike the overs tab, the subtitle uses this tab's own innings index.
        subtitle = createSubtitle(inningsIndex);
    }

    public int getTabTitleResId() {
        return R.string.tab_audit_notes;
    }

    public String getSubtitle() {
        return subtitle;
    }
}
