/*
 * Holds one innings of a match, rebuilt from its stored JSON form: innings state, over position,
 * the two teams, the current batsmen and bowlers, running stats and the list of overs. toJson
 * turns it into the upload JSON format, combining its own overs with the notes, power plays and
 * participating players that the CricEngine singleton holds for this innings index. It also totals
 * extras and penalties across all overs and maps its stored teams to the match's home or away
 * team. Everything but the overs list contents is set at construction, and team lookups need
 * CricEngine to have a current match.
 */
package nz.co.dalrelin.android.crichq.engine.stats.gamestats;

import android.content.Context;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import nz.co.dalrelin.android.crichq.R;
import nz.co.dalrelin.android.crichq.account.AppManager;
import nz.co.dalrelin.android.crichq.engine.CEConstants;
import nz.co.dalrelin.android.crichq.engine.CricEngine;
import nz.co.dalrelin.android.crichq.engine.actions.CEOverActionExtraBall;
import nz.co.dalrelin.android.crichq.engine.actions.CEOverActionPenalty;
import nz.co.dalrelin.android.crichq.match.model.MatchPlayer;
import nz.co.dalrelin.android.crichq.match.model.MatchTeam;
import nz.co.dalrelin.android.crichq.matchtype.PredefinedMatchRule;
import nz.co.dalrelin.android.crichq.util.LogManager;
import nz.co.dalrelin.android.crichq.util.UncheckedThrow;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps one innings in the form it has during scoring, read once from persisted JSON and written
 * out again in the upload format.
 */
@SuppressWarnings("SameReturnValue")
public class CEInnings {
    public static final String JKEY_WWPM_DATA = "CEInnings.wwPm";
    public static final String NOTES_JSON_KEY = "CEInnings.notes";
    public static final String OVERS_JSON_KEY = "CEInnings.overs";
    public static final String POWER_PLAYS_JSON_KEY = "CEInnings.powerPlays";
    public static final String SCORECARD_COMMENTARY_JSON_KEY = "CEInnings.scorecardCommentary";

    // JSON Keys
    private static final String CLASS_JSON_KEY = "CEInnings";
    /**
     * Storage keys are the class prefix plus a field name, so INNINGS_STATE_JSON_KEY is
     * "CEInnings.inningsState".
     */
    private static final String INNINGS_STATE_JSON_KEY = CLASS_JSON_KEY + ".inningsState";
    private static final String OVER_INDEX_JSON_KEY = CLASS_JSON_KEY + ".overIndex";
    private static final String LEGAL_BALLS_BOWLED_JSON_KEY = CLASS_JSON_KEY + ".legalBallsBowled";
    private static final String ENGINE_ID_JSON_KEY = CLASS_JSON_KEY + ".inningsEngineId";
    private static final String INNINGS_INDEX_JSON_KEY = CLASS_JSON_KEY + ".inningsIndex";
    private static final String INNINGS_END_STATE_JSON_KEY = CLASS_JSON_KEY + ".inningsEndState";
    private static final String SCORE_STATS_JSON_KEY = CLASS_JSON_KEY + ".scoreStats";
    private static final String IS_SUPER_OVER_JSON_KEY = CLASS_JSON_KEY + ".isSuperOver";
    private static final String IS_LAST_MAN_STANDING_KEY = CLASS_JSON_KEY + ".isLastManStanding";
    private static final String BATTING_TEAM_JSON_KEY = CLASS_JSON_KEY + ".battingTeam";
    private static final String BOWLING_TEAM_JSON_KEY = CLASS_JSON_KEY + ".bowlingTeam";
    private static final String BATTING_TEAM_BASIC_JSON_KEY = CLASS_JSON_KEY + ".battingTeamBasic";
    private static final String FACING_BATSMAN_JSON_KEY = CLASS_JSON_KEY + ".facingBatsman";
    private static final String NON_FACING_BATSMAN_JSON_KEY = CLASS_JSON_KEY + ".nonFacingBatsman";
    private static final String OPPOSITE_BOWLER_JSON_KEY = CLASS_JSON_KEY + ".oppositeBowler";
    private static final String BOWLER_JSON_KEY = CLASS_JSON_KEY + ".bowler";
    private static final String STATS_JSON_KEY = CLASS_JSON_KEY + ".stats";
    private static final String BATTER_STATS_JSON_KEY = CLASS_JSON_KEY + ".batterStats";
    private static final String BOWLER_STATS_JSON_KEY = CLASS_JSON_KEY + ".bowlerStats";
    private static final String OVERS_RUNS_JSON_KEY = CLASS_JSON_KEY + ".oversRuns";

