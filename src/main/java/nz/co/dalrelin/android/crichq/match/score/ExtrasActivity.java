/*
 * Shows a screen of button rows, one per extra kind (byes, leg byes, wides, no balls, no balls off
 * the bat, runs) plus an optional penalty row, and hands the tapped choice back to the calling
 * activity as its result. onCreate wires each row's ActionView through setupExtras or
 * setupPenalties, both of which use setupActionView to attach a click listener. A tap turns the
 * button index into a value and calls setOkResult or setPenaltyResult; each fills a result Intent,
 * echoes the caller's audit permission and finishes the activity. The nested enum maps screen rows
 * to engine extra types, and lookup maps an engine extra ball back to a row.
 */
package nz.co.dalrelin.android.crichq.match.score;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;

import nz.co.dalrelin.android.crichq.R;
import nz.co.dalrelin.android.crichq.analytics.google.GoogleAnalyticsAppCompatActivity;
import nz.co.dalrelin.android.crichq.engine.CEConstants.CEExtraBallType;
import nz.co.dalrelin.android.crichq.engine.actions.CEOverActionExtraBall;
import nz.co.dalrelin.android.crichq.match.score.ActionView.ActionViewClickInterface;

import org.jetbrains.annotations.NotNull;

public class ExtrasActivity  extends GoogleAnalyticsAppCompatActivity {

    public static final String EXTRA_TYPE = "TYPE";
    public static final String EXTRA_RUNS = "RUNS";
    public static final String EXTRA_POINTS = "POINTS";
    public static final String EXTRA_IS_PENALTY = "IS_PENALTY";
    public static final String EXTRA_NEXT_BALL_FREE_HIT = "NEXT_BALL_FREE_HIT";
    public static final String EXTRA_AUDIT_PERMISSION = "EXTRA_AUDIT_PERMISSION";
    public static final String EXTRA_HIDE_PENALTY_VIEW = "HIDE_PENALTY";

    /**
     * Each constant holds the value shown on its first button, the number of buttons in its row, a
     * short type label, the display text and the engine extra type it reports. NO_BALL and
     * NO_BALL_OFF_THE_BAT share CE_EXTRA_NO_BALL, and RUN and PENALTY share CE_EXTRA_NO_EXTRA, so
     * the engine type alone does not identify a row.
     */
    public enum ExtrasScreenType {
        BYE(1, 20, "b", "0", CEExtraBallType.CE_EXTRA_BYE),
        LEG_BYE(1, 20, "lb", "0", CEExtraBallType.CE_EXTRA_LEG_BYE),
        WIDE(0, 21, "wd", "+0", CEExtraBallType.CE_EXTRA_WIDE),
        NO_BALL(1, 20, "nb", "0", CEExtraBallType.CE_EXTRA_NO_BALL),
        NO_BALL_OFF_THE_BAT(1, 20, "nb", "+0 rn", CEExtraBallType.CE_EXTRA_NO_BALL),
        RUN(0, 21, "", "0", CEExtraBallType.CE_EXTRA_NO_EXTRA),
        PENALTY(1, 20, "p", "0", CEExtraBallType.CE_EXTRA_NO_EXTRA);

        private final int lowestValue;
        private final int spaces;
        private final String typeString;
        private final String actionViewDisplay;
        private final CEExtraBallType extraBallType;

        ExtrasScreenType(int lowestValue, int spaces, String typeString, String actionViewDisplay, CEExtraBallType extraBallType) {
            this.lowestValue = lowestValue;
            this.spaces = spaces;
            this.typeString = typeString;
            this.actionViewDisplay = actionViewDisplay;
            this.extraBallType = extraBallType;
        }

        /**
         * @return String array for action view display. RUN is only one String without type, all other types have type and display String
         */
        @NotNull
        public String[] toActionViewDisplay() {
            // RUN has an empty type label, so only the display text is returned.
            if (this == RUN) {
                return new String[]{actionViewDisplay};
            }
            return new String[]{typeString, actionViewDisplay};
        }

