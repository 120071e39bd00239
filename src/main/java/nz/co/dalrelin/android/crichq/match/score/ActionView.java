/*
 * Lays out a horizontal row of ActionImageButton children, one slot per over action. It fills the
 * slots either with template labels for a sequence of extras, runs or penalties, or with the
 * actual actions of an over. actionImageButtons mirrors the child views in the same order, and
 * numActions counts how many leading slots hold an action, which also marks where the next one
 * goes. setDefaultSpaces builds the fixed number of slots, and reset trims the row back to that
 * number. drawFromOverActions resets the row, then appends each action of the over and grows the
 * row when the slots run out. Click listeners are attached only if setClickInterface was called
 * before the buttons are created.
 */
package nz.co.dalrelin.android.crichq.match.score;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

import nz.co.dalrelin.android.crichq.R;
import nz.co.dalrelin.android.crichq.engine.CEConstants;
import nz.co.dalrelin.android.crichq.engine.CEConstants.CEOverActionType;
import nz.co.dalrelin.android.crichq.engine.CEConstants.CEReviewOutcome;
import nz.co.dalrelin.android.crichq.engine.actions.CEOverAction;
import nz.co.dalrelin.android.crichq.engine.actions.CEOverActionReview;
import nz.co.dalrelin.android.crichq.engine.actions.CEOverActionUmpireReview;
import nz.co.dalrelin.android.crichq.engine.stats.gamestats.CEOver;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import static nz.co.dalrelin.android.crichq.engine.CEConstants.CEOverActionType.CE_ACTION_BALL;
import static nz.co.dalrelin.android.crichq.engine.CEConstants.CEOverActionType.CE_ACTION_EXTRA;
import static nz.co.dalrelin.android.crichq.engine.CEConstants.CEOverActionType.CE_ACTION_PENALTY;

public class ActionView extends ViewGroup {
    /**
     * Placeholder in the last template label; labelActionsSequence replaces its first occurrence
     * with the slot's number or the dot icon.
     */
    public final static String REPLACE_RUN_CONST = "0";

    /**
     * Receives the list index of a tapped slot; that index is fixed when the button is created.
     */
    public interface ActionViewClickInterface {
        /**
         * @param index Position of the clicked action.
         */
        public void actionClicked(int index);
    }

    /**
     * When true, buttons are drawn without their background colour; the labelling, reset and
     * setNextAction paths pass the negation of this flag to setShowBackgroundColour.
     */
    private boolean isExtraScreen;
    private int actionImageWidth;
    private int actionImageHeight;
    /**
     * Step from one slot's left edge to the next; used for width measurement, layout and scroll
     * position.
     */
    private int actionImageWidthWithSpacing;
    private int spacing;
    private boolean autoScroll = true;

    /**
     * Number of slots created by setDefaultSpaces and kept by reset; any slot added beyond it is
     * removed on reset.
     */
    private int defaultActionSpaces;

    /**
     * Kept in the same order as the child views, because onLayout fetches each button with
     * getChildAt(i).
     */
    private final ArrayList<ActionImageButton> actionImageButtons = new ArrayList<>();

    /**
     * Number of slots filled with an action, which is also the index the next action is written
     * to.
     */
    protected int numActions;

    @Nullable
    private ActionViewClickInterface onClickInterface;

    public ActionView(Context context) {
        super(context);
        init();
    }


