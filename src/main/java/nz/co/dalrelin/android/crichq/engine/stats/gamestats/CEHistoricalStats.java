/*
 * Runs and wickets read from engine JSON under "CEHistoricalStats."-prefixed keys, each defaulting
 * to 0, and formatted as a score string.
 */
package nz.co.dalrelin.android.crichq.engine.stats.gamestats;

import nz.co.dalrelin.android.crichq.account.AppManager;
import nz.co.dalrelin.android.crichq.engine.CricEngine;

import org.json.JSONObject;

public class CEHistoricalStats {

    private static final String CLASS_JSON_KEY = "CEHistoricalStats";
    private static final String RUNS_JSON_KEY = CLASS_JSON_KEY + ".runs";
    private static final String WICKETS_JSON_KEY = CLASS_JSON_KEY + ".wickets";

    private final int runs;
    private final int wickets;

    public CEHistoricalStats(JSONObject statsJson) {
        this.runs = statsJson.optInt(RUNS_JSON_KEY);
        this.wickets = statsJson.optInt(WICKETS_JSON_KEY);
    }

    public int getRuns() {
        return this.runs;
    }

    public int getWickets() {
        return this.wickets;
    }

    public String getScore() {
        // need to check for run/wicket inversion
        var matchType = CricEngine.getInstance().getMatchType();
        // Match type and inversion setting are read from singletons on each call; with 145 runs
        // and 3 wickets this gives "145/3", "3/145" when inversion is on, or "145" when wickets
        // are not dismissals.
        if (matchType.isWicketIsDismissal()) {
            if (AppManager.getInstance().isInvertRunsAndWicketsOn()) {
                return wickets + "/" + runs;
            } else {
                return runs + "/" + wickets;
            }
        }
        return String.valueOf(runs);
    }
}
