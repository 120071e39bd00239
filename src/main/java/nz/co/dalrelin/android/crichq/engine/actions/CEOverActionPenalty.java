/*
 * Models a penalty-runs entry in an over, holding a penalty type and a points value. Both are read
 * from class-prefixed keys of the stored action JSON, first in the constructor and again in
 * fromCommentaryJson. They are written back out in two shapes. toJson nests them under a "penalty"
 * object for upload. getLiveJson builds a short type string and adds commentary from the
 * CricEngine singleton. The action reports itself as a penalty, is labelled "P" plus its points,
 * and its only audit permission is deletion.
 */
package nz.co.dalrelin.android.crichq.engine.actions;

import java.util.EnumSet;
import java.util.Locale;

import nz.co.dalrelin.android.crichq.engine.CEConstants;
import nz.co.dalrelin.android.crichq.engine.CricEngine;
import nz.co.dalrelin.android.crichq.engine.stats.gamestats.Auditable;

import org.jetbrains.annotations.NotNull;
import org.json.JSONException;
import org.json.JSONObject;

public class CEOverActionPenalty extends CEOverAction {
    /**
     * Keys prefixed with the class name belong to the stored action JSON; the JKEY_ constants name
     * fields in the upload and live JSON instead.
     */
    protected static final String CLASS_JSON_KEY = "CEOverActionPenalty";
    protected static final String PENALTY_TYPE_JSON_KEY = CLASS_JSON_KEY + ".penaltyType";
    protected static final String POINTS_JSON_KEY = CLASS_JSON_KEY + ".points";
    private static final String JKEY_PENALTY = "penalty";
    /**
     * Format patterns that take the points count; getLiveJson picks one by penalty type.
     */
    private static final String JKEY_PENALTY_BOWLING_TEAM = "p_bo_%d";
    private static final String JKEY_PENALTY_BATTING_TEAM = "p_ba_%d";
    private static final String JKEY_POINTS = "points";
    private static final String JKEY_TYPE = "type";
    private static final int EVENT_TYPE = 4;
    private static final String JKEY_EVENT_TYPE = "event_type";
    private @NotNull CEConstants.CEPenaltyType penaltyType;
    private int points;

    public CEOverActionPenalty() {
    }

    public CEOverActionPenalty(@NotNull JSONObject actionJson) {
        super(actionJson);
        permissions = EnumSet.of(Auditable.AuditPermissions.DELETABLE);
        // isNull is true for a missing key as well as a JSON null, so in either case penaltyType
        // is left unassigned.
        if (!actionJson.isNull(PENALTY_TYPE_JSON_KEY)) {
            penaltyType = CEConstants.CEPenaltyType.lookup(actionJson.optInt(PENALTY_TYPE_JSON_KEY));
        }
        // optInt yields 0 when the key is missing or not a number.
        points = actionJson.optInt(POINTS_JSON_KEY);
    }

    /**
     * getPenaltyType
     *
     * @return CEPenaltyType
     */
    public @NotNull CEConstants.CEPenaltyType getPenaltyType() {
        return penaltyType;
    }

    /**
     * getPoints
     *
     * @return int
     */
    public int getPoints() {
        return points;
    }

    /**
     * getLiveJson
     *
     * @return JSONObject
     * @throws JSONException Thrown
     */
    @Override
    public JSONObject getLiveJson() throws JSONException {
        String commentary = CricEngine.getInstance().getActionCommentary(this);
        String typeString = "";
        // Locale.US keeps the digits ASCII whatever the device locale. Example: a 5-point penalty
        // against the fielding side gives "p_ba_5", one against the batting side gives "p_bo_5",
        // and any other type leaves the empty string.
        switch (penaltyType) {
            case CE_PENALTY_AGAINST_FIELDING:
                typeString = String.format(Locale.US, JKEY_PENALTY_BATTING_TEAM, points);
                break;
            case CE_PENALTY_AGAINST_BATTING:
                typeString = String.format(Locale.US, JKEY_PENALTY_BOWLING_TEAM, points);
                break;
            default:
        }
        JSONObject stat = super.getLiveJson();
        stat.put("typeString", typeString);
        stat.put("ballString", commentary);
        stat.put("commentary", commentary);
        // The same commentary string fills both ballString and commentary.
        stat.put(JKEY_EVENT_TYPE, EVENT_TYPE);
        return stat;
    }

    /**
     * toJson
     *
     * @return JSONObject
     * @throws JSONException Thrown
     */
    @Override
    public JSONObject toJson(
            int over,
            int ball,
            int widePerCount,
            int noBallPerCount) throws JSONException {
        JSONObject penaltyJson = super.toJson(over, ball, widePerCount, noBallPerCount);
        JSONObject penalty = new JSONObject();
        penalty.put(JKEY_POINTS, points);
        // The type is uploaded as its code from getType, not as the enum name.
        penalty.put(JKEY_TYPE, penaltyType.getType());
        penaltyJson.put(JKEY_PENALTY, penalty);
        return penaltyJson;
    }

    /**
     * isPenaltyAction
     *
     * @return boolean
     */
    @Override
    public boolean isPenaltyAction() {
        return true;
    }

    /**
     * getActionImageLabels
     *
     * @return String[]
     */
    @Override
    public String[] getActionImageLabels() {
        // For example, a 5-point penalty is labelled {"P", "5"}.
        return new String[]{"P", String.valueOf(getPoints())};
    }

    /**
     * getActionType
     *
     * @return CEOverActionType
     */
    @Override
    public CEConstants.CEOverActionType getActionType() {
        return CEConstants.CEOverActionType.CE_ACTION_PENALTY;
    }

    /**
     * fromCommentaryJson
     *
     * @param actionJson The given json source
     */
    @Override
    public void fromCommentaryJson(JSONObject actionJson) {
        // Mirrors the constructor's reads: the type is kept when its key is absent, and points
        // falls back to 0.
        super.fromCommentaryJson(actionJson);
        if (!actionJson.isNull(PENALTY_TYPE_JSON_KEY)) {
            penaltyType = CEConstants.CEPenaltyType.lookup(actionJson.optInt(PENALTY_TYPE_JSON_KEY));
        }
        points = actionJson.optInt(POINTS_JSON_KEY);
    }
}
