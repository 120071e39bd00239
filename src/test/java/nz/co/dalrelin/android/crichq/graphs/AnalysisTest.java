/*
 * Robolectric tests that score a one-over match through the CricEngine event stream, save it with
 * DatabaseOrmManager, then open the screens that show it and compare their visible texts with
 * exact strings. Each test logs in, builds the match with scoreMatch, then walks from screen to
 * screen: it clicks, and rebuilds the next activity from the intent the previous one started,
 * because Robolectric records started activities rather than launching them. texts flattens a view
 * tree into strings for the assertions, and drawn reads the 3D viewer's renderer by reflection.
 * The engine and the database are shared instances used by every step, so scoreMatch must run
 * before any screen is opened.
 */
package nz.co.dalrelin.android.crichq.graphs;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import nz.co.dalrelin.android.crichq.R;
import nz.co.dalrelin.android.crichq.StandInTest;
import nz.co.dalrelin.android.crichq.account.AppManager;
import nz.co.dalrelin.android.crichq.club.Club;
import nz.co.dalrelin.android.crichq.database.DatabaseOrmManager;
import nz.co.dalrelin.android.crichq.entity.SyncableEntity;
import nz.co.dalrelin.android.crichq.engine.CEConstants;
import nz.co.dalrelin.android.crichq.engine.CEConstants.CEExtraBallType;
import nz.co.dalrelin.android.crichq.engine.CricEngine;
import nz.co.dalrelin.android.crichq.engine.events.CEBallEvent;
import nz.co.dalrelin.android.crichq.engine.events.CEEndInningsEvent;
import nz.co.dalrelin.android.crichq.engine.events.CEEndMatchEvent;
import nz.co.dalrelin.android.crichq.engine.events.CEExtraBallEvent;
import nz.co.dalrelin.android.crichq.engine.events.CESetCaptainEvent;
import nz.co.dalrelin.android.crichq.engine.events.CESetKeeperEvent;
import nz.co.dalrelin.android.crichq.engine.events.CESetPlayerEvent;
import nz.co.dalrelin.android.crichq.engine.events.CESetTeamEvent;
import nz.co.dalrelin.android.crichq.engine.events.CEStartInningsEvent;
import nz.co.dalrelin.android.crichq.engine.events.CEStartMatchEvent;
import nz.co.dalrelin.android.crichq.engine.events.CEWicketEvent;
import nz.co.dalrelin.android.crichq.engine.events.CEWicketFielder;
import nz.co.dalrelin.android.crichq.engine.events.highperformance.CEBoundaryRopeRegressionEvent;
import nz.co.dalrelin.android.crichq.engine.events.highperformance.CEPlayerOrder;
import nz.co.dalrelin.android.crichq.engine.events.highperformance.CESetBattingOrderEvent;
import nz.co.dalrelin.android.crichq.graphs.scorecard.NetworkScorecardActivity;
import nz.co.dalrelin.android.crichq.graphs.scorecard.ScorecardActivity;
import nz.co.dalrelin.android.crichq.ground.Ground;
import nz.co.dalrelin.android.crichq.match.live.LiveManager;
import nz.co.dalrelin.android.crichq.match.model.Match;
import nz.co.dalrelin.android.crichq.match.model.MatchPlayer;
import nz.co.dalrelin.android.crichq.match.model.MatchResult;
import nz.co.dalrelin.android.crichq.match.model.MatchTeam;
import nz.co.dalrelin.android.crichq.match.score.ScoringActivity;
import nz.co.dalrelin.android.crichq.match.view.FinishedMatchesFragment;
import nz.co.dalrelin.android.crichq.match.view.MatchesActivity;
import nz.co.dalrelin.android.crichq.match.view.MatchesFragmentPagerAdapter;
import nz.co.dalrelin.android.crichq.matchtype.MatchType;
import nz.co.dalrelin.android.crichq.pitchmapandwagonwheel.OfflineViewWorld3dActivity;
import nz.co.dalrelin.android.crichq.pitchmapandwagonwheel.PitchMap;
import nz.co.dalrelin.android.crichq.pitchmapandwagonwheel.WagonWheel;
import nz.co.dalrelin.android.crichq.team.Team;
import nz.co.dalrelin.android.crichq.util.SyncableEntityManager;

