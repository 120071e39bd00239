/*
 * Describes an extra delivery on top of the ball event it extends, keeping the extra type, extra
 * points and a free-hit flag as columns. toJSON adds the basic ball fields and these extra fields
 * only when an extra type is set, then logs the result. The class also narrows the inherited ball
 * rules: which extras can show a wagon wheel or a boundary, and that a keeper can catch any of
 * them.
 */
package nz.co.dalrelin.android.crichq.engine.events;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;

import nz.co.dalrelin.android.crichq.engine.CEConstants;
import nz.co.dalrelin.android.crichq.util.LogManager;

import org.jetbrains.annotations.NotNull;
import org.json.JSONException;
import org.json.JSONObject;

public class CEExtraBallEvent
        extends CEBallEvent {

    private static final String CLASS_JSON_KEY = "CEExtraBallEvent";
    private static final String EXTRA_TYPE_JSON_KEY = "CEExtraBallEvent.extraType";
    private static final String EXTRA_POINTS_JSON_KEY = "CEExtraBallEvent.extraPoints";
    private static final String EXTRA_NEXT_BALL_FREE_HIT_JSON_KEY =
            "CEExtraBallEvent.nextBallFreeHit";

    /**
     * Written to JSON as is. It is false unless setNextBallFreeHit is called or the ORM loads
     * true.
     */
    @DatabaseField
    private boolean nextBallFreeHit;

    /**
     * Stored as an integer by ORMLite. When it is null, toJSON writes no ball or extra fields.
     */
    @DatabaseField(dataType = DataType.ENUM_INTEGER)
    protected CEConstants.CEExtraBallType extraType;

    @DatabaseField
    private int extraPoints;

    public CEExtraBallEvent() {

    }

    public CEExtraBallEvent(@NotNull CEConstants.CEBallBoundaryType boundaryType, int runs, int extraPoints,
            @NotNull CEConstants.CEExtraBallType extraType) {
        super(boundaryType, runs);
        this.extraType = extraType;
        this.extraPoints = extraPoints;
    }

    /**
     * Does the same as the four-argument constructor, then also sets the inherited bowler approach
     * and keeper position.
     */
    public CEExtraBallEvent(@NotNull CEConstants.CEBallBoundaryType boundaryType, int runs, int extraPoints,
            @NotNull CEConstants.CEExtraBallType extraType, CEConstants.CEBowlerApproach bowlerApproach,
            CEConstants.CEWicketKeeperPosition wicketKeeperPosition) {

        this(boundaryType, runs, extraPoints, extraType);
        this.bowlerApproach = bowlerApproach;
        this.wicketKeeperPosition = wicketKeeperPosition;
    }

    /**
     * Needs extraType to be non-null, because getValue is called on it; toJSON calls this only
     * after that check.
     */
    protected void addExtraBallInfo(JSONObject jsonObj) throws JSONException {

        jsonObj.put(EXTRA_TYPE_JSON_KEY, extraType.getValue());
        jsonObj.put(EXTRA_POINTS_JSON_KEY, extraPoints);
        jsonObj.put(EXTRA_NEXT_BALL_FREE_HIT_JSON_KEY, nextBallFreeHit);
    }

    @Override
    public JSONObject toJSON() throws JSONException {

        JSONObject jsonObj = super.toJSON();

        // With no extra type, neither the basic ball fields nor the extra fields are added,
        // leaving only what the superclass wrote.
        if (extraType != null) {
            addBasicBallInfo(jsonObj);
            addExtraBallInfo(jsonObj);
        }

        LogManager.d(this, "EngineExtraBallEvent : " + jsonObj);

        return jsonObj;
    }

    public void setExtraType(CEConstants.CEExtraBallType extraType) {
        this.extraType = extraType;
    }

    public void setExtraPoints(int extraPoints) {
        this.extraPoints = extraPoints;
    }

    @Override
    public CEConstants.CEExtraBallType getExtraType() {
        return extraType;
    }

    @Override
    public boolean canHaveWagonWheel() {

        /*
         * 1. If noball and some extra points scored,
         *              don't display wagon wheel
         *
         * 2. For wide ball, don't display wagon wheel
         *
         * 3. For bye, don't display wagon wheel
         *
         * 4. For leg bye, if no runs scored, don't display wagon wheel
         */

        if ((extraType == CEConstants.CEExtraBallType.CE_EXTRA_NO_BALL && extraPoints > 0)
                || extraType == CEConstants.CEExtraBallType.CE_EXTRA_WIDE
                || extraType == CEConstants.CEExtraBallType.CE_EXTRA_BYE
                || (extraType == CEConstants.CEExtraBallType.CE_EXTRA_LEG_BYE && runs == 0)) {
            // Example: a no ball with extraPoints 1 returns false here. A no ball with extraPoints
            // 0, or a leg bye with runs 2, falls through to the inherited rule.
            return false;
        }

        return super.canHaveWagonWheel();
    }

    @Override
    public boolean canKeeperCatchBall() {

        /*
         * A wicket keeper can catch the ball from any extra ball.
         */
        return true;
    }

    @Override
    public CEConstants.CEOverActionType getBallEventType() {
        return CEConstants.CEOverActionType.CE_ACTION_EXTRA;
    }

    public int getExtraPoints() {
        return extraPoints;
    }

    @Override
    public boolean canHaveBoundary() {
        // Only a no ball can carry a boundary, and only if the inherited rule allows one, so a
        // wide or a bye returns false.
        return super.canHaveBoundary() && extraType == CEConstants.CEExtraBallType.CE_EXTRA_NO_BALL;
    }

    @Override
    public CEConstants.CEEventType getEventType() {
        return CEConstants.CEEventType.CE_EVENT_TYPE_EXTRA_BALL;
    }

    public void setNextBallFreeHit(boolean nextBallFreeHit) {
        this.nextBallFreeHit = nextBallFreeHit;
    }
}
