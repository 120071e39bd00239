/*
 * Menu entry that opens the extras screen so an extra can be inserted after the delivery being
 * audited; its label comes from a string resource.
 */
package nz.co.dalrelin.android.crichq.audit.actions;

import android.app.Activity;
import android.content.Intent;

import nz.co.dalrelin.android.crichq.R;
import nz.co.dalrelin.android.crichq.engine.actions.CEOverAction;
import nz.co.dalrelin.android.crichq.engine.stats.gamestats.Auditable;
import nz.co.dalrelin.android.crichq.match.score.ExtrasActivity;

/**
 * Action to add an extra after the specified ball.
 *
 */
public class AddAfterAuditAction extends AuditAction {

    public AddAfterAuditAction(Activity activity, CEOverAction auditingAction) {
        super(activity, auditingAction);
    }

    @Override
    public String toString() {
        return activity.getString(R.string.audit_action_add_after);
    }

    @Override
    public void onClick() {
        Intent intent = new Intent(activity, ExtrasActivity.class);

        // specify this is an Audit 'Add After' event
        int ordinal = Auditable.AuditPermissions.CAN_ADD_AFTER.ordinal();
        intent.putExtra("EXTRA_AUDIT_PERMISSION", ordinal);

        // Request code 1 routes the result back to this activity's onActivityResult.
        activity.startActivityForResult(intent, 1);
    }
}
