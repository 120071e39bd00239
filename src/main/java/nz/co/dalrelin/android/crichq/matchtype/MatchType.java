/*
 * Holds one set of cricket match rules: it is stored through ORMLite, synced as backend JSON,
 * passed between Android components as a Parcelable, handed to the scoring engine as a
 * CESetMatchTypeEvent, and turned into a readable rule summary. Wicket types are kept as a string
 * of quoted numbers such as ["1","4"]. createWicketTypesString builds that string from a backend
 * integer array, and wicketTypesToJson, getWicketTypesJSON, jsonArrayStringToList and
 * toEngineEvent read it back. Optional limits use NOT_APPLICABLE (-1) internally, become JSON null
 * on output, and read back as -1. The Parcel constructor must read fields in exactly the order
 * writeToParcel writes them.
 */
package nz.co.dalrelin.android.crichq.matchtype;

import android.content.Context;
import android.content.res.Resources;
import android.os.Parcel;
import android.os.Parcelable;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import nz.co.dalrelin.android.crichq.R;
import nz.co.dalrelin.android.crichq.account.AppManager;
import nz.co.dalrelin.android.crichq.engine.CEConstants;
import nz.co.dalrelin.android.crichq.engine.events.CESetMatchTypeEvent;
import nz.co.dalrelin.android.crichq.entity.SyncableEntity;
import nz.co.dalrelin.android.crichq.entity.SyncableEntitySeparatorAdapter;
import nz.co.dalrelin.android.crichq.permisson.SyncableType;
import nz.co.dalrelin.android.crichq.util.LogManager;

import org.jetbrains.annotations.NotNull;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@DatabaseTable(daoClass = MatchTypeDao.class)
public class MatchType extends SyncableEntity implements PredefinedMatchRule {
	/**
	 * Keys of the backend rule object read by fromJson and written by toJson(boolean); the two
	 * methods must keep using the same key for each field.
	 */
	private static final String JKEY_WICKET_TYPES = "wicket_types";
	private static final String JKEY_WICKET_VALUE = "wicket_value";
	private static final String JKEY_WICKET_IS_DISMISAL = "wicket_is_dismissal";
	private static final String JKEY_UNLIMITED_LAST_OVER = "unlimited_last_over";
	private static final String JKEY_PREDEFINED_MATCH_RULE = "predefined_match_rule";
	private static final String JKEY_PREDEFINED_MATCH_RULE_ID = "predefined_match_rule_id";
	private static final String JKEY_PLAYERS_PER_TEAM = "players_per_team";
	private static final String JKEY_NO_BALL_VALUE = "no_ball_value";
	private static final String JKEY_NAME = "name";
	private static final String JKEY_MAX_RUNS_BATTING = "max_runs_batting";
	private static final String JKEY_MAX_OVERS_BOWLING = "max_overs_bowling";
	private static final String JKEY_MAX_OVERS_BATTING = "max_overs_batting";
	private static final String JKEY_MAX_DELIVERIES_PER_OVER = "max_deliveries_per_over";
	private static final String JKEY_LAST_MAN_STANDS = "last_man_stand";

	private static final String JKEY_REBOWL_NO_BALLS_LAST_OVER = "rebowl_no_balls_last_over";
	private static final String JKEY_REBOWL_NO_BALLS_LAST_BALL = "rebowl_no_balls_last_ball";
	private static final String JKEY_ALWAYS_REBOWL_NO_BALLS = "always_rebowl_no_balls";

	private static final String JKEY_REBOWL_WIDES_LAST_OVER = "rebowl_wides_last_over";
	private static final String JKEY_REBOWL_WIDES_LAST_BALL = "rebowl_wides_last_ball";
	private static final String JKEY_ALWAYS_REBOWL_WIDES = "always_rebowl_wides";
	private static final String JKEY_WIDE_VALUE = "wide_value";

	private static final String JKEY_INNING_2_OVERS = "inning_2_overs";
	private static final String JKEY_INNING_1_OVERS = "inning_1_overs";
	private static final String JKEY_CAP_DELIVERIES = "cap_deliveries";
	private static final String JKEY_BALLS_PER_OVER = "balls_per_over";
	private static final String JKEY_ALLOW_BAT_AGAIN = "allow_bat_again";
	protected static final String DBTABLENAME = "matchtype";

	/**
	 * Used only by toEngineEvent to strip every double quote from wicketTypes before it reaches
	 * the engine.
	 */
	private static final String QUOTE_REGEX = "\"";
	private static final Pattern QUOTE_PATTERN = Pattern.compile(QUOTE_REGEX);

	/**
	 * Column names matching the field names; ORMLite's default column name is the field name, so
	 * these stay correct only while the fields keep their names.
	 */
	private static final String DBCOL_NAME = "name";
	private static final String DBCOL_ALLOWBATAGAIN = "allowBatAgain";
	public static final String DBCOL_PREDEFINED_MATCH_TYPE = "predefinedMatchType";
	private static final String DBCOL_CAPDELIVERIES = "capDeliveries";
	private static final String DBCOL_BALLSPEROVER = "ballsPerOver";
	private static final String DBCOL_INNINGS1OVERS = "innings1Overs";
	private static final String DBCOL_INNINGS2OVERS = "innings2Overs";
	private static final String DBCOL_MAXDELIVERIESPEROVER = "maxDeliveriesPerOver";
	private static final String DBCOL_REBOWL_NO_BALLS_LAST_OVER = "rebowlNoBallsLastOver";
	private static final String DBCOL_REBOWL_NO_BALLS_LAST_BALL = "rebowlNoBallsLastBall";
	private static final String DBCOL_ALWAYS_REBOWL_NO_BALLS = "alwaysRebowlNoBalls";

