/*
 * Carries the complete rule set for a match as one engine event: team size, over and run limits,
 * balls per over, how wides and no-balls are rebowled and scored, and how wickets count. ORMLite
 * persists the fields as columns. toJSON adds them under "CEMatchType."-prefixed keys to the base
 * event's JSON, and fromJson reads them back into an existing instance. Wicket types are held as a
 * bracketed, comma-separated string; they become an integer JSON array on output and are turned
 * back into a string by MatchType.createWicketTypesString on input. predefinedMatchType has a
 * getter but no setter, so only the constructor or fromJson change it.
 */
package nz.co.dalrelin.android.crichq.engine.events;

import com.j256.ormlite.field.DatabaseField;

import java.util.regex.Pattern;

import nz.co.dalrelin.android.crichq.engine.CEConstants;
import nz.co.dalrelin.android.crichq.matchtype.MatchType;

import org.jetbrains.annotations.NotNull;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sets the match type
 */
public class CESetMatchTypeEvent extends CEEvent {

    /**
     * Compiled once and reused by getWicketTypesJsonArray, so splitting the wicket type list does
     * not recompile a regex on every call.
     */
    private static final Pattern COMMA_PATTERN = Pattern.compile(",");

    //Json keys
    private static final String CLASS_JSON_KEY = "CEMatchType";
    /**
     * Every key shares the "CEMatchType." prefix, so these entries cannot clash with keys that
     * super.toJSON() puts in the same object; for example, this one becomes
     * "CEMatchType.playersPerTeam". toJSON and fromJson both use these constants, so changing a
     * key's text stops previously written JSON from being read.
     */
    private static final String PLAYERS_PER_TEAM_JSON_KEY = CLASS_JSON_KEY + ".playersPerTeam";
    private static final String MAX_OVERS_BATTING_JSON_KEY = CLASS_JSON_KEY + ".maxOversBatting";
    private static final String MAX_RUNS_BATTING_JSON_KEY = CLASS_JSON_KEY + ".maxRunsBatting";
    private static final String MAX_OVERS_BOWLING_JSON_KEY = CLASS_JSON_KEY + ".maxOversBowling";
    /**
     * The key text says "inning1Overs" while the field is innings1Overs; the key text is the
     * format that gets written and read, so it must stay as it is.
     */
    private static final String INNINGS1_OVERS_JSON_KEY = CLASS_JSON_KEY + ".inning1Overs";
    private static final String INNINGS2_OVERS_JSON_KEY = CLASS_JSON_KEY + ".inning2Overs";
    private static final String CAP_DELIVERIES_JSON_KEY = CLASS_JSON_KEY + ".capDeliveries";
    private static final String BALLS_PER_OVER_JSON_KEY = CLASS_JSON_KEY + ".ballsPerOver";
    private static final String UNLIMITED_LAST_OVER_JSON_KEY = CLASS_JSON_KEY + ".unlimitedLastOver";
    private static final String MAX_DELIVERIES_PER_OVER_JSON_KEY = CLASS_JSON_KEY + ".maxDeliveriesPerOver";
    private static final String REBOWL_LAST_OVER_WIDES_JSON_KEY = CLASS_JSON_KEY + ".rebowlLastOverWides";
    private static final String ALWAYS_REBOWL_WIDES_JSON_KEY = CLASS_JSON_KEY + ".alwaysRebowlWides";
    private static final String REBOWL_LAST_BALL_WIDES_JSON_KEY = CLASS_JSON_KEY + ".rebowlLastBallWides";
    private static final String WIDE_VALUE_JSON_KEY = CLASS_JSON_KEY + ".wideValue";
    private static final String REBOWL_LAST_OVER_NO_BALL_JSON_KEY = CLASS_JSON_KEY + ".rebowlLastOverNoBall";
    private static final String ALWAYS_REBOWL_NO_BALLS_JSON_KEY = CLASS_JSON_KEY + ".alwaysRebowlNoBalls";
    private static final String REBOWL_LAST_BALL_NO_BALL_JSON_KEY = CLASS_JSON_KEY + ".rebowlLastBallNoBall";
    private static final String NO_BALL_VALUE_JSON_KEY = CLASS_JSON_KEY + ".noBallValue";
    private static final String WICKET_TYPES_JSON_KEY = CLASS_JSON_KEY + ".wicketTypes";
    private static final String WICKET_IS_DISMISSAL_JSON_KEY = CLASS_JSON_KEY + ".wicketIsDismissal";
    private static final String ALLOW_BAT_AGAIN_JSON_KEY = CLASS_JSON_KEY + ".allowBatAgain";
    /**
     * Maps to the field lastManStand, which is the field behind isLastManStands and
     * setLastManStands.
     */
    private static final String LAST_MAN_STANDS_JSON_KEY = CLASS_JSON_KEY + ".lastManStands";
    private static final String WICKET_VALUE_JSON_KEY = CLASS_JSON_KEY + ".wicketValue";
    /**
     * The match name is written under this key and stored in the name field.
     */
    private static final String MATCH_NAME_JSON_KEY = CLASS_JSON_KEY + ".matchName";
    private static final String PREDEFINED_MATCH_TYPE_JSON_KEY = CLASS_JSON_KEY + ".predefinedMatchType";

