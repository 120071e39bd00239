/*
 * Lets the user pick an official for each of eight match slots, shown as preferences. onCreate
 * reads the current selection keys from the hosting activity's intent, binds each preference and
 * shows the chosen names. A click starts a picker activity with that slot's request code;
 * onActivityResult maps the code back to its slot and stores the returned key. The Done menu item
 * returns all eight keys to the caller under the same extra names used for input.
 */
package nz.co.dalrelin.android.crichq.person.official;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.preference.Preference;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import nz.co.dalrelin.android.crichq.R;
import nz.co.dalrelin.android.crichq.entity.SyncableEntityKey;
import nz.co.dalrelin.android.crichq.networking.NetworkManager;
import nz.co.dalrelin.android.crichq.search.SearchOfficialsActivity;
import nz.co.dalrelin.android.crichq.util.ClickPreferenceFragment;
import nz.co.dalrelin.android.crichq.util.SyncableEntityManager;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Fragment for choosing match {@link Official}s. Specifically, the umpires, groundsman, scorers and referee for the match.
 */
public class MatchOfficialsFragment extends ClickPreferenceFragment {

    /**
     * These extra names serve both for the incoming selections and for the result built in done(),
     * so the caller reads back the keys it sent.
     */
    public static final String EXTRA_FIRST_UMPIRE_KEY = "EXTRA_FIRST_UMPIRE_KEY";
    public static final String EXTRA_SECOND_UMPIRE_KEY = "EXTRA_SECOND_UMPIRE_KEY";
    public static final String EXTRA_THIRD_UMPIRE_KEY = "EXTRA_THIRD_UMPIRE_KEY";
    public static final String EXTRA_FOURTH_UMPIRE_KEY = "EXTRA_FOURTH_UMPIRE_KEY";
    public static final String EXTRA_FIRST_SCORER_KEY = "EXTRA_FIRST_SCORER_KEY";
    public static final String EXTRA_SECOND_SCORER_KEY = "EXTRA_SECOND_SCORER_KEY";
    public static final String EXTRA_MATCH_REFEREE_KEY = "EXTRA_MATCH_REFEREE_KEY";
    public static final String EXTRA_GROUNDSMAN_KEY = "EXTRA_GROUNDSMAN_KEY";

    /**
     * Request codes tell onActivityResult which slot a returned official belongs to, so each must
     * be unique.
     */
    private static final int REQUEST_FIRST_UMPIRE = 0;
    private static final int REQUEST_SECOND_UMPIRE = 1;
    private static final int REQUEST_THIRD_UMPIRE = 2;
    private static final int REQUEST_FOURTH_UMPIRE = 3;
    private static final int REQUEST_FIRST_SCORER = 4;
    private static final int REQUEST_SECOND_SCORER = 5;
    private static final int REQUEST_MATCH_REFEREE = 6;
    private static final int REQUEST_GROUNDSMAN = 7;

    /**
     * A null key means no official is chosen for that slot.
     */
    private SyncableEntityKey firstUmpireKey;
    private SyncableEntityKey secondUmpireKey;
    private SyncableEntityKey thirdUmpireKey;
    private SyncableEntityKey fourthUmpireKey;
    private SyncableEntityKey firstScorerKey;
    private SyncableEntityKey secondScorerKey;
    private SyncableEntityKey matchRefereeKey;
    private SyncableEntityKey groundsmanKey;

    private Preference firstUmpirePref;
    private @Nullable Preference secondUmpirePref;
    private @Nullable Preference thirdUmpirePref;
    private @Nullable Preference fourthUmpirePref;
    private @Nullable Preference firstScorerPref;
    private @Nullable Preference secondScorerPref;
    private @Nullable Preference matchRefereePref;
    private @Nullable Preference groundsmanPref;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        addPreferencesFromResource(R.xml.preference_match_officials);

        setHasOptionsMenu(true);

        // Absent extras yield null keys, meaning those slots start empty.
        Intent intent = getActivity().getIntent();
        firstUmpireKey = intent.getParcelableExtra(EXTRA_FIRST_UMPIRE_KEY);
        secondUmpireKey = intent.getParcelableExtra(EXTRA_SECOND_UMPIRE_KEY);
        thirdUmpireKey = intent.getParcelableExtra(EXTRA_THIRD_UMPIRE_KEY);
        fourthUmpireKey = intent.getParcelableExtra(EXTRA_FOURTH_UMPIRE_KEY);
        firstScorerKey = intent.getParcelableExtra(EXTRA_FIRST_SCORER_KEY);
        secondScorerKey = intent.getParcelableExtra(EXTRA_SECOND_SCORER_KEY);
        matchRefereeKey = intent.getParcelableExtra(EXTRA_MATCH_REFEREE_KEY);
        groundsmanKey = intent.getParcelableExtra(EXTRA_GROUNDSMAN_KEY);

