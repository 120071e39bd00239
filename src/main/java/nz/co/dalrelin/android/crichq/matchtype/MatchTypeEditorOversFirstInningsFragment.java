/*
 * Edits the overs for the first innings and whether that innings has unlimited overs. Starting
 * values arrive as intent extras and are mirrored into two fields. Changes from the preference
 * list and the checkbox update those fields. `done()` returns them as result extras under the same
 * keys they arrived with.
 */
package nz.co.dalrelin.android.crichq.matchtype;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import nz.co.dalrelin.android.crichq.R;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class MatchTypeEditorOversFirstInningsFragment extends PreferenceFragment implements Preference.OnPreferenceChangeListener {

	/**
	 * Both preferences are found by key in `onCreate` and use this fragment as their change
	 * listener.
	 */
	@Nullable private CheckBoxPreference unlimitedOvers1stInnings;
	@Nullable private ListPreference oversIn1stInningsList;

	/**
	 * Working values returned by `done()`; they change only through `onPreferenceChange`.
	 */
	private int inning1Overs;
	private boolean isUnlimitedOvers1stInnings;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
		((MatchTypeEditorOversFirstInningsActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		addPreferencesFromResource(R.xml.preference_overs_1st_innings);

		isUnlimitedOvers1stInnings =
				getActivity().getIntent().getBooleanExtra("EXTRA_FIRST_INNINGS_UNLIMITED_OVERS", false);
		// Uses the editor's default overs when the caller sends no count.
		inning1Overs = getActivity().getIntent().getIntExtra("EXTRA_FIRST_INNINGS_OVERS", MatchTypeEditorFragment.DEFAULT_OVERS);

		unlimitedOvers1stInnings =
				(CheckBoxPreference) findPreference(getString(R.string.key_unlimited_overs_1st_innings_preference));
		unlimitedOvers1stInnings.setOnPreferenceChangeListener(this);

		oversIn1stInningsList =
				(ListPreference) findPreference(getString(R.string.key_overs_in_innings_1st_innings_preference));
		// The entry labels and values come from the same array, so the chosen label is itself the
		// number later parsed with `Integer.parseInt`.
		final String[] oversIn1stInningsEntries = MatchTypeEditorFragment.buildArray(MatchTypeEditorFragment.MIN_OVERS_PER_INNINGS, MatchTypeEditorFragment.MAX_OVERS_PER_INNINGS);
		oversIn1stInningsList.setEntries(oversIn1stInningsEntries);
		oversIn1stInningsList.setEntryValues(oversIn1stInningsEntries);
		oversIn1stInningsList.setOnPreferenceChangeListener(this);

		// Initialise default values
		if (isUnlimitedOvers1stInnings) {
			unlimitedOvers1stInnings.setChecked(true);
		}
		// Selects the incoming count in the list and shows it as the summary.
		oversIn1stInningsList.setValue(String.valueOf(inning1Overs));
		oversIn1stInningsList.setSummary(String.valueOf(inning1Overs));
	}

	/**
	 * Uses the same extra keys as the input, so the caller can read the result the same way it
	 * wrote the request.
	 */
	public void done() {
		// Return the chosen values to the calling activity
		Intent intent = new Intent();
		intent.putExtra("EXTRA_FIRST_INNINGS_OVERS", inning1Overs);
		intent.putExtra("EXTRA_FIRST_INNINGS_UNLIMITED_OVERS", isUnlimitedOvers1stInnings);
		getActivity().setResult(Activity.RESULT_OK, intent);
		getActivity().finish();
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.done, menu);
	}

	@Override
	public boolean onOptionsItemSelected(@NotNull MenuItem item) {
		boolean processed;
		switch (item.getItemId()) {
			case android.R.id.home:
				getActivity().onBackPressed();
				processed = true;
				break;
			case R.id.done:
				done();
				processed = true;
				break;
			default:
				processed = super.onOptionsItemSelected(item);
				break;
		}
		return processed;
	}

	/**
	 * For the list, the chosen string becomes the summary and is parsed into `inning1Overs`;
	 * choosing "20" shows "20" and stores 20.
	 */
	@Override
	public boolean onPreferenceChange(Preference preference, Object newValue) {

		if (preference.equals(oversIn1stInningsList)) {
			String newValueStr = (String) newValue;
			oversIn1stInningsList.setSummary(newValueStr);
			inning1Overs = Integer.parseInt(newValueStr);

		} else if (preference.equals(unlimitedOvers1stInnings)) {
			isUnlimitedOvers1stInnings = (Boolean) newValue;
			unlimitedOvers1stInnings.setChecked(isUnlimitedOvers1stInnings);

		}

		// Returning `false` stops the framework from saving the new value itself, which is why the
		// summary and checkbox are updated by hand above.
		return false;
	}

}