import static android.os.Looper.getMainLooper;
import static nz.co.dalrelin.android.crichq.engine.CEConstants.CEBallBoundaryType.CE_BALL_BOUNDARY_FOUR;
import static nz.co.dalrelin.android.crichq.engine.CEConstants.CEBallBoundaryType.CE_BALL_BOUNDARY_NONE;
import static nz.co.dalrelin.android.crichq.engine.CEConstants.CEBallBoundaryType.CE_BALL_BOUNDARY_SIX;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * A one-over match scored on this device, looked at as its scorer does from My matches' Finished
 * tab (scorecard, match info, analysis, 3D viewer), and as a viewer gets its scorecard from the
 * server while it is live. The graph values are checked in CricEngineTest.
 */
public class AnalysisTest extends StandInTest {

    @Test
    public void finishedMatchScorecardShowsBattingExtrasTotalAndBowling() throws Exception {
        ScorecardActivity card = openFinishedScorecard();

        // The numbers trace back to scoreMatch. The total is 4 + 1 wide + 2 from the no ball + 2
        // byes + 0 + 1 + 0 + 6 = 16. The bowler is charged 14 because the 2 byes are not his.
        // Ames's 11 off 4 balls gives a strike rate of 11 / 4 × 100 = 275.00. The wicket falls at
        // 9 on the third legal ball, hence 1-9 at 0.3 ov.
        assertEquals("[Club, Home, Batsman, R, B, 4s, 6s, SR, H Ames*, not out, 11, 4, 1, 1, 275.00, "
                + "H Bell, run out (A Gray/A Hill†), 0, 2, 0, 0, 0.00, H Cook, not out, 1, 1, 0, 0, 100.00, "
                + "Extras, 4 (b 2, wd 1, nb 1), Total, 16/1, 1.0 overs, 16.00 RPO, Fall of wickets, 1-9 (H Bell, 0.3 ov), "
                + "Did not bat, H Dunn†, Bowler, O, M, R, W, Econ, Ext, Avg, A Ford, 1.0, 0, 14, 0, 14.00, (1w, 1nb), -]",
                texts(card.findViewById(R.id.pager)).toString());
    }

    @Test
    public void matchInfoAndAnalysisOfTheFinishedMatch() throws Exception {
        ScorecardActivity card = openFinishedScorecard();

        List<String> info = texts(navigate(card, R.id.nav_btn_match_info, MatchInfoActivity.class));
        // Empty strings stay in the list, so the ground's empty location shows as an empty entry.
        // The sublist from "Ground" up to "Competition" drops the texts before and after it.
        assertEquals("[Ground, Oval, Location, , Match type, One over, Match officials, , Scorer, scorer ]",
                info.subList(info.indexOf("Ground"), info.indexOf("Competition")).toString());
        List<String> analysis = texts(navigate(card, R.id.nav_btn_match_analysis, MatchAnalysisActivity.class));
        // Runs from boundaries is 4 + 6 = 10 of 16, which rounds to 63%. The partnerships are 9
        // before the run out and 7 (1 + 0 + 6) after it. The first text is dropped before
        // comparing.
        assertEquals("[Club, Home 16-1, Club, Away, Dot balls faced, 1 (14%), 0 (0%), Maidens faced, 0 (0%), 0 (0%), "
                + "Wides and no balls faced, 2 (25%), 0 (0%), Runs from boundaries, 10 (63%), 0 (0%), "
                + "Highest partnerships, 9, 7, 0, 0, Highest scores, 11, 1, 0, 0]",
                analysis.subList(1, analysis.size()).toString());
    }

