/*
 * Drives ScoringActivity through the two-over match that MatchSetUpTest's setUpMatch and
 * startInnings build in the @Before, tapping buttons and menus and answering the screens and
 * dialogs they open, then checks the CricEngine singleton, the scorecard built by
 * EngineScorecardInnings and the visible views. The private helpers build on the shared `scoring`
 * field, and the audit helpers on the `audit` field that only auditTab fills, so shownTab needs an
 * earlier auditTab call in the same test. Scorecard names read "A Eves" or "Away Eves" because
 * MatchSetUpTest gives each player the side's name as first name.
 */
package nz.co.dalrelin.android.crichq.match.score;

import android.content.DialogInterface;
import android.support.v4.app.Fragment;
import android.support.v4.app.ListFragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

import nz.co.dalrelin.android.crichq.AppTest;
import nz.co.dalrelin.android.crichq.R;
import nz.co.dalrelin.android.crichq.account.User;
import nz.co.dalrelin.android.crichq.audit.AuditActivity;
import nz.co.dalrelin.android.crichq.audit.AuditBattingFragment;
import nz.co.dalrelin.android.crichq.audit.AuditBowlingFragment;
import nz.co.dalrelin.android.crichq.audit.AuditEditActivity;
import nz.co.dalrelin.android.crichq.audit.AuditEditFragment;
import nz.co.dalrelin.android.crichq.audit.AuditFragment;
import nz.co.dalrelin.android.crichq.audit.AuditOverActionView;
import nz.co.dalrelin.android.crichq.audit.AuditOversFragment;
import nz.co.dalrelin.android.crichq.audit.note.AddNotesActivity;
import nz.co.dalrelin.android.crichq.audit.note.AuditNotesFragment;
import nz.co.dalrelin.android.crichq.engine.CEConstants;
import nz.co.dalrelin.android.crichq.engine.CricEngine;
import nz.co.dalrelin.android.crichq.engine.stats.gamestats.CENote;
import nz.co.dalrelin.android.crichq.engine.stats.playerstats.CEBatsmanStats;
import nz.co.dalrelin.android.crichq.engine.stats.playerstats.CEBowlerStats;
import nz.co.dalrelin.android.crichq.engine.stats.playerstats.PlayerStats;
import nz.co.dalrelin.android.crichq.match.actions.EndInningsActionActivity;
import nz.co.dalrelin.android.crichq.match.actions.MatchDelayActivity;
import nz.co.dalrelin.android.crichq.match.actions.MatchSettingsActivity;
import nz.co.dalrelin.android.crichq.match.actions.RetireBatsmanActionActivity;
import nz.co.dalrelin.android.crichq.match.actions.ScheduledBreakActivity;
import nz.co.dalrelin.android.crichq.match.actions.WicketListActivity;
import nz.co.dalrelin.android.crichq.match.actions.WicketTakenActivity;
import nz.co.dalrelin.android.crichq.match.actions.powerplay.AddPowerPlayActivity;
import nz.co.dalrelin.android.crichq.match.server.BatsmanStats;
import nz.co.dalrelin.android.crichq.match.server.EngineScorecardInnings;
import nz.co.dalrelin.android.crichq.pitchmapandwagonwheel.InputWorld3dActivity;
import nz.co.dalrelin.android.crichq.util.helpers.DateHelper;

import static nz.co.dalrelin.android.crichq.match.MatchSetUpTest.action;
import static nz.co.dalrelin.android.crichq.match.MatchSetUpTest.answer;
import static nz.co.dalrelin.android.crichq.match.MatchSetUpTest.item;
import static nz.co.dalrelin.android.crichq.match.MatchSetUpTest.open;
import static nz.co.dalrelin.android.crichq.match.MatchSetUpTest.pick;
import static nz.co.dalrelin.android.crichq.match.MatchSetUpTest.reply;
import static nz.co.dalrelin.android.crichq.match.MatchSetUpTest.setUpMatch;
import static nz.co.dalrelin.android.crichq.match.MatchSetUpTest.startInnings;
import static nz.co.dalrelin.android.crichq.match.MatchSetUpTest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Scoring a match on ScoringActivity as the scorer does, from the match MatchSetUpTest's helpers
 * set up (the away side bats: Eves and Ford open, Ames bowls, Dunn keeps): the run, extras and
 * wicket buttons, the engine's prompts, the actions screen, notes, undo and the audit.
 */
