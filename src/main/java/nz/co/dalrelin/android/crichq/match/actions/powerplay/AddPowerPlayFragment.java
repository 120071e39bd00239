/*
 * Shows a preference screen for adding a power play to the current innings and, when Done is
 * pressed, pushes a CEAddPowerPlayEvent to the CricEngine singleton. onCreate reads the current
 * over and the innings over limit from the engine and works out the allowed start and end over
 * ranges into fields. It then fills the two over lists and the type list and builds the event with
 * default values. Each list change goes through onPreferenceChange, which updates both the
 * on-screen summaries and that same event object, so the event holds the current selections when
 * the menu handler pushes it.
 */
package nz.co.dalrelin.android.crichq.match.actions.powerplay;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.support.v4.app.NavUtils;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.BaseAdapter;
import android.widget.Toast;

import nz.co.dalrelin.android.crichq.R;
import nz.co.dalrelin.android.crichq.engine.CEConstants;
import nz.co.dalrelin.android.crichq.engine.CricEngine;
import nz.co.dalrelin.android.crichq.matchtype.MatchTypeEditorFragment;
import nz.co.dalrelin.android.crichq.matchtype.PredefinedMatchRule;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class AddPowerPlayFragment extends PreferenceFragment implements Preference.OnPreferenceChangeListener {

	/**
	 * The default end over sits this many overs after the current one, so over 5 gives an end over
	 * of 15.
	 */
	private static final int END_OVER_INCREMENT_VALUE = 10;

	@Nullable
	private ListPreference startOverPreference;
	@Nullable
	private ListPreference endOverPreference;
	@Nullable
	private ListPreference powerPlayType;
	/**
	 * Allowed ranges for the two over lists, filled by setOverMinMaxDefaultValue; they stay zero
	 * if that method is never called for the active innings.
	 */
	private int startOverMinValue;
	private int startOverMaxValue;
	private int endOverMinValue;
	private int endOverMaxValue;
	private int currentOver;
	private int endOver;
	/**
	 * Event being edited: the change listener updates it in place and the Done action pushes this
	 * same object.
	 */
	private CEAddPowerPlayEvent addPowerPlay;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		addPreferencesFromResource(R.xml.preference_action_power_play);
		setHasOptionsMenu(true);

		CricEngine cricEngine = CricEngine.getInstance();

		int activeInningsIndex = cricEngine.getActiveInningsIndex();
		PredefinedMatchRule matchType = cricEngine.getMatchType();
		// A limit of 0 is turned into 200 so that the over lists still get a finite range.
		int innings1Overs = getInningsOvers(matchType.getInnings1Overs());
		int innings2Overs = getInningsOvers(matchType.getInnings2Overs());

		currentOver = cricEngine.getCurrentInningsStats().getOvers();

		// Runs after currentOver is read, which it starts the lists from, and before the over
		// lists are built, since they read the min and max fields this sets.
		setInningsMinMaxOver(activeInningsIndex, innings1Overs, innings2Overs);
		endOver = currentOver + END_OVER_INCREMENT_VALUE;

		startOverPreference = (ListPreference) findPreference(getString(R.string.key_add_power_play_start_over_preference));
		setOverEntriesAndValues(startOverPreference, startOverMinValue, startOverMaxValue);
		startOverPreference.setOnPreferenceChangeListener(this);

		endOverPreference = (ListPreference) findPreference(getString(R.string.key_add_power_play_end_over_preference));
		setOverEntriesAndValues(endOverPreference, endOverMinValue, endOverMaxValue);
		endOverPreference.setOnPreferenceChangeListener(this);

		powerPlayType = (ListPreference) findPreference(getString(R.string.key_add_power_play_type_preference));
		// Entries and values share one array, so the listener receives the display text and
		// setPowerPlayType maps it back to a list position.
		powerPlayType.setEntries(getResources().getStringArray(R.array.array_power_play_types));
		powerPlayType.setEntryValues(getResources().getStringArray(R.array.array_power_play_types));
		powerPlayType.setOnPreferenceChangeListener(this);

		// Arguments follow the constructor's order of end over, innings id, start over and type;
		// the innings id is the engine's last active innings index plus one, and the type stays
		// compulsory until one is picked.
		addPowerPlay = new CEAddPowerPlayEvent(endOver, cricEngine.getLastActiveInningsIndex() + 1, currentOver,
				CEConstants.CEPowerPlayType.CE_POWER_PLAY_COMPULSORY);

		((AddPowerPlayActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
	}

	/**
	 * The first and second innings indexes take the first limit, and the third and fourth take the
	 * second unless it is -1, which leaves the fields as they were; any other index also leaves
	 * them unchanged.
	 */
	private void setInningsMinMaxOver(int activeInningsIndex, int innings1Overs, int innings2Overs) {
		switch (activeInningsIndex) {
			case CricEngine.FIRST_INNINGS_INDEX:
			case CricEngine.SECOND_INNINGS_INDEX:
				setOverMinMaxDefaultValue(innings1Overs);
				break;
			case CricEngine.THIRD_INNINGS_INDEX:
			case CricEngine.FOURTH_INNINGS_INDEX:
				if (innings2Overs != -1) {
					setOverMinMaxDefaultValue(innings2Overs);
				}
				break;
		}
	}

	/**
	 * Returns the limit unchanged except that 0 becomes 200, so 50 gives 50, 0 gives 200 and -1
	 * gives -1.
	 */
	private int getInningsOvers(int inningsOver) {
		return inningsOver <= 0 ? (inningsOver == 0 ? 200 : inningsOver) : inningsOver;
	}

	/**
	 * With a 20-over limit at over 5, the start range is 5 to 19 and the end range is 6 to 20; the
	 * start stops one short of the limit so that an end over remains after it.
	 */
	private void setOverMinMaxDefaultValue(int inningsOvers) {
		startOverMinValue = currentOver;
		startOverMaxValue = inningsOvers - 1;
		endOverMinValue = startOverMinValue + 1;
		endOverMaxValue = inningsOvers;
	}

	/**
	 * Refills one list from MatchTypeEditorFragment.buildArray and resets its selection, the start
	 * list to currentOver and any other list to endOver; the summary is the entry whose value
	 * matches the one just set.
	 */
	private void setOverEntriesAndValues(@NotNull ListPreference listOverPreference, int start, int end) {
		String[] overEntriesAndValues = MatchTypeEditorFragment.buildArray(start, end);

		if (listOverPreference.equals(startOverPreference)) {
			startOverPreference.setEntries(overEntriesAndValues);
			startOverPreference.setEntryValues(overEntriesAndValues);
			startOverPreference.setDefaultValue(currentOver);
			startOverPreference.setValue(String.valueOf(currentOver));
			startOverPreference.setSummary(startOverPreference.getEntry());
		}
		else {
			endOverPreference.setEntries(overEntriesAndValues);
			endOverPreference.setEntryValues(overEntriesAndValues);
			endOverPreference.setDefaultValue(endOver);
			endOverPreference.setValue(String.valueOf(endOver));
			endOverPreference.setSummary(endOverPreference.getEntry());
		}
	}

	/**
	 * Returning true lets the ListPreference store newValue. The summary gets the raw value first,
	 * then the matching event field is updated, and finally the root adapter is told to redraw so
	 * the changed summaries show.
	 */
	@Override
	public boolean onPreferenceChange(Preference preference, @NotNull Object newValue) {
		if (preference instanceof ListPreference) {
			ListPreference listPreference = (ListPreference) preference;
			listPreference.setSummary((String) newValue);
		}

		if (preference.equals(startOverPreference)) {
			int startOver = Integer.parseInt((String) newValue);
			// This local hides the field and sets where the end list now starts. For example, with
			// end over 15 and a new start of 17 the minimum is 18, so endOver moves up to 18.
			int endOverMinValue = startOver + 1;

			addPowerPlay.setStartOver(startOver);

			if (endOverMinValue > endOver) {
				endOver = endOverMinValue;
			}

			// Rebuilding the end list also reselects endOver in it, which keeps the screen and the
			// event in step.
			setOverEntriesAndValues(endOverPreference, endOverMinValue, endOverMaxValue);
			// keep the event in line with the end over now shown
			addPowerPlay.setEndOver(endOver);
		}
		else if (preference.equals(endOverPreference)) {
			// The value is parsed as a double and then truncated, so a value such as "12.0" also
			// yields 12.
			endOver = (int) Double.parseDouble((String) newValue);
			addPowerPlay.setEndOver(endOver);
		}
		else if (preference.equals(powerPlayType)) {
			setPowerPlayType(powerPlayType, newValue);
		}

		((BaseAdapter)getPreferenceScreen().getRootAdapter()).notifyDataSetChanged();

		return true;
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.done, menu);
	}

	@Override
	public boolean onOptionsItemSelected(@NotNull MenuItem item) {
		boolean retVal;

		switch (item.getItemId()) {
			case R.id.done:
				// Pushes the event with the values the listener last stored, then returns
				// RESULT_OK with an empty Intent and closes the activity.
				addPowerPlay();

				// report success to the caller
				Intent data = new Intent();
				getActivity().setResult(Activity.RESULT_OK, data);
				Toast.makeText(getActivity(), getResources().getString(R.string.power_play_added), Toast.LENGTH_SHORT).show();
				getActivity().finish();

				retVal = true;
				break;
			case android.R.id.home:
				NavUtils.navigateUpFromSameTask(getActivity());
				retVal = true;
				break;
			default:
				retVal = super.onOptionsItemSelected(item);
				break;
		}

		return retVal;
	}

	private void addPowerPlay() {
		CricEngine.getInstance().pushEvent(addPowerPlay);
	}

	private void setPowerPlayType(@NotNull ListPreference powerPlayType, @NotNull Object newValue) {
		// findIndexOfValue is zero-based, so the first list entry maps to lookup(1), and a value
		// not in the list gives -1 and so lookup(0).
		addPowerPlay.setType(CEConstants.CEPowerPlayType.lookup(powerPlayType.findIndexOfValue(newValue.toString()) + 1));
	}

}
