/*
 * Draws one over action as a button face made from one or two text labels over a background
 * drawable. init stores the labels and picks the background. A second label that is not an extra
 * position switches to header mode, with a small header above a small body; otherwise the first
 * label is drawn large and centred, sometimes on a coloured tile. onLayout works out the text
 * coordinates from the view size, and draw uses them with paints chosen from the disabled,
 * over-indicator and injury state. disable greys the face and stops clicks, and init or enable
 * make the button clickable again.
 */
package nz.co.dalrelin.android.crichq.match.score;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.widget.ImageButton;

import java.util.Collections;
import java.util.EnumMap;
import java.util.Map;

import nz.co.dalrelin.android.crichq.R;
import nz.co.dalrelin.android.crichq.engine.CEConstants;
import nz.co.dalrelin.android.crichq.engine.CEConstants.CEOverActionType;
import nz.co.dalrelin.android.crichq.engine.actions.CEOverAction;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ActionImageButton extends ImageButton {

    public static final String INJURY_ICON_STRING = "In";
    public static final String WICKET_ICON_STRING = "W";
    public static final String RETIRE_ICON_STRING = "R";
    public static final String PENALTY_ICON_STRING = "P";
    public static final String DOT_ICON_STRING = String.valueOf('\u25CF');
    public static final String TEAM_REVIEW_STRING = "DRS";
    public static final String UMPIRE_REVIEW_STRING = "U";

    private static final String SCORE_SIX_STRING = "6";
    private static final String EXTRA_BYES_STRING = "b";
    private static final String EXTRA_LEG_BYES_STRING = "lb";
    private static final String EXTRA_WIDES_STRING = "wd";
    private static final String EXTRA_NO_BALL_STRING = "nb";

    /**
     * A second label equal to one of these three keeps the button in single large-label mode; any
     * other second label turns on header mode.
     */
    private static final String EXTRA_BALLS_POSITION = "1";
    private static final String EXTRA_WIDES_POSITION = "+0";
    private static final String EXTRA_NO_BALL_POSITION= "+0 b";

    // Background images based on the action type the button shows.
    private static final Map<CEConstants.CEOverActionType, Integer> BACKGROUND_IMAGES = populateBackgroundImageMap();
    private static final String[] EMPTY_STRING_ARRAY = new String[0];

    /**
     * Never null; it starts empty, so a draw before init shows an empty label.
     */
    @NotNull private String[] actionText = EMPTY_STRING_ARRAY;
    /**
     * These flags are only read in draw and its helpers, so a change shows on the next redraw.
     */
    private boolean showBackgroundColour;
    private boolean isDisabled;
    private boolean isOverIndicator;

    /**
     * Only getLargeTextPaint reads this, for the injury colour; init(CEOverAction) does not store
     * its action here, so setAction must be called separately.
     */
    @Nullable private CEOverAction action;
    // Paints for inside button text.
    private Paint largeTextPaintWhite;
    private Paint largeTextPaintBlack;
    private Paint largeTextPaintGrey;
    private Paint largeTextPaintRed;
    private Paint smallTextPaintBlack;
    private Paint smallTextPaintWhite;
    private Paint smallTextPaintGrey;

    // Text positions for text inside button.
    private float headerTextYPosition;
    /**
     * Set by setTextPositions on each layout and left at 0 before the first one.
     */
    private float bodyTextYPosition;
    private float textLargeYPosition;
    private float textXPosition;

    /**
     * Both constructors build all seven paints at once, loading the font asset for every new
     * button.
     */
    public ActionImageButton(@NotNull Context context) {
        super(context);
        setupTextPaints(context);
    }

    public ActionImageButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupTextPaints(context);
    }

    /**
     * A lone label is shown as a plain ball action.
     */
    public void init(String actionText) {
        init(CEOverActionType.CE_ACTION_BALL, actionText);
    }

    public void init(@NotNull CEOverAction newAction) {
        init(newAction.getActionType(), newAction.getActionImageLabels());
    }

    /**
     * Clears the disabled state first and copies the labels, so later edits to the caller's array
     * do not change the face. With a null type or no labels the background is removed. An empty
     * first label gets the inactive drawable. For example ("wd", "+0") stays in large mode with
     * the default drawable, while ("4", "nb") is header mode and uses the drawable mapped to its
     * type.
     */
    public void init(@Nullable CEOverActionType showActionType, @NotNull String... setActionText) {

        enable();
        actionText = setActionText.clone();

        if (showActionType == null || actionText.length == 0) {
            drawBackground(null);

            return;
        }

        int backgroundResourceId;
        if (actionText[0].isEmpty()) {
            backgroundResourceId = R.drawable.action_icon_inactive;
        } else {
            // Header mode unboxes the map lookup, so the type must be one of the four keys: ball,
            // extra, wicket or penalty.
            backgroundResourceId = shouldShowHeaderText() ? BACKGROUND_IMAGES.get(showActionType) : R.drawable.action_icon_default;
        }

        Drawable backgroundImage = ContextCompat.getDrawable(getContext(), backgroundResourceId);

        drawBackground(backgroundImage);
    }

    private static Map<CEOverActionType, Integer> populateBackgroundImageMap() {
        // Keys are enum constants, and the result is read-only, so the shared static map cannot be
        // changed after class load.
        Map<CEOverActionType, Integer> tempMap = new EnumMap<>(CEOverActionType.class);

        tempMap.put(CEOverActionType.CE_ACTION_BALL, R.drawable.action_icon_default);
        tempMap.put(CEOverActionType.CE_ACTION_EXTRA, R.drawable.action_icon_part_grey);
        tempMap.put(CEOverActionType.CE_ACTION_WICKET, R.drawable.action_icon_default);
        tempMap.put(CEOverActionType.CE_ACTION_PENALTY, R.drawable.action_icon_part_grey);

        return Collections.unmodifiableMap(tempMap);
    }

    private void setupTextPaints(Context context) {
        // All seven paints share this one typeface; only their colour and size differ.
        Typeface lesliePerpetua = Typeface.createFromAsset(getContext().getAssets(),
                "CricHQ-Breaks-Delays.ttf");

        smallTextPaintBlack = setupTextPaint(R.color.crichq_black, context, R.dimen.ActionFont_Size, lesliePerpetua);
        smallTextPaintWhite = setupTextPaint(R.color.crichq_white, context, R.dimen.ActionFont_Size, lesliePerpetua);
        smallTextPaintGrey = setupTextPaint(R.color.crichq_med_grey, context, R.dimen.ActionFont_Size, lesliePerpetua);

        largeTextPaintWhite = setupTextPaint(R.color.crichq_white, context, R.dimen.action_font_size_large, lesliePerpetua);
        largeTextPaintBlack = setupTextPaint(R.color.crichq_black, context, R.dimen.action_font_size_large, lesliePerpetua);
        largeTextPaintGrey = setupTextPaint(R.color.crichq_med_grey, context, R.dimen.action_font_size_large, lesliePerpetua);
        largeTextPaintRed = setupTextPaint(R.color.crichq_red, context, R.dimen.action_font_size_large, lesliePerpetua);
    }

    @NotNull
    private Paint setupTextPaint(int colourId, @NotNull Context context, int textSizeResourceDimen, Typeface lesliePerpetua) {
        Paint textPaint = new Paint();

        textPaint.setColor(ContextCompat.getColor(context, colourId));
        textPaint.setTextSize(context.getResources().getDimensionPixelSize(textSizeResourceDimen));
        textPaint.setAntiAlias(true);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTypeface(lesliePerpetua);

        return textPaint;
    }

    /**
     * Unlike disable, this does not swap the background drawable back; init sets it.
     */
    public void enable() {
        isDisabled = false;

        setClickable(true);
    }

    @Nullable public CEOverAction getAction() {
        return action;
    }

    public void setAction(@Nullable CEOverAction newAction) {
        action = newAction;
    }

    /**
     * Sets the actionText positions based on the height and width of the given {@link ActionImageButton}.
     *
     * @param actionButton the ActionImageButton to use when setting the text positions.
     */
    private static void setTextPositions(@NotNull ActionImageButton actionButton) {
        // Ascent is negative, so this places the baseline so the large text sits mid-height. With
        // height 100, ascent -30 and descent 8, the baseline is (100 + 22) / 2 = 61, and the text
        // spans 31 to 69 around 50.
        actionButton.textLargeYPosition = (actionButton.getHeight() - (actionButton.largeTextPaintBlack.descent() + actionButton.largeTextPaintBlack.ascent())) / 2;
        actionButton.textXPosition = actionButton.getWidth() / 2f;

        // Half of a negative sum, so subtracting it moves the baseline down and centres small text
        // on a given height. For height 90 the header centre is at 18 and the body centre at 60.
        float smallTextCentreOffset = (actionButton.smallTextPaintBlack.descent() + actionButton.smallTextPaintBlack.ascent()) / 2;

        actionButton.headerTextYPosition = actionButton.getHeight() / 5f - smallTextCentreOffset;
        actionButton.bodyTextYPosition = actionButton.getHeight() * 3f / 4.5f - smallTextCentreOffset;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        // Recomputed after every layout because all positions depend on the current width and
        // height.
        setTextPositions(this);
    }

    public void setShowBackgroundColour(boolean setShowBackgroundColour) {
        showBackgroundColour = setShowBackgroundColour;
    }

    @Override
    public void draw(@NotNull Canvas canvas) {
        // super.draw paints the background drawable first, so the text and tiles below are drawn
        // over it.
        super.draw(canvas);

        String firstText = actionText.length == 0 ? "" : actionText[0];

        // Header mode always has at least two labels, so actionText[1] is safe in the else branch.
        if (!shouldShowHeaderText()) {
            if (showBackgroundColour) {
                // Red and green tiles appear only when showBackgroundColour is set, and only for
                // the "W" and "6" labels.
                switch (firstText) {
                    case WICKET_ICON_STRING:
                        drawActionViewBackground(WICKET_ICON_STRING, canvas, R.color.crichq_red);
                        return;
                    case SCORE_SIX_STRING:
                        drawActionViewBackground(SCORE_SIX_STRING, canvas, R.color.crichq_green);
                        return;
                }
            }

            // Delay icons get an orange tile whether or not showBackgroundColour is set.
            for (CEConstants.CEPauseDelayType delayType : CEConstants.CEPauseDelayType.values()) {
                if (firstText.equals(delayType.getIcon())) {
                    drawActionViewBackground(firstText, canvas, R.color.crichq_orange);
                    return;
                }
            }

            // If we get here it's just main text.
            drawMainText(canvas, firstText);
        } else {
            // Draw header and body text.
            drawHeaderAndBodyText(canvas, firstText, actionText[1]);
        }
    }

    private boolean shouldShowHeaderText() {
        // Returns true only with two or more labels and a second label outside the extra
        // positions. ("W") gives false, ("wd", "+0") gives false, and ("2", "lb") gives true.
        boolean showHeaderText = false;

        // Test for main header text or body/header text.
        if (actionText.length > 1) {
            switch (actionText[1]) {
                case EXTRA_BALLS_POSITION :
                case EXTRA_WIDES_POSITION :
                case EXTRA_NO_BALL_POSITION :
                    break;
                default:
                    showHeaderText = true;
                    break;
            }
        }

        return showHeaderText;
    }

    private void drawActionViewBackground(String actionIconString, @NotNull Canvas canvas, int backgroundColour) {
        // The tile covers the whole view with a 6 pixel corner radius. When disabled it turns
        // grey, but its label stays white.
        RectF rectF = new RectF(0, 0, getWidth(), getHeight());
        Paint backgroundPaint = new Paint();

        // Round the corners.
        backgroundPaint.setColor(ContextCompat.getColor(getContext(), isDisabled ? R.color.crichq_med_grey : backgroundColour));
        canvas.drawRoundRect(rectF, 6, 6, backgroundPaint);

        canvas.drawText(actionIconString, textXPosition, textLargeYPosition, largeTextPaintWhite);
    }

    private void drawHeaderAndBodyText(@NotNull Canvas canvas, String headerText, String bodyText) {
        // The body greys out when disabled. The header is white, or black on an over indicator,
        // whatever the disabled state.
        canvas.drawText(bodyText, textXPosition, bodyTextYPosition, getSmallTextPaint());

        Paint headerTextPaint = isOverIndicator ? smallTextPaintBlack : smallTextPaintWhite;

        canvas.drawText(headerText, textXPosition, headerTextYPosition, headerTextPaint);
    }

    private void drawMainText(@NotNull Canvas canvas, String headerText) {
        canvas.drawText(headerText, textXPosition, textLargeYPosition, getLargeTextPaint());
    }

    @NotNull
    private Paint getLargeTextPaint() {
        Paint enabledTextPaint = largeTextPaintBlack;

        // Red is used only for an injured action set through setAction; when disabled, grey still
        // wins.
        if (action != null && action.getActionType() == CEOverActionType.CE_ACTION_INJURED) {
            // Use a red paint to indicate injury.
            enabledTextPaint = largeTextPaintRed;
        }

        return isDisabled ? largeTextPaintGrey : enabledTextPaint;
    }

    @NotNull
    private Paint getSmallTextPaint() {
        return isDisabled ? smallTextPaintGrey : smallTextPaintBlack;
    }

    public void disable() {
        isDisabled = true;
        int backgroundResource;

        // Picks the inactive drawable that matches the current layout, using the labels from the
        // last init.
        if (shouldShowHeaderText()) {
            // It's a single character with a small header (probably an extra).
            backgroundResource = R.drawable.action_icon_part_grey_inactive;
        } else {
            backgroundResource = R.drawable.action_icon_inactive;
        }

        Drawable backgroundImage = ContextCompat.getDrawable(getContext(), backgroundResource);

        drawBackground(backgroundImage);

        // The labels are kept, so a later enable or init brings the button back without re-reading
        // the action.
        setClickable(false);
    }

    public void setOverIndicator(boolean isOverIndicator) {
        this.isOverIndicator = isOverIndicator;
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private void drawBackground(Drawable background) {
        // Check to ensure API is below 4.2.
        if (Build.VERSION.SDK_INT < 17) {
            //noinspection deprecation
            super.setBackgroundDrawable(background);
        } else {
            // Passing null here removes the background, which is how init clears it.
            super.setBackground(background);
        }
    }
}
