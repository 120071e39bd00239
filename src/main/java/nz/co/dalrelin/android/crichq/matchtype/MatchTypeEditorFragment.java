/*
 * Creates or edits a MatchType through a preference screen. onCreate loads the preference XML and
 * picks INSERT or EDIT from the hosting activity's intent action. It fills each numeric list with
 * string entries from buildArray and, in EDIT, copies the loaded entity's values into the widgets.
 * Overs per innings are not preferences: picker activities started for result choose them, and
 * onActivityResult keeps them in fields. The change and click listeners keep summaries current,
 * clear dependent checkboxes, and tie the balls-per-over and max-balls ranges together when
 * capping is on. save() turns the widget state into a new or updated MatchType, saves it through
 * SyncableEntityManager and closes the activity.
 */
package nz.co.dalrelin.android.crichq.matchtype;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.BaseAdapter;
import android.widget.Toast;

import java.util.List;

import nz.co.dalrelin.android.crichq.R;
import nz.co.dalrelin.android.crichq.analytics.google.GoogleAnalyticsHelper;
import nz.co.dalrelin.android.crichq.entity.SaveDialogInterface;
import nz.co.dalrelin.android.crichq.entity.SyncableEntityKey;
import nz.co.dalrelin.android.crichq.util.ClickPreferenceFragment;
import nz.co.dalrelin.android.crichq.util.LogManager;
import nz.co.dalrelin.android.crichq.util.SyncableEntityManager;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/*
	Fragment to edit a MatchType entity.  See preference_match_type.xml and associated .xmls for layout.
 */