public class ScoringActivityTest extends AppTest {

    /**
     * Read after each UI step to check what the scoring screen recorded.
     */
    private final CricEngine engine = CricEngine.getInstance();
    private ScoringActivity scoring;
    /**
     * Null until auditTab opens an AuditActivity; shownTab dereferences it, so it must follow
     * auditTab.
     */
    private AuditActivity audit;

    @Before
    public void startScoring() throws Exception {
        // The current user is saved before any set-up step runs, so the whole match is set up and
        // scored with this user signed in.
        new User(new JSONObject().put("id", 5).put("first_name", "Sam").put("last_name", "Lee")
                .put("email", "sam@example.com").put("token", "t")).saveAndSetAsCurrentUser();
        scoring = startInnings(setUpMatch());
    }

    /** After "End over" the screen asks for the next bowler (engine status 14). */
    @Test
    public void aTwoOverInningsAsksForTheNextBowlerAndEnds() {
        // Ames's over: 1+4+0+2+0+6 = 13 runs off six legal balls; runs confirms the 4 and the 6 as
        // boundaries on the way.
        runs(1, 4, 0, 2, 0, 6);
        reply(DialogInterface.BUTTON_POSITIVE); // end the over
        // The engine holds the match here until a bowler is chosen for the next over.
        assertEquals(CEConstants.CE_MATCH_STATE_WAITING_FOR_BOWLER, engine.getMatchStatus());
        pick(scoring, "Bell");
        // Bell's over: 0+1+1+0+0+1 = 3 runs, giving 13+3 = 16 in all.
        runs(0, 1, 1, 0, 0, 1);
        reply(DialogInterface.BUTTON_POSITIVE); // end the over
        // Two overs bowled completes the innings, so a second dialog follows the end-of-over one.
        reply(DialogInterface.BUTTON_POSITIVE); // the innings is complete
        // The end-innings screen is opened for a result from the scoring screen; Done returns it
        // so scoring moves on.
        answer(scoring, EndInningsActionActivity.class, end -> shadowOf(end).clickMenuItem(R.id.done));

        assertEquals("16/0", score());
        // bowling() formats name overs-maidens-runs-wickets; neither over was a maiden since each
        // conceded runs.
        assertEquals("[H Ames 1.0-0-13-0, H Bell 1.0-0-3-0]", bowling());
        int fours = 0, sixes = 0;
        // Innings 0 is the away side's; the one four and one six both came in Ames's over.
        for (CEBatsmanStats stats : engine.getAllBatsmanStats(0)) {
            fours += stats.getFours();
            sixes += stats.getSixes();
        }
        assertEquals("1 four, 1 six", fours + " four, " + sixes + " six");
        // The start-innings button shows again, ready for the second innings.
        assertEquals(View.VISIBLE, scoring.findViewById(R.id.btn_start_innings).getVisibility());
    }

    @Test
    public void theExtrasScreenAddsAWideWithARunAndTwoByes() {
        // Taps button index 1 in the wides row, then button index 1 in the byes row, each through
        // its own trip to the extras screen.
        extra(R.id.ball_view_wides, 1);
        extra(R.id.ball_view_byes, 1);
        // wd 2 + b 2 = 4 runs, yet only 0.1 overs: the wide adds no legal ball, the byes do.
        assertEquals("4/0 (0.1 ov)", score());
        assertEquals("(b 2, wd 2)", new EngineScorecardInnings(0).getExtrasSummary());
    }

