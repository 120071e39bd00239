/*
 * Lists matches that are still in setup and offers to continue or delete each one. On every resume
 * it reloads the owned, non-deleted matches from the database, keeps those whose status is not
 * started, sorts them, and shows them through a MatchesAdapter over a shared list. Tapping a row
 * opens an action dialog. Continue registers the match with SyncableEntityManager and opens
 * MatchInformationActivity with the match key, while delete asks for confirmation, then removes
 * the match from the database and the list.
 */
package nz.co.dalrelin.android.crichq.match.view;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.ListFragment;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import nz.co.dalrelin.android.crichq.R;
import nz.co.dalrelin.android.crichq.database.DatabaseOrmManager;
import nz.co.dalrelin.android.crichq.engine.CEConstants;
import nz.co.dalrelin.android.crichq.match.model.Match;
import nz.co.dalrelin.android.crichq.matchsetup.MatchInformationActivity;
import nz.co.dalrelin.android.crichq.util.SyncableEntityManager;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class SavedMatchesFragment extends ListFragment {

    /**
     * The adapter is built over this same list, so it is cleared and refilled in place rather than
     * replaced.
     */
    private final List<Match> matches = new ArrayList<>();

    public SavedMatchesFragment() {}

    /**
     * Reloads each time the fragment returns to the foreground, so changes made in the setup
     * activity show when the user comes back.
     */
    @Override
    public void onResume() {

        super.onResume();

        // Clearing first keeps repeated resumes from adding the same matches twice.
        matches.clear();

        List<Match> matchList = DatabaseOrmManager.getInstance().getMatchDao().queryForAllNonDeletedOwned();

        for(Match match : matchList){

            // status 1: match saved during setup
            if(match.getStatus() == CEConstants.CE_MATCH_STATE_NOT_STARTED){
                matches.add(match);
            }
        }

        // Ordering comes from Match's own comparison.
        Collections.sort(matches);

        updateListAdapter();
    }

    /**
     * Builds a fresh adapter over the current list rather than notifying the existing one.
     */
    public void updateListAdapter(){

        MatchesAdapter matchesAdapter = new MatchesAdapter(getActivity(), R.layout.layout_match_status_header, matches);

        setListAdapter(matchesAdapter);
    }

    @Override
    public @Nullable View onCreateView(@NotNull LayoutInflater layoutInflater, ViewGroup container, Bundle savedInstanceState) {
        return layoutInflater.inflate(R.layout.activity_entity_list, container, false);
    }

    /**
     * The fab belongs to the host activity, not to this fragment's layout. The adapter set here
     * may still be empty, because onResume fills the list afterwards.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        super.onViewCreated(view, savedInstanceState);

        FloatingActionButton fab = (FloatingActionButton) getActivity().findViewById(R.id.fab);
        fab.show();

        updateListAdapter();
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {

        Match match = (Match) this.getListView().getItemAtPosition(position);

        createAlertDialog(match);
    }

    /**
     * The index passed to the click listener follows the order in which the labels are added: 0
     * continues setup and 1 asks to delete.
     */
    public void createAlertDialog(final Match match){

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        builder.setTitle(R.string.dialog_title_actions);

        List<String> stringList = new ArrayList<>();

        stringList.add(getString(R.string.action_continue_setup));
        stringList.add(getString(R.string.menu_delete));

        String[] stringArray = new String[stringList.size()];

        stringList.toArray(stringArray);

        builder.setItems(stringArray, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                switch (which){

                    case 0:
                        continueMatch(match);
                        break;

                    case 1:
                        deleteMatch(match);
                        break;
                }

            }
        });

        AlertDialog alertDialog = builder.create();

        alertDialog.show();
    }


    /**
     * The match is registered with SyncableEntityManager before the activity starts. The extras
     * flag a continued match and pass the match's generated key.
     */
    public void continueMatch(Match match){

        SyncableEntityManager syncableEntityManager = SyncableEntityManager.getInstance();

        syncableEntityManager.addEntity(match);

        Intent intent = new Intent(getActivity(), MatchInformationActivity.class);
        intent.putExtra("EXTRA_CONTINUED_MATCH", true);
        intent.putExtra("EXTRA_MATCH_KEY", match.generateKey());

        startActivity(intent);
    }

    /**
     * Nothing is deleted until the user confirms. One listener handles both buttons, and only the
     * positive button removes the match.
     */
    public void deleteMatch(final Match match){

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {

            @Override
            public void onClick(@NotNull DialogInterface dialog, int which) {

                switch (which) {

                    case DialogInterface.BUTTON_POSITIVE:

                        DatabaseOrmManager databaseOrmManager = DatabaseOrmManager.getInstance();

                        // Deletes from the database first, then drops the match from the in-memory
                        // list so the rebuilt adapter no longer shows it.
                        databaseOrmManager.getMatchDao().delete(match);

                        matches.remove(match);

                        updateListAdapter();

                        break;

                    case DialogInterface.BUTTON_NEGATIVE:
                        break;
                }

                // Runs for either button.
                dialog.dismiss();
            }
        };

        builder.setTitle(R.string.menu_delete_match);
        builder.setMessage(R.string.delete_match_confirmation_message);
        builder.setPositiveButton(R.string.dialog_btn_yes, dialogClickListener);
        builder.setNegativeButton(R.string.dialog_btn_no, dialogClickListener);

        AlertDialog dialog = builder.create();

        dialog.show();
    }


}
