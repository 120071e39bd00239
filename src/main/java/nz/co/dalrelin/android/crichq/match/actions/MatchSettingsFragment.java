/*
 * Shows a preference screen for editing the match held by the CricEngine singleton, and for
 * toggling scoring aids such as live scoring, wagon wheel and pitch map input. onCreate inflates
 * the preferences, binds fields to them and installs listeners that save each toggle through
 * AppManager; onResume then refreshes titles and summaries from the shared match. Clicks open
 * other activities; results from the dates, ground and officials pickers return through
 * onActivityResult, which applies them to the match and writes it with the match DAO. The match
 * field is set in onCreate and must be set before onResume or any click handler runs.
 */
package nz.co.dalrelin.android.crichq.match.actions;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.support.v4.app.NavUtils;
import android.view.MenuItem;
import android.widget.Toast;

import com.j256.ormlite.dao.RuntimeExceptionDao;

import java.util.ArrayList;
import java.util.Collection;
import java.util.GregorianCalendar;

import nz.co.dalrelin.android.crichq.R;
import nz.co.dalrelin.android.crichq.account.AppManager;
import nz.co.dalrelin.android.crichq.analytics.google.GoogleAnalyticsHelper;
import nz.co.dalrelin.android.crichq.database.DatabaseOrmManager;
import nz.co.dalrelin.android.crichq.dialog.BoundaryRopeRegressionDialogFragment;
import nz.co.dalrelin.android.crichq.engine.CEConstants;
import nz.co.dalrelin.android.crichq.engine.CricEngine;
import nz.co.dalrelin.android.crichq.engine.events.highperformance.CEBoundaryRopeRegressionEvent;
import nz.co.dalrelin.android.crichq.entity.SyncableEntityKey;
import nz.co.dalrelin.android.crichq.ground.Ground;
import nz.co.dalrelin.android.crichq.ground.GroundsActivity;
import nz.co.dalrelin.android.crichq.match.live.LiveManager;
import nz.co.dalrelin.android.crichq.match.model.Match;
import nz.co.dalrelin.android.crichq.match.model.MatchDate;
import nz.co.dalrelin.android.crichq.match.model.MatchTeam;
import nz.co.dalrelin.android.crichq.match.model.Toss;
import nz.co.dalrelin.android.crichq.matchsetup.MatchDatesActivity;
import nz.co.dalrelin.android.crichq.matchsetup.TeamDetailsActivity;
import nz.co.dalrelin.android.crichq.matchsetup.TossActivity;
import nz.co.dalrelin.android.crichq.matchtype.MatchTypeActivity;
import nz.co.dalrelin.android.crichq.networking.NetworkManager;
import nz.co.dalrelin.android.crichq.person.official.MatchOfficial;
import nz.co.dalrelin.android.crichq.person.official.MatchOfficialsActivity;
import nz.co.dalrelin.android.crichq.person.official.Official;
import nz.co.dalrelin.android.crichq.person.player.SelectPlayerActivity;
import nz.co.dalrelin.android.crichq.util.ClickPreferenceFragment;
import nz.co.dalrelin.android.crichq.util.SyncableEntityManager;
import nz.co.dalrelin.android.crichq.util.helpers.CompatibilityHelper;

import org.jetbrains.annotations.NotNull;

public class MatchSettingsFragment extends ClickPreferenceFragment {
    public static final int NOT_SET = -1;

    /**
     * Request codes passed to startActivityForResult; onActivityResult switches on them, so they
     * must stay distinct. Only the dates, ground and officials codes are handled there.
     */
    private static final int REQUEST_AWAY_TEAM = 1;
    private static final int REQUEST_HOME_TEAM = 2;
    private static final int REQUEST_MATCH_DATES = 4;
    private static final int REQUEST_GROUND = 5;
    private static final int REQUEST_OFFICIALS = 6;
    private static final int REQUEST_TOSS_WON_BY = 7;

    /**
     * The engine's current match object itself, so edits made here change the match the engine
     * sees; they reach the database through the match DAO's createOrUpdate.
     */
    private Match match;