        // Each lookup is used at once, so every key string must match a preference in
        // preference_match_officials or onCreate throws.
        firstUmpirePref = findPreference(getString(R.string.key_first_umpire_preference));
        firstUmpirePref.setOnPreferenceClickListener(this);

        secondUmpirePref = findPreference(getString(R.string.key_second_umpire_preference));
        secondUmpirePref.setOnPreferenceClickListener(this);

        thirdUmpirePref = findPreference(getString(R.string.key_third_umpire_preference));
        thirdUmpirePref.setOnPreferenceClickListener(this);

        fourthUmpirePref = findPreference(getString(R.string.key_fourth_umpire_preference));
        fourthUmpirePref.setOnPreferenceClickListener(this);

        firstScorerPref = findPreference(getString(R.string.key_first_scorer_preference));
        firstScorerPref.setOnPreferenceClickListener(this);

        secondScorerPref = findPreference(getString(R.string.key_second_scorer_preference));
        secondScorerPref.setOnPreferenceClickListener(this);

        matchRefereePref = findPreference(getString(R.string.key_match_referee_preference));
        matchRefereePref.setOnPreferenceClickListener(this);

        groundsmanPref = findPreference(getString(R.string.key_groundsman_preference));
        groundsmanPref.setOnPreferenceClickListener(this);

        // Runs after both keys and preferences are set, since updateSummary needs both.
        updateAllSummary();

