/*
 * Confirms the deletion of one audited action. The positive button calls auditRemove on that
 * action, tells the listener so the audit list can be rebuilt, and then closes the dialog.
 */
package nz.co.dalrelin.android.crichq.audit;

import android.content.Context;
import android.content.DialogInterface;

import nz.co.dalrelin.android.crichq.R;
import nz.co.dalrelin.android.crichq.engine.actions.CEOverAction;
import nz.co.dalrelin.android.crichq.match.score.DeleteBallDialog;

import org.jetbrains.annotations.NotNull;

public class AuditDeleteDialog extends DeleteBallDialog {

    private final CEOverAction auditAction;
    private final AuditActionModifiedListener modificationListener;

    public AuditDeleteDialog(@NotNull Context context,
                             CEOverAction auditAction,
                             AuditActionModifiedListener deletionListener) {

        // Passes null as the base class's second argument and marks the deletion as an event.
        super(context, null, DeleteBallDialog.DeletionType.EVENT);

        this.auditAction = auditAction;
        this.modificationListener = deletionListener;

        setButton(
                DialogInterface.BUTTON_POSITIVE,
                context.getResources().getString(R.string.text_delete),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                        // Removal happens before the callback so that the refreshed list no longer
                        // shows the action.
                        auditAction.auditRemove();
                        modificationListener.actionDeleteCallBack();
                        dismiss();

                    }
                }
        );

    }

}