    @DatabaseField
    private String name;

    @DatabaseField
    private int playersPerTeam;

    @DatabaseField
    private int maxOversBatting;

    @DatabaseField
    private int maxRunsBatting;

    @DatabaseField
    private int wideValue;

    @DatabaseField
    private boolean alwaysRebowlNoBalls;

    @DatabaseField
    private int noBallValue;

    @DatabaseField
    private int maxOversBowling;

    @DatabaseField
    private int innings1Overs;

    @DatabaseField
    private int innings2Overs;

    @DatabaseField
    private int ballsPerOver;

    @DatabaseField
    private boolean capDeliveries;

    @DatabaseField
    private int maxDeliveriesPerOver;

    @DatabaseField
    private boolean unlimitedLastOver;

    @DatabaseField
    private boolean alwaysRebowlWides;

    @DatabaseField
    private boolean rebowlLastBallWides;

    @DatabaseField
    private boolean rebowlLastOverWides;

    @DatabaseField
    private boolean rebowlLastBallNoBall;

    @DatabaseField
    private boolean rebowlLastOverNoBall;

    @DatabaseField
    private boolean lastManStand;

    /**
     * Stored in a bracketed, comma-separated integer form such as "[1,4]", which
     * getWicketTypesJsonArray parses when it serializes.
     */
    @DatabaseField
    private String wicketTypes;

    @DatabaseField
    private boolean wicketIsDismissal;

    @DatabaseField
    private boolean allowBatAgain;

    @DatabaseField
    private int wicketValue;

    /**
     * No setter exists, so this changes only through the full constructor or fromJson. It is 0
     * after the no-arg constructor until one of those sets it.
     */
    @DatabaseField
    private int predefinedMatchType;


    /**
     * ORMLite needs a no-arg constructor to create rows before it fills the fields. Until they are
     * filled, name and wicketTypes are null, and toJSON needs wicketTypes to be non-null.
     */
    public CESetMatchTypeEvent() {

    }