    @Test
    public void aCaughtWicketAsksForTheNewBatter() {
        // The wicket button opens the dismissal list for a result.
        click(scoring.findViewById(R.id.btn_wicket));
        answer(scoring, WicketListActivity.class, list -> {
            // The caught row is found by its displayed string through the adapter rather than by a
            // fixed position.
            String caught = CEConstants.CEWicketType.getWicketString(CEConstants.CEWicketType.CE_WICKET_CAUGHT, list);
            int row = ((ArrayAdapter<String>) list.getListView().getAdapter()).getPosition(caught);
            list.getListView().performItemClick(null, row, row);
            // The wicket detail screen opens from the list screen, so it is answered inside the
            // list's callback; Done keeps its filled-in fielder and bowler, Dunn and Ames.
            answer(list, WicketTakenActivity.class, taken -> shadowOf(taken).clickMenuItem(R.id.done));
        });
        // The dismissal leaves a batting end empty, so the scoring screen asks for the next
        // batter.
        pick(scoring, "Gray");
        assertEquals("[A Eves c H Dunn b H Ames, A Ford not out, A Gray not out]", batting());
        // Eves was on strike with no runs scored, so Gray takes the striker's end.
        assertEquals("Gray", engine.getFacingBatsman().getLastName());
    }

    @Test
    public void theActionsSwitchAndRetireBattersAndReplaceBowlerAndKeeper() {
        // The single puts Ford on strike; the switch action then puts Eves back on strike.
        runs(1);
        action(scoring, R.string.key_switch_batsman_preference, null, null);
        assertEquals("Eves", engine.getFacingBatsman().getLastName());
        // Retiring the striker opens its own screen, then the scoring screen asks for a
        // replacement, answered with Gray.
        action(scoring, R.string.key_retire_batsman_preference, RetireBatsmanActionActivity.class, retire -> {
            tap(retire, R.string.key_retired_hurt_preference);
            shadowOf(retire).clickMenuItem(R.id.done);
        });
        pick(scoring, "Gray");
        // Replace bowler and replace keeper have no screen of their own (null type), so action
        // only taps the key and pick answers the player list that the scoring screen opens next.
        action(scoring, R.string.key_replace_bowler_preference, null, null);
        pick(scoring, "Bell");
        action(scoring, R.string.key_replace_keeper_preference, null, null);
        pick(scoring, "Cook");
        assertEquals("[A Eves Retired hurt, A Ford not out, A Gray not out]", batting());
        // Gray took retired Eves's place at the striker's end; Ford stays at the other.
        assertEquals("Gray Ford, Bell bowling, Cook keeping", engine.getFacingBatsman().getLastName() + " "
                + engine.getNonFacingBatsman().getLastName() + ", " + engine.getBowler().getLastName() + " bowling, "
                + engine.getKeeper().getLastName() + " keeping");
    }

    /** One over in, the power play's start and end overs run from over 1 on. */
    @Test
    public void aPowerPlayThenADelayAndABreakEachResumed() {
        // A one-run over by Ames, then Bell bowls, so the power play is added after one complete
        // over.
        runs(1, 0, 0, 0, 0, 0);
        reply(DialogInterface.BUTTON_POSITIVE); // end the over
        pick(scoring, "Bell");
        action(scoring, R.string.key_add_power_play_preference, AddPowerPlayActivity.class, powerPlay -> {
            tap(powerPlay, R.string.key_add_power_play_end_over_preference);
            item(0); // the first end offered: over 2
            shadowOf(powerPlay).clickMenuItem(R.id.done);
        });
        assertEquals("Power play overs 1 - 2 (Compulsory)", engine.getPowerPlays(0).get(0).getScorecardPowerPlayString());
        // pause checks the list row by position: row 1 on the delay screen and row 2 on the break
        // screen, matched by the titles that resume then expects.
        action(scoring, R.string.key_match_delay_preference, MatchDelayActivity.class, delay -> pause(delay, 1));
        resume(R.string.title_match_weather_delay);
        action(scoring, R.string.key_scheduled_break_preference, ScheduledBreakActivity.class, pause -> pause(pause, 2));
        resume(R.string.title_scheduled_tea_break);
        // 1 run from the first over plus 2 gives 3, at one ball into the second over.
        runs(2);
        assertEquals("3/0 (1.1 ov)", score());
    }

