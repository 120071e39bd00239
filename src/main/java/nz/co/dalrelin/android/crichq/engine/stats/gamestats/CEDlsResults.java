/*
 * Immutable snapshot of DLS results parsed from the engine's JSON, given either as a string
 * converted by CricEngine.stringToJsonObject or as a JSONObject, with keys prefixed
 * "CEDlsResults.". Every field is set once in the constructor through opt* readers, so missing
 * keys yield 0, false or NaN instead of an exception. toJson re-emits a subset under snake_case
 * keys: par, target and projected scores, the in-effect flag, overs remaining and the target run
 * rate, with the -1 sentinel mapped to null. Other fields, such as runs to win and winning margin,
 * are reached only through getters.
 */
package nz.co.dalrelin.android.crichq.engine.stats.gamestats;

import java.util.Locale;

import nz.co.dalrelin.android.crichq.engine.CricEngine;

import org.jetbrains.annotations.Nullable;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("unused")
public class CEDlsResults {

    // String constants
    private static final String CLASS_JSON_KEY = "CEDlsResults";
    private static final String PAR_SCORE_JSON_KEY = CLASS_JSON_KEY + ".parScore";
    private static final String TARGET_SCORE_JSON_KEY = CLASS_JSON_KEY + ".targetScore";
    private static final String DWL_IN_EFFECT_JSON_KEY = CLASS_JSON_KEY + ".inEffect";
    private static final String OVERS_REMAINING_INCLUDING_BREAKS_JSON_KEY = CLASS_JSON_KEY + ".oversRemainingIncludingBreaks";
    private static final String OVERS_USED_INCLUDING_BREAK_JSON_KEY = CLASS_JSON_KEY + ".oversUsedIncludingBreaks";
    private static final String PROJECTED_SCORE_JSON_KEY = CLASS_JSON_KEY + ".projectedScore";
    private static final String VALID_RESULT_JSON_KEY = CLASS_JSON_KEY + ".validResult";
    private static final String RUNS_TO_WIN_PER_OVER_AVERAGE_JSON_KEY = CLASS_JSON_KEY + ".runsToWinPerOverAverage";
    private static final String RUNS_TO_WIN_PER_OVER_JSON_KEY = CLASS_JSON_KEY + ".runsToWinPerOver";
    private static final String RUNS_TO_WIN_JSON_KEY = CLASS_JSON_KEY + ".runsToWin";
    private static final String WINNING_BY_JSON_KEY = CLASS_JSON_KEY + ".winningBy";
    private static final String SHOW_RESULTS_JSON_KEY = CLASS_JSON_KEY + ".showResults";

    // Keys for the JSON produced by toJson()
    private static final String JKEY_TARGET_SCORE = "target_score";
    private static final String JKEY_PAR_SCORE = "par_score";
    private static final String JKEY_PROJECTED_SCORE = "projected_score";
    private static final String JKEY_TARGET_RUN_RATE = "target_run_rate";
    private static final String JKEY_OVERS_REMAINING = "overs_remaining";
    private static final String JKEY_IS_DWL_IN_EFFECT = "is_dwl_in_effect";

    private final int parScore;
    private final int targetScore;
    private final boolean dwlInEffect;
    private final float oversRemainingIncludingBreaks;
    private final int projectedScore;

    private final boolean validResult;
    private final float runsToWinPerOverAverage;
    private final float runsToWinPerOver;
    private final int oversUsedIncludingBreaks;
    private final int runsToWin;
    private final int winningBy;
    private final boolean showResults;

    /**
     * Overload for engine output that is still in string form; it delegates to the JSONObject
     * constructor after conversion.
     */
    public CEDlsResults(String dwlResultsJson) {
        this(CricEngine.stringToJsonObject(dwlResultsJson));
    }