    /**
     * Parameter order does not follow field order, and many neighbouring parameters share the int
     * or boolean type, so swapped arguments still compile. capBalls is stored in capDeliveries and
     * lastManStands in lastManStand. wicketTypes must already be in the bracketed form that
     * getWicketTypesJsonArray parses.
     */
    public CESetMatchTypeEvent(String name, int playersPerTeam, int maxOversBatting, int maxRunsBatting, int maxOversBowling, int inning1Overs, int inning2Overs, int ballsPerOver, boolean capBalls, int maxDeliveriesPerOver, boolean unlimitedLastOver, boolean alwaysRebowlWides, boolean rebowlLastBallWides, boolean rebowlLastOverWides, int wideValue, boolean alwaysRebowlNoBalls, boolean rebowlLastBallNoBall, boolean rebowlLastOverNoBall, int noBallValue, String wicketTypes, boolean wicketIsDismissal, boolean allowBatAgain, boolean lastManStands, int wicketValue, int predefinedMatchType) {
        this.name = name;
        this.playersPerTeam = playersPerTeam;
        this.maxOversBatting = maxOversBatting;
        this.maxRunsBatting = maxRunsBatting;
        this.wideValue = wideValue;
        this.alwaysRebowlNoBalls = alwaysRebowlNoBalls;
        this.noBallValue = noBallValue;
        this.maxOversBowling = maxOversBowling;
        this.innings1Overs = inning1Overs;
        this.innings2Overs = inning2Overs;
        this.ballsPerOver = ballsPerOver;
        this.capDeliveries = capBalls;
        this.maxDeliveriesPerOver = maxDeliveriesPerOver;
        this.unlimitedLastOver = unlimitedLastOver;
        this.alwaysRebowlWides = alwaysRebowlWides;
        this.rebowlLastBallWides = rebowlLastBallWides;
        this.rebowlLastOverWides = rebowlLastOverWides;
        this.rebowlLastBallNoBall = rebowlLastBallNoBall;
        this.rebowlLastOverNoBall = rebowlLastOverNoBall;
        this.lastManStand = lastManStands;
        this.wicketTypes = wicketTypes;
        this.wicketIsDismissal = wicketIsDismissal;
        this.allowBatAgain = allowBatAgain;
        this.wicketValue = wicketValue;
        this.predefinedMatchType = predefinedMatchType;
    }

    @Override
    public CEConstants.CEEventType getEventType() {
        return CEConstants.CEEventType.CE_EVENT_TYPE_SET_MATCH_TYPE;
    }


    @Override
    public JSONObject toJSON() throws JSONException {
        // The base event's JSON comes first, and this class adds its settings to the same object,
        // which is why the keys carry a class prefix.
        JSONObject jsonObj = super.toJSON();

        // name must be non-null for fromJson to read this object back, because org.json drops a
        // key whose put value is null and getString then throws.
        jsonObj.put(MATCH_NAME_JSON_KEY, name);
        jsonObj.put(PLAYERS_PER_TEAM_JSON_KEY, playersPerTeam);
        jsonObj.put(MAX_OVERS_BATTING_JSON_KEY, maxOversBatting);
        jsonObj.put(MAX_RUNS_BATTING_JSON_KEY, maxRunsBatting);
        jsonObj.put(MAX_OVERS_BOWLING_JSON_KEY, maxOversBowling);
        jsonObj.put(INNINGS1_OVERS_JSON_KEY, innings1Overs);
        jsonObj.put(INNINGS2_OVERS_JSON_KEY, innings2Overs);
        jsonObj.put(BALLS_PER_OVER_JSON_KEY, ballsPerOver);
        jsonObj.put(MAX_DELIVERIES_PER_OVER_JSON_KEY, maxDeliveriesPerOver);
        jsonObj.put(WIDE_VALUE_JSON_KEY, wideValue);
        jsonObj.put(NO_BALL_VALUE_JSON_KEY, noBallValue);
        jsonObj.put(WICKET_VALUE_JSON_KEY, wicketValue);
        jsonObj.put(PREDEFINED_MATCH_TYPE_JSON_KEY, predefinedMatchType);

        // Booleans are grouped after the ints for readability only; JSONObject keys are unordered,
        // so the order of these puts has no effect on the output.
        jsonObj.put(CAP_DELIVERIES_JSON_KEY, capDeliveries);
        jsonObj.put(UNLIMITED_LAST_OVER_JSON_KEY, unlimitedLastOver);
        jsonObj.put(ALWAYS_REBOWL_NO_BALLS_JSON_KEY, alwaysRebowlNoBalls);
        jsonObj.put(REBOWL_LAST_BALL_WIDES_JSON_KEY, rebowlLastBallWides);
        jsonObj.put(REBOWL_LAST_OVER_WIDES_JSON_KEY, rebowlLastOverWides);
        jsonObj.put(ALWAYS_REBOWL_WIDES_JSON_KEY, alwaysRebowlWides);
        jsonObj.put(REBOWL_LAST_BALL_NO_BALL_JSON_KEY, rebowlLastBallNoBall);
        jsonObj.put(REBOWL_LAST_OVER_NO_BALL_JSON_KEY, rebowlLastOverNoBall);
        jsonObj.put(LAST_MAN_STANDS_JSON_KEY, lastManStand);
        jsonObj.put(WICKET_IS_DISMISSAL_JSON_KEY, wicketIsDismissal);
        jsonObj.put(ALLOW_BAT_AGAIN_JSON_KEY, allowBatAgain);

        // The stored string is converted to a real JSON array here; fromJson reverses this through
        // MatchType.createWicketTypesString.
        jsonObj.put(WICKET_TYPES_JSON_KEY, getWicketTypesJsonArray());

        return jsonObj;
    }

