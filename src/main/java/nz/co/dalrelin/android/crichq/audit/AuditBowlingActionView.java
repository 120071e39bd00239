/*
 * Works like the batting view, except that it filters on the bowler: only actions bowled by the
 * player with associatedPlayerId stay enabled, and the rest are disabled and then redrawn.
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
public class AuditBowlingActionView extends AuditActionView {

    private long associatedPlayerId;

    public AuditBowlingActionView(Context context) {
        super(context);
    }

    public AuditBowlingActionView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }


    @Override
    protected void setNextAction(@NotNull CEOverAction action, @NotNull ActionImageButton imageButton) {

        super.setNextAction(action, imageButton);

        // Database ids are compared, so a bowler matches only once setAssociatedPlayerId has been
        // called with that player's id; the field starts at 0.
        if (action.getBowler().getDbId() != associatedPlayerId) {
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
