/*
 * Lets the user fill in the details of a dismissal whose type arrives in the launching intent,
 * then hands those details back to the calling activity. onCreate reads the batsmen, keeper,
 * bowler and bowling team from the CricEngine singleton and looks up the preferences from the XML
 * screen. setUpUiElements then cuts the screen down to the categories that the wicket type uses.
 * Clicks either change local state directly or launch player, fielder, keeper and extras pickers,
 * and onActivityResult folds their results into the fields, chiefly wicketFielders. The Done menu
 * item runs done, which checks what each type requires and either returns the collected values as
 * the activity result or flags what is missing.
 */
package nz.co.dalrelin.android.crichq.match.actions;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.support.v4.app.NavUtils;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.Toast;

import java.util.ArrayList;

import nz.co.dalrelin.android.crichq.R;
import nz.co.dalrelin.android.crichq.engine.CEConstants;
import nz.co.dalrelin.android.crichq.engine.CricEngine;
import nz.co.dalrelin.android.crichq.engine.events.CEWicketFielder;
import nz.co.dalrelin.android.crichq.match.ExtraSummaryHelper;
import nz.co.dalrelin.android.crichq.match.model.MatchPlayer;
import nz.co.dalrelin.android.crichq.match.model.MatchTeam;
import nz.co.dalrelin.android.crichq.match.score.ExtrasActivity;
import nz.co.dalrelin.android.crichq.person.player.SelectPlayerActivity;
import nz.co.dalrelin.android.crichq.util.ClickPreferenceFragment;
import nz.co.dalrelin.android.crichq.util.LogManager;
import nz.co.dalrelin.android.crichq.util.PreferenceError;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * State is kept in fields because it is gathered across several callbacks: onCreate seeds it,
 * onPreferenceClick and onActivityResult change it, and done reads all of it at once.
 */
public class WicketTakenFragment extends ClickPreferenceFragment {
    /**
     * Request codes that onActivityResult switches on to tell which picker returned.
     * REQUEST_FIELDER and REQUEST_KEEPER both go through SelectPlayerActivity and differ only in
     * which preference gets the chosen name.
     */
    private static final int REQUEST_EXTRAS = 0;
    private static final int REQUEST_FIELDER = 1;
    private static final int REQUEST_KEEPER = 2;
    private static final int REQUEST_FIELDERS = 3;
    public static final String EXTRA_WICKET_TYPE = "EXTRA_WICKET_TYPE";
    public static final String EXTRA_MATCH_TYPE_ID = "EXTRA_MATCH_TYPE_ID";
    public static final String EXTRA_BOWLER_ID = "EXTRA_BOWLER_ID";
    /**
     * Bundle key used by onSaveInstanceState and read back in onCreate.
     */
    public static final String CAUGHT_BY_KEEPER_CHECKED = "CAUGHT_BY_KEEPER_CHECKED";
    public static final String RESULT_ACTIVE_BATTER_OUT = "RESULT_ACTIVE_BATTER_OUT";
    public static final String RESULT_EXTRA_RUNS = "RESULT_EXTRA_RUNS";
    public static final String RESULT_EXTRA_POINTS = "RESULT_EXTRA_POINTS";
    public static final String RESULT_EXTRA_TYPE = "RESULT_EXTRA_TYPE";
    public static final String EXTRA_ACTIVE_BATTER_ID = "EXTRA_ACTIVE_BATTER_ID";
    public static final String RESULT_WIDE = "RESULT_WIDE";
    public static final String EXTRA_WICKET_KEEPER_ID = "EXTRA_WICKET_KEEPER_ID";
    public static final String EXTRA_NON_ACTIVE_BATTER_ID = "EXTRA_NON_ACTIVE_BATTER_ID";
    /**
     * Serves three roles: sending the current fielders into SelectFieldersActivity, reading that
     * picker's result back, and carrying the final list out of done.
     */
    public static final String EXTRA_SELECTED_FIELDERS = "EXTRA_SELECTED_FIELDERS";
    public static final String EXTRA_ACTIVE_BATTER_OUT = "EXTRA_ACTIVE_BATTER_OUT";
    public static final String RESULT_NO_BALL = "RESULT_NO_BALL";