	private static final String DBCOL_REBOWL_WIDES_LAST_OVER = "rebowlWidesLastOver";
	private static final String DBCOL_REBOWL_WIDES_LAST_BALL = "rebowlWidesLastBall";
	private static final String DBCOL_ALWAYS_REBOWL_WIDES = "alwaysRebowlWides";
	private static final String DBCOL_MAXRUNSBATTING = "maxRunsBatting";
	private static final String DBCOL_MAXOVERSBOWLING = "maxOversBowling";
	private static final String DBCOL_MAXOVERSBATTING = "maxOversBatting";
	private static final String DBCOL_UNLIMITEDLASTOVER = "unlimitedLastOver";
	private static final String DBCOL_PLAYERSPERTEAM = "playersPerTeam";
	private static final String DBCOL_WICKETVALUE = "wicketValue";
	private static final String DBCOL_WICKETISDISMISAL = "wicketIsDismissal";
	private static final String DBCOL_WICKETTYPES = "wicketTypes";
	private static final String DBCOL_WIDE_VALUE = "wideValue";
	private static final String DBCOL_NO_BALL_VALUE = "noBallValue";
	private static final String DBCOL_LASTMANSTANDS = "lastManStands";

	public static final int MAX_INNINGS_OVERS = 200;

	/**
	 * Two sentinels with different meanings: 0 means an unlimited number of overs (see
	 * isUnlimited1stInnings and generateDetailText), while -1 means the setting does not apply at
	 * all (innings2Overs -1 means a one-innings match).
	 */
	public static final int NO_LIMIT = 0;
	public static final int NOT_APPLICABLE = -1;

	/**
	 * Codes for predefinedMatchType. The JSON constructor maps backend ids onto 1–4.
	 * MATCH_TYPE_COPY (99) is sent to the backend as MATCH_TYPE_CUSTOM, and isLocked treats every
	 * code except 0 as locked.
	 */
	public static final int MATCH_TYPE_CUSTOM = 0;
	public static final int MATCH_TYPE_50_OVER = 1;
	public static final int MATCH_TYPE_LAST_MAN_STAND = 2;
	public static final int MATCH_TYPE_TWO_INNINGS = 3;
	public static final int MATCH_TYPE_TWENTY20 = 4;
	public static final int MATCH_TYPE_COPY = 99;

	@DatabaseField
	private String name;

	@DatabaseField(columnName = DBCOL_PREDEFINED_MATCH_TYPE)
	private int predefinedMatchType; // 0 = none

	@DatabaseField
	private int ballsPerOver;
	@DatabaseField
	private boolean capDeliveries;
	@DatabaseField
	private int maxDeliveriesPerOver;
	@DatabaseField
	private int innings1Overs;
	@DatabaseField
	private int innings2Overs;
	@DatabaseField
	private boolean allowBatAgain;
	@DatabaseField
	private boolean lastManStands;

	@DatabaseField
	private int maxRunsBatting;
	@DatabaseField
	private int maxOversBowling;
	@DatabaseField
	private int maxOversBatting;
	@DatabaseField
	private boolean unlimitedLastOver;

	@DatabaseField
	private boolean alwaysRebowlWides;
	@DatabaseField
	private boolean rebowlWidesLastBall;
	@DatabaseField
	private boolean rebowlWidesLastOver;
	@DatabaseField
	private int wideValue;

	@DatabaseField
	private boolean alwaysRebowlNoBalls;
	@DatabaseField
	private boolean rebowlNoBallsLastBall;
	@DatabaseField
	private boolean rebowlNoBallsLastOver;
	@DatabaseField
	private int noBallValue;

	@DatabaseField
	private int wicketValue;
	@DatabaseField
	private boolean wicketIsDismissal;
	/**
	 * Quoted-number array text such as ["1","3"]. The numbers are 1-based positions into
	 * CEConstants.CEWicketType.getWicketTypes, and the parsers below expect this exact quoted
	 * form.
	 */
	@DatabaseField
	private String wicketTypes;

	@DatabaseField
	private int playersPerTeam;

	@DatabaseField(columnName = "fk")
	private long dbFK;

	/**
	 * ORMLite needs a no-arg constructor to build rows loaded from the database; every field keeps
	 * its Java default until ORMLite fills it.
	 */
	public MatchType() {
	}

	/**
	 * Builds a user-defined rule set, so predefinedMatchType is always forced to
	 * MATCH_TYPE_CUSTOM. wicketTypes should already be in the quoted array form produced by
	 * createWicketTypesString, so that the parsers can read it later.
	 */
	public MatchType(String name, int playersPerTeam, int maxOversBatting,
			int maxRunsBatting, int maxOversBowling, int inning1Overs,
			int inning2Overs, int ballsPerOver, boolean capBalls,
			int maxDeliveriesPerOver, boolean unlimitedLastOver,
			boolean alwaysRebowlWides, boolean rebowlWidesForLastBall,
			boolean rebowlWidesForLastOver, int wideValue,
			boolean alwaysRebowlNoBalls, boolean rebowlNoBallsForLastBall,
			boolean rebowlNoBallsForLastOver, int noBallValue,
			String wicketTypes, boolean wicketIsDismisal, boolean allowBatAgain, boolean lastManStands,
			int wicketValue) {
		this.name = name;
		this.playersPerTeam = playersPerTeam;
		this.maxOversBatting = maxOversBatting;
		this.maxRunsBatting = maxRunsBatting;
		this.maxOversBowling = maxOversBowling;
		this.innings1Overs = inning1Overs;
		this.innings2Overs = inning2Overs;
		this.ballsPerOver = ballsPerOver;
		this.capDeliveries = capBalls;
		this.maxDeliveriesPerOver = maxDeliveriesPerOver;
		this.unlimitedLastOver = unlimitedLastOver;
		this.alwaysRebowlWides = alwaysRebowlWides;
		this.rebowlWidesLastBall = rebowlWidesForLastBall;
		this.rebowlWidesLastOver = rebowlWidesForLastOver;
		this.wideValue = wideValue;
		this.alwaysRebowlNoBalls = alwaysRebowlNoBalls;
		this.rebowlNoBallsLastBall = rebowlNoBallsForLastBall;
		this.rebowlNoBallsLastOver = rebowlNoBallsForLastOver;
		this.noBallValue = noBallValue;
		this.wicketTypes = wicketTypes;
		this.wicketIsDismissal = wicketIsDismisal;
		this.allowBatAgain = allowBatAgain;
		this.lastManStands = lastManStands;
		this.wicketValue = wicketValue;

		predefinedMatchType = MATCH_TYPE_CUSTOM;
	}
	
