/*
 * Builds the end-of-match settings screen for the engine's current match. The scorer picks a
 * result for each team, plus an external result and upload credentials for Play-Cricket matches,
 * and can then end or discard the match. onCreate splits the match's possible results into
 * CricHQ-sourced and external lists, kept as fields because every list preference stores an index
 * into one of them as a string, and later handlers parse that index back. Picking one team's
 * result auto-selects a matching opposite result for the other team. Upload validates the picks
 * and confirms in a dialog, and endMatch then returns the chosen result ids and flags to the host
 * activity before finishing it.
 */
package nz.co.dalrelin.android.crichq.match.actions;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.preference.PreferenceFragment;
import android.support.v7.app.AlertDialog;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import nz.co.dalrelin.android.crichq.R;
import nz.co.dalrelin.android.crichq.account.User;
import nz.co.dalrelin.android.crichq.database.DatabaseOrmManager;
import nz.co.dalrelin.android.crichq.engine.CricEngine;
import nz.co.dalrelin.android.crichq.engine.events.CEEndMatchEvent;
import nz.co.dalrelin.android.crichq.entity.SyncableEntity;
import nz.co.dalrelin.android.crichq.match.model.Match;
import nz.co.dalrelin.android.crichq.match.model.MatchPlayer;
import nz.co.dalrelin.android.crichq.match.model.MatchResult;
import nz.co.dalrelin.android.crichq.match.model.MatchTeam;
import nz.co.dalrelin.android.crichq.team.SelectTeamActivity;
import nz.co.dalrelin.android.crichq.util.LogManager;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Registers itself as the change listener for the result lists and username, and as the click
 * listener for the player-of-the-match preference.
 */
