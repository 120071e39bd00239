/*
 * Base for the entries offered when auditing an over action: each holds the host activity and the
 * action being audited, and runs its behaviour in onClick.
 */
package nz.co.dalrelin.android.crichq.audit.actions;

import android.app.Activity;

import nz.co.dalrelin.android.crichq.engine.actions.CEOverAction;

/**
 * Values and methods to use with audit actions.
 *
 */
public abstract class AuditAction {

    protected final Activity activity;
    protected final CEOverAction auditingAction;

    public AuditAction(Activity activity, CEOverAction auditingAction) {
        this.activity = activity;
        this.auditingAction = auditingAction;
    }

    public abstract void onClick();
}