    public ActionView(@NotNull Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * Icon width and height come from one dimension, so slots are square.
     */
    private void init() {
        actionImageWidth = getResources().getDimensionPixelSize(R.dimen.ActionView_IconSize);
        actionImageHeight = getResources().getDimensionPixelSize(R.dimen.ActionView_IconSize);
        spacing = getResources().getDimensionPixelSize(R.dimen.ActionView_IconSpacing);

        actionImageWidthWithSpacing = actionImageWidth + spacing;

        numActions = 0;

        onClickInterface = null;
    }

    /**
     * Replaces all existing slots with noSpaces fresh blank buttons, each bound to its list index
     * for click callbacks; call setClickInterface first, or the new buttons get no click listener.
     */
    public void setDefaultSpaces(int noSpaces) {
        defaultActionSpaces = noSpaces;

        for (ActionImageButton currentButton : actionImageButtons) {
            removeView(currentButton);
        }
        actionImageButtons.clear();

        actionImageButtons.ensureCapacity(defaultActionSpaces);

        ActionImageButton actionImageButton;
        for (int i = 0; i < defaultActionSpaces; i++) {
            actionImageButton = new ActionImageButton(getContext());
            addClickIndex(actionImageButton, i);
            actionImageButtons.add(actionImageButton);
            addView(actionImageButton);
        }
    }

    public int getNumSpaces() {
        return actionImageButtons.size();
    }

    /**
     * Labels each slot with a copy of the screen type's template labels whose last entry has its
     * first "0" replaced by a running number starting at startNum. For example, with three slots
     * and startNum 0, the RUN screen shows the dot icon, then 1, then 2, while other screens show
     * 0, 1, 2. RUN slots are typed as balls and all others as extras.
     */
    public void labelActionsSequence(@NotNull ExtrasActivity.ExtrasScreenType extraType,
                                     int startNum) {

        String[] templateLabels = extraType.toActionViewDisplay();

        String iconText;
        for (ActionImageButton currentImageButton : actionImageButtons) {

            // Cloned per slot because the last element is rewritten below; without the copy, the
            // next slot would find its placeholder already replaced.
            String[] labels = templateLabels.clone();

            if ((startNum == 0) && (extraType == ExtrasActivity.ExtrasScreenType.RUN)) {
                iconText = ActionImageButton.DOT_ICON_STRING;
            } else {
                iconText = String.valueOf(startNum);
            }

            CEOverActionType actionType = CE_ACTION_EXTRA;
            if (extraType == ExtrasActivity.ExtrasScreenType.RUN) {
                actionType = CE_ACTION_BALL;
            }

            int labelsIndex = labels.length - 1;
            labels[labelsIndex] = labels[labelsIndex].replaceFirst(REPLACE_RUN_CONST, iconText);
            currentImageButton.init(actionType, labels);
            currentImageButton.setShowBackgroundColour(!isExtraScreen);
            startNum++;
        }
    }

    /**
     * Labels each slot as a penalty showing "P" and a number counting up from startNum; for
     * example, startNum 5 over three slots gives 5, 6, 7.
     */
    public void labelPenaltiesSequence(int startNum) {
        for (ActionImageButton currentButton : actionImageButtons) {
            String[] labels = {"P", String.valueOf(startNum)};
            currentButton.init(CE_ACTION_PENALTY, labels);
            currentButton.setShowBackgroundColour(!isExtraScreen);
            startNum++;
        }
    }

    /**
     * Set the action on the given image button and count it.
     *
     * @param action
     * @param imageButton
     */
    protected void setNextAction(CEOverAction action, @NotNull ActionImageButton imageButton) {
        imageButton.setAction(action);
        imageButton.invalidate();
        // Each filled slot advances numActions, so the next action lands in the following slot.
        numActions++;
    }

    public void setClickInterface(ActionViewClickInterface onClickInterface) {
        this.onClickInterface = onClickInterface;
    }

    /**
     * Binds the index at creation time; if no interface is set yet, the button is left without a
     * listener, and a later setClickInterface call does not add one.
     */
    private void addClickIndex(@NotNull ActionImageButton button, final int index) {
        if (null != onClickInterface) {
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onClickInterface.actionClicked(index);
                }
            });
        }
    }

    /**
     * Appends one blank slot at the end and requests a new layout so the measured width grows by
     * one slot.
     */
    protected void addCurrentAction() {
        ActionImageButton button = new ActionImageButton(getContext());
        // The new button's index is its position at the end of the list.
        addClickIndex(button, actionImageButtons.size());
        actionImageButtons.add(button);
        addView(button);
        requestLayout();
        invalidate();
    }

    /**
     * Asks the parent to bring into view the slot at index numActions, the one just after the
     * newest action; for example, with an icon of 40, spacing of 4 and three actions, the
     * rectangle spans x 132 to 176.
     */
    private void scrollToLastAction() {
        int x = actionImageWidthWithSpacing * numActions;
        requestRectangleOnScreen(new Rect(x, 0, x + actionImageWidthWithSpacing, actionImageHeight));
    }

    /**
     * Remove all but defaultActionSpaces action image buttons.
     * Reset the remaining ones to blank text and no action.
     */
    public void reset() {
        // Iterates from the end so that removing by index does not shift the slots still to be
        // visited; only slots at index defaultActionSpaces or above are removed.
        for (int i = actionImageButtons.size() - 1; i >= defaultActionSpaces; i--) {
            removeView(actionImageButtons.get(i));
            actionImageButtons.remove(i);
        }

        // Surviving slots are blanked rather than recreated, so they keep their click listeners
        // and indices.
        for (ActionImageButton actionImageButton : actionImageButtons) {
            actionImageButton.init("");
            actionImageButton.setAction(null);
            actionImageButton.setShowBackgroundColour(!isExtraScreen);
        }

        numActions = 0;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = measureWidth(widthMeasureSpec);
        int height = measureHeight(heightMeasureSpec);

        setMeasuredDimension(width, height);
    }

    /**
     * Without an exact size, the height is padding plus one icon height, capped by the spec size
     * under AT_MOST.
     */
    private int measureHeight(int measureSpec) {
        int result;

        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);

        if (specMode == MeasureSpec.EXACTLY) {
            result = specSize;
        } else {
            result = getPaddingTop() + getPaddingBottom();
            result += actionImageHeight;

            if (specMode == MeasureSpec.AT_MOST) {
                result = Math.min(result, specSize);
            }
        }

        return result;
    }

    /**
     * The unconstrained width is padding plus one step per slot, minus the trailing spacing; for
     * example, three slots of 40 with spacing 4 and no padding give 3*44-4 = 128.
     */
    private int measureWidth(int measureSpec) {
        int result;

        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);

        if (specMode == MeasureSpec.EXACTLY) {
            result = specSize;
        } else {
            result = getPaddingLeft() + getPaddingRight();
            result += actionImageWidthWithSpacing * actionImageButtons.size();
            // Take of extra spacing as not required on last image
            result -= spacing;

            if (specMode == MeasureSpec.AT_MOST) {
                result = Math.min(result, specSize);
            }
        }

        return result;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {

        // Places slots left to right at the top padding; each slot is icon-sized, and the gap
        // after it depends on how it relates to its neighbour as a review.
        int leftOffset = getPaddingLeft();
        int topOffset = getPaddingTop();
        int layoutHeight = topOffset + actionImageHeight;
        int layoutLeft;

        int count = actionImageButtons.size();
        for (int i = 0; i < count; i++) {
            ActionImageButton futureActionImageButton;
            // Relies on the children being in the same order as actionImageButtons, which every
            // add and remove path keeps.
            ActionImageButton currentImageButton = (ActionImageButton) getChildAt(i);
            CEOverAction currentAction = currentImageButton.getAction();
            CEOverAction futureAction = null;
            // The last slot has no neighbour, so futureAction stays null and the neighbour checks
            // below are false for it.
            if (i < (count - 1)) {
                futureActionImageButton = (ActionImageButton) getChildAt(i + 1);
                futureAction = futureActionImageButton.getAction();
            }

            layoutLeft = leftOffset;

            currentImageButton.layout(layoutLeft, topOffset,
                    layoutLeft + actionImageWidth, layoutHeight);

            /* Review actions sit directly against their neighbouring
               action, with no spacing in between.
            */
            if (isTeamReviewAction(futureAction)
                    || isPostUmpireReviewAction(futureAction)
                    || isSuccessfulReviewAction(currentAction)
                    || isPreUmpireReviewAction(currentAction)) {
                // Narrow step, so the next slot starts flush against this one.
                leftOffset += actionImageWidth;
            } else {
                leftOffset += actionImageWidthWithSpacing;
            }
        }

        // Scrolling follows every layout pass, so newly drawn actions stay in view while
        // autoScroll is on.
        if (autoScroll) {
            scrollToLastAction();
        }
    }

    /**
     * A null action is never treated as a review.
     */
    private boolean isTeamReviewAction(CEOverAction action) {
        boolean isTeamReview = false;

        if (action != null) {
            CEOverActionType actionType = action.getActionType();
            isTeamReview = actionType.equals(CEOverActionType.CE_ACTION_TEAM_REVIEW);
        }

        return isTeamReview;
    }

    private boolean isUmpireReviewAction(CEOverAction action) {
        boolean isUmpireReview = false;

        if (action != null) {
            CEOverActionType actionType = action.getActionType();
            isUmpireReview = actionType.equals(CEConstants.CEOverActionType.CE_ACTION_UMPIRE_REVIEW);
        }

        return isUmpireReview;
    }

    /**
     * True only for umpire reviews not flagged as post actions; the cast relies on umpire review
     * actions being CEOverActionUmpireReview.
     */
    private boolean isPreUmpireReviewAction(CEOverAction action) {
        boolean isPreUmpireReview = false;

        boolean isUmperireReview = isUmpireReviewAction(action);
        if (isUmperireReview) {
            CEOverActionUmpireReview umpireAction = (CEOverActionUmpireReview) action;
            isPreUmpireReview = !umpireAction.isPostAction();
        }

        return isPreUmpireReview;
    }

    private boolean isPostUmpireReviewAction(CEOverAction action) {
        boolean isPostUmpireReview = false;

        boolean isUmpireReview = isUmpireReviewAction(action);
        if (isUmpireReview) {
            CEOverActionUmpireReview umpireAction = (CEOverActionUmpireReview) action;
            isPostUmpireReview = umpireAction.isPostAction();
        }

        return isPostUmpireReview;
    }

    /**
     * Team and umpire reviews are both read as CEOverActionReview to get their outcome; anything
     * else, or null, counts as unsuccessful.
     */
    private boolean isSuccessfulReviewAction(CEOverAction action) {
        boolean successfulReviewAction = false;

        if (isTeamReviewAction(action) || isUmpireReviewAction(action)) {
            CEOverActionReview reviewAction = (CEOverActionReview) action;

            CEReviewOutcome reviewOutcome = reviewAction.getOutcome();
            successfulReviewAction = reviewOutcome.equals(CEReviewOutcome.CE_REVIEW_SUCCESSFUL);
        }

        return successfulReviewAction;
    }

    /**
     * Display actions for passed over.
     *
     * @param over
     */
    public void drawFromOverActions(@NotNull CEOver over) {
        // Reset view to no actions.
        reset();

        // A lone action is flagged as the last in the over before drawing; when there are several
        // actions, no flag is set here.
        List<CEOverAction> actions = over.getActions();
        if (actions.size() == 1) {
            CEOverAction action = actions.get(0);
            action.setLastActionInOver(true);
        }

        // Each action fills the next slot, adding slots past the default count as needed.
        for (CEOverAction action : actions) {
            setNextAction(action);
        }

        if (autoScroll) {
            scrollToLastAction();
        }
        requestLayout();
        invalidate();
    }

    /**
     * Ensures a slot exists at index numActions, fills it with the action, then counts it through
     * the two-argument overload; actions whose stats are ignored are shown disabled.
     */
    protected void setNextAction(@NotNull CEOverAction action) {
        addNewBlankAction();

        ActionImageButton imageButton = actionImageButtons.get(numActions);
        imageButton.init(action);
        imageButton.setShowBackgroundColour(!isExtraScreen);
        setNextAction(action, imageButton);

        if (action.shouldIgnoreStats()) {
            imageButton.disable();
        }

        invalidate();
    }

    @NotNull
    public List<ActionImageButton> getActionImageButtons() {
        // Returns the backing list itself, not a copy.
        return actionImageButtons;
    }

    public ActionImageButton getActionImageButton(int i) {
        return actionImageButtons.get(i);
    }

    /**
     * Returns -1 when no action has been drawn.
     */
    public int getNewestActionIndex() {
        return numActions - 1;
    }

    /**
     * Grows the row by one only when every slot is already filled.
     */
    private void addNewBlankAction() {
        if (numActions >= actionImageButtons.size()) {
            addCurrentAction();
        }
    }

    public void setIsExtraScreen(boolean setIsExtraScreen) {
        isExtraScreen = setIsExtraScreen;
    }

    /**
     * When false, neither layout nor drawFromOverActions scrolls to the newest slot.
     */
    public void setAutoScroll(boolean autoScroll) {
        this.autoScroll = autoScroll;
    }


}
