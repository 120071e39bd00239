/*
 * Holds the figures for one innings (runs, wickets, overs, extras, penalties, rates and
 * percentages) and turns some of them into display text. Values arrive by two routes. The
 * JSONObject constructor reads class-prefixed keys such as "CEInningsStats.runs" with optInt and
 * optDouble. fromJson reads underscore keys such as "run_total" with getInt and refreshes only ten
 * fields. Otherwise the object is read through getters. getExtrasSummary joins getSummaryPart
 * results, and getTotalBalls and getRpoDisplay derive values from the stored overs and rpo.
 */
package nz.co.dalrelin.android.crichq.engine.stats.gamestats;

import java.io.Serializable;
import java.util.Locale;

import nz.co.dalrelin.android.crichq.engine.CEConstants;
import nz.co.dalrelin.android.crichq.engine.CricEngine;

import org.jetbrains.annotations.NotNull;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Figures for an innings.
 */
public class CEInningsStats implements Serializable {

    private int overs;

    /**
     * Legal balls in the over now in progress. It is stored under the
     * legalBallsBowledInCurrentOver key and loaded by fromJson from over_balls_played.
     */
    private int overBallsFaced;

    /**
     * Only the JSONObject constructor sets this; fromJson leaves it unchanged.
     */
    private int ballCount;

    private int runs;

    private int wickets;

    private int extraPoints;

    private int byes;

    private int legByes;

    private int wides;

    private int noBalls;

    private int battingPenalties;

    private int bowlingPenalties;

    private int penaltiesFromOtherInnings;

    private int dotsFacedCount;

    private int wideAndNoBallsCount;

    private int runsFromBoundariesCount;

    private int maidenFacedCount;

    /**
     * The four percentages and rpo are doubles. Through the JSONObject constructor a missing key
     * gives NaN, not 0, because optDouble without a fallback returns NaN.
     */
    private double dotsFacedPercent;

    private double wideAndNoBallsPercent;

    private double runsFromBoundariesPercent;

    private double maidenFacedPercent;

    private double rpo;

    private int partnership;

    private static final String CLASS_JSON_KEY = "CEInningsStats";
    /**
     * Each stored-form key is CLASS_JSON_KEY plus a dot and a field name, e.g.
     * "CEInningsStats.runs". The JSONObject constructor reads only some of these keys.
     */
    private static final String OVERS_JSON_KEY = CLASS_JSON_KEY + ".overs";
    private static final String LEGAL_BALLS_BOWLED_IN_CURRENT_OVER_JSON_KEY = CLASS_JSON_KEY + ".legalBallsBowledInCurrentOver";
    private static final String BALLS_COUNT_JSON_KEY = CLASS_JSON_KEY + ".ballsCount";
    private static final String RUNS_JSON_KEY = CLASS_JSON_KEY + ".runs";
    private static final String WICKETS_JSON_KEY = CLASS_JSON_KEY + ".wickets";
    private static final String EXTRA_POINTS_JSON_KEY = CLASS_JSON_KEY + ".extraPoints";
    private static final String BYES_JSON_KEY = CLASS_JSON_KEY + ".byes";
    private static final String LEG_BYES_JSON_KEY = CLASS_JSON_KEY + ".legByes";
    private static final String WIDES_JSON_KEY = CLASS_JSON_KEY + ".wides";
    private static final String NO_BALLS_JSON_KEY = CLASS_JSON_KEY + ".noBalls";
    private static final String PENALTIES_BATTING_JSON_KEY = CLASS_JSON_KEY + ".penaltiesBatting";
    private static final String PENALTIES_BOWLING_JSON_KEY = CLASS_JSON_KEY + ".penaltiesBowling";
    private static final String PENALTIES_FROM_OTHER_INNINGS_JSON_KEY = CLASS_JSON_KEY + ".penaltiesFromOtherInnings";
    private static final String PARTNERSHIP_JSON_KEY = CLASS_JSON_KEY + ".partnerShip";
    private static final String PARTNERSHIP_BALLS_JSON_KEY = CLASS_JSON_KEY + ".partnerShipBalls";
    private static final String BYES_COUNT_JSON_KEY = CLASS_JSON_KEY + ".byesCount";
    private static final String LEG_BYES_COUNT_JSON_KEY = CLASS_JSON_KEY + ".legByesCount";
    private static final String WIDES_COUNT_JSON_KEY = CLASS_JSON_KEY + ".widesCount";
    private static final String NO_BALLS_COUNT_JSON_KEY = CLASS_JSON_KEY + ".noBallsCount";
    private static final String DOTS_FACED_COUNT_JSON_KEY = CLASS_JSON_KEY + ".dotsFacedCount";
    private static final String WIDE_AND_NO_BALLS_COUNT_JSON_KEY = CLASS_JSON_KEY + ".wideAndNoBallsCount";
    private static final String BOUNDARY_6_COUNT_JSON_KEY = CLASS_JSON_KEY + ".boundary6Count";
    private static final String RUNS_FROM_BOUNDARIES_COUNT_JSON_KEY = CLASS_JSON_KEY + ".runsFromBoundariesCount";
    private static final String MAIDEN_FACED_COUNT_JSON_KEY = CLASS_JSON_KEY + ".maidenFacedCount";
    private static final String DOTS_FACED_PERCENT_JSON_KEY = CLASS_JSON_KEY + ".dotsFacedPercent";
    private static final String WIDE_AND_NO_BALLS_PERCENT_JSON_KEY = CLASS_JSON_KEY + ".wideAndNoBallsPercent";
    private static final String RUNS_FROM_BOUNDARIES_PERCENT_JSON_KEY = CLASS_JSON_KEY + ".runsFromBoundariesPercent";
    private static final String MAIDEN_FACED_PERCENT_JSON_KEY = CLASS_JSON_KEY + ".maidenFacedPercent";
    private static final String RPO_JSON_KEY = CLASS_JSON_KEY + ".rpo";