public class EndMatchActionFragment extends PreferenceFragment
        implements Preference.OnPreferenceChangeListener, Preference.OnPreferenceClickListener
{

    /**
     * Category id to preselect in the home team result list; when the extra is missing, -1 is
     * compared against category ids instead.
     */
    public static final String EXTRA_HOME_TEAM_CATEGORY = "EXTRA_HOME_TEAM_CATEGORY";

    public static final String EXTRA_AWAY_TEAM_CATEGORY = "EXTRA_AWAY_TEAM_CATEGORY";

    public static final String EXTRA_MATCH_ID = "EXTRA_MATCH_ID";

    /**
     * Keys of the extras placed on the result intent handed back through setResult.
     */
    public static final String RESULT_MATCH_REPORT = "RESULT_MATCH_REPORT";

    public static final String RESULT_EXTERNAL_MATCH_RESULT_ID = "RESULT_EXTERNAL_MATCH_RESULT_ID";

    public static final String RESULT_CRICHQ_MATCH_HOME_TEAM_RESULT_ID =
            "RESULT_CRICHQ_MATCH_HOME_TEAM_RESULT_ID";

    public static final String RESULT_CRICHQ_MATCH_AWAY_TEAM_RESULT_ID =
            "RESULT_CRICHQ_MATCH_AWAY_TEAM_RESULT_ID";

    public static final String RESULT_DISCARD = "RESULT_DISCARD";

    public static final String RESULT_UPLOAD_TO_PLAY_CRICKET = "RESULT_UPLOAD_TO_PLAY_CRICKET";

    /**
     * Serves both as the default for a missing category extra and as the "nothing found" index in
     * the lookups below.
     */
    public static final int INVALID_MATCH_RESULT_INDEX = -1;

    /**
     * Ids understood by onCreateDialog.
     */
    private static final int DIALOG_UPLOAD_WARNING = 0;

    private static final int DIALOG_DISCARD_MATCH = 1;

    /**
     * Request code matched in onActivityResult for the player-of-the-match picker.
     */
    private static final int REQUEST_PLAYER_OF_THE_MATCH = 1;

    /**
     * These preferences are assigned in onCreate from the XML-inflated screen and are used by the
     * change, upload and end handlers afterwards.
     */
    @Nullable
    private ListPreference cricHQMatchResultHomeTeamPreference;
    @Nullable
    private ListPreference cricHQMatchResultAwayTeamPreference;
    @Nullable
    private ListPreference externalMatchResultPreference;
    @Nullable
    private CheckBoxPreference externalUploadCheckbox;
    @Nullable
    private EditTextPreference userNamePreference;
    @Nullable
    private EditTextPreference passwordPreference;
    @Nullable
    private CheckBoxPreference matchReportCheckBox;

    private Preference playerOfTheMatchPreference;
    private Match match;

    /**
     * CricHQ-sourced results in the order getPossibleMatchResults gave them; a position in this
     * list is the stored value of the home and away result preferences.
     */
    private final List<MatchResult> cricHQMatchResults = new ArrayList<MatchResult>();
    /**
     * Every possible result whose source type is not CRICHQ; indexes here are the stored values of
     * the external result preference.
     */
    private final List<MatchResult> externalMatchResults = new ArrayList<MatchResult>();

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // The XML must be inflated before any findPreference lookup below, or those lookups find
        // nothing.
        addPreferencesFromResource(R.xml.preference_action_end_match);
        // Without this, onCreateOptionsMenu is not called and the discard and upload items never
        // appear.
        setHasOptionsMenu(true);
        LogManager.d(this, "End Match onCreate");
        Intent intent = getActivity().getIntent();
        int homeTeamCategory = intent.getIntExtra(EXTRA_HOME_TEAM_CATEGORY, INVALID_MATCH_RESULT_INDEX);
        int awayTeamCategory = intent.getIntExtra(EXTRA_AWAY_TEAM_CATEGORY, INVALID_MATCH_RESULT_INDEX);

        // Taken from the engine singleton and kept for the change, upload and end handlers.
        match = CricEngine.getInstance().getMatch();

        PreferenceCategory matchReportCategoryPreference = (PreferenceCategory)
                findPreference(getString(R.string.key_match_report_category_preference));
        matchReportCheckBox = (CheckBoxPreference) findPreference(
                getString(R.string.key_match_report_checkbox_preference));

        // Play-Cricket matches never offer the match report option.
        if (match.isPlayCricket())
        {
            // Only removes the category from the screen; the checkbox field still holds the
            // preference, and endMatch skips reading it for Play-Cricket matches.
            getPreferenceScreen().removePreference(matchReportCategoryPreference);
        }

        // Split possible match results out into those on CricHQ and those on an external system
        Collection<MatchResult> myMatchResults = match.getPossibleMatchResults();
        for (MatchResult matchResult : myMatchResults)
        {
            if (matchResult.getSourceType() == SyncableEntity.SourceType.CRICHQ)
            {
                cricHQMatchResults.add(matchResult);
            } else
            {
                externalMatchResults.add(matchResult);
            }
        }

        PreferenceCategory matchResultPreferenceCategory = (PreferenceCategory)
                findPreference(getString(R.string.key_match_result_category_preference));
        cricHQMatchResultHomeTeamPreference = (ListPreference)
                findPreference(getString(R.string.key_match_result_home_team_preference));
        cricHQMatchResultAwayTeamPreference = (ListPreference)
                findPreference(getString(R.string.key_match_result_away_team_preference));
        externalMatchResultPreference = (ListPreference)
                findPreference(getString(R.string.key_external_match_result_preference));

        PreferenceCategory uploadScorecardPreferenceCategory = (PreferenceCategory) findPreference(
                getString(R.string.key_upload_scorecard_category_preference));
        externalUploadCheckbox = (CheckBoxPreference) findPreference(
                getString(R.string.key_upload_scorecard_checkbox_preference));

        userNamePreference = (EditTextPreference)
                findPreference(getString(R.string.key_external_username_preference));
        // Keeps the username summary in step with the typed text; the password has no listener, so
        // its summary is never set.
        userNamePreference.setOnPreferenceChangeListener(this);
        passwordPreference = (EditTextPreference)
                findPreference(getString(R.string.key_external_password_preference));

        // Home and away both index into the same cricHQMatchResults list, so the same stored value
        // means the same result on either side, which setPairedMatchResult relies on.
        setupMatchResultPreference(cricHQMatchResultHomeTeamPreference, cricHQMatchResults,
                homeTeamCategory);
        setupMatchResultPreference(cricHQMatchResultAwayTeamPreference, cricHQMatchResults,
                awayTeamCategory);

        MatchTeam homeTeam = match.getHomeTeam();
        MatchTeam awayTeam = match.getAwayTeam();
        // Team names become the titles here; for matches that are not CricHQ fixtures the home
        // title is replaced further down.
        cricHQMatchResultHomeTeamPreference.setTitle(homeTeam.getLongDisplayName());
        cricHQMatchResultAwayTeamPreference.setTitle(awayTeam.getLongDisplayName());

        // Player of the match is set up but not offered on this screen
        playerOfTheMatchPreference = findPreference(getString(R.string.key_end_match_player_of_the_match));
        playerOfTheMatchPreference.setOnPreferenceClickListener(this);
        // Fills the summary from the engine's current player of the match, if one is already set.
        updatePlayerOfTheMatchSummary();
        matchResultPreferenceCategory.removePreference(playerOfTheMatchPreference);

        // Prefills the stored Play-Cricket credentials; the username also becomes the summary,
        // while the password only sets the field's text.
        if (match.isPlayCricket())
        {
            User user = User.getCurrentUser();
            String playCricketUserName = user.getPlayCricketUserName();
            String playCricketPassword = user.getPlayCricketPassword();

            if (playCricketUserName != null)
            {
                userNamePreference.setText(playCricketUserName);
                userNamePreference.setSummary(playCricketUserName);
            }
            if (playCricketPassword != null)
            {
                passwordPreference.setText(playCricketPassword);
            }

            // The external list is preselected using the home team's category.
            setupMatchResultPreference(externalMatchResultPreference, externalMatchResults, homeTeamCategory);
            externalUploadCheckbox.setTitle(getString(R.string.play_cricket_title));
        } else
        {
            // Not uploading to external source. Prompt for result of match and remove all external
            // upload options that don't apply
            matchResultPreferenceCategory.removePreference(externalMatchResultPreference);
            getPreferenceScreen().removePreference(uploadScorecardPreferenceCategory);
        }

        if (!match.isCricHQFixture())
        {
            // Not a CricHQ fixture. Prompt for result of match and remove Away team
            cricHQMatchResultHomeTeamPreference.setTitle(R.string.end_match_confirm_result);
            // With the away list gone, upload skips the away check, and endMatch still reads the
            // away value, which is set only if the away category matched a result.
            matchResultPreferenceCategory.removePreference(cricHQMatchResultAwayTeamPreference);
        }

        ((EndMatchActionActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    /**
     * @param defaultCategoryId The pre selected Category for this preference.
     */
    private void setupMatchResultPreference(@NotNull ListPreference listPreference,
            @NotNull List<MatchResult> matchResultsList, int defaultCategoryId)
    {
        // Finds the first result whose category equals defaultCategoryId; for results A (category
        // 5) and B (category 7) with default 7, the loop breaks with index 1, so the summary
        // becomes B's name and the value "1".
        int defaultMatchResultIndex = INVALID_MATCH_RESULT_INDEX;
        int count = 0;
        for (MatchResult matchResult : matchResultsList)
        {
            if (matchResult.getCategoryId() == defaultCategoryId)
            {
                defaultMatchResultIndex = count;
                break;
            }
            count++;
        }

        // Entries are the result names and entry values are their positions as strings, so a saved
        // value can be turned back into a list index with Integer.parseInt.
        int matchResultsListSize = matchResultsList.size();
        String[] matchResults = new String[matchResultsListSize];
        String[] matchResultIDs = new String[matchResultsListSize];

        // This fills the match results array, also used for saved values.
        for (int i = 0; i < matchResultsListSize; i++)
        {
            MatchResult matchResult = matchResultsList.get(i);
            matchResults[i] = matchResult.getName();
            matchResultIDs[i] = String.valueOf(i);
        }

        if (defaultMatchResultIndex == INVALID_MATCH_RESULT_INDEX)
        {
            // This prompt text doubles as the "nothing selected" marker that upload() compares
            // summaries against.
            listPreference.setSummary(R.string.text_select_match_result);
        } else
        {
            listPreference.setSummary(matchResults[defaultMatchResultIndex]);
            listPreference.setValue(matchResultIDs[defaultMatchResultIndex]);
        }

        listPreference.setOnPreferenceChangeListener(this);
        listPreference.setEntries(matchResults);
        listPreference.setEntryValues(matchResultIDs);
    }

    /**
     * For the list preferences newValue is the entry value, a list index as a string. Returning
     * true lets every change be stored.
     */
    @Override
    public boolean onPreferenceChange(@NotNull Preference preference, Object newValue)
    {
        if (preference.equals(cricHQMatchResultHomeTeamPreference))
        {
            int value = Integer.parseInt((String) newValue);
            setPairedMatchResult(cricHQMatchResultHomeTeamPreference, cricHQMatchResultAwayTeamPreference, value);
        } else if (preference.equals(cricHQMatchResultAwayTeamPreference))
        {
            int value = Integer.parseInt((String) newValue);
            setPairedMatchResult(cricHQMatchResultAwayTeamPreference, cricHQMatchResultHomeTeamPreference, value);
        } else if (match.isPlayCricket() && preference.equals(externalMatchResultPreference))
        {
            int value = Integer.parseInt((String) newValue);
            setListPreferenceSummary(externalMatchResultPreference, value);
        } else if (preference.equals(userNamePreference))
        {
            LogManager.d(this, "NEW VALUE: " + newValue);
            userNamePreference.setSummary((String) newValue);
        }

        return true;
    }

    /**
     * Shows the new pick's name, then makes the other team agree. Example: home picks index 0,
     * whose opposite category is 7. Away currently holds "2", whose category is 5, so
     * getFirstMatchResultIndex(7) is looked up; if it returns 1, away is set to "1" and its
     * summary to entry 1. If no result has category 7, away is left as it was.
     */
    private void setPairedMatchResult(ListPreference listPreference,
            ListPreference oppositePreference, int value)
    {
        setListPreferenceSummary(listPreference, value);
        // The opposite list may be null, since the fields are nullable; then only the summary is
        // updated.
        if (oppositePreference != null)
        {
            MatchResult matchResult = cricHQMatchResults.get(value);
            int oppositeCategory = matchResult.getOppositeResultCategory();
            // The stored value is a list index, so its result's category is compared.
            if (oppositePreference.getValue() == null ||
                    oppositeCategory != cricHQMatchResults.get(
                            Integer.parseInt(oppositePreference.getValue())).getCategoryId())
            {
                // Get first resultID to match opposite category
                int oppositeIndex = getFirstMatchResultIndex(oppositeCategory);
                if (oppositeIndex != INVALID_MATCH_RESULT_INDEX)
                {
                    oppositePreference.setValue(String.valueOf(oppositeIndex));
                    setListPreferenceSummary(oppositePreference, oppositeIndex);
                }
            }
        }
    }

    /**
     * Linear scan in list order, so the earliest result with that category wins; gives -1 when
     * none match, including when the list is empty.
     */
    private int getFirstMatchResultIndex(int category)
    {
        for (int i = 0; i < cricHQMatchResults.size(); i++)
        {
            MatchResult cricHQMatchResult = cricHQMatchResults.get(i);
            if (cricHQMatchResult.getCategoryId() == category)
            {
                return i;
            }
        }
        return INVALID_MATCH_RESULT_INDEX;
    }

    /**
     * value must be a valid index into the entries set by setupMatchResultPreference, or the array
     * access throws.
     */
    public void setListPreferenceSummary(@NotNull ListPreference listPreference, int value)
    {
        listPreference.setSummary(listPreference.getEntries()[value]);
    }

    /**
     * Checks run in a fixed order: external result (Play-Cricket only), then home result, then
     * away result (CricHQ fixtures only), then credentials when a Play-Cricket upload is ticked. A
     * list counts as unselected while its summary still equals the prompt text. The first failing
     * check shows a toast and stops; if all pass, the confirmation dialog is shown.
     */
    public void upload()
    {
        if (match.isPlayCricket()
                && externalMatchResultPreference.getSummary().equals(
                    getString(R.string.text_select_match_result)))
        {
            Toast.makeText(getActivity(),
                    getString(R.string.message_no_pc_match_result_selected),
                    Toast.LENGTH_LONG).show();
        } else if (cricHQMatchResultHomeTeamPreference.getSummary().
                equals(getString(R.string.text_select_match_result)))
        {
            Toast.makeText(getActivity(),
                    getString(R.string.message_no_home_team_match_result_selected),
                    Toast.LENGTH_LONG).show();
        } else if (match.isCricHQFixture()
                && cricHQMatchResultAwayTeamPreference.getSummary().
                equals(getString(R.string.text_select_match_result)))
        {
            Toast.makeText(getActivity(),
                    getString(R.string.message_no_away_team_match_result_selected),
                    Toast.LENGTH_LONG).show();
        } else if (match.isPlayCricket() && externalUploadCheckbox.isChecked())
        {
            String userName = userNamePreference.getText();
            String password = passwordPreference.getText();
            // Null and empty credentials are both rejected, so the upload cannot be confirmed
            // without both fields filled in.
            if (userName == null || password == null || userName.length() == 0 ||
                    password.length() == 0)
            {
                Toast.makeText(getActivity(),
                        getString(R.string.message_ensure_play_cricket_credentials),
                        Toast.LENGTH_LONG).show();
            } else
            {
                onCreateDialog(DIALOG_UPLOAD_WARNING).show();
            }
        } else
        {
            onCreateDialog(DIALOG_UPLOAD_WARNING).show();
        }
    }

    /**
     * Builds a new dialog on every call rather than going through the activity's managed dialogs;
     * an unknown id returns null.
     */
    protected Dialog onCreateDialog(int id)
    {
        AlertDialog alert = null;
        if (id == DIALOG_UPLOAD_WARNING)
        {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setMessage(getString(R.string.dialog_title_end_match_warning));
            builder.setPositiveButton(getString(R.string.dialog_btn_end_match_and_upload),
                new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int id)
                    {
                        dialog.dismiss();
                        // Ending happens only after the user confirms in this dialog.
                        endMatch();
                    }
                });
            builder.setNegativeButton(getString(R.string.dialog_btn_reset_cancel),
                new DialogInterface.OnClickListener()
                {
                    public void onClick(@NotNull DialogInterface dialog, int id)
                    {
                        dialog.cancel();
                    }
                });
            alert = builder.create();
        } else if (id == DIALOG_DISCARD_MATCH)
        {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle(getString(R.string.dialog_title_discard_match));
            builder.setMessage(getString(R.string.dialog_message_all_data_lost));
            builder.setPositiveButton(getString(R.string.dialog_btn_discard),
                    new DialogInterface.OnClickListener()
                    {
                        public void onClick(@NotNull DialogInterface dialog, int id)
                        {
                            // Discarding likewise runs only from this confirmation.
                            discard();
                        }
                    });
            builder.setNegativeButton(getString(R.string.dialog_btn_reset_cancel),
                    new DialogInterface.OnClickListener()
                    {
                        public void onClick(@NotNull DialogInterface dialog, int id)
                        {
                            dialog.cancel();
                        }
                    });
            alert = builder.create();
        }
        return alert;
    }

    /**
     * Stops the live manager, then finishes with RESULT_OK and RESULT_DISCARD true, which is how
     * the caller tells a discard apart from an ended match.
     */
    public void discard()
    {
        CricEngine.getInstance().getScoringActivity().getLiveManager().stop();
        Intent intent = new Intent();
        intent.putExtra(RESULT_DISCARD, true);
        getActivity().setResult(Activity.RESULT_OK, intent);
        getActivity().finish();
    }

    /**
     * Stops the live manager, then turns each stored index back into a MatchResult. A team whose
     * list has no value keeps a freshly constructed MatchResult, so its category and db id are
     * that object's defaults.
     */
    public void endMatch()
    {
        CricEngine.getInstance().getScoringActivity().getLiveManager().stop();
        MatchResult cricHQMatchHomeTeamResult = new MatchResult();
        MatchResult cricHQMatchAwayTeamResult = new MatchResult();

        if (cricHQMatchResultHomeTeamPreference.getValue() != null)
        {
            int cricHQMatchResultHomeTeamValue = Integer.parseInt(cricHQMatchResultHomeTeamPreference.getValue());
            cricHQMatchHomeTeamResult = cricHQMatchResults.get(cricHQMatchResultHomeTeamValue);
        }
        if (cricHQMatchResultAwayTeamPreference.getValue() != null)
        {
            int cricHQMatchResultAwayTeamValue = Integer.parseInt(cricHQMatchResultAwayTeamPreference.getValue());
            cricHQMatchAwayTeamResult = cricHQMatchResults.get(cricHQMatchResultAwayTeamValue);
        }
        // Only the home team's category goes into the engine's end-match event.
        CricEngine.getInstance().pushEvent(
            new CEEndMatchEvent(cricHQMatchHomeTeamResult.getCategoryId()));

        Intent intent = new Intent();
        intent.putExtra(RESULT_CRICHQ_MATCH_HOME_TEAM_RESULT_ID, cricHQMatchHomeTeamResult.getDbId());
        intent.putExtra(RESULT_CRICHQ_MATCH_AWAY_TEAM_RESULT_ID, cricHQMatchAwayTeamResult.getDbId());
        // Always false for Play-Cricket matches, matching the removal of the report category in
        // onCreate.
        intent.putExtra(RESULT_MATCH_REPORT, !match.isPlayCricket() && matchReportCheckBox.isChecked());

        // The external result id is added only when a Play-Cricket result was chosen; otherwise
        // the extra is absent.
        if (match.isPlayCricket() && externalMatchResultPreference.getValue() != null)
        {
            int externalMatchResultValue = Integer.parseInt(externalMatchResultPreference.getValue());
            intent.putExtra(RESULT_EXTERNAL_MATCH_RESULT_ID,
                externalMatchResults.get(externalMatchResultValue).getDbId());
        }

        // When uploading, the typed credentials are written onto the current user, persisted
        // through the user DAO with createOrUpdate, and set again as the current user, so onCreate
        // prefills them next time.
        if (match.isPlayCricket() && externalUploadCheckbox.isChecked())
        {
            User user = User.getCurrentUser();
            user.setPlayCricketUserName(userNamePreference.getText());
            user.setPlayCricketPassword(passwordPreference.getText());

            DatabaseOrmManager.getInstance().getUserDao().createOrUpdate(user);
            User.setCurrentUser(user);
        }
        intent.putExtra(RESULT_UPLOAD_TO_PLAY_CRICKET, match.isPlayCricket() && externalUploadCheckbox.isChecked());
        // An explicit false, so a caller reading RESULT_DISCARD sees an ended match rather than a
        // discard.
        intent.putExtra(RESULT_DISCARD, false);
        getActivity().setResult(Activity.RESULT_OK, intent);
        getActivity().finish();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
    {
        // Both menu resources go into the same menu, supplying the discard and upload items
        // handled below.
        inflater.inflate(R.menu.discard, menu);
        inflater.inflate(R.menu.upload, menu);
    }

    @Override
    public boolean onOptionsItemSelected(@NotNull MenuItem item)
    {
        boolean result;

        switch (item.getItemId())
        {
            case R.id.discard:
                // Discarding goes through a confirmation dialog first; ending is confirmed inside
                // upload().
                onCreateDialog(DIALOG_DISCARD_MATCH).show();
                result = true;
                break;
            case R.id.upload:
                upload();
                result = true;
                break;
            case android.R.id.home:
                // Up navigation lets the activity record its back-pressed result before finishing.
                EndMatchActionActivity activity = (EndMatchActionActivity) getActivity();
                activity.setBackPressedResult();
                activity.finish();
                result = true;
                break;
            default:
                result = super.onOptionsItemSelected(item);
        }

        return result;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Only a successful player pick carrying data is applied; a missing PLAYER_ENGINE_ID extra
        // gives 0.
        if (data != null && resultCode == Activity.RESULT_OK && requestCode == REQUEST_PLAYER_OF_THE_MATCH)
        {
            int playerEngineId = data.getIntExtra("PLAYER_ENGINE_ID", 0);
            CricEngine.getInstance().setPlayerOfTheMatch(playerEngineId);
            // Refreshes the summary from the engine rather than from the intent, so it shows
            // whatever the engine now holds.
            updatePlayerOfTheMatchSummary();
        }
    }

    @Override
    public boolean onPreferenceClick(Preference preference)
    {
        // Opens team selection for a result that onActivityResult handles under
        // REQUEST_PLAYER_OF_THE_MATCH.
        if (preference.equals(playerOfTheMatchPreference))
        {
            Intent intent = new Intent(getActivity(), SelectTeamActivity.class);
            startActivityForResult(intent, REQUEST_PLAYER_OF_THE_MATCH);
        }
        return true;
    }

    /**
     * When the engine has no player of the match, the summary is left as it was.
     */
    private void updatePlayerOfTheMatchSummary()
    {
        MatchPlayer playerOfTheMatch = CricEngine.getInstance().getPlayerOfTheMatch();
        if (playerOfTheMatch != null)
        {
            playerOfTheMatchPreference.setSummary(playerOfTheMatch.getFullName());
        }
    }
}