	/**
	 * Converts the rules into the engine's event, passing predefinedMatchType last. The quoted
	 * wicket list is unquoted first, so ["1","3"] reaches the engine as [1,3].
	 */
	@NotNull
	public CESetMatchTypeEvent toEngineEvent() {
		LogManager.d("CricHQ", "######## MatchType: Pushing MatchType Event into CricEngine");
		String engineWicketTypes;
		Matcher m = QUOTE_PATTERN.matcher(wicketTypes);
		engineWicketTypes = m.replaceAll("");
		
		return new CESetMatchTypeEvent(name, playersPerTeam, maxOversBatting,
			maxRunsBatting, maxOversBowling, innings1Overs, innings2Overs,
			ballsPerOver, capDeliveries, maxDeliveriesPerOver, unlimitedLastOver,
			alwaysRebowlWides, rebowlWidesLastBall, rebowlWidesLastOver, wideValue,
			alwaysRebowlNoBalls, rebowlNoBallsLastBall, rebowlNoBallsLastOver,
			noBallValue, engineWicketTypes, wicketIsDismissal, allowBatAgain, lastManStands, wicketValue, predefinedMatchType);
	}

	/**
	 * fromJson runs first because it fills backendId through super.fromJson. A nonzero backendId
	 * no greater than 4 is then taken as the predefined type: for example, 3 becomes
	 * MATCH_TYPE_TWO_INNINGS. A backendId of 0, or any value above 4, leaves the field at 0
	 * (custom).
	 */
	public MatchType(@NotNull JSONObject jMatchType) throws JSONException {
		fromJson(jMatchType);

		if (backendId != 0 && backendId <= 4) setPredefinedMatchType((int) backendId);
	}

	/**
	 * Turns a numeric JSON array into the stored quoted form: [1,4,6] becomes ["1","4","6"], and
	 * an empty array becomes "[]". getInt throws JSONException for any element that is not a
	 * number.
	 */
	@NotNull
	public static String createWicketTypesString(@NotNull JSONArray jWicketTypes) throws JSONException {
		String wicketTypes = "[";
		int numOfWktTypes = jWicketTypes.length();
		for (int i = 0; i < numOfWktTypes; ++i) {
			int type = jWicketTypes.getInt(i);
			// Only the last element is written without a trailing comma, so the result stays a
			// valid JSON array.
			if (i == numOfWktTypes - 1)
				wicketTypes += "\"" + type + "\"";
			else
				wicketTypes += "\"" + type + "\",";
		}
		wicketTypes += "]";

		return wicketTypes;
	}

	/**
	 * Keys read with get* are required, and a missing one throws JSONException partway through,
	 * after some fields have already been overwritten. Keys read with opt* fall back to -1 or
	 * false. Because Android's optInt returns the fallback for a JSON null, a null written by
	 * toJson reads back as NOT_APPLICABLE.
	 */
	@Override
	public void fromJson(@NotNull JSONObject jMatchType) throws JSONException {
		super.fromJson(jMatchType);

		name = jMatchType.getString(JKEY_NAME);

		playersPerTeam = jMatchType.getInt(JKEY_PLAYERS_PER_TEAM);

		maxOversBatting = jMatchType.optInt(JKEY_MAX_OVERS_BATTING,
				NOT_APPLICABLE);
		maxRunsBatting = jMatchType
				.optInt(JKEY_MAX_RUNS_BATTING, NOT_APPLICABLE);
		maxOversBowling = jMatchType.optInt(JKEY_MAX_OVERS_BOWLING,
				NOT_APPLICABLE);
		innings1Overs = jMatchType.getInt(JKEY_INNING_1_OVERS);
		innings2Overs = jMatchType.optInt(JKEY_INNING_2_OVERS, NOT_APPLICABLE);

		ballsPerOver = jMatchType.getInt(JKEY_BALLS_PER_OVER);
		capDeliveries = jMatchType.getBoolean(JKEY_CAP_DELIVERIES);
		maxDeliveriesPerOver = jMatchType.optInt(JKEY_MAX_DELIVERIES_PER_OVER,
				NOT_APPLICABLE);
		unlimitedLastOver = jMatchType
				.optBoolean(JKEY_UNLIMITED_LAST_OVER, false);

		// always_rebowl_wides is required, but always_rebowl_no_balls below is optional and
		// defaults to false when absent.
		alwaysRebowlWides = jMatchType.getBoolean(JKEY_ALWAYS_REBOWL_WIDES);
		rebowlWidesLastBall = jMatchType.optBoolean(JKEY_REBOWL_WIDES_LAST_BALL, false);
		rebowlWidesLastOver = jMatchType.optBoolean(JKEY_REBOWL_WIDES_LAST_OVER, false);
		wideValue = jMatchType.getInt(JKEY_WIDE_VALUE);

		alwaysRebowlNoBalls = jMatchType.optBoolean(JKEY_ALWAYS_REBOWL_NO_BALLS);
		rebowlNoBallsLastBall = jMatchType.optBoolean(JKEY_REBOWL_NO_BALLS_LAST_BALL, false);
		rebowlNoBallsLastOver = jMatchType.optBoolean(JKEY_REBOWL_NO_BALLS_LAST_OVER, false);
		noBallValue = jMatchType.getInt(JKEY_NO_BALL_VALUE);

		// The backend sends plain numbers; these are stored in the quoted string form, which every
		// reader in this class expects.
		wicketTypes = createWicketTypesString(jMatchType.getJSONArray(JKEY_WICKET_TYPES));
		wicketIsDismissal = jMatchType.getBoolean(JKEY_WICKET_IS_DISMISAL);
		allowBatAgain = jMatchType.optBoolean(JKEY_ALLOW_BAT_AGAIN, false);
		lastManStands = jMatchType.optBoolean(JKEY_LAST_MAN_STANDS, false);
        wicketValue = jMatchType.getInt(JKEY_WICKET_VALUE);
	}

