/*
 * Edits one recorded ball during a match audit and hands the result back to the scoring engine.
 * onCreate takes the current audit action from AppManager, builds a replacement engine event from
 * it, and fills the preference summaries from the action's players, runs and fielders. Clicking a
 * preference opens a picker activity under a request code. onActivityResult writes the choice into
 * this fragment's fields and into the working event. The working event receives this fragment
 * through setAuditEditActivityPreferences, and the fragment offers public add/remove methods and
 * getters for its preferences. done checks the edits, wraps the player changes in a
 * CEAuditModifyBallEvent, applies them with auditModify and closes the activity.
 */
package nz.co.dalrelin.android.crichq.audit;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.support.v7.app.AlertDialog;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.Toast;

import java.util.ArrayList;

import nz.co.dalrelin.android.crichq.R;
import nz.co.dalrelin.android.crichq.account.AppManager;
import nz.co.dalrelin.android.crichq.database.DatabaseOrmManager;
import nz.co.dalrelin.android.crichq.engine.CEConstants;
import nz.co.dalrelin.android.crichq.engine.CEConstants.CEExtraBallType;
import nz.co.dalrelin.android.crichq.engine.CEConstants.CEOverActionType;
import nz.co.dalrelin.android.crichq.engine.CricEngine;
import nz.co.dalrelin.android.crichq.engine.actions.CEOverActionBall;
import nz.co.dalrelin.android.crichq.engine.actions.CEOverActionWicketBall;
import nz.co.dalrelin.android.crichq.engine.events.CEAuditModifyBallEvent;
import nz.co.dalrelin.android.crichq.engine.events.CEBallEvent;
import nz.co.dalrelin.android.crichq.engine.events.CEWicketEvent;
import nz.co.dalrelin.android.crichq.engine.events.CEWicketFielder;
import nz.co.dalrelin.android.crichq.engine.stats.gamestats.BoundaryUpdaterInterface;
import nz.co.dalrelin.android.crichq.match.ExtraSummaryHelper;
import nz.co.dalrelin.android.crichq.match.actions.SelectFieldersActivity;
import nz.co.dalrelin.android.crichq.match.actions.WicketListActivity;
import nz.co.dalrelin.android.crichq.match.model.MatchPlayer;
import nz.co.dalrelin.android.crichq.match.model.MatchTeam;
import nz.co.dalrelin.android.crichq.match.score.CheckBoundaryDialog;
import nz.co.dalrelin.android.crichq.match.score.ExtrasActivity;
import nz.co.dalrelin.android.crichq.match.score.ScoringActivity;
import nz.co.dalrelin.android.crichq.person.player.SelectPlayerActivity;
import nz.co.dalrelin.android.crichq.util.ClickPreferenceFragment;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Implements BoundaryUpdaterInterface so a CheckBoundaryDialog, which is given this fragment in
 * its constructor, can return the ball it builds through addBall.
 */
public class AuditEditFragment extends ClickPreferenceFragment implements BoundaryUpdaterInterface {
    /**
     * The recorded ball being edited. Its original players build the picker exclusion lists, and
     * done checks whether it had a non-facing batsman.
     */
    private CEOverActionBall auditAction;
    private Preference runsPref;
    private Preference facingPref;
    private Preference nonFacingPref;
    private Preference bowlerPref;
    private Preference wicketTypePref;
    private Preference fielderPref;
    private Preference keeperPref;
    private CheckBoxPreference widePref;
    private CheckBoxPreference noBallPref;

    /**
     * The working replacement event. It is changed in place by clicks and results, swapped out by
     * auditBall, and passed to auditModify in done.
     */
    private CEBallEvent newEngineEvent;

    private MatchPlayer facingBatsman;
    private MatchPlayer nonFacingBatsman;
    private MatchPlayer bowler;
    private MatchPlayer keeper;
    /**
     * Working fielder list, pushed into the event by setActionFielders. It stays empty for
     * non-wicket balls; updateWicketFielders replaces the reference while the other paths clear
     * and refill it.
     */
    private ArrayList<CEWicketFielder> wicketFielders = new ArrayList<CEWicketFielder>();