    private CEConstants.CEWicketType wicketType;
    /**
     * The batsman chosen as out. It starts as the facing batsman and follows the two batsman check
     * boxes. Run out, handled the ball and obstructing the field need it non-null before done will
     * finish.
     */
    private MatchPlayer outBatsman;
    private CheckBoxPreference nonActiveBatterPref;
    private CheckBoxPreference activeBatterPref;
    private PreferenceCategory batsmenCategory;
    private MatchPlayer activeBatter;
    private PreferenceCategory fielderCategory;
    private PreferenceError fielderPreference;
    private PreferenceError keeperPreference;
    private CheckBoxPreference caughtByKeeperPref;
    private PreferenceCategory keeperCategory;
    @Nullable
    private PreferenceCategory extrasCategory;
    private Preference extrasPreference;
    @Nullable
    private PreferenceCategory wideCategory;
    @Nullable
    private PreferenceCategory noBallCategory;
    @Nullable
    private CheckBoxPreference noBallPreference;
    @Nullable
    private CheckBoxPreference widePreference;
    /**
     * runs, extraPoints and type come from ExtrasActivity. type stays CE_EXTRA_NO_EXTRA until
     * extras are chosen, and done may overwrite it from the no-ball or wide box.
     */
    private int runs;
    private int extraPoints;
    @NotNull
    private CEConstants.CEExtraBallType type = CEConstants.CEExtraBallType.CE_EXTRA_NO_EXTRA;
    @Nullable
    private MatchPlayer nonActiveBatter;
    private Preference wicketTypePref;
    private MatchTeam bowlingTeam;
    private MatchPlayer bowler;
    /**
     * Fielders credited with the wicket. The single-player pickers and the keeper shortcut replace
     * it with one entry, while the run-out picker replaces it with a whole list. Caught, stumped
     * and run out cannot finish while it is empty.
     */
    private ArrayList<CEWicketFielder> wicketFielders = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        addPreferencesFromResource(R.xml.preference_wicket_taken);
        setHasOptionsMenu(true);

        // The launching intent supplies the wicket type. It is also reused in done to carry the
        // result back.
        Intent intent = getActivity().getIntent();
        CricEngine instance = CricEngine.getInstance();
        activeBatter = instance.getFacingBatsman();
        nonActiveBatter = instance.getNonFacingBatsman();
        MatchPlayer keeper = instance.getKeeper();
        // The bowling team is taken from the keeper's team, so the pickers below are given the
        // database id of the side in the field.
        bowlingTeam = keeper.getMatchTeam();
        bowler = instance.getBowler();

        wicketType = (CEConstants.CEWicketType) intent.getSerializableExtra(EXTRA_WICKET_TYPE);
        wicketTypePref = addPreference(R.string.key_wicket_type_preference);
        wicketTypePref.setTitle(CEConstants.CEWicketType.getWicketString(wicketType, getActivity()));

        //Batsmen Selection
        batsmenCategory = (PreferenceCategory) findPreference(getString(R.string.key_batsmen_category_preference));

        //Active batter
        activeBatterPref = (CheckBoxPreference) addPreference(R.string.key_active_batter_preference);
        activeBatterPref.setTitle(activeBatter.getFullName());
        // The facing batsman starts as the one out; onPreferenceClick keeps the two batsman boxes
        // mutually exclusive.
        activeBatterPref.setChecked(true);
        outBatsman = activeBatter;

        //Non Active batter
        nonActiveBatterPref = (CheckBoxPreference) addPreference(R.string.key_non_active_batter_preference);
        // With no non-facing batsman the box stays untitled, disabled and unselectable, so the
        // user cannot pick it as the one out.
        if (nonActiveBatter != null) {
            nonActiveBatterPref.setTitle(nonActiveBatter.getFullName());
        } else {
            nonActiveBatterPref.setEnabled(false);
            nonActiveBatterPref.setSelectable(false);
        }