    // Upload Specific JSON Keys
    private static final String JKEY_OVER_OVERS = "over_overs";
    /**
     * Upload keys are plain snake_case, unlike the prefixed storage keys above; only toJson writes
     * them and nothing here reads them back.
     */
    private static final String JKEY_WICKETS = "wickets";
    private static final String JKEY_OVER_BALLS = "over_balls";
    private static final String JKEY_ORDER = "order";
    private static final String JKEY_BATTING_TEAM = "batting_team";
    private static final String JKEY_BOWLING_TEAM = "bowling_team";
    private static final String JKEY_ENDED_TYPE = "end_type";
    private static final String JKEY_POINTS = "points";
    private static final String JKEY_NOTES = "notes";
    private static final String JKEY_POWER_PLAYS = "power_plays";
    private static final String JKEY_BATTING_PLAYERS = "batting_players";
    private static final String JKEY_DID_NOT_BAT_PLAYERS = "did_not_bat_players";
    private static final String JKEY_BOWLING_PLAYERS = "bowling_players";
    private static final String JKEY_UPLOAD_OVERS = "overs";

    private final CEConstants.CEInningsState inningsState;
    private final int overIndex;
    /**
     * Kept as stored; toJson instead takes the upload ball count from the over at overIndex
     * itself.
     */
    private final int legalBallsBowledInCurrentOver;
    private final int index;
    private final CEConstants.CEEndInningsType endState;
    private final boolean isLastManStanding;
    private final CETeam battingTeam;
    private final CETeam bowlingTeam;
    /**
     * Overs in bowling order as read from JSON, so the last entry is the over in progress; only
     * the constructor adds to this list.
     */
    @NotNull
    private final List<CEOver> overs = new ArrayList<>();
    /**
     * The four player fields stay null when their key is absent or JSON null.
     */
    private CEPlayer facingBatsman;
    private CEPlayer nonFacingBatsman;
    private CEPlayer bowler;
    private CEPlayer oppositeBowler;
    /**
     * Assigned only from the stats key in the constructor.
     */
    @NotNull
    private CEInningsStats inningsStats;

    public CEInnings(@NotNull final JSONObject inningsJson) {
        try {
            // optInt yields 0 for a missing or non-numeric key, so lookup then receives 0; the
            // same holds for the other optInt and optBoolean reads below, which give 0 or false.
            inningsState = CEConstants.CEInningsState.lookup(inningsJson.optInt(INNINGS_STATE_JSON_KEY));
            overIndex = inningsJson.optInt(OVER_INDEX_JSON_KEY);
            legalBallsBowledInCurrentOver = inningsJson.optInt(LEGAL_BALLS_BOWLED_JSON_KEY);
            index = inningsJson.optInt(INNINGS_INDEX_JSON_KEY);
            endState = CEConstants.CEEndInningsType.lookup(inningsJson.optInt(INNINGS_END_STATE_JSON_KEY));
            isLastManStanding = inningsJson.optBoolean(IS_LAST_MAN_STANDING_KEY);
            // Unlike the opt reads, getJSONObject throws JSONException when a team is missing,
            // which the catch below turns into an unchecked exception.
            battingTeam = new CETeam(inningsJson.getJSONObject(BATTING_TEAM_JSON_KEY));
            bowlingTeam = new CETeam(inningsJson.getJSONObject(BOWLING_TEAM_JSON_KEY));
            // isNull is true both for an absent key and for an explicit JSON null, and in either
            // case the field keeps its null default.
            if (!inningsJson.isNull(FACING_BATSMAN_JSON_KEY)) {
                facingBatsman = new CEPlayer(inningsJson.getJSONObject(FACING_BATSMAN_JSON_KEY));
            }
            if (!inningsJson.isNull(NON_FACING_BATSMAN_JSON_KEY)) {
                nonFacingBatsman = new CEPlayer(inningsJson.getJSONObject(NON_FACING_BATSMAN_JSON_KEY));
            }
            if (!inningsJson.isNull(BOWLER_JSON_KEY)) {
                bowler = new CEPlayer(inningsJson.getJSONObject(BOWLER_JSON_KEY));
            }
            if (!inningsJson.isNull(OPPOSITE_BOWLER_JSON_KEY)) {
                oppositeBowler = new CEPlayer(inningsJson.getJSONObject(OPPOSITE_BOWLER_JSON_KEY));
            }
            if (!inningsJson.isNull(STATS_JSON_KEY)) {
                inningsStats = new CEInningsStats(inningsJson.getJSONObject(STATS_JSON_KEY));
            }
            if (!inningsJson.isNull(OVERS_JSON_KEY)) {
                final JSONArray oversArray = inningsJson.getJSONArray(OVERS_JSON_KEY);
                if (oversArray != null) {
                    final int oversSize = oversArray.length();
                    // Appends in array order, which keeps the last array element as the current
                    // over.
                    for (int i = 0; i < oversSize; i++) {
                        JSONObject currentOver = oversArray.getJSONObject(i);
                        overs.add(new CEOver(currentOver));
                    }
                }
            }
        } catch (JSONException e) {
            // The throw keyword lets the compiler see that the constructor cannot finish normally
            // here, which it needs for the final fields that may be unassigned at this point.
            throw UncheckedThrow.throwUncheckedWithLog(this, e);
        }
    }

