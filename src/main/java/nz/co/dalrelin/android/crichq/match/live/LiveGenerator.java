/*
 * Builds the JSON payloads for live match syncing from the CricEngine singleton, and holds no
 * state of its own, so each call re-reads the engine. toInitialJson wraps only the match's initial
 * live JSON under "match". toJson starts from the match's own live JSON, and toLiveJson then adds
 * engine data to that same object: DLS results, an innings summary and a scorecard for each
 * started innings, and current-over, target and player-position fields once the first innings has
 * started. Each innings summary comes from inningsToLiveJson, and each scorecard comes from
 * toLiveScorecard, which pairs the batting and bowling objects made by the two create methods.
 */
package nz.co.dalrelin.android.crichq.match.live;

import java.util.List;
import java.util.Locale;

import nz.co.dalrelin.android.crichq.engine.CEConstants;
import nz.co.dalrelin.android.crichq.engine.CricEngine;
import nz.co.dalrelin.android.crichq.engine.LiveSnapshot;
import nz.co.dalrelin.android.crichq.engine.stats.gamestats.CEDlsResults;
import nz.co.dalrelin.android.crichq.engine.stats.gamestats.CEInningsStats;
import nz.co.dalrelin.android.crichq.engine.stats.gamestats.CENote;
import nz.co.dalrelin.android.crichq.engine.stats.gamestats.CEOver;
import nz.co.dalrelin.android.crichq.engine.stats.playerstats.CEBatsmanStats;
import nz.co.dalrelin.android.crichq.engine.stats.playerstats.CEBowlerStats;
import nz.co.dalrelin.android.crichq.match.model.Match;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LiveGenerator {

    /**
     * Key names shared by the match, innings and scorecard objects; the server reads the payload
     * by these exact strings.
     */
    private static final String MATCH = "match";
    private static final String INNINGS = "innings";
    private static final String SCORECARDS = "scorecards";
    private static final String CURRENT_OVER_INDEX = "currentOverIndex";

    private static final String ORDER = "order";
    private static final String BATTING = "batting";
    private static final String BOWLING = "bowling";
    private static final String TEAM_NAME = "teamName";
    private static final String PLAYERS = "players";
    private static final String FALL_OF_WICKET = "fallOfWicket";
    private static final String EXTRAS = "extras";
    private static final String DISPLAY_STRING = "displayString";
    private static final String TOTAL = "total";
    private static final String NOTES = "notes";

    private static final String MARQUEE = "marquee";
    private static final String MATCH_STRING = "matchString";
    private static final String MATCH_STATUS = "matchStatus";
    private static final String CURRENT_INNING_STATUS = "currentInningStatus";
    private static final String CURRENT_INNING_INDEX = "currentInningIndex";
    private static final String CURRENT_RPO = "currentRPO";
    private static final String CURRENT_OVER = "currentOver";
    private static final String CURRENT_BALL_INDEX = "currentBallIndex";
    private static final String TARGET_RUNS = "targetRuns";
    private static final String TARGET_RUN_RATE = "targetRunRate";
    private static final String TARGET_RUNS_LEAD = "targetRunsLead";
    private static final String OVERS = "overs";
    private static final String TOTAL_OVERS = "totalOvers";
    private static final String OVERS_BOWLED_REMAINING = "oversBowledRemaining";
    private static final String DUCKWORTH_LEWIS = "duckworth_lewis";
    private static final String OVERS_REDUCED_TO = "overs_reduced_to";
    private static final String CURRENT_FACING_BATSMAN_INDEX = "currentFacingBatsmanIndex";
    private static final String CURRENT_NON_FACING_BATSMAN_INDEX = "currentNonFacingBatsmanIndex";
    private static final String CURRENT_FACING_BOWLER_INDEX = "currentFacingBowlerIndex";
    private static final String CURRENT_NON_FACING_BOWLER_INDEX = "currentNonFacingBowlerIndex";
    private static final String CURRENT_ACTIVE_BATSMAN_UI_INDEX = "currentActiveBatsmanUIIndex";
    private static final String CURRENT_ACTIVE_BOWLER_UI_INDEX = "currentActiveBowlerUIIndex";
    private static final String PREVIOUS_OVERS = "previousOvers";
    private static final String END_STATUS = "endStatus";
    private static final String PAUSE_STATUS = "pauseStatus";
    private static final String RPO = "rpo";
    private static final String BOWLING_TEAM = "bowlingTeam";
    private static final String BATTING_TEAM = "battingTeam";
    private static final String BOWLING_TEAM_SERVER_ID = "bowlingTeamId";
    private static final String BATTING_TEAM_SERVER_ID = "battingTeamId";
    private static final String RUNS = "runs";
    private static final String WICKETS = "wickets";
    private static final String FOLLOW_ON = "followOn";
    private static final String OVER_BALLS = "overBalls";

    /**
     * LiveManager sends this payload when the match has no backend id yet, so it carries no engine
     * scoring data.
     */
    public JSONObject toInitialJson() throws JSONException {
        Match match = CricEngine.getInstance().getMatch();
        return new JSONObject().put(MATCH, match.toInitialLiveJson());
    }

    /**
     * The order matters: match.toLiveJson builds the base object first, and toLiveJson then puts
     * engine values into it, so any key written by both ends up with the engine value.
     */
    public JSONObject toJson() throws JSONException {
        CricEngine cricEngine = CricEngine.getInstance();
        //json data about the match
        Match match = cricEngine.getMatch();
        //create the initial match JSON object
        JSONObject matchJson = match.toLiveJson();
        //update match with live engine data
        toLiveJson(matchJson);
        //match
        return new JSONObject().put(MATCH, matchJson);
    }

    /**
     * Mutates matchJson in place and returns nothing; keys under a skipped condition are left as
     * the match JSON had them.
     */
    private void toLiveJson(JSONObject matchJson) throws JSONException {
        CricEngine cricEngine = CricEngine.getInstance();
        //get last active innings index as this is the innings we want to live sync
        int activeInningsIndex = cricEngine.getLastActiveInningsIndex();

        //put DLS stats in the JSON first before anything else
        CEDlsResults dlsResults = cricEngine.getEngineDlsResults();
        // DLS data is added only when the engine reports a valid result; otherwise no
        // duckworth_lewis key is written here.
        if(dlsResults.isValidResult())
        {
            matchJson.put(DUCKWORTH_LEWIS, dlsResults.toJson());
        }

        // overs_reduced_to is only computed for match types the engine treats as one-innings.
        if(cricEngine.getMatchType().isOneInningsMatch())
        {
            matchJson.put(OVERS_REDUCED_TO, cricEngine.calculateOversReducedTo());
        }

        //make scorecards and innings arrays for the match JSON object
        JSONArray scorecardsJson = new JSONArray();
        // The innings and scorecards arrays are appended in the same branch, so position i in one
        // always describes the same innings as position i in the other.
        JSONArray inningsJsonArray = new JSONArray();

        //go through all the innings that have started
        for(int iInningsIndex = 0; iInningsIndex <= activeInningsIndex; iInningsIndex++)
        {
            //only make jsons for innings that have started
            if(cricEngine.hasInningsStarted(iInningsIndex)) {
                JSONObject inningsJson = inningsToLiveJson(iInningsIndex);
                inningsJsonArray.put(inningsJson);
                //live scorecards
                JSONObject scorecardJson = toLiveScorecard(iInningsIndex);
                scorecardsJson.put(scorecardJson);
            }
        }
        //put innings array into the match json
        if(inningsJsonArray.length()>0) matchJson.put(INNINGS, inningsJsonArray);
        //put scorecards into the match json
        if(scorecardsJson.length()>0) matchJson.put(SCORECARDS, scorecardsJson);

        //only if first innings has started do we care about current over info
        if(cricEngine.hasFirstInningsStarted()) {
            CEOver currentOver = cricEngine.getCurrentEngineOver();
            int currentOverIndex = currentOver.getOverIndex();
            int overLegalDeliveries = currentOver.getNumLegalDeliveries();
            int oversInInnings = cricEngine.getOversInActiveInnings();
            CEConstants.CEInningsState currentInningState = cricEngine.getInningsStateByInningsIndex(activeInningsIndex);

            // Target runs, lead flag and required rate are reported only while the final innings
            // has not ended.
            if(!cricEngine.hasFinalInningsEnded(currentInningState)) {
                //report the target run data while the final innings is still going
                matchJson.put(TARGET_RUNS, cricEngine.getTargetRuns());
                matchJson.put(TARGET_RUNS_LEAD, cricEngine.isBattingTeamLeading());
                // Locale.US makes the decimal separator a dot regardless of device locale; for
                // example, 7.456 becomes "7.46".
                matchJson.put(TARGET_RUN_RATE, String.format(Locale.US, "%.2f",cricEngine.getTargetRunRate()));
            }

            // An innings over count of zero is sent as JSON null rather than 0.
            matchJson.put(TOTAL_OVERS, oversInInnings == 0 ? JSONObject.NULL : Integer.valueOf(oversInInnings));
            //overs bowled remaining
            int rainOvers = cricEngine.getOversLost();
            // Remaining overs minus overs lost, clamped at zero on the next step, then reduced by
            // one if the current over still has legal balls left. For example, 10 remaining minus
            // 2 lost gives 8; with 4 balls left in the over, that becomes 7, sent as "7.4".
            int expectedOvers = cricEngine.getRemainingOvers() - rainOvers;
            int totalRemainingOverBalls = currentOver.getRemainingLegalDeliveries();

            expectedOvers = expectedOvers < 0 ? 0 : expectedOvers;
            //if there are still some legal balls left in the current over, then take one away from the expected overs
            expectedOvers -= totalRemainingOverBalls > 0 ? 1 : 0;

            matchJson.put(OVERS_BOWLED_REMAINING, oversInInnings == 0 ? JSONObject.NULL : String.format(Locale.US, "%d.%d", expectedOvers, totalRemainingOverBalls));

            // The ball index is the count of legal deliveries already bowled in the current over,
            // so wides and no-balls do not advance it.
            matchJson.put(CURRENT_BALL_INDEX, overLegalDeliveries);
            //add the current over json to the match
            matchJson.put(CURRENT_OVER, currentOver.toLiveJson());
            //set current rpo
            CEInningsStats inningsStats = cricEngine.getEngineInningsStats(activeInningsIndex);
            matchJson.put(CURRENT_RPO, inningsStats.getRpoDisplay());
            //set the current state of the active innings
            matchJson.put(CURRENT_INNING_STATUS, 1);
            //add the current over index to the match
            matchJson.put(CURRENT_OVER_INDEX, currentOverIndex);
            //add the current active innings index to the match
            matchJson.put(CURRENT_INNING_INDEX, activeInningsIndex);
            List<CEBatsmanStats> batsmanStatsList = cricEngine.getAllBatsmanStats(activeInningsIndex);
            List<CEBowlerStats> bowlerStatsList = cricEngine.getAllBowlerStats(activeInningsIndex);
            // These indices are positions within the lists from getAllBatsmanStats and
            // getAllBowlerStats for the active innings. Those are the same calls that build the
            // scorecard players arrays, so a client can use them to pick out the current players.
            matchJson.put(CURRENT_FACING_BATSMAN_INDEX, cricEngine.getPlayerIndex(batsmanStatsList, cricEngine.getFacingBatsmanEngineId()));
            matchJson.put(CURRENT_NON_FACING_BATSMAN_INDEX, cricEngine.getPlayerIndex(batsmanStatsList, cricEngine.getNonFacingBatsmanEngineId()));
            matchJson.put(CURRENT_FACING_BOWLER_INDEX, cricEngine.getPlayerIndex(bowlerStatsList, cricEngine.getBowlerEngineId()));
            matchJson.put(CURRENT_NON_FACING_BOWLER_INDEX, cricEngine.getPlayerIndex(bowlerStatsList, cricEngine.getOppositeBowlerEngineId()));

            JSONArray oversJsonArray = new JSONArray();
            LiveSnapshot liveSnapshot = cricEngine.getLiveUploadSnapshot();
            List<CEOver> previousOverList = liveSnapshot.getPreviousOvers();
            // Previous overs are numbered counting down from currentOverIndex - 1 in list order.
            // For example, with currentOverIndex 5 and three snapshot overs, the orders are 4, 3
            // and 2.
            int order_index = currentOverIndex-1;
            for(CEOver overs : previousOverList)
            {
                JSONObject overJson = overs.toLiveJson();
                overJson.put(ORDER, order_index--);
                oversJsonArray.put(overJson);
            }
            matchJson.put(PREVIOUS_OVERS, oversJsonArray);
        }

        //match ticker tape
        String tickerTape = cricEngine.getTickerTape();
        // The same ticker-tape text is sent under both matchString and marquee.
        matchJson.put(MATCH_STRING, tickerTape);
        matchJson.put(MARQUEE, tickerTape);
        //set the current match state
        matchJson.put(MATCH_STATUS, cricEngine.getMatch().getStatus());
        matchJson.put(FOLLOW_ON, cricEngine.isFollowOn());

        // Both UI indices are always sent as 0 here.
        matchJson.put(CURRENT_ACTIVE_BATSMAN_UI_INDEX, 0);
        matchJson.put(CURRENT_ACTIVE_BOWLER_UI_INDEX, 0);
    }

    /**
     * Builds one innings summary from the engine's stats for that innings. The summary covers end
     * type, over count, legal balls in the last over, run rate, team names and server ids, runs,
     * wickets and notes.
     */
    private JSONObject inningsToLiveJson(int inningsIndex) throws JSONException {
        CricEngine cricEngine = CricEngine.getInstance();
        CEInningsStats inningsStats = cricEngine.getEngineInningsStats(inningsIndex);
        //create statistics json for innings
        JSONObject inningsJson = new JSONObject();
        //create the end status
        inningsJson.put(END_STATUS, cricEngine.getEndInningsType(inningsIndex).getValue());
        //create the pause status
        inningsJson.put(PAUSE_STATUS, null);
        inningsJson.put(OVERS, inningsStats.getOvers());
        // overs and overBalls together describe a partial over. For example, 12 overs plus 3 legal
        // balls in the last over reads as 12.3.
        inningsJson.put(OVER_BALLS, cricEngine.getLastOverByInningsIndex(inningsIndex).getNumLegalDeliveries());
        inningsJson.put(RPO, inningsStats.getRpoDisplay());
        // The bowling and batting teams are looked up again for each field; the names use the long
        // display form and the ids use the team's server id.
        inningsJson.put(BOWLING_TEAM, cricEngine.getBowlingTeamByInningsIndex(inningsIndex).getMatchTeam().getLongDisplayName());
        inningsJson.put(BATTING_TEAM, cricEngine.getBattingTeamByInningsIndex(inningsIndex).getMatchTeam().getLongDisplayName());
        inningsJson.put(BOWLING_TEAM_SERVER_ID, cricEngine.getBowlingTeamByInningsIndex(inningsIndex).getServerId());
        inningsJson.put(BATTING_TEAM_SERVER_ID, cricEngine.getBattingTeamByInningsIndex(inningsIndex).getServerId());
        inningsJson.put(RUNS, inningsStats.getRuns());
        inningsJson.put(WICKETS, inningsStats.getWickets());

        //make and add live notes
        List<CENote> noteList = cricEngine.getNotes(inningsIndex);
        JSONArray notesJson = new JSONArray();
        // Notes are serialised in the order the engine returns them; an innings with no notes
        // still gets an empty array.
        for(CENote note : noteList)
            notesJson.put(note.toJson());
        inningsJson.put(NOTES, notesJson);

        return inningsJson;
    }

    /**
     * Pairs the batting and bowling objects for one innings; LiveGenerator puts one of these per
     * started innings.
     */
    private JSONObject toLiveScorecard(int inningsIndex) throws JSONException {

        JSONObject batting = createLiveBattingJson(inningsIndex);
        JSONObject bowling = createLiveBowlingJson(inningsIndex);

        JSONObject jsonScorecard = new JSONObject();
        jsonScorecard.put(BATTING, batting);
        jsonScorecard.put(BOWLING, bowling);

        return jsonScorecard;
    }

    /**
     * Batting players are serialised in the engine's list order, which is the order the batsman
     * index fields refer to. Fall of wicket comes straight from the engine, and extras carry both
     * a summary string and a numeric total.
     */
    private JSONObject createLiveBattingJson(int inningsIndex) throws JSONException {
        CricEngine cricEngine = CricEngine.getInstance();
        List<CEBatsmanStats> batsmanStatsList = cricEngine.getAllBatsmanStats(inningsIndex);
        CEInningsStats inningsStats = cricEngine.getEngineInningsStats(inningsIndex);

        JSONArray playersArray = new JSONArray();
        for(CEBatsmanStats bStats : batsmanStatsList)
        {
            playersArray.put(bStats.toLiveJson());
        }

        JSONObject battingJson = new JSONObject();
        battingJson.put(TEAM_NAME, cricEngine.getBattingTeamByInningsIndex(inningsIndex).getMatchTeam().getLongDisplayName());
        battingJson.put(FALL_OF_WICKET, cricEngine.getFallOfWicket(inningsIndex));

        JSONObject extrasJson = new JSONObject();
        String extrasDisplay = inningsStats.getExtrasSummary();
        extrasJson.put(DISPLAY_STRING, extrasDisplay);
        extrasJson.put(TOTAL, inningsStats.getExtraPoints());

        battingJson.put(EXTRAS, extrasJson);
        battingJson.put(PLAYERS, playersArray);

        return battingJson;
    }

    /**
     * Bowling has no extras or fall-of-wicket data; it holds only the team name and players in the
     * engine's list order.
     */
    private JSONObject createLiveBowlingJson(int inningsIndex) throws JSONException {
        CricEngine cricEngine = CricEngine.getInstance();
        JSONArray playersArray = new JSONArray();
        List<CEBowlerStats> bowlerStatsList = cricEngine.getAllBowlerStats(inningsIndex);
        for(CEBowlerStats bStats : bowlerStatsList)
        {
            playersArray.put(bStats.toLiveJson());
        }
        JSONObject bowlingJson = new JSONObject();
        bowlingJson.put(TEAM_NAME, cricEngine.getBowlingTeamByInningsIndex(inningsIndex).getMatchTeam().getLongDisplayName());
        bowlingJson.put(PLAYERS, playersArray);

        return bowlingJson;
    }
}