	/**
	 * Scans the quoted string quote by quote. Trace for ["1","4"] (length 9): currIdx 1 gives
	 * start 2 and end 3, so "1" is added and currIdx becomes 4. Then start 6 and end 7 give "4",
	 * and currIdx becomes 8. Since 8 is not below 7, the loop stops, returning [1,4]. The string
	 * "[]" gives an empty array because 1 is not below 0.
	 */
	@NotNull
	public JSONArray getWicketTypesJSON() {
		JSONArray wicketTypes = new JSONArray();
		String wicketTypesStr = this.wicketTypes;
		
		int startIdx, endIdx, currIdx = 1;
		
		// The bound length-2 ends the loop once currIdx has passed the last closing quote, which
		// sits just before the final "]".
		for (; currIdx < wicketTypesStr.length() - 2;) {
			startIdx = wicketTypesStr.indexOf('"', currIdx) + 1;
			endIdx = wicketTypesStr.indexOf('"', startIdx);
			String type = wicketTypesStr.substring(startIdx, endIdx);
			wicketTypes.put(Integer.valueOf(type));
			currIdx = endIdx + 1;
		}
		
		return wicketTypes;
	}
	
	/**
	 * Wraps the rule JSON (built without the match rule id) under the predefined_match_rule key.
	 */
	@Override
	@NotNull
	public JSONObject toJson() throws JSONException {
		// Both levels start from super.toJson(), so the inherited fields appear at the top level
		// and again inside the nested rule object.
		JSONObject matchTypeJson = super.toJson();

		matchTypeJson.put(JKEY_PREDEFINED_MATCH_RULE, toJson(false));

		return matchTypeJson;
	}

	@Override
	@NotNull
	public JSONObject toJson(boolean isMatch) throws JSONException {
		JSONObject matchTypeJson = super.toJson();

		matchTypeJson.put(JKEY_NAME, name);

		// allow_bat_again is only meaningful when wickets count as dismissals; otherwise null is
		// sent.
		matchTypeJson.put(JKEY_ALLOW_BAT_AGAIN, wicketIsDismissal ? allowBatAgain : JSONObject.NULL);
		
		matchTypeJson.put(JKEY_ALWAYS_REBOWL_WIDES, alwaysRebowlWides);
		// When wides are always rebowled, the last-ball and last-over rebowl flags are overridden,
		// so they are sent as null. The no-ball block below follows the same rule.
		matchTypeJson.put(JKEY_REBOWL_WIDES_LAST_BALL, alwaysRebowlWides ? JSONObject.NULL : rebowlWidesLastBall);
		matchTypeJson.put(JKEY_REBOWL_WIDES_LAST_OVER, alwaysRebowlWides ? JSONObject.NULL : rebowlWidesLastOver);
		matchTypeJson.put(JKEY_WIDE_VALUE, wideValue);
		
		matchTypeJson.put(JKEY_ALWAYS_REBOWL_NO_BALLS, alwaysRebowlNoBalls);
		matchTypeJson.put(JKEY_REBOWL_NO_BALLS_LAST_BALL, alwaysRebowlNoBalls ? JSONObject.NULL : rebowlNoBallsLastBall);
		matchTypeJson.put(JKEY_REBOWL_NO_BALLS_LAST_OVER, alwaysRebowlNoBalls ? JSONObject.NULL : rebowlNoBallsLastOver);
		matchTypeJson.put(JKEY_NO_BALL_VALUE, noBallValue);

		matchTypeJson.put(JKEY_BALLS_PER_OVER, ballsPerOver);
		matchTypeJson.put(JKEY_CAP_DELIVERIES, capDeliveries);

		matchTypeJson.put(JKEY_INNING_1_OVERS, innings1Overs);
		// A one-innings match (innings2Overs -1) sends inning_2_overs as null, while 0 (unlimited)
		// is sent as 0.
		matchTypeJson.put(JKEY_INNING_2_OVERS,
				innings2Overs != NOT_APPLICABLE ? innings2Overs
						: JSONObject.NULL);
		matchTypeJson.put(JKEY_LAST_MAN_STANDS, lastManStands);

		matchTypeJson.put(JKEY_MAX_DELIVERIES_PER_OVER,
				maxDeliveriesPerOver != NOT_APPLICABLE ? maxDeliveriesPerOver
						: JSONObject.NULL);
		matchTypeJson.put(JKEY_MAX_OVERS_BATTING,
				maxOversBatting != NOT_APPLICABLE ? maxOversBatting
						: JSONObject.NULL);
		matchTypeJson.put(JKEY_MAX_OVERS_BOWLING,
				maxOversBowling != NOT_APPLICABLE ? maxOversBowling
						: JSONObject.NULL);
		matchTypeJson.put(JKEY_MAX_RUNS_BATTING,
				maxRunsBatting != NOT_APPLICABLE ? maxRunsBatting
						: JSONObject.NULL);

		matchTypeJson.put(JKEY_PLAYERS_PER_TEAM, playersPerTeam);
		matchTypeJson.put(JKEY_UNLIMITED_LAST_OVER,
				capDeliveries ? unlimitedLastOver : JSONObject.NULL);

		matchTypeJson.put(JKEY_WICKET_IS_DISMISAL, wicketIsDismissal);
		matchTypeJson.put(JKEY_WICKET_TYPES, wicketTypesToJson());
		matchTypeJson.put(JKEY_WICKET_VALUE, wicketValue);

		// A copied rule set is reported as custom: 99 is sent as 0, and any other code is sent
		// unchanged.
		if (isMatch) matchTypeJson.put(JKEY_PREDEFINED_MATCH_RULE_ID,
				predefinedMatchType == MATCH_TYPE_COPY ? MATCH_TYPE_CUSTOM : predefinedMatchType);

		return matchTypeJson;
	}