    /* JSON keys read by fromJson */
    public static final String JKEY_OVER_OVERS_PLAYED = "over_overs_played";
    /**
     * These underscore keys are the ones fromJson reads with getInt. JKEY_RPO is the only one read
     * with a fallback.
     */
    public static final String JKEY_OVER_BALLS_PLAYED = "over_balls_played";
    private static final String JKEY_RUN_TOTAL = "run_total";
    private static final String JKEY_WICKETS_TOTAL = "wicket_total";
    public static final String JKEY_PENALTIES_POINTS = "penalties_points";
    public static final String JKEY_NO_BALLS_POINTS = "no_balls_points";
    public static final String JKEY_WIDES_POINTS = "wides_points";
    public static final String JKEY_LEG_BYES_POINTS = "leg_byes_points";
    public static final String JKEY_BYES_COUNT = "byes_count";

    public static final String JKEY_RPO = "runs_per_over";

    /**
     * Label used for the penalty part of getExtrasSummary.
     */
    public static final String PEN = "pen";

    public CEInningsStats() {
    }

    /**
     * Parses the text with CricEngine.stringToJsonObject and passes the result to the JSONObject
     * constructor.
     */
    public CEInningsStats(String statsJsonString) {
        this(CricEngine.stringToJsonObject(statsJsonString));
    }

    /**
     * Every int read uses optInt, so an absent or non-numeric key leaves that field at 0 rather
     * than throwing.
     */
    public CEInningsStats(@NotNull JSONObject statsJson) {
        // build from raw json
        overs = statsJson.optInt(OVERS_JSON_KEY);
        overBallsFaced = statsJson.optInt(LEGAL_BALLS_BOWLED_IN_CURRENT_OVER_JSON_KEY);
        ballCount = statsJson.optInt(BALLS_COUNT_JSON_KEY);
        runs = statsJson.optInt(RUNS_JSON_KEY);
        wickets = statsJson.optInt(WICKETS_JSON_KEY);
        extraPoints = statsJson.optInt(EXTRA_POINTS_JSON_KEY);
        byes = statsJson.optInt(BYES_JSON_KEY);
        legByes = statsJson.optInt(LEG_BYES_JSON_KEY);
        wides = statsJson.optInt(WIDES_JSON_KEY);
        noBalls = statsJson.optInt(NO_BALLS_JSON_KEY);
        battingPenalties = statsJson.optInt(PENALTIES_BATTING_JSON_KEY);
        bowlingPenalties = statsJson.optInt(PENALTIES_BOWLING_JSON_KEY);
        penaltiesFromOtherInnings = statsJson.optInt(PENALTIES_FROM_OTHER_INNINGS_JSON_KEY);

        dotsFacedCount = statsJson.optInt(DOTS_FACED_COUNT_JSON_KEY);
        wideAndNoBallsCount = statsJson.optInt(WIDE_AND_NO_BALLS_COUNT_JSON_KEY);
        runsFromBoundariesCount = statsJson.optInt(RUNS_FROM_BOUNDARIES_COUNT_JSON_KEY);
        maidenFacedCount = statsJson.optInt(MAIDEN_FACED_COUNT_JSON_KEY);

        dotsFacedPercent = statsJson.optDouble(DOTS_FACED_PERCENT_JSON_KEY);
        wideAndNoBallsPercent = statsJson.optDouble(WIDE_AND_NO_BALLS_PERCENT_JSON_KEY);
        runsFromBoundariesPercent = statsJson.optDouble(RUNS_FROM_BOUNDARIES_PERCENT_JSON_KEY);
        maidenFacedPercent = statsJson.optDouble(MAIDEN_FACED_PERCENT_JSON_KEY);
        rpo = statsJson.optDouble(RPO_JSON_KEY);

        partnership = statsJson.optInt(PARTNERSHIP_JSON_KEY);
    }

