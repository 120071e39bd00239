/*
 * Menu entry that opens the extras screen to insert an extra ahead of the delivery under audit,
 * labelled from a string resource.
 */
package nz.co.dalrelin.android.crichq.audit.actions;

import android.app.Activity;
import android.content.Intent;

import nz.co.dalrelin.android.crichq.R;
import nz.co.dalrelin.android.crichq.engine.actions.CEOverAction;
import nz.co.dalrelin.android.crichq.engine.stats.gamestats.Auditable;
import nz.co.dalrelin.android.crichq.match.score.ExtrasActivity;

/**
 * Action to add an extra before the specified ball.
 *
 */
public class AddBeforeAuditAction extends AuditAction {

    public AddBeforeAuditAction(Activity activity, CEOverAction auditingAction) {
        super(activity, auditingAction);
    }

    @Override
    public String toString() {
        return activity.getString(R.string.audit_action_add_before);
    }

    @Override
    public void onClick() {

        Intent intent = new Intent(activity, ExtrasActivity.class);

        // specify this is an Audit 'Add Before' event
        int ordinal = Auditable.AuditPermissions.CAN_ADD_BEFORE.ordinal();
        intent.putExtra("EXTRA_AUDIT_PERMISSION", ordinal);

        // Started for a result with request code 1, the same code the add-after action uses.
        activity.startActivityForResult(intent, 1);
    }
}