	@NotNull
	public JSONArray wicketTypesToJson() {
		JSONArray wicketTypesJson = new JSONArray();
		
		int startIdx, endIdx, currIdx = 1;
		
		for (; currIdx < wicketTypes.length() - 2;) {
			startIdx = wicketTypes.indexOf('"', currIdx) + 1;
			endIdx = wicketTypes.indexOf('"', startIdx);
			String type = wicketTypes.substring(startIdx, endIdx);
			wicketTypesJson.put(Integer.valueOf(type));
			currIdx = endIdx + 1;
		}
		
		return wicketTypesJson;
	}

	/**
	 * Builds the multi-line summary from string and plural resources in a fixed order: players,
	 * batting limits, bowling limit, innings, deliveries, wides, no-balls, then wickets. It works
	 * from any PredefinedMatchRule, not only a MatchType.
	 */
	@NotNull
	public static String generateDetailText(@NotNull PredefinedMatchRule matchRule, @NotNull Context context) {
		Resources resources = context.getResources();
		StringBuilder result = new StringBuilder();
		String playersPerTeam = String.format(context.getString(R.string.players_per_team), matchRule.getPlayersPerTeam());
		result.append(playersPerTeam);
		result.append(context.getString(R.string.restrictions));

		String battingRestrictions = "";
		String maxRuns = "";
		// Any value above -1, including 0, produces text here.
		if (matchRule.getMaxRunsBatting() > NOT_APPLICABLE) {
			maxRuns = String.format(
					context.getString(R.string.max_runs),
					matchRule.getMaxRunsBatting());
		}
		String maxOvers = "";
		if (matchRule.getMaxOversBatting() > NOT_APPLICABLE) {
			maxOvers = String.format(
					context.getString(R.string.max_overs),
					matchRule.getMaxOversBatting());
		}

		// Chooses the batting sentence. For example, runs -1 with overs 10 gives the max-overs
		// text. With runs -1 and overs 0, no branch matches, so an empty string is appended.
		if (maxRuns.isEmpty() && maxOvers.isEmpty()) {
			battingRestrictions = context
					.getString(R.string.no_batting_restrictions);
		} else if (maxRuns.isEmpty()
				&& matchRule.getMaxOversBatting() > 0) {
			battingRestrictions = String.format(
					context.getString(R.string.batting_warning_max_overs),
					maxOvers);
		} else if (!maxRuns.isEmpty() && maxOvers.isEmpty()) {
			battingRestrictions = String.format(
					context.getString(R.string.batting_warning_max_runs),
					maxRuns);
		} else if (!maxRuns.isEmpty() && !maxOvers.isEmpty()) {
			// The format arguments go overs first, then runs, matching the order the resource
			// expects.
			battingRestrictions = String.format(context
					.getString(R.string.batting_warning_max_runs_and_overs),
					maxOvers, maxRuns);
		}
		result.append(battingRestrictions);

		String maxOversBowlingString = context.getString(R.string.no_bowling_restrictions);
		int maxOversBowling = matchRule.getMaxOversBowling();
		if (maxOversBowling > NOT_APPLICABLE) {
			// getQuantityString uses the count both to pick the plural form and as the format
			// argument.
			maxOversBowlingString = resources.getQuantityString(R.plurals.bowling_warning_max_overs,
					maxOversBowling, maxOversBowling);
		}
		result.append(maxOversBowlingString).append(context.getString(R.string.overs_and_balls));

		String innings1 = null;
		String innings2 = null;
		final int innings1Overs = matchRule.getInnings1Overs();
		// Only 0 is treated as unlimited; every other value goes to the plural first-innings text.
		if (innings1Overs == NO_LIMIT) {
			innings1 = context.getString(R.string.first_innings_unlimited);
		} else {
			innings1 = resources.getQuantityString(R.plurals.first_innings, innings1Overs, innings1Overs);
		}

		final int innings2Overs = matchRule.getInnings2Overs();
		// innings2Overs -1 leaves innings2 null, so only the first-innings text is shown. A
		// positive value such as 20 adds the second-innings text, and 0 adds the unlimited text.
		if (innings2Overs == NO_LIMIT) {
			innings2 = context.getString(R.string.second_innings_unlimited);
		} else if (innings2Overs > 0) {
			innings2 = resources.getQuantityString(R.plurals.second_innings, innings2Overs, innings2Overs);
		}

		String innings = innings1;
		if (innings2 != null) innings += " " + innings2;
		innings += ".\n";
		result.append(innings);

		int maxDeliveriesPerOver = matchRule.getMaxDeliveriesPerOver();
		String capped = "";
		// maxDeliveriesPerOver is only read when delivery capping is on; when capping is off it
		// may be -1, and it is not used.
		if (matchRule.isCapDeliveries()) {
			capped = resources.getQuantityString(R.plurals.capped_deliveries,
					maxDeliveriesPerOver, maxDeliveriesPerOver);
		}

		String lastOver = "";
		if (matchRule.isUnlimitedLastOver()) {
			lastOver = context.getString(R.string.unlimited_last_over);
		}

		int ballsPerOver = matchRule.getBallsPerOver();
		// ballsPerOver picks the plural form. The capped and last-over pieces are passed as empty
		// strings when they do not apply, so the template always receives all of its arguments.
		String deliveryString = 
				resources.getQuantityString(R.plurals.delivery_text, ballsPerOver, ballsPerOver, capped, lastOver);
		result.append(deliveryString);

		result.append(context.getString(R.string.wides_header));

		String wides = context.getString(R.string.wides_are_rebowled);
		// When wides are not always rebowled, the two flags choose among four texts: both set
		// gives last ball and over, only one set gives that one, and neither set gives never
		// rebowled.
		if (!matchRule.isAlwaysRebowlWides()) {
			if (matchRule.isRebowlWidesForLastBall() 
					&& matchRule.isRebowlWidesForLastOver()) {
				wides = context.getString(R.string.rebowl_last_ball_and_over);
			} else {
				if (matchRule.isRebowlWidesForLastBall() 
						&& !matchRule.isRebowlWidesForLastOver()) {
					wides = context.getString(R.string.rebowl_last_ball);
				} else if (!matchRule.isRebowlWidesForLastBall()
						&& matchRule.isRebowlWidesForLastOver()) {
					wides = context.getString(R.string.rebowl_last_over);
				} else { // rebowlWidesLastBall = false && rebowlWidesLastOver = false
					wides = context.getString(R.string.wides_are_never_rebowled);
				}
			}
		}
		
		int wideValue = matchRule.getWideValue();
		// The plural is chosen by wideValue, with the rebowl text and the value as format
		// arguments.
		wides = resources.getQuantityString(R.plurals.wides_value, wideValue, wides, wideValue);
		result.append(wides);

		result.append(context.getString(R.string.no_balls_header));

		String noBalls = context.getString(R.string.no_balls_are_rebowled);
		// Same four-way choice as for wides, applied to the no-ball flags.
		if (!matchRule.isAlwaysRebowlNoBalls()) {
			if (matchRule.isRebowlNoBallsForLastBall() 
					&& matchRule.isRebowlNoBallsForLastOver()) {
				noBalls = context.getString(R.string.rebowl_last_ball_and_over);
			} else {
				if (matchRule.isRebowlNoBallsForLastBall() 
						&& !matchRule.isRebowlNoBallsForLastOver()) {
					noBalls = context.getString(R.string.rebowl_last_ball);
				} else if (!matchRule.isRebowlNoBallsForLastBall()
						&& matchRule.isRebowlNoBallsForLastOver()) {
					noBalls = context.getString(R.string.rebowl_last_over);
				} else { // rebowlNoBallsLastBall = false && rebowlNoBallsLastOver = false
					noBalls = context.getString(R.string.no_balls_are_never_rebowled);
				}
			}
		}
		
		int noBallValue = matchRule.getNoBallValue();
		noBalls = resources.getQuantityString(R.plurals.no_balls_value, noBallValue, noBalls, noBallValue);
		result.append(noBalls);

		result.append(context.getString(R.string.wickets));
		// Lists the wicket names that are missing from the rule. Position i (counting from 1) in
		// the full list is excluded unless "i" appears in wicketTypes. For example, ["1","2"]
		// against four names excludes names 3 and 4.
		List<String> wicketsNotUsed = new ArrayList<>();
		String[] allWicketStrings = CEConstants.CEWicketType.getWicketTypes(context);
		// Android's getString also converts numbers to text, so both the quoted and unquoted array
		// forms produce strings like "1".
		List<String> list = jsonArrayStringToList(matchRule.getWicketTypes());
		int i = 1;
		for (String wicketString : allWicketStrings) {
			if (!list.contains(String.valueOf(i))) wicketsNotUsed.add(wicketString);
			i++;
		}

		result.append(context.getString(R.string.standard_wicket_types));
		if (!wicketsNotUsed.isEmpty()) {
			result.append(context.getString(R.string.excluding));
		}
		for (String wicketString : wicketsNotUsed) {
			result.append(wicketString).append('\n');
		}
		result.append('\n');

		if (!matchRule.isWicketIsDismissal()) {
			result.append(context
					.getString(R.string.wickets_are_not_dismissals));
		}

		if (matchRule.isAllowBatAgain()) {
			result.append(context
					.getString(R.string.wickets_dismissals_batsmen_bat_again));
		}

		if (matchRule.isLastManStands()) {
			result.append(context.getString(R.string.last_man_stand));
		}

		int wicketValue = matchRule.getWicketValue();
		// The wicket value line appears only for a positive value; 0 and negative values add
		// nothing.
		if (wicketValue > 0) {
			result.append(resources.getQuantityString(R.plurals.wicket_value, wicketValue, wicketValue));
		}

		return result.toString();
	}