public class MatchTypeEditorFragment extends ClickPreferenceFragment
		implements SaveDialogInterface, Preference.OnPreferenceChangeListener {
	// Max values
	public static final int MIN_OVERS_PER_INNINGS = 1;
	public static final int MAX_OVERS_PER_INNINGS = 200;
	/**
	 * Starting value of both innings-overs fields, and the fallback when a picker result has no
	 * overs extra.
	 */
	public static final int DEFAULT_OVERS = 50;
	/**
	 * Top of the max-balls list. It is two above MAX_BALLS_PER_OVER, so the automatic cap of
	 * balls-per-over + 2 still fits: 50 + 2 = 52.
	 */
	public static final int MAX_MAX_BALLS_PER_OVER = 52;
	public static final int MAX_PLAYERS_PER_TEAM = 50;
	/**
	 * Top of the balls-per-over list; setMaxBallsPerOverEntry clamps to it.
	 */
	public static final int MAX_BALLS_PER_OVER = 50;

	public static final String EXTRAS_MATCH_TYPE_ID = "MATCH_TYPE_ID";
	/**
	 * Intent extra holding the Parcelable SyncableEntityKey used in EDIT to look up the entity.
	 */
	public static final String EXTRA_MATCH_TYPE_KEY = "EXTRA_MATCH_TYPE_KEY";

	/**
	 * Set once in onCreate from the intent action. save() uses it to choose between building a new
	 * MatchType and updating loadedMatchType. It stays null when the action is unknown.
	 */
	private State state;
	/**
	 * Assigned only in EDIT; stays null in INSERT, so only the EDIT branches may dereference it.
	 */
	private MatchType loadedMatchType;                // If we are editing an existing MatchType
	private EditTextPreference matchTypeNameEdit;
	private ListPreference playersPerTeamList;
	private CheckBoxPreference maxOversWarningBatting;
	private ListPreference warnAfterOverBattingList;
	private CheckBoxPreference maxRunsWarning;
	private ListPreference warnAfterRunsList;
	private CheckBoxPreference maxOversWarningBowling;
	private ListPreference warnAfterOverBowlingList;
	private Preference oversIn1stInningsPreference;
	private Preference oversIn2ndInningsPreference;
	private ListPreference ballsPerOverList;
	private CheckBoxPreference capBallsCheckBox;
	private ListPreference maxBallsList;
	private CheckBoxPreference unlimitedLastOverCheckBox;
	private CheckBoxPreference widesAlwaysRebowlCheckBox;
	private CheckBoxPreference widesRebowlForLastBallCheckBox;
	private CheckBoxPreference widesRebowlForLastOverCheckBox;
	private ListPreference widesValueList;
	private CheckBoxPreference noBallAlwaysRebowlCheckBox;
	private CheckBoxPreference noBallRebowlForLastBallCheckBox;
	private CheckBoxPreference noBallRebowlForLastOverCheckBox;
	private ListPreference noBallValueList;
	private CheckBoxPreference lastManStandsCheckBox;
	private ListPreferenceMultiSelect wicketTypesList;
	private CheckBoxPreference wicketIsDismissalCheckBox;
	private CheckBoxPreference allowBatAgainCheckBox;
	private ListPreference wicketValueList;
	/**
	 * Not held by a preference. The first-innings picker gets this value and writes it back. When
	 * the unlimited flag is set, save() stores NO_LIMIT in its place.
	 */
	private int inning1Overs = DEFAULT_OVERS;  // Store user overs from pre-preference
	private boolean isUnlimitedOvers1stInnings;	// Unlimited 1st innings checkbox
	/**
	 * Request code that lets onActivityResult tell a first-innings result from a second-innings
	 * one.
	 */
	public final static int PICK_1ST_INNINGS_OVERS = 1;
	/**
	 * This extra and the others below are keys shared with the picker activities, both in the
	 * launch intent and in the result.
	 */
	public final static String EXTRA_FIRST_INNINGS_OVERS = "EXTRA_FIRST_INNINGS_OVERS";
	public static final String EXTRA_IS_FIRST_INNINGS_UNLIMITED_OVERS = "EXTRA_FIRST_INNINGS_UNLIMITED_OVERS";
	private int inning2Overs = DEFAULT_OVERS;  // Store user overs from pre-preference
	/**
	 * When false, save() writes NOT_APPLICABLE for the second innings whatever inning2Overs holds.
	 */
	private boolean isTwoInningsGame;            // Is this a 2 innings game
	private boolean isUnlimitedOvers2ndInnings;    // Unlimited 2nd innings checkbox
	public final static String EXTRA_SECOND_INNINGS_OVERS = "EXTRA_SECOND_INNINGS_OVERS";
	public static final String EXTRA_IS_SECOND_INNINGS_UNLIMITED_OVERS = "EXTRA_SECOND_INNINGS_UNLIMITED_OVERS";
	public static final String EXTRA_IS_TWO_INNINGS_GAME = "EXTRA_IS_TWO_INNINGS_GAME";
	/**
	 * Request code for the second-innings picker; it must differ from PICK_1ST_INNINGS_OVERS.
	 */
	public final static int PICK_2ND_INNINGS_OVERS = 2;

	/**
	 * INSERT builds a new entity on save; EDIT updates loadedMatchType.
	 */
	public enum State {INSERT, EDIT}

	// Returns array of strings from start to end with increment of 1
	@NotNull
	public static String[] buildArray(int start, int end) {
		// Inclusive range, so the length is end - start + 1. For example, buildArray(-20, 0) gives
		// 21 strings, "-20" to "0". When end is start - 1 the array is empty.
		int numOfValues = end - start + 1;
		String[] array = new String[numOfValues];

		// j walks the values and i walks the array slots, so a negative start still fills from
		// index 0.
		for (int j = start, i = 0; j <= end; j++, i++)
			array[i] = String.valueOf(j);

		return array;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Must come before every findPreference call below, which would otherwise find nothing.
		addPreferencesFromResource(R.xml.preference_match_type);
		// Needed so onCreateOptionsMenu is called and the save item appears.
		setHasOptionsMenu(true);                // Have options menu in fragment

		// Set the activity title
		String title = getString(R.string.title_new_match_type);
		// Title for a new match type; the EDIT branch later replaces it with the entity's name.
		getActivity().setTitle(title);

		// Check what the activity was called with
		final Intent intent = getActivity().getIntent();
		final String action = intent.getAction();

		// The action decides the state. Only ACTION_EDIT reads the entity key extra.
		switch (action) {
			case Intent.ACTION_EDIT: {
				state = State.EDIT;

				// Attempt to find the MatchType object using the passed in SyncableEntityKey
				SyncableEntityKey matchTypeKey = intent.getParcelableExtra(EXTRA_MATCH_TYPE_KEY);
				// The manager returns its entity for the key; the cast assumes the key belongs to
				// a MatchType.
				loadedMatchType = (MatchType) SyncableEntityManager.getInstance().getEntity(matchTypeKey);
				break;
			}
			case Intent.ACTION_INSERT:
				state = State.INSERT;
				break;
			// finish() only schedules closing. The rest of onCreate still runs with state null, so
			// neither the INSERT default nor the EDIT loading happens.
			default:
				LogManager.e(this, "Unknown action, exiting");
				getActivity().finish();
				break;
		}

		// Show back home button
		((MatchTypeEditorActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		// Set up preferences
		matchTypeNameEdit = (EditTextPreference) findPreference(getString(R.string.key_match_type_name_preference));
		// Cleared so a new match type starts blank; the EDIT branch fills it later.
		matchTypeNameEdit.setText("");
		matchTypeNameEdit.setOnPreferenceChangeListener(this);

		/*
			Build String array for players per team
		 */
		playersPerTeamList = (ListPreference) findPreference(getString(R.string.key_players_per_team_preference));
		// Players 2 to 50 (49 entries). Entries and values are the same strings, so save() can
		// parse the stored value as an int.
		String[] playersPerTeamEntries = buildArray(2, MAX_PLAYERS_PER_TEAM);
		playersPerTeamList.setEntries(playersPerTeamEntries);
		playersPerTeamList.setEntryValues(playersPerTeamEntries);
		playersPerTeamList.setOnPreferenceChangeListener(this);

		maxOversWarningBatting = (CheckBoxPreference) findPreference(getString(R.string.key_max_overs_warning_batting_preference));
		maxOversWarningBatting.setOnPreferenceChangeListener(this);
		warnAfterOverBattingList = (ListPreference) findPreference(getString(R.string.key_warn_after_over_batting_preference));
		// Over-warning choices run from 1 to 100.
		String[] warnAfterOverBattingEntries = buildArray(1, 100);
		warnAfterOverBattingList.setEntries(warnAfterOverBattingEntries);
		warnAfterOverBattingList.setEntryValues(warnAfterOverBattingEntries);
		warnAfterOverBattingList.setOnPreferenceChangeListener(this);

		maxRunsWarning = (CheckBoxPreference) findPreference(getString(R.string.key_max_runs_warning_preference));
		maxRunsWarning.setOnPreferenceChangeListener(this);
		warnAfterRunsList = (ListPreference) findPreference(getString(R.string.key_warn_after_runs_preference));
		// Run-warning choices run from 1 to 200.
		String[] warnAfterRunsEntries = buildArray(1, 200);  // TODO Should come from string resource...
		warnAfterRunsList.setEntries(warnAfterRunsEntries);
		warnAfterRunsList.setEntryValues(warnAfterRunsEntries);
		warnAfterRunsList.setOnPreferenceChangeListener(this);

		maxOversWarningBowling = (CheckBoxPreference) findPreference(getString(R.string.key_max_overs_warning_bowling_preference));
		maxOversWarningBowling.setOnPreferenceChangeListener(this);
		warnAfterOverBowlingList = (ListPreference) findPreference(getString(R.string.key_warn_after_over_bowling_preference));
		String[] warnAfterOverBowlEntries = buildArray(1, 100);
		warnAfterOverBowlingList.setEntries(warnAfterOverBowlEntries);
		warnAfterOverBowlingList.setEntryValues(warnAfterOverBowlEntries);
		warnAfterOverBowlingList.setOnPreferenceChangeListener(this);

		// Preferences where choices are put into new choose screen
		oversIn1stInningsPreference = getPreferenceManager()
				.findPreference(getString(R.string.key_1st_innings_preference));
		// These two use a click listener, not a change listener, because clicking opens a picker
		// activity instead of changing a value here.
		oversIn1stInningsPreference.setOnPreferenceClickListener(this);
		oversIn2ndInningsPreference = getPreferenceManager()
				.findPreference(getString(R.string.key_2nd_innings_preference));
		oversIn2ndInningsPreference.setOnPreferenceClickListener(this);

		ballsPerOverList = (ListPreference) findPreference(getString(R.string.key_balls_per_over_preference));
		// Full range 1 to 50. setMaxBallsPerOverEntry narrows it while capping is on.
		String[] ballsPerOverEntries = buildArray(1, MAX_BALLS_PER_OVER);
		ballsPerOverList.setEntries(ballsPerOverEntries);
		ballsPerOverList.setEntryValues(ballsPerOverEntries);
		ballsPerOverList.setOnPreferenceChangeListener(this);

		capBallsCheckBox = (CheckBoxPreference) findPreference(getString(R.string.key_cap_balls_preference));
		capBallsCheckBox.setOnPreferenceChangeListener(this);
		maxBallsList = (ListPreference) findPreference(getString(R.string.key_max_balls_preference));
		// Starts at 1 to 52. setMinEntryForMaxBalls raises the lower end to balls-per-over when
		// capping.
		String[] maxBallsEntries = buildArray(1, MAX_MAX_BALLS_PER_OVER);
		maxBallsList.setEntries(maxBallsEntries);
		maxBallsList.setEntryValues(maxBallsEntries);
		maxBallsList.setOnPreferenceChangeListener(this);

		unlimitedLastOverCheckBox = (CheckBoxPreference) findPreference(getString(R.string.key_unlimited_last_over_preference));
		unlimitedLastOverCheckBox.setOnPreferenceChangeListener(this);

		widesValueList = (ListPreference) findPreference(getString(R.string.key_wides_value_preference));
		// Zero is allowed, so a wide can be worth no runs.
		String[] widesEntries = buildArray(0, 20);
		widesValueList.setEntries(widesEntries);
		widesValueList.setEntryValues(widesEntries);
		widesValueList.setOnPreferenceChangeListener(this);

		widesAlwaysRebowlCheckBox = (CheckBoxPreference) findPreference(getString(R.string.key_wides_always_rebowl_preference));
		widesAlwaysRebowlCheckBox.setOnPreferenceChangeListener(this);
		widesRebowlForLastBallCheckBox = (CheckBoxPreference) findPreference(getString(R.string.key_wides_rebowl_for_last_ball_preference));
		widesRebowlForLastBallCheckBox.setOnPreferenceChangeListener(this);
		widesRebowlForLastOverCheckBox = (CheckBoxPreference) findPreference(getString(R.string.key_wides_rebowl_for_last_over_preference));
		widesRebowlForLastOverCheckBox.setOnPreferenceChangeListener(this);

		noBallValueList = (ListPreference) findPreference(getString(R.string.key_no_ball_value_preference));
		// Same 0 to 20 range as wides.
		String[] noBallEntries = buildArray(0, 20);
		noBallValueList.setEntries(noBallEntries);
		noBallValueList.setEntryValues(noBallEntries);
		noBallValueList.setOnPreferenceChangeListener(this);

		noBallAlwaysRebowlCheckBox = (CheckBoxPreference) findPreference(getString(R.string.key_no_ball_always_rebowl_preference));
		noBallAlwaysRebowlCheckBox.setOnPreferenceChangeListener(this);
		noBallRebowlForLastBallCheckBox = (CheckBoxPreference) findPreference(getString(R.string.key_no_ball_rebowl_for_last_ball_preference));
		noBallRebowlForLastBallCheckBox.setOnPreferenceChangeListener(this);
		noBallRebowlForLastOverCheckBox = (CheckBoxPreference) findPreference(getString(R.string.key_no_ball_rebowl_for_last_over_preference));
		noBallRebowlForLastOverCheckBox.setOnPreferenceChangeListener(this);

		/*
			WICKET
		 */
		lastManStandsCheckBox = (CheckBoxPreference) findPreference(getString(R.string.key_last_man_stand_preference));
		lastManStandsCheckBox.setOnPreferenceChangeListener(this);

		wicketTypesList = (ListPreferenceMultiSelect) findPreference(getString(R.string.key_wicket_types_preference));
		wicketTypesList.setOnPreferenceChangeListener(this);
		// Entries and values come from the same string-array resource, so checked entries are the
		// display names.
		wicketTypesList.setEntries(R.array.wicket_names);
		wicketTypesList.setEntryValues(R.array.wicket_names);

		// Only a new match type gets every wicket type checked; EDIT sets the entity's own
		// selection further down.
		if (state == State.INSERT) {
			wicketTypesList.allEntriesChecked();        // By default have all wickets checked when inserting
		}

		wicketIsDismissalCheckBox = (CheckBoxPreference) findPreference(getString(R.string.key_wicket_is_dismissal_preference));
		wicketIsDismissalCheckBox.setOnPreferenceChangeListener(this);

		allowBatAgainCheckBox = (CheckBoxPreference) findPreference(getString(R.string.key_allow_bat_again_preference));
		allowBatAgainCheckBox.setOnPreferenceChangeListener(this);

		wicketValueList = (ListPreference) findPreference(getString(R.string.key_wicket_value_preference));
		// 21 values, "-20" to "0".
		String[] wicketValueEntries = buildArray(-20, 0);
		wicketValueList.setEntries(wicketValueEntries);
		wicketValueList.setEntryValues(wicketValueEntries);
		// Default to the last entry
		wicketValueList.setValue(wicketValueEntries[wicketValueEntries.length - 1]);
		wicketValueList.setOnPreferenceChangeListener(this);

		// Every field is read first and then pushed into the widgets. Lists get both value and
		// summary because setting a value in code does not call onPreferenceChange, which
		// maintains summaries for user edits.
		if (state == State.EDIT) {
			// Get values from entity...
			final String name = loadedMatchType.getName();
			getActivity().setTitle(name);
			final int ballsPerOver = loadedMatchType.getBallsPerOver();
			// These locals shadow the fields, so the fields below are reached through this.
			final int inning1Overs = loadedMatchType.getInnings1Overs();
			final int inning2Overs = loadedMatchType.getInnings2Overs();
			final int maxDeliveriesPerOver = loadedMatchType.getMaxDeliveriesPerOver();
			final int maxOversBatting = loadedMatchType.getMaxOversBatting();
			final int maxOversBowling = loadedMatchType.getMaxOversBowling();
			final int maxRunsBatting = loadedMatchType.getMaxRunsBatting();
			final int playersPerTeam = loadedMatchType.getPlayersPerTeam();

			final boolean capDeliveries = loadedMatchType.isCapDeliveries();
			final boolean unlimitedLastOver = loadedMatchType.isUnlimitedLastOver();
			final boolean lastManStands = loadedMatchType.isLastManStands();

			final boolean alwaysRebowlWides = loadedMatchType.isAlwaysRebowlWides();
			final boolean rebowlWidesForLastBall = loadedMatchType.isRebowlWidesForLastBall();
			final boolean rebowlWidesForLastOver = loadedMatchType.isRebowlWidesForLastOver();
			final int wideValue = loadedMatchType.getWideValue();

			final boolean alwaysRebowlNoBalls = loadedMatchType.isAlwaysRebowlNoBalls();
			final boolean rebowlNoBallsForLastBall = loadedMatchType.isRebowlNoBallsForLastBall();
			final boolean rebowlNoBallsForLastOver = loadedMatchType.isRebowlNoBallsForLastOver();
			final int noBallValue = loadedMatchType.getNoBallValue();

			final List<String> wicketStrings = loadedMatchType.getWicketStrings(getActivity());
			final boolean wicketIsDismissal = loadedMatchType.isWicketIsDismissal();
			final boolean allowBatAgain = loadedMatchType.isAllowBatAgain();
			final int wicketValue = loadedMatchType.getWicketValue();


			// Set values on preferences
			matchTypeNameEdit.setText(name);
			matchTypeNameEdit.setSummary(name);

			String playersPerTeamStr = String.valueOf(playersPerTeam);
			playersPerTeamList.setValue(playersPerTeamStr);
			playersPerTeamList.setSummary(playersPerTeamStr);

			// A count of zero or less means no warning; the checkbox and list then keep their XML
			// state.
			if (maxOversBatting > 0) {
				maxOversWarningBatting.setChecked(true);
				String maxOversBattingStr = String.valueOf(maxOversBatting);
				warnAfterOverBattingList.setValue(maxOversBattingStr);
				warnAfterOverBattingList.setSummary(maxOversBattingStr);
			}

			if (maxRunsBatting > 0) {
				maxRunsWarning.setChecked(true);
				String maxRunsBattingStr = String.valueOf(maxRunsBatting);
				warnAfterRunsList.setValue(maxRunsBattingStr);
				warnAfterRunsList.setSummary(maxRunsBattingStr);
			}

			if (maxOversBowling > 0) {
				maxOversWarningBowling.setChecked(true);
				String maxOversBowlingStr = String.valueOf(maxOversBowling);
				warnAfterOverBowlingList.setValue(maxOversBowlingStr);
				warnAfterOverBowlingList.setSummary(maxOversBowlingStr);
			}

			// Set up the summaries for overs in 1st and 2nd innings...
			if (inning1Overs == MatchType.NO_LIMIT)
				isUnlimitedOvers1stInnings = true;
			// Only a positive count replaces DEFAULT_OVERS in the field. An unlimited innings
			// keeps the default so the picker still has a number to show.
			if (inning1Overs > 0)
				this.inning1Overs = inning1Overs;

			setFirstInningsOversSummary();

			// Three separate checks: NO_LIMIT means two innings with no limit, NOT_APPLICABLE
			// means one innings, and a positive count means two innings with that count. Any other
			// value leaves isTwoInningsGame at its default of false.
			if (inning2Overs == MatchType.NO_LIMIT) {
				isUnlimitedOvers2ndInnings = true;
				isTwoInningsGame = true;
			}
			if (inning2Overs == MatchType.NOT_APPLICABLE)
				isTwoInningsGame = false;
			if (inning2Overs > 0) {
				this.inning2Overs = inning2Overs;
				isTwoInningsGame = true;
			}

			// Must follow the flag updates above, because the summary text depends on them.
			setSecondInningsOversSummary();

			String ballsPerOverStr = String.valueOf(ballsPerOver);
			ballsPerOverList.setValue(ballsPerOverStr);
			ballsPerOverList.setSummary(ballsPerOverStr);

			capBallsCheckBox.setChecked(capDeliveries);

			// A stored NOT_APPLICABLE or zero leaves the max-balls list at its XML state. The list
			// range is still 1 to 52 here, not narrowed to balls-per-over.
			if (maxDeliveriesPerOver > 0) {
				String maxDeliveriesPerOverStr = String.valueOf(maxDeliveriesPerOver);
				maxBallsList.setValue(maxDeliveriesPerOverStr);
				maxBallsList.setSummary(maxDeliveriesPerOverStr);
			}

			unlimitedLastOverCheckBox.setChecked(unlimitedLastOver);

			widesAlwaysRebowlCheckBox.setChecked(alwaysRebowlWides);
			widesRebowlForLastBallCheckBox.setChecked(rebowlWidesForLastBall);
			widesRebowlForLastOverCheckBox.setChecked(rebowlWidesForLastOver);
			String wideValueStr = String.valueOf(wideValue);
			widesValueList.setValue(wideValueStr);
			widesValueList.setSummary(wideValueStr);

			noBallAlwaysRebowlCheckBox.setChecked(alwaysRebowlNoBalls);
			noBallRebowlForLastBallCheckBox.setChecked(rebowlNoBallsForLastBall);
			noBallRebowlForLastOverCheckBox.setChecked(rebowlNoBallsForLastOver);
			String noBallValueStr = String.valueOf(noBallValue);
			noBallValueList.setValue(noBallValueStr);
			noBallValueList.setSummary(noBallValueStr);

			// Checks the entries matching the entity's wicket names, which getWicketStrings
			// resolves through the activity.
			wicketTypesList.setCheckedEntries(wicketStrings);
			wicketIsDismissalCheckBox.setChecked(wicketIsDismissal);
			lastManStandsCheckBox.setChecked(lastManStands);
			allowBatAgainCheckBox.setChecked(allowBatAgain);
			String wicketValueStr = String.valueOf(wicketValue);
			wicketValueList.setValue(wicketValueStr);
			wicketValueList.setSummary(wicketValueStr);
		} // state == State.EDIT
	}

	/**
	 * Rebuilds the max-balls list to start at minEntry so a cap cannot fall below the balls in an
	 * over; for example, 6 gives "6" to "52", 47 entries. The current value is left unchanged.
	 */
	private void setMinEntryForMaxBalls(int minEntry) {
		String[] maxBallsEntries = buildArray(minEntry, MAX_MAX_BALLS_PER_OVER);
		maxBallsList.setEntries(maxBallsEntries);
		maxBallsList.setEntryValues(maxBallsEntries);
	}

	private void setMaxBallsPerOverEntry(int maxBalls) {
		// Clamps to 50. A cap of 8 gives a balls-per-over list "1" to "8"; a cap of 52 gives "1"
		// to "50".
		int setMax = (maxBalls > MAX_BALLS_PER_OVER) ? MAX_BALLS_PER_OVER : maxBalls;
		String[] ballsPerOverEntries = buildArray(1, setMax);
		ballsPerOverList.setEntries(ballsPerOverEntries);
		ballsPerOverList.setEntryValues(ballsPerOverEntries);
	}

	/*
		Respond to preference clicks
	 */
	@Override
	public boolean onPreferenceClick(Preference preference) {
		// Turning on always-rebowl clears the two narrower rebowl options, so at most one kind of
		// wide rebowl rule is selected.
		if (widesAlwaysRebowlCheckBox.equals(preference)) {
			// Reset dependent values
			if (widesAlwaysRebowlCheckBox.isChecked()) {
				widesRebowlForLastBallCheckBox.setChecked(false);
				widesRebowlForLastOverCheckBox.setChecked(false);
			}
		} else if (noBallAlwaysRebowlCheckBox.equals(preference)) {
			// Reset dependent values
			if (noBallAlwaysRebowlCheckBox.isChecked()) {
				noBallRebowlForLastBallCheckBox.setChecked(false);
				noBallRebowlForLastOverCheckBox.setChecked(false);
			}
		} else if (capBallsCheckBox.equals(preference) && capBallsCheckBox.isChecked()) {  // Cap balls in over selected
			// getEntry is the displayed text, which equals the value because entries and values
			// are identical.
			String sBallsPerOver = ballsPerOverList.getEntry().toString();

			// Set entries
			Integer ballsPerOver = Integer.parseInt(sBallsPerOver);
			// Worked case: balls-per-over 6 makes the max-balls list "6" to "52". It selects "8",
			// and the balls-per-over list shrinks to "1" to "8".
			setMinEntryForMaxBalls(ballsPerOver);
			int setMaxBPO = ballsPerOver + 2;        // Set last entry selected automatically
			maxBallsList.setValue(String.valueOf(setMaxBPO));
			maxBallsList.setSummary(String.valueOf(setMaxBPO));

			setMaxBallsPerOverEntry(setMaxBPO);
		} else if (capBallsCheckBox.equals(preference) && !capBallsCheckBox.isChecked()) {  // Cap balls not selected
			// Unchecking the cap also clears unlimited-last-over and restores the full 1 to 50
			// balls-per-over list. The max-balls list keeps its narrowed range.
			unlimitedLastOverCheckBox.setChecked(false);  // Reset
			setMaxBallsPerOverEntry(MAX_BALLS_PER_OVER);
		} else if (wicketIsDismissalCheckBox.equals(preference) && !wicketIsDismissalCheckBox.isChecked()) {
			// Allow-bat-again is cleared whenever wickets stop counting as dismissals.
			allowBatAgainCheckBox.setChecked(false);
		} else if (oversIn1stInningsPreference.equals(preference)) {
			Intent intent = new Intent(getActivity(), MatchTypeEditorOversFirstInningsActivity.class);
			// The picker gets the current count and flag, and its choice comes back to
			// onActivityResult under request code 1.
			intent.putExtra(MatchTypeEditorFragment.EXTRA_FIRST_INNINGS_OVERS, inning1Overs);
			intent.putExtra(MatchTypeEditorFragment.EXTRA_IS_FIRST_INNINGS_UNLIMITED_OVERS, isUnlimitedOvers1stInnings);
			startActivityForResult(intent, MatchTypeEditorFragment.PICK_1ST_INNINGS_OVERS);
		} else if (oversIn2ndInningsPreference.equals(preference)) {
			Intent intent = new Intent(getActivity(), MatchTypeEditorOversSecondInningsActivity.class);
			// The second-innings picker also gets the two-innings flag, which its result can
			// change.
			intent.putExtra(MatchTypeEditorFragment.EXTRA_IS_TWO_INNINGS_GAME, isTwoInningsGame);
			intent.putExtra(MatchTypeEditorFragment.EXTRA_SECOND_INNINGS_OVERS, inning2Overs);
			intent.putExtra(MatchTypeEditorFragment.EXTRA_IS_SECOND_INNINGS_UNLIMITED_OVERS, isUnlimitedOvers2ndInnings);

			startActivityForResult(intent, MatchTypeEditorFragment.PICK_2ND_INNINGS_OVERS);
		}

		// Every click is reported as handled.
		return true;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled results, or results without data, are ignored, and the fields keep their
		// earlier values.
		if (data != null && resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
				case MatchTypeEditorFragment.PICK_1ST_INNINGS_OVERS:
					inning1Overs = data.getIntExtra(MatchTypeEditorFragment.EXTRA_FIRST_INNINGS_OVERS, DEFAULT_OVERS);
					isUnlimitedOvers1stInnings = data.getBooleanExtra(MatchTypeEditorFragment.EXTRA_IS_FIRST_INNINGS_UNLIMITED_OVERS, false);
					setFirstInningsOversSummary();
					break;
				case MatchTypeEditorFragment.PICK_2ND_INNINGS_OVERS:
					// Missing extras fall back to DEFAULT_OVERS and false. A result without the
					// two-innings flag therefore turns the match into a one-innings game.
					inning2Overs = data.getIntExtra(MatchTypeEditorFragment.EXTRA_SECOND_INNINGS_OVERS, DEFAULT_OVERS);
					isUnlimitedOvers2ndInnings = data.getBooleanExtra(MatchTypeEditorFragment.EXTRA_IS_SECOND_INNINGS_UNLIMITED_OVERS, false);
					isTwoInningsGame = data.getBooleanExtra(MatchTypeEditorFragment.EXTRA_IS_TWO_INNINGS_GAME, false);
					setSecondInningsOversSummary();
					break;
			}
		}
	}

	private void setFirstInningsOversSummary() {
		// Shows the unlimited text instead of the count, even though inning1Overs still holds a
		// number.
		if (isUnlimitedOvers1stInnings)
			oversIn1stInningsPreference.setSummary(getString(R.string.title_mt_unlimited_overs));
		else
			oversIn1stInningsPreference.setSummary(String.valueOf(inning1Overs));
	}

	private void setSecondInningsOversSummary() {
		// The count is shown only for a two-innings game without a limit. A one-innings game shows
		// the default text, so a stale inning2Overs never appears.
		if (isTwoInningsGame && isUnlimitedOvers2ndInnings) {
			oversIn2ndInningsPreference.setSummary(getString(R.string.title_mt_unlimited_overs));
		} else if (isTwoInningsGame && !isUnlimitedOvers2ndInnings) {
			oversIn2ndInningsPreference.setSummary(String.valueOf(inning2Overs));
		} else {
			oversIn2ndInningsPreference.setSummary(getString(R.string.default_2nd_innings_summary));
		}
	}

	/*
		Save the MatchType based on the selected fields and finish the activity.
	 */
	@Override
	public void save() {
		// Trimmed before the check, so a name of only spaces counts as empty and shows the toast
		// instead of saving.
		String name = matchTypeNameEdit.getText().trim();

		if (name != null && name.length() > 0) {
			int playersPerTeam = Integer.valueOf(playersPerTeamList.getValue());
			int maxOversBatting = MatchType.NOT_APPLICABLE;
			// A disabled list adds NOT_APPLICABLE instead of whatever value it still holds; the
			// lists below follow the same pattern.
			if (warnAfterOverBattingList.isEnabled()) {
				maxOversBatting = Integer.valueOf(warnAfterOverBattingList.getValue());
			}
			int maxRunsBatting = MatchType.NOT_APPLICABLE;
			if (warnAfterRunsList.isEnabled()) {
				maxRunsBatting = Integer.valueOf(warnAfterRunsList.getValue());
			}
			int maxOversBowling = MatchType.NOT_APPLICABLE;
			if (warnAfterOverBowlingList.isEnabled()) {
				maxOversBowling = Integer.valueOf(warnAfterOverBowlingList.getValue());
			}
			// Locals are used so the fields keep their real counts, and reopening a picker after a
			// failed save still shows them.
			int inning1Overs = this.inning1Overs;
			if (this.isUnlimitedOvers1stInnings) {
				inning1Overs = MatchType.NO_LIMIT;
			}
			int inning2Overs = this.inning2Overs;
			// A one-innings game saves NOT_APPLICABLE whatever the second-innings count or flag;
			// an unlimited second innings saves NO_LIMIT.
			if (this.isTwoInningsGame) {
				if (this.isUnlimitedOvers2ndInnings) {
					inning2Overs = MatchType.NO_LIMIT;
				}
			} else {
				inning2Overs = MatchType.NOT_APPLICABLE;
			}
			int ballsPerOver = Integer.valueOf(ballsPerOverList.getValue());
			boolean capBalls = capBallsCheckBox.isChecked();
			// The cap flag is saved from the checkbox by itself, while the cap value depends only
			// on whether the list is enabled.
			int maxDeliveriesPerOver = MatchType.NOT_APPLICABLE;
			if (maxBallsList.isEnabled()) {
				maxDeliveriesPerOver = Integer.valueOf(maxBallsList.getValue());
			}
			boolean unlimitedLastOver = false;
			// Disabled dependent checkboxes save false instead of a leftover checked state.
			if (unlimitedLastOverCheckBox.isEnabled()) {
				unlimitedLastOver = unlimitedLastOverCheckBox.isChecked();
			}

			boolean widesAlwaysRebowl = widesAlwaysRebowlCheckBox.isChecked();
			boolean widesRebowlLastBall = false;
			if (widesRebowlForLastBallCheckBox.isEnabled()) {
				widesRebowlLastBall = widesRebowlForLastBallCheckBox.isChecked();
			}
			boolean widesRebowlLastOver = false;
			if (widesRebowlForLastOverCheckBox.isEnabled()) {
				widesRebowlLastOver = widesRebowlForLastOverCheckBox.isChecked();
			}
			int widesValue = Integer.valueOf(widesValueList.getValue());

			boolean noBallAlwaysRebowl = noBallAlwaysRebowlCheckBox.isChecked();
			boolean noBallRebowlLastBall = false;
			if (noBallRebowlForLastBallCheckBox.isEnabled()) {
				noBallRebowlLastBall = noBallRebowlForLastBallCheckBox.isChecked();
			}
			boolean noBallRebowlLastOver = false;
			if (noBallRebowlForLastOverCheckBox.isEnabled()) {
				noBallRebowlLastOver = noBallRebowlForLastOverCheckBox.isChecked();
			}
			int noBallValue = Integer.valueOf(noBallValueList.getValue());

			boolean lastManStands = false;
			if (lastManStandsCheckBox.isEnabled()) {
				lastManStands = lastManStandsCheckBox.isChecked();
			}

			// WICKET
			String wicketTypes = wicketTypesList.getCheckedEntries();
			LogManager.d(this, wicketTypes);
			boolean wicketIsDismissal = wicketIsDismissalCheckBox.isChecked();
			boolean allowBatAgain = false;
			if (allowBatAgainCheckBox.isEnabled()) {
				allowBatAgain = allowBatAgainCheckBox.isChecked();
			}
			int wicketValue = Integer.valueOf(wicketValueList.getValue());

			if (state == State.INSERT) {
				// Arguments are positional, and many neighbours share the type int or boolean.
				// This order must match the MatchType constructor exactly, because a swap still
				// compiles.
				MatchType matchType = new MatchType(name, playersPerTeam, maxOversBatting, maxRunsBatting, maxOversBowling, inning1Overs, inning2Overs, ballsPerOver, capBalls, maxDeliveriesPerOver, unlimitedLastOver, widesAlwaysRebowl, widesRebowlLastBall, widesRebowlLastOver, widesValue, noBallAlwaysRebowl, noBallRebowlLastBall, noBallRebowlLastOver, noBallValue, wicketTypes, wicketIsDismissal, allowBatAgain, lastManStands, wicketValue);
				// A new entity has newLocalEntity() called before saveEntity.
				matchType.newLocalEntity();
				SyncableEntityManager.getInstance().saveEntity(matchType);
				GoogleAnalyticsHelper.sendEvent(getActivity(), R.string.save_new_match_type_v1, R.string.on_click, R.string.match_type_saved);
			} else if (state == State.EDIT) {
				loadedMatchType.setName(name);
				loadedMatchType.setPlayersPerTeam(playersPerTeam);
				loadedMatchType.setMaxOversBatting(maxOversBatting);
				loadedMatchType.setMaxRunsBatting(maxRunsBatting);
				loadedMatchType.setMaxOversBowling(maxOversBowling);
				loadedMatchType.setInnings1Overs(inning1Overs);
				loadedMatchType.setInnings2Overs(inning2Overs);
				loadedMatchType.setBallsPerOver(ballsPerOver);
				loadedMatchType.setCapDeliveries(capBalls);
				loadedMatchType.setMaxDeliveriesPerOver(maxDeliveriesPerOver);
				loadedMatchType.setUnlimitedLastOver(unlimitedLastOver);
				loadedMatchType.setAlwaysRebowlWides(widesAlwaysRebowl);
				loadedMatchType.setRebowlWidesForLastBall(widesRebowlLastBall);
				loadedMatchType.setRebowlWidesForLastOver(widesRebowlLastOver);
				loadedMatchType.setWideValue(widesValue);
				loadedMatchType.setAlwaysRebowlNoBalls(noBallAlwaysRebowl);
				loadedMatchType.setRebowlNoBallsForLastBall(noBallRebowlLastBall);
				loadedMatchType.setRebowlNoBallsForLastOver(noBallRebowlLastOver);
				loadedMatchType.setNoBallValue(noBallValue);
				loadedMatchType.setLastManStands(lastManStands);
				loadedMatchType.setWicketTypes(wicketTypes);
				loadedMatchType.setWicketIsDismissal(wicketIsDismissal);
				loadedMatchType.setAllowBatAgain(allowBatAgain);
				loadedMatchType.setWicketValue(wicketValue);
				// An edited entity has touch() called before saving, where a new one uses
				// newLocalEntity().
				loadedMatchType.touch();
				SyncableEntityManager.getInstance().saveEntity(loadedMatchType);
				GoogleAnalyticsHelper.sendEvent(getActivity(), R.string.save_edit_match_type_v1, R.string.on_click, R.string.match_type_edited);
			}

			// The activity closes only after a save. With an empty name the screen stays open with
			// the toast.
			getActivity().finish();
		} else {
			Toast noNameToast = Toast.makeText(getActivity(), getString(R.string.message_setup_match_name), Toast.LENGTH_LONG);
			noNameToast.show();
		}
	}

	/*
		Return to previous activity without saving
	 */
	@Override
	public void cancel() {
		// Closes without building or saving any entity.
		getActivity().finish();
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// The save item inflated here goes to save() in onOptionsItemSelected.
		inflater.inflate(R.menu.save, menu);
	}

	@Override
	public boolean onOptionsItemSelected(@NotNull MenuItem item) {
		switch (item.getItemId()) {
			// Up navigation acts like Back and does not save.
			case android.R.id.home:
				getActivity().onBackPressed();
				return true;
			case R.id.save:
				save();
				return true;
			default:
				return super.onOptionsItemSelected(item);
		}
	}

	@Override // Preference
	public boolean onPreferenceChange(Preference preference, Object newValue) {
		if (preference instanceof ListPreference) {
			ListPreference listPreference = (ListPreference) preference;
			// Each list shows its new value as summary, except the wicket-types list, found by
			// comparing its toString() with the wicket-types title.
			if (!listPreference.toString().equalsIgnoreCase(getString(R.string.title_mt_wicket_types))) {
				listPreference.setSummary((String) newValue);
			}
		}

		if (preference.equals(matchTypeNameEdit))
			matchTypeNameEdit.setSummary((String) newValue);
		else if (preference.equals(maxBallsList) && capBallsCheckBox.isChecked()) {
			setMaxBallsPerOverEntry(Integer.parseInt((String) newValue));
		} else if (preference.equals(ballsPerOverList) && capBallsCheckBox.isChecked()) {
			setMinEntryForMaxBalls(Integer.parseInt((String) newValue));
		}

		((BaseAdapter) getPreferenceScreen().getRootAdapter()).notifyDataSetChanged();
		// Returning true accepts every new value; nothing is rejected here.
		return true;
	}
}
