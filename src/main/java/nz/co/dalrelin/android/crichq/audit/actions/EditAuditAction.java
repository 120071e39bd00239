/*
 * Menu entry that opens an edit screen chosen by the kind of action being audited: the audit edit
 * screen for a ball, and the retire-batsman screen for a retirement.
 */
package nz.co.dalrelin.android.crichq.audit.actions;

import android.app.Activity;
import android.content.Intent;

import nz.co.dalrelin.android.crichq.R;
import nz.co.dalrelin.android.crichq.audit.AuditEditActivity;
import nz.co.dalrelin.android.crichq.engine.actions.CEOverAction;
import nz.co.dalrelin.android.crichq.engine.actions.CEOverActionBall;
import nz.co.dalrelin.android.crichq.engine.actions.CEOverActionRetire;
import nz.co.dalrelin.android.crichq.match.actions.AuditRetireBatsmanActionActivity;

/**
 * Edit the selected delivery action item.
 *
 */
public class EditAuditAction extends AuditAction {

    public EditAuditAction(Activity activity, CEOverAction auditingAction) {
        super(activity, auditingAction);
    }

    @Override
    public String toString() {
        return activity.getString(R.string.audit_action_edit);
    }

    @Override
    public void onClick() {
        // No extras are attached to either intent, and an action of any other type starts nothing.
        if (auditingAction instanceof CEOverActionBall) {
            Intent intent = new Intent(activity, AuditEditActivity.class);
            activity.startActivity(intent);

        } else if (auditingAction instanceof CEOverActionRetire) {
            Intent intent = new Intent(activity, AuditRetireBatsmanActionActivity.class);
            activity.startActivity(intent);
        }
    }
}