    /**
     * Compares against the home team's engine id only; any id that does not match home, whatever
     * its value, yields the away team.
     */
    private static MatchTeam getTeam(final long engineId) {
        final CricEngine cricEngine = CricEngine.getInstance();
        MatchTeam team = cricEngine.getMatch().getHomeTeam();
        if (team.getEngineId() != engineId) {
            team = cricEngine.getMatch().getAwayTeam();
        }
        return team;
    }

    @Nullable
    public CEOver getCurrentOver() {
        // Returns null before the first over exists, otherwise the last over in the list.
        return overs.isEmpty() ? null : overs.get(overs.size() - 1);
    }

    @NotNull
    public List<CEOver> getOvers() {
        // Returns a new list so callers cannot add or remove overs, though the CEOver objects
        // inside are the same ones this innings holds.
        return new ArrayList<>(overs);
    }

    @NotNull
    public CEInningsStats getInningsStats() {
        return inningsStats;
    }

    /**
     * Builds the upload JSON for this innings; order is written as given, and wideValue and
     * noBallValue are passed on to each over's toJson. Notes, power plays and participating
     * players come from CricEngine keyed by this innings' index, so the engine must hold data for
     * that index.
     */
    public JSONObject toJson(final int order, final int wideValue, final int noBallValue) throws JSONException {
        final JSONObject inningsJson = new JSONObject();

        final CricEngine cricEngine = CricEngine.getInstance();
        final List<CENote> notes = cricEngine.getNotes(index);
        final List<CEPowerPlay> powerPlays = cricEngine.getPowerPlays(index);

        inningsJson.put(JKEY_OVER_OVERS, overIndex);
        inningsJson.put(JKEY_WICKETS, inningsStats.getWickets());
        // With no overs the ball count is 0; otherwise it is the legal deliveries of the over at
        // overIndex.
        inningsJson.put(JKEY_OVER_BALLS, overs.isEmpty() ? 0 : overs.get(overIndex).getNumLegalDeliveries());
        inningsJson.put(JKEY_ORDER, order);
        inningsJson.put(JKEY_BATTING_TEAM, battingTeam.getClientId());
        inningsJson.put(JKEY_BOWLING_TEAM, bowlingTeam.getClientId());
        inningsJson.put(JKEY_ENDED_TYPE, endState.getValue());
        inningsJson.put(JKEY_POINTS, inningsStats.getRuns());
        final JSONArray notesJson = new JSONArray();
        for (CENote note : notes) {
            notesJson.put(note.toJson());
        }
        inningsJson.put(JKEY_NOTES, notesJson);
        final JSONArray powerPlaysJson = new JSONArray();
        for (CEPowerPlay powerPlay : powerPlays) {
            powerPlaysJson.put(powerPlay.toJson());
        }
        inningsJson.put(JKEY_POWER_PLAYS, powerPlaysJson);
        final JSONArray battingPlayers = new JSONArray();
        final JSONArray didNotBatPlayers = new JSONArray();
        // Both team lists come from the match teams resolved through getTeam, not from the stored
        // CETeam objects.
        final List<MatchPlayer> battingTeamPlayers = new ArrayList<>(getBattingTeam().getMatchPlayers());
        final List<MatchPlayer> bowlingTeamPlayers = new ArrayList<>(getBowlingTeam().getMatchPlayers());
        final List<MatchPlayer> participatedBatsmen = new ArrayList<>();
        final List<MatchPlayer> participatedBowlers = new ArrayList<>();
        participatedBatsmen.addAll(cricEngine.getAllBatsmen(index));
        participatedBowlers.addAll(cricEngine.getAllBowlers(index));
        // Each batting team player goes to exactly one of the two arrays: batted if CricEngine
        // lists them as a batsman in this innings, otherwise did not bat; membership uses
        // MatchPlayer equality. Ids are written as strings.
        for (final MatchPlayer matchPlayer : battingTeamPlayers) {
            if (participatedBatsmen.contains(matchPlayer)) {
                battingPlayers.put(String.valueOf(matchPlayer.getDbId()));
            } else {
                didNotBatPlayers.put(String.valueOf(matchPlayer.getDbId()));
            }
        }
        inningsJson.put(JKEY_BATTING_PLAYERS, battingPlayers);
        inningsJson.put(JKEY_DID_NOT_BAT_PLAYERS, didNotBatPlayers);
        final JSONArray bowlingPlayersJson = new JSONArray();
        // Only bowlers who took part are written; other bowling team players are left out, with no
        // did-not-bowl array.
        for (final MatchPlayer matchPlayer : bowlingTeamPlayers) {
            if (participatedBowlers.contains(matchPlayer)) {
                bowlingPlayersJson.put(String.valueOf(matchPlayer.getDbId()));
            }
        }
        inningsJson.put(JKEY_BOWLING_PLAYERS, bowlingPlayersJson);
        final JSONArray oversJson = new JSONArray();
        // Overs are numbered from 0 in list order, so the third over gets order 2.
        int overOrder = 0;
        for (final CEOver over : overs) {
            oversJson.put(over.toJson(overOrder++, wideValue, noBallValue));
        }
        inningsJson.put(JKEY_UPLOAD_OVERS, oversJson);
        return inningsJson;
    }

