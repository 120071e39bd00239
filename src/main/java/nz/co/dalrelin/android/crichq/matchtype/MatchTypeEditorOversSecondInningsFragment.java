/*
 * Lets the user edit the second-innings over settings, then returns them to the activity that
 * started this screen. onCreate reads three values from the launching intent into fields, fills
 * the preference widgets from them and registers this fragment as their change listener.
 * onPreferenceChange keeps those fields in step with user edits. done() sends the same three
 * extras back with RESULT_OK and finishes the activity. onCreate has to run before either of the
 * other two methods, because it finds the preferences and seeds the fields.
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

public class MatchTypeEditorOversSecondInningsFragment extends PreferenceFragment implements
        Preference.OnPreferenceChangeListener {

    /**
     * Working copies of the result values. They are set from the intent in onCreate and updated in
     * onPreferenceChange, and done() reads them rather than the stored preference values.
     */
    private int inning2Overs;
    private boolean isUnlimitedOvers2ndInnings, isTwoInningsGame;

    @Nullable private ListPreference oversIn2ndInningsList;
    @Nullable private CheckBoxPreference unlimitedOvers2ndInnings;
    @Nullable private CheckBoxPreference twoInningsGamePreference;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);

        ((MatchTypeEditorOversSecondInningsActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // The preference XML has to be inflated before the findPreference lookups below, or those
        // lookups find nothing to cast and wire up.
        addPreferencesFromResource(R.xml.preference_overs_2nd_innings);

        isUnlimitedOvers2ndInnings = getActivity().getIntent().
                getBooleanExtra("EXTRA_SECOND_INNINGS_UNLIMITED_OVERS", false);
        isTwoInningsGame = getActivity().getIntent().getBooleanExtra("EXTRA_IS_TWO_INNINGS_GAME", false);
        // If the caller did not supply an overs count, MatchTypeEditorFragment.DEFAULT_OVERS is
        // used.
        inning2Overs = getActivity().getIntent().getIntExtra("EXTRA_SECOND_INNINGS_OVERS", MatchTypeEditorFragment.DEFAULT_OVERS);

        unlimitedOvers2ndInnings = (CheckBoxPreference) findPreference(getString(R.string.key_unlimited_overs_2nd_innings_preference));
        unlimitedOvers2ndInnings.setOnPreferenceChangeListener(this);
        twoInningsGamePreference = (CheckBoxPreference) findPreference(getString(R.string.key_two_innings_game_preference));
        twoInningsGamePreference.setOnPreferenceChangeListener(this);

        oversIn2ndInningsList = (ListPreference) findPreference(getString(R.string.key_overs_in_innings_2nd_innings_preference));
        // The same array serves as both labels and values, so the value string the list reports is
        // the label the user saw. onPreferenceChange can then parse it straight to an int.
        String[] oversIn2ndInningsEntries = MatchTypeEditorFragment.buildArray(MatchTypeEditorFragment.MIN_OVERS_PER_INNINGS, MatchTypeEditorFragment.MAX_OVERS_PER_INNINGS);
        oversIn2ndInningsList.setEntries(oversIn2ndInningsEntries);
        oversIn2ndInningsList.setEntryValues(oversIn2ndInningsEntries);
        oversIn2ndInningsList.setOnPreferenceChangeListener(this);

        // Only the true case is applied here; when an extra is false, the checkbox keeps the state
        // it was loaded with.
        if (isUnlimitedOvers2ndInnings) {
            unlimitedOvers2ndInnings.setChecked(true);
        }
        if (isTwoInningsGame) {
            twoInningsGamePreference.setChecked(true);
        }
        oversIn2ndInningsList.setValue(String.valueOf(inning2Overs));
        oversIn2ndInningsList.setSummary(String.valueOf(inning2Overs));
    }

    /**
     * Uses the same extra keys that onCreate reads, so the caller can read the result the same way
     * it built the request.
     */
    public void done() {
        Intent resultIntent = new Intent();
        resultIntent.putExtra("EXTRA_SECOND_INNINGS_OVERS", inning2Overs);
        resultIntent.putExtra("EXTRA_SECOND_INNINGS_UNLIMITED_OVERS",
                isUnlimitedOvers2ndInnings);
        resultIntent.putExtra("EXTRA_IS_TWO_INNINGS_GAME",
                isTwoInningsGame);
        getActivity().setResult(Activity.RESULT_OK, resultIntent);
        getActivity().finish();
    }

    @Override
    public void onCreateOptionsMenu(final Menu menu, final MenuInflater inflater) {
        inflater.inflate(R.menu.done, menu);
    }

    @Override
    public boolean onOptionsItemSelected(@NotNull final MenuItem item) {
        final boolean handled;

        switch (item.getItemId()) {
            case android.R.id.home:
                // Up navigation goes back without calling done(), so no RESULT_OK result is set
                // for the caller.
                getActivity().onBackPressed();
                handled = true;
                break;
            case R.id.done:
                done();
                handled = true;
                break;

            default:
                handled = super.onOptionsItemSelected(item);
        }

        return handled;
    }

    @Override
    public boolean onPreferenceChange(final Preference preference, final Object newValue) {

        // Each branch matches the preference by identity against a field found in onCreate, and
        // mirrors the new value into both the field and the widget.
        if (preference.equals(unlimitedOvers2ndInnings)) {
            isUnlimitedOvers2ndInnings = (Boolean) newValue;
            unlimitedOvers2ndInnings.setChecked(isUnlimitedOvers2ndInnings);
        } else if (preference.equals(twoInningsGamePreference)) {
            isTwoInningsGame = (Boolean) newValue;
            twoInningsGamePreference.setChecked(isTwoInningsGame);
        } else if (preference.equals(oversIn2ndInningsList)) {
            String newValueStr = (String) newValue;
            // For example, picking "20" sets inning2Overs to 20 and shows "20" as the summary. The
            // entries come from buildArray, so the string is expected to parse.
            inning2Overs = Integer.parseInt(newValueStr);
            oversIn2ndInningsList.setSummary(newValueStr);
        }

        // Returning false stops the framework from applying the value itself, which is why every
        // branch above updates its widget by hand.
        return false;
    }

}
