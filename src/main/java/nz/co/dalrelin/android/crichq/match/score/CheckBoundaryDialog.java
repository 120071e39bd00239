/*
 * Asks whether a delivery counts as a boundary before handing it on. Each constructor builds the
 * ball event up front (a plain ball, an extra ball or a wicket event) with no boundary set, then
 * passes it to init, which stores the event and its receiver and sets up the message and buttons.
 * onClick sets the boundary type on the stored event and passes it to addBall, whichever button
 * was pressed.
 */
package nz.co.dalrelin.android.crichq.match.score;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;

import java.util.List;

import nz.co.dalrelin.android.crichq.R;
import nz.co.dalrelin.android.crichq.engine.CEConstants.CEBallBoundaryType;
import nz.co.dalrelin.android.crichq.engine.CEConstants.CEExtraBallType;
import nz.co.dalrelin.android.crichq.engine.CEConstants.CEWicketType;
import nz.co.dalrelin.android.crichq.engine.events.CEBallEvent;
import nz.co.dalrelin.android.crichq.engine.events.CEExtraBallEvent;
import nz.co.dalrelin.android.crichq.engine.events.CEWicketEvent;
import nz.co.dalrelin.android.crichq.engine.events.CEWicketFielder;
import nz.co.dalrelin.android.crichq.engine.stats.gamestats.BoundaryUpdaterInterface;
import nz.co.dalrelin.android.crichq.match.model.MatchPlayer;

import org.jetbrains.annotations.NotNull;

import static nz.co.dalrelin.android.crichq.engine.CEConstants.CEBallBoundaryType.CE_BALL_BOUNDARY_FOUR;
import static nz.co.dalrelin.android.crichq.engine.CEConstants.CEBallBoundaryType.CE_BALL_BOUNDARY_NONE;
import static nz.co.dalrelin.android.crichq.engine.CEConstants.CEBallBoundaryType.CE_BALL_BOUNDARY_SIX;

public class CheckBoundaryDialog extends AlertDialog implements DialogInterface.OnClickListener {
    private BoundaryUpdaterInterface activity;
    private CEBallEvent ball;

    public CheckBoundaryDialog(@NotNull Context context, BoundaryUpdaterInterface activity, int runs, int extraPoints, CEExtraBallType extraType) {
        super(context);

        // Only CE_EXTRA_NO_EXTRA yields a plain ball event; any other extra type wraps the runs,
        // extra points and type in an extra ball event.
        boolean no_extra = (extraType == CEExtraBallType.CE_EXTRA_NO_EXTRA);
        CEBallEvent ball;

        if (no_extra) {
            ball = new CEBallEvent(CEBallBoundaryType.CE_BALL_BOUNDARY_NONE, runs);
        } else {
            ball = new CEExtraBallEvent(CEBallBoundaryType.CE_BALL_BOUNDARY_NONE, runs, extraPoints, extraType);
        }

        init(context, activity, ball);
    }

    /**
     * Wicket variant: the runs, extras and wicket details all go into one wicket event, again with
     * no boundary set.
     */
    public CheckBoundaryDialog(@NotNull Context context, BoundaryUpdaterInterface activity, int runs, int extraPoints, CEExtraBallType extraType,
                               CEWicketType wicketType, MatchPlayer outPlayer, List<CEWicketFielder> assistFielders) {
        super(context);

        CEWicketEvent wicket = new CEWicketEvent(CE_BALL_BOUNDARY_NONE, runs, extraPoints, extraType, wicketType, outPlayer, assistFielders);

        init(context, activity, wicket);
    }

    private void init(@NotNull Context context, BoundaryUpdaterInterface activity, CEBallEvent ball) {
        this.ball = ball;
        this.activity = activity;

        String boundaryDisplayText = context.getResources().getString(R.string.consider_boundary);
        String yes = context.getResources().getString(R.string.dialog_btn_yes);
        String no = context.getResources().getString(R.string.dialog_btn_no);

        // Add the boundary question
        setMessage(boundaryDisplayText);
        // And buttons to the dialog
        setButton(BUTTON_POSITIVE, yes, this);
        setButton(BUTTON_NEGATIVE, no, this);

        // With both flags off, neither the back key nor a touch outside closes the dialog, so the
        // user must press a button and onClick hands the ball on.
        setCancelable(false);
        setCanceledOnTouchOutside(false);
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        CEBallBoundaryType boundaryType = CE_BALL_BOUNDARY_NONE;
        int runs = ball.getRuns();

        switch (which) {
            case BUTTON_POSITIVE: {
                // Yes only becomes a boundary when the event allows one and the runs are exactly 4
                // or 6; e.g. Yes with 5 runs, or with 4 runs on an event that can't have a
                // boundary, still stores CE_BALL_BOUNDARY_NONE.
                if (ball.canHaveBoundary()) {
                    if (runs == 4) boundaryType = CE_BALL_BOUNDARY_FOUR;
                    if (runs == 6) boundaryType = CE_BALL_BOUNDARY_SIX;
                }

                break;
            }

            case BUTTON_NEGATIVE: {
                // Nothing to do
                break;
            }
        }

        // Runs for both buttons, so No records the ball without a boundary rather than dropping
        // it.
        ball.setBoundary(boundaryType);
        activity.addBall(ball);
    }

    /**
     * Returns the event built by the constructor, including the boundary type once a button has
     * been pressed.
     */
    public CEBallEvent getBall() {
        return ball;
    }
}
