/*
 * Draws audit buttons as AuditActionView does, but leaves enabled only the actions whose facing
 * batsman has the database id stored in associatedPlayerId; every other button is disabled and
 * then redrawn.
 */
package nz.co.dalrelin.android.crichq.audit;

import android.content.Context;
import android.util.AttributeSet;

import nz.co.dalrelin.android.crichq.engine.actions.CEOverAction;
import nz.co.dalrelin.android.crichq.match.score.ActionImageButton;

import org.jetbrains.annotations.NotNull;

/**
 * Custom view displaying all the audited actions on a per over basis.
 */
public class AuditBattingActionView extends AuditActionView {

    private long associatedPlayerId;

    public AuditBattingActionView(Context context) {
        super(context);
    }

    public AuditBattingActionView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void setNextAction(@NotNull CEOverAction action,
                                 @NotNull ActionImageButton imageButton) {

        super.setNextAction(action, imageButton);

        // associatedPlayerId stays 0 until setAssociatedPlayerId is called, so it has to be set
        // before drawing. This check runs after the base class has filled the button.
        if (action.getFacingBatsman().getDbId() != associatedPlayerId) {
            imageButton.disable();
        }

        imageButton.invalidate();
    }

    public long getAssociatedPlayerId() {
        return associatedPlayerId;
    }

    public void setAssociatedPlayerId(long associatedPlayerId) {
        this.associatedPlayerId = associatedPlayerId;
    }

}
