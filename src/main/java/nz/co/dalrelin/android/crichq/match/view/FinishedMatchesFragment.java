/*
 * Lists the user's owned, non-deleted matches that have finished, and on a tap offers actions for
 * one match: view its scorecard, delete it, upload it to CricHQ, and then either upload it to Play
 * Cricket or send a match report. onResume rebuilds the shared matches list from the database, and
 * deleting a match trims that same list before the adapter is rebuilt. Both uploads first load the
 * chosen match into the CricEngine singleton, so the engine holds that match while the upload
 * runs. Results arrive asynchronously and are shown through showDialog, which reads error text
 * that the callbacks store in fields just before they call it.
 */
package nz.co.dalrelin.android.crichq.match.view;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.ListFragment;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.android.volley.VolleyError;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import nz.co.dalrelin.android.crichq.R;
import nz.co.dalrelin.android.crichq.account.AppManager;
import nz.co.dalrelin.android.crichq.account.User;
import nz.co.dalrelin.android.crichq.database.DatabaseOrmManager;
import nz.co.dalrelin.android.crichq.engine.CEConstants;
import nz.co.dalrelin.android.crichq.engine.CricEngine;
import nz.co.dalrelin.android.crichq.graphs.scorecard.ScorecardActivity;
import nz.co.dalrelin.android.crichq.match.model.Match;
import nz.co.dalrelin.android.crichq.match.report.MatchReportActivity;
import nz.co.dalrelin.android.crichq.networking.LoginListener;
import nz.co.dalrelin.android.crichq.networking.SyncListener;
import nz.co.dalrelin.android.crichq.networking.VolleyErrorHelper;
import nz.co.dalrelin.android.crichq.playcricket.PlayCricketUploadInterface;
import nz.co.dalrelin.android.crichq.playcricket.PlayCricketUploadTask;
import nz.co.dalrelin.android.crichq.util.SyncableEntityManager;

import org.jetbrains.annotations.Nullable;

public class FinishedMatchesFragment extends ListFragment implements PlayCricketUploadInterface {


    /**
     * The field is final and refilled in place, and every adapter built by updateListAdapter is
     * given this same list.
     */
    private final List<Match> matches = new ArrayList<Match>();
    /**
     * These ids are only compared inside showDialog's switch, so the four values just need to
     * differ from one another.
     */
    public static final int DIALOG_UPLOAD_SUCCESS = 1;
    public static final int DIALOG_UPLOAD_FAIL = 2;
    public static final int DIALOG_PC_UPLOAD_SUCCESS = 3;
    public static final int DIALOG_PC_UPLOAD_FAIL = 4;
    /**
     * Set by the CricHQ failure callback just before showDialog(DIALOG_UPLOAD_FAIL), and appended
     * to the failure message only when non-null.
     */
    private String uploadError;
    /**
     * Holds the Play Cricket error in the same way, set just before
     * showDialog(DIALOG_PC_UPLOAD_FAIL).
     */
    private String playCricketError;
    /**
     * Separates the fixed failure message from the error detail with a blank line.
     */
    public static final String PARAGRAPH_BREAK = "\n\n";

    @Override
    public void onResume() {
        super.onResume();

        // Cleared first so each resume rebuilds the list from the database instead of adding
        // duplicate matches to it.
        matches.clear();

        // Only finished matches (status 3) are listed here
        Collection<Match> orderMatches = DatabaseOrmManager.getInstance().getMatchDao().queryForAllNonDeletedOwned();
        for (Match m : orderMatches) {
            if (m.getStatus() == CEConstants.CE_MATCH_STATE_FINISHED) {
                matches.add(m);
            }
        }

        // Uses Match's natural ordering, so Match must be Comparable and its compareTo decides the
        // order shown.
        Collections.sort(matches);

        updateListAdapter();
    }

    /**
     * Respond to the data changing.
     */
    public void updateListAdapter() {
        // A new adapter is built on every call, so changes to matches only appear once this has
        // run again.
        MatchesAdapter matchesAdapter = new MatchesAdapter(getActivity(), R.layout.layout_match_status_header, matches);
        setListAdapter(matchesAdapter);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.activity_entity_list, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Looked up in the host activity's layout, not this fragment's, so the activity must
        // contain R.id.fab or this line fails.
        FloatingActionButton newMatchButton = (FloatingActionButton) getActivity().findViewById(R.id.fab);
        newMatchButton.show();

        // This runs before onResume, so the adapter first shows whatever matches already holds,
        // and onResume then refills the list from the database.
        updateListAdapter();
    }


    @Override
    public void onListItemClick(ListView listView, View view, int position, long id) {
        // Reads the item from the list view's adapter at that position, which is the same element
        // of matches because the adapter wraps that list.
        Match match = (Match) getListView().getItemAtPosition(position);
        createAlertDialog(match);
    }