    /**
     * Restores the match type settings written by toJSON. Every key read here must be present, or
     * getString, getInt, getBoolean or getJSONArray throws JSONException. predefinedMatchType is
     * optional and keeps its current value when its key is absent.
     */
    public void fromJson(@NotNull JSONObject matchTypeJson) throws JSONException {
        // Fields are assigned one at a time, so a missing or mistyped key part-way through throws
        // JSONException. Fields before that point then hold the new values and fields after it
        // keep the old ones.
        this.name = matchTypeJson.getString(MATCH_NAME_JSON_KEY);
        this.playersPerTeam = matchTypeJson.getInt(PLAYERS_PER_TEAM_JSON_KEY);
        this.maxOversBatting = matchTypeJson.getInt(MAX_OVERS_BATTING_JSON_KEY);
        this.maxRunsBatting = matchTypeJson.getInt(MAX_RUNS_BATTING_JSON_KEY);
        this.maxOversBowling = matchTypeJson.getInt(MAX_OVERS_BOWLING_JSON_KEY);
        this.innings1Overs = matchTypeJson.getInt(INNINGS1_OVERS_JSON_KEY);
        this.innings2Overs = matchTypeJson.getInt(INNINGS2_OVERS_JSON_KEY);
        this.ballsPerOver = matchTypeJson.getInt(BALLS_PER_OVER_JSON_KEY);
        this.capDeliveries = matchTypeJson.getBoolean(CAP_DELIVERIES_JSON_KEY);
        this.maxDeliveriesPerOver = matchTypeJson.getInt(MAX_DELIVERIES_PER_OVER_JSON_KEY);
        this.unlimitedLastOver = matchTypeJson.getBoolean(UNLIMITED_LAST_OVER_JSON_KEY);

        this.alwaysRebowlWides = matchTypeJson.getBoolean(ALWAYS_REBOWL_WIDES_JSON_KEY);
        this.rebowlLastBallWides = matchTypeJson.getBoolean(REBOWL_LAST_BALL_WIDES_JSON_KEY);
        this.rebowlLastOverWides = matchTypeJson.getBoolean(REBOWL_LAST_OVER_WIDES_JSON_KEY);

        this.wideValue = matchTypeJson.getInt(WIDE_VALUE_JSON_KEY);

        this.alwaysRebowlNoBalls = matchTypeJson.getBoolean(ALWAYS_REBOWL_NO_BALLS_JSON_KEY);
        this.rebowlLastBallNoBall = matchTypeJson.getBoolean(REBOWL_LAST_BALL_NO_BALL_JSON_KEY);
        this.rebowlLastOverNoBall = matchTypeJson.getBoolean(REBOWL_LAST_OVER_NO_BALL_JSON_KEY);

        this.noBallValue = matchTypeJson.getInt(NO_BALL_VALUE_JSON_KEY);

        // Turns the JSON array back into the string form stored in wicketTypes, which is the
        // inverse of getWicketTypesJsonArray.
        this.wicketTypes = MatchType.createWicketTypesString(matchTypeJson.getJSONArray(WICKET_TYPES_JSON_KEY));
        this.wicketIsDismissal = matchTypeJson.getBoolean(WICKET_IS_DISMISSAL_JSON_KEY);
        this.allowBatAgain = matchTypeJson.getBoolean(ALLOW_BAT_AGAIN_JSON_KEY);
        this.lastManStand = matchTypeJson.getBoolean(LAST_MAN_STANDS_JSON_KEY);
        this.wicketValue = matchTypeJson.getInt(WICKET_VALUE_JSON_KEY);
        // optInt uses the current value as its fallback, so JSON without this key leaves
        // predefinedMatchType unchanged instead of throwing like the other keys.
        this.predefinedMatchType = matchTypeJson.optInt(PREDEFINED_MATCH_TYPE_JSON_KEY, this.predefinedMatchType);
    }

