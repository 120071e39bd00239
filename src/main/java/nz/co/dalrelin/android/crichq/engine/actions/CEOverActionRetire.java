/*
 * Records a batter retiring, holding a retire type and the retired batter as a CEPlayer. Both come
 * from class-prefixed keys of the stored action JSON, in the constructor and again in
 * fromCommentaryJson. A missing batter object ends in an unchecked exception rather than a checked
 * JSONException. toJson uploads both as a nested "retirement" object, and getLiveJson adds the
 * fixed type string "re" and commentary from the CricEngine singleton. getEngineCommentary swaps
 * the batter's short name into the commentary, and only the batsman-out retire type counts as a
 * wicket.
 */
package nz.co.dalrelin.android.crichq.engine.actions;

import android.content.Context;

import java.util.EnumSet;

import nz.co.dalrelin.android.crichq.engine.CEConstants;
import nz.co.dalrelin.android.crichq.engine.CricEngine;
import nz.co.dalrelin.android.crichq.engine.stats.gamestats.Auditable;
import nz.co.dalrelin.android.crichq.engine.stats.gamestats.CEPlayer;
import nz.co.dalrelin.android.crichq.match.model.MatchPlayer;
import nz.co.dalrelin.android.crichq.util.UncheckedThrow;

import org.jetbrains.annotations.Nullable;
import org.json.JSONException;
import org.json.JSONObject;

public class CEOverActionRetire extends CEOverAction {
    /**
     * Commentary placeholder that getEngineCommentary replaces with the retired batter's short
     * name; String.replace matches it exactly, including the capital B.
     */
    public static final String COMMENTARY_OUT_BATSMAN = "[outBatsman]";
    private static final String CLASS_JSON_KEY = "CEOverActionRetire";
    private static final String RETIRE_TYPE_JSON_KEY = CLASS_JSON_KEY + ".retireType";
    private static final String OUT_BATSMAN_JSON_KEY = CLASS_JSON_KEY + ".outBatsman";
    private static final int EVENT_TYPE = 5;
    private static final String JKEY_EVENT_TYPE = "event_type";
    private static final String JKEY_TYPE = "type";
    private static final String JKEY_RETIREMENT = "retirement";
    private static final String COMMENTARY_FORMAT = "%s %s";
    private static final String JKEY_OUT_BATTER = "out_batter";
    private static final String JKEY_TYPE_STRING = "re";
    private static final String JVALUE_RETIRE_TYPE = "re";
    @Nullable
    private CEConstants.CERetireType retireType;
    private CEPlayer outBatsman;

    public CEOverActionRetire() {
    }

    /**
     * CEOverActionRetire constructor
     *
     * @param actionJson The given json source
     */
    public CEOverActionRetire(JSONObject actionJson) {
        super(actionJson);
        // A retirement can be modified in an audit but is not marked deletable.
        permissions = EnumSet.of(Auditable.AuditPermissions.MODIFIABLE);
        // optInt gives 0 when the key is missing, so lookup always receives a number.
        retireType = CEConstants.CERetireType.lookup(actionJson.optInt(RETIRE_TYPE_JSON_KEY));
        try {
            // getJSONObject throws when the key is absent or not an object. The exception is
            // passed to UncheckedThrow.throwUncheckedWithLog and its result is thrown, so the
            // constructor declares no checked exception.
            outBatsman = new CEPlayer(actionJson.getJSONObject(OUT_BATSMAN_JSON_KEY));
        }
        catch (JSONException err) {
            throw UncheckedThrow.throwUncheckedWithLog(this, err);
        }
    }

    /**
     * getRetireType
     *
     * @return CERetireType
     */
    public @Nullable CEConstants.CERetireType getRetireType() {
        return retireType;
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
        JSONObject stat = super.getLiveJson();
        // Every retirement reports the same type string, whatever its retire type.
        stat.put("typeString", JVALUE_RETIRE_TYPE);
        stat.put("ballString", commentary);
        stat.put("commentary", commentary);
        stat.put(JKEY_EVENT_TYPE, EVENT_TYPE);
        return stat;
    }

    /**
     * getRetiredBatsman
     *
     * @return MatchPlayer
     */
    public MatchPlayer getRetiredBatsman() {
        // Delegates to the stored CEPlayer; getEngineCommentary treats this result as possibly
        // null.
        return outBatsman.getMatchPlayer();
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
        JSONObject retireJson = super.toJson(over, ball, widePerCount, noBallPerCount);
        JSONObject retirement = new JSONObject();
        // The type goes up as its server id and the batter as its client id.
        retirement.put(JKEY_TYPE, retireType.getServerId());
        retirement.put(JKEY_OUT_BATTER, outBatsman.getClientId());
        retireJson.put(JKEY_RETIREMENT, retirement);
        return retireJson;
    }

    /**
     * isWicket
     *
     * @return boolean
     */
    @Override
    public boolean isWicket() {
        // Any other retire type, including a null one, is not a wicket.
        return retireType == CEConstants.CERetireType.CE_RETIRE_BATSMAN_OUT;
    }

    /**
     * getActionImageLabels
     *
     * @return String[]
     */
    @Override
    public String[] getActionImageLabels() {
        return new String[] {"R"};
    }

    /**
     * getActionType
     *
     * @return CEOverActionType
     */
    @Override
    public CEConstants.CEOverActionType getActionType() {
        return CEConstants.CEOverActionType.CE_ACTION_RETIRE;
    }

    /**
     * getHowOutString
     *
     * @param context The given context source
     * @return String
     */
    public String getHowOutString(Context context) {
        // Resolves the Android string resource tied to the retire type.
        return context.getString(retireType.
                                 getTypeStringResId());
    }

    /**
     * fromCommentaryJson
     *
     * @param actionJson The given json source
     */
    @Override
    public void fromCommentaryJson(JSONObject actionJson) {
        // The retire type and the batter are both re-read here.
        super.fromCommentaryJson(actionJson);
        retireType = CEConstants.CERetireType.lookup(actionJson.optInt(RETIRE_TYPE_JSON_KEY));
        try {
            outBatsman = new CEPlayer(actionJson.getJSONObject(OUT_BATSMAN_JSON_KEY));
        }
        catch (JSONException err) {
            throw UncheckedThrow.throwUncheckedWithLog(this, err);
        }
    }

    /**
     * getEngineCommentary
     *
     * @return String
     */
    @Override
    public String getEngineCommentary() {
        String engineCommentary = super.getEngineCommentary();
        MatchPlayer retiredBatsman = outBatsman.getMatchPlayer();
        // If the player or its short name is missing, the placeholder stays in the text.
        if (retiredBatsman != null) {
            String shortName = retiredBatsman.getShortName();
            if (shortName != null) {
                engineCommentary = engineCommentary.replace(COMMENTARY_OUT_BATSMAN, shortName);
            }
        }
        return engineCommentary;
    }
}