        /**
         * Lookup ExtrasScreenType for a given Extra Ball
         * @param extraBall may not be null
         * @return ExtrasScreenType
         * @throws IllegalArgumentException if there is no match
         */
        public static ExtrasScreenType lookup(CEOverActionExtraBall extraBall) {
            ExtrasScreenType extrasScreenType = null;
            CEExtraBallType extraBallType = extraBall.getExtraType();
            // Takes the first constant in declaration order with a matching engine type, so
            // CE_EXTRA_NO_EXTRA always resolves to RUN and never to PENALTY.
            for (ExtrasScreenType screenType : ExtrasScreenType.values()) {
                if (extraBallType == screenType.extraBallType) {
                    extrasScreenType = screenType;
                    break;
                }
            }
            if (extrasScreenType == null)
                throw new IllegalArgumentException("Extra ball" + extraBall + "does not match any ExtrasScreenType");
            else if (extraBallType == CEExtraBallType.CE_EXTRA_NO_BALL) {
                if (extraBall.getRuns() > 0)
                    extrasScreenType = NO_BALL_OFF_THE_BAT;
                else
                    extrasScreenType = NO_BALL;
            }
            return extrasScreenType;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        setContentView(R.layout.activity_extras);

        final Intent intent = getIntent();
        // Defaults to false, so the penalty row is shown unless the caller asks for it to be
        // hidden.
        final boolean hidePenaltyView = intent.getBooleanExtra(EXTRA_HIDE_PENALTY_VIEW, false);

        setupExtras(R.id.ball_view_byes, ExtrasScreenType.BYE);
        setupExtras(R.id.ball_view_leg_byes, ExtrasScreenType.LEG_BYE);
        setupExtras(R.id.ball_view_wides, ExtrasScreenType.WIDE);
        setupExtras(R.id.ball_view_no_balls, ExtrasScreenType.NO_BALL);
        setupExtras(R.id.ball_view_no_balls_off_bat, ExtrasScreenType.NO_BALL_OFF_THE_BAT);
        setupExtras(R.id.ball_view_runs, ExtrasScreenType.RUN);
        if (hidePenaltyView) {
            // Hides the whole penalty layout, not just its button row, so no listener is attached
            // to the penalty buttons.
            LinearLayout layout = (LinearLayout) findViewById(R.id.ebi_layout_penalties);
            layout.setVisibility(View.GONE);
        }
        else
            setupPenalties(R.id.ball_view_penalties, ExtrasScreenType.PENALTY.spaces);

        // The up arrow this enables is handled in onOptionsItemSelected as a back press.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    /**
     * Sets up click listener for each extra's ball view
     * @param viewId int to find view
     * @param type ExtrasScreenType being setup
     */
    void setupExtras(int viewId, @NotNull final ExtrasScreenType type) {
        final ActionViewClickInterface onClickListener;
        final ActionView actionView;

        onClickListener = new ExtraActionClickListener(type);

        actionView = setupActionView(viewId, type.spaces, onClickListener);
        // Passes the same lowestValue that setOkResult later adds to the tapped index to turn it
        // into a value.
        actionView.labelActionsSequence(type, type.lowestValue);
    }

    /**
     * Holds one row's type, so every tap reports that row's kind; it always reports no free hit.
     */
    private class ExtraActionClickListener implements ActionViewClickInterface {
        private final ExtrasScreenType type;

        private ExtraActionClickListener(ExtrasScreenType type) {
            this.type = type;
        }

        @Override
        public void actionClicked(int buttonClickedIndex) {
            setOkResult(type, buttonClickedIndex, false);
        }
    }

    private void setupPenalties(int viewId, int spaces) {
        ActionView actionView = setupActionView(viewId, spaces, new PenaltyClickListener());
        actionView.labelPenaltiesSequence(1);
    }

    private class PenaltyClickListener implements ActionViewClickInterface {
        @Override
        public void actionClicked(int buttonClickedIndex) {
            setPenaltyResult(buttonClickedIndex);
        }
    }

    /**
     * @param viewId int to find Action View
     * @return the Action View with values set for Extra Screen
     */
    @NotNull
    private ActionView setupActionView(int viewId, int spaces, ActionView.ActionViewClickInterface onClickListener) {

        // The cast requires the view with this id in activity_extras to be an ActionView.
        ActionView actionView = (ActionView) findViewById(viewId);
        actionView.setClickInterface(onClickListener);
        actionView.setIsExtraScreen(true);
        actionView.setAutoScroll(false);
        actionView.setDefaultSpaces(spaces);
        return actionView;
    }


    /**
     * Sets OK result for Extras Screen
     */
    void setOkResult(ExtrasScreenType type, int buttonClickedIndex, boolean isFreeHit) {
        final Intent intent = new Intent();

        // The button index is zero-based, so the value is offset by the row's first value: index 0
        // on BYE gives 1, and index 3 on WIDE gives 3.
        final int value = buttonClickedIndex + type.lowestValue;

        int points = 0;
        int runs = 0;

        switch (type) {
            case BYE:
            case LEG_BYE:
            case WIDE:
                points = value;
                break;
            // Points are one less than the tapped value: index 2 on NO_BALL gives value 3 and
            // points 2.
            case NO_BALL:
                points = value - 1;
                break;
            // These rows report runs instead of points: index 0 on NO_BALL_OFF_THE_BAT gives runs
            // 1 and points 0.
            case RUN:
            case NO_BALL_OFF_THE_BAT:
                runs = value;
                break;

            // PENALTY and any other type fall through here and leave both runs and points at 0.
            default:
        }


        // The engine extra type is stored as a Serializable extra, which Java enums are.
        intent.putExtra(EXTRA_TYPE, type.extraBallType);
        intent.putExtra(EXTRA_RUNS, runs);
        intent.putExtra(EXTRA_POINTS, points);
        // Echoes the caller's audit permission unchanged, or -1 if the caller sent none.
        intent.putExtra(EXTRA_AUDIT_PERMISSION, getIntent().getIntExtra(EXTRA_AUDIT_PERMISSION, -1));
        intent.putExtra(EXTRA_NEXT_BALL_FREE_HIT, isFreeHit);

        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * OK and Cancel both finish the activity through setOkResult; only the free-hit flag differs
     * between them.
     */
    private void showFreeHitDialog(final ExtrasScreenType type, final int buttonClickedIndex) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setMessage(R.string.msg_next_ball_free_hit);
        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                setOkResult(type, buttonClickedIndex, true);
                dialog.dismiss();
            }
        });
        builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                setOkResult(type, buttonClickedIndex, false);
                dialog.dismiss();
            }
        });

        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Sets result for Penalty Screen
     */
    private void setPenaltyResult(int buttonClickedIndex) {

        final Intent intent = new Intent();
        // Penalty buttons are labelled from 1, so index 0 gives 1 run. No type or points are put
        // here, and the caller tells this result apart by EXTRA_IS_PENALTY.
        final int runs = buttonClickedIndex + 1;

        intent.putExtra(EXTRA_IS_PENALTY, true);
        intent.putExtra(EXTRA_RUNS, runs);
        intent.putExtra(EXTRA_AUDIT_PERMISSION, getIntent().getIntExtra(EXTRA_AUDIT_PERMISSION, -1));

        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * onClick for back button
     * @param item selected menu item
     * @return whether the selection was handled
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        final boolean handled;
        switch (item.getItemId()) {
            // The up arrow acts like the back button, which finishes the activity without calling
            // setResult.
            case android.R.id.home:
                onBackPressed();
                handled = true;
                break;

            default:
                handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }
}
