/*
 * Draws audit buttons for one over or a whole innings on top of ActionView, and turns a tap on a
 * button into the audit dialog for that button's action. For an innings, drawFromOverActions
 * resets the view, then goes over by over, adding a numbered over indicator button followed by
 * that over's actions. A tap stores the chosen action in AppManager as the current audit action
 * before the dialog is built. AuditActionHelper later reads that same shared action to insert new
 * events around it.
 */
package nz.co.dalrelin.android.crichq.audit;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;

import java.util.List;

import nz.co.dalrelin.android.crichq.R;
import nz.co.dalrelin.android.crichq.account.AppManager;
import nz.co.dalrelin.android.crichq.dialog.AuditDialogBuilder;
import nz.co.dalrelin.android.crichq.engine.CricEngine;
import nz.co.dalrelin.android.crichq.engine.actions.CEOverAction;
import nz.co.dalrelin.android.crichq.engine.stats.gamestats.CEInnings;
import nz.co.dalrelin.android.crichq.engine.stats.gamestats.CEOver;
import nz.co.dalrelin.android.crichq.match.score.ActionImageButton;
import nz.co.dalrelin.android.crichq.match.score.ActionView;

import org.jetbrains.annotations.NotNull;

/**
 * Custom view displaying all the audited actions on a per over basis.
 */
public class AuditActionView extends ActionView {

    protected Activity activity;

    private ActionViewType drawType;
    private int overIndex;
    private int inningsIndex;
    protected boolean isCurrentOver;


    public AuditActionView(Context context) {
        super(context);
        initClickInterface();
    }

    public AuditActionView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initClickInterface();
    }

    private void initClickInterface() {
        setClickInterface(
                new ActionViewClickInterface() {
                    @Override
                    public void actionClicked(int selectedPosition) {

                        ActionImageButton selectedButton = getActionImageButtons().get(selectedPosition);
                        CEOverAction selectedAction = selectedButton.getAction();

                        // A button that holds no action opens no dialog; over indicators are
                        // initialised with null in place of an action.
                        if (selectedAction != null) {
                            showAuditDialog(selectedPosition, selectedAction);
                        }

                    }
                }
        );
    }

    protected void showAuditDialog(int selectedPosition, CEOverAction selectedAction) {

        // This must come before the dialog is built, because AuditActionHelper.auditBallEvent
        // takes its target from this shared current audit action, so new events are placed
        // relative to the tapped ball.
        AppManager.getInstance().setCurrentAuditAction(selectedAction);

        // This is true only when the tapped position is the newest action and isCurrentOver is
        // set; after an innings draw, isCurrentOver holds the flag of the last over drawn.
        boolean isNewestCurrent = (selectedPosition == getNewestActionIndex() && isCurrentOver);
        AuditDialogBuilder auditDialogBuilder = new AuditDialogBuilder(selectedAction, isNewestCurrent, (AuditActivity) activity);
        auditDialogBuilder.build(activity).show();

    }

    public Activity getActivity() {
        return activity;
    }

    public void setActivity(Activity setActivity) {
        this.activity = setActivity;
    }

    protected void addOverIndicator(int overNum) {

        // When every existing button is already in use, addCurrentAction runs before the button at
        // numActions is taken.
        if (numActions >= getActionImageButtons().size()) {
            addCurrentAction();
        }

        String[] displayText = {
                getResources().getString(R.string.header_audit_over),
                String.valueOf(overNum)
        };

        // The indicator takes up a button slot just as an action does, so numActions is advanced
        // after it.
        ActionImageButton overIndicator = getActionImageButtons().get(numActions);
        overIndicator.setOverIndicator(true);
        overIndicator.init(null, displayText);
        overIndicator.invalidate();

        ++numActions;

    }

    /**
     * Draw the audit view from a given an innings.
     *
     * @param innings the innings of the current game to be drawn
     */
    public void drawFromOverActions(@NotNull CEInnings innings) {

        // overNum rises only for overs that are drawn, so a skipped empty final over leaves no
        // gap: with two played overs and an empty third in a finished innings, the indicators read
        // 1 and 2.
        int overNum = 1;

        inningsIndex = innings.getIndex();
        drawType = ActionViewType.INNINGS;

        CricEngine cricEngine = CricEngine.getInstance();

        reset();

        for (CEOver over : innings.getOvers()) {

//            Do not show an empty over - e.g. declaration
            if (cricEngine.isInningsFinished(inningsIndex) && (over.isLastPlayedOver() && over.getActions().isEmpty())) {
                continue;
            }

            addOverIndicator(overNum++);
            isCurrentOver = over.isCurrentOver();
            drawActionsFromOver(over);

        }

        refresh();

    }

    /**
     * Draw the audit view from a given an over.
     *
     * @param currentOver the over to be drawn - may be mid over
     */
    @Override
    public void drawFromOverActions(@NotNull CEOver currentOver) {

        drawType = ActionViewType.OVER;
        // This is set before delegating so that a later tap knows whether this over is the current
        // one.
        isCurrentOver = currentOver.isCurrentOver();

        super.drawFromOverActions(currentOver);

    }

    private void refresh() {
        invalidate();
    }

    /**
     * Draw the actions from a given over.
     *
     * @param over the over to be drawn
     */
    private void drawActionsFromOver(@NotNull CEOver over) {

        List<CEOverAction> actions = over.getActions();
        int actionsSize = actions.size();

        for (CEOverAction action : actions) {

            // Only an over with exactly one action has that action marked as last here; in an over
            // of three actions, this loop marks none.
            if (actionsSize == 1) {
                action.setLastActionInOver(true);
            }

            setNextAction(action);

        }

    }

    public void setOverIndex(int setOverIndex) {
        this.overIndex = setOverIndex;
    }

    public void setInningsIndex(int setInningsIndex) {
        this.inningsIndex = setInningsIndex;
    }

    private enum ActionViewType {
        INNINGS,
        OVER
    }

}