    /**
     * Handles to the preferences, set in onCreate; onPreferenceClick compares the clicked
     * preference against them with equals to choose an action.
     */
    private Preference selectDates;
    private Preference selectGround;
    private Preference selectOfficials;
    private Preference selectMatchType;
    private Preference selectHomeTeam;
    private Preference selectAwayTeam;
    private Preference selectHomeTeamDetails;
    private Preference selectAwayTeamDetails;
    private Preference selectBoundaryRopeRegression;
    private Preference tossPref;
    private Preference homeTeamInjuriesPreference;
    private Preference awayTeamInjuriesPreference;

    public MatchSettingsFragment() {}

    @NotNull
    public static ArrayList<GregorianCalendar> getDatesList(@NotNull Match match) {
        ArrayList<GregorianCalendar> calendars = new ArrayList<GregorianCalendar>();

        for (MatchDate matchDate : match.getMatchDates()) {
            // The calendar starts at the current time in the default zone; setTime then replaces
            // its instant with the match date's.
            GregorianCalendar cal = new GregorianCalendar();
            cal.setTime(matchDate.getDate());

            calendars.add(cal);
        }

        return calendars;
    }

    /**
     * A null key is a no-op, so empty picker slots create no row. Otherwise the official is looked
     * up by key and a new MatchOfficial row linking match, official and role is inserted. Existing
     * rows are never removed here, so callers clear them first, as handleOfficialResult does.
     */
    public static void saveMatchOfficial(SyncableEntityKey officialKey, Official.Role matchRole, Match match) {
        RuntimeExceptionDao<MatchOfficial, Long> matchOfficialDao = DatabaseOrmManager.getInstance().getMatchOfficialDao();
        if (officialKey != null) {
            Official official = (Official)SyncableEntityManager.getInstance().getEntity(officialKey);
            MatchOfficial matchOfficial = new MatchOfficial(match, official, matchRole);
            matchOfficialDao.create(matchOfficial);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The XML hierarchy is inflated before any of the keyed addPreference calls below.
        addPreferencesFromResource(R.xml.preference_match_settings);

        final CricEngine cricEngine = CricEngine.getInstance();
        // Every later edit, click handler and result handler works on this same object.
        match = cricEngine.getMatch();

        ((MatchSettingsActivity)getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        selectDates = addPreference(R.string.key_select_dates_preference);
        selectGround = addPreference(R.string.key_select_ground_preference);
        selectOfficials = addPreference(R.string.key_select_officials_preference);
        selectMatchType = addPreference(R.string.key_select_match_type_preference);
        selectHomeTeam = addPreference(R.string.key_select_home_team_preference);
        selectAwayTeam = addPreference(R.string.key_select_away_team_preference);
        selectHomeTeamDetails = addPreference(R.string.key_home_team_details_preference);
        selectAwayTeamDetails = addPreference(R.string.key_away_team_details_preference);
        tossPref = addPreference(R.string.key_toss_preference);
        selectBoundaryRopeRegression = addPreference(R.string.key_boundary_rope_regression);
        homeTeamInjuriesPreference = addPreference(R.string.key_home_team_injuries_preference);
        awayTeamInjuriesPreference = addPreference(R.string.key_away_team_injuries_preference);

        PreferenceCategory groundPrefCategory = (PreferenceCategory)addPreference(R.string.key_ground_preference_category);
        PreferenceCategory homeTeamPrefCategory = (PreferenceCategory)addPreference(R.string.key_home_team_preference_category);
        PreferenceCategory awayTeamPrefCategory = (PreferenceCategory)addPreference(R.string.key_away_team_preference_category);

        int boundaryRopeRegression = cricEngine.getBoundaryRopeRegression();
        // The summary starts from the engine's current regression value, not from the match.
        setBoundaryRopeRegressionSubText(boundaryRopeRegression);

        // These three preferences are taken out of their categories, so they are hidden on this
        // screen while their fields still hold the references.
        groundPrefCategory.removePreference(selectBoundaryRopeRegression);
        homeTeamPrefCategory.removePreference(homeTeamInjuriesPreference);
        awayTeamPrefCategory.removePreference(awayTeamInjuriesPreference);

        // match status 10: the match is over
        if (cricEngine.getMatchStatus() == CEConstants.CE_MATCH_STATE_WAITING_FOR_INNINGS) {
            homeTeamPrefCategory.removePreference(homeTeamInjuriesPreference);
            awayTeamPrefCategory.removePreference(awayTeamInjuriesPreference);
        }

        PreferenceCategory generalMatchSettings = (PreferenceCategory)addPreference(R.string.key_scoring_preference_category);
        final CheckBoxPreference vibratePref = (CheckBoxPreference)addPreference(R.string.key_vibrate_end_over_preference);

        // set the vibrate preference
        if (CompatibilityHelper.hasVibrator(getActivity()) == false) {
            // On devices without a vibrator the end-of-over vibrate checkbox is removed from the
            // scoring category.
            generalMatchSettings.removePreference(vibratePref);
        }

        // set the live scoring box
        final CheckBoxPreference livePref = (CheckBoxPreference)addPreference(R.string.key_live_preference);
        // The live manager may be null, so every use below is guarded.
        final LiveManager liveManager = cricEngine.getScoringActivity().getLiveManager();
        // Live scoring stays on only if the saved flag is on and the device is online; otherwise
        // the saved flag is rewritten as false, so starting offline leaves live off until the user
        // turns it on again.
        if ((AppManager.getInstance().isLiveOn() == false) || (NetworkManager.isOnline() == false)) {
            AppManager.getInstance().saveLiveStatus(false);
            livePref.setChecked(false);
        } else {
            livePref.setChecked(true);

            // The live manager is started only when the engine is not in the
            // CE_MATCH_STATE_WAITING_FOR_INNINGS state.
            if ((cricEngine.getMatchStatus() != CEConstants.CE_MATCH_STATE_WAITING_FOR_INNINGS)
                    && (liveManager != null))
            {
                liveManager.start();
            }
        }

        // Turning live on while offline is forced back to off with a toast. Returning the final
        // state means the framework rejects an off result, which is why the checkbox is set and
        // the flag saved here directly. Example: a tick while offline gives newState false, a
        // toast, stop(), an unchecked box, a saved false, and a return of false.
        livePref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                // A null value counts as off.
                boolean newState = newValue != null && (Boolean)newValue;
                if (newState == true) {
                    if (NetworkManager.isOnline() == false) {
                        newState = false;
                        Toast.makeText(getActivity(), R.string.service_error_no_internet, Toast.LENGTH_LONG).show();
                    }
                }

                if (liveManager != null) {
                    if (newState == true) {
                        // Turning on starts the manager and then pauses it straight away.
                        liveManager.start();
                        liveManager.pause();
                    } else {
                        liveManager.stop();
                    }
                }
                livePref.setChecked(newState);
                AppManager.getInstance().saveLiveStatus(newState);
                return newState;
            }
        });

