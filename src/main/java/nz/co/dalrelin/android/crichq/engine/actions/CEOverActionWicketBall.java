/*
 * Models a dismissal ball, building on the extra-ball action with a wicket type, the dismissed
 * batter and an ordered list of fielders. The stored action JSON supplies these in the constructor
 * and again in fromCommentaryJson, and the wicket type decides which fielders are read and how
 * they are named. toJson adds a "wicket" object and a fielders array for upload, and getLiveJson
 * adds a "wi_" type string. createEngineBallEvent builds a CEWicketEvent, getHowOutString a
 * localised dismissal line, and getEngineCommentary fills in name placeholders. Every such ball is
 * a wicket, and it is an extra only when its extra type is not the no-extra type.
 */
package nz.co.dalrelin.android.crichq.engine.actions;

import android.content.Context;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.EnumSet;

import nz.co.dalrelin.android.crichq.R;
import nz.co.dalrelin.android.crichq.engine.CEConstants;
import nz.co.dalrelin.android.crichq.engine.events.CEBallEvent;
import nz.co.dalrelin.android.crichq.engine.events.CEWicketEvent;
import nz.co.dalrelin.android.crichq.engine.events.CEWicketFielder;
import nz.co.dalrelin.android.crichq.engine.stats.gamestats.Auditable;
import nz.co.dalrelin.android.crichq.engine.stats.gamestats.CEPlayer;
import nz.co.dalrelin.android.crichq.match.model.MatchPlayer;
import nz.co.dalrelin.android.crichq.util.UncheckedThrow;

