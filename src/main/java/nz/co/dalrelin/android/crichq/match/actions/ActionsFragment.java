/*
 * Builds the in-match actions menu as a preference screen, showing or hiding each entry from the
 * scoring engine's state read once in onCreate. A tap either finishes the host activity with a
 * Request value under RESULT_ACTION, or starts a child activity for result and records
 * actionRequest so onActivityResult can attach it to the child's data before passing that data on.
 * The four pitch and field condition list preferences push engine events when changed. Match
 * transfer chains the match upload, the event upload, fetching a pin, locking the match locally
 * and opening the matches screen. Any failure along that chain shows a dialog whose retry restarts
 * the whole chain.
 */
package nz.co.dalrelin.android.crichq.match.actions;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.preference.PreferenceScreen;
import android.support.v4.app.NavUtils;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.view.MenuItem;
import android.widget.TextView;

import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import nz.co.dalrelin.android.crichq.R;
import nz.co.dalrelin.android.crichq.audit.note.AddNotesActivity;
import nz.co.dalrelin.android.crichq.database.DatabaseOrmManager;
import nz.co.dalrelin.android.crichq.engine.CEConstants;
import nz.co.dalrelin.android.crichq.engine.CricEngine;
import nz.co.dalrelin.android.crichq.engine.events.highperformance.CEBounceLevelEvent;
import nz.co.dalrelin.android.crichq.engine.events.highperformance.CEFieldAggressionEvent;
import nz.co.dalrelin.android.crichq.engine.events.highperformance.CEOutfieldSpeedEvent;
import nz.co.dalrelin.android.crichq.engine.events.highperformance.CETurnLevelEvent;
import nz.co.dalrelin.android.crichq.match.actions.powerplay.AddPowerPlayActivity;
import nz.co.dalrelin.android.crichq.match.model.Match;
import nz.co.dalrelin.android.crichq.match.model.MatchPlayer;
import nz.co.dalrelin.android.crichq.match.view.MatchesActivity;
import nz.co.dalrelin.android.crichq.match.view.MatchesFragmentPagerAdapter;
import nz.co.dalrelin.android.crichq.networking.EventUploadListener;
import nz.co.dalrelin.android.crichq.networking.LoginListener;
import nz.co.dalrelin.android.crichq.networking.NetworkManager;
import nz.co.dalrelin.android.crichq.networking.SyncListener;
import nz.co.dalrelin.android.crichq.networking.UrlHelper;
import nz.co.dalrelin.android.crichq.networking.VolleyErrorHelper;
import nz.co.dalrelin.android.crichq.networking.request.json.CricHqSessionJsonObjectRequest;
import nz.co.dalrelin.android.crichq.team.SelectTeamActivity;
import nz.co.dalrelin.android.crichq.util.ClickPreferenceFragment;
import nz.co.dalrelin.android.crichq.util.Constants;
import nz.co.dalrelin.android.crichq.util.LogManager;
import nz.co.dalrelin.android.crichq.util.SyncableEntityManager;
import nz.co.dalrelin.android.crichq.util.UncheckedThrow;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.json.JSONException;
import org.json.JSONObject;

public class ActionsFragment extends ClickPreferenceFragment implements Preference.OnPreferenceChangeListener {

    /**
     * Extra key under which the chosen Request enum is put in the result intent handed back to the
     * host activity's caller.
     */
    public static final String RESULT_ACTION = "RESULT_ACTION";
    /**
     * Relative path turned into a full URL by UrlHelper.createUrl; a POST here returns the pin for
     * a match transfer.
     */
    private static final String URL_PIN_CREATE = "/api/v2/private/match_transfers.json";
    /**
     * JSON field names: the request body carries the match's backend id under match_id, and the
     * response carries the code under pin.
     */
    private static final String JKEY_TRANSFER_MATCH_ID = "match_id";
    private static final String JKEY_TRANSFER_CODE = "pin";
    /**
     * Intent of the host activity, captured in onCreate; its extras are forwarded to the match
     * delay, scheduled break, retire batsman and end match child activities.
     */
    private Intent inputIntent;