        //Fielder
        fielderCategory = (PreferenceCategory) findPreference(getString(R.string.key_fielder_category_preference));
        fielderPreference = (PreferenceError) addPreference(R.string.key_fielder_preference);
        caughtByKeeperPref = (CheckBoxPreference)
                addPreference(R.string.key_caught_by_keeper_preference);
        caughtByKeeperPref.setTitle(R.string.title_caught_by_keeper);
        //set caught by keeper preference status in case of screen rotation
        caughtByKeeperPref.setChecked(
                (savedInstanceState == null)
                        || savedInstanceState.getBoolean(CAUGHT_BY_KEEPER_CHECKED));

        //Keeper selection
        keeperCategory = (PreferenceCategory) findPreference(getString(R.string.key_keeper_category_preference));
        keeperPreference = (PreferenceError) addPreference(R.string.key_keeper_preference);

        // A stumping is credited to the current keeper up front, so done can pass without the user
        // opening the keeper picker. Choosing another keeper later replaces this entry.
        if (wicketType == CEConstants.CEWicketType.CE_WICKET_STUMPED) {
            wicketFielders.add(new CEWicketFielder(keeper.getEngineId()));
        }

        keeperPreference.setTitle(keeper.getFullName());

        //Extras
        extrasCategory = (PreferenceCategory) findPreference(getString(R.string.key_extras_category_preference));
        extrasPreference = addPreference(R.string.key_extras_preference);

        //Wide and no ball
        wideCategory = (PreferenceCategory) findPreference(getString(R.string.key_wide_category_preference));
        widePreference = (CheckBoxPreference) findPreference(getString(R.string.key_wide_preference));
        noBallCategory = (PreferenceCategory)
                findPreference(getString(R.string.key_no_ball_category_preference));
        noBallPreference = (CheckBoxPreference) findPreference(getString(R.string.key_no_ball_preference));
        // Runs only after the category and preference fields are assigned, because setUpUiElements
        // adds and removes these objects by reference.
        setUpUiElements(wicketType);