    /**
     * The wagon wheel opens and filters with the spinners selecting on layout, as on a device.
     */
    @Test
    public void viewer3dDrawsTheRecordedShotsAndFiltersThem() throws Exception {
        ScorecardActivity card = openFinishedScorecard();
        OfflineViewWorld3dActivity viewer = (OfflineViewWorld3dActivity) navigate(card, R.id.nav_btn_wagon_wheel,
                OfflineViewWorld3dActivity.class);
        // The data loads asynchronously, so waitFor polls isDataLoaded before the renderer's lines
        // are read.
        waitFor("3D data", viewer::isDataLoaded);
        // The dot ball was given angle 0, so shot left it a pitch map but no wagon wheel. That
        // gives four pitch map lines against three wagon wheel lines.
        assertEquals("wagon wheel [4, 1, 6], pitch map [4, 1, 0, 6]", drawn(viewer));

        // Toggling Four and then Six narrows the renderer's current filter to boundary shots only.
        click(viewer.findViewById(R.id.tbtnFour));
        click(viewer.findViewById(R.id.tbtnSix));
        assertEquals("wagon wheel [4, 6], pitch map [4, 6]", drawn(viewer));

        // All resets the run filter before Other opens the player picker, whose list is read from
        // the latest dialog.
        click(viewer.findViewById(R.id.tbtnAll));
        click(viewer.findViewById(R.id.tbtnOther));
        ListView players = ShadowDialog.getLatestDialog().findViewById(R.id.listPlayers);
        assertEquals("[All, Hana Ames, Hana Bell, Hana Cook]", texts(players).toString());
        // Clicking the row at position 1 filters the lines by player, leaving only the line worth
        // 1 run.
        shadowOf(players).performItemClick(1);
        assertEquals("wagon wheel [1], pitch map [1]", drawn(viewer));
    }

    /**
     * The scorer's device sends the match live; a viewer's scorecard comes from the server.
     */
    @Test
    public void networkScorecardShowsTheLiveMatchFromTheServer() throws Exception {
        logIn("scorer@club.test");
        Match match = scoreMatch(false);
        // The scoring screen is opened with the saved match's database id as its extra.
        Robolectric.buildActivity(ScoringActivity.class, new Intent().putExtra(ScoringActivity.EXTRA_MATCH_ID,
                match.getDbId())).setup();
        settle();
        // Advancing the main looper clock by LiveManager.UPDATE_INTERVAL lets work scheduled for
        // that interval fall due. The settle calls around it let the resulting work finish.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(LiveManager.UPDATE_INTERVAL));
        settle();

        // As the match centre's scorecard button shares the match when the engine has not loaded it
        AppManager.getInstance().setCurrentMatch(match);
        Activity scorecard = Robolectric.buildActivity(NetworkScorecardActivity.class).setup().get();
        settle();
        List<String> card = texts(scorecard.findViewById(R.id.linearLayout_scorecards));
        // Names here are in full rather than as initials as on the offline scorecard, and the
        // comparison stops at the total, "16/1".
        assertEquals("[Club, Home, Batsman, R, B, 4s, 6s, SR, Hana Ames, not out, 11, 4, 1, 1, 275.00, "
                + "Hana Bell, run out (A Gray/A Hill†), 0, 2, 0, 0, 0.00, Hana Cook, not out, 1, 1, 0, 0, 100.00, "
                + "Extras, 4 (b 2, wd 1, nb 1), Total, 16/1]", card.subList(0, card.indexOf("16/1") + 1).toString());
        // The last eight texts are the one bowling row, the same figures as on the offline
        // scorecard.
        assertEquals("[Ari Ford, 1.0, 0, 14, 0, 14.00, (1w, 1nb), -]", card.subList(card.size() - 8, card.size()).toString());
    }

    // ---------------------------------------------------------------------------------------------

