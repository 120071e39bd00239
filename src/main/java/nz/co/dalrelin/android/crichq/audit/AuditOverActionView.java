package nz.co.dalrelin.android.crichq.audit;

import android.content.Context;
import android.util.AttributeSet;

import nz.co.dalrelin.android.crichq.account.AppManager;
import nz.co.dalrelin.android.crichq.dialog.AuditDialogBuilder;
import nz.co.dalrelin.android.crichq.engine.actions.CEOverAction;

/**
 * Used so user can select a previous over in the current innings, and modify
 * an over action.
 *
 */
public class AuditOverActionView extends AuditActionView {

    /**
     * Constructor for using from Java.
     */
    public AuditOverActionView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    @Override
    protected void showAuditDialog(int position, CEOverAction overAction) {
        // The action is stored on the shared AppManager before the dialog opens, so screens
        // launched from the dialog can read which action is being audited.
        AppManager.getInstance().setCurrentAuditAction(overAction);

        // Only the newest action of the current over may be reverted; any older position or a past
        // over gets a dialog without revert.
        boolean isNewestCurrent = position == getNewestActionIndex() && isCurrentOver;

        // The cast assumes the hosting activity is an AuditActivity and throws ClassCastException
        // otherwise.
        AuditDialogBuilder auditDialogBuilder = new AuditDialogBuilder(overAction, isNewestCurrent, (AuditActivity) activity);
        auditDialogBuilder.build(activity).show();
    }
}