    @NotNull
    public List<CEOverActionExtraBall> getExtraBalls() {
        final List<CEOverActionExtraBall> extras = new ArrayList<>();
        for (final CEOver over : overs) {
            extras.addAll(over.getExtras());
        }
        return extras;
    }

    /**
     * Totals extras by type, with every type present and starting at 0.
     */
    public Map<CEConstants.CEExtraBallType, Integer> getExtras() {
        final Map<CEConstants.CEExtraBallType, Integer> extras = new EnumMap<>(CEConstants.CEExtraBallType.class);
        for (final CEConstants.CEExtraBallType type : CEConstants.CEExtraBallType.values()) {
            extras.put(type, 0);
        }
        final PredefinedMatchRule matchType = CricEngine.getInstance().getMatchType();
        final List<CEOverActionExtraBall> extraBalls = getExtraBalls();
        for (final CEOverActionExtraBall extra : extraBalls) {
            final CEConstants.CEExtraBallType type = extra.getExtraType();
            // Never null, since every type was put in the map above.
            Integer extraPoints = extras.get(type);
            extraPoints += extra.getExtraPoints();
            // No-balls and wides add the match type's fixed value on top of the extra points of
            // each delivery: a wide with 2 extra points when the wide value is 1 adds 3 to the
            // wide total.
            if (type == CEConstants.CEExtraBallType.CE_EXTRA_NO_BALL) {
                extraPoints += matchType.getNoBallValue();
            } else if (type == CEConstants.CEExtraBallType.CE_EXTRA_WIDE) {
                extraPoints += matchType.getWideValue();
            }
            extras.put(type, extraPoints);
        }
        return extras;
    }

    @NotNull
    public List<CEOverActionPenalty> getPenalties() {
        final List<CEOverActionPenalty> penalties = new ArrayList<>();
        for (CEOver over : overs) {
            penalties.addAll(over.getPenalties());
        }
        return penalties;
    }

