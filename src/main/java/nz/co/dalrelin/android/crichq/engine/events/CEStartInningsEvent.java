/*
 * Records the start of an innings: the batting and bowling teams plus the opening batsmen, bowler
 * and keeper. Only team ids are persisted as database columns, while the player objects and their
 * fallback engine ids live in memory. toJSON takes each player id from the live player when one is
 * set, otherwise from the id restored by fromJson. It takes each team id from a positive database
 * team id mapped through the engine, otherwise from the stored engine id.
 */
package nz.co.dalrelin.android.crichq.engine.events;

import com.j256.ormlite.field.DatabaseField;

import nz.co.dalrelin.android.crichq.engine.CEConstants;
import nz.co.dalrelin.android.crichq.engine.CricEngine;
import nz.co.dalrelin.android.crichq.match.model.MatchPlayer;
import nz.co.dalrelin.android.crichq.match.model.MatchTeam;
import nz.co.dalrelin.android.crichq.util.LogManager;

import org.jetbrains.annotations.NotNull;
import org.json.JSONException;
import org.json.JSONObject;

public class CEStartInningsEvent extends CETimeEvent{

    /**
     * Engine-side team ids, taken from the constructor's teams or read by fromJson; toJSON uses
     * them only when the matching database team id is not positive.
     */
    @DatabaseField
    private long battingTeamEngineId;

    @DatabaseField
    private long bowlingTeamEngineId;

    /**
     * Database team ids, which nothing in this class assigns; they stay 0 unless loaded from a
     * row, and any value above 0 overrides the engine id in toJSON.
     */
    @DatabaseField
    private long battingTeamId;

    @DatabaseField
    private long bowlingTeamId;

    /**
     * Every JSON key is prefixed with the class name, e.g. "CEStartInningsEvent.bowlerId", which
     * keeps these keys apart from those of other event types sharing the base JSON object.
     */
    private static final String START_INNINGS_CLASS_JSON_KEY = "CEStartInningsEvent";

    private static final String BATTING_TEAM_ID_JSON_KEY = START_INNINGS_CLASS_JSON_KEY + ".battingTeamId";

    private static final String BOWLING_TEAM_ID_JSON_KEY = START_INNINGS_CLASS_JSON_KEY + ".bowlingTeamId";

    private static final String FACING_BATSMAN_ID_JSON_KEY = START_INNINGS_CLASS_JSON_KEY + ".facingBatsmanId";

    private static final String NON_FACING_BATSMAN_ID_JSON_KEY = START_INNINGS_CLASS_JSON_KEY + ".nonFacingBatsmanId";

    private static final String BOWLER_ID_JSON_KEY = START_INNINGS_CLASS_JSON_KEY + ".bowlerId";

    private static final String WICKET_KEEPER_ID_JSON_KEY = START_INNINGS_CLASS_JSON_KEY + ".wicketKeeperId";

    public CEStartInningsEvent() {
        super();
    }

    private MatchTeam battingTeam;

    private MatchTeam bowlingTeam;

    private MatchPlayer batsman;

    private MatchPlayer oppositeBatsman;

    private MatchPlayer bowler;

    private MatchPlayer keeper;

    /**
     * Fallback player ids used by toJSON when the matching player object is null; -1 means no
     * player, and fromJson overwrites them.
     */
    private long batsmanEngineId = -1;

    private long oppositeBatsmanEngineId = -1;

    private long bowlerEngineId = -1;

    private long keeperEngineId = -1;

    /**
     * Both teams are dereferenced at once, so they must not be null; any player may be null, and
     * toJSON then writes that player's fallback id, -1 unless fromJson set it.
     */
    public CEStartInningsEvent(@NotNull MatchTeam battingTeam,
                               @NotNull MatchTeam bowlingTeam,
                               MatchPlayer batsman,
                               MatchPlayer oppositeBatsman,
                               MatchPlayer bowler,
                               MatchPlayer keeper) {

        super();

        this.battingTeamEngineId = battingTeam.getEngineId();

        this.bowlingTeamEngineId = bowlingTeam.getEngineId();

        LogManager.d(this, "EngineStartInningsEvent: battingTeamEngineId: " + battingTeamEngineId + " bowlingTeamEngineId: " + bowlingTeamEngineId);

        this.battingTeam = battingTeam;

        this.bowlingTeam = bowlingTeam;

        this.batsman = batsman;

        this.oppositeBatsman = oppositeBatsman;

        this.bowler = bowler;

        this.keeper = keeper;

    }

    @Override
    public CEConstants.CEEventType getEventType() {
        return CEConstants.CEEventType.CE_EVENT_TYPE_START_INNINGS;
    }

    @Override
    public String toString() {
        return ">Innings Started!";
    }

    @Override
    public JSONObject toJSON() throws JSONException{

        JSONObject jsonObj = super.toJSON();

        jsonObj.put(BATTING_TEAM_ID_JSON_KEY, getBattingTeamEngineId());

        jsonObj.put(BOWLING_TEAM_ID_JSON_KEY, getBowlingTeamEngineId());

        // A fresh event built with a null batsman writes -1 here, while one restored by fromJson
        // writes the id it read.
        jsonObj.put(FACING_BATSMAN_ID_JSON_KEY, (batsman == null) ? batsmanEngineId : batsman.getEngineId());

        jsonObj.put(NON_FACING_BATSMAN_ID_JSON_KEY, (oppositeBatsman == null) ? oppositeBatsmanEngineId : oppositeBatsman.getEngineId());

        jsonObj.put(BOWLER_ID_JSON_KEY, (bowler == null) ? bowlerEngineId : bowler.getEngineId());

        jsonObj.put(WICKET_KEEPER_ID_JSON_KEY, (keeper != null) ? keeper.getEngineId() : keeperEngineId);

        return jsonObj;
    }

    /**
     * Restores the team engine ids and the player engine ids written by toJSON.
     */
    public void fromJson(@NotNull JSONObject eventJson) throws JSONException {

        // The batting team id is required, since getInt throws JSONException when it is absent; a
        // missing bowling team id becomes 0 and missing player ids become -1.
        this.battingTeamEngineId = eventJson.getInt(BATTING_TEAM_ID_JSON_KEY);

        this.bowlingTeamEngineId = eventJson.optLong(BOWLING_TEAM_ID_JSON_KEY, 0);

        this.batsmanEngineId = eventJson.optLong(FACING_BATSMAN_ID_JSON_KEY, -1);

        this.oppositeBatsmanEngineId = eventJson.optLong(NON_FACING_BATSMAN_ID_JSON_KEY, -1);

        this.bowlerEngineId = eventJson.optLong(BOWLER_ID_JSON_KEY, -1);

        this.keeperEngineId = eventJson.optLong(WICKET_KEEPER_ID_JSON_KEY, -1);

    }

    // A stored database team id takes precedence and is mapped to its engine id
    private long getBattingTeamEngineId() {

        return (battingTeamId > 0) ? CricEngine.getInstance().getEngineTeamId(battingTeamId) : battingTeamEngineId;

    }

    /**
     * Same rule as the batting side: a positive database id is mapped through the engine,
     * otherwise the stored engine id is returned.
     */
    private long getBowlingTeamEngineId() {

        return (bowlingTeamId > 0) ? CricEngine.getInstance().getEngineTeamId(bowlingTeamId) : bowlingTeamEngineId;

    }

}