    /**
     * Each constant's ordinal doubles as the request code for startActivityForResult, and the
     * constant itself is the value stored under RESULT_ACTION, so reordering the constants changes
     * the request codes.
     */
    public enum Request {
        REQUEST_POWER_PLAY,
        REQUEST_RETIRE_BATSMAN,
        REQUEST_SWITCH_BATSMAN,
        REQUEST_REPLACE_BOWLER,
        REQUEST_END_MATCH,
        REQUEST_END_INNINGS,
        REQUEST_END_OVER,
        REQUEST_SAVE_PROGRESS,
        REQUEST_NEW_KEEPER,
        REQUEST_SCHEDULED_BREAK,
        REQUEST_MATCH_DELAY,
        REQUEST_SEND_MATCH_REPORT,
        REQUEST_ADD_NOTES,
        REQUEST_PLAYER_OF_THE_MATCH,
        REQUEST_REVIEW
    }

    /**
     * Kept as fields so onPreferenceClick and onPreferenceChange can tell which entry was used by
     * comparing with equals.
     */
    private Preference retireBatsmanPreference;
    private Preference endOverPreference;
    private Preference endInningsPreference;
    private Preference switchBatsmanPreference;
    private Preference reviewPreference;
    private Preference replaceBowlerPreference;
    private Preference replaceKeeperPreference;
    private Preference addPowerPlayPreference;
    private Preference addNotesPreference;
    private Preference endMatchPreference;
    private Preference scheduledBreakPreference;
    private Preference matchDelayPreference;
    private Preference transferScoringPreference;
    private Preference sendMatchReportPreference;
    private Preference saveProgressPreference;
    private Preference playerOfTheMatchPreference;
    private ListPreference fieldAggressionPreference;
    private ListPreference outfieldSpeedPreference;
    private ListPreference bounceLevelPreference;
    private ListPreference turnLevelPreference;
    private Preference weatherPreference;

