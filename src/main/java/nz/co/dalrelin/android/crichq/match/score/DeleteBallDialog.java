/*
 * Confirms a deletion whose message comes from the chosen DeletionType. OK pushes one undo event
 * to the engine singleton and closes the dialog, while Cancel only closes it. The four deletion
 * types differ only in the text shown, and OK sends the same CEUndoEvent for each one.
 */
package nz.co.dalrelin.android.crichq.match.score;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;

import nz.co.dalrelin.android.crichq.R;
import nz.co.dalrelin.android.crichq.engine.CricEngine;
import nz.co.dalrelin.android.crichq.engine.events.CEUndoEvent;

import org.jetbrains.annotations.NotNull;

public class DeleteBallDialog extends ScoringDialog {
    public DeleteBallDialog(@NotNull Context context, ScoringActivity activity, @NotNull DeletionType deletionType) {
        super(context, activity);

        // Set our custom message
        this.setMessage(deletionType.getDisplayString(context));

        //Push OK button.. do the delete
        this.setButton(BUTTON_POSITIVE, context.getResources().getString(android.R.string.ok), new DialogInterface.OnClickListener() {
            // The progress dialog is shown before the undo event is pushed and dismissed once
            // pushEvent returns, then this dialog closes.
            public void onClick(DialogInterface dialog, int which) {
                // Display a progress dialog while the undo runs
                ProgressDialog progressDialog = new ProgressDialog(scoringActivity);
                progressDialog.setMessage(progressDialog.getContext().getText(R.string.deleting));
                progressDialog.show();

                CricEngine.getInstance().pushEvent(new CEUndoEvent());

                progressDialog.dismiss();
                dismiss();
            }
        });

        //Push CANCEL button.. don't delete
        this.setButton(BUTTON_NEGATIVE, context.getResources().getString(android.R.string.cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dismiss();
            }
        });
    }

    /**
     * Each constant holds a string resource id, resolved against the given context only when the
     * message is built.
     */
    public enum DeletionType {
        LAST_EVENT(R.string.header_delete_last_event),
        EVENT(R.string.header_delete_event),
        OVER(R.string.header_delete_over),
        INNINGS(R.string.header_delete_innings);

        private final int deleteDialogString;

        DeletionType(int displayString) {
            deleteDialogString = displayString;
        }

        public String getDisplayString(@NotNull Context context) {
            return context.getResources().getString(deleteDialogString);
        }
    }

}
