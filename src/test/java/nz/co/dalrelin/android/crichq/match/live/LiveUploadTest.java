package nz.co.dalrelin.android.crichq.match.live;

import android.app.Activity;
import android.content.Intent;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.fasterxml.jackson.databind.JsonNode;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.List;
import java.util.Map;

import javax.microedition.khronos.opengles.GL10;

import nz.co.dalrelin.android.crichq.R;
import nz.co.dalrelin.android.crichq.StandInTest;
import nz.co.dalrelin.android.crichq.account.AppManager;
import nz.co.dalrelin.android.crichq.club.Club;
import nz.co.dalrelin.android.crichq.database.DatabaseOrmManager;
import nz.co.dalrelin.android.crichq.dialog.PinDialogFragment;
import nz.co.dalrelin.android.crichq.engine.CricEngine;
import nz.co.dalrelin.android.crichq.engine.actions.CEOverActionBall;
import nz.co.dalrelin.android.crichq.entity.SyncableEntity;
import nz.co.dalrelin.android.crichq.ground.Ground;
import nz.co.dalrelin.android.crichq.match.actions.ActionsActivity;
import nz.co.dalrelin.android.crichq.match.actions.ActionsFragment;
import nz.co.dalrelin.android.crichq.match.model.Match;
import nz.co.dalrelin.android.crichq.match.model.MatchPlayer;
import nz.co.dalrelin.android.crichq.match.model.MatchTeam;
import nz.co.dalrelin.android.crichq.match.report.MatchReportActivity;
import nz.co.dalrelin.android.crichq.match.score.ScoringActivity;
import nz.co.dalrelin.android.crichq.match.view.FinishedMatchesFragment;
import nz.co.dalrelin.android.crichq.match.view.MatchesActivity;
import nz.co.dalrelin.android.crichq.match.view.MatchesFragmentPagerAdapter;
import nz.co.dalrelin.android.crichq.matchcentre.MatchActivity;
import nz.co.dalrelin.android.crichq.matchsetup.MatchInformationActivity;
import nz.co.dalrelin.android.crichq.matchsetup.TossActivity;
import nz.co.dalrelin.android.crichq.matchtype.MatchType;
import nz.co.dalrelin.android.crichq.pitchmapandwagonwheel.BaseWorld3dActivity;
import nz.co.dalrelin.android.crichq.pitchmapandwagonwheel.InputWorld3dActivity;
import nz.co.dalrelin.android.crichq.pitchmapandwagonwheel.World3dBase;
import nz.co.dalrelin.android.crichq.team.Team;
import nz.co.dalrelin.android.crichq.util.SyncableEntityManager;

import static nz.co.dalrelin.android.crichq.match.MatchSetUpTest.answer;
import static nz.co.dalrelin.android.crichq.match.MatchSetUpTest.pick;
import static nz.co.dalrelin.android.crichq.match.MatchSetUpTest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Live and upload: a match scored with live on and loaded by a viewer, the pitch map and wagon
 * wheel entered for a ball, scoring transferred with a code, and a finished match uploaded from
 * My matches and its report sent, each against the stand-in server.
 */
public class LiveUploadTest extends StandInTest {

    @Test
    public void liveScoringIsSeenByAViewer() throws Exception {
        logIn("scorer@example.com");
        // true leaves live updates ticked, so the scored balls are sent as they happen.
        ScoringActivity scoring = startMatch(true);
        click(scoring.findViewById(R.id.btn_run_1));
        click(scoring.findViewById(R.id.btn_run_2));
        settle();
        // The backend id is the match's id on the server, which the viewer looks up.
        long liveId = CricEngine.getInstance().getMatch().getBackendId();
        scoring.finish();

        MatchActivity viewer = Robolectric.buildActivity(MatchActivity.class,
                new Intent().putExtra(MatchActivity.EXTRA_MATCH_ID, liveId)).setup().get();
        settle();
        // One and then two runs off two balls read "3/0 (0.2 ov)", that is, no full over and two
        // balls.
        assertEquals("3/0 (0.2 ov)", ((TextView) viewer.findViewById(R.id.team_score_view_batting_first)
                .findViewById(R.id.tv_score)).getText().toString());
    }

