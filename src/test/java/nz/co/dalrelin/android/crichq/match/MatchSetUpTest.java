package nz.co.dalrelin.android.crichq.match;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.ListFragment;
import android.support.v7.app.AlertDialog;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import nz.co.dalrelin.android.crichq.R;
import nz.co.dalrelin.android.crichq.StandInTest;
import nz.co.dalrelin.android.crichq.club.Club;
import nz.co.dalrelin.android.crichq.database.DatabaseOrmManager;
import nz.co.dalrelin.android.crichq.dialog.IconListDialogFragment;
import nz.co.dalrelin.android.crichq.engine.CEConstants;
import nz.co.dalrelin.android.crichq.engine.CricEngine;
import nz.co.dalrelin.android.crichq.entity.SyncableEntity;
import nz.co.dalrelin.android.crichq.entity.SyncableEntityKey;
import nz.co.dalrelin.android.crichq.graphs.scorecard.ScorecardActivity;
import nz.co.dalrelin.android.crichq.ground.Ground;
import nz.co.dalrelin.android.crichq.match.actions.ActionsActivity;
import nz.co.dalrelin.android.crichq.match.actions.EndMatchActionActivity;
import nz.co.dalrelin.android.crichq.match.model.Match;
import nz.co.dalrelin.android.crichq.match.model.MatchPlayer;
import nz.co.dalrelin.android.crichq.match.score.ScoringActivity;
import nz.co.dalrelin.android.crichq.match.view.ActiveMatchesFragment;
import nz.co.dalrelin.android.crichq.match.view.FinishedMatchesFragment;
import nz.co.dalrelin.android.crichq.match.view.MatchesActivity;
import nz.co.dalrelin.android.crichq.match.view.SavedMatchesFragment;
import nz.co.dalrelin.android.crichq.matchsetup.MatchInformationActivity;
import nz.co.dalrelin.android.crichq.matchsetup.MatchSourceActivity;
import nz.co.dalrelin.android.crichq.matchsetup.TossActivity;
import nz.co.dalrelin.android.crichq.matchtype.MatchType;
import nz.co.dalrelin.android.crichq.person.Person;
import nz.co.dalrelin.android.crichq.person.player.Player;
import nz.co.dalrelin.android.crichq.person.player.SelectPlayerActivity;
import nz.co.dalrelin.android.crichq.team.Team;
import nz.co.dalrelin.android.crichq.util.SyncableEntityManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * My matches and match set-up as the user runs them: the match source, MatchInformationActivity's
 * Save and Done, the toss, and the Saved, Active and Finished tabs with their actions. The
 * helpers here also set up the match that ScoringActivityTest scores.
 */
public class MatchSetUpTest extends StandInTest {

    private static long lastTemporaryId = 1000000;

    @Before
    public void signIn() throws Exception {
        logIn("scorer@example.com");
    }

    @Test
    public void aSavedMatchIsContinuedOrDeletedFromTheSavedTab() {
        MatchInformationActivity info = setUpMatch();
        shadowOf(info).clickMenuItem(R.id.save);
        // the set-up screen closes, so going back cannot delete the saved match
        assertTrue(info.isFinishing());
        MatchesActivity matches = open(info, MatchesActivity.class);
        ListView saved = tab(matches, SavedMatchesFragment.class);
        assertTrue(rowOf(saved) >= 0);

        act(saved, 0); // continue set-up
        MatchInformationActivity continued = open(matches, MatchInformationActivity.class);
        TextView awayTeam = continued.findViewById(R.id.item_away_team).findViewById(R.id.textView_sub);
        assertEquals("Away", awayTeam.getText().toString());
        continued.onBackPressed();
        act(saved, 1); // delete
        reply(DialogInterface.BUTTON_POSITIVE);
        assertEquals(-1, rowOf(saved));
        long id = CricEngine.getInstance().getMatch().getDbId();
        assertNull(DatabaseOrmManager.getInstance().getMatchDao().queryForId(id));
    }