        //allow click on Up Button
        ((WicketTakenActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    /**
     * Most cases first remove every optional category and then add back the ones their wicket type
     * uses. For example, stumped shows the keeper and wide categories, and hit the ball twice
     * shows only the no-ball category. An unknown type logs an error and closes the activity.
     */
    private void setUpUiElements(@NotNull CEConstants.CEWicketType wicketType) {
        switch (wicketType) {
            case CE_WICKET_CAUGHT: {
                removeOptionalPreferences();
                addPreference(fielderCategory);
                setupPreferenceForCaughtWicket();
                MatchPlayer keeper = CricEngine.getInstance().getKeeper();
                // This runs after setupPreferenceForCaughtWicket. Only a checked box enters the
                // keeper as the fielder; an unchecked box leaves the list empty until a fielder
                // is chosen.
                if (caughtByKeeperPref.isChecked()) {
                    handleFielderResult(keeper.getEngineId(), false);
                }
                break;
            }
            case CE_WICKET_LEG_BEFORE_WICKET:
            case CE_WICKET_BOWLED:
            case CE_WICKET_TIME_OUT:
                removeOptionalPreferences();
                break;
            case CE_WICKET_STUMPED:
                removeOptionalPreferences();
                addPreference(keeperCategory);
                addPreference(wideCategory);
                break;
            // Run out removes only the keeper, wide and no-ball categories. The batsmen, fielders
            // and extras categories stay as loaded from the XML, and two of them are retitled for
            // a run out.
            case CE_WICKET_RUN_OUT:
                removePreference(keeperCategory);
                removePreference(wideCategory);
                removePreference(noBallCategory);
                batsmenCategory.setTitle(R.string.title_runout_batsman);
                fielderCategory.setTitle(R.string.title_fielders);
                //This shouldn't exist in a Run Out
                fielderCategory.removePreference(caughtByKeeperPref);
                break;
            // Handled the ball and obstructing the field show the batsmen category, so either
            // batsman can be chosen as out.
            case CE_WICKET_HANDLED_THE_BALL:
                removeOptionalPreferences();
                addPreference(batsmenCategory);
                break;
            case CE_WICKET_HIT_WICKET:
                removeOptionalPreferences();
                addPreference(wideCategory);
                break;
            case CE_WICKET_OBSTRUCTING_FIELD:
                removeOptionalPreferences();
                addPreference(batsmenCategory);
                addPreference(extrasCategory);
                break;
            case CE_WICKET_HIT_THE_BALL_TWICE:
                removeOptionalPreferences();
                addPreference(noBallCategory);
                break;
            default:
                LogManager.e(this, new IllegalArgumentException(
                        "Unknown wicket type, exiting"));
                getActivity().finish();
        }
    }

    /**
     * Sets up the caught-wicket layout from the check box. When it is checked, the fielder picker
     * is hidden, the keeper category is shown and the keeper is entered as the single fielder.
     * When it is unchecked, the keeper category is hidden, the fielder list is cleared so done
     * needs a new choice, and the fielder picker is shown with a prompt title.
     */
    private void setupPreferenceForCaughtWicket() {
        if (caughtByKeeperPref.isChecked()) {
            fielderCategory.removePreference(fielderPreference);
            addPreference(keeperCategory);
            MatchPlayer keeper = CricEngine.getInstance().getKeeper();
            handleFielderResult(keeper.getEngineId(), false);
        } else {
            removePreference(keeperCategory);
            wicketFielders.clear();
            fielderCategory.addPreference(fielderPreference);
            fielderPreference.setTitle(R.string.title_select_fielder);
        }
    }

    /**
     * Removes the six categories that only some wicket types show; setUpUiElements then adds back
     * what it needs.
     */
    private void removeOptionalPreferences() {
        removePreference(batsmenCategory);
        removePreference(fielderCategory);
        removePreference(keeperCategory);
        removePreference(extrasCategory);
        removePreference(wideCategory);
        removePreference(noBallCategory);
    }

    /**
     * These overloads take a Preference object and act on the preference screen itself, so they
     * show or hide whole categories at top level.
     */
    private void addPreference(@NotNull Preference preference) {
        getPreferenceScreen().addPreference(preference);
    }

    private void removePreference(@NotNull Preference preference) {
        getPreferenceScreen().removePreference(preference);
    }

    @Override
    public boolean onPreferenceClick(@NotNull Preference preference) {
        // Tapping the wicket type closes the screen without setting a result.
        if (preference.equals(wicketTypePref)) {
            getActivity().finish();
        } else if (preference.equals(activeBatterPref)) {
            if (activeBatterPref.isChecked()) {
                outBatsman = activeBatter;
                if (nonActiveBatterPref.isChecked()) {
                    nonActiveBatterPref.setChecked(false);
                }
            } else {
                activeBatterPref.setChecked(true);
            }
        } else if (preference.equals(nonActiveBatterPref)) {
            if (nonActiveBatterPref.isChecked()) {
                outBatsman = nonActiveBatter;
                if (activeBatterPref.isChecked()) {
                    activeBatterPref.setChecked(false);
                }
            } else {
                nonActiveBatterPref.setChecked(true);
            }
        } else if (preference.equals(caughtByKeeperPref)) {
            setupPreferenceForCaughtWicket();
        } else if (preference.equals(fielderPreference)) {
            // A run out goes to the multi-select picker, which receives the current list. Other
            // types pick a single player, with substitutes offered.
            if (wicketType == CEConstants.CEWicketType.CE_WICKET_RUN_OUT) {
                Intent intent = new Intent(getActivity(), SelectFieldersActivity.class);
                intent.putExtra(EXTRA_SELECTED_FIELDERS, wicketFielders);
                intent.putExtra("EXTRA_SELECTED_MATCH_TEAM_DB_ID", bowlingTeam.getDbId());
                startActivityForResult(intent, REQUEST_FIELDERS);
            } else {
                Intent intent = new Intent(getActivity(), SelectPlayerActivity.class);
                intent.putExtra("EXTRA_MATCH_TEAM_DB_ID", bowlingTeam.getDbId());
                intent.putExtra("EXTRA_SHOW_SUB", true);
                startActivityForResult(intent, REQUEST_FIELDER);
            }
        } else if (preference.equals(keeperPreference)) {
            Intent intent = new Intent(getActivity(), SelectPlayerActivity.class);
            intent.putExtra("EXTRA_MATCH_TEAM_DB_ID", bowlingTeam.getDbId());
            intent.putExtra("EXTRA_REQUEST_TYPE",
                    SelectPlayerActivity.PlayerRequestType.REQUEST_KEEPER);

            //The keeper cannot be the bowler, so pass that information through
            ArrayList<Long> invalidDbIds = new ArrayList<>();
            // With no current bowler, the exclusion extra is not sent at all.
            if (bowler != null) {
                invalidDbIds.add(bowler.getDbId());
                intent.putExtra("EXTRA_INVALID_PLAYER_DB_IDS", invalidDbIds);
            }
            startActivityForResult(intent, REQUEST_KEEPER);
        } else if (preference.equals(extrasPreference)) {
            Intent intent = new Intent(getActivity(), ExtrasActivity.class);
            // Penalty extras are hidden from this extras picker.
            intent.putExtra("HIDE_PENALTY", true);
            startActivityForResult(intent, REQUEST_EXTRAS);
        }
        return true;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // handle all activity results plus make sure they aren't null
        if (data == null || resultCode != Activity.RESULT_OK) {
            return;
        }

        // Read once here for both player requests. A missing id falls back to 0, and for a
        // substitute handleFielderResult ignores the id entirely.
        int playerEngineId = data.getIntExtra("PLAYER_ENGINE_ID", 0);
        boolean isSub = data.getBooleanExtra("PLAYER_IS_SUB", false);

        switch (requestCode) {
            case REQUEST_EXTRAS:
                // An extras result overwrites any earlier choice in full, and the summary is
                // rebuilt from the new type, runs and points.
                runs = data.getIntExtra("RUNS", 0);
                extraPoints = data.getIntExtra("POINTS", 0);
                type = (CEConstants.CEExtraBallType)
                        data.getSerializableExtra("TYPE");
                extrasPreference.setSummary(
                        ExtraSummaryHelper.generateExtraSummary(type, runs, extraPoints));
                break;
            case REQUEST_FIELDER:
                handleFielderResult(playerEngineId, isSub);
                setFielderPreference(fielderPreference);
                break;
            case REQUEST_KEEPER:
                // A keeper choice also replaces the fielder list, so in a stumping or keeper catch
                // the chosen keeper becomes the credited fielder, and the keeper row shows their
                // name.
                handleFielderResult(playerEngineId, isSub);
                setFielderPreference(keeperPreference);
                break;
            case REQUEST_FIELDERS:
                // The run-out picker returns the whole list, which replaces the field instead of
                // merging into it.
                wicketFielders = data.getParcelableArrayListExtra(EXTRA_SELECTED_FIELDERS);
                setFielderPreference(fielderPreference);
                break;
        }
    }

    /**
     * Always leaves exactly one fielder: a substitute entry built without any engine id, or the
     * player with the given engine id.
     */
    private void handleFielderResult(int engineId, boolean isPlayerSub) {
        wicketFielders.clear();
        if (isPlayerSub) {
            wicketFielders.add(CEWicketFielder.createSub());
        } else {
            wicketFielders.add(new CEWicketFielder(engineId));
        }
    }

    /**
     * Titles the given preference from the list size. Two or more fielders show the shared
     * multiple-fielders text, one shows that fielder's name, and an empty list gives an empty
     * title. For example, a run out returning three fielders shows the multiple-fielders text.
     */
    private void setFielderPreference(Preference fielderPreference) {
        if (wicketFielders.size() > 1) {
            fielderPreference.setTitle(R.string.multiple_fielders);
        } else if (!wicketFielders.isEmpty()) {
            CEWicketFielder wicketFielder = wicketFielders.get(0);
            fielderPreference.setTitle(wicketFielder.getFullName());
        } else {
            fielderPreference.setTitle("");
        }
    }

    /**
     * Checks the minimum each wicket type needs. Bowled, lbw, timed out, hit wicket and hit the
     * ball twice need nothing more. Caught and stumped need a fielder, run out needs a fielder and
     * a batsman, and handled the ball and obstructing the field need a batsman. A type not listed
     * keeps enable true.
     */
    private boolean isDoneButtonEnabled() {
        boolean enable = true;
        switch (wicketType) {
            case CE_WICKET_BOWLED:
            case CE_WICKET_LEG_BEFORE_WICKET:
            case CE_WICKET_TIME_OUT:
            case CE_WICKET_HIT_WICKET:
            case CE_WICKET_HIT_THE_BALL_TWICE:
                break;
            case CE_WICKET_CAUGHT:
            case CE_WICKET_STUMPED:
                if (wicketFielders.isEmpty()) {
                    enable = false;
                }
                break;
            case CE_WICKET_RUN_OUT:
                if (wicketFielders.isEmpty() || outBatsman == null) {
                    enable = false;
                }
                break;
            case CE_WICKET_HANDLED_THE_BALL:
            case CE_WICKET_OBSTRUCTING_FIELD:
                if (outBatsman == null) {
                    enable = false;
                }
                break;
        }
        return enable;
    }

    /**
     * On success the values are written onto the activity's own launching intent, which then
     * becomes the result. Whether the active batter is out is sent as that box's checked state.
     * The no-ball box wins over the wide box when both are checked; with neither, type keeps what
     * ExtrasActivity returned or CE_EXTRA_NO_EXTRA.
     */
    public void done() {
        if (isDoneButtonEnabled()) {
            Intent intent = getActivity().getIntent();
            intent.putExtra(EXTRA_SELECTED_FIELDERS, wicketFielders);
            intent.putExtra(RESULT_ACTIVE_BATTER_OUT, activeBatterPref.isChecked());
            intent.putExtra(RESULT_EXTRA_RUNS, runs);
            intent.putExtra(RESULT_EXTRA_POINTS, extraPoints);
            if (noBallPreference.isChecked()) {
                type = CEConstants.CEExtraBallType.CE_EXTRA_NO_BALL;
            } else if (widePreference.isChecked()) {
                type = CEConstants.CEExtraBallType.CE_EXTRA_WIDE;
            }
            intent.putExtra(RESULT_EXTRA_TYPE, type);
            getActivity().setResult(Activity.RESULT_OK, intent);
            getActivity().finish();
        } else {
            showError();
        }
    }

    /**
     * A message appears only when the fielder list is empty and the type is one of the three that
     * need a fielder. Each one points the inline error at the preference the user must fill, which
     * for a stumping is the keeper row.
     */
    private void showError() {
        if (wicketFielders.isEmpty()) {
            switch (wicketType) {
                case CE_WICKET_CAUGHT:
                    showError(R.string.select_fielder_error,
                            fielderPreference,
                            R.string.activity_login_error_field_required);
                    break;
                case CE_WICKET_STUMPED:
                    showError(R.string.select_keeper_error,
                            keeperPreference,
                            R.string.activity_login_error_field_required);
                    break;
                case CE_WICKET_RUN_OUT:
                    showError(R.string.select_fielders_error,
                            fielderPreference,
                            R.string.activity_login_error_field_required);
                    break;
            }
        }

    }

    /**
     * Puts the required-field text on the preference itself and shows the longer message as a long
     * toast.
     */
    private void showError(int messageStringId, PreferenceError preferenceError,
                           int preferenceStringId) {
        String message = getString(messageStringId);
        preferenceError.setError(getString(preferenceStringId));
        Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved so that onCreate can restore the box and setUpUiElements can rebuild the same
        // caught-wicket layout after rotation.
        outState.putBoolean(CAUGHT_BY_KEEPER_CHECKED, caughtByKeeperPref.isChecked());
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Adds the Done item that onOptionsItemSelected routes to done.
        inflater.inflate(R.menu.done, menu);
    }

    /**
     * Up navigates to the parent activity, and Done runs the checks in done. Any other item goes
     * to the superclass, whose answer is returned.
     */
    @Override
    public boolean onOptionsItemSelected(@NotNull MenuItem item) {
        boolean result = true;
        switch (item.getItemId()) {
            case android.R.id.home:
                NavUtils.navigateUpFromSameTask(getActivity());
                break;
            case R.id.done:
                done();
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }
}
