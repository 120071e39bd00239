/*
 * Represents a delivery that carries an extra. It adds an extra type and extra points to
 * CEOverActionBall, read from the same stats JSON after the superclass constructor runs. Overrides
 * change legality, which depends on the extra type, and image labels, which combine runs and
 * points. The upload JSON gains an "extra" section, the live JSON replaces typeString with the
 * extra's type string, and the engine event becomes a CEExtraBallEvent.
 */
package nz.co.dalrelin.android.crichq.engine.actions;

import nz.co.dalrelin.android.crichq.engine.CEConstants;
import nz.co.dalrelin.android.crichq.engine.events.CEBallEvent;
import nz.co.dalrelin.android.crichq.engine.events.CEExtraBallEvent;
import nz.co.dalrelin.android.crichq.match.ExtraSummaryHelper;
import nz.co.dalrelin.android.crichq.match.score.ExtrasActivity;

import org.jetbrains.annotations.NotNull;
import org.json.JSONException;
import org.json.JSONObject;

public class CEOverActionExtraBall extends CEOverActionBall {
    private static final String CLASS_JSON_KEY = "CEOverActionExtraBall";
    private static final String EXTRA_TYPE_JSON_KEY = "CEOverActionExtraBall.extraType";
    private static final String EXTRA_POINTS_JSON_KEY = "CEOverActionExtraBall.extraPoints";

    //----------------------------------------- java upload keys -------------------------------------

    private static final String JKEY_EVENT_TYPE = "event_type";
    private static final String JKEY_EXTRA = "extra";
    private static final String JKEY_UPLOAD_EXTRA_POINTS = "points";
    private static final String JKEY_UPLOAD_EXTRA_TYPE = "type";

    protected CEConstants.CEExtraBallType extraType;
    protected int extraPoints;

    public CEOverActionExtraBall() {
    }

    public CEOverActionExtraBall(@NotNull JSONObject statsJson) {
        super(statsJson);

        int extraTypeOrdinal = statsJson.optInt(EXTRA_TYPE_JSON_KEY);
        // The stored value is an ordinal, and a missing key passes 0 to lookup.
        extraType = CEConstants.CEExtraBallType.lookup(extraTypeOrdinal);
        extraPoints = statsJson.optInt(EXTRA_POINTS_JSON_KEY);
    }

    @Override
    public JSONObject toJson(int order, int legalDeliveryOrder, int wideValue, int noBallValue) throws JSONException {
        // get base data from CEOverActionBall
        JSONObject extraBallJson = super.toJson(order, legalDeliveryOrder, wideValue, noBallValue);

        // now add extra type and points
        if(extraType == CEConstants.CEExtraBallType.CE_EXTRA_NO_EXTRA)
            extraBallJson.put(JKEY_EXTRA, null);
        else {
            JSONObject extraJson = new JSONObject();
            extraJson.put(JKEY_UPLOAD_EXTRA_POINTS, extraPoints);
            extraJson.put(JKEY_UPLOAD_EXTRA_TYPE, extraType.getValue());
            extraBallJson.put(JKEY_EXTRA, extraJson);
        }

        return extraBallJson;
    }

    @Override
    public int getExtraPoints() {
        return extraPoints;
    }

    @Override
    public CEConstants.CEExtraBallType getExtraType() {
        return extraType;
    }

    public void setExtraType(CEConstants.CEExtraBallType extraType) {this.extraType = extraType;}

    @Override
    public CEConstants.CEOverActionType getActionType() {
        return CEConstants.CEOverActionType.CE_ACTION_EXTRA;
    }

    @Override
    public JSONObject getLiveJson() throws JSONException {
        // This overwrites the numeric typeString set by super.getLiveJson. put returns the same
        // object, so the call can be chained.
        String ballType = extraType.getTypeString();
        return super.getLiveJson().put(KEY_TYPE_STRING, ballType);
    }

    @Override
    public boolean isExtraAction() {
        return true;
    }

    @Override
    public boolean isLegalDelivery() {
        boolean isLegal;
        // Only wides and no-balls are illegal. Every other type, including CE_EXTRA_NO_EXTRA,
        // counts as a legal delivery.
        switch (extraType) {
            case CE_EXTRA_WIDE:
            case CE_EXTRA_NO_BALL:
                isLegal = false;
                break;
            default:
                isLegal = true;
                break;
        }

        return isLegal;
    }

    protected int getPoints() {
        int points;
        // A no-ball with runs off the bat reports those runs instead of the extra points. For
        // example, a no-ball with runs 4 and extraPoints 1 gives 4, while runs 0 gives 1.
        if(extraType == CEConstants.CEExtraBallType.CE_EXTRA_NO_BALL && runs > 0) {
            points = getRuns();
        } else {
            points = extraPoints;
        }

        return points;
    }

    @Override
    public String toString() {
        return ExtraSummaryHelper.generateExtraSummary(extraType, runs, extraPoints);
    }

    @Override
    public CEBallEvent createEngineBallEvent() {
        // The event is built with setters and carries extra points, extra type, boundary and runs.
        // Bowler approach and keeper position are not passed.
        CEExtraBallEvent extra = new CEExtraBallEvent();
        extra.setExtraPoints(extraPoints);
        extra.setExtraType(extraType);
        extra.setBoundary(boundaryType);
        extra.setRuns(runs);
        return extra;
    }

    @Override
    public void fromCommentaryJson(JSONObject actionJson) {
        super.fromCommentaryJson(actionJson);
        // A missing key resets extraPoints to 0.
        extraPoints = actionJson.optInt(EXTRA_POINTS_JSON_KEY);

        // isNull is true for both an absent key and an explicit null, so in either case the
        // previous extraType is kept.
        if(!actionJson.isNull(EXTRA_TYPE_JSON_KEY)) {
            int extraTypeOrdinal = actionJson.optInt(EXTRA_TYPE_JSON_KEY);
            extraType = CEConstants.CEExtraBallType.lookup(extraTypeOrdinal);
        }
    }

    @Override
    public String[] getActionImageLabels() {
        int points = getPoints();
        // A no-ball with no runs adds one to the points. For example, runs 0 and extraPoints 1
        // give getPoints() = 1, and this step raises it to 2.
        if(extraType == CEConstants.CEExtraBallType.CE_EXTRA_NO_BALL && runs == 0){
            points++;
        }

       ExtrasActivity.ExtrasScreenType  extrasScreenType = ExtrasActivity.ExtrasScreenType.lookup(this);
        String labels[] = extrasScreenType.toActionViewDisplay();
        // replaceFirst treats "0" as a regex and swaps only the first zero in the second label for
        // the points count. A label without a zero is left unchanged.
        String numPoints = labels[1].replaceFirst("0", String.valueOf(points));

        return new String[] {labels[0], numPoints};
    }
}