    /**
     * Overwrites the fields assigned below from the scoring JSON; any field not named keeps its
     * value. getInt throws JSONException when a key is absent or not a number. Fields assigned
     * before that point stay changed, so a failed call can leave a mix of old and new values.
     */
    public void fromJson(JSONObject inningsJson) throws JSONException {
        runs = inningsJson.getInt(JKEY_RUN_TOTAL);
        wickets = inningsJson.getInt(JKEY_WICKETS_TOTAL);
        overs = inningsJson.getInt(JKEY_OVER_OVERS_PLAYED);
        overBallsFaced = inningsJson.getInt(JKEY_OVER_BALLS_PLAYED);
        byes = inningsJson.getInt(JKEY_BYES_COUNT);
        // Leg byes, wides and no-balls come from the *_points keys, while byes come from
        // byes_count.
        legByes = inningsJson.getInt(JKEY_LEG_BYES_POINTS);
        wides = inningsJson.getInt(JKEY_WIDES_POINTS);
        noBalls = inningsJson.getInt(JKEY_NO_BALLS_POINTS);
        // Penalties from this source go into battingPenalties. bowlingPenalties, which
        // getExtrasSummary uses, is set only by the JSONObject constructor.
        battingPenalties = inningsJson.getInt(JKEY_PENALTIES_POINTS);
        // optDouble with a fallback of 0 is used when the key is absent, so a missing rate does not stop the load.
        rpo = inningsJson.optDouble(JKEY_RPO, 0);
    }

    /**
     * Returns the positive extras as "(label n, label n, ...)" in the order byes, leg byes, wides,
     * no-balls, penalties. When every value is zero or less, it returns an empty string.
     */
    public String  getExtrasSummary() {
        String summary = "";

        summary += getSummaryPart(CEConstants.CEExtraBallType.CE_EXTRA_BYE.getTypeString(), byes);
        summary += getSummaryPart(CEConstants.CEExtraBallType.CE_EXTRA_LEG_BYE.getTypeString(), legByes);
        summary += getSummaryPart(CEConstants.CEExtraBallType.CE_EXTRA_WIDE.getTypeString(), wides);
        summary += getSummaryPart(CEConstants.CEExtraBallType.CE_EXTRA_NO_BALL.getTypeString(), noBalls);
        summary += getSummaryPart(PEN, bowlingPenalties);

        // drop the trailing ", " and wrap in brackets
        int length = summary.length();
        // Cutting two characters works because every non-empty part ends with ", ". Example: only
        // bowlingPenalties = 5 gives "pen 5, " (length 7), which is cut to "pen 5" and returned as
        // "(pen 5)".
        if (length > 0) {
            summary = summary.substring(0, length - 2);
            summary = "(" + summary + ")";
        }

        return summary;
    }

    public String getSummaryPart(String type, int value) {
        String part = "";
        // Zero and negative values yield an empty part, so they drop out of the summary.
        if (value > 0) {
            // Locale.US keeps the digits in ASCII form whatever the device locale.
            part = String.format(Locale.US, "%s %d, ", type, value);
        }
        return part;
    }

    public int getOvers() {
        return overs;
    }

    public int getOverBallsFaced() {
        return overBallsFaced;
    }

    public int getBallCount() {
        return ballCount;
    }

    public int getRuns() {
        return runs;
    }

    public int getWickets() {
        return wickets;
    }

    public int getExtraPoints() {
        return extraPoints;
    }

    public int getByes() {
        return byes;
    }

    public int getLegByes() {
        return legByes;
    }

    public int getWides() {
        return wides;
    }

    public int getNoBalls() {
        return noBalls;
    }

    public int getBattingPenalties() {
        return battingPenalties;
    }

    public int getBowlingPenalties() {
        return bowlingPenalties;
    }

    public int getPenaltiesFromOtherInnings() {
        return penaltiesFromOtherInnings;
    }

    public int getDotsFacedCount() {
        return dotsFacedCount;
    }

    public int getWideAndNoBallsCount() {
        return wideAndNoBallsCount;
    }

    public int getRunsFromBoundariesCount() {
        return runsFromBoundariesCount;
    }

    public int getMaidenFacedCount() {
        return maidenFacedCount;
    }

    public double getDotsFacedPercent() {
        return dotsFacedPercent;
    }

    public double getWideAndNoBallsPercent() {
        return wideAndNoBallsPercent;
    }

    public double getRunsFromBoundariesPercent() {
        return runsFromBoundariesPercent;
    }

    public double getMaidenFacedPercent() {
        return maidenFacedPercent;
    }

    public double getRpo() {
        return rpo;
    }

    public String getRpoDisplay() {
        // Formats to two decimals with a dot separator under Locale.US, e.g. 5.666 becomes "5.67".
        // A NaN rpo prints as "NaN".
        return String.format(Locale.US, "%.2f", rpo);
    }

    public int getPartnership() {
        return partnership;
    }

    /**
     * Uses the stored completed overs with the caller's ball count, not overBallsFaced. Example:
     * overs = 4, ballsPerOver = 6 and overBalls = 3 give 4 * 6 + 3 = 27.
     */
    public int getTotalBalls(int ballsPerOver, int overBalls) {
        return (overs * ballsPerOver) + overBalls;
    }
}
