/*
 * Rebuilds a read-only record of one fall of wicket or retirement from JSON whose keys all start
 * with "CEWicketStats.". The constructor reads the team totals and over position at that moment,
 * the not-out partner's runs, an optional retire type and two optional player records. It then
 * rebuilds the nested action through the over-action factory. Getters only read these values, and
 * the dismissed player is taken from that stored action.
 */
package nz.co.dalrelin.android.crichq.engine.stats.gamestats;

import java.io.Serializable;

import nz.co.dalrelin.android.crichq.engine.CEConstants;
import nz.co.dalrelin.android.crichq.engine.CricEngine;
import nz.co.dalrelin.android.crichq.engine.actions.CEOverAction;
import nz.co.dalrelin.android.crichq.engine.actions.CEOverActionRetire;
import nz.co.dalrelin.android.crichq.engine.actions.CEOverActionWicketBall;
import nz.co.dalrelin.android.crichq.match.model.MatchPlayer;
import nz.co.dalrelin.android.crichq.util.UncheckedThrow;

import org.jetbrains.annotations.NotNull;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("unused")
public class CEWicketStats implements Serializable {
    private static final String CLASS_JSON_KEY = "CEWicketStats";

    private static final String ORDER_JSON_KEY = CLASS_JSON_KEY + ".order";
    private static final String OVERS_JSON_KEY = CLASS_JSON_KEY + ".overs";
    private static final String RUNS_JSON_KEY = CLASS_JSON_KEY + ".runs";
    private static final String WICKETS_JSON_KEY = CLASS_JSON_KEY + ".wickets";
    private static final String NOT_OUT_BATSMAN_RUNS_JSON_KEY = CLASS_JSON_KEY + ".notOutBatsmanRuns";
    private static final String OUT_EVENT_TYPE_JSON_KEY = CLASS_JSON_KEY + ".outEventType";
    private static final String OUT_ACTION_JSON_KEY = CLASS_JSON_KEY + ".outAction";
    private static final String LEGAL_BALLS_BOWLED_IN_CURRENT_OVER_JSON_KEY = CLASS_JSON_KEY + ".legalBallsBowledInCurrentOver";
    private static final String RETIRE_TYPE_JSON_KEY = CLASS_JSON_KEY + ".retireType";
    private static final String NOT_OUT_BATSMAN_JSON_KEY = CLASS_JSON_KEY + ".notOutBatsman";
    private static final String OUT_BATSMAN_JSON_KEY = CLASS_JSON_KEY + ".outBatsman";

    private final int order;
    private final int overs;
    private final int runs;
    private final int wickets;
    private final int notOutBatsmanRuns;
    private final CEConstants.CEOverActionType outEventType;
    /**
     * Legal balls bowled in the over under way, paired with overs; it is read from the
     * legalBallsBowledInCurrentOver key.
     */
    private final int overBalls;
    /**
     * This field and the two players are not final because each stays null when its key is absent.
     */
    private CEConstants.CERetireType retireType;
    private CEPlayer outBatsman;
    private CEPlayer notOutBatsman;

    private final CEOverAction actionStats;

    public CEWicketStats(String serializedStatsString) {
        this(CricEngine.stringToJsonObject(serializedStatsString));
    }

    public CEWicketStats(@NotNull JSONObject statsJson) {
        // optInt turns a missing numeric key into 0 instead of failing, so a partial object still
        // builds.
        order = statsJson.optInt(ORDER_JSON_KEY);
        overs = statsJson.optInt(OVERS_JSON_KEY);
        runs = statsJson.optInt(RUNS_JSON_KEY);
        wickets = statsJson.optInt(WICKETS_JSON_KEY);
        notOutBatsmanRuns = statsJson.optInt(NOT_OUT_BATSMAN_RUNS_JSON_KEY);
        outEventType = CEConstants.CEOverActionType.lookup(statsJson.optInt(OUT_EVENT_TYPE_JSON_KEY));
        overBalls = statsJson.optInt(LEGAL_BALLS_BOWLED_IN_CURRENT_OVER_JSON_KEY);

        // isNull is true both for an absent key and for an explicit JSON null, so in either case
        // no lookup runs and retireType stays null.
        if (!statsJson.isNull(RETIRE_TYPE_JSON_KEY)) {
            retireType = CEConstants.CERetireType.lookup(statsJson.optInt(RETIRE_TYPE_JSON_KEY));
        }

        if(!statsJson.isNull(OUT_BATSMAN_JSON_KEY)) {
            outBatsman = new CEPlayer(statsJson.optJSONObject(OUT_BATSMAN_JSON_KEY));
        }

        if(!statsJson.isNull(NOT_OUT_BATSMAN_JSON_KEY)){
            notOutBatsman = new CEPlayer(statsJson.optJSONObject(NOT_OUT_BATSMAN_JSON_KEY));
        }

        // Unlike the fields above, the action object is required: getJSONObject throws when the
        // key is missing or does not hold an object.
        try {
            JSONObject jActionStats = statsJson.getJSONObject(OUT_ACTION_JSON_KEY);
            actionStats = CEOverAction.createOverAction(jActionStats);
        } catch (JSONException e) {
            // The throw keeps the final actionStats definitely assigned on every path that
            // completes, and passes the parse error on unchecked.
            throw UncheckedThrow.throwUncheckedWithLog(this, e);
        }
    }

    public int getOrder() {
        return order;
    }

    public int getOvers() {
        return overs;
    }

    public int getOverBalls() {
        return overBalls;
    }

    public int getRuns() {
        return runs;
    }

    public int getWickets() {
        return wickets;
    }

    public int getNotOutBatsmanRuns() {
        return notOutBatsmanRuns;
    }

    public CEConstants.CEOverActionType getOutEventType() {
        return outEventType;
    }

    public CEOverAction getActionStats() {
        return actionStats;
    }

    /**
     * A wicket-ball action gives its out batsman, and any other action is read as a retirement;
     * the outBatsman field parsed in the constructor is not used here.
     */
    public MatchPlayer getOutBatsman() {
        CEOverAction stats = getActionStats();
        return (stats instanceof CEOverActionWicketBall) ?
                ((CEOverActionWicketBall) getActionStats()).getOutBatsman() :
                ((CEOverActionRetire) getActionStats()).getRetiredBatsman();
    }

    public CEConstants.CERetireType getRetireType() {
        return retireType;
    }
}