    @Test
    public void doneStartsScoringAndTheTossDecidesWhoBats() {
        ScoringActivity scoring = startInnings(setUpMatch());
        CricEngine engine = CricEngine.getInstance();
        assertEquals("NEW", scoring.getIntent().getAction());
        assertEquals(CEConstants.CE_MATCH_STATE_IN_PROGRESS, engine.getMatch().getStatus());
        assertEquals("Home CC, Home won the toss and elected to bowl", engine.getMatch().getToss().getLongText());
        assertEquals("Away: Eves and Ford bat, Ames bowls, Dunn keeps",
                engine.getCurrentBattingTeam().getMatchTeam().getName() + ": " + engine.getFacingBatsman().getLastName() + " and " + engine.getNonFacingBatsman().getLastName()
                + " bat, " + engine.getBowler().getLastName() + " bowls, " + engine.getKeeper().getLastName() + " keeps");
    }

    @Test
    public void anActiveMatchReopensOnTheScoringScreen() {
        ScoringActivity scoring = startInnings(setUpMatch());
        click(scoring.findViewById(R.id.btn_run_2));
        scoring.onBackPressed();
        MatchesActivity matches = open(scoring, MatchesActivity.class);
        CricEngine.getInstance().clearCurrentMatch();

        ListView active = tab(matches, ActiveMatchesFragment.class);
        act(active, -1);
        ScoringActivity reopened = open(matches, ScoringActivity.class);
        assertEquals("LOAD", reopened.getIntent().getAction());
        assertEquals("2/0 (0.1 ov)", ((TextView) reopened.findViewById(R.id.team_score_view_batting_first)
                .findViewById(R.id.tv_score)).getText().toString());
    }