        // set the wagon wheel preference;
        final CheckBoxPreference wagonWheelInputPref = (CheckBoxPreference)addPreference(R.string.key_wagon_wheel_input_preference);
        // The checkbox starts from the saved wagon wheel flag.
        wagonWheelInputPref.setChecked(AppManager.getInstance().isWagonWheelOn());

        // Logs an analytics event for on or off, then returns what saveWagonWheelOn returns; a
        // false return makes the framework reject the change.
        wagonWheelInputPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                if ((Boolean)newValue == true) {
                    GoogleAnalyticsHelper.sendEvent(getActivity(), R.string.wagon_wheel_on_v1, R.string.on_click, R.string.wagon_wheel_on);
                } else {
                    GoogleAnalyticsHelper.sendEvent(getActivity(), R.string.wagon_wheel_off_v1, R.string.on_click, R.string.wagon_wheel_off);
                }

                return AppManager.getInstance().saveWagonWheelOn((Boolean)newValue);
            }
        });

        // set the wagon dot ball wheel preference;
        final CheckBoxPreference wagonWheelDotBallInputPref = (CheckBoxPreference)addPreference(R.string.key_wagon_wheel_dot_ball_input);
        // Same pattern as the wagon wheel checkbox, using the dot ball flag and events.
        wagonWheelDotBallInputPref.setChecked(AppManager.getInstance().isWagonWheelDotBallOn());

        wagonWheelDotBallInputPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                if ((Boolean)newValue == true) {
                    GoogleAnalyticsHelper.sendEvent(getActivity(), R.string.wagon_wheel_dot_ball_on_v1, R.string.on_click, R.string.wagon_wheel_dot_ball_on);
                } else {
                    GoogleAnalyticsHelper.sendEvent(getActivity(), R.string.wagon_wheel_dot_ball_off_v1, R.string.on_click, R.string.wagon_wheel_dot_ball_off);
                }

                return AppManager.getInstance().saveWagonWheelDotBallOn((Boolean)newValue);
            }
        });

        // set the pitch map preferences
        final CheckBoxPreference pitchMapInputPref = (CheckBoxPreference)addPreference(R.string.key_pitch_map_input);
        // Same pattern again, for pitch map input.
        pitchMapInputPref.setChecked(AppManager.getInstance().isPitchMapOn());

        pitchMapInputPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                if ((Boolean)newValue == true) {
                    GoogleAnalyticsHelper.sendEvent(getActivity(), R.string.pitch_map_on_v1, R.string.on_click, R.string.pitch_map_on);
                } else {
                    GoogleAnalyticsHelper.sendEvent(getActivity(), R.string.pitch_map_off_v1, R.string.on_click, R.string.pitch_map_off);
                }

                return AppManager.getInstance().savePitchMapOn((Boolean)newValue);
            }
        });
    }

    /**
     * Writes the match to the database, then marks the activity result OK. Up navigation calls it
     * before leaving, so the caller sees RESULT_OK with the match already saved.
     */
    public void setResult() {
        DatabaseOrmManager databaseOrmManager = DatabaseOrmManager.getInstance();
        databaseOrmManager.getMatchDao().createOrUpdate(match);
        getActivity().setResult(Activity.RESULT_OK);
    }

    @Override
    public void onResume() {
        super.onResume();

        // onResume runs after returning from any launched activity, so these titles pick up edits
        // from onActivityResult and from activities that changed the shared match.
        String dateText = match.createDateListText();
        selectDates.setTitle(dateText);

        MatchTeam homeTeam = match.getHomeTeam();
        MatchTeam awayTeam = match.getAwayTeam();

        // The match type name is read from the engine, not from the match field.
        selectMatchType.setTitle(CricEngine.getInstance().getMatchType().getName());
        selectGround.setTitle(match.getGround().getName());
        selectHomeTeam.setTitle(homeTeam.getClubName());
        selectHomeTeam.setSummary(homeTeam.getName());
        selectAwayTeam.setTitle(awayTeam.getClubName());
        selectAwayTeam.setSummary(awayTeam.getName());

        // No toss may be recorded yet; the toss preference then keeps its current text.
        Toss toss = match.getToss();
        if (toss != null) {
            toss.updateTossText(tossPref);
        }

        // Sends an analytics event for the saved live state on every resume.
        updateLiveScoring();

        // With no officials the plain title is kept; with 3 officials the selected-officials
        // format string is filled with 3.
        final int count = match.getMatchOfficials().size();
        String title = getString(R.string.title_select_officials);
        if (count > 0) {
            title = String.format(getString(R.string.title_selected_officials), count);
        }

        selectOfficials.setTitle(title);
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        // Dispatch works by equality with the cached handles; true is returned for every click,
        // matched or not.
        if (preference.equals(selectDates)) {
            Intent intent = new Intent(getActivity(), MatchDatesActivity.class);
            // The key "EXTRA_DATES" must match the key handleDateResult reads from the result.
            intent.putExtra("EXTRA_DATES", getDatesList(match));
            startActivityForResult(intent, REQUEST_MATCH_DATES);
        } else if (preference.equals(selectGround)) {
            Intent intent = new Intent(getActivity(), GroundsActivity.class);
            // ACTION_PICK opens the grounds list for picking; the result carries
            // RESULT_GROUND_KEY.
            intent.setAction(Intent.ACTION_PICK);
            startActivityForResult(intent, REQUEST_GROUND);
        } else if (preference.equals(selectOfficials)) {
            startActivityForResult(createOfficialIntent(), REQUEST_OFFICIALS);
        } else if (preference.equals(selectMatchType)) {
            final Intent intent = new Intent(getActivity(), MatchTypeActivity.class);
            // Opened read-only through startActivity, so no result comes back here.
            intent.putExtra("EXTRA_MATCH_TYPE_KEY", match.getMatchTypeTemplate().generateKey());
            intent.putExtra("EXTRA_EDITABLE", false);
            startActivity(intent);
        } else if (preference.equals(selectHomeTeam)) {
            // Player selection is started without a request code, so onActivityResult gets nothing
            // from it; the team is identified by its database id.
            createTeamRequest(match.getHomeTeam());
        } else if (preference.equals(selectAwayTeam)) {
            createTeamRequest(match.getAwayTeam());
        } else if (preference.equals(selectHomeTeamDetails)) {
            createTeamDetails(true);
        } else if (preference.equals(selectAwayTeamDetails)) {
            createTeamDetails(false);
        } else if (preference.equals(homeTeamInjuriesPreference)) {
            startMatchInjuries(true);
        } else if (preference.equals(awayTeamInjuriesPreference)) {
            startMatchInjuries(false);
        } else if (preference.equals(tossPref)) {
            final Intent intent = new Intent(getActivity(), TossActivity.class);
            // No result is requested; onResume re-reads the toss from the match.
            startActivity(intent);
        } else if (preference.equals(selectBoundaryRopeRegression)) {
            createBoundaryRopeRegressionDialog();
        }

        return true;
    }

    /**
     * The boolean tells the injuries screen which team to show: true for home, false for away.
     */
    private void startMatchInjuries(boolean isHomeTeam) {
        final Intent intent = new Intent(getActivity(), MatchInjuriesActivity.class);
        intent.putExtra("EXTRA_IS_HOME_TEAM", isHomeTeam);
        startActivity(intent);
    }

    /**
     * The dialog is seeded with the engine's current value and shown through the activity's
     * support fragment manager under a fixed tag.
     */
    private void createBoundaryRopeRegressionDialog() {
        int currentRegression = CricEngine.getInstance().getBoundaryRopeRegression();
        BoundaryRopeRegressionDialogFragment dialogFragment = BoundaryRopeRegressionDialogFragment.newInstance(currentRegression);
        dialogFragment.show(((MatchSettingsActivity)getActivity()).getSupportFragmentManager(), "BoundaryRopeDialogFragment");
    }

    /**
     * Same boolean convention as startMatchInjuries: true opens the home team's details.
     */
    private void createTeamDetails(boolean isHomeTeam) {
        final Intent intent = new Intent(getActivity(), TeamDetailsActivity.class);
        intent.putExtra("EXTRA_IS_HOME_TEAM", isHomeTeam);
        startActivity(intent);
    }

    /**
     * Turns the match's role-tagged official rows into the eight slots the officials screen uses.
     * Umpire and scorer each fill two slots in iteration order and skip any further rows; each
     * single-slot role keeps the last row seen. Example: umpire rows A, B, C give first A and
     * second B, and C is dropped. Empty slots are sent as null extras.
     */
    private Intent createOfficialIntent() {
        SyncableEntityKey firstUmpireKey = null;
        SyncableEntityKey secondUmpireKey = null;
        SyncableEntityKey thirdUmpireKey = null;
        SyncableEntityKey fourthOfficialKey = null;
        SyncableEntityKey firstScorerKey = null;
        SyncableEntityKey secondScorerKey = null;
        SyncableEntityKey matchRefereeKey = null;
        SyncableEntityKey groundsmanKey = null;

        // get the selected officials
        Collection<MatchOfficial> officials = match.getMatchOfficials();
        for (MatchOfficial official : officials) {
            Official.Role role = official.getMatchRole();
            switch (role) {
                case UMPIRE:
                    if (firstUmpireKey == null) {
                        firstUmpireKey = official.getOfficial().generateKey();
                    } else {
                        if (secondUmpireKey == null) {
                            secondUmpireKey = official.getOfficial().generateKey();
                        }
                    }
                    break;
                case SCORER:
                    if (firstScorerKey == null) {
                        firstScorerKey = official.getOfficial().generateKey();
                    } else {
                        if (secondScorerKey == null) {
                            secondScorerKey = official.getOfficial().generateKey();
                        }
                    }
                    break;
                case THIRD_UMPIRE:
                    thirdUmpireKey = official.getOfficial().generateKey();
                    break;
                case FOURTH_OFFICIAL:
                    fourthOfficialKey = official.getOfficial().generateKey();
                    break;
                case GROUNDSMAN:
                    groundsmanKey = official.getOfficial().generateKey();
                    break;
                case MATCH_REFEREE:
                    matchRefereeKey = official.getOfficial().generateKey();
                    break;
            }
        }

        // These extra keys must match the ones handleOfficialResult reads; the fourth official
        // goes under "EXTRA_FOURTH_UMPIRE_KEY".
        final Intent intent = new Intent(getActivity(), MatchOfficialsActivity.class);
        intent.putExtra("EXTRA_FIRST_UMPIRE_KEY", firstUmpireKey);
        intent.putExtra("EXTRA_SECOND_UMPIRE_KEY", secondUmpireKey);
        intent.putExtra("EXTRA_THIRD_UMPIRE_KEY", thirdUmpireKey);
        intent.putExtra("EXTRA_FOURTH_UMPIRE_KEY", fourthOfficialKey);
        intent.putExtra("EXTRA_FIRST_SCORER_KEY", firstScorerKey);
        intent.putExtra("EXTRA_SECOND_SCORER_KEY", secondScorerKey);
        intent.putExtra("EXTRA_MATCH_REFEREE_KEY", matchRefereeKey);
        intent.putExtra("EXTRA_GROUNDSMAN_KEY", groundsmanKey);
        return intent;
    }

    /**
     * Opens player selection in multiple-selection mode for the given team, using its database id.
     */
    private void createTeamRequest(MatchTeam matchTeam) {
        Intent intent = new Intent(getActivity(), SelectPlayerActivity.class);
        intent.putExtra("EXTRA_MATCH_TEAM_DB_ID", matchTeam.getDbId());
        intent.putExtra("EXTRA_MODE", SelectPlayerActivity.Mode.MULTIPLE_SELECTION);
        startActivity(intent);
    }

    /**
     * Cancelled results and results without data are ignored. Any OK result with data, even one
     * with an unhandled request code, ends with the match being written to the database.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if ((data != null) && (resultCode == Activity.RESULT_OK)) {
            switch(requestCode) {
                case REQUEST_MATCH_DATES:
                    handleDateResult(data);
                    break;
                case REQUEST_GROUND:
                    // The picked ground is looked up by key and set on the match; the write after
                    // the switch saves it.
                    final SyncableEntityKey groundKey = data.getParcelableExtra("RESULT_GROUND_KEY");
                    Ground ground = (Ground)SyncableEntityManager.getInstance().getEntity(groundKey);
                    match.setGround(ground);

                    break;
                case REQUEST_OFFICIALS:
                    handleOfficialResult(data);
                    break;
            }

            DatabaseOrmManager.getInstance().getMatchDao().createOrUpdate(match);
        }
    }

    /**
     * Replaces the match dates outright: each existing date row is deleted, one new row is created
     * per returned calendar, then the match is refreshed. An empty list leaves the match with no
     * dates.
     */
    public void handleDateResult(Intent data) {
        Collection<MatchDate> matchDates = match.getMatchDates();
        RuntimeExceptionDao<MatchDate, Long> matchDateDao = DatabaseOrmManager.getInstance().getMatchDateDao();

        for (MatchDate matchDate : matchDates) {
            matchDateDao.delete(matchDate);
        }

        @SuppressWarnings("unchecked")
        ArrayList<GregorianCalendar> calendars = (ArrayList<GregorianCalendar>)data.getSerializableExtra("EXTRA_DATES");
        for (GregorianCalendar calendar : calendars) {
            MatchDate matchDate = new MatchDate(calendar, match);
            matchDateDao.createOrUpdate(matchDate);
        }

        // The refresh reloads the match from the database, so its date collection shows the
        // rewritten rows.
        DatabaseOrmManager.getInstance().getMatchDao().refresh(match);
    }

    /**
     * Replaces the officials outright: every existing MatchOfficial row of the match is deleted,
     * then one row is saved per non-null key in a fixed order. Example: only first umpire and
     * first scorer set gives two rows, UMPIRE and SCORER.
     */
    public void handleOfficialResult(Intent data) {
        SyncableEntityKey firstUmpireKey = data.getParcelableExtra("EXTRA_FIRST_UMPIRE_KEY");
        SyncableEntityKey secondUmpireKey = data.getParcelableExtra("EXTRA_SECOND_UMPIRE_KEY");
        SyncableEntityKey thirdUmpireKey = data.getParcelableExtra("EXTRA_THIRD_UMPIRE_KEY");
        SyncableEntityKey fourthUmpireKey = data.getParcelableExtra("EXTRA_FOURTH_UMPIRE_KEY");

        SyncableEntityKey firstScorerKey = data.getParcelableExtra("EXTRA_FIRST_SCORER_KEY");
        SyncableEntityKey secondScorerKey = data.getParcelableExtra("EXTRA_SECOND_SCORER_KEY");

        SyncableEntityKey matchRefereeKey = data.getParcelableExtra("EXTRA_MATCH_REFEREE_KEY");
        SyncableEntityKey groundsmanKey = data.getParcelableExtra("EXTRA_GROUNDSMAN_KEY");

        // delete all existing values
        Collection<MatchOfficial> existingOfficials = match.getMatchOfficials();
        RuntimeExceptionDao<MatchOfficial, Long> matchOfficialDao = DatabaseOrmManager.getInstance().getMatchOfficialDao();
        matchOfficialDao.delete(existingOfficials);

        // This local refers to the same object as the field.
        final Match match = this.match;

        // save the first umpire
        saveMatchOfficial(firstUmpireKey, Official.Role.UMPIRE, match);

        // save the second umpire
        saveMatchOfficial(secondUmpireKey, Official.Role.UMPIRE, match);

        // save the third umpire
        saveMatchOfficial(thirdUmpireKey, Official.Role.THIRD_UMPIRE, match);

        // save the fourth official
        saveMatchOfficial(fourthUmpireKey, Official.Role.FOURTH_OFFICIAL, match);

        // save the first scorer
        saveMatchOfficial(firstScorerKey, Official.Role.SCORER, match);

        // save the second scorer
        saveMatchOfficial(secondScorerKey, Official.Role.SCORER, match);

        // save the match referee
        saveMatchOfficial(matchRefereeKey, Official.Role.MATCH_REFEREE, match);

        // save the groundsman
        saveMatchOfficial(groundsmanKey, Official.Role.GROUNDSMAN, match);

        // The refresh reloads the match so getMatchOfficials returns the new rows, which onResume
        // counts.
        DatabaseOrmManager.getInstance().getMatchDao().refresh(match);
    }

    /**
     * Sends only an analytics event, on or off according to the saved live flag; the live manager
     * is not touched.
     */
    public void updateLiveScoring() {
        if (AppManager.getInstance().isLiveOn()) {
            GoogleAnalyticsHelper.sendEvent(getActivity(), R.string.live_on_v1, R.string.on_click, R.string.live_switch_on);
        } else {
            GoogleAnalyticsHelper.sendEvent(getActivity(), R.string.live_off_v1, R.string.on_click, R.string.live_switch_off);
        }
    }

    /**
     * Up saves the match and sets the result before going to the parent screen; any other item
     * goes to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean eventConsumed = false;

        switch(item.getItemId()) {
            case android.R.id.home:
                setResult();
                NavUtils.navigateUpFromSameTask(getActivity());
                eventConsumed = true;
                break;
            default:
                eventConsumed = super.onOptionsItemSelected(item);
                break;
        }

        return eventConsumed;
    }

    /**
     * The new value goes to the engine as an event first, then the summary is updated to show it.
     */
    public void onBoundaryRopeRegressionChanged(int boundaryRopeRegression) {
        pushBoundaryRopeRegressionChangeEventToEngine(boundaryRopeRegression);

        setBoundaryRopeRegressionSubText(boundaryRopeRegression);
    }

    private void pushBoundaryRopeRegressionChangeEventToEngine(int boundaryRopeRegression) {
        // The change reaches the engine only as a pushed CEBoundaryRopeRegressionEvent; the
        // fragment holds no copy of the value.
        CricEngine.getInstance().pushEvent(new CEBoundaryRopeRegressionEvent(boundaryRopeRegression));
    }

    public void setBoundaryRopeRegressionSubText(int boundaryRopeRegression) {
        // The summary is the number followed by the meters symbol string; for 5 it is "5" plus
        // that symbol.
        selectBoundaryRopeRegression.setSummary(boundaryRopeRegression + getString(R.string.meters_symbol));
    }
}