	@NotNull
	public static List<String> jsonArrayStringToList(String jArrString) {
		List<String> list = new ArrayList<>();

		try {
			JSONArray jsonArray = new JSONArray(jArrString);
			for (int i = 0; i < jsonArray.length(); i++) {
				list.add(jsonArray.getString(i));
			}
		} catch (JSONException e) {
			LogManager.w(MatchType.class, e);
		}

		return list;
	}

	@Override
	@NotNull
	public List<String> getWicketStrings(Context context) {
		List<String> wicketStrings = new ArrayList<>();

		String[] allWicketStrings = CEConstants.CEWicketType.getWicketTypes(context);
		List<String> list = jsonArrayStringToList(wicketTypes);

		int i = 1;
		for (String wicketString : allWicketStrings) {
			if (list.contains(String.valueOf(i))) wicketStrings.add(wicketString);
			i++;
		}

		return wicketStrings;
	}

	@Override
	public void setName(String name) {
		this.name = name;
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public void setBallsPerOver(int ballsPerOver) {
		this.ballsPerOver = ballsPerOver;
	}

	@Override
	public int getBallsPerOver() {
		return ballsPerOver;
	}

	@Override
	public void setCapDeliveries(boolean capDeliveries) {
		this.capDeliveries = capDeliveries;
	}

	@Override
	public boolean isCapDeliveries() {
		return capDeliveries;
	}

	@Override
	public void setMaxDeliveriesPerOver(int maxDeliveriesPerOver) {
		this.maxDeliveriesPerOver = maxDeliveriesPerOver;
	}

	@Override
	public int getMaxDeliveriesPerOver() {
		return maxDeliveriesPerOver;
	}

	@Override
	public void setInnings1Overs(int inning1Overs) {
		this.innings1Overs = inning1Overs;
	}

	@Override
	public int getInnings1Overs() {
		return innings1Overs;
	}

	@Override
	public void setInnings2Overs(int inning2Overs) {
		this.innings2Overs = inning2Overs;
	}

	@Override
	public int getInnings2Overs() {
		return innings2Overs;
	}

	@Override
	public void setMaxRunsBatting(int maxRunsBatting) {
		this.maxRunsBatting = maxRunsBatting;
	}

	@Override
	public int getMaxRunsBatting() {
		return maxRunsBatting;
	}

	@Override
	public void setMaxOversBowling(int maxOversBowling) {
		this.maxOversBowling = maxOversBowling;
	}

	@Override
	public int getMaxOversBowling() {
		return maxOversBowling;
	}

	@Override
	public void setMaxOversBatting(int maxOversBatting) {
		this.maxOversBatting = maxOversBatting;
	}

	@Override
	public int getMaxOversBatting() {
		return maxOversBatting;
	}

	@Override
	public void setUnlimitedLastOver(boolean unlimitedLastOver) {
		this.unlimitedLastOver = unlimitedLastOver;
	}

	@Override
	public boolean isUnlimitedLastOver() {
		return unlimitedLastOver;
	}

	@Override
	public boolean isAlwaysRebowlWides() {
		return alwaysRebowlWides;
	}

	@Override
	public void setAlwaysRebowlWides(boolean alwaysRebowlWides) {
		this.alwaysRebowlWides = alwaysRebowlWides;
	}

	@Override
	public boolean isRebowlWidesForLastBall() {
		return rebowlWidesLastBall;
	}

	@Override
	public void setRebowlWidesForLastBall(boolean rebowlWidesForLastBall) {
		this.rebowlWidesLastBall = rebowlWidesForLastBall;
	}

	@Override
	public boolean isRebowlWidesForLastOver() {
		return rebowlWidesLastOver;
	}

	@Override
	public void setRebowlWidesForLastOver(boolean rebowlWidesForLastOver) {
		this.rebowlWidesLastOver = rebowlWidesForLastOver;
	}

	@Override
	public int getWideValue() {
		return wideValue;
	}

	@Override
	public void setWideValue(int wideValue) {
		this.wideValue = wideValue;
	}

	@Override
	public boolean isAlwaysRebowlNoBalls() {
		return alwaysRebowlNoBalls;
	}

	@Override
	public void setAlwaysRebowlNoBalls(boolean alwaysRebowlNoBalls) {
		this.alwaysRebowlNoBalls = alwaysRebowlNoBalls;
	}

	@Override
	public boolean isRebowlNoBallsForLastBall() {
		return rebowlNoBallsLastBall;
	}

	@Override
	public void setRebowlNoBallsForLastBall(boolean rebowlNoBallsForLastBall) {
		this.rebowlNoBallsLastBall = rebowlNoBallsForLastBall;
	}

	@Override
	public boolean isRebowlNoBallsForLastOver() {
		return rebowlNoBallsLastOver;
	}

	@Override
	public void setRebowlNoBallsForLastOver(boolean rebowlNoBallsForLastOver) {
		this.rebowlNoBallsLastOver = rebowlNoBallsForLastOver;
	}

	@Override
	public int getNoBallValue() {
		return noBallValue;
	}

	@Override
	public void setNoBallValue(int noBallValue) {
		this.noBallValue = noBallValue;
	}

	@Override
	public void setLastManStands(boolean lastManStands) {
		this.lastManStands = lastManStands;
	}

	@Override
	public boolean isLastManStands() {
		return lastManStands;
	}

	@Override
	public String getWicketTypes() {
		return wicketTypes;
	}

	public void setWicketTypes(String wicketTypes) {
		this.wicketTypes = wicketTypes;
	}

	@Override
	public int getPlayersPerTeam() {
		return playersPerTeam;
	}

	@Override
	public void setPlayersPerTeam(int playersPerTeam) {
		this.playersPerTeam = playersPerTeam;
	}

	@Override
	public int getPredefinedMatchType() {
		return predefinedMatchType;
	}

	@Override
	public boolean isWicketIsDismissal() {
		return this.wicketIsDismissal;
	}
	
	@Override
	public void setWicketIsDismissal(boolean wicketIsDismissal) {
		this.wicketIsDismissal = wicketIsDismissal;
	}

	@Override
	public boolean isAllowBatAgain() {
		return this.allowBatAgain;
	}
	@Override
	public void setAllowBatAgain(boolean allowBatAgain) {
		this.allowBatAgain = allowBatAgain;
	}

	@Override
	public int getWicketValue() {
		return this.wicketValue;
	}
	@Override
	public void setWicketValue(int wicketValue) {
		this.wicketValue = wicketValue;
	}

	@Override
	public String getTitle() {
		return name;
	}

	@Override
	public String getSubtitle() {
		// AppManager.getInstance() is used as the Context to look up the "innings" string, giving
		// text such as "2 innings".
		Context context = AppManager.getInstance();
		String innings = "1 ";
		if (isTwoInningsMatchType()) {
			innings = "2 ";
		}
		
		return innings + context.getString(R.string.innings);
	}

	public boolean isTwoInningsMatchType() {
		// Only -1 marks a single innings, so innings2Overs 0 (an unlimited second innings) still
		// counts as a two-innings type.
		return innings2Overs != NOT_APPLICABLE;
	}

	public void setPredefinedMatchType(int predefinedMatchType) {
		this.predefinedMatchType = predefinedMatchType;
	}

	@Override
	public int getType() {
		return SyncableEntitySeparatorAdapter.TYPE_MATCH_TYPE;
	}

	/**
	 * Every code other than 0, including MATCH_TYPE_COPY, counts as locked.
	 */
	public static boolean isLocked(int predefinedMatchType) {
		return predefinedMatchType != MATCH_TYPE_CUSTOM;
	}

	/**
	 * Reads fields in exactly the order writeToParcel writes them, with booleans as one byte each
	 * (nonzero means true). A new field must be added at the same position in both methods, or
	 * every later value shifts. Of the inherited state, only dbId is carried.
	 */
	protected MatchType(@NotNull Parcel in) {
		name = in.readString();
		predefinedMatchType = in.readInt();
		ballsPerOver = in.readInt();
		capDeliveries = in.readByte() != 0;
		maxDeliveriesPerOver = in.readInt();
		innings1Overs = in.readInt();
		innings2Overs = in.readInt();
		allowBatAgain = in.readByte() != 0;
		lastManStands = in.readByte() != 0;
		maxRunsBatting = in.readInt();
		maxOversBowling = in.readInt();
		maxOversBatting = in.readInt();
		unlimitedLastOver = in.readByte() != 0;
		alwaysRebowlWides = in.readByte() != 0;
		rebowlWidesLastBall = in.readByte() != 0;
		rebowlWidesLastOver = in.readByte() != 0;
		wideValue = in.readInt();
		alwaysRebowlNoBalls = in.readByte() != 0;
		rebowlNoBallsLastBall = in.readByte() != 0;
		rebowlNoBallsLastOver = in.readByte() != 0;
		noBallValue = in.readInt();
		wicketValue = in.readInt();
		wicketIsDismissal = in.readByte() != 0;
		wicketTypes = in.readString();
		playersPerTeam = in.readInt();
		dbFK = in.readLong();
		dbId = in.readLong();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(@NotNull Parcel dest, int flags) {
		dest.writeString(name);
		dest.writeInt(predefinedMatchType);
		dest.writeInt(ballsPerOver);
		dest.writeByte((byte) (capDeliveries ? 1 : 0));
		dest.writeInt(maxDeliveriesPerOver);
		dest.writeInt(innings1Overs);
		dest.writeInt(innings2Overs);
		dest.writeByte((byte) (allowBatAgain ? 1 : 0));
		dest.writeByte((byte) (lastManStands ? 1 : 0));
		dest.writeInt(maxRunsBatting);
		dest.writeInt(maxOversBowling);
		dest.writeInt(maxOversBatting);
		dest.writeByte((byte) (unlimitedLastOver ? 1 : 0));
		dest.writeByte((byte) (alwaysRebowlWides ? 1 : 0));
		dest.writeByte((byte) (rebowlWidesLastBall ? 1 : 0));
		dest.writeByte((byte) (rebowlWidesLastOver ? 1 : 0));
		dest.writeInt(wideValue);
		dest.writeByte((byte) (alwaysRebowlNoBalls ? 1 : 0));
		dest.writeByte((byte) (rebowlNoBallsLastBall ? 1 : 0));
		dest.writeByte((byte) (rebowlNoBallsLastOver ? 1 : 0));
		dest.writeInt(noBallValue);
		dest.writeInt(wicketValue);
		dest.writeByte((byte) (wicketIsDismissal ? 1 : 0));
		dest.writeString(wicketTypes);
		dest.writeInt(playersPerTeam);
		dest.writeLong(dbFK);
		dest.writeLong(dbId);
	}

	/**
	 * Android uses CREATOR to rebuild instances from a Parcel through the protected Parcel
	 * constructor.
	 */
	public static final Parcelable.Creator<MatchType> CREATOR
			= new Parcelable.Creator<MatchType>() {
		@NotNull
		@Override
		public MatchType createFromParcel(@NotNull Parcel in) {
			return new MatchType(in);
		}

		@NotNull
		@Override
		public MatchType[] newArray(int size) {
			return new MatchType[size];
		}
	};

	@Override
	@NotNull
	public SyncableType getEntityType() {
		return SyncableType.MATCH_TYPE;
	}

    @Override
    public boolean useOldApiForDownload() {
        return true;
    }

	@Override
	public boolean isOneInningsMatch() {
		// This is the inverse of isTwoInningsMatchType, with the same -1 test.
		return innings2Overs == NOT_APPLICABLE;
	}

	@Override
	public boolean isUnlimited1stInnings() {
		return innings1Overs == NO_LIMIT;
	}

	@Override
	public int getInningsCount() {
		// The innings count comes from the same sentinel: innings2Overs -1 gives 1, and any other
		// value, including 0, gives 2.
		return isOneInningsMatch() ? 1 : 2;
	}
}