    /**
     * Parses the stored wicketTypes string into a JSON array of integers for toJSON. It strips the
     * brackets, splits on commas and converts each piece with Integer.valueOf.
     */
    @NotNull
    private JSONArray getWicketTypesJsonArray() {

        JSONArray wicketTypes = new JSONArray();

        // Strings of two characters or fewer, such as "[]", give an empty array, since nothing
        // could sit between the brackets. A null wicketTypes throws NullPointerException here.
        if (this.wicketTypes.length() > 2) {

            // Both brackets are removed before splitting, so only the comma-separated numbers
            // remain; for example, "[1,4]" becomes "1,4".
            String wicketTypesStr = this.wicketTypes.replace("[", "");
            wicketTypesStr = wicketTypesStr.replace("]", "");

            // For example, "1,4" splits into "1" and "4", which become the array [1,4].
            // Integer.valueOf throws NumberFormatException on any piece with a space or a
            // non-digit, so "[1, 4]" fails. Pattern.split drops trailing empty pieces, so "[1,]"
            // yields just [1].
            String[] numbers = COMMA_PATTERN.split(wicketTypesStr);
            for (String number : numbers) {
                wicketTypes.put(Integer.valueOf(number));
            }
        }
        return wicketTypes;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getBallsPerOver() {
        return ballsPerOver;
    }

    public void setBallsPerOver(int ballsPerOver) {
        this.ballsPerOver = ballsPerOver;
    }

    public boolean isCapDeliveries() {
        return capDeliveries;
    }

    public void setCapDeliveries(boolean capDeliveries) {
        this.capDeliveries = capDeliveries;
    }

    public int getMaxDeliveriesPerOver() {
        return maxDeliveriesPerOver;
    }

    public void setMaxDeliveriesPerOver(int maxDeliveriesPerOver) {
        this.maxDeliveriesPerOver = maxDeliveriesPerOver;
    }

    public int getInnings1Overs() {
        return innings1Overs;
    }

    public void setInnings1Overs(int innings1Overs) {
        this.innings1Overs = innings1Overs;
    }

    public int getInnings2Overs() {
        return innings2Overs;
    }

    public void setInnings2Overs(int innings2Overs) {
        this.innings2Overs = innings2Overs;
    }

    public boolean isAllowBatAgain() {
        return allowBatAgain;
    }

    public void setAllowBatAgain(boolean allowBatAgain) {
        this.allowBatAgain = allowBatAgain;
    }

    /**
     * Reads the lastManStand field; the getter name and the field name differ by one letter.
     */
    public boolean isLastManStands() {
        return lastManStand;
    }

    public void setLastManStands(boolean lastManStand) {
        this.lastManStand = lastManStand;
    }

    public int getMaxRunsBatting() {
        return maxRunsBatting;
    }

    public void setMaxRunsBatting(int maxRunsBatting) {
        this.maxRunsBatting = maxRunsBatting;
    }

    public int getMaxOversBowling() {
        return maxOversBowling;
    }

    public void setMaxOversBowling(int maxOversBowling) {
        this.maxOversBowling = maxOversBowling;
    }

    public int getMaxOversBatting() {
        return maxOversBatting;
    }

    public void setMaxOversBatting(int maxOversBatting) {
        this.maxOversBatting = maxOversBatting;
    }

    public boolean isUnlimitedLastOver() {
        return unlimitedLastOver;
    }

    public void setUnlimitedLastOver(boolean unlimitedLastOver) {
        this.unlimitedLastOver = unlimitedLastOver;
    }

    /**
     * Maps to rebowlLastOverWides; this group of wide and no-ball accessors names the same flags
     * in a different word order from their fields and JSON keys.
     */
    public boolean isRebowlWidesForLastOver() {
        return rebowlLastOverWides;
    }

    public void setRebowlWidesForLastOver(boolean rebowlLastOverWides) {
        this.rebowlLastOverWides = rebowlLastOverWides;
    }

    public boolean isRebowlWidesForLastBall() {
        return rebowlLastBallWides;
    }

    public void setRebowlWidesForLastBall(boolean rebowlLastBallWides) {
        this.rebowlLastBallWides = rebowlLastBallWides;
    }

    public boolean isRebowlNoBallsForLastOver() {
        return rebowlLastOverNoBall;
    }

    public void setRebowlNoBallsForLastOver(boolean rebowlLastOverNoBall) {
        this.rebowlLastOverNoBall = rebowlLastOverNoBall;
    }

    /**
     * Maps to rebowlLastBallNoBall and the REBOWL_LAST_BALL_NO_BALL_JSON_KEY entry.
     */
    public boolean isRebowlNoBallsForLastBall() {
        return rebowlLastBallNoBall;
    }

    public void setRebowlNoBallsForLastBall(boolean rebowlLastBallNoBall) {
        this.rebowlLastBallNoBall = rebowlLastBallNoBall;
    }

    public int getWideValue() {
        return wideValue;
    }

    public void setWideValue(int wideValue) {
        this.wideValue = wideValue;
    }

    public int getNoBallValue() {
        return noBallValue;
    }

    public void setNoBallValue(int noBallValue) {
        this.noBallValue = noBallValue;
    }

    public boolean isAlwaysRebowlNoBalls() {
        return alwaysRebowlNoBalls;
    }

    public void setAlwaysRebowlNoBalls(boolean alwaysRebowlNoBalls) {
        this.alwaysRebowlNoBalls = alwaysRebowlNoBalls;
    }

    public int getWicketValue() {
        return wicketValue;
    }

    public void setWicketValue(int wicketValue) {
        this.wicketValue = wicketValue;
    }

    public boolean isWicketIsDismissal() {
        return wicketIsDismissal;
    }

    public void setWicketIsDismissal(boolean wicketIsDismissal) {
        this.wicketIsDismissal = wicketIsDismissal;
    }

    public boolean isAlwaysRebowlWides() {
        return alwaysRebowlWides;
    }

    public void setAlwaysRebowlWides(boolean alwaysRebowlWides) {
        this.alwaysRebowlWides = alwaysRebowlWides;
    }

    public String getWicketTypes() {
        return wicketTypes;
    }

    /**
     * The value must use the bracketed, comma-separated form without spaces, or toJSON fails while
     * parsing it in getWicketTypesJsonArray.
     */
    public void setWicketTypes(String wicketTypes) {
        this.wicketTypes = wicketTypes;
    }

    public int getPlayersPerTeam() {
        return playersPerTeam;
    }

    public void setPlayersPerTeam(int playersPerTeam) {
        this.playersPerTeam = playersPerTeam;
    }

    /**
     * Read-only from outside; only the full constructor and fromJson assign this field.
     */
    public int getPredefinedMatchType() {
        return predefinedMatchType;
    }
}