    @Test
    public void pitchMapAndWagonWheelAreStoredWithTheBall() throws Exception {
        logIn("scorer@example.com");
        // With both inputs on, a scored run opens the 3D input screen for a result instead of
        // recording the ball at once.
        AppManager.getInstance().savePitchMapOn(true);
        AppManager.getInstance().saveWagonWheelOn(true);
        ScoringActivity scoring = startMatch(false);
        click(scoring.findViewById(R.id.btn_run_2));
        Intent request = shadowOf(scoring).getNextStartedActivityForResult().intent;
        InputWorld3dActivity input = Robolectric.buildActivity(InputWorld3dActivity.class, request).setup().get();
        // As the GL thread does once a surface exists, which the host never gives it.
        Field field = BaseWorld3dActivity.class.getDeclaredField("renderer");
        field.setAccessible(true);
        World3dBase renderer = (World3dBase) field.get(input);
        GL10 gl = (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class<?>[] {GL10.class},
                (proxy, method, args) -> method.getReturnType() == String.class ? "Adreno" : null);
        // The surface is 1080 by 1920, which puts the first tap below at its exact centre.
        renderer.onSurfaceChanged(gl, 1080, 1920);
        renderer.onDrawFrame(gl);

        // The middle of the pitch map, then a drive on the wagon wheel.
        input.tapWorld(540, 960);
        // Done accepts the pitch map and moves on to the wagon wheel, which needs a fresh frame
        // drawn before it is tapped.
        shadowOf(input).clickMenuItem(R.id.done);
        renderer.onDrawFrame(gl);
        input.tapWorld(300, 600);
        shadowOf(input).clickMenuItem(R.id.done);
        // Hands the input result back to scoring, which records it on the ball.
        shadowOf(scoring).receiveResult(request, shadowOf(input).getResultCode(), shadowOf(input).getResultIntent());

        // The first action of the first over of the first innings is the ball scored above.
        CEOverActionBall ball = (CEOverActionBall) CricEngine.getInstance().getEngineInnings(0).getOvers().get(0)
                .getActions().get(0);
        assertEquals(2, ball.getRuns());
        assertEquals("{\"back_square\":8,\"bad_bowl\":false,\"pitch_square\":5}", ball.getPitchMap().toJson().toString());
        // The angle is compared within 0.001 radians.
        assertEquals(0.538, ball.getWagonWheel().getHitAngleRads(), 0.001);
    }

    @Test
    public void transferScoringLocksTheMatchWithTheServersCode() throws Exception {
        logIn("scorer@example.com");
        ScoringActivity scoring = startMatch(false);
        click(scoring.findViewById(R.id.btn_run_1));
        shadowOf(scoring).clickMenuItem(R.id.menu_scoring_actions);
        // The actions screen is built straight from scoring's request, so no result goes back to
        // scoring in this test.
        ActionsActivity actions = Robolectric.buildActivity(ActionsActivity.class,
                shadowOf(scoring).getNextStartedActivityForResult().intent).setup().get();
        PreferenceFragment screen = (PreferenceFragment) actions.getFragmentManager().findFragmentById(android.R.id.content);
        Preference transfer = screen.findPreference(actions.getString(R.string.key_transfer_scoring_preference));
        // Calls the transfer preference's click listener directly instead of tapping its row.
        transfer.getOnPreferenceClickListener().onPreferenceClick(transfer);
        click(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE));
        settle();

