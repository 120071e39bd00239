/*
 * Immutable batting analysis for one team, read once from JSON whose keys all use the
 * CEBattingTeamAnalysisStats prefix. The constructor first reads raw counts and percentages, then
 * builds the display strings from them. Every text getter therefore returns a value fixed at
 * construction. Two formats are used: a count with a whole-number percentage, and a pair of values
 * for the two highest scores or partnerships.
 */
package nz.co.dalrelin.android.crichq.engine.stats.gamestats;

import java.util.Locale;

import nz.co.dalrelin.android.crichq.engine.CricEngine;

import org.jetbrains.annotations.NotNull;
import org.json.JSONObject;

public class CETeamAnalysisStats {

    /**
     * A highest value of 45 and a second of 32 give "45, 32".
     */
    private static final String TWO_VALUES = "%d, %d";

    /**
     * Count, then the percentage rounded to no decimals with a literal % sign: 12 and 33.4 give
     * "12 (33%)". %.0f rounds half up, so 33.5 gives "34".
     */
    private static final String PERCENT_DATA = "%d (%.0f%%)";

    /**
     * Each key below is this prefix, a dot and a field name, for example
     * "CEBattingTeamAnalysisStats.runs"; keys must match the incoming JSON exactly.
     */
    private static final String CLASS_JSON_KEY = "CEBattingTeamAnalysisStats";

    private static final String HIGHEST_BATTING_SCORE_COUNT_JSON_KEY = CLASS_JSON_KEY + ".highestBattingScoreCount";
    private static final String SECOND_HIGHEST_BATTING_SCORE_COUNT_JSON_KEY = CLASS_JSON_KEY + ".secondHighestBattingScoreCount";
    private static final String HIGHEST_BATTING_PARTNERSHIP_COUNT_JSON_KEY = CLASS_JSON_KEY + ".highestBattingPartnershipCount";
    private static final String SECOND_HIGHEST_BATTING_PARTNERSHIP_COUNT_JSON_KEY = CLASS_JSON_KEY + ".secondHighestBattingPartnershipCount";

    private static final String DOT_FACED_COUNT_JSON_KEY = CLASS_JSON_KEY + ".dotsFacedCount";
    private static final String DOTS_FACED_PERCENT_JSON_KEY = CLASS_JSON_KEY + ".dotsFacedPercent";

    private static final String MAIDEN_FACED_COUNT_JSON_KEY = CLASS_JSON_KEY + ".maidenFacedCount";
    private static final String MAIDEN_FACED_PERCENT_JSON_KEY = CLASS_JSON_KEY + ".maidenFacedPercent";

    private static final String WIDE_AND_NO_BALL_COUNT_JSON_KEY = CLASS_JSON_KEY + ".wideAndNoBallsCount";
    private static final String WIDE_AND_NO_BALL_PERCENT_JSON_KEY = CLASS_JSON_KEY + ".wideAndNoBallsPercent";

    private static final String RUNS_FROM_BOUNDARIES_COUNT_JSON_KEY = CLASS_JSON_KEY + ".runsFromBoundariesCount";
    private static final String RUNS_FROM_BOUNDARIES_PERCENT_JSON_KEY = CLASS_JSON_KEY + ".runsFromBoundariesPercent";

    private static final String BALLS_FACED_JSON_KEY = CLASS_JSON_KEY + ".ballsFaced";
    private static final String RUNS_JSON_KEY = CLASS_JSON_KEY + ".runs";
    private static final String EXTRA_POINTS_JSON_KEY = CLASS_JSON_KEY + ".extraPoints";
    private static final String WICKETS_JSON_KEY = CLASS_JSON_KEY + ".wickets";
    private static final String OVERS_FACED_JSON_KEY = CLASS_JSON_KEY + ".oversFaced";
    private static final String BALLS_BOWLED_JSON_KEY = CLASS_JSON_KEY + ".ballsBowled";

    private final int highestBattingScoreCount;
    private final int secondHighestBattingScoreCount;

    private final int highestBattingPartnershipCount;
    private final int secondHighestBattingPartnershipCount;

    private final int dotsFacedCount;
    private final float dotBallFacedPercent;

    private final int maidenFacedCount;
    private final float maidenFacedPercent;

    private final int wideAndNoBallsCount;
    private final float wideAndNoBallsPercent;

    private final int runsFromBoundariesCount;
    private final float runsFromBoundariesPercent;

    private final String dotBallsText;
    private final String maidensFacedText;
    private final String widesNoBallsFacedText;
    private final String runsFromBoundariesText;
    private final String twoHighestPartnershipsText;
    private final String twoHighestScoresText;