    public CEDlsResults(JSONObject dwlResultsJson) {
        this.parScore = dwlResultsJson.optInt(PAR_SCORE_JSON_KEY);
        this.targetScore = dwlResultsJson.optInt(TARGET_SCORE_JSON_KEY);
        this.projectedScore = dwlResultsJson.optInt(PROJECTED_SCORE_JSON_KEY);

        this.validResult = dwlResultsJson.optBoolean(VALID_RESULT_JSON_KEY, false);
        // optDouble yields NaN for a missing or non-numeric value, and the float cast keeps it
        // NaN.
        this.runsToWinPerOverAverage = (float) dwlResultsJson.optDouble(RUNS_TO_WIN_PER_OVER_AVERAGE_JSON_KEY);
        this.runsToWinPerOver = (float) dwlResultsJson.optDouble(RUNS_TO_WIN_PER_OVER_JSON_KEY);
        this.oversUsedIncludingBreaks = dwlResultsJson.optInt(OVERS_USED_INCLUDING_BREAK_JSON_KEY);
        this.runsToWin = dwlResultsJson.optInt(RUNS_TO_WIN_JSON_KEY);
        this.winningBy = dwlResultsJson.optInt(WINNING_BY_JSON_KEY);
        this.showResults = dwlResultsJson.optBoolean(SHOW_RESULTS_JSON_KEY, false);

        this.oversRemainingIncludingBreaks = (float) dwlResultsJson.optDouble(OVERS_REMAINING_INCLUDING_BREAKS_JSON_KEY);
        this.dwlInEffect = dwlResultsJson.optBoolean(DWL_IN_EFFECT_JSON_KEY, false);
    }

    public JSONObject toJson() throws JSONException {
        var dwlJsonObj = new JSONObject();
        // Each score passes through prePutDwlInteger; putting null removes the key in org.json, so
        // a parScore of -1 leaves no par_score entry, while 152 writes par_score as 152.
        dwlJsonObj.put(JKEY_PAR_SCORE, prePutDwlInteger(this.parScore));
        dwlJsonObj.put(JKEY_TARGET_SCORE, prePutDwlInteger(this.targetScore));
        dwlJsonObj.put(JKEY_IS_DWL_IN_EFFECT, this.dwlInEffect);
        // Locale.US fixes the decimal point, so 7.5f is written as the string "7.50" whatever the
        // device locale; this value is sent as text, not as a number.
        dwlJsonObj.put(JKEY_OVERS_REMAINING, String.format(Locale.US,"%.2f", this.oversRemainingIncludingBreaks));
        dwlJsonObj.put(JKEY_PROJECTED_SCORE, prePutDwlInteger(this.projectedScore));

        // A value of -1 means not valid
        dwlJsonObj.put(JKEY_TARGET_RUN_RATE, this.runsToWinPerOver == -1.0f ? null : this.runsToWinPerOver);

        return dwlJsonObj;
    }

    /**
     * Boxes the value so the Object overload of put is chosen, returning null only for -1; 0 and
     * other negatives pass through unchanged.
     */
    @Nullable
    private Integer prePutDwlInteger(int value) {
        return value == -1 ? null : value;
    }

    /**
     * Getters return the raw engine values, including the -1 sentinel that toJson drops.
     */
    public int getParScore() {
        return parScore;
    }

    public int getTargetScore() {
        return targetScore;
    }

    public int getProjectedScore() {
        return projectedScore;
    }

    public boolean isValidResult() {
        return validResult;
    }

    public float getRunsToWinPerOverAverage() {
        return runsToWinPerOverAverage;
    }

    public float getRunsToWinPerOver() {
        return runsToWinPerOver;
    }

    public int getOversUsedIncludingBreaks() {
        return oversUsedIncludingBreaks;
    }

    public int getRunsToWin() {
        return runsToWin;
    }

    public int getWinningBy() {
        return winningBy;
    }

    public boolean isShowResults() {
        return showResults;
    }

    public float getOversRemainingIncludingBreaks() {
        return oversRemainingIncludingBreaks;
    }

    public boolean isDwlInEffect() {
        return dwlInEffect;
    }
}
