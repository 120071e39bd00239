/*
 * Menu entry that deletes the audited action after confirmation in a delete dialog, which receives
 * the modification listener passed in here.
 */
package nz.co.dalrelin.android.crichq.audit.actions;

import android.app.Activity;

import java.util.Locale;

import nz.co.dalrelin.android.crichq.R;
import nz.co.dalrelin.android.crichq.audit.AuditActionModifiedListener;
import nz.co.dalrelin.android.crichq.audit.AuditDeleteDialog;
import nz.co.dalrelin.android.crichq.engine.actions.CEOverAction;

/**
 * Delete an delivery action on a delivery.
 *
 */
public class DeleteAuditAction extends AuditAction {

    private final AuditActionModifiedListener modificationListener;

    public DeleteAuditAction(Activity activity, CEOverAction auditingAction,
                             AuditActionModifiedListener modificationListener) {
        super(activity, auditingAction);
        this.modificationListener = modificationListener;
    }

    @Override
    public String toString() {
        // The resource string is a format pattern; the action type's display text fills its
        // placeholder, formatted with US locale rules.
        String deleteString = activity.getString(R.string.audit_action_delete);

        String display = auditingAction.getActionType().getDisplayText();
        return String.format(Locale.US, deleteString, display);
    }

    @Override
    public void onClick() {
        // Only shows the dialog; this class makes no change to the action itself.
        AuditDeleteDialog dialog = new AuditDeleteDialog(activity, auditingAction, modificationListener);
        dialog.show();
    }
}