    /**
     * Set just before a child activity is started or a result is returned, and read in
     * onActivityResult to tag the forwarded data; it stays null until a tap assigns it.
     */
    @Nullable
    private Request actionRequest;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.preference_actions);
        inputIntent = getActivity().getIntent();

		/*
         * Get match state from engine
		 */
        CricEngine engine = CricEngine.getInstance();
        // Engine state is sampled once here, so the menu reflects the match as it was when the
        // screen opened and is not rebuilt if the state changes later.
        Match match = engine.getMatch();
        int matchStatus = engine.getMatchStatus();
        // An innings counts as active only once the first innings has started and the engine is
        // not waiting for the next one. For example, with status
        // CE_MATCH_STATE_WAITING_FOR_INNINGS this is false, which hides review, all four player
        // actions, notes, power play, delay, break, end over and end innings.
        boolean activeInnings = engine.hasFirstInningsStarted()
                && matchStatus != CEConstants.CE_MATCH_STATE_WAITING_FOR_INNINGS;
        // The && short-circuits, so isLastManStanding is only queried after the first innings has
        // started.
        boolean isLastManStanding = engine.hasFirstInningsStarted() && engine.isLastManStanding();
        boolean matchInProgress = matchStatus == CEConstants.CE_MATCH_STATE_IN_PROGRESS;
        boolean waitingForBatsman = matchStatus == CEConstants.CE_MATCH_STATE_WAITING_FOR_FACING_BATSMAN
                || matchStatus == CEConstants.CE_MATCH_STATE_WAITING_FOR_NON_FACING_BATSMAN;
        boolean isFinishing = matchStatus == CEConstants.CE_MATCH_STATE_FINISHING;
        // While a review outcome is pending, review, delay, break, end over and end innings are
        // all withheld below.
        boolean inReview = engine.isWaitingForReviewOutcome();

		/*
         * High performance category
		 */
        PreferenceCategory highPerformancePreferenceCategory = (PreferenceCategory) findPreference(
                getString(R.string.key_high_performance_category_preference));

        // Field aggression
        fieldAggressionPreference = (ListPreference) findPreference(
                getString(R.string.key_field_aggression_preference));
        // Registering this fragment means onPreferenceChange sees each new value before the
        // ListPreference stores it.
        fieldAggressionPreference.setOnPreferenceChangeListener(this);
        // Entry values are replaced in code with "0" to "2", so a chosen value parses straight
        // back to the index used for the engine enum lookup and for the entries array.
        fieldAggressionPreference
                .setEntryValues(new CharSequence[]{
                        "0",
                        "1",
                        "2"
                });

        CEConstants.CEFieldAggressionType fieldAggression = CricEngine.getInstance().getFieldAggressionType();
        int fieldAggressionValue = fieldAggression.getValue();
        // The engine type's integer value indexes the XML entries array for the label. For
        // example, value 2 gives entries[2] as the summary and stores "2" as the current value, so
        // the entries array needs more items than the largest value.
        String fieldAggressionLabel = fieldAggressionPreference.getEntries()[fieldAggressionValue].toString();
        fieldAggressionPreference.setSummary(fieldAggressionLabel);
        fieldAggressionPreference.setValue(String.valueOf(fieldAggressionValue));

        // Weather has no state condition and is never removed from its category here.
        weatherPreference = addPreference(R.string.key_weather_preference);

        // Outfield speed type
        outfieldSpeedPreference = (ListPreference) findPreference(
                getString(R.string.key_outfield_speed_preference));
        outfieldSpeedPreference.setOnPreferenceChangeListener(this);
        outfieldSpeedPreference
                .setEntryValues(new CharSequence[]{
                        "0",
                        "1",
                        "2"
                });

        // Same pattern as field aggression: the engine's current outfield speed value picks both
        // the label and the stored value.
        CEConstants.CEOutfieldSpeedType outfieldSpeedType = CricEngine.getInstance().getOutfieldSpeedType();
        int outfieldSpeedValue = outfieldSpeedType.getValue();
        String outfieldSpeedLabel = outfieldSpeedPreference.getEntries()[outfieldSpeedValue].toString();
        outfieldSpeedPreference.setSummary(outfieldSpeedLabel);
        outfieldSpeedPreference.setValue(String.valueOf(outfieldSpeedValue));

        // Bounce level type
        bounceLevelPreference = (ListPreference) findPreference(
                getString(R.string.key_bounce_level_preference));
        bounceLevelPreference.setOnPreferenceChangeListener(this);
        bounceLevelPreference
                .setEntryValues(new CharSequence[]{
                        "0",
                        "1",
                        "2"
                });

        // Bounce level follows the same engine-value-to-index mapping.
        CEConstants.CEBounceLevelType bounceLevelType = CricEngine.getInstance().getBounceLevelType();
        int bounceLevelValue = bounceLevelType.getValue();
        String bounceLevelLabel = bounceLevelPreference.getEntries()[bounceLevelValue].toString();
        bounceLevelPreference.setSummary(bounceLevelLabel);
        bounceLevelPreference.setValue(String.valueOf(bounceLevelValue));

        // Turn level type
        turnLevelPreference = (ListPreference) findPreference(
                getString(R.string.key_turn_level_preference));
        turnLevelPreference.setOnPreferenceChangeListener(this);
        turnLevelPreference
                .setEntryValues(new CharSequence[]{
                        "0",
                        "1",
                        "2"
                });

        // Turn level follows the same engine-value-to-index mapping.
        CEConstants.CETurnLevelType turnLevelType = CricEngine.getInstance().getTurnLevelType();
        int turnLevelValue = turnLevelType.getValue();
        String turnLevelLabel = turnLevelPreference.getEntries()[turnLevelValue].toString();
        turnLevelPreference.setSummary(turnLevelLabel);
        turnLevelPreference.setValue(String.valueOf(turnLevelValue));

        playerOfTheMatchPreference = addPreference(R.string.key_player_of_the_match);
        // Shows the already chosen player, if any, as the summary when the screen opens.
        updatePlayerOfTheMatchSummary();

        // Review
        reviewPreference = addPreference(R.string.key_review);
        // Review stays only in an active innings, only while the engine is in progress or waiting
        // for a batsman, and only when no review outcome is already pending.
        if (!activeInnings || (!waitingForBatsman && !matchInProgress) || inReview) {
            highPerformancePreferenceCategory.removePreference(reviewPreference);
        }

        removePreference(highPerformancePreferenceCategory);

		/*
         * Player category
		 */
        PreferenceCategory playerPreferenceCategory = (PreferenceCategory) addPreference(
                R.string.key_player_category_preference);

        // Switch batsman
        switchBatsmanPreference = addPreference(R.string.key_switch_batsman_preference);

        // Retire batsman
        retireBatsmanPreference = addPreference(R.string.key_retire_batsman_preference);

        // Switching or retiring a batsman needs a running innings and is withheld when only one
        // batsman remains.
        if (!activeInnings || !matchInProgress || isLastManStanding) {
            playerPreferenceCategory.removePreference(retireBatsmanPreference);
            playerPreferenceCategory.removePreference(switchBatsmanPreference);
        }

        // Replace bowler
        replaceBowlerPreference = addPreference(R.string.key_replace_bowler_preference);

        // Replace wicket keeper
        replaceKeeperPreference = addPreference(R.string.key_replace_keeper_preference);

        // Bowler and keeper changes need both an active innings and the in-progress status.
        if (!activeInnings || !matchInProgress) {
            playerPreferenceCategory.removePreference(replaceBowlerPreference);
            playerPreferenceCategory.removePreference(replaceKeeperPreference);
        }

        // Remove player category completely if there are now no preferences in it
        if (playerPreferenceCategory.getPreferenceCount() == 0) {
            removePreference(playerPreferenceCategory);
        }
		
		/*
		 * Scoring category
		 */
        PreferenceCategory scoringPreferenceCategory = (PreferenceCategory) addPreference(
                R.string.key_scoring_category_preference);

        // Add notes
        addNotesPreference = addPreference(R.string.key_add_notes_preference);
        // Notes and power play only need an active innings, whatever the in-progress status.
        if (!activeInnings) {
            scoringPreferenceCategory.removePreference(addNotesPreference);
        }
        // Add power play preference
        addPowerPlayPreference = addPreference(R.string.key_add_power_play_preference);
        if (!activeInnings) {
            scoringPreferenceCategory.removePreference(addPowerPlayPreference);
        }

        // Match delay
        matchDelayPreference = addPreference(R.string.key_match_delay_preference);

        // Scheduled break
        scheduledBreakPreference = addPreference(R.string.key_scheduled_break_preference);

        // This check uses the model's inProgress() and not status 2, so delay and break stay
        // available in states the engine reports differently. Both are hidden while finishing or in
        // review.
        if (!activeInnings || !match.inProgress() || (isFinishing || inReview)) {
            scoringPreferenceCategory.removePreference(matchDelayPreference);
            scoringPreferenceCategory.removePreference(scheduledBreakPreference);
        }

        // End over preference
        endOverPreference = addPreference(R.string.key_end_over_preference);
        // End over also needs at least one action in the engine's current over, so an over with
        // nothing recorded cannot be ended from here.
        if (!activeInnings || !matchInProgress || inReview || CricEngine.getInstance().getCurrentEngineOver().getActions().isEmpty()) {
            scoringPreferenceCategory.removePreference(endOverPreference);
        }

        // End innings preference
        endInningsPreference = addPreference(R.string.key_end_innings_preference);
        // End innings is offered in any active innings except while a review outcome is pending.
        if (!activeInnings || inReview) {
            scoringPreferenceCategory.removePreference(endInningsPreference);
        }

        // Close match preference
        endMatchPreference = addPreference(R.string.key_end_match_preference);

        // Transfer match preference
        transferScoringPreference = addPreference(R.string.key_transfer_scoring_preference);
        // Transfer is shown only when the compile-time USE_MATCH_TRANSFER switch is on.
        if (!Constants.USE_MATCH_TRANSFER) {
            scoringPreferenceCategory.removePreference(transferScoringPreference);
        }

		/*
		 * Share category
		 */
        PreferenceCategory sharePreferenceCategory = (PreferenceCategory) addPreference(
                R.string.key_share_category_preference);

        // Save progress preference
        saveProgressPreference = addPreference(R.string.key_save_progress_preference);

        // Send match report preference
        sendMatchReportPreference = addPreference(R.string.key_match_report_preference);
        // Play-Cricket matches do not get the send report entry; save progress is always offered.
        if (match.isPlayCricket()) {
            sharePreferenceCategory.removePreference(sendMatchReportPreference);
        }

        // The cast ties this fragment to ActionsActivity as its host; any other host throws
        // ClassCastException here and in the error-handling paths below.
        ActionBar actionBar = ((ActionsActivity) getActivity()).getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
    }

    /**
     * Removes a preference or category from the root screen. Entries nested inside a category are
     * removed through that category instead, as in onCreate.
     */
    private void removePreference(@NotNull Preference preference) {
        PreferenceScreen pScreen = getPreferenceScreen();
        pScreen.removePreference(preference);
    }

    /**
     * Entries fall into two groups. Some start a child activity for result, with the Request
     * ordinal as the request code. The rest put a Request under RESULT_ACTION, set RESULT_OK and
     * finish the host right away. Always returns true, marking the click as handled.
     */
    @Override
    public boolean onPreferenceClick(@NotNull Preference preference) {
        if (preference.equals(weatherPreference)) {
            // Weather is started without a result, so returning from it leaves this screen open
            // and sends nothing back.
            Intent intent = new Intent(getActivity(), WeatherActivity.class);
            startActivity(intent);
        } else if (preference.equals(playerOfTheMatchPreference)) {
            Intent intent = new Intent(getActivity(),
                    SelectTeamActivity.class);
            // Player of the match is handled in onActivityResult without closing this screen.
            startActivityForResult(intent, Request.REQUEST_PLAYER_OF_THE_MATCH.ordinal());
        } else if (preference.equals(reviewPreference)) {
            Intent intent = new Intent(getActivity(),
                    ReviewActivity.class);
            startActivityForResult(intent, Request.REQUEST_REVIEW.ordinal());
        } else if (preference.equals(matchDelayPreference)) {
            // actionRequest is recorded before the launch so that the child's data can be tagged
            // with it when the child returns RESULT_OK.
            actionRequest = Request.REQUEST_MATCH_DELAY;
            LogManager.d(this, "REQUEST_MATCH_DELAY");
            Intent intent = new Intent(getActivity(),
                    MatchDelayActivity.class);
            intent.putExtras(inputIntent.getExtras());
            startActivityForResult(intent, Request.REQUEST_MATCH_DELAY.ordinal());
        } else if (preference.equals(scheduledBreakPreference)) {
            actionRequest = Request.REQUEST_SCHEDULED_BREAK;
            LogManager.d(this, "REQUEST_SCHEDULED_BREAK");
            Intent intent = new Intent(getActivity(), ScheduledBreakActivity.class);
            intent.putExtras(inputIntent.getExtras());
            startActivityForResult(intent, Request.REQUEST_SCHEDULED_BREAK.ordinal());
        } else if (preference.equals(retireBatsmanPreference)) {
            actionRequest = Request.REQUEST_RETIRE_BATSMAN;
            Intent intent = new Intent(getActivity(),
                    RetireBatsmanActionActivity.class);
            intent.putExtras(inputIntent.getExtras());
            startActivityForResult(intent, Request.REQUEST_RETIRE_BATSMAN.ordinal());
        } else if (preference.equals(switchBatsmanPreference)) {
            actionRequest = Request.REQUEST_SWITCH_BATSMAN;
            // Switch batsman needs no extra input: the Request alone goes back to the caller and
            // the actions screen closes.
            Intent intent = new Intent();
            intent.putExtra(RESULT_ACTION, actionRequest);
            getActivity().setResult(Activity.RESULT_OK, intent);
            getActivity().finish();
        } else if (preference.equals(replaceBowlerPreference)) {
            actionRequest = Request.REQUEST_REPLACE_BOWLER;
            Intent intent = new Intent();
            intent.putExtra(RESULT_ACTION, actionRequest);
            getActivity().setResult(Activity.RESULT_OK, intent);
            getActivity().finish();
        } else if (preference.equals(endOverPreference)) {
            actionRequest = Request.REQUEST_END_OVER;
            Intent intent = new Intent();
            intent.putExtra(RESULT_ACTION, actionRequest);
            getActivity().setResult(Activity.RESULT_OK, intent);
            getActivity().finish();
        } else if (preference.equals(endInningsPreference)) {
            Intent intent = new Intent();
            // Unlike the other immediate results, end innings, send report and new keeper pass the
            // enum directly without assigning actionRequest.
            intent.putExtra(RESULT_ACTION, Request.REQUEST_END_INNINGS);
            getActivity().setResult(Activity.RESULT_OK, intent);
            getActivity().finish();
        } else if (preference.equals(sendMatchReportPreference)) {
            Intent intent = new Intent();
            intent.putExtra(RESULT_ACTION, Request.REQUEST_SEND_MATCH_REPORT);
            getActivity().setResult(Activity.RESULT_OK, intent);
            getActivity().finish();
        } else if (preference.equals(addNotesPreference)) {
            actionRequest = Request.REQUEST_ADD_NOTES;
            Intent intent = new Intent(getActivity(),
                    AddNotesActivity.class);
            startActivityForResult(intent, Request.REQUEST_ADD_NOTES.ordinal());
        } else if (preference.equals(addPowerPlayPreference)) {
            actionRequest = Request.REQUEST_POWER_PLAY;
            Intent intent = new Intent(getActivity(),
                    AddPowerPlayActivity.class);
            startActivityForResult(intent, Request.REQUEST_POWER_PLAY.ordinal());
        } else if (preference.equals(saveProgressPreference)) {
            actionRequest = Request.REQUEST_SAVE_PROGRESS;
            Intent intent = new Intent();
            intent.putExtra(RESULT_ACTION, actionRequest);
            getActivity().setResult(Activity.RESULT_OK, intent);
            getActivity().finish();
        } else if (preference.equals(endMatchPreference)) {
            actionRequest = Request.REQUEST_END_MATCH;
            Intent intent = new Intent(getActivity(),
                    EndMatchActionActivity.class);
            intent.putExtras(inputIntent.getExtras());
            startActivityForResult(intent, Request.REQUEST_END_MATCH.ordinal());
        } else if (preference.equals(replaceKeeperPreference)) {
            Intent intent = new Intent();
            intent.putExtra(RESULT_ACTION, Request.REQUEST_NEW_KEEPER);
            getActivity().setResult(Activity.RESULT_OK, intent);
            getActivity().finish();
        } else if (preference.equals(transferScoringPreference)) {
            // Transfer starts with a confirmation dialog rather than a result, and can end by
            // leaving for the matches screen.
            showMatchTransferUploadDialog();
        }

        return true;
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        int newIntValue = Integer.valueOf((String) newValue);
        if (preference.equals(fieldAggressionPreference)) {
            updateSummary(fieldAggressionPreference, newIntValue);
            // lookup maps the parsed integer back to the engine enum. For example, "1" gives
            // lookup(1), and that type is wrapped in a CEFieldAggressionEvent.
            CEConstants.CEFieldAggressionType fieldAggressionType = CEConstants.CEFieldAggressionType.lookup(newIntValue);
            CricEngine.getInstance().pushEvent(new CEFieldAggressionEvent(fieldAggressionType));
        } else if (preference.equals(outfieldSpeedPreference)) {
            updateSummary(outfieldSpeedPreference, newIntValue);
            CEConstants.CEOutfieldSpeedType outfieldSpeedType = CEConstants.CEOutfieldSpeedType.lookup(newIntValue);
            CricEngine.getInstance().pushEvent(new CEOutfieldSpeedEvent(outfieldSpeedType));
        } else if (preference.equals(bounceLevelPreference)) {
            updateSummary(bounceLevelPreference, newIntValue);
            CEConstants.CEBounceLevelType bounceLevelType = CEConstants.CEBounceLevelType.lookup(newIntValue);
            CricEngine.getInstance().pushEvent(new CEBounceLevelEvent(bounceLevelType));
        } else if (preference.equals(turnLevelPreference)) {
            updateSummary(turnLevelPreference, newIntValue);
            CEConstants.CETurnLevelType turnLevelType = CEConstants.CETurnLevelType.lookup(newIntValue);
            CricEngine.getInstance().pushEvent(new CETurnLevelEvent(turnLevelType));
        }
        return true;
    }

    /**
     * Uses the new index, not the stored value, to pick the label, since the stored value still
     * holds the old choice while the change listener runs.
     */
    private void updateSummary(ListPreference preference, int newIntValue) {
        String label = preference.getEntries()[newIntValue].toString();
        preference.setSummary(label);
    }

    /**
     * Asks for confirmation before transferring. Only the transfer button starts
     * matchTransferUpload, and cancel does nothing.
     */
    public void showMatchTransferUploadDialog() {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
        alertDialogBuilder.setPositiveButton(R.string.dialog_transfer,
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        matchTransferUpload();
                    }
                });
        alertDialogBuilder.setNegativeButton(R.string.text_cancel_option,
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // pass
                    }
                });
        AlertDialog alertDialog = alertDialogBuilder.setTitle(R.string.title_transfer_scoring)
                .setMessage(R.string.text_transfer_warning)
                .show();
        // The message view exists only after show(), which is why the styling comes after the
        // dialog is displayed.
        TextView messageView = (TextView) alertDialog.findViewById(android.R.id.message);
        messageView.setTextColor(ContextCompat.getColor(getActivity(), R.color.grey_600));
        // Made non-cancelable after showing, so back presses and outside taps do not dismiss it;
        // the user has to pick one of the two buttons.
        alertDialog.setCancelable(false);
    }

    /**
     * First step of the transfer chain: the match entity is uploaded, then its events, then
     * getTransferCode runs. Each call opens a fresh progress dialog, and every failure path
     * dismisses it before showing the error dialog.
     */
    private void matchTransferUpload() {
        final ProgressDialog progressDialog = new ProgressDialog(getActivity());
        progressDialog.setMessage(getResources().getString(R.string.msg_transfer_match));
        progressDialog.show();
        final Match match = CricEngine.getInstance().getMatch();
        // If this listener is invoked after a login, it restarts the transfer from this first
        // step.
        final LoginListener loginListener = new LoginListener() {
            @Override
            public void onLogin() {
                matchTransferUpload();
            }
        };

        SyncableEntityManager.getInstance().uploadEntity(match, new SyncListener() {
            @Override
            public void success() {
                // The same progress dialog is reused across steps, with only its message changing,
                // so every later step owns dismissing it.
                progressDialog.setMessage(getResources().getString(R.string.msg_event_upload));
                CricEngine.getInstance().uploadMatchEvents(getEventUploadListener(progressDialog, loginListener, match));
            }

            @Override
            public void failure(VolleyError error) {
                // Error text comes from VolleyErrorHelper, which is also given the host activity
                // and the login listener for a login prompt.
                String errorMessage = VolleyErrorHelper.getMessageAndDisplayLogin(
                        error, (ActionsActivity) getActivity(), loginListener);
                progressDialog.dismiss();
                showErrorDialog(errorMessage);
            }
        });
    }

    /**
     * Builds the callback for the event upload step. On success the chain moves on to the pin
     * request; on failure it ends in the retry dialog.
     */
    private EventUploadListener getEventUploadListener(final ProgressDialog progressDialog,
                                                       final LoginListener loginListener, final Match match) {
        return new EventUploadListener() {
            @Override
            public void success() {
                getTransferCode(progressDialog, match);
            }

            @Override
            public void failure(VolleyError error, String message) {
                String errorMessage;
                // A non-null message from the event uploader is shown as it is; otherwise the text
                // is derived from the Volley error.
                if (message == null) {
                    errorMessage = VolleyErrorHelper.getMessageAndDisplayLogin(
                            error, (ActionsActivity) getActivity(), loginListener);
                } else {
                    errorMessage = message;
                }

                progressDialog.dismiss();
                showErrorDialog(errorMessage);
            }
        };
    }

    /**
     * Gets the transfer pin, then locks the match. A pin already stored on the match is reused
     * without a network call, so a retry after a later failure keeps the same pin. Otherwise a
     * POST is sent with the match's backend id, and the returned pin is saved on the match before
     * locking.
     */
    private void getTransferCode(final ProgressDialog progressDialog, final Match match) {
        progressDialog.setMessage(getResources().getString(R.string.msg_generating_code));
        // This listener restarts only the pin step, not the uploads, since those have already
        // succeeded by now.
        final LoginListener loginListener = new LoginListener() {
            @Override
            public void onLogin() {
                getTransferCode(progressDialog, match);
            }
        };

        final String transferCode = match.getTransferCode();
        if (transferCode == null || transferCode.isEmpty()) {
            JSONObject jMatch = new JSONObject();
            try {
                jMatch.put(JKEY_TRANSFER_MATCH_ID, match.getBackendId());
            } catch (JSONException e) {
                // A failure to build the request body is rethrown unchecked through UncheckedThrow
                // rather than shown to the user.
                throw UncheckedThrow.throwUncheckedWithLog(this, e);
            }
            String url = UrlHelper.createUrl(URL_PIN_CREATE);
            NetworkManager.getInstance().addForegroundRequest(
                    new CricHqSessionJsonObjectRequest(Method.POST, url, jMatch,
                            new Response.Listener<JSONObject>() {
                                @Override
                                public void onResponse(JSONObject response) {
                                    try {
                                        // A response missing the pin field throws a JSONException,
                                        // which is rethrown unchecked rather than shown in the
                                        // error dialog.
                                        String transferCode = response.getString(JKEY_TRANSFER_CODE);
                                        match.setTransferCode(transferCode);
                                        lockMatchUpdate(match, progressDialog);
                                    } catch (JSONException e) {
                                        throw UncheckedThrow.throwUncheckedWithLog(this, e);
                                    }
                                }
                            }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            String errorMessage = VolleyErrorHelper.getMessageAndDisplayLogin(
                                    error, (ActionsActivity) getActivity(), loginListener);
                            progressDialog.dismiss();
                            showErrorDialog(errorMessage);
                        }
                    }));
        } else {
            lockMatchUpdate(match, progressDialog);
        }
    }

    /**
     * The locked flag is written to the database through the match DAO before navigating away, so
     * the lock persists after this screen is gone.
     */
    private void lockMatchUpdate(Match match, ProgressDialog progressDialog) {
        match.setLocked(true);
        DatabaseOrmManager.getInstance().getMatchDao().createOrUpdate(match);
        finishMatchTransfer(match, progressDialog);
    }

    /**
     * Opens the matches screen on its active tab with the pin as an extra. FLAG_ACTIVITY_CLEAR_TOP
     * removes activities above an existing matches activity in the task. The progress dialog is
     * dismissed before the host finishes.
     */
    private void finishMatchTransfer(Match match, ProgressDialog progressDialog) {
        Intent intent = new Intent(getActivity(), MatchesActivity.class);
        intent.putExtra("EXTRA_DEFAULT_TAB", MatchesFragmentPagerAdapter.ACTIVE_TAB_POSITION);
        intent.putExtra("EXTRA_SHOW_MATCH_PIN", match.getTransferCode());
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        progressDialog.dismiss();
        getActivity().finish();
    }

	@Override
	public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        if (data != null && resultCode == Activity.RESULT_OK) {
            if (requestCode == Request.REQUEST_PLAYER_OF_THE_MATCH.ordinal()) {
                // The selected player's engine id arrives under PLAYER_ENGINE_ID, defaulting to 0
                // when the extra is absent. The summary is then refreshed and the screen stays
                // open for further actions.
                int playerOfTheMatchId = data.getIntExtra("PLAYER_ENGINE_ID", 0);
                CricEngine.getInstance().setPlayerOfTheMatch(playerOfTheMatchId);
                updatePlayerOfTheMatchSummary();
            } else {
                // Any other child's data is forwarded as the host's result with actionRequest
                // added, so the caller receives both the child's extras and the action that
                // produced them.
                data.putExtra(RESULT_ACTION, actionRequest);
                getActivity().setResult(Activity.RESULT_OK, data);
                getActivity().finish();
            }
        }
	}

    /**
     * Shows a transfer failure. Retry restarts the whole chain from matchTransferUpload, while
     * cancel simply closes the dialog.
     */
    private void showErrorDialog(String errorMessage) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
        alertDialogBuilder.setPositiveButton(R.string.text_retry_option,
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        matchTransferUpload();
                    }
                });
        alertDialogBuilder.setNegativeButton(R.string.text_cancel_option,
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // pass
                    }
                });
        AlertDialog alertDialog = alertDialogBuilder.setTitle(R.string.title_transfer_error)
                .setMessage(errorMessage)
                .show();
        TextView messageView = (TextView) alertDialog.findViewById(android.R.id.message);
        messageView.setTextColor(ContextCompat.getColor(getActivity(), R.color.grey_600));
        // getButton returns the button views only once the dialog has been shown, so the button
        // colors are applied after show().
        alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE)
                .setTextColor(ContextCompat.getColor(getActivity(), R.color.crichq_green));
        alertDialog.getButton(AlertDialog.BUTTON_POSITIVE)
                .setTextColor(ContextCompat.getColor(getActivity(), R.color.crichq_green));
    }

    /**
     * With no player chosen in the engine, the preference keeps the summary it already had.
     */
    private void updatePlayerOfTheMatchSummary() {
        MatchPlayer playerOfTheMatch = CricEngine.getInstance().getPlayerOfTheMatch();
        if (playerOfTheMatch != null) {
            String fullName = playerOfTheMatch.getFullName();
            playerOfTheMatchPreference.setSummary(fullName);
        }
    }

    @Override
    public boolean onOptionsItemSelected(@NotNull MenuItem item) {
        boolean result = false;
        switch (item.getItemId()) {
            case android.R.id.home:
                // Up navigation goes to the parent activity declared for the host, and returning
                // true marks the home item as consumed.
                NavUtils.navigateUpFromSameTask(getActivity());
                // Consume
                result = true;
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }
}