    /**
     * Items are added in display order, and their position in dialogListItems is the index the
     * dialog later reports as which.
     */
    public void createAlertDialog(final Match match) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.dialog_title_actions);

        final List<DialogListItem> dialogListItems = new ArrayList<DialogListItem>();

        dialogListItems.add(new DialogListItem(getString(R.string.menu_view)) {
            @Override
            public void onClick() {
                AppManager.getInstance().setCurrentMatch(match);
                viewScorecard(match);
            }
        });
        dialogListItems.add(new DialogListItem(getString(R.string.menu_delete)) {
            @Override
            public void onClick() {
                deleteMatch(match);
            }
        });

        dialogListItems.add(new DialogListItem(getString(R.string.upload_to_crichq)) {
            @Override
            public void onClick() {
                uploadMatchToCricHQ(match);
            }
        });

        // A Play Cricket match always gets the Play Cricket upload action and never a match
        // report. Any other match gets the report action only once it is on the server.
        if (match.isPlayCricket()) {
            dialogListItems.add(new DialogListItem(getString(R.string.play_cricket_upload)) {
                @Override
                public void onClick() {
                    uploadMatchToPlayCricket(match);
                }
            });
        } else if (match.isOnServer()) {
            dialogListItems.add(new DialogListItem(getString(R.string.menu_match_report)) {
                @Override
                public void onClick() {
                    sendMatchReport(match);
                }
            });
        }

        // The labels are copied into an array parallel to dialogListItems, so the which index of a
        // click maps straight back to the matching action.
        String[] items = new String[dialogListItems.size()];

        for (int i = 0; i < dialogListItems.size(); i++) {
            items[i] = dialogListItems.get(i).name;
        }

        builder.setItems(items, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                DialogListItem item = dialogListItems.get(which);
                item.onClick();
            }
        });

        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Pairs a dialog label with the action it runs. Subclasses supply onClick as anonymous classes
     * that capture the match.
     */
    public abstract static class DialogListItem {

        private final String name;

        public DialogListItem(String name) {
            this.name = name;
        }

        public abstract void onClick();
    }

    public void viewScorecard(Match match) {
        Intent intent = new Intent(getActivity(), ScorecardActivity.class);
        // With NO_HISTORY the scorecard activity is not kept on the back stack once the user
        // leaves it.
        intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        // Put the match id in the extras of the intent
        intent.putExtra("EXTRA_MATCH_ID", match.getDbId());
        intent.putExtra("IS_LOADING_FINISHED_MATCH", true);
        startActivity(intent);
    }

    public void deleteMatch(final Match match) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case DialogInterface.BUTTON_POSITIVE:
                        // The match is deleted from the database first and then removed from the
                        // in-memory list, and that removal depends on Match equality matching the
                        // element held in matches.
                        DatabaseOrmManager.getInstance().getMatchDao().delete(match);
                        matches.remove(match);
                        updateListAdapter();
                        break;

                    case DialogInterface.BUTTON_NEGATIVE:
                        //No button clicked
                        break;
                }

                // Both buttons reach this line, so the confirmation closes whichever button is
                // pressed.
                dialog.dismiss();
            }
        };

        builder.setTitle(R.string.menu_delete_match);
        builder.setMessage(R.string.delete_match_confirmation_message);
        builder.setPositiveButton(R.string.dialog_btn_yes, dialogClickListener);
        builder.setNegativeButton(R.string.dialog_btn_no, dialogClickListener);

        builder.create().show();
    }

    public void uploadMatchToCricHQ(final Match match) {
        // The engine must hold this match before the upload starts, because the success callback
        // uses the engine's match to send events.
        CricEngine.getInstance().loadMatch(match.getDbId());

        final ProgressDialog progressDialog = new ProgressDialog(getActivity());
        progressDialog.setMessage(getString(R.string.msg_upload_match));
        progressDialog.show();

        // After a successful login the whole upload runs again from the start, which reloads the
        // engine and shows a new progress dialog.
        final LoginListener loginListener = new LoginListener() {
            @Override
            public void onLogin() {
                uploadMatchToCricHQ(match);
            }
        };

        // The upload is asynchronous. Exactly one of success or failure is expected to dismiss the
        // progress dialog and show the result.
        SyncableEntityManager.getInstance().uploadEntity(match, new SyncListener() {
            @Override
            public void success() {
                // The engine holds its own copy of the match, which sends the events under its id.
                CricEngine.getInstance().getMatch().setBackendId(match.getBackendId());
                // This must come after the backend id is copied onto the engine's match, or the
                // events would be sent without the server id.
                CricEngine.getInstance().uploadMatchEvents();
                progressDialog.dismiss();
                showDialog(DIALOG_UPLOAD_SUCCESS);
            }

            @Override
            public void failure(VolleyError volleyError) {
                progressDialog.dismiss();
                // The helper returns the message to show and may also prompt for a login, which
                // uses loginListener to retry the upload.
                uploadError = VolleyErrorHelper.getMessageAndDisplayLogin(volleyError, getActivity(), loginListener);
                showDialog(DIALOG_UPLOAD_FAIL);
            }
        });
    }

    public void uploadMatchToPlayCricket(Match match) {
        CricEngine.getInstance().loadMatch(match.getDbId());

        // The task is given no match, only the activity and this fragment as its callback, so
        // loading the engine just above is what selects the match it uploads.
        new PlayCricketUploadTask(getActivity(), this).execute();
    }

    public void sendMatchReport(Match match) {
        Intent intent = new Intent(getActivity(), MatchReportActivity.class);
        intent.putExtra("EXTRA_MATCH_ID", match.getDbId());
        intent.putExtra("EXTRA_MATCH_BACKEND_ID", match.getBackendId());
        startActivity(intent);
    }

    // result: 1 = uploaded, 2 = failed, 3 = login required
    @Override
    public void uploadComplete(Integer result, String error) {
        // The checks run in order: success, then missing credentials, then the exact error text
        // "User not found", then plain failure. So a failure carrying that text shows the login
        // form and a toast instead of the failure dialog, and any other result shows nothing.
        if (result == PlayCricketUploadTask.STATE_SUCCESS) {
            showDialog(DIALOG_PC_UPLOAD_SUCCESS);
        } else if (result == PlayCricketUploadTask.STATE_NO_CREDENTIALS) {
            showPlayCricketLogin();
        } else if ("User not found".equals(error)) {
            showPlayCricketLogin();
            Toast.makeText(getActivity(), getString(R.string.play_cricket_error) + " " + error, Toast.LENGTH_LONG).show();
        } else if (result == PlayCricketUploadTask.STATE_FAIL) {
            playCricketError = error;
            showDialog(DIALOG_PC_UPLOAD_FAIL);
        }
    }


    protected void showDialog(int id) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // Only the two failure cases build a message. The success cases pass a string resource
        // directly.
        String message;
        switch (id) {
            case DIALOG_UPLOAD_SUCCESS:
                builder.setMessage(R.string.match_uploaded_crichq);
                break;
            case DIALOG_UPLOAD_FAIL:
                message = getString(R.string.match_failed_upload_crichq);
                if (uploadError != null) {
                    message += PARAGRAPH_BREAK + uploadError;
                }

                builder.setMessage(message);
                break;
            case DIALOG_PC_UPLOAD_SUCCESS:
                builder.setMessage(R.string.match_uploaded_play_cricket);
                break;
            case DIALOG_PC_UPLOAD_FAIL:
                message = getString(R.string.match_failed_upload_play_cricket);
                if (playCricketError != null) {
                    message += PARAGRAPH_BREAK + playCricketError;
                }

                builder.setMessage(message);
                break;
            // An unknown id still shows a dialog, with no message and only the OK button.
            default:
                break;
        }

        builder.setNeutralButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });
        AlertDialog alert = builder.create();
        alert.show();
    }

    public void showPlayCricketLogin() {
        // The view is inflated with no parent because the dialog's setView attaches it.
        final View loginView = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_play_cricket_login, null);

        final User currentUser = User.getCurrentUser();

        final EditText emailView = (EditText) loginView.findViewById(R.id.username_edit);
        // Only the username is filled in from the saved user, and the password field always starts
        // empty.
        if (currentUser != null) {
            emailView.setText(currentUser.getPlayCricketUserName());
        }


        AlertDialog loginDialog = new AlertDialog.Builder(getActivity()).
                setIconAttribute(android.R.attr.alertDialogIcon).
                setTitle(R.string.play_cricket_upload).
                setView(loginView).
                setPositiveButton(R.string.dialog_btn_upload, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        /* User clicked OK so do some stuff */
                        String username = emailView.getText().toString();

                        EditText passwordView = (EditText) loginView.findViewById(R.id.password_edit);
                        String password = passwordView.getText().toString();

                        User user = User.getCurrentUser();
                        user.setPlayCricketUserName(username);
                        user.setPlayCricketPassword(password);
                        // The credentials are saved to the database and set as the current user
                        // before the retry, so they persist beyond this attempt.
                        DatabaseOrmManager.getInstance().getUserDao().createOrUpdate(user);
                        User.setCurrentUser(user);

                        // A new task object is created for each attempt. The engine still holds
                        // the match that was loaded before the first attempt.
                        new PlayCricketUploadTask(getActivity(), FinishedMatchesFragment.this).execute();
                    }
                }).
                create();

        loginDialog.show();
    }

}