    private MatchTeam battingTeam;
    private MatchTeam bowlingTeam;

    /**
     * Marks that done found no validation error, so errorId still holds this value when every
     * check passes.
     */
    private static final int NOT_SET = -1;

    /**
     * Request codes that onActivityResult switches on. REQUEST_RUNS and REQUEST_WICKET_RUNS both
     * open ExtrasActivity; which one is used depends on whether the event is a wicket.
     */
    public static final int REQUEST_FACING = 0;
    public static final int REQUEST_NON_FACING = 1;
    public static final int REQUEST_BOWLER = 2;
    public static final int REQUEST_RUNS = 3;
    public static final int REQUEST_WICKET_TYPE = 4;
    public static final int REQUEST_FIELDER = 5;
    public static final int REQUEST_KEEPER = 6;
    public static final int REQUEST_WICKET_RUNS = 7;
    public static final int REQUEST_FIELDERS = 8;

    /**
     * Flipped on each switchBatsmen call, so switching twice leaves it false. done passes it to
     * the modify event.
     */
    private boolean isBatsmanSwitched = false;

    /**
     * Change types default to changing the player for this ball only. A picker result replaces
     * them with the type it returns.
     */
    private CEAuditModifyBallEvent.AuditChangeBatsmanType facingBatsmanChangeType =
            CEAuditModifyBallEvent.AuditChangeBatsmanType.CHANGE_BATSMAN_FOR_BALL;
    private CEAuditModifyBallEvent.AuditChangeBatsmanType nonFacingBatsmanChangeType =
            CEAuditModifyBallEvent.AuditChangeBatsmanType.CHANGE_BATSMAN_FOR_BALL;
    private CEAuditModifyBallEvent.AuditChangeBowlerType bowlerChangeType =
            CEAuditModifyBallEvent.AuditChangeBowlerType.CHANGE_BOWLER_FOR_BALL;
    /**
     * Set by addFielderPreference and setRequiresKeeper, and cleared by removeOptionalPreferences.
     * done reads them only when no fielder has been chosen.
     */
    private boolean requiresFielder;
    private boolean requiresKeeper;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.preference_audit_edit);
        setHasOptionsMenu(true);

        // Preferences are looked up before the working event exists, so anything that depends on
        // the event type must be decided later.
        findPreferences();
        ((AuditEditActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        auditAction = (CEOverActionBall) AppManager.getInstance().getCurrentAuditAction();
        // The replacement event starts as a copy built from the recorded ball, so a field the user
        // leaves alone keeps its recorded value.
        newEngineEvent = auditAction.createEngineBallEvent();

        facingBatsman = auditAction.getFacingBatsman();
        nonFacingBatsman = auditAction.getNonFacingBatsman();
        // A ball recorded without a non-facing batsman has no such preference to edit, so it is
        // dropped from the screen.
        if (nonFacingBatsman == null) {
            removePreference(nonFacingPref);
        }
        bowler = auditAction.getBowler();
        keeper = auditAction.getKeeper();
        // Fills the fragment's own list from a fresh list, so clearing or changing it here does
        // not touch the recorded action's fielders.
        wicketFielders.addAll(getActionFielders());

        auditAction.getRuns();


        // Teams are taken from the recorded players, which requires a non-null facing batsman and
        // bowler. The batting team feeds the batsman pickers and the bowling team feeds the
        // bowler, fielder and keeper pickers.
        battingTeam = facingBatsman.getMatchTeam();
        bowlingTeam = bowler.getMatchTeam();

        setPlayerSummary();
        setRunsSummary(auditAction.getExtraType(), auditAction.getRuns(), auditAction.getExtraPoints());
        // Called last, after summaries are set, so the event sees a fully built screen when it
        // adjusts the preferences.
        newEngineEvent.setAuditEditActivityPreferences(this);
    }

    private void findPreferences() {
        runsPref = addPreference(R.string.key_runs_preference);
        facingPref = addPreference(R.string.key_facing_batsman_preference);
        nonFacingPref = addPreference(R.string.key_non_facing_batsman_preference);
        bowlerPref = addPreference(R.string.key_opening_bowler_preference);
        wicketTypePref = addPreference(R.string.key_wicket_type_preference);
        fielderPref = addPreference(R.string.key_fielder_preference);
        if (newEngineEvent instanceof CEWicketEvent) {
            CEWicketEvent wicketEvent = (CEWicketEvent) newEngineEvent;
            if (wicketEvent.getWicketType() == CEConstants.CEWicketType.CE_WICKET_RUN_OUT) {
                fielderPref.setTitle(R.string.title_select_fielders);
            }
        }
        keeperPref = addPreference(R.string.key_keeper_preference);
        noBallPref = (CheckBoxPreference) addPreference(R.string.key_no_ball_preference);
        widePref = (CheckBoxPreference) addPreference(R.string.key_wide_preference);
    }

    /**
     * The summary text comes from ExtraSummaryHelper, built from the extra type, the runs and the
     * extra points.
     */
    private void setRunsSummary(@NotNull CEExtraBallType type, int runs, int extraPoints) {
        String summary = ExtraSummaryHelper.generateExtraSummary(type, runs, extraPoints);
        runsPref.setSummary(summary);
    }

    private void setPlayerSummary(@NotNull MatchPlayer player, @NotNull Preference pref) {
        pref.setSummary(player.getFullName());
    }

    /**
     * A null batsman shows as an empty summary. The bowler has no such guard and must be set.
     */
    private void setPlayerSummary() {
        facingPref.setSummary(facingBatsman != null ? facingBatsman.getFullName() : "");
        nonFacingPref.setSummary(nonFacingBatsman != null ? nonFacingBatsman.getFullName() : "");
        bowlerPref.setSummary(bowler.getFullName());
        if (!wicketFielders.isEmpty()) {
            keeperPref.setSummary(wicketFielders.get(0).getFullName());
        }
    }

    /**
     * Removes every wicket- and extras-related preference and clears both requirement flags.
     * Callers then run setAuditEditActivityPreferences so the event can add back the ones its type
     * needs.
     */
    public void removeOptionalPreferences() {
        removePreference(wicketTypePref);
        removePreference(runsPref);
        removePreference(fielderPref);
        removePreference(keeperPref);
        removePreference(widePref);
        removePreference(noBallPref);
        requiresFielder = false;
        requiresKeeper = false;
    }

    /**
     * Public overload that takes a Preference object, used to put back a preference that was
     * removed earlier.
     */
    public void addPreference(@NotNull Preference preference) {
        getPreferenceScreen().addPreference(preference);
    }

    private void removePreference(@NotNull Preference preference) {
        getPreferenceScreen().removePreference(preference);
    }

    /**
     * Matches the clicked preference against the stored fields and always returns true, so each
     * click counts as handled even when nothing matches.
     */
    @Override
    public boolean onPreferenceClick(@NotNull Preference preference) {
        if (preference.equals(runsPref)) {
            Intent intent = new Intent(getActivity(), ExtrasActivity.class);
            intent.putExtra("HIDE_PENALTY", true);
            // Wicket balls route the extras result to handleWicketRunsRequest, which keeps the
            // wicket type, out batsman and fielders on the rebuilt ball.
            if (newEngineEvent.getBallEventType() == CEOverActionType.CE_ACTION_WICKET) {
                startActivityForResult(intent, REQUEST_WICKET_RUNS);
            } else {
                startActivityForResult(intent, REQUEST_RUNS);
            }
        } else if (preference.equals(facingPref)) {
            openSelectPlayerActivity(battingTeam, SelectPlayerActivity.PlayerRequestType.REQUEST_FACING_BATTER,
                    REQUEST_FACING, SelectPlayerActivity.Mode.AUDIT_BATSMAN, false);
        } else if (preference.equals(nonFacingPref)) {
            openSelectPlayerActivity(battingTeam, SelectPlayerActivity.PlayerRequestType.REQUEST_NON_FACING_BATTER,
                    REQUEST_NON_FACING, SelectPlayerActivity.Mode.AUDIT_BATSMAN, false);
        } else if (preference.equals(bowlerPref)) {
            openSelectPlayerActivity(bowlingTeam, SelectPlayerActivity.PlayerRequestType.REQUEST_BOWLER,
                    REQUEST_BOWLER, SelectPlayerActivity.Mode.AUDIT_BOWLER, false);
        } else if (preference.equals(fielderPref)) {
            // The cast relies on the fielder preference being shown only for wicket events.
            CEWicketEvent wicketEvent = (CEWicketEvent) newEngineEvent;
            if (wicketEvent.getWicketType() == CEConstants.CEWicketType.CE_WICKET_RUN_OUT) {
                // A run out opens the multi-fielder selector. Other dismissals use the
                // single-player picker with substitutes offered (showSub true).
                openSelectFieldersActivity();
            } else {
                openSelectPlayerActivity(bowlingTeam, SelectPlayerActivity.PlayerRequestType.REQUEST_PLAYER,
                        REQUEST_FIELDER, SelectPlayerActivity.Mode.NORMAL, true);
            }
        } else if (preference.equals(keeperPref)) {
            openSelectPlayerActivity(bowlingTeam, SelectPlayerActivity.PlayerRequestType.REQUEST_KEEPER,
                    REQUEST_KEEPER, SelectPlayerActivity.Mode.NORMAL, false);
        } else if (preference.equals(wicketTypePref)) {
            Intent intent = new Intent(getActivity(), WicketListActivity.class);
            intent.putExtra("EXTRA_AUDIT_STATE", true);
            startActivityForResult(intent, REQUEST_WICKET_TYPE);
        } else if (preference.equals(widePref)) {
            // The checkbox state read here decides the extra. Unchecking either box resets the
            // extra to none, even if the other box is still checked.
            if (widePref.isChecked()) {
                ((CEWicketEvent) newEngineEvent).setExtraType(CEConstants.CEExtraBallType.CE_EXTRA_WIDE);
            } else {
                ((CEWicketEvent) newEngineEvent).setExtraType(CEConstants.CEExtraBallType.CE_EXTRA_NO_EXTRA);
            }
        } else if (preference.equals(noBallPref)) {
            if (noBallPref.isChecked()) {
                ((CEWicketEvent) newEngineEvent).setExtraType(CEConstants.CEExtraBallType.CE_EXTRA_NO_BALL);
            } else {
                ((CEWicketEvent) newEngineEvent).setExtraType(CEConstants.CEExtraBallType.CE_EXTRA_NO_EXTRA);
            }
        }

        return true;
    }

    /**
     * Sends the current fielder list, so the selector can show what is already chosen, along with
     * the bowling team's database id.
     */
    private void openSelectFieldersActivity() {
        Intent intent = new Intent(getActivity(), SelectFieldersActivity.class);
        intent.putExtra("EXTRA_SELECTED_FIELDERS", wicketFielders);
        intent.putExtra("EXTRA_SELECTED_MATCH_TEAM_DB_ID", bowlingTeam.getDbId());
        startActivityForResult(intent, REQUEST_FIELDERS);
    }

    /**
     * The exclusion list is built from the recorded action's players, not the current selections.
     * For example, facing id 10, bowler 20 and non-facing 11 give [10, 20, 11]; with no non-facing
     * batsman only [10, 20] is sent.
     */
    private void openSelectPlayerActivity(@NotNull MatchTeam matchTeam, SelectPlayerActivity.PlayerRequestType requestType,
                                          int requestCode, SelectPlayerActivity.Mode mode, boolean showSub) {
        long batsmanKey = auditAction.getFacingBatsman().getDbId();
        long bowlerKey = auditAction.getBowler().getDbId();
        ArrayList<Long> invalidPlayerKeys = new ArrayList<Long>();
        invalidPlayerKeys.add(batsmanKey);
        invalidPlayerKeys.add(bowlerKey);

        MatchPlayer nonFacingBatsman = auditAction.getNonFacingBatsman();
        if (nonFacingBatsman != null) {
            long oppositeBatsmanKey = nonFacingBatsman.getDbId();
            invalidPlayerKeys.add(oppositeBatsmanKey);
        }

        Intent intent = new Intent(getActivity(), SelectPlayerActivity.class);
        intent.putExtra("EXTRA_MATCH_TEAM_DB_ID", matchTeam.getDbId());
        intent.putExtra("EXTRA_MODE", mode);
        intent.putExtra("EXTRA_SHOW_SUB", showSub);
        intent.putExtra("EXTRA_INVALID_PLAYER_DB_IDS", invalidPlayerKeys);
        intent.putExtra("EXTRA_REQUEST_TYPE", requestType);

        startActivityForResult(intent, requestCode);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        // A cancelled or empty result leaves every field and summary as it was.
        if (resultCode == Activity.RESULT_OK && data != null) {
            switch (requestCode) {
                case REQUEST_FACING:
                    facingBatsman = handlePlayerResult(data);
                    facingBatsmanChangeType = handleBatsmanChangeType(data);
                    setPlayerSummary(facingBatsman, facingPref);
                    // If the new facing batsman matches the non-facing one, the non-facing side is
                    // cleared and must be picked again, or done will refuse to save.
                    checkFacingBatsmanSummary();
                    break;
                case REQUEST_NON_FACING:
                    nonFacingBatsman = handlePlayerResult(data);
                    nonFacingBatsmanChangeType = handleBatsmanChangeType(data);
                    setPlayerSummary(nonFacingBatsman, nonFacingPref);
                    // Mirror of the facing check: choosing the current facing batsman as
                    // non-facing clears the facing side.
                    checkNonFacingBatsmanSummary();
                    break;
                case REQUEST_BOWLER:
                    bowler = handlePlayerResult(data);
                    bowlerChangeType = (CEAuditModifyBallEvent.AuditChangeBowlerType) data
                            .getSerializableExtra("AUDIT_CHANGE_BOWLER_TYPE");
                    setPlayerSummary(bowler, bowlerPref);
                    break;
                case REQUEST_RUNS:
                    handleRunsResult(data);
                    break;
                case REQUEST_WICKET_TYPE:
                    handleWicketTypeResult(data);
                    break;
                case REQUEST_FIELDER:
                    // Fielder and keeper picks go through the same single-fielder update, so
                    // either one replaces the whole fielder list.
                    updateWicketFielder(data);
                    setFielderPreference(fielderPref);
                    break;
                case REQUEST_KEEPER:
                    updateWicketFielder(data);
                    setFielderPreference(keeperPref);
                    break;
                case REQUEST_WICKET_RUNS:
                    handleWicketRunsRequest(data);
                    break;
                case REQUEST_FIELDERS:
                    updateWicketFielders(data);
                    setFielderPreference(fielderPref);
                    break;
            }
        }

    }

    /**
     * Summary depends on the list size: two or more fielders show the "multiple fielders" text,
     * one shows that player's name, and none shows blank.
     */
    private void setFielderPreference(Preference fielderPref) {
        if (wicketFielders.size() > 1) {
            fielderPref.setSummary(R.string.multiple_fielders);
        } else if (!wicketFielders.isEmpty()) {
            fielderPref.setSummary(wicketFielders.get(0).getFullName());
        } else {
            fielderPref.setSummary("");
        }
    }

    /**
     * Clearing first leaves exactly one fielder. A substitute is created without an engine id;
     * otherwise the engine id defaults to 0 when the extra is missing.
     */
    private void updateWicketFielder(@NotNull Intent data) {
        wicketFielders.clear();

        boolean isSub = data.getBooleanExtra("PLAYER_IS_SUB", false);
        CEWicketFielder wicketFielder;
        if (isSub) {
            wicketFielder = CEWicketFielder.createSub();
        } else {
            int wicketFielderEngineId = data.getIntExtra("PLAYER_ENGINE_ID", 0);
            wicketFielder = new CEWicketFielder(wicketFielderEngineId);
        }
        wicketFielders.add(wicketFielder);
        setActionFielders();
    }

    /**
     * Takes the returned list as the new working list, then pushes it into the event so both refer
     * to the same selection.
     */
    private void updateWicketFielders(@NotNull Intent data) {
        wicketFielders = data.getParcelableArrayListExtra("EXTRA_SELECTED_FIELDERS");
        setActionFielders();
    }

    private void resetSummary(@NotNull Preference pref) {
        pref.setSummary("");
    }

    /**
     * Clears the non-facing side only when both ends hold the same player. A null facing batsman
     * never triggers it.
     */
    private void checkFacingBatsmanSummary() {
        if (facingBatsman != null && facingBatsman.equals(nonFacingBatsman)) {
            nonFacingBatsman = null;
            resetSummary(nonFacingPref);
        }
    }

    /**
     * Clears the facing side only when both ends hold the same player. A null non-facing batsman
     * never triggers it.
     */
    private void checkNonFacingBatsmanSummary() {
        if (nonFacingBatsman != null && nonFacingBatsman.equals(facingBatsman)) {
            facingBatsman = null;
            resetSummary(facingPref);
        }
    }

    private CEAuditModifyBallEvent.AuditChangeBatsmanType handleBatsmanChangeType(@NotNull Intent data) {
        return (CEAuditModifyBallEvent.AuditChangeBatsmanType) data
                .getSerializableExtra("AUDIT_CHANGE_BATSMAN_TYPE");
    }

    /**
     * Changing the dismissal discards earlier fielders. A stumping is given the recorded keeper as
     * its fielder automatically. The optional preferences are then rebuilt so the screen matches
     * the new wicket type.
     */
    private void handleWicketTypeResult(@NotNull Intent data) {
        CEConstants.CEWicketType wicketType = (CEConstants.CEWicketType)
                data.getSerializableExtra("EXTRA_WICKET_TYPE");

        ((CEWicketEvent) newEngineEvent).setWicketType(wicketType);
        wicketFielders.clear();
        if (wicketType == CEConstants.CEWicketType.CE_WICKET_STUMPED) {
            wicketFielders.add(new CEWicketFielder(keeper.getEngineId()));
        }
        setActionFielders();
        removeOptionalPreferences();
        newEngineEvent.setAuditEditActivityPreferences(this);
    }

    /**
     * True only if a preference with this key is currently attached to the screen, which is how
     * done tells which fields the event kept.
     */
    private boolean hasPreference(CharSequence preferenceKey) {
        return getPreferenceScreen().findPreference(preferenceKey) != null;
    }

    /**
     * Extras default to 0 runs and 0 points when missing. The dialog builds the new ball first. If
     * that ball can be a boundary, the dialog asks and returns the ball through addBall; otherwise
     * it is applied straight away.
     */
    private void handleRunsResult(@NotNull Intent data) {
        int runs = data.getIntExtra("RUNS", 0);
        int extraPoints = data.getIntExtra("POINTS", 0);
        CEExtraBallType type = (CEExtraBallType) data.getSerializableExtra("TYPE");
        boolean nextBallFreeHit = data.getBooleanExtra("NEXT_BALL_FREE_HIT", false);

        setRunsSummary(type, runs, extraPoints);
        CheckBoundaryDialog boundaryChecker = new CheckBoundaryDialog(getActivity(), this, runs, extraPoints, type);
        CEBallEvent newBall = boundaryChecker.getBall();
        ScoringActivity.addNextBallIsFreeHit(newBall, nextBallFreeHit);
        if (newBall.canHaveBoundary()) {
            boundaryChecker.show();
        } else {
            auditBall(newBall, newBall.getExtraType());
        }
    }

    /**
     * The out batsman is loaded from the database by the event's out-batsman id. That player, the
     * wicket type and the current fielders are passed in so the rebuilt ball stays a wicket with
     * the same details.
     */
    private void handleWicketRunsRequest(@NotNull Intent data) {
        int runs = data.getIntExtra("RUNS", 0);
        int extraPoints = data.getIntExtra("POINTS", 0);
        CEExtraBallType type = (CEExtraBallType) data.getSerializableExtra("TYPE");
        boolean nextBallFreeHit = data.getBooleanExtra("NEXT_BALL_FREE_HIT", false);

        setRunsSummary(type, runs, extraPoints);

        CEWicketEvent wicketEvent = (CEWicketEvent) newEngineEvent;
        MatchPlayer outPlayer = DatabaseOrmManager.getInstance().getMatchPlayerDao().queryForId(
                Long.valueOf(wicketEvent.getOutBatsmanId()));

        CheckBoundaryDialog boundaryChecker = new CheckBoundaryDialog(getActivity(), this, runs, extraPoints, type,
                wicketEvent.getWicketType(), outPlayer, wicketFielders);
        CEBallEvent newBall = boundaryChecker.getBall();
        ScoringActivity.addNextBallIsFreeHit(newBall, nextBallFreeHit);
        if (newBall.canHaveBoundary()) {
            boundaryChecker.show();
        } else {
            auditBall(newBall, newBall.getExtraType());
        }

    }

    /**
     * Makes the built ball the working event and reruns its preference setup, because the new ball
     * may need a different set of preferences.
     */
    private void auditBall(CEBallEvent ball, CEExtraBallType type) {
        newEngineEvent = ball;
        newEngineEvent.setAuditEditActivityPreferences(this);
    }

    /**
     * The engine id defaults to 0 when missing and is resolved through the live engine match.
     */
    private MatchPlayer handlePlayerResult(@NotNull Intent data) {
        int playerEngineId = data.getIntExtra("PLAYER_ENGINE_ID", 0);
        return CricEngine.getInstance().getMatch().getMatchPlayerByEngineId(playerEngineId);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The switch action is offered only while a non-facing batsman is set.
        if (nonFacingBatsman != null) {
            inflater.inflate(R.menu.switch_batsmen, menu);
        }
        inflater.inflate(R.menu.done, menu);
    }

    @Override
    public boolean onOptionsItemSelected(@NotNull MenuItem item) {
        boolean result = true;
        switch (item.getItemId()) {
            case android.R.id.home:
                getActivity().onBackPressed();
                break;
            case R.id.done:
                done();
                break;
            case R.id.switch_batsmen:
                // On a wicket, switching batsmen waits for confirmation; on any other ball it
                // happens at once.
                if (newEngineEvent.getEventType() == CEConstants.CEEventType.CE_EVENT_TYPE_WICKET) {
                    showSwitchBatsmenDialog();
                } else {
                    switchBatsmen();
                }
                break;
            default:
                result = super.onOptionsItemSelected(item);
        }
        return result;

    }

    /**
     * Checks run in order and the first failure wins. A missing facing batsman is reported first.
     * A missing non-facing batsman counts only if the recorded ball had one. Fielder and keeper
     * checks apply only when the list is empty. For example, facing null with no fielder reports
     * only the facing error.
     */
    private void done() {
        int errorId = NOT_SET;
        if (facingBatsman == null) {
            errorId = R.string.header_audit_edit_no_facing_batsman_error;
        } else if (nonFacingBatsman == null && auditAction.getNonFacingBatsman() != null) {
            errorId = R.string.header_audit_edit_no_non_facing_batsman_error;
        } else if (wicketFielders.isEmpty()) {
            if (requiresFielder) {
                errorId = R.string.header_audit_edit_no_fielder_error;
            } else if (requiresKeeper) {
                errorId = R.string.header_audit_edit_no_keeper_error;
            }
        }
        if (errorId == NOT_SET) {
            // A present wicket-type preference marks a wicket edit. When the event removed the
            // runs or extras preferences, their values are reset so stale figures are not saved.
            if (hasPreference(wicketTypePref.getKey())) {
                // if runs preference has been removed, set runs to 0
                if (!hasPreference(runsPref.getKey())) {
                    newEngineEvent.setRuns(0);
                }
                // if none of the extra related preferences exist, set extra type to no extra
                if (!hasPreference(runsPref.getKey())
                        && !hasPreference(widePref.getKey())
                        && !hasPreference(noBallPref.getKey())) {
                    ((CEWicketEvent) newEngineEvent).setExtraType(CEConstants.CEExtraBallType.CE_EXTRA_NO_EXTRA);
                }
                setActionFielders();
            }
            // The new event gets its database id before being handed to auditModify.
            newEngineEvent.setupDbId();

            // Player changes travel separately from the new event. The non-facing change is added
            // only when a batsman is set, and the activity closes only after auditModify returns.
            CEAuditModifyBallEvent modifyEvent = new CEAuditModifyBallEvent(auditAction);
            modifyEvent.changeBowler(bowlerChangeType, bowler);
            modifyEvent.changeFacingBatsman(facingBatsmanChangeType, facingBatsman);
            if (nonFacingBatsman != null) {
                modifyEvent.changeNonFacingBatsman(nonFacingBatsmanChangeType, nonFacingBatsman);
            }
            modifyEvent.setBatsmanSwitched(isBatsmanSwitched);

            auditAction.auditModify(modifyEvent, newEngineEvent);
            getActivity().finish();
        } else {
            // On a failed check nothing is saved and the user stays on the screen with the error
            // shown.
            Toast.makeText(getActivity(), getString(errorId), Toast.LENGTH_LONG).show();
        }

    }

    private void setActionFielders() {
        ((CEWicketEvent) newEngineEvent).setFielders(wicketFielders);
    }

    /**
     * Returns a new list. It holds the recorded wicket's fielders, or nothing for a non-wicket
     * ball.
     */
    @NotNull
    private ArrayList<CEWicketFielder> getActionFielders() {
        ArrayList<CEWicketFielder> fielders = new ArrayList<CEWicketFielder>();
        if (auditAction.isWicket()) {
            fielders.addAll(((CEOverActionWicketBall) auditAction).getFielders());
        }
        return fielders;
    }

    /**
     * Public accessors that let code holding this fragment show, hide or read individual
     * preferences.
     */
    public Preference getRunsPref() {
        return runsPref;
    }

    public Preference getWicketTypePref() {
        return wicketTypePref;
    }

    public Preference getFielderPref() {
        return fielderPref;
    }

    public Preference getKeeperPref() {
        return keeperPref;
    }

    public CheckBoxPreference getWidePref() {
        return widePref;
    }

    public CheckBoxPreference getNoBallPref() {
        return noBallPref;
    }

    public Preference getFacingPref() {
        return facingPref;
    }

    public Preference getNonFacingPref() {
        return nonFacingPref;
    }

    private void showSwitchBatsmenDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.title_switch_batsmen);
        builder.setMessage(R.string.message_switch_batsmen);
        // Confirming switches the batsmen; cancelling only closes the dialog.
        builder.setPositiveButton(R.string.button_switch_batsmen, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(@NotNull DialogInterface dialog, int which) {
                switchBatsmen();
                dialog.dismiss();
            }
        });

        builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(@NotNull DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        builder.create().show();
    }

    /**
     * Swaps both ends, redraws all summaries and flips the switched flag. The two checks then
     * clear one side if both ends hold the same player.
     */
    private void switchBatsmen() {
        MatchPlayer tempPlayer = facingBatsman;
        facingBatsman = nonFacingBatsman;
        nonFacingBatsman = tempPlayer;
        setPlayerSummary();
        checkFacingBatsmanSummary();
        checkNonFacingBatsmanSummary();
        isBatsmanSwitched = !isBatsmanSwitched;
    }

    /**
     * Boundary-dialog callback that applies the confirmed ball the same way as a ball that cannot
     * be a boundary.
     */
    @Override
    public void addBall(@NotNull CEBallEvent ball) {
        auditBall(ball, ball.getExtraType());
    }


    /**
     * Lets outside code make an empty fielder list fail done with the keeper error, unless a
     * fielder is also required.
     */
    public void setRequiresKeeper(boolean requiresKeeper) {
        this.requiresKeeper = requiresKeeper;
    }

    /**
     * Re-adds the fielder preference and makes a fielder mandatory for done. Its summary follows
     * the same size rules as setFielderPreference.
     */
    public void addFielderPreference() {
        addPreference(fielderPref);
        requiresFielder = true;
        if (wicketFielders.isEmpty()) {
            fielderPref.setSummary("");
        } else if (wicketFielders.size() > 1) {
            fielderPref.setSummary(R.string.multiple_fielders);
        } else {
            CEWicketFielder fielder = wicketFielders.get(0);
            fielderPref.setSummary(fielder.getFullName());
        }
    }
}