import org.jetbrains.annotations.NotNull;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CEOverActionWicketBall extends CEOverActionExtraBall {
    /**
     * The wicket type is stored as an ordinal of CEWicketType.
     */
    public static final String WICKET_TYPE_JSON_KEY = "CEOverActionWicketBall.wicketType";
    private static final String CLASS_JSON_KEY = "CEOverActionWicketBall";
    private static final String OUT_PLAYER_JSON_KEY = CLASS_JSON_KEY + ".outPlayer";
    private static final String FIELDERS_JSON_KEY = CLASS_JSON_KEY + ".fielders";
    /**
     * Commentary placeholders filled by getEngineCommentary; String.replace matches them exactly,
     * so their case matters.
     */
    private static final String COMMENTARY_FIELDER = "[fielder]";
    private static final String COMMENTARY_ASSIST = "[assist]";
    private static final String COMMENTARY_WICKETKEEPER = "[wicketkeeper]";
    private static final String JKEY_WICKET_START_KEY = "wi_";
    private static final String COMMENTARY_OUT_BATSMAN = "[outbatsman]";
    private static final String JKEY_WICKET = "wicket";
    private static final String JKEY_OUT_BATTER = "out_batter";
    private static final String JKEY_UPLOAD_WICKET_TYPE = "type";
    private static final String JKEY_FIELDERS = "fielders";
    private static final String JKEY_REPLACED_PLAYER = "replaced_player";
    private static final String JKEY_EVENT_TYPE = "event_type";
    /**
     * This list is final and fieldersFromJson only appends to it, so re-reading the commentary
     * clears it before reading the fielders.
     */
    private final ArrayList<CEWicketFielder> fielders = new ArrayList<>();
    private CEConstants.CEWicketType wicketType;
    private CEPlayer outBatsman;

    public CEOverActionWicketBall() {
    }

    /**
     * CEOverActionWicketBall constructor
     *
     * @param statsJson The given json source
     */
    public CEOverActionWicketBall(@NotNull JSONObject statsJson) throws JSONException {
        super(statsJson);
        // A wicket ball can be modified and can have actions added before it, but not after.
        permissions = EnumSet.of(Auditable.AuditPermissions.CAN_ADD_BEFORE,
                                 Auditable.AuditPermissions.MODIFIABLE);
        // A missing key reads as 0. The number is used as an index into CEWicketType.values(), so
        // it must be a valid ordinal or the array access throws.
        int jWicketType = statsJson.optInt(WICKET_TYPE_JSON_KEY);
        wicketType = CEConstants.CEWicketType.values()[jWicketType];
        // wicketType must be assigned before this check, because needsFielder switches on it. For
        // caught, stumped and run out the fielders array is required, and getJSONArray throws when
        // it is absent. For other types any stored fielders are ignored.
        if (needsFielder()) {
            JSONArray fieldersJson = statsJson.getJSONArray(FIELDERS_JSON_KEY);
            fieldersFromJson(fieldersJson);
        }
        // optJSONObject gives null for a missing key, and that null is passed to CEPlayer as is.
        outBatsman = new CEPlayer(statsJson.optJSONObject(OUT_PLAYER_JSON_KEY));
    }

    /**
     * Appends in array order, so the first fielder in the JSON becomes fielders.get(0), the one
     * that the commentary and how-out text treat as the main fielder.
     */
    private void fieldersFromJson(JSONArray fieldersJson) throws JSONException {
        for (int i = 0; i < fieldersJson.length(); ++i) {
            JSONObject fielderJson = fieldersJson.getJSONObject(i);
            CEWicketFielder fielder = new CEWicketFielder();
            fielder.fromJson(fielderJson);
            fielders.add(fielder);
        }
    }

    /**
     * getWicketType
     *
     * @return CEWicketType
     */
    public CEConstants.CEWicketType getWicketType() {
        return wicketType;
    }

    /**
     * setWicketType
     *
     * @param wType The given wicket type
     */
    public void setWicketType(CEConstants.CEWicketType wType) {
        wicketType = wType;
    }

    /**
     * getFielders
     *
     * @return ArrayList of CEWicketFielder
     */
    public ArrayList<CEWicketFielder> getFielders() {
        // Returns a copy, so callers cannot change the action's own list.
        return new ArrayList<>(fielders);
    }

    /**
     * needsFielder
     *
     * @return boolean
     */
    private boolean needsFielder() {
        boolean needFielder = false;
        switch (wicketType) {
            case CE_WICKET_RUN_OUT:
            case CE_WICKET_STUMPED:
            case CE_WICKET_CAUGHT:
                needFielder = true;
                break;
            default:
                needFielder = false;
                break;
        }
        return needFielder;
    }

    /**
     * getOutBatsman
     *
     * @return MatchPlayer
     */
    public MatchPlayer getOutBatsman() {
        return outBatsman.getMatchPlayer();
    }

    /**
     * getLiveJson
     *
     * @return JSONObject
     * @throws JSONException Thrown
     */
    @Override
    public JSONObject getLiveJson() throws JSONException {
        // The type string is the prefix "wi_" followed by the wicket type's toString.
        return super.getLiveJson()
                .put("typeString",
                     JKEY_WICKET_START_KEY + getWicketType().toString());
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
        JSONObject wicketBallJson = super.toJson(over, ball, widePerCount, noBallPerCount);
        JSONArray fielderArray = new JSONArray();
        // Fielders are sent in list order as their server JSON. The out batter goes up as the
        // string form of its database id, and replaced_player is always an explicit JSON null.
        MatchPlayer outPlayer = getOutBatsman();
        for (CEWicketFielder fielder : fielders) {
            fielderArray.put(fielder.toServerJson());
        }
        wicketBallJson.put(JKEY_FIELDERS, fielderArray);
        JSONObject wicket = new JSONObject();
        wicket.put(JKEY_OUT_BATTER, String.valueOf(outPlayer.getDbId()));
        wicket.put(JKEY_UPLOAD_WICKET_TYPE, wicketType.getValue());
        wicket.put(JKEY_REPLACED_PLAYER, JSONObject.NULL);
        wicketBallJson.put(JKEY_WICKET, wicket);
        return wicketBallJson;
    }

    /**
     * getActionType
     *
     * @return CEOverActionType
     */
    @Override
    public CEConstants.CEOverActionType getActionType() {
        return CEConstants.CEOverActionType.CE_ACTION_WICKET;
    }

    /**
     * isLegalDelivery
     *
     * @return boolean
     */
    @Override
    public boolean isLegalDelivery() {
        // A wicket counts as a ball of the over when its delivery does, except timed out.
        return super.isLegalDelivery()
                && wicketType != CEConstants.CEWicketType.CE_WICKET_TIME_OUT;
    }

    /**
     * Joins each fielder's short name with keeper symbol, separates them with "/" and wraps them
     * in parentheses; fielders A and B give "(A/B)".
     */
    private String getAssistsFielders() {
        StringBuilder fieldersNames = new StringBuilder();
        fieldersNames.append('(');
        int fielderCount = fielders.size();
        for (int i = 0; i < fielderCount; ++i) {
            fieldersNames.append(fielders.get(i).getShortNameWithKeeperSymbol());
            if (i < (fielderCount - 1)) {
                fieldersNames.append('/');
            }
        }
        fieldersNames.append(')');
        return fieldersNames.toString();
    }

    /**
     * getHowOutString
     *
     * @param context The given context source
     * @return String
     */
    public String getHowOutString(Context context) {
        String bowlerName = getBowler().getShortNameWithKeeperSymbol();
        String fieldersNames;
        // One fielder gives a bare name, none gives an empty string, and more give the bracketed
        // list.
        if (fielders.size() > 1) {
            fieldersNames = getAssistsFielders();
        } else if (fielders.isEmpty()) {
            fieldersNames = "";
        } else {
            fieldersNames = fielders.get(0).getShortNameWithKeeperSymbol();
        }
        // The resource id may be swapped below for the caught-by-bowler string; the chosen array
        // fills that resource's format arguments in order.
        int wicketDisplayResourceId = wicketType.getResourceId();

        String[] fielderNames;
        switch (wicketType) {
            case CE_WICKET_CAUGHT:
                // Compares engine ids. If the first fielder is the bowler, for example both with
                // id 7, the caught-by-bowler resource gets only the fielder name; otherwise it
                // gets the fielder names and then the bowler.
                int fielderId = fielders.get(0).getEngineId();
                if (fielderId == getBowler().getEngineId()) {
                    fielderNames = new String[] {fieldersNames};
                    wicketDisplayResourceId = R.string.wicket_caught_by_bowler;
                } else {
                    fielderNames = new String[] {fieldersNames, bowlerName};
                }
                break;
            case CE_WICKET_RUN_OUT:
                // Run outs name only the fielders; stumpings name the fielders and then the
                // bowler.
                fielderNames = new String[] {fieldersNames};
                break;
            case CE_WICKET_STUMPED:
                fielderNames = new String[] {fieldersNames, bowlerName};
                break;
            case CE_WICKET_BOWLED:
            case CE_WICKET_HIT_WICKET:
            case CE_WICKET_LEG_BEFORE_WICKET:
                // These dismissals name only the bowler; any other type passes no arguments.
                fielderNames = new String[] {bowlerName};
                break;
            default:
                fielderNames = new String[] {};
                break;
        }
        return context.getString(wicketDisplayResourceId, (Object[]) fielderNames);
    }

    /**
     * isWicket
     *
     * @return boolean
     */
    @Override
    public boolean isWicket() {
        return true;
    }

    /**
     * isExtraAction
     *
     * @return boolean
     */
    @Override
    public boolean isExtraAction() {
        return this.getExtraType() != CEConstants.CEExtraBallType.CE_EXTRA_NO_EXTRA;
    }

    /**
     * toString
     *
     * @return String
     */
    @Override
    public String toString() {
        // Returns the wicket type's live string, not a description of the whole ball.
        return wicketType.getLiveString();
    }

    /**
     * createEngineBallEvent
     *
     * @return CEBallEvent
     */
    @Override
    public CEBallEvent createEngineBallEvent() {
        MatchPlayer outBatsman = getOutBatsman();
        // Passes the fielders list itself rather than the copy getFielders returns, together with
        // the delivery fields inherited from the extra-ball action.
        return new CEWicketEvent(
                boundaryType,
                runs,
                extraPoints,
                extraType,
                wicketType,
                outBatsman,
                fielders,
                bowlerApproach,
                wicketKeeperPosition);
    }

    /**
     * fromCommentaryJson
     *
     * @param actionJson The given json source
     */
    @Override
    public void fromCommentaryJson(JSONObject actionJson) {
        super.fromCommentaryJson(actionJson);
        try {
            // Unlike the constructor, this requires the out-player object and throws when it is
            // missing.
            outBatsman = new CEPlayer(actionJson.getJSONObject(OUT_PLAYER_JSON_KEY));
            // When the key is missing or null, the existing fielders stay as they were.
            if (!actionJson.isNull(FIELDERS_JSON_KEY)) {
                JSONArray fieldersJson = actionJson.getJSONArray(FIELDERS_JSON_KEY);
                fielders.clear();
                fieldersFromJson(fieldersJson);
            }
            // The wicket type is read after the fielders here, because whether fielders are read
            // depends only on the key being present, not on needsFielder.
            wicketType = CEConstants.CEWicketType.values()[actionJson.optInt(WICKET_TYPE_JSON_KEY)];
        }
        catch (JSONException err) {
            // Any JSONException leaves as an unchecked throw from
            // UncheckedThrow.throwUncheckedWithLog, since fromCommentaryJson declares no checked
            // exception.
            throw UncheckedThrow.throwUncheckedWithLog(this, err);
        }
    }

    /**
     * getActionImageLabels
     *
     * @return String[]
     */
    @Override
    public String[] getActionImageLabels() {
        return new String[] {"W"};
    }

    /**
     * getEngineCommentary
     *
     * @return String
     */
    @Override
    public String getEngineCommentary() {
        String engineCommentary = super.getEngineCommentary();
        MatchPlayer outBatsman = getOutBatsman();
        // Each placeholder is left in the text when the value that would fill it is missing.
        if (outBatsman != null) {
            String shortName = outBatsman.getShortName();
            if (shortName != null) {
                engineCommentary = engineCommentary.replace(COMMENTARY_OUT_BATSMAN, shortName);
            }
        }
        // Works on a copy, so removing the first fielder below leaves the action's own list
        // untouched.
        ArrayList<CEWicketFielder> fielders = getFielders();
        if (!fielders.isEmpty()) {
            // For a stumping, the first fielder also fills "[wicketkeeper]".
            if (wicketType == CEConstants.CEWicketType.CE_WICKET_STUMPED) {
                engineCommentary = engineCommentary.replace(COMMENTARY_WICKETKEEPER,
                                                            fielders.get(0).getShortName());
            }
            engineCommentary = engineCommentary.replace(COMMENTARY_FIELDER,
                                                        fielders.get(0).getShortName());
            // The remaining fielders become the assists, joined with ", " by TextUtils using each
            // one's toString. Example: with fielders A, B and C, "[fielder]" becomes A's short
            // name and "[assist]" gets B and C. With one fielder, "[assist]" becomes empty.
            fielders.remove(0);
            String assistNames = TextUtils.join(", ", fielders);
            engineCommentary = engineCommentary.replace(COMMENTARY_ASSIST, assistNames);
        }
        return engineCommentary;
    }
}