    @Test
    public void aNoteIsAddedFromTheActionsAndDeletedInTheAudit() {
        runs(1);
        addNote("Drinks");
        assertEquals("[Drinks]", notes());

        // Tab 3 of the audit is the notes tab; its first row is the note just added.
        ListView list = auditTab(3, AuditNotesFragment.class);
        list.performItemClick(list.getChildAt(0), 0, 0);
        // Confirming the dialog deletes the note from the engine, not only from the list.
        reply(DialogInterface.BUTTON_POSITIVE);
        assertEquals("[]", notes());
    }

    /** A note placed at an earlier ball is sent at that ball, with a machine-readable time. */
    @Test
    public void aNotePlacedAtAnEarlierBallIsSentAtThatBall() throws Exception {
        // Three balls, so the note's place can be moved back from the current ball.
        runs(1, 0, 2);
        action(scoring, R.string.key_add_notes_preference, AddNotesActivity.class, notes -> {
            tap(notes, R.string.key_add_note_overs_preference);
            // The note's position is set with number pickers inside the dialog; the first picker
            // found is used only to reach their shared parent, and child 1 of that parent is set
            // to 1.
            ViewGroup pickers = (ViewGroup) find(ShadowDialog.getLatestDialog().getWindow().getDecorView(),
                    NumberPicker.class).getParent();
            ((NumberPicker) pickers.getChildAt(1)).setValue(1);
            reply(DialogInterface.BUTTON_POSITIVE);
            shadowOf(notes).clickMenuItem(R.id.done);
        });
        JSONObject sent = engine.getNotes(0).get(0).toJson();
        // Over 0, legal ball 1, event 1: the note sits at the first ball rather than the third,
        // where scoring stood.
        assertEquals("0.1 at 1", sent.getInt("over") + "." + sent.getInt("over_legal_delivery_order")
                + " at " + sent.getInt("over_event_order"));
        // The sent time stamp is run through DateHelper's ISO 8601 parser.
        DateHelper.iso8601StringToDate(sent.getString("time_stamp"));
    }

    /** Switched to the first innings, the audit lists its batters, bowlers and notes. */
    @Test
    public void theAuditSwitchedToTheFirstInningsListsItsPlayersAndNotes() {
        runs(1);
        addNote("Drinks");
        // End innings has no screen of its own from the actions; the scoring screen then opens the
        // end-innings screen, answered next.
        action(scoring, R.string.key_end_innings_preference, null, null);
        answer(scoring, EndInningsActionActivity.class, end -> shadowOf(end).clickMenuItem(R.id.done));
        click(scoring.findViewById(R.id.btn_start_innings));
        // Picked in startInnings' order of striker, non-striker, bowler, keeper: Ames and Bell
        // bat, Eves bowls, Hill keeps.
        for (String player : new String[] {"Ames", "Bell", "Eves", "Hill"}) pick(scoring, player);
        runs(2);

        auditTab(0, AuditBattingFragment.class);
        // The audit opens on the current (second) innings; item 0 in the innings dialog selects
        // the first.
        shadowOf(audit).clickMenuItem(R.id.show_innings_selection);
        item(0);
        // All three tabs are read after the switch: Eves and Ford batted, Ames bowled, and the one
        // note was added before the innings ended.
        assertEquals("[Away Eves, Away Ford] [Home Ames] 1", players(shownTab(0, AuditBattingFragment.class)) + " "
                + players(shownTab(1, AuditBowlingFragment.class)) + " " + shownTab(3, AuditNotesFragment.class).getCount());
    }

    @Test
    public void undoTakesTheLastBallOffAndAnAuditEditChangesAnEarlierOne() {
        // Undo removes only the last ball, the 2, leaving the single at 0.1 overs.
        runs(1, 2);
        click(scoring.findViewById(R.id.btn_undo));
        reply(DialogInterface.BUTTON_POSITIVE);
        assertEquals("1/0 (0.1 ov)", score());

        ListView overs = auditTab(2, AuditOversFragment.class);
        // Tab 2 lists overs; the first child of the first row's over view is its first ball, which
        // opens an action dialog.
        click(((ViewGroup) find(overs.getChildAt(0), AuditOverActionView.class)).getChildAt(0));
        item(0); // edit
        AuditEditActivity edit = open(audit, AuditEditActivity.class);
        tap(edit, R.string.key_runs_preference);
        // Child 3 of the runs row replaces the ball's 1 run with 3, hence 3/0 while still at 0.1
        // overs.
        answer(edit, ExtrasActivity.class, runs -> click(((ViewGroup) runs.findViewById(R.id.ball_view_runs))
                .getChildAt(3)));
        shadowOf(edit).clickMenuItem(R.id.done);
        assertEquals("3/0 (0.1 ov)", score());
    }