    /**
     * Logs in, scores and finishes the match, and views it from My matches' Finished tab.
     */
    private ScorecardActivity openFinishedScorecard() throws Exception {
        logIn("scorer@club.test");
        scoreMatch(true);
        // Reinitialising the engine with an empty Match means the screens opened next start from
        // an engine that no longer holds the scored match.
        CricEngine.getInstance().init(new Match());
        // EXTRA_DEFAULT_TAB opens the pager directly on the Finished tab.
        MatchesActivity matches = Robolectric.buildActivity(MatchesActivity.class, new Intent().putExtra(
                MatchesActivity.EXTRA_DEFAULT_TAB, MatchesFragmentPagerAdapter.FINISHED_TAB_POSITION)).setup().get();
        // Only the Finished tab's fragment is clicked, and its row 0 is the one match just
        // finished.
        for (Fragment tab : matches.getSupportFragmentManager().getFragments()) {
            if (tab instanceof FinishedMatchesFragment) shadowOf(((FinishedMatchesFragment) tab).getListView()).performItemClick(0);
        }
        // Clicking the match opens a choice dialog. Its first entry starts the scorecard, and the
        // intent it recorded is then used to build ScorecardActivity.
        shadowOf(((AlertDialog) ShadowDialog.getLatestDialog()).getListView()).performItemClick(0);
        return Robolectric.buildActivity(ScorecardActivity.class, shadowOf(matches).getNextStartedActivity()).setup().get();
    }

    /** Taps a button of the screen's navigation bar and opens the screen it starts. */
    private static Activity navigate(Activity from, int button, Class<? extends Activity> screen) {
        click(from.findViewById(button));
        // The activity the button started is not launched by Robolectric, so it is built and set
        // up here from the recorded intent.
        return Robolectric.buildActivity(screen, shadowOf(from).getNextStartedActivity()).setup().get();
    }

