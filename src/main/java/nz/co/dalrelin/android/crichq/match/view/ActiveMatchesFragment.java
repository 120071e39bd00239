/*
 * Lists the user's own non-deleted matches that are in progress, paused or locked, and lets the
 * user open or manage them. Each resume reloads the list from the database, sorts it and binds a
 * fresh adapter, and the same reload and rebind runs again after a match is removed. Tapping an
 * unlocked match passes its database id to the scoring screen, while a locked match opens an
 * action sheet to view its transfer code, unlock it or remove it. A transfer code passed in the
 * host activity's intent is shown in a dialog when the fragment resumes.
 */
package nz.co.dalrelin.android.crichq.match.view;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.ListFragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import nz.co.dalrelin.android.crichq.R;
import nz.co.dalrelin.android.crichq.database.DatabaseOrmManager;
import nz.co.dalrelin.android.crichq.dialog.IconListDialogFragment;
import nz.co.dalrelin.android.crichq.dialog.PinDialogFragment;
import nz.co.dalrelin.android.crichq.match.model.Match;
import nz.co.dalrelin.android.crichq.match.score.ScoringActivity;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ActiveMatchesFragment extends ListFragment {

    /**
     * Shared by loadMatches, which refills it in place, and updateListAdapter, which wraps it in a
     * new adapter; the field is the same list object throughout.
     */
    private final List<Match> matches = new ArrayList<Match>();

    @Override
    public void onResume() {
        super.onResume();

        // The extra is read from the host activity's intent rather than from fragment arguments,
        // so it is checked again on every resume.
        Intent intent = getActivity().getIntent();

        if (intent != null) {
            String matchPin = intent.getStringExtra("EXTRA_SHOW_MATCH_PIN");
            if (matchPin != null) {
                showViewTransferCodeDialog(matchPin);
            }
        }
        // Loading must come before sorting and binding, and Collections.sort depends on Match's
        // natural ordering.
        loadMatches();
        Collections.sort(matches);
        updateListAdapter();
    }

    /**
     * Builds a new adapter around the current list each time rather than notifying an existing
     * one.
     */
    public void updateListAdapter() {
        MatchesAdapter adapter = new MatchesAdapter(getActivity(), R.layout.layout_match_status_header, matches);
        setListAdapter(adapter);
    }

    public void loadMatches() {
        matches.clear();

        // Clearing the DAO cache first makes the query below return objects read fresh from the
        // database rather than earlier cached instances.
        DatabaseOrmManager.getInstance().getMatchDao().clearObjectCache();

        // Keeps any match that is in progress, paused or locked and skips every other match the
        // query returns.
        for (Match m : DatabaseOrmManager.getInstance().getMatchDao().queryForAllNonDeletedOwned()) {
            // TODO : Filter this query
            if (m.inProgress() || m.isPaused() || m.isLocked()) matches.add(m);
        }

    }

    @Nullable
    @Override
    public View onCreateView(@NotNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.activity_entity_list, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The floating button belongs to the host activity's layout, so it is looked up there
        // rather than in this fragment's view.
        final FloatingActionButton newMatchButton = (FloatingActionButton) getActivity().findViewById(R.id.fab);
        newMatchButton.show();

        // Binds whatever the list holds at this point, which onResume then replaces with freshly
        // loaded data.
        updateListAdapter();
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {

        final Match match = (Match) getListView().getItemAtPosition(position);

        if (match.isLocked()){
            showLockedMatchOptionDialog(match);
        }
        else {
            // The scoring screen receives the action LOAD, the match's database id and a loading
            // flag.
            Intent intent = new Intent(getActivity(), ScoringActivity.class);
            intent.setAction("LOAD");
            intent.putExtra("EXTRA_MATCH_ID", match.getDbId());
            intent.putExtra("IS_LOADING_MATCH", true);
            startActivity(intent);
        }
    }


    private void showViewTransferCodeDialog(String transferCode) {
            PinDialogFragment transferCodeFragment = PinDialogFragment.newInstance(
                    R.string.title_transfer_code, transferCode, R.string.msg_code_view);
            transferCodeFragment.show(getFragmentManager(), PinDialogFragment.class.getName());
    }

    private void showUnlockDialog(String transferCode) {

    }

    /**
     * Offers three actions for a locked match, and each one closes the action sheet after it runs.
     */
    private void showLockedMatchOptionDialog(final Match match) {

        final IconListDialogFragment iconListDialogFragment = IconListDialogFragment.newInstance(
                R.string.dialog_title_actions);

        iconListDialogFragment.addItem(R.string.dialog_item_view_code, R.drawable.ic_vpn_key_black_24dp,
                new View.OnClickListener() {
                    public void onClick(View v) {
                        showViewTransferCodeDialog(match.getTransferCode());
                        iconListDialogFragment.dismiss();

                    }
                });

        iconListDialogFragment.addItem(R.string.dialog_unlock_match, R.drawable.ic_lock_open_black_24dp,
                new View.OnClickListener() {
                    public void onClick(View v) {
                        // Saves the unlocked state at once with createOrUpdate on the same Match
                        // object.
                        match.setLocked(false);
                        DatabaseOrmManager.getInstance().getMatchDao().createOrUpdate(match);
                        showUnlockDialog(match.getTransferCode());
                        iconListDialogFragment.dismiss();
                    }
                });

        iconListDialogFragment.addItem(R.string.title_remove, R.drawable.ic_delete_black_24dp,
                new View.OnClickListener() {
                    public void onClick(View v) {

                        // One listener serves both confirmation buttons. Only the positive button
                        // deletes the match, then reloads and rebinds the list so the match
                        // disappears from it.
                        DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                switch (which){
                                    case DialogInterface.BUTTON_POSITIVE:
                                        //Yes button clicked
                                        DatabaseOrmManager.getInstance().getMatchDao().delete(match);
                                        loadMatches();
                                        updateListAdapter();
                                        break;

                                    case DialogInterface.BUTTON_NEGATIVE:
                                        //No button clicked
                                        break;
                                }
                            }
                        };

                        AlertDialog alertDialog = new AlertDialog.Builder(getActivity())
                                .setTitle(R.string.remove_match)
                                .setMessage(R.string.remove_match_warning_msg)
                                .setPositiveButton(R.string.title_remove, dialogClickListener)
                                .setNegativeButton(R.string.text_cancel_option, dialogClickListener)
                                .show();

                        // The message view and the buttons exist only once the dialog has been
                        // shown, so these lookups must come after show().
                        TextView messageView = (TextView)alertDialog.findViewById(android.R.id.message);
                        messageView.setTextColor(ContextCompat.getColor(getActivity(), R.color.grey_600));

                        // The dialog is not cancelable, so back or an outside tap cannot close it
                        // and the user must choose remove or cancel.
                        alertDialog.setCancelable(false);
                        alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(ContextCompat
                                .getColor(getActivity(), R.color.crichq_green));
                        alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(ContextCompat
                                .getColor(getActivity(), R.color.crichq_green));

                        iconListDialogFragment.dismiss();
                    }
                });

        iconListDialogFragment.show(getFragmentManager(), IconListDialogFragment.class.getName());

    }

}