        ((MatchOfficialsActivity)getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    private void updateAllSummary(){
        updateSummary(firstUmpireKey, firstUmpirePref);
        updateSummary(secondUmpireKey, secondUmpirePref);
        updateSummary(thirdUmpireKey, thirdUmpirePref);
        updateSummary(fourthUmpireKey, fourthUmpirePref);
        updateSummary(firstScorerKey, firstScorerPref);
        updateSummary(secondScorerKey, secondScorerPref);
        updateSummary(matchRefereeKey, matchRefereePref);
        updateSummary(groundsmanKey, groundsmanPref);
    }

    /**
     * A null key leaves the summary set in XML; otherwise the entity is fetched and cast, so the
     * key must refer to an Official.
     */
    private void updateSummary(SyncableEntityKey officialKey, @NotNull Preference preference){
        if (officialKey != null) {
            Official official = (Official) SyncableEntityManager.getInstance().getEntity(officialKey);
            String summary = official.getFullName();
            preference.setSummary(summary);
        }
    }

    @Override
    public boolean onPreferenceClick(@NotNull Preference preference) {
        // The click is matched to its slot by comparing against each stored preference in turn.
        if (preference.equals(firstUmpirePref)) {
            startCorrectOfficialsActivity(firstUmpireKey, REQUEST_FIRST_UMPIRE);
        } else if (preference.equals(secondUmpirePref)) {
            startCorrectOfficialsActivity(secondUmpireKey, REQUEST_SECOND_UMPIRE);
        } else if (preference.equals(thirdUmpirePref)) {
            startCorrectOfficialsActivity(thirdUmpireKey, REQUEST_THIRD_UMPIRE);
        } else if (preference.equals(fourthUmpirePref)) {
            startCorrectOfficialsActivity(fourthUmpireKey, REQUEST_FOURTH_UMPIRE);
        } else if (preference.equals(firstScorerPref)) {
            startCorrectOfficialsActivity(firstScorerKey, REQUEST_FIRST_SCORER);
        } else if (preference.equals(secondScorerPref)) {
            startCorrectOfficialsActivity(secondScorerKey, REQUEST_SECOND_SCORER);
        } else if (preference.equals(matchRefereePref)) {
            startCorrectOfficialsActivity(matchRefereeKey, REQUEST_MATCH_REFEREE);
        } else if (preference.equals(groundsmanPref)) {
            startCorrectOfficialsActivity(groundsmanKey, REQUEST_GROUNDSMAN);
        }

        // Returning false leaves the click reported as not consumed.
        return false;
    }

    /**
     * Three routes: a slot that already has an official opens it with the selected flag; an empty
     * slot opens the online search when connected, or the local officials list when offline. Each
     * uses ACTION_PICK and the slot's request code.
     */
    private void startCorrectOfficialsActivity(SyncableEntityKey officialKey, int requestCode){
        if (officialKey != null){
            Intent intent = new Intent(getActivity(), OfficialActivity.class);
            // These extra names are literal strings, not the constants declared above.
            intent.putExtra("EXTRA_OFFICIAL_KEY", officialKey);
            intent.putExtra("EXTRA_OFFICIAL_IS_SELECTED", true);
            intent.setAction(Intent.ACTION_PICK);
            startActivityForResult(intent, requestCode);
        } else if (NetworkManager.isOnline()) {
            Intent intent = new Intent(getActivity(), SearchOfficialsActivity.class);
            intent.setAction(Intent.ACTION_PICK);
            startActivityForResult(intent, requestCode);
        } else {
            Intent intent = new Intent(getActivity(), OfficialsActivity.class);
            intent.setAction(Intent.ACTION_PICK);
            startActivityForResult(intent, requestCode);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Canceled or data-less results are ignored, so backing out of a picker keeps the previous
        // selection.
        if (data != null) {
            if (resultCode == Activity.RESULT_OK) {
                // A successful result with no key clears the slot: the key becomes null and the
                // summary is emptied.
                SyncableEntityKey officialKey = data.getParcelableExtra("RESULT_OFFICIAL_KEY");
                String officialText = "";
                if (officialKey != null) {
                    Official official = (Official) SyncableEntityManager.getInstance().getEntity(officialKey);
                    officialText = official.getFullName();
                }
                // Unknown request codes fall through and change nothing.
                switch (requestCode) {
                    case REQUEST_FIRST_UMPIRE:
                        firstUmpireKey = officialKey;
                        firstUmpirePref.setSummary(officialText);
                        break;
                    case REQUEST_SECOND_UMPIRE:
                        secondUmpireKey = officialKey;
                        secondUmpirePref.setSummary(officialText);
                        break;
                    case REQUEST_THIRD_UMPIRE:
                        thirdUmpireKey = officialKey;
                        thirdUmpirePref.setSummary(officialText);
                        break;
                    case REQUEST_FOURTH_UMPIRE:
                        fourthUmpireKey = officialKey;
                        fourthUmpirePref.setSummary(officialText);
                        break;
                    case REQUEST_FIRST_SCORER:
                        firstScorerKey = officialKey;
                        firstScorerPref.setSummary(officialText);
                        break;
                    case REQUEST_SECOND_SCORER:
                        secondScorerKey = officialKey;
                        secondScorerPref.setSummary(officialText);
                        break;
                    case REQUEST_MATCH_REFEREE:
                        matchRefereeKey = officialKey;
                        matchRefereePref.setSummary(officialText);
                        break;
                    case REQUEST_GROUNDSMAN:
                        groundsmanKey = officialKey;
                        groundsmanPref.setSummary(officialText);
                        break;
                }
            }
        }
    }

    /**
     * Null keys are passed for empty slots; the result is RESULT_OK and the host finishes straight
     * away.
     */
    private void done() {
        Intent intent = new Intent();
        intent.putExtra(EXTRA_FIRST_UMPIRE_KEY, firstUmpireKey);
        intent.putExtra(EXTRA_SECOND_UMPIRE_KEY, secondUmpireKey);
        intent.putExtra(EXTRA_THIRD_UMPIRE_KEY, thirdUmpireKey);
        intent.putExtra(EXTRA_FOURTH_UMPIRE_KEY, fourthUmpireKey);
        intent.putExtra(EXTRA_FIRST_SCORER_KEY, firstScorerKey);
        intent.putExtra(EXTRA_SECOND_SCORER_KEY, secondScorerKey);
        intent.putExtra(EXTRA_MATCH_REFEREE_KEY, matchRefereeKey);
        intent.putExtra(EXTRA_GROUNDSMAN_KEY, groundsmanKey);

        getActivity().setResult(Activity.RESULT_OK, intent);
        getActivity().finish();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Adds the Done item that onOptionsItemSelected handles.
        inflater.inflate(R.menu.done, menu);
    }

    @Override
    public boolean onOptionsItemSelected(@NotNull MenuItem item) {
        boolean handled = true;
        switch (item.getItemId()) {
            case android.R.id.home:
                // Navigate back to the calling activity
                getActivity().onBackPressed();
                break;
            case R.id.done:
                // Return the chosen officials to the calling activity
                done();
                break;
            default:
                handled = super.onOptionsItemSelected(item);
                break;
        }
        return handled;
    }
}
