package nz.co.dalrelin.android.crichq.audit;

import android.content.Context;

import nz.co.dalrelin.android.crichq.account.AppManager;
import nz.co.dalrelin.android.crichq.engine.CEConstants;
import nz.co.dalrelin.android.crichq.engine.actions.CEOverAction;
import nz.co.dalrelin.android.crichq.engine.events.CEBallEvent;
import nz.co.dalrelin.android.crichq.engine.events.CEEvent;
import nz.co.dalrelin.android.crichq.engine.events.CEExtraBallEvent;
import nz.co.dalrelin.android.crichq.engine.stats.gamestats.Auditable;
import nz.co.dalrelin.android.crichq.engine.stats.gamestats.BoundaryUpdaterInterface;
import nz.co.dalrelin.android.crichq.match.score.CheckBoundaryDialog;
import nz.co.dalrelin.android.crichq.match.score.ScoringActivity;

import org.jetbrains.annotations.NotNull;

/**
 * Handles the auditing of balls. This includes specifying
 * the boundary type if any, and also correcting the runs
 * scored by a batsman in the UI.
 */
public class AuditActionHelper implements BoundaryUpdaterInterface {

    private final Context context;
    private final Auditable.AuditPermissions permission;
    private final AuditActionModifiedListener modifiedListener;

    private int runs;
    private int extraPoints;
    private CEConstants.CEExtraBallType extraType;
    private boolean nextBallFreeHit;

    /**
     * Constructor with parameters required to fix a previously incorrect ball event.
     *
     * @param context  The context in which the method is considered.
     * @param runs     The number of runs scored by the batsman.
     * @param listener A listener for whenever an action is modified.
     */
    public AuditActionHelper(Context context,
                             Auditable.AuditPermissions permission,
                             int runs,
                             int extraPoints,
                             CEConstants.CEExtraBallType extraType,
                             AuditActionModifiedListener listener,
                             boolean free_hit) {

        this(context, permission, listener);

        this.runs = runs;
        this.extraPoints = extraPoints;
        this.extraType = extraType;
        this.nextBallFreeHit = free_hit;

    }

    /**
     * Constructor with parameters required to add a new ball event.
     *
     * @param context  The context in which the method is considered.
     * @param listener A listener for whenever an action is modified.
     */
    public AuditActionHelper(Context context,
                             Auditable.AuditPermissions permission,
                             AuditActionModifiedListener listener) {

        this.context = context;
        this.permission = permission;
        this.modifiedListener = listener;

    }

    /**
     * Begin auditing the selected ball.
     */
    public void audit() {

        // The dialog is built before the branch even when it is never shown, because getBall()
        // supplies the ball used to decide whether a boundary can be chosen.
        CheckBoundaryDialog boundaryChecker = new CheckBoundaryDialog(context, this, runs, extraPoints, extraType);
        CEBallEvent ball = boundaryChecker.getBall();
        // The free-hit flag is attached to the ball before canHaveBoundary() is checked.
        ScoringActivity.addNextBallIsFreeHit(ball, nextBallFreeHit);
        if (ball.canHaveBoundary()) {
            boundaryChecker.show();
        } else {
            // A ball that cannot carry a boundary skips the dialog and is audited at once with no
            // boundary.
            auditBall(CEConstants.CEBallBoundaryType.CE_BALL_BOUNDARY_NONE);
            modifiedListener.actionInsertCallBack();
        }

    }

    /**
     * Add the newly chosen ball to audit.
     *
     * @param boundaryType The boundary scored. Can be none.
     */
    private void auditBall(@NotNull CEConstants.CEBallBoundaryType boundaryType) {

        // Only CE_EXTRA_NO_EXTRA yields a plain ball event; every other extra type, including
        // null, builds an extra ball event carrying extraPoints and extraType.
        boolean noExtras = (extraType == CEConstants.CEExtraBallType.CE_EXTRA_NO_EXTRA);
        auditBallEvent(noExtras ? new CEBallEvent(boundaryType, runs) :
                new CEExtraBallEvent(boundaryType, runs, extraPoints, extraType));

    }

    /**
     * Inserts the event next to the action stored in AppManager by showAuditDialog, so that action
     * must be set first. Any permission other than CAN_ADD_BEFORE or CAN_ADD_AFTER inserts
     * nothing.
     */
    public void auditBallEvent(CEEvent event) {
        CEOverAction auditAction = AppManager.getInstance().getCurrentAuditAction();

        switch (permission) {
            case CAN_ADD_BEFORE:
                auditAction.auditAddBallBefore(event);
                break;
            case CAN_ADD_AFTER:
                auditAction.auditAddBallAfter(event);
                break;
        }
    }

    /**
     * Callback from the boundary dialog: only the chosen boundary is taken from the ball, while
     * runs and extras come from this helper's fields.
     */
    @Override
    public void addBall(CEBallEvent ball) {

        // The event is inserted before the listener is told, so the refresh it triggers sees the
        // new ball.
        auditBall(ball.getBoundary());
        modifiedListener.actionInsertCallBack();

    }

}