    /**
     * Saves and scores a one-over match as the set-up and scoring screens push it (see
     * CricEngineTest): A Ford to H Ames four,
     * wide, no ball with 1 run, H Bell 2 byes, H Bell run out by A Gray and A Hill the keeper, H Cook
     * single, H Ames dot, H Ames six; the scoring shots with the pitch map and wagon wheel of the 3D
     * input. A finished match then ends its innings and the match and is saved finished; a live
     * one has its club and teams on the server, saved as their editors save them (a second apart:
     * a temporary id is the time in seconds).
     */
    private static Match scoreMatch(boolean finish) throws Exception {
        CricEngine engine = CricEngine.getInstance();
        DatabaseOrmManager db = DatabaseOrmManager.getInstance();
        MatchType type = oversMatchType("One over", 1);
        Club club = new Club("Club");
        MatchTeam[] teams = {new MatchTeam("Home", new Team("Home", club)), new MatchTeam("Away", new Team("Away", club))};
        // A finished match only puts its club in the local database. A live match saves the club
        // and both teams as syncable entities, so that they exist on the server too.
        if (finish) {
            db.getClubDao().createOrUpdate(club);
        } else {
            for (SyncableEntity entity : new SyncableEntity[] {club, teams[0].getTeam(), teams[1].getTeam()}) {
                // Without the pause, two entities saved within the same second would get the same
                // time-based temporary id.
                Thread.sleep(1000);
                entity.newLocalEntity();
                SyncableEntityManager.getInstance().saveEntity(entity);
                // settle lets each save finish before the next entity gets its id.
                settle();
            }
        }
        Match match = new Match();
        match.setMatchTypeTemplate(type);
        match.setGround(new Ground("Oval", 0, 0, 0, ""));
        match.setHomeTeam(teams[0]);
        match.setAwayTeam(teams[1]);
        db.getMatchDao().createOrUpdate(match);
        MatchPlayer[][] sides = {new MatchPlayer[4], new MatchPlayer[4]};
        // Row 0 of each name array is the side's first name and the rest are last names. So side
        // t, player i is names[t][0] plus names[t][i + 1]; for example home[1] is Hana Bell.
        String[][] names = {{"Hana", "Ames", "Bell", "Cook", "Dunn"}, {"Ari", "Eves", "Ford", "Gray", "Hill"}};
        for (int t = 0; t < 2; t++) {
            for (int i = 0; i < 4; i++) {
                MatchPlayer player = sides[t][i] = new MatchPlayer();
                player.setFirstName(names[t][0]);
                player.setLastName(names[t][i + 1]);
                player.setMatchTeam(teams[t]);
                teams[t].addPlayer(player);
                db.getMatchPlayerDao().createOrUpdate(player);
            }
            // Player 0 captains and player 3 keeps. This gives H Ames* and H Dunn† on the
            // scorecard, and A Hill† in the run out.
            teams[t].setCaptain(sides[t][0]);
            teams[t].setKeeper(sides[t][3]);
        }
        // Events go in the order the set-up screens push them: match type, teams, players,
        // captains, keepers, boundary rope, start, then one batting order per side in player
        // order.
        engine.init(match);
        engine.pushEvent(type.toEngineEvent());
        engine.pushEvent(new CESetTeamEvent(teams[0], true));
        engine.pushEvent(new CESetTeamEvent(teams[1], false));
        for (MatchPlayer[] side : sides) for (MatchPlayer player : side) engine.pushEvent(new CESetPlayerEvent(player));
        for (MatchTeam team : teams) engine.pushEvent(new CESetCaptainEvent(team.getCaptain(), team));
        for (MatchTeam team : teams) engine.pushEvent(new CESetKeeperEvent(team.getKeeper()));
        engine.pushEvent(new CEBoundaryRopeRegressionEvent(match.getBoundaryRopeRegression()));
        engine.pushEvent(new CEStartMatchEvent());
        for (MatchPlayer[] side : sides) {
            List<CEPlayerOrder> order = new ArrayList<>();
            for (MatchPlayer player : side) order.add(new CEPlayerOrder(player.getEngineId()));
            engine.pushEvent(new CESetBattingOrderEvent(order));
        }
        MatchPlayer[] home = sides[0];
        MatchPlayer[] away = sides[1];
        // Ames and Bell open for Home. away[1] is Ford, the bowler charged on the scorecard, and
        // away[3] is Hill.
        engine.pushEvent(new CEStartInningsEvent(teams[0], teams[1], home[0], home[1], away[1], away[3]));

        engine.pushEvent(shot(new CEBallEvent(CE_BALL_BOUNDARY_FOUR, 4), 0.5f, 3));
        engine.pushEvent(new CEExtraBallEvent(CE_BALL_BOUNDARY_NONE, 0, 0, CEExtraBallType.CE_EXTRA_WIDE));
        engine.pushEvent(new CEExtraBallEvent(CE_BALL_BOUNDARY_NONE, 1, 0, CEExtraBallType.CE_EXTRA_NO_BALL));
        engine.pushEvent(new CEExtraBallEvent(CE_BALL_BOUNDARY_NONE, 0, 2, CEExtraBallType.CE_EXTRA_BYE));
        // The run out of Bell credits away[2] (Gray) and away[3] (Hill). It uses the third legal
        // ball, after the four and the byes, so the wicket falls at 0.3 overs.
        engine.pushEvent(new CEWicketEvent(CE_BALL_BOUNDARY_NONE, 0, 0, CEExtraBallType.CE_EXTRA_NO_EXTRA,
                CEConstants.CEWicketType.CE_WICKET_RUN_OUT, home[1],
                Arrays.asList(new CEWicketFielder(away[2].getEngineId()), new CEWicketFielder(away[3].getEngineId()))));
        // Cook, the next batsman, is set on the engine directly after the wicket and before the
        // next ball is pushed.
        engine.setBatsman(home[2], true);
        // After the single, Ames faces the dot ball and the six, so he ends on 11 off 4 balls and
        // Cook on 1 off 1.
        engine.pushEvent(shot(new CEBallEvent(CE_BALL_BOUNDARY_NONE, 1), 2.5f, 5));
        engine.pushEvent(shot(new CEBallEvent(CE_BALL_BOUNDARY_NONE, 0), 0, 4));
        engine.pushEvent(shot(new CEBallEvent(CE_BALL_BOUNDARY_SIX, 6), 4f, 6));
        if (finish) {
            // Only a finished match ends its innings and the match. The live one stays in progress
            // for ScoringActivity to send.
            engine.pushEvent(new CEEndInningsEvent(CEConstants.CEEndInningsType.CE_END_INNINGS_FINISHED_OVERS));
            engine.pushEvent(new CEEndMatchEvent(new MatchResult().getCategoryId()));
            // The finished status is set and the match is saved a second time so that the Finished
            // tab lists it.
            match.setStatus(CEConstants.CE_MATCH_STATE_FINISHED);
            db.getMatchDao().createOrUpdate(match);
        }
        return match;
    }