    /** Picking the new striker again at the other end clears the striker; switching then swaps one batsman. */
    @Test
    public void anAuditEditSwitchesItsBatsmenWhenOneEndWasCleared() {
        runs(1);
        ListView overs = auditTab(2, AuditOversFragment.class);
        click(((ViewGroup) find(overs.getChildAt(0), AuditOverActionView.class)).getChildAt(0));
        item(0); // edit
        AuditEditActivity edit = open(audit, AuditEditActivity.class);
        // Striker's end first: picking Gray again at the other end is what clears the striker's
        // end.
        for (int end : new int[] {R.string.key_facing_batsman_preference, R.string.key_non_facing_batsman_preference}) {
            tap(edit, end);
            pick(edit, "Gray", DialogInterface.BUTTON_NEGATIVE); // for this ball only
        }
        shadowOf(edit).clickMenuItem(R.id.switch_batsmen);
        // The edit form is a platform preference fragment, so it is found through
        // getFragmentManager, not the support manager.
        AuditEditFragment form = (AuditEditFragment) edit.getFragmentManager().findFragmentById(android.R.id.content);
        assertEquals("Away Gray at the striker's end, [] at the other", form.getFacingPref().getSummary()
                + " at the striker's end, [" + form.getNonFacingPref().getSummary() + "] at the other");
    }

    @Test
    public void matchSettingsTurnOnWagonWheelInputForTheNextBall() {
        // The settings screen takes effect on back, with no result returned.
        shadowOf(scoring).clickMenuItem(R.id.menu_scoring_settings);
        MatchSettingsActivity settings = open(scoring, MatchSettingsActivity.class);
        tap(settings, R.string.key_wagon_wheel_input_preference);
        settings.onBackPressed();
        runs(1);
        // The next ball now starts the wagon-wheel input for a result; the test only checks which
        // screen it started.
        assertEquals(InputWorld3dActivity.class.getName(),
                shadowOf(scoring).getNextStartedActivityForResult().intent.getComponent().getClassName());
    }

    // ---------------------------------------------------------------------------------------------

    /** Taps the run buttons; a four or six is confirmed as a boundary. */
    private void runs(int... balls) {
        // Indexed by run count, so each value passed must be 0 to 6; any other throws
        // ArrayIndexOutOfBoundsException.
        int[] buttons = {R.id.btn_run_0, R.id.btn_run_1, R.id.btn_run_2, R.id.btn_run_3, R.id.btn_run_4,
                R.id.btn_run_5, R.id.btn_run_6};
        for (int ball : balls) {
            click(scoring.findViewById(buttons[ball]));
            // Only 4 and 6 raise the boundary dialog; 5 scores without one.
            if (ball == 4 || ball == 6) reply(DialogInterface.BUTTON_POSITIVE);
        }
    }

    /** Picks an extra on the extras screen: the button of that index in the given row. */
    private void extra(int row, int button) {
        click(scoring.findViewById(R.id.btn_extras));
        // answer requires the extras screen to be finishing, so that one tap must close it and
        // return the extra.
        answer(scoring, ExtrasActivity.class, extras -> click(((ViewGroup) extras.findViewById(row)).getChildAt(button)));
    }