    /** A match handed to another device (as the transfer leaves it) shows its code and is unlocked. */
    @Test
    public void aLockedActiveMatchShowsItsCodeAndIsUnlocked() {
        ScoringActivity scoring = startInnings(setUpMatch());
        Match match = CricEngine.getInstance().getMatch();
        match.setLocked(true);
        match.setTransferCode("4321");
        scoring.onBackPressed();
        MatchesActivity matches = open(scoring, MatchesActivity.class);
        ListView active = tab(matches, ActiveMatchesFragment.class);

        act(active, -1);
        click(ShadowDialog.getLatestDialog().findViewById(R.string.dialog_item_view_code));
        assertEquals("4321", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.text_pin)).getText().toString());
        act(active, -1);
        click(ShadowDialog.getLatestDialog().findViewById(R.string.dialog_unlock_match));
        assertFalse(DatabaseOrmManager.getInstance().getMatchDao().queryForId(match.getDbId()).isLocked());
        act(active, -1);
        assertEquals(ScoringActivity.class.getName(),
                shadowOf(matches).getNextStartedActivity().getComponent().getClassName());
    }

    /** Turned while it shows, the locked match's menu, whose items the system can't restore, closes. */
    @Test
    public void aLockedMatchMenuClosesWhenTheScreenTurns() {
        ScoringActivity scoring = startInnings(setUpMatch());
        CricEngine.getInstance().getMatch().setLocked(true);
        scoring.onBackPressed();
        ActivityController<MatchesActivity> matches = Robolectric.buildActivity(MatchesActivity.class,
                shadowOf(scoring).getNextStartedActivity()).setup();
        act(tab(matches.get(), ActiveMatchesFragment.class), -1);
        matches.recreate();
        ShadowLooper.idleMainLooper();
        assertNull(matches.get().getSupportFragmentManager().findFragmentByTag(IconListDialogFragment.class.getName()));
    }

    /** Its upload to the server is LiveUploadTest's. */
    @Test
    public void aFinishedMatchIsListedViewedAndDeleted() throws Exception {
        ScoringActivity scoring = startInnings(setUpMatch());
        click(scoring.findViewById(R.id.btn_run_1));
        // an earlier Play-Cricket match's end screen left its upload box ticked, which this match hides
        PreferenceManager.getDefaultSharedPreferences(scoring).edit()
                .putBoolean(scoring.getString(R.string.key_upload_scorecard_checkbox_preference), true).commit();
        endMatch(scoring);
        MatchesActivity matches = open(scoring, MatchesActivity.class);
        ListView finished = tab(matches, FinishedMatchesFragment.class);
        assertTrue(rowOf(finished) >= 0);

        act(finished, 0); // view
        assertEquals(ScorecardActivity.class.getName(),
                shadowOf(matches).getNextStartedActivity().getComponent().getClassName());
        act(finished, 1); // delete
        reply(DialogInterface.BUTTON_POSITIVE);
        assertEquals(-1, rowOf(finished));
    }

    // ---------------------------------------------------------------------------------------------

    /**
     * From My matches' new-match button through the match source's "create own" to
     * MatchInformationActivity, where the user turns live updates off and picks a two-over match
     * type, a ground and two sides of four players (Ames, Bell, Cook, Dunn at home; Eves, Ford,
     * Gray, Hill away) as the pickers return them.
     */
    public static MatchInformationActivity setUpMatch() {
        MatchesActivity matches = Robolectric.buildActivity(MatchesActivity.class).setup().get();
        click(matches.findViewById(R.id.fab));
        MatchSourceActivity source = open(matches, MatchSourceActivity.class);
        tap(source, R.string.key_create_own_source_preference);
        MatchInformationActivity info = open(source, MatchInformationActivity.class);
        click(info.findViewById(R.id.button_show_more));
        click(info.findViewById(R.id.checkBox_live_update));

        MatchType type = oversMatchType("Two overs", 2);
        DatabaseOrmManager.getInstance().getMatchTypeDao().createOrUpdate(type);
        choose(info, R.id.item_match_type, new Intent().putExtra("ID", type.getDbId()));
        Ground ground = local(new Ground("Oval", 0, 0, 0, ""));
        choose(info, R.id.item_ground, new Intent().putExtra("RESULT_GROUND_KEY", saved(ground)));
        choose(info, R.id.item_home_team, side("Home", "Ames", "Bell", "Cook", "Dunn"));
        choose(info, R.id.item_away_team, side("Away", "Eves", "Ford", "Gray", "Hill"));
        return info;
    }

    /**
     * Done on the set-up screen, then on the scoring screen "start innings": the home side wins the
     * toss and bowls, Eves and Ford open for the away side, Ames bowls and Dunn keeps wicket.
     */
    public static ScoringActivity startInnings(MatchInformationActivity info) {
        shadowOf(info).clickMenuItem(R.id.done);
        ScoringActivity scoring = open(info, ScoringActivity.class);
        click(scoring.findViewById(R.id.btn_start_innings));
        answer(scoring, TossActivity.class, toss -> {
            tap(toss, R.string.key_toss_team_1_preference);
            tap(toss, R.string.key_elected_to_bowl_preference);
            shadowOf(toss).clickMenuItem(R.id.done);
        });
        pick(scoring, "Eves");
        pick(scoring, "Ford");
        pick(scoring, "Ames");
        pick(scoring, "Dunn");
        return scoring;
    }

    /**
     * Opens the scoring screen's actions and taps the action with that key; an action with a
     * screen of its own (type) is then run there by the user.
     */
    public static <T extends Activity> void action(ScoringActivity scoring, int key, Class<T> type, Consumer<T> user) {
        shadowOf(scoring).clickMenuItem(R.id.menu_scoring_actions);
        answer(scoring, ActionsActivity.class, actions -> {
            tap(actions, key);
            if (type != null) answer(actions, type, user);
        });
    }

    /** End match from the actions, with the first result for the home side. */
    public static void endMatch(ScoringActivity scoring) {
        action(scoring, R.string.key_end_match_preference, EndMatchActionActivity.class, end -> {
            tap(end, R.string.key_match_result_home_team_preference);
            item(0);
            shadowOf(end).clickMenuItem(R.id.upload);
            reply(DialogInterface.BUTTON_POSITIVE);
        });
    }

    /** Opens the screen that `from` started, as Android would. */
    public static <T extends Activity> T open(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        T screen = Robolectric.buildActivity(type, intent).setup().get();
        ShadowLooper.idleMainLooper();
        return screen;
    }

    /**
     * Opens the screen that `from` started for a result, lets the user act on it, and hands its
     * result back to `from` as Android would.
     */
    public static <T extends Activity> T answer(Activity from, Class<T> type, Consumer<T> user) {
        Intent request = shadowOf(from).getNextStartedActivityForResult().intent;
        assertEquals(type.getName(), request.getComponent().getClassName());
        T screen = Robolectric.buildActivity(type, request).setup().get();
        ShadowLooper.idleMainLooper();
        user.accept(screen);
        ShadowLooper.idleMainLooper();
        assertTrue(type.getSimpleName() + " finished", screen.isFinishing());
        shadowOf(from).receiveResult(request, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        ShadowLooper.idleMainLooper();
        return screen;
    }

    /** Picks the player of that last name on the SelectPlayerActivity that `from` opened, then answers its dialogs. */
    public static void pick(Activity from, String lastName, int... replies) {
        answer(from, SelectPlayerActivity.class, select -> {
            ListView list = select.getListView();
            for (int i = 0; i < list.getCount(); i++) {
                Object item = list.getItemAtPosition(i);
                if (item instanceof MatchPlayer && lastName.equals(((MatchPlayer) item).getLastName())) {
                    list.setItemChecked(i, true);
                }
            }
            shadowOf(select).clickMenuItem(R.id.done);
            for (int button : replies) reply(button);
        });
    }

    /** Answers the dialog on top with the button given. */
    public static void reply(int button) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        click(dialog instanceof AlertDialog ? ((AlertDialog) dialog).getButton(button)
                : ((android.app.AlertDialog) dialog).getButton(button));
    }

    /** Taps the item of that index in the list of the dialog on top. */
    public static void item(int index) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        (dialog instanceof AlertDialog ? ((AlertDialog) dialog).getListView()
                : ((android.app.AlertDialog) dialog).getListView()).performItemClick(null, index, index);
        ShadowLooper.idleMainLooper();
    }

    /** Taps the preference row with that key on the screen's preference fragment. */
    public static void tap(Activity screen, int key) {
        ListView list = screen.getFragmentManager().findFragmentById(android.R.id.content).getView()
                .findViewById(android.R.id.list);
        for (int i = 0; i < list.getCount(); i++) {
            Object row = list.getItemAtPosition(i);
            if (row instanceof Preference && screen.getString(key).equals(((Preference) row).getKey())) {
                list.performItemClick(null, i, i);
            }
        }
        ShadowLooper.idleMainLooper();
    }

    /** The list of the My matches tab with that fragment, shown. */
    private static ListView tab(MatchesActivity matches, Class<? extends ListFragment> type) {
        for (Fragment fragment : matches.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) return ((ListFragment) fragment).getListView();
        }
        throw new AssertionError(type.getSimpleName());
    }

    /** Taps the list's row of the engine's match and then the item of that index in the dialog it shows. */
    private static void act(ListView list, int item) {
        list.performItemClick(null, rowOf(list), 0);
        ShadowLooper.idleMainLooper();
        if (item >= 0) item(item);
    }

    /** The row of the engine's match in the list, or -1. */
    private static int rowOf(ListView list) {
        for (int row = 0; row < list.getCount(); row++) {
            long id = ((Match) list.getItemAtPosition(row)).getDbId();
            if (id == CricEngine.getInstance().getMatch().getDbId()) return row;
        }
        return -1;
    }

    /** Taps a set-up row and answers its picker with the result given. */
    private static void choose(MatchInformationActivity info, int row, Intent result) {
        click(((ViewGroup) info.findViewById(row)).getChildAt(0));
        Intent request = shadowOf(info).getNextStartedActivityForResult().intent;
        shadowOf(info).receiveResult(request, Activity.RESULT_OK, result);
        ShadowLooper.idleMainLooper();
    }

    /** A club's team with its players, saved, as the team picker returns it with all picked. */
    private static Intent side(String name, String... lastNames) {
        Club club = local(new Club(name + " CC"));
        Team team = local(new Team(name, club));
        List<Player> players = new ArrayList<>();
        for (String lastName : lastNames) {
            Player player = local(new Player(name, lastName, "", "", "", Person.Gender.MALE, null, Player.Hand.RIGHT,
                    Player.Hand.RIGHT, Player.BowlingType.NOT_SET, false, null));
            club.addPlayer(player);
            team.addPlayer(player);
            players.add(player);
        }
        saved(club);
        Intent picked = new Intent().putExtra("EXTRA_TEAM_KEY", saved(team));
        ArrayList<SyncableEntityKey> keys = new ArrayList<>();
        for (Player player : players) keys.add(saved(player));
        return picked.putParcelableArrayListExtra("EXTRA_PLAYER_KEYS", keys);
    }

    /**
     * A new local entity, as its editor makes it. Those made within one second would share a
     * temporary id (their key), so each gets its own, as if made a second apart.
     */
    private static <T extends SyncableEntity> T local(T entity) {
        entity.newLocalEntity();
        try {
            Field temporaryId = SyncableEntity.class.getDeclaredField("temporaryId");
            temporaryId.setAccessible(true);
            temporaryId.set(entity, String.valueOf(++lastTemporaryId));
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        return entity;
    }

    private static SyncableEntityKey saved(SyncableEntity entity) {
        SyncableEntityManager.getInstance().saveEntity(entity);
        return entity.generateKey();
    }
}