    /** The ball with the pitch map, and for a hit (angle above 0) the wagon wheel, of the 3D input. */
    private static CEBallEvent shot(CEBallEvent ball, float angle, int pitchSquare) {
        ball.setPitchMap(new PitchMap(pitchSquare, 3, false));
        // Every ball gets a pitch map, but an angle of 0 leaves the wagon wheel unset, as for the
        // dot ball.
        if (angle > 0) ball.setWagonWheel(new WagonWheel(angle, 0.5f, 0.5f, 0.8f, WagonWheel.WagonWheelType.NORMAL));
        return ball;
    }

    /**
     * The runs of the lines the viewer handed its renderer that the renderer's filter lets it draw
     * (the host has no OpenGL to draw them).
     */
    private static String drawn(OfflineViewWorld3dActivity viewer) throws Exception {
        Object renderer = viewer.getRenderer();
        // currentFilter and shouldFilterLine are private, so they are reached by reflection.
        // shouldFilterLine is invoked with a null target and takes the filter and one line; a true
        // result counts that line as drawn.
        Field filter = renderer.getClass().getDeclaredField("currentFilter");
        filter.setAccessible(true);
        Method shown = null;
        // The method is found by name among the declared methods, so its parameter types need not
        // be spelt out here.
        for (Method method : renderer.getClass().getDeclaredMethods()) {
            if (method.getName().equals("shouldFilterLine")) shown = method;
        }
        shown.setAccessible(true);
        List<String> views = new ArrayList<>();
        // "WW" and "PM" complete the field names linesToAddWW and linesToAddPM: the wagon wheel
        // and pitch map lines handed to the renderer.
        for (String view : new String[] {"WW", "PM"}) {
            Field lines = renderer.getClass().getDeclaredField("linesToAdd" + view);
            lines.setAccessible(true);
            List<Integer> runs = new ArrayList<>();
            for (Object line : (List<?>) lines.get(renderer)) {
                // getRuns is looked up on each line's own class, since the line type is only
                // reached through the renderer's list.
                Method getRuns = line.getClass().getDeclaredMethod("getRuns");
                getRuns.setAccessible(true);
                if ((Boolean) shown.invoke(null, filter.get(renderer), line)) runs.add((Integer) getRuns.invoke(line));
            }
            views.add((view.equals("WW") ? "wagon wheel " : "pitch map ") + runs);
        }
        return String.join(", ", views);
    }

    /** The texts of the view and the views in it, in layout order. */
    private static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        // A TextView, buttons included, adds its own text before any children are visited, giving
        // a depth-first, pre-order list. Empty texts are kept, which keeps positions stable for
        // the sublists in the tests.
        if (view instanceof TextView) texts.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
        }
        return texts;
    }

    private static List<String> texts(Activity screen) {
        // android.R.id.content is the root of the activity's own layout, so texts outside the
        // content view are left out.
        return texts(screen.findViewById(android.R.id.content));
    }
}
