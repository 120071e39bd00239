/*
 * Holds one set of cricket match rules: players, overs and run limits, balls per over, delivery
 * caps, wide and no-ball values and rebowling, and wicket settings and types. The constructor
 * reads them from a flat JSON object whose keys carry a "CEMatchType." prefix, and toJson writes
 * them under a different, unprefixed key set, with dependent or inapplicable values replaced by
 * JSON null. Setters change the rules in place, but predefinedMatchType is fixed once a
 * constructor runs. The object also travels in an Android Parcel, where writeToParcel and the
 * Parcel constructor must handle the fields in the same order. The wicket types are int codes,
 * which getWicketStrings turns into display names.
 */
package nz.co.dalrelin.android.crichq.engine.stats.gamestats;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import nz.co.dalrelin.android.crichq.engine.CEConstants;
import nz.co.dalrelin.android.crichq.engine.CricEngine;
import nz.co.dalrelin.android.crichq.matchtype.MatchType;
import nz.co.dalrelin.android.crichq.matchtype.PredefinedMatchRule;
import nz.co.dalrelin.android.crichq.util.LogManager;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CEMatchType implements PredefinedMatchRule
{
    /**
     * The JKEY_ constants are the output keys used only by toJson; the constructor reads the
     * prefixed keys further down, so toJson output cannot be passed straight back to the
     * JSONObject constructor.
     */
    @NotNull
    private final static String JKEY_NAME = "name";
    @NotNull
    private final static String JKEY_ALLOW_BAT_AGAIN = "allow_bat_again";
    @NotNull
    private final static String JKEY_ALWAYS_REBOWL_WIDES = "always_rebowl_wides";
    @NotNull
    private final static String JKEY_REBOWL_WIDES_LAST_BALL = "rebowl_wides_last_ball";
    @NotNull
    private final static String JKEY_REBOWL_WIDES_LAST_OVER = "rebowl_wides_last_over";
    @NotNull
    private final static String JKEY_WIDE_VALUE = "wide_value";
    @NotNull
    private final static String JKEY_ALWAYS_REBOWL_NO_BALLS = "always_rebowl_no_balls";
    @NotNull
    private final static String JKEY_REBOWL_NO_BALLS_LAST_BALL = "rebowl_no_balls_last_ball";
    @NotNull
    private final static String JKEY_REBOWL_NO_BALLS_LAST_OVER = "rebowl_no_balls_last_over";
    @NotNull
    private final static String JKEY_NO_BALL_VALUE = "no_ball_value";
    @NotNull
    private final static String JKEY_BALLS_PER_OVER = "balls_per_over";
    @NotNull
    private final static String JKEY_CAP_DELIVERIES = "cap_deliveries";
    @NotNull
    private final static String JKEY_INNING_1_OVERS = "inning_1_overs";
    @NotNull
    private final static String JKEY_INNING_2_OVERS = "inning_2_overs";
    @NotNull
    private final static String JKEY_LAST_MAN_STANDS = "last_man_stand";
    @NotNull
    private final static String JKEY_MAX_DELIVERIES_PER_OVER = "max_deliveries_per_over";
    @NotNull
    private final static String JKEY_MAX_OVERS_BATTING = "max_overs_batting";
    @NotNull
    private final static String JKEY_MAX_OVERS_BOWLING = "max_overs_bowling";
    @NotNull
    private final static String JKEY_MAX_RUNS_BATTING = "max_runs_batting";
    @NotNull
    private final static String JKEY_PLAYERS_PER_TEAM = "players_per_team";
    @NotNull
    private final static String JKEY_PREDEFINED_MATCH_TYPE = "predefined_match_type";
    @NotNull
    private final static String JKEY_UNLIMITED_LAST_OVER = "unlimited_last_over";
    @NotNull
    private final static String JKEY_WICKET_TYPES = "wicket_types";
    @NotNull
    private final static String JKEY_WICKET_IS_DISMISSAL = "wicket_is_dismissal";
    @NotNull
    private final static String JKEY_WICKET_VALUE = "wicket_value";
    /**
     * Written only when toJson is called with isMatch true.
     */
    @NotNull
    private final static String JKEY_PREDEFINED_MATCH_RULE_ID = "predefined_match_rule_id";

    /**
     * Prefix for every input key; for example MATCH_NAME_JSON_KEY resolves to
     * "CEMatchType.matchName".
     */
    @NotNull
    private final static String CLASS_JSON_KEY = "CEMatchType";

    @NotNull
    private final static String MATCH_NAME_JSON_KEY = CLASS_JSON_KEY + ".matchName";
    @NotNull
    private final static String PLAYERS_PER_TEAM_JSON_KEY = CLASS_JSON_KEY + ".playersPerTeam";
    @NotNull
    private final static String MAX_OVERS_BATTING_JSON_KEY = CLASS_JSON_KEY + ".maxOversBatting";
    @NotNull
    private final static String MAX_RUNS_BATTING_JSON_KEY = CLASS_JSON_KEY + ".maxRunsBatting";
    @NotNull
    private final static String MAX_OVERS_BOWLING_JSON_KEY = CLASS_JSON_KEY + ".maxOversBowling";
    @NotNull
    private final static String INNINGS1_OVERS_JSON_KEY = CLASS_JSON_KEY + ".inning1Overs";
    @NotNull
    private final static String INNINGS2_OVERS_JSON_KEY = CLASS_JSON_KEY + ".inning2Overs";
    @NotNull
    private final static String BALLS_PER_OVER_JSON_KEY = CLASS_JSON_KEY + ".ballsPerOver";
    @NotNull
    private final static String CAP_DELIVERIES_JSON_KEY = CLASS_JSON_KEY + ".capDeliveries";
    @NotNull
    private final static String MAX_DELIVERIES_PER_OVER_JSON_KEY = CLASS_JSON_KEY + ".maxDeliveriesPerOver";
    @NotNull
    private final static String UNLIMITED_LAST_OVER_JSON_KEY = CLASS_JSON_KEY + ".unlimitedLastOver";
    @NotNull
    private final static String WICKET_IS_DISMISSAL_JSON_KEY = CLASS_JSON_KEY + ".wicketIsDismissal";
    @NotNull
    private final static String WIDE_VALUE_JSON_KEY = CLASS_JSON_KEY + ".wideValue";
    @NotNull
    private final static String ALWAYS_REBOWL_WIDES_JSON_KEY = CLASS_JSON_KEY + ".alwaysRebowlWides";
    @NotNull
    private final static String REBOWL_LAST_BALL_WIDES_JSON_KEY = CLASS_JSON_KEY + ".rebowlLastBallWides";
    @NotNull
    private final static String REBOWL_LAST_OVER_WIDES_JSON_KEY = CLASS_JSON_KEY + ".rebowlLastOverWides";
    @NotNull
    private final static String NO_BALL_VALUE_JSON_KEY = CLASS_JSON_KEY + ".noBallValue";
    @NotNull
    private final static String ALWAYS_REBOWL_NO_BALLS_JSON_KEY = CLASS_JSON_KEY + ".alwaysRebowlNoBalls";
    @NotNull
    private final static String REBOWL_LAST_BALL_NO_BALL_JSON_KEY = CLASS_JSON_KEY + ".rebowlLastBallNoBall";
    @NotNull
    private final static String REBOWL_LAST_OVER_NO_BALL_JSON_KEY = CLASS_JSON_KEY + ".rebowlLastOverNoBall";
    @NotNull
    private final static String LAST_MAN_STANDS_JSON_KEY = CLASS_JSON_KEY + ".lastManStands";
    @NotNull
    private final static String ALLOW_BAT_AGAIN_JSON_KEY = CLASS_JSON_KEY + ".allowBatAgain";
    @NotNull
    private final static String WICKET_VALUE_JSON_KEY = CLASS_JSON_KEY + ".wicketValue";
    @NotNull
    private final static String WICKET_TYPES_JSON_KEY = CLASS_JSON_KEY + ".wicketTypes";
    @NotNull
    private final static String PREDEFINED_MATCH_TYPE_JSON_KEY = CLASS_JSON_KEY + ".predefinedMatchType";

    /**
     * Wicket type codes are one higher than their index in the wicket name array, so code 1 maps
     * to index 0.
     */
    private final static int ENGINE_WICKET_LIST_OFFSET = 1;

    // Match Details
    private String matchTypeName;

    // Match Setup
    private int playersPerTeam;
    /**
     * This and the other limits below may hold MatchType.NOT_APPLICABLE, which toJson writes as
     * JSON null.
     */
    private int maxOversBatting;
    private int maxRunsBatting;
    private int maxOversBowling;
    /**
     * May equal MatchType.NO_LIMIT, which isUnlimited1stInnings tests.
     */
    private int firstInningsOvers;
    /**
     * MatchType.NOT_APPLICABLE here marks a one-innings match; isOneInningsMatch and
     * getInningsCount both depend on it.
     */
    private int secondInningsOvers;
    private int ballsPerOver;
    private boolean capDeliveries;
    /**
     * Written to JSON as null when it equals MatchType.NOT_APPLICABLE, independently of
     * capDeliveries.
     */
    private int maxDeliveriesPerOver;
    /**
     * Only meaningful while capDeliveries is true; toJson writes null otherwise.
     */
    private boolean unlimitedLastOver;

    // Wides and Rebowling
    private boolean alwaysRebowlWides;
    /**
     * The two last-ball and last-over wide flags are written as null by toJson whenever
     * alwaysRebowlWides is true.
     */
    private boolean rebowlWidesForLastBall;
    private boolean rebowlWidesForLastOver;
    private int wideValue;
    private boolean alwaysRebowlNoBall;
    /**
     * The last-ball and last-over no-ball flags follow alwaysRebowlNoBall the same way the wide
     * flags follow alwaysRebowlWides.
     */
    private boolean rebowlNoBallForLastBall;
    private boolean rebowlNoBallForLastOver;
    private int noBallValue;

    // Wickets And Batting
    private boolean allowBatAgain;
    private int wicketValue;
    private boolean wicketIsDismissal;
    private boolean lastManStands;
    /**
     * The JSON constructor always leaves a non-null array, possibly empty, but setWicketTypes and
     * the Parcel constructor can store null; wicketTypesToJson, getWicketStrings and
     * getWicketTypes iterate it directly, so it must be non-null when they run.
     */
    @Nullable
    private int[] wicketTypes;
    /**
     * Final and assigned only by the constructors; toJson writes the MatchType.MATCH_TYPE_COPY
     * value as 0.
     */
    @NotNull
    private final int predefinedMatchType;

    /**
     * Every field is read with an opt call, so a missing or unconvertible key gives a default
     * rather than an exception: "" for the name, 0 for ints and false for booleans.
     */
    public CEMatchType(
            @NotNull final JSONObject statsJson
    )
    {
        this.matchTypeName = statsJson.optString(MATCH_NAME_JSON_KEY);
        this.playersPerTeam = statsJson.optInt(PLAYERS_PER_TEAM_JSON_KEY);
        this.maxOversBatting = statsJson.optInt(MAX_OVERS_BATTING_JSON_KEY);
        this.maxRunsBatting = statsJson.optInt(MAX_RUNS_BATTING_JSON_KEY);
        this.maxOversBowling = statsJson.optInt(MAX_OVERS_BOWLING_JSON_KEY);
        this.firstInningsOvers = statsJson.optInt(INNINGS1_OVERS_JSON_KEY);
        this.secondInningsOvers = statsJson.optInt(INNINGS2_OVERS_JSON_KEY);
        this.ballsPerOver = statsJson.optInt(BALLS_PER_OVER_JSON_KEY);
        this.capDeliveries = statsJson.optBoolean(CAP_DELIVERIES_JSON_KEY);
        this.maxDeliveriesPerOver = statsJson.optInt(MAX_DELIVERIES_PER_OVER_JSON_KEY);
        this.unlimitedLastOver = statsJson.optBoolean(UNLIMITED_LAST_OVER_JSON_KEY);
        this.wicketIsDismissal = statsJson.optBoolean(WICKET_IS_DISMISSAL_JSON_KEY);

        this.wideValue = statsJson.optInt(WIDE_VALUE_JSON_KEY);
        this.alwaysRebowlWides = statsJson.optBoolean(ALWAYS_REBOWL_WIDES_JSON_KEY);
        this.rebowlWidesForLastBall = statsJson.optBoolean(REBOWL_LAST_BALL_WIDES_JSON_KEY);
        this.rebowlWidesForLastOver = statsJson.optBoolean(REBOWL_LAST_OVER_WIDES_JSON_KEY);

        this.alwaysRebowlNoBall = statsJson.optBoolean(ALWAYS_REBOWL_NO_BALLS_JSON_KEY);
        this.rebowlNoBallForLastBall = statsJson.optBoolean(REBOWL_LAST_BALL_NO_BALL_JSON_KEY);
        this.rebowlNoBallForLastOver = statsJson.optBoolean(REBOWL_LAST_OVER_NO_BALL_JSON_KEY);
        this.noBallValue = statsJson.optInt(NO_BALL_VALUE_JSON_KEY);

        this.lastManStands = statsJson.optBoolean(LAST_MAN_STANDS_JSON_KEY);
        this.allowBatAgain = statsJson.optBoolean(ALLOW_BAT_AGAIN_JSON_KEY);

        this.wicketValue = statsJson.optInt(WICKET_VALUE_JSON_KEY);

        this.predefinedMatchType = statsJson.optInt(PREDEFINED_MATCH_TYPE_JSON_KEY);

        // A missing or non-array value becomes an empty array, so wicketTypes ends up as a
        // zero-length array rather than null.
        JSONArray jWicketTypes = statsJson.optJSONArray(WICKET_TYPES_JSON_KEY);
        if(jWicketTypes == null)
        {
            jWicketTypes = new JSONArray();
        }
        this.wicketTypes = new int[jWicketTypes.length()];
        for (int i = 0; i < jWicketTypes.length(); i++)
        {
            // A non-numeric entry becomes 0, a code that getWicketStrings cannot look up because 0
            // minus the offset is -1.
            this.wicketTypes[i] = jWicketTypes.optInt(i);
        }
    }

    /**
     * Parses the string with CricEngine.stringToJsonObject and then runs the JSONObject
     * constructor on the result.
     */
    public CEMatchType(final String serializedStatsString)
    {
        this(CricEngine.stringToJsonObject(serializedStatsString));
    }

    /**
     * Builds a fresh object each call; for example, with alwaysRebowlWides true,
     * rebowl_wides_last_ball and rebowl_wides_last_over are written as null whatever their stored
     * values are.
     */
    @NotNull
    public JSONObject toJson(final boolean isMatch) throws JSONException
    {

        JSONObject matchTypeJson = new JSONObject();

        matchTypeJson.put(JKEY_NAME, this.matchTypeName);
        // The ternary mixes a boolean and JSONObject.NULL, so both branches box to Object and
        // put(String, Object) receives them as they are.
        matchTypeJson.put(JKEY_ALLOW_BAT_AGAIN, this.wicketIsDismissal ? this.allowBatAgain :
                JSONObject.NULL);
        matchTypeJson.put(JKEY_ALWAYS_REBOWL_WIDES, this.alwaysRebowlWides);
        matchTypeJson.put(JKEY_REBOWL_WIDES_LAST_BALL, this.alwaysRebowlWides ? JSONObject.NULL :
                this.rebowlWidesForLastBall);
        matchTypeJson.put(JKEY_REBOWL_WIDES_LAST_OVER, this.alwaysRebowlWides ? JSONObject.NULL :
                this.rebowlWidesForLastOver);
        matchTypeJson.put(JKEY_WIDE_VALUE, this.wideValue);
        matchTypeJson.put(JKEY_ALWAYS_REBOWL_NO_BALLS, this.alwaysRebowlNoBall);
        matchTypeJson.put(JKEY_REBOWL_NO_BALLS_LAST_BALL,
                this.alwaysRebowlNoBall ? JSONObject.NULL : this.rebowlNoBallForLastBall);
        matchTypeJson.put(JKEY_REBOWL_NO_BALLS_LAST_OVER,
                this.alwaysRebowlNoBall ? JSONObject.NULL : this.rebowlNoBallForLastOver);
        matchTypeJson.put(JKEY_NO_BALL_VALUE, this.noBallValue);
        matchTypeJson.put(JKEY_BALLS_PER_OVER, this.ballsPerOver);
        matchTypeJson.put(JKEY_CAP_DELIVERIES, this.capDeliveries);
        matchTypeJson.put(JKEY_INNING_1_OVERS, this.firstInningsOvers);
        // A second-innings value of MatchType.NOT_APPLICABLE is written as null, so a one-innings
        // match has inning_2_overs set to null.
        matchTypeJson.put(JKEY_INNING_2_OVERS,
                this.secondInningsOvers == MatchType.NOT_APPLICABLE ? JSONObject.NULL : this.secondInningsOvers);
        matchTypeJson.put(JKEY_LAST_MAN_STANDS, this.lastManStands);
        matchTypeJson.put(JKEY_MAX_DELIVERIES_PER_OVER,
                this.maxDeliveriesPerOver == MatchType.NOT_APPLICABLE ? JSONObject.NULL : this.maxDeliveriesPerOver);
        matchTypeJson.put(JKEY_MAX_OVERS_BATTING,
                this.maxOversBatting == MatchType.NOT_APPLICABLE ? JSONObject.NULL : this.maxOversBatting);
        matchTypeJson.put(JKEY_MAX_OVERS_BOWLING,
                this.maxOversBowling == MatchType.NOT_APPLICABLE ? JSONObject.NULL : this.maxOversBowling);
        matchTypeJson.put(JKEY_MAX_RUNS_BATTING,
                this.maxRunsBatting == MatchType.NOT_APPLICABLE ? JSONObject.NULL : this.maxRunsBatting);
        matchTypeJson.put(JKEY_PLAYERS_PER_TEAM, this.playersPerTeam);
        // Written as null unless capDeliveries is true, because an unlimited last over only
        // applies when deliveries per over are capped.
        matchTypeJson.put(JKEY_UNLIMITED_LAST_OVER,
                this.capDeliveries ? this.unlimitedLastOver : JSONObject.NULL);
        matchTypeJson.put(JKEY_WICKET_IS_DISMISSAL, this.wicketIsDismissal);
        matchTypeJson.put(JKEY_WICKET_TYPES, this.wicketTypesToJson());
        matchTypeJson.put(JKEY_WICKET_VALUE, this.wicketValue);

        // When isMatch is true the rule id is added, with MatchType.MATCH_TYPE_COPY sent as 0 and
        // any other value sent unchanged.
        if(isMatch)
        {
            matchTypeJson.put(JKEY_PREDEFINED_MATCH_RULE_ID,
                    this.predefinedMatchType == MatchType.MATCH_TYPE_COPY ?
                    0 :
                    this.predefinedMatchType);
        }

        return matchTypeJson;
    }

    /**
     * Copies the wicket codes in order; an empty array gives an empty JSON array.
     */
    @NotNull
    public JSONArray wicketTypesToJson()
    {
        JSONArray wicketTypesJson = new JSONArray();
        for (int wicketType : this.wicketTypes) {
            wicketTypesJson.put(wicketType);
        }
        return wicketTypesJson;
    }

    /**Get Methods*/

    public int getPlayersPerTeam(){ return this.playersPerTeam; }
    public int getMaxOversBatting(){ return this.maxOversBatting; }
    public int getMaxRunsBatting(){ return this.maxRunsBatting; }
    public int getMaxOversBowling(){ return this.maxOversBowling; }
    public int getInnings1Overs(){ return this.firstInningsOvers; }
    public int getInnings2Overs(){ return this.secondInningsOvers; }
    public int getBallsPerOver(){ return this.ballsPerOver; }
    public boolean isCapDeliveries(){ return this.capDeliveries; }
    public int getMaxDeliveriesPerOver(){ return this.maxDeliveriesPerOver; }
    public boolean isUnlimitedLastOver(){ return this.unlimitedLastOver; }

    /**
     * Returns the same field as isWicketIsDismissal.
     */
    public boolean getWicketIsDismissal(){ return this.wicketIsDismissal; }
    public boolean isAlwaysRebowlWides() { return alwaysRebowlWides; }
    public boolean isRebowlWidesForLastBall() { return rebowlWidesForLastBall; }
    public boolean isRebowlWidesForLastOver() { return rebowlWidesForLastOver; }
    public int getWideValue() { return wideValue; }
    public boolean isAlwaysRebowlNoBalls() { return alwaysRebowlNoBall; }
    public boolean isRebowlNoBallsForLastBall() { return rebowlNoBallForLastBall; }
    public boolean isRebowlNoBallsForLastOver() { return rebowlNoBallForLastOver; }
    public int getNoBallValue() { return noBallValue; }

    public boolean isLastManStands() { return lastManStands; }
    /**
     * Returns the stored array itself, so changes a caller makes to it also change this object.
     */
    @Nullable
    public int[] getEngineWicketTypes(){ return wicketTypes; }
    public boolean isWicketIsDismissal() { return wicketIsDismissal; }
    public boolean isAllowBatAgain() { return allowBatAgain; }
    public int getWicketValue(){ return wicketValue; }

    // For simple viewing convenience

    public String getName() { return matchTypeName; }

    /**
     * Each code is shifted by ENGINE_WICKET_LIST_OFFSET to index the localized name array; for
     * example codes {1, 3} give the names at indexes 0 and 2. A code below 1 or past the array
     * length throws IndexOutOfBoundsException.
     */
    public List<String> getWicketStrings(final Context context)
    {
        List<String> validWicketStrings = new ArrayList<>();
        final List<String> allWicketStrings = Arrays.asList(
                CEConstants.CEWicketType.getWicketTypes(context));
        for (int wicketType : this.wicketTypes)
        {
            validWicketStrings.add(allWicketStrings.get(wicketType - ENGINE_WICKET_LIST_OFFSET));
        }

        return validWicketStrings;

    }

    /**Set Methods*/

    public void setPlayersPerTeam(final int playersPerTeam){ this.playersPerTeam = playersPerTeam; }
    public void setMaxOversBatting(final int maxOversBatting){ this.maxOversBatting = maxOversBatting; }
    public void setMaxRunsBatting(final int maxRunsBatting){ this.maxRunsBatting = maxRunsBatting; }
    /**
     * The setters do no validation; to get null in toJson output, callers must pass the
     * MatchType.NOT_APPLICABLE sentinel themselves.
     */
    public void setInnings1Overs(final int firstInningsOvers){ this.firstInningsOvers = firstInningsOvers; }
    public void setInnings2Overs(final int secondInningsOvers){ this.secondInningsOvers = secondInningsOvers; }
    public void setBallsPerOver(final int ballsPerOver){ this.ballsPerOver = ballsPerOver; }
    public void setCapDeliveries(final boolean capDeliveries){ this.capDeliveries = capDeliveries; }
    public void setMaxDeliveriesPerOver(final int maxDeliveriesPerOver){ this.maxDeliveriesPerOver = maxDeliveriesPerOver; }
    public void setUnlimitedLastOver(final boolean unlimitedLastOver){ this.unlimitedLastOver = unlimitedLastOver; }
    public void setWicketIsDismissal(final boolean wicketIsDismissal) { this.wicketIsDismissal = wicketIsDismissal; }
    public void setWideValue(int wideValue) { this.wideValue = wideValue; }
    public void setAlwaysRebowlWides(boolean alwaysRebowlWides) { this.alwaysRebowlWides = alwaysRebowlWides; }
    public void setRebowlWidesForLastBall(boolean rebowlWidesForLastBall) { this.rebowlWidesForLastBall = rebowlWidesForLastBall; }
    public void setRebowlWidesForLastOver(boolean rebowlWidesForLastOver) { this.rebowlWidesForLastOver = rebowlWidesForLastOver; }
    public void setNoBallValue(int noBallValue) { this.noBallValue = noBallValue; }
    public void setAlwaysRebowlNoBalls(boolean alwaysRebowlNoBall) { this.alwaysRebowlNoBall = alwaysRebowlNoBall; }
    public void setRebowlNoBallsForLastBall(boolean rebowlNoBallForLastBall) { this.rebowlNoBallForLastBall = rebowlNoBallForLastBall; }
    public void setRebowlNoBallsForLastOver(boolean rebowlNoBallForLastOver) { this.rebowlNoBallForLastOver = rebowlNoBallForLastOver; }
    public void setLastManStands(boolean lastManStands) { this.lastManStands = lastManStands; }
    /**
     * Stores the caller's array reference without copying it; null is accepted here.
     */
    public void setWicketTypes(int[] wicketTypes) { this.wicketTypes = wicketTypes; }

    public void setAllowBatAgain(boolean allowBatAgain) { this.allowBatAgain = allowBatAgain; }
    public void setWicketValue(int wicketValue) { this.wicketValue = wicketValue; }

    public void setName(final String matchTypeName) { this.matchTypeName = matchTypeName; }
    public void setMaxOversBowling(final int maxOversBowling) { this.maxOversBowling = maxOversBowling; }

    // For simple viewing convenience.

    public String getWicketTypes() {

        // Convert the wicket types to a JSONArray of ints
        List<Integer> list = new ArrayList<>();
        for (int i : this.wicketTypes) {
            list.add(i);
        }
        JSONArray jArr = new JSONArray(list);

        String wicketTypes = "";
        try {
            wicketTypes = MatchType.createWicketTypesString(jArr);
        } catch (JSONException e) {
            // A formatting failure is logged and the method returns the empty string instead of
            // throwing.
            LogManager.w(this, e);
        }

        return wicketTypes;
    }

    @Override
    public int getPredefinedMatchType() {

        return this.predefinedMatchType;
    }

    /**
     * Always returns 0; this class has no database id field.
     */
    @Override
    public long getDbId() {

        return 0;
    }

    /**
     * Must read fields in exactly the order writeToParcel writes them, since a Parcel has no keys;
     * booleans arrive as bytes, where any non-zero byte means true.
     */
    protected CEMatchType(Parcel in) {
        playersPerTeam = in.readInt();
        maxOversBatting = in.readInt();
        maxRunsBatting = in.readInt();
        maxOversBowling = in.readInt();
        firstInningsOvers = in.readInt();
        secondInningsOvers = in.readInt();
        ballsPerOver = in.readInt();
        capDeliveries = in.readByte() != 0;
        maxDeliveriesPerOver = in.readInt();
        unlimitedLastOver = in.readByte() != 0;
        wicketIsDismissal = in.readByte() != 0;
        wideValue = in.readInt();
        alwaysRebowlWides = in.readByte() != 0;
        rebowlWidesForLastBall = in.readByte() != 0;
        rebowlWidesForLastOver = in.readByte() != 0;
        noBallValue = in.readInt();
        alwaysRebowlNoBall = in.readByte() != 0;
        rebowlNoBallForLastBall = in.readByte() != 0;
        rebowlNoBallForLastOver = in.readByte() != 0;
        lastManStands = in.readByte() != 0;
        allowBatAgain = in.readByte() != 0;
        wicketValue = in.readInt();
        matchTypeName = in.readString();
        predefinedMatchType = in.readInt();
        // Read last because it is written last; createIntArray returns null when a null array was
        // written.
        wicketTypes = in.createIntArray();
    }

    /**
     * Returns 0 because the parcelled content holds no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Any field added here must be added at the same position in the Parcel constructor, or every
     * value read after it will shift.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(playersPerTeam);
        dest.writeInt(maxOversBatting);
        dest.writeInt(maxRunsBatting);
        dest.writeInt(maxOversBowling);
        dest.writeInt(firstInningsOvers);
        dest.writeInt(secondInningsOvers);
        dest.writeInt(ballsPerOver);
        dest.writeByte((byte) (capDeliveries ? 1 : 0));
        dest.writeInt(maxDeliveriesPerOver);
        dest.writeByte((byte) (unlimitedLastOver ? 1 : 0));
        dest.writeByte((byte) (wicketIsDismissal ? 1 : 0));
        dest.writeInt(wideValue);
        dest.writeByte((byte) (alwaysRebowlWides ? 1 : 0));
        dest.writeByte((byte) (rebowlWidesForLastBall ? 1 : 0));
        dest.writeByte((byte) (rebowlWidesForLastOver ? 1 : 0));
        dest.writeInt(noBallValue);
        dest.writeByte((byte) (alwaysRebowlNoBall ? 1 : 0));
        dest.writeByte((byte) (rebowlNoBallForLastBall ? 1 : 0));
        dest.writeByte((byte) (rebowlNoBallForLastOver ? 1 : 0));
        dest.writeByte((byte) (lastManStands ? 1 : 0));
        dest.writeByte((byte) (allowBatAgain ? 1 : 0));
        dest.writeInt(wicketValue);
        dest.writeString(matchTypeName);
        dest.writeInt(predefinedMatchType);
        dest.writeIntArray(wicketTypes);
    }

    /**
     * Android uses this static CREATOR to rebuild instances and arrays from a Parcel;
     * createFromParcel delegates to the protected Parcel constructor.
     */
    public static final Parcelable.Creator<CEMatchType> CREATOR = new Parcelable.Creator<CEMatchType>() {
        @Override
        public CEMatchType createFromParcel(Parcel in) {
            return new CEMatchType(in);
        }

        @Override
        public CEMatchType[] newArray(int size) {
            return new CEMatchType[size];
        }
    };

    /**
     * True exactly when the second-innings overs hold the MatchType.NOT_APPLICABLE sentinel.
     */
    @Override
    public boolean isOneInningsMatch() {

        return this.secondInningsOvers == MatchType.NOT_APPLICABLE;
    }

    /**
     * Compares against MatchType.NO_LIMIT, not NOT_APPLICABLE, so the two sentinels mean different
     * things for the first and second innings.
     */
    @Override
    public boolean isUnlimited1stInnings() {

        return this.firstInningsOvers == MatchType.NO_LIMIT;
    }

    /**
     * Returns 1 for a one-innings match and 2 otherwise; no other count is possible here.
     */
    @Override
    public int getInningsCount() {

        return this.isOneInningsMatch() ? 1 : 2;
    }
}
