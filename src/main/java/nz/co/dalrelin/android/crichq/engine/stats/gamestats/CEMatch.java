/*
 * Rebuilds a match from its stored JSON: a list of CEInnings with one entry per array element, a
 * CEDlsResults object and the index of the active innings. All loading happens in the constructor;
 * afterwards callers read only the index and the innings list.
 */
package nz.co.dalrelin.android.crichq.engine.stats.gamestats;

import java.util.ArrayList;
import java.util.List;

import nz.co.dalrelin.android.crichq.engine.CricEngine;
import nz.co.dalrelin.android.crichq.util.UncheckedThrow;

import org.jetbrains.annotations.NotNull;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CEMatch {

    /**
     * Stats for a match (or game) between two teams.
     */

    @NotNull
    private final List<CEInnings> innings = new ArrayList<>();

    private CEDlsResults dlsResults;

    // index of the active innings
    private int activeInningsIndex;

    private static final String CLASS_JSON_KEY = "CEMatch";
    private static final String INNINGS_JSON_KEY = CLASS_JSON_KEY + ".innings";
    private static final String DLS_RESULTS_JSON_KEY = CLASS_JSON_KEY + ".dlsResults";
    private static final String CURRENT_ACTIVE_INNINGS_INDEX_JSON_KEY = CLASS_JSON_KEY + ".currentActiveInningsIndex";

    public CEMatch(String statsJsonString) {
        this(CricEngine.stringToJsonObject(statsJsonString));
    }

    public CEMatch(@NotNull JSONObject statsJson) {

        try {

            JSONArray inningsArray = statsJson.optJSONArray(INNINGS_JSON_KEY);
            // A missing innings array leaves the list empty rather than failing.
            if (inningsArray != null) {
                for (int i = 0; i < inningsArray.length(); i++) {
                    JSONObject currentInnings = inningsArray.getJSONObject(i);
                    innings.add(new CEInnings(currentInnings));
                }
            }

            // Unlike the innings array, the DLS results key is required. getJSONObject throws when
            // it is absent, and the catch below passes the JSONException to UncheckedThrow.
            dlsResults = new CEDlsResults(statsJson.getJSONObject(DLS_RESULTS_JSON_KEY));

            // Defaults to 0 when absent and is not checked against the size of innings.
            activeInningsIndex = statsJson.optInt(CURRENT_ACTIVE_INNINGS_INDEX_JSON_KEY);

        } catch (JSONException e) {
            throw UncheckedThrow.throwUncheckedWithLog(this, e);
        }
    }

    public int getActiveInningsIndex() {
        return activeInningsIndex;
    }

    @NotNull
    public List<CEInnings> getInnings() {
        // Returns the field itself, so changes made by the caller show up in this match.
        return innings;
    }

}