    private void addNote(String text) {
        action(scoring, R.string.key_add_notes_preference, AddNotesActivity.class, notes -> {
            tap(notes, R.string.key_add_note_free_text_preference);
            // Fills the first EditText found, depth-first, in the free-text dialog.
            find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), EditText.class).setText(text);
            reply(DialogInterface.BUTTON_POSITIVE);
            shadowOf(notes).clickMenuItem(R.id.done);
        });
    }

    private static void pause(MatchDelayActivity screen, int type) {
        // type is a list position on the pause screen, not a constant.
        screen.getListView().setItemChecked(type, true);
        shadowOf(screen).clickMenuItem(R.id.done);
    }

    /** The paused screen shows the pause of that type and Resume; Resume takes the match on. */
    private void resume(int type) {
        // Resume is visible only while the match is paused.
        View resume = scoring.findViewById(R.id.btn_resume);
        assertEquals(View.VISIBLE, resume.getVisibility());
        TextView pauseNote = scoring.findViewById(R.id.tv_pause_note);
        // The pause note ends with the title of the pause type chosen.
        assertTrue(pauseNote.getText().toString().endsWith(scoring.getString(type)));
        click(resume);
        // Once resumed, scoring can go on with the next ball.
        assertEquals(View.GONE, resume.getVisibility());
    }

    /** Opens the audit from the scoring menu on the tab given, and returns that tab's list. */
    private ListView auditTab(int tab, Class<? extends AuditFragment> type) {
        // Each call opens a new AuditActivity and replaces `audit`, so later shownTab calls use
        // the latest one.
        shadowOf(scoring).clickMenuItem(R.id.menu_scoring_audit);
        audit = open(scoring, AuditActivity.class);
        return shownTab(tab, type);
    }

    /** Shows the open audit's tab given, and returns that tab's list. */
    private ListView shownTab(int tab, Class<? extends AuditFragment> type) {
        ((ViewPager) audit.findViewById(R.id.pager)).setCurrentItem(tab);
        // Lets the pager create the selected page's fragment before the search.
        ShadowLooper.idleMainLooper();
        // Fragments are matched by class, not by tab position.
        for (Fragment fragment : audit.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) return ((ListFragment) fragment).getListView();
        }
        // Fails with the fragment's class name when that tab's fragment isn't among the manager's
        // fragments.
        throw new AssertionError(type.getSimpleName());
    }

    /**
     * Depth-first, parents before children: returns the view itself when it matches, otherwise the
     * first match among its descendants, or null when there is none.
     */
    private static <V extends View> V find(View view, Class<V> type) {
        if (type.isInstance(view)) return type.cast(view);
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            V found = find(((ViewGroup) view).getChildAt(i), type);
            if (found != null) return found;
        }
        return null;
    }

    /** The batting side's score as the scoreboard shows it. */
    private String score() {
        // Reads the panel of the side that batted first, the one scoring in every test that calls
        // this.
        return ((TextView) scoring.findViewById(R.id.team_score_view_batting_first).findViewById(R.id.tv_score))
                .getText().toString();
    }

    /** The players an audit tab's list shows. */
    private static String players(ListView list) {
        // Audit player tabs are expandable lists whose groups are PlayerStats, one per player, in
        // the tab's order.
        ExpandableListAdapter adapter = ((ExpandableListView) list).getExpandableListAdapter();
        List<String> names = new ArrayList<>();
        for (int i = 0; i < adapter.getGroupCount(); i++) {
            names.add(((PlayerStats) adapter.getGroup(i)).getPlayer().getName());
        }
        return names.toString();
    }

    private String batting() {
        List<String> lines = new ArrayList<>();
        // Always innings 0 with lines of scorecard name and how out, such as "A Eves c H Dunn b H
        // Ames".
        for (BatsmanStats stats : new EngineScorecardInnings(0).getBatsmanStats()) {
            lines.add(stats.getPlayerScorecardName() + " " + stats.getHowOut());
        }
        return lines.toString();
    }

    private String bowling() {
        List<String> lines = new ArrayList<>();
        // Uses the last active innings, unlike batting, which reads innings 0.
        for (CEBowlerStats stats : engine.getAllBowlerStats(engine.getLastActiveInningsIndex())) {
            lines.add(stats.getPlayerShortName() + " " + stats.getOversStr() + "-" + stats.getMaidens() + "-"
                    + stats.getRuns() + "-" + stats.getWickets());
        }
        return lines.toString();
    }

    private String notes() {
        List<String> notes = new ArrayList<>();
        // Note texts of innings 0 in the engine's order, so "[]" means none left.
        for (CENote note : engine.getNotes(0)) notes.add(note.getNoteString());
        return notes.toString();
    }
}