    public CETeamAnalysisStats(String teamAnalysisJson) {
        // Turns the string into a JSONObject through the engine helper, then delegates to the JSON
        // constructor.
        this(CricEngine.stringToJsonObject(teamAnalysisJson));
    }

    public CETeamAnalysisStats(@NotNull JSONObject teamAnalysisJson) {
        // optInt gives 0 for an absent key, so a missing count shows as 0.
        this.highestBattingScoreCount = teamAnalysisJson.optInt(HIGHEST_BATTING_SCORE_COUNT_JSON_KEY);
        this.secondHighestBattingScoreCount = teamAnalysisJson.optInt(SECOND_HIGHEST_BATTING_SCORE_COUNT_JSON_KEY);

        this.highestBattingPartnershipCount = teamAnalysisJson.optInt(HIGHEST_BATTING_PARTNERSHIP_COUNT_JSON_KEY);
        this.secondHighestBattingPartnershipCount = teamAnalysisJson.optInt(SECOND_HIGHEST_BATTING_PARTNERSHIP_COUNT_JSON_KEY);

        this.dotsFacedCount = teamAnalysisJson.optInt(DOT_FACED_COUNT_JSON_KEY);
        // optDouble gives NaN for an absent key; the value is narrowed to float, which keeps about
        // seven significant digits.
        this.dotBallFacedPercent = (float) teamAnalysisJson.optDouble(DOTS_FACED_PERCENT_JSON_KEY);

        this.maidenFacedCount = teamAnalysisJson.optInt(MAIDEN_FACED_COUNT_JSON_KEY);
        this.maidenFacedPercent = (float) teamAnalysisJson.optDouble(MAIDEN_FACED_PERCENT_JSON_KEY);

        this.wideAndNoBallsCount = teamAnalysisJson.optInt(WIDE_AND_NO_BALL_COUNT_JSON_KEY);
        this.wideAndNoBallsPercent = (float) teamAnalysisJson.optDouble(WIDE_AND_NO_BALL_PERCENT_JSON_KEY);

        this.runsFromBoundariesCount = teamAnalysisJson.optInt(RUNS_FROM_BOUNDARIES_COUNT_JSON_KEY);
        this.runsFromBoundariesPercent = (float) teamAnalysisJson.optDouble(RUNS_FROM_BOUNDARIES_PERCENT_JSON_KEY);

        // The text fields read the raw fields above, so they must be built after them; each float
        // percentage is widened back to double for formatting.
        this.dotBallsText = getFormattedPercentData(this.dotsFacedCount, this.dotBallFacedPercent);
        this.maidensFacedText = getFormattedPercentData(this.maidenFacedCount, this.maidenFacedPercent);
        this.widesNoBallsFacedText = getFormattedPercentData(this.wideAndNoBallsCount, this.wideAndNoBallsPercent);
        this.runsFromBoundariesText = getFormattedPercentData(this.runsFromBoundariesCount, this.runsFromBoundariesPercent);

        // Highest comes first, then second highest, matching the order shown in the text.
        this.twoHighestPartnershipsText = getFormattedTwoValues(this.highestBattingPartnershipCount, this.secondHighestBattingPartnershipCount);
        this.twoHighestScoresText = getFormattedTwoValues(this.highestBattingScoreCount, this.secondHighestBattingScoreCount);
    }

    public int getHighestBattingScoreCount() {
        return highestBattingScoreCount;
    }

    public int getSecondHighestBattingScoreCount() {
        return secondHighestBattingScoreCount;
    }

    public int getHighestBattingPartnershipCount() {
        return highestBattingPartnershipCount;
    }

    public int getSecondHighestBattingPartnershipCount() {
        return secondHighestBattingPartnershipCount;
    }

    /**
     * Returns the stored float widened to double, so float rounding shows: 33.4 comes back as
     * 33.400001525878906.
     */
    public double getDotBallFacedPercent() {
        return dotBallFacedPercent;
    }

    public String getDotBallsText() {
        return dotBallsText;
    }

    public String getMaidensFacedText() {
        return maidensFacedText;
    }

    public String getWidesNoBallsFacedText() {
        return widesNoBallsFacedText;
    }

    public String getRunsFromBoundariesText() {
        return runsFromBoundariesText;
    }

    public String getTwoHighestPartnershipsText() {
        return twoHighestPartnershipsText;
    }

    public String getTwoHighestScoresText() {
        return twoHighestScoresText;
    }

    /**
     * Locale.US fixes the digit and decimal characters whatever the device locale is.
     */
    private static String getFormattedPercentData(int value, double percent) {
        return String.format(Locale.US, PERCENT_DATA, value, percent);
    }

    private static String getFormattedTwoValues(int valueOne, int valueTwo) {
        return String.format(Locale.US, TWO_VALUES, valueOne, valueTwo);
    }
}