        Match match = CricEngine.getInstance().getMatch();
        // Every event the engine holds must be on the server before scoring is handed over.
        assertEquals(CricEngine.getInstance().getEventsCount(),
                ((Map<?, ?>) held(heldMatch(match.getBackendId()), "events")).size());
        Map<?, ?> pins = (Map<?, ?>) held(server(), "matches", "transferPins");
        assertEquals(match.getBackendId(), pins.get(match.getTransferCode()));
        assertTrue(DatabaseOrmManager.getInstance().getMatchDao().queryForId(match.getDbId()).isLocked());
        // My matches opens on the Active tab and shows the code.
        MatchesActivity matches = Robolectric.buildActivity(MatchesActivity.class,
                shadowOf(actions).getNextStartedActivity()).setup().get();
        // The code dialog is found by the tag it was shown under, its class name.
        PinDialogFragment pin = (PinDialogFragment) matches.getSupportFragmentManager()
                .findFragmentByTag(PinDialogFragment.class.getName());
        assertEquals(match.getTransferCode(), ((TextView) pin.getDialog().findViewById(R.id.text_pin)).getText().toString());
    }

    @Test
    public void finishedMatchUploadedHoldsItsEventsAndItsReportIsSent() throws Exception {
        logIn("scorer@example.com");
        ScoringActivity scoring = startMatch(false);
        click(scoring.findViewById(R.id.btn_run_1));
        shadowOf(scoring).clickMenuItem(R.id.menu_scoring_actions);
        // Feeds scoring an end-match result as if it came from the actions screen, without
        // building that screen.
        shadowOf(scoring).receiveResult(shadowOf(scoring).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().putExtra(ActionsFragment.RESULT_ACTION, ActionsFragment.Request.REQUEST_END_MATCH));
        // Ending the match starts My matches, where the finished match is tapped and its dialog
        // offers upload.
        finishedMatch(shadowOf(scoring).getNextStartedActivity());
        choose(scoring.getString(R.string.upload_to_crichq));
        settle();
        Match match = CricEngine.getInstance().getMatch();
        // Every engine event must be held on the server once the upload is done.
        assertEquals(CricEngine.getInstance().getEventsCount(),
                ((Map<?, ?>) held(heldMatch(match.getBackendId()), "events")).size());

        // My matches opened again offers the report of the match now on the server.
        MatchesActivity matches = finishedMatch(new Intent().putExtra(MatchesActivity.EXTRA_DEFAULT_TAB, MatchesFragmentPagerAdapter.FINISHED_TAB_POSITION));
        choose(scoring.getString(R.string.menu_match_report));
        MatchReportActivity report = Robolectric.buildActivity(MatchReportActivity.class,
                shadowOf(matches).getNextStartedActivity()).setup().get();
        shadowOf(report).clickMenuItem(R.id.add_recipient);
        AlertDialog add = (AlertDialog) ShadowDialog.getLatestDialog();
        // The add-recipient dialog's custom area holds a LinearLayout with the name field first
        // and the email field second.
        LinearLayout fields = (LinearLayout) ((ViewGroup) add.findViewById(android.support.v7.appcompat.R.id.custom)).getChildAt(0);
        ((EditText) fields.getChildAt(0)).setText("Ann Lee");
        ((EditText) fields.getChildAt(1)).setText("ann@example.com");
        click(add.getButton(AlertDialog.BUTTON_POSITIVE));
        shadowOf(report).clickMenuItem(R.id.send_match_report);
        settle();
        // The recipient is held with its email only.
        assertEquals("[{\"email\":\"ann@example.com\"}]",
                ((JsonNode) ((List<?>) held(heldMatch(match.getBackendId()), "reports")).get(0)).get("recipients").toString());
    }

    /**
     * A two-over match of two three-player sides, set up as a fixture hands it to
     * MatchInformationActivity (live update ticked or unticked there), started with Done, tossed
     * (home bats) and opened by H Ames and H Bell against A Eves, with A Gray keeping.
     */
    private static ScoringActivity startMatch(boolean live) throws Exception {
        MatchType type = oversMatchType("Two overs", 2);
        DatabaseOrmManager.getInstance().getMatchTypeDao().createOrUpdate(type);
        // Club, ground and teams are stored before the match refers to them.
        Club club = saved(new Club("Club"));
        Match match = new Match();
        match.setMatchTypeTemplate(type);
        match.setGround(saved(new Ground("Oval", 0, 0, 0, "")));
        match.setHomeTeam(team(new MatchTeam("Home", saved(new Team("Home", club))), "Ames", "Bell", "Cook"));
        match.setAwayTeam(team(new MatchTeam("Away", saved(new Team("Away", club))), "Eves", "Ford", "Gray"));
        // The match is added to the manager and not saved; the set-up screen below loads it by its
        // key.
        SyncableEntityManager.getInstance().addEntity(match);
        MatchInformationActivity setUp = Robolectric.buildActivity(MatchInformationActivity.class, new Intent()
                .putExtra(MatchInformationActivity.EXTRA_MATCH_KEY, match.generateKey())).setup().get();
        if (!live) {
            // The live-update box is behind "show more"; one click unticks it.
            click(setUp.findViewById(R.id.button_show_more));
            click(setUp.findViewById(R.id.checkBox_live_update));
        }
        shadowOf(setUp).clickMenuItem(R.id.done);
        ScoringActivity scoring = Robolectric.buildActivity(ScoringActivity.class,
                shadowOf(setUp).getNextStartedActivity()).setup().get();

        click(scoring.findViewById(R.id.btn_start_innings));
        answer(scoring, TossActivity.class, toss -> {
            tap(toss, R.string.key_toss_team_1_preference);
            // Team 1 (Home) wins the toss and bats.
            tap(toss, R.string.key_elected_to_bat_preference);
            shadowOf(toss).clickMenuItem(R.id.done);
        });
        pick(scoring, "Ames");
        pick(scoring, "Bell");
        // Ames and Bell open and Eves bowls; no keeper is picked, since team() has already set
        // one.
        pick(scoring, "Eves");
        return scoring;
    }

    private static <T extends SyncableEntity> T saved(T entity) {
        // Each entity is made local before it is saved, and the entity itself is returned, not its
        // key.
        entity.newLocalEntity();
        SyncableEntityManager.getInstance().saveEntity(entity);
        return entity;
    }

    private static MatchTeam team(MatchTeam team, String... lastNames) {
        for (String lastName : lastNames) {
            MatchPlayer player = new MatchPlayer();
            // The first name is the side name's first letter, giving "H Ames" and "A Eves".
            player.setFirstName(team.getName().substring(0, 1));
            player.setLastName(lastName);
            player.setMatchTeam(team);
            team.addPlayer(player);
        }
        // The keeper is the third player in getMatchPlayers' order: Cook for Home and Gray for
        // Away with the names given here.
        team.setKeeper(player(team, 2));
        return team;
    }

    private static MatchPlayer player(MatchTeam team, int index) {
        // Fewer than three players makes index 2 throw.
        return team.getMatchPlayers().toArray(new MatchPlayer[0])[index];
    }

    /**
     * Opens My matches with the intent (on the Finished tab) and taps its one match.
     */
    private static MatchesActivity finishedMatch(Intent intent) {
        MatchesActivity matches = Robolectric.buildActivity(MatchesActivity.class, intent).setup().get();
        for (Fragment fragment : matches.getSupportFragmentManager().getFragments()) {
            // Only row 0 is tapped, so this expects the finished match to be the only one listed;
            // if the tab is absent nothing is tapped.
            if (fragment instanceof FinishedMatchesFragment) {
                ((FinishedMatchesFragment) fragment).getListView().performItemClick(null, 0, 0);
            }
        }
        return matches;
    }

    /**
     * Taps the item of the latest list dialog that reads the label.
     */
    private static void choose(String label) {
        ListView items = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        for (int i = 0; i < items.getCount(); i++) {
            // Items are compared by their toString text, and every match is clicked.
            if (label.equals(items.getItemAtPosition(i).toString())) {
                items.performItemClick(null, i, i);
            }
        }
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    private static Object server() throws Exception {
        Field field = StandInTest.class.getDeclaredField("server");
        field.setAccessible(true);
        // server is a static field of StandInTest, so it is read with a null instance.
        return field.get(null);
    }

    /** The stand-in server's record of the match with this id. */
    private static Object heldMatch(long id) throws Exception {
        // The map is looked up with the id boxed as a Long, so its keys must be Longs for a hit.
        return ((Map<?, ?>) held(server(), "matches", "matches")).get(id);
    }

    /** What the stand-in holds under a path of field names. */
    private static Object held(Object from, String... names) throws Exception {
        for (String name : names) {
            // getDeclaredField finds only fields declared on the object's own class, not inherited
            // ones, and throws NoSuchFieldException for any other name.
            Field field = from.getClass().getDeclaredField(name);
            field.setAccessible(true);
            from = field.get(from);
        }
        return from;
    }
}