    /**
     * Sums penalty points by type, with every penalty type present and starting at 0.
     */
    public Map<CEConstants.CEPenaltyType, Integer> getPenaltyExtras() {
        final Map<CEConstants.CEPenaltyType, Integer> penaltyExtras = new EnumMap<>(CEConstants.CEPenaltyType.class);
        for (CEConstants.CEPenaltyType penaltyType : CEConstants.CEPenaltyType.values()) {
            penaltyExtras.put(penaltyType, 0);
        }
        final List<CEOverActionPenalty> penalties = getPenalties();
        for (CEOverActionPenalty penalty : penalties) {
            final CEConstants.CEPenaltyType penaltyType = penalty.getPenaltyType();
            // Safe to unbox, since every penalty type was given 0 above.
            final int currentRuns = penaltyExtras.get(penaltyType);
            penaltyExtras.put(penaltyType, penalty.getPoints() + currentRuns);
        }
        return penaltyExtras;
    }

    private long parseExternalReference(@NotNull final String jsonKey, @NotNull final JSONObject statsJson) {
        try {
            final String externalReference = statsJson.optString(jsonKey);
            if (externalReference.length() != 0) {
                return Long.parseLong(externalReference);
            }
        } catch (NumberFormatException e) {
            LogManager.w(this, e);
        }
        return 0L;
    }

    public int getOverIndex() {
        return overIndex;
    }

    public int getLegalBallsBowledInCurrentOver() {
        return legalBallsBowledInCurrentOver;
    }

    public int getIndex() {
        return index;
    }

    public CEConstants.CEEndInningsType getEndState() {
        return endState;
    }

    /**
     * Returns the stored CETeam's db id, while getBattingTeam resolves the team through its engine
     * id instead.
     */
    public long getBattingTeamId() {
        return battingTeam.getDbId();
    }

    public long getBowlingTeamId() {
        return bowlingTeam.getDbId();
    }

    /**
     * Resolves to a MatchTeam of the engine's current match, so the result reflects that match's
     * team objects.
     */
    public MatchTeam getBattingTeam() {
        return getTeam(battingTeam.getEngineId());
    }

    public CETeam getBattingCeTeam() {
        return battingTeam;
    }

    public CETeam getBowlingCeTeam() {
        return bowlingTeam;
    }

    public MatchTeam getBowlingTeam() {
        return getTeam(bowlingTeam.getEngineId());
    }

    public boolean isLastManStanding() {
        return isLastManStanding;
    }

    /**
     * True when the home team's engine id equals the stored batting team's engine id.
     */
    public boolean isHomeTeamBatting() {
        return CricEngine.getInstance().getMatch().getHomeTeam().getEngineId() == battingTeam.getEngineId();
    }

    /**
     * Turns an innings end type into display text from the app's string resources; overNum and
     * legalballsBowled are used only for finished overs.
     */
    public static String getEndTypeString(final CEConstants.CEEndInningsType endInningsType, final int overNum, final int legalballsBowled) {
        String endTypeString = "";

        final Context context = AppManager.getInstance().getApplicationContext();

        switch (endInningsType) {
            case CE_END_INNINGS_ABANDON:
                endTypeString = context.getString(R.string.innings_end_abandon);
                break;
            case CE_END_INNINGS_ALL_OUT:
                endTypeString = context.getString(R.string.innings_end_all_out);
                break;
            case CE_END_INNINGS_CLOSED:
                endTypeString = context.getString(R.string.innings_end_closed);
                break;
            case CE_END_INNINGS_DECLARED:
                endTypeString = context.getString(R.string.innings_end_declared);
                break;
            case CE_END_INNINGS_FINISHED_OVERS:
                // The finished-overs resource is filled with overNum then legalballsBowled in that
                // order, so overs 19 and balls 4 go into its first and second placeholders.
                endTypeString = String.format(context.getString(R.string.innings_end_finished_overs), overNum, legalballsBowled);
                break;
            case CE_END_INNINGS_FORFEIT:
                endTypeString = context.getString(R.string.innings_end_forfeit);
                break;
            // Any end type without a case here gives the empty string.
            default:
                break;
        }

        return endTypeString;
    }

    public CEConstants.CEInningsState getInningsState() {
        return inningsState;
    }
}
