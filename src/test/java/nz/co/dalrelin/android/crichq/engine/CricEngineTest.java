/*
 * Drives the singleton CricEngine through a match of two overs and reads the results back out.
 * startMatch saves the match, teams and players and pushes the set-up events. playTwoOvers scores
 * the first innings and records the engine's status after each step in states. engine, match,
 * teams, home, away and states are shared between these helpers and the assertions, so every test
 * calls startMatch first. scoreboard, batting and bowling render engine state as strings, so one
 * assertion compares a whole snapshot.
 */
package nz.co.dalrelin.android.crichq.engine;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

import com.androidplot.xy.XYSeries;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import nz.co.dalrelin.android.crichq.AppTest;
import nz.co.dalrelin.android.crichq.R;
import nz.co.dalrelin.android.crichq.club.Club;
import nz.co.dalrelin.android.crichq.database.DatabaseOrmManager;
import nz.co.dalrelin.android.crichq.engine.CEConstants.CEExtraBallType;
import nz.co.dalrelin.android.crichq.engine.actions.CEOverAction;
import nz.co.dalrelin.android.crichq.engine.actions.CEOverActionBall;
import nz.co.dalrelin.android.crichq.engine.events.CEAuditModifyBallEvent;
import nz.co.dalrelin.android.crichq.engine.events.CEAuditModifyBallEvent.AuditChangeBatsmanType;
import nz.co.dalrelin.android.crichq.engine.events.CEBallEvent;
import nz.co.dalrelin.android.crichq.engine.events.CEEndInningsEvent;
import nz.co.dalrelin.android.crichq.engine.events.CEEndOverEvent;
import nz.co.dalrelin.android.crichq.engine.events.CEEvent;
import nz.co.dalrelin.android.crichq.engine.events.CEExtraBallEvent;
import nz.co.dalrelin.android.crichq.engine.events.CESetCaptainEvent;
import nz.co.dalrelin.android.crichq.engine.events.CESetKeeperEvent;
import nz.co.dalrelin.android.crichq.engine.events.CESetPlayerEvent;
import nz.co.dalrelin.android.crichq.engine.events.CESetTeamEvent;
import nz.co.dalrelin.android.crichq.engine.events.CEStartInningsEvent;
import nz.co.dalrelin.android.crichq.engine.events.CEStartMatchEvent;
import nz.co.dalrelin.android.crichq.engine.events.CEUndoEvent;
import nz.co.dalrelin.android.crichq.engine.events.CEWicketEvent;
import nz.co.dalrelin.android.crichq.engine.events.CEWicketFielder;
import nz.co.dalrelin.android.crichq.engine.events.highperformance.CEBoundaryRopeRegressionEvent;
import nz.co.dalrelin.android.crichq.engine.events.highperformance.CEPlayerOrder;
import nz.co.dalrelin.android.crichq.engine.events.highperformance.CESetBattingOrderEvent;
import nz.co.dalrelin.android.crichq.engine.stats.gamestats.CEInningsStats;
import nz.co.dalrelin.android.crichq.engine.stats.gamestats.CEOver;
import nz.co.dalrelin.android.crichq.engine.stats.playerstats.CEBatsmanStats;
import nz.co.dalrelin.android.crichq.engine.stats.playerstats.CEBowlerStats;
import nz.co.dalrelin.android.crichq.graphs.MultiTouchPlot;
import nz.co.dalrelin.android.crichq.graphs.MvpGraphActivity;
import nz.co.dalrelin.android.crichq.graphs.PerOverBaseGraphActivity;
import nz.co.dalrelin.android.crichq.graphs.WicketSimpleXYSeries;
import nz.co.dalrelin.android.crichq.graphs.manhattan.ManhattanGraphActivity;
import nz.co.dalrelin.android.crichq.graphs.rpo.RpoGraphActivity;
import nz.co.dalrelin.android.crichq.graphs.runworm.RunWormGraphActivity;
import nz.co.dalrelin.android.crichq.ground.Ground;
import nz.co.dalrelin.android.crichq.match.model.Match;
import nz.co.dalrelin.android.crichq.match.model.MatchPlayer;
import nz.co.dalrelin.android.crichq.match.model.MatchTeam;
import nz.co.dalrelin.android.crichq.match.server.BatsmanStats;
import nz.co.dalrelin.android.crichq.match.server.BowlerStats;
import nz.co.dalrelin.android.crichq.match.server.EngineScorecardInnings;
import nz.co.dalrelin.android.crichq.matchtype.MatchType;
import nz.co.dalrelin.android.crichq.team.Team;
import nz.co.dalrelin.android.crichq.util.FixedBannerAdRecyclerAdapter;

import static nz.co.dalrelin.android.crichq.engine.CEConstants.CEBallBoundaryType.CE_BALL_BOUNDARY_FOUR;
import static nz.co.dalrelin.android.crichq.engine.CEConstants.CEBallBoundaryType.CE_BALL_BOUNDARY_NONE;
import static nz.co.dalrelin.android.crichq.engine.CEConstants.CEBallBoundaryType.CE_BALL_BOUNDARY_SIX;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The scoring engine driven as the app drives it: match set-up events as MatchInformationActivity
 * pushes them, then the balls, extras and wicket of two six-ball overs as the scoring screen
 * pushes them, read back through the Java classes that parse the engine's output.
 */
public class CricEngineTest extends AppTest {

    /**
     * startMatch reinitialises this one engine with init for each test's match.
     */
    private CricEngine engine;
    private Match match;
    /**
     * teams[0] is the home side, which bats first. home and away hold players in creation order:
     * home[0] Ames and home[1] Bell open, away[0] Eves bowls first and away[1] Ford takes the
     * catch.
     */
    private MatchTeam[] teams;
    private MatchPlayer[] home;
    private MatchPlayer[] away;
    /** The engine's match status after each event of the innings. */
    private final List<Integer> states = new ArrayList<>();

    @Test
    public void twoOversGiveScoreFiguresStrikeAndStates() {
        startMatch();
        assertEquals(CEConstants.CE_MATCH_STATE_IN_PROGRESS, engine.getMatchStatus());
        playTwoOvers();

        // Seventeen entries: one per pushed event, plus the two added after setBatsman and
        // setBowler. The status is 12 right after the wicket and 14 right after the end of the
        // over, and it is back at 2 once setBatsman and setBowler have run.
        assertEquals(Arrays.asList(2, 2, 2, 2, 2, 2, 12, 2, 2, 14, 2, 2, 2, 2, 2, 2, 2), states);
        List<CEOver> overs = engine.getEngineInnings(0).getOvers();
        // Eight actions in over 1 because the wide and the no-ball are not legal balls. The single
        // moves the strike to Bell, the run off the no-ball moves it back to Ames, and the two
        // byes, an even number, keep him on strike until he is out and Cook replaces him.
        assertEquals("[H Ames, H Bell, H Bell, H Bell, H Ames, H Ames, H Ames, H Cook]", facing(overs.get(0)));
        // Bell faces first in over 2 because Cook's two kept Cook on strike and the end of the
        // over then swapped ends.
        assertEquals("[H Bell, H Cook, H Cook, H Cook, H Bell, H Bell]", facing(overs.get(1)));
        CEInningsStats stats = engine.getEngineInningsStats(0);
        // Over 1 makes 1 + 4 + 1 wide + 1 no-ball + 1 off the bat + 2 byes + 2 = 12, and over 2
        // makes 1 + 6 + 1 + 2 = 10, so 22. Extras are the wide, the no-ball and the 2 byes, which
        // is 4.
        assertEquals("22/1 in 2.0, extras 4", stats.getRuns() + "/" + stats.getWickets() + " in " + stats.getOvers()
                + "." + stats.getOverBallsFaced() + ", extras " + stats.getExtraPoints());
        // Bell's 8 off 5 counts the no-ball he scored from as a ball faced but not the wide;
        // Ames's byes count as a ball faced but add no runs of his own.
        assertEquals("[H Ames 1 (4) out, H Bell 8 (5) 4s 1, H Cook 9 (4) 6s 1]", batting());
        // Eves concedes 10 of the over's 12 because the two byes are not charged to the bowler,
        // while the wide and the no-ball with its run are.
        assertEquals("[A Eves 1.0-0-10-1 (1w, 1nb), A Ford 1.0-0-10-0 -]", bowling());

        // Ending the innings moves the active index on to 1, while innings 0 keeps its END state
        // and the reason it ended.
        engine.pushEvent(new CEEndInningsEvent(CEConstants.CEEndInningsType.CE_END_INNINGS_FINISHED_OVERS));
        assertEquals(CEConstants.CE_MATCH_STATE_WAITING_FOR_INNINGS, engine.getMatchStatus());
        assertEquals(1, engine.getActiveInningsIndex());
        assertEquals(CEConstants.CEInningsState.CE_INNINGS_STATE_END, engine.getInningsStateByInningsIndex(0));
        assertEquals(CEConstants.CEEndInningsType.CE_END_INNINGS_FINISHED_OVERS, engine.getEndInningsType(0));
    }

    @Test
    public void undoRestoresTheStateBeforeTheLastBall() {
        startMatch();
        playTwoOvers();
        // played is taken after the last ball, Bell's two, which the undo then removes.
        String played = scoreboard();

        engine.pushEvent(new CEUndoEvent());
        CEInningsStats stats = engine.getEngineInningsStats(0);
        // Removing the last ball takes off its 2 runs and one legal ball, from 22 in 2.0 to 20 in
        // 1.5, and leaves Bell on strike.
        assertEquals("20/1 in 1.5", stats.getRuns() + "/" + stats.getWickets() + " in " + stats.getOvers() + "."
                + stats.getOverBallsFaced());
        assertEquals("[H Ames 1 (4) out, H Bell 6 (4) 4s 1, H Cook 9 (4) 6s 1]", batting());
        assertEquals(home[1].getEngineId(), engine.getFacingBatsmanEngineId());
        assertEquals(CEConstants.CE_MATCH_STATE_IN_PROGRESS, engine.getMatchStatus());

        // Re-scoring the same ball must bring back exactly the earlier snapshot, compared as one
        // whole string.
        engine.pushEvent(new CEBallEvent(CE_BALL_BOUNDARY_NONE, 2));
        assertEquals(played, scoreboard());
    }

    @Test
    public void auditModifyOfAPastBallRecomputesTheInnings() {
        startMatch();
        playTwoOvers();
        makeSecondOversSingleATwo();

        // H Bell keeps the strike, so the six and the rest of the over are scored to him.
        assertEquals("[H Bell, H Bell, H Bell, H Bell, H Cook, H Cook]", facing(engine.getEngineInnings(0).getOvers().get(1)));
        // Turning the opening single of over 2 into a two adds one run, 22 to 23.
        assertEquals(23, engine.getEngineInningsStats(0).getRuns());
        // Recomputed from the changed ball on: Bell has 5 from over 1 plus 2, 0, 6 and 1, which is
        // 14 off 6; Cook keeps his 2 from over 1 and the last ball's 2, which is 4 off 3.
        assertEquals("[H Ames 1 (4) out, H Bell 14 (6) 4s 1 6s 1, H Cook 4 (3)]", batting());
        // Ford's figures rise from 10 to 11 with the extra run, while Eves's over is unchanged.
        assertEquals("[A Eves 1.0-0-10-1 (1w, 1nb), A Ford 1.0-0-11-0 -]", bowling());
    }

    @Test
    public void savedEventLogReloadsToTheSameState() throws Exception {
        startMatch();
        playTwoOvers();
        // An undo, a re-scored ball and an audit edit go in before the innings ends, so the reload
        // must reproduce their effect and not only plain balls.
        engine.pushEvent(new CEUndoEvent());
        engine.pushEvent(new CEBallEvent(CE_BALL_BOUNDARY_NONE, 2));
        makeSecondOversSingleATwo();
        engine.pushEvent(new CEEndInningsEvent(CEConstants.CEEndInningsType.CE_END_INNINGS_FINISHED_OVERS));
        String played = scoreboard();
        // Passing played as the message prints the whole board if the prefix differs; the 23/1
        // comes from the audit's extra run.
        assertTrue(played, played.startsWith("10 1 Home 23/1 (2.0 ov)"));
        int count = engine.getEventsCount();
        // The upload form is taken before loadMatch and init below reuse the same engine.
        String upload = engine.getEventsForMatchUpload(0);

        // The scorer's device reopens the match from the events saved with it.
        engine.loadMatch(match.getDbId());
        assertEquals(played, scoreboard());
        // An equal event count shows that the reload neither dropped nor repeated events.
        assertEquals(count, engine.getEventsCount());

        // A follower's device builds the match from the uploaded events, one at a time.
        engine.init(new Match());
        JSONArray events = new JSONArray(upload);
        // Each uploaded entry is a JSON string pushed on its own with null as the second argument,
        // the same call the malformed-event test uses.
        for (int i = 0; i < events.length(); i++) engine.pushEventAsString(events.getString(i), null);
        assertEquals(played, scoreboard());
        // The Match passed to init is new, so the away team's name must have come from the set-up
        // events in the upload.
        assertEquals("Away", engine.getMatch().getAwayTeam().getName());
    }

    @Test
    public void malformedEventIsIgnoredAndTheEngineStaysStable() throws Exception {
        startMatch();
        String before = scoreboard();
        int lastType = engine.getLastEventType();

        // Four bad inputs: JSON cut off mid-field, an array instead of an object, an eventType of
        // 99, and an event of type 19 naming player id 99.
        for (String bad : new String[] {"{\"CEEvent.eventType\": 8, \"CEBallEvent.runs\"", "[8]", "{\"CEEvent.eventType\": 99}",
                "{\"CEEvent.eventType\": 19, \"CENewBatsmanEvent.newBatsmanId\": 99}"}) {
            engine.pushEventAsString(bad, null);
        }
        // Neither the board nor the last event type moves, so none of the bad events was applied,
        // even in part.
        assertEquals(before, scoreboard());
        assertEquals(lastType, engine.getLastEventType());

        // A live push checks the engine is stable first, and throws if it is not.
        engine.pushEvent(new CEBallEvent(CE_BALL_BOUNDARY_NONE, 3));
        // 3 runs on the first ball of the innings shows the engine still takes events normally
        // after the bad ones.
        assertEquals(3, engine.getEngineInningsStats(0).getRuns());
    }

    @Test
    public void scorecardShowsTheInningsAsScoredByHand() {
        startMatch();
        playTwoOvers();
        engine.pushEvent(new CEEndInningsEvent(CEConstants.CEEndInningsType.CE_END_INNINGS_FINISHED_OVERS));

        EngineScorecardInnings card = new EngineScorecardInnings(0);
        // The run rate is 22 runs over 2.0 overs, 11.00; the extras of 4 split into 2 byes, 1 wide
        // and 1 no-ball.
        assertEquals("Home 22/1 (2.0 ov, rpo 11.00) extras 4 (b 2, wd 1, nb 1)", card.getBattingTeam().getName() + " "
                + card.getRuns() + "/" + card.getWickets() + " (" + card.getOvers() + "." + card.getLegalBallsBowledInCurrentOver()
                + " ov, rpo " + String.format(Locale.US, "%.2f", card.getRpo()) + ") extras " + card.getExtraPoints() + " "
                + card.getExtrasSummary());
        List<String> batting = new ArrayList<>();
        for (BatsmanStats stats : card.getBatsmanStats()) {
            batting.add(stats.getPlayerScorecardName() + " " + stats.getHowOut() + " " + stats.getRuns() + " ("
                    + stats.getBallsFaced() + ") SR " + stats.getStrikeRateDisplay());
        }
        // Strike rates are runs per 100 balls: Ames 1 off 4 is 25.00, Bell 8 off 5 is 160.00, Cook
        // 9 off 4 is 225.00. The asterisk marks a captain, Ames here as set in startMatch.
        assertEquals("[H Ames* c A Ford b A Eves 1 (4) SR 25.00, H Bell not out 8 (5) SR 160.00, "
                + "H Cook not out 9 (4) SR 225.00]", batting.toString());
        List<String> bowling = new ArrayList<>();
        for (BowlerStats stats : card.getBowlingStats()) {
            bowling.add(stats.getPlayerScorecardName() + " " + stats.getOversStr() + "-" + stats.getMaidens() + "-"
                    + stats.getRuns() + "-" + stats.getWickets() + " econ " + stats.getEconomyDisplay());
        }
        // Economy is runs per over, 10 from 1.0, so 10.00 for each bowler; Eves carries the away
        // captain's asterisk.
        assertEquals("[A Eves* 1.0-0-10-1 econ 10.00, A Ford 1.0-0-10-0 econ 10.00]", bowling.toString());
        // Ames fell with the score on 10 (1 + 4 + 1 + 1 + 2) at 0.5 overs: the wide and the
        // no-ball do not count among the five legal balls.
        assertEquals("1-10 (H Ames, 0.5 ov)", card.getFallOfWicket());
        // Dunn is the only home player not to bat, and the dagger marks the keeper set in
        // startMatch.
        assertEquals("H Dunn\u2020", card.getDidNotBatPlayersDisplay());
    }

    @Test
    public void graphsPlotTheRunsOfEachOverAndTheWicket() throws Exception {
        startMatch();
        playTwoOvers();
        engine.pushEvent(new CEEndInningsEvent(CEConstants.CEEndInningsType.CE_END_INNINGS_FINISHED_OVERS));

        // The worm is cumulative, 0 then 12 then 22. The wicket marker sits at the end of over 1
        // at that over's total of 12, not at the 10 on the board when it fell.
        assertEquals("[0.0, 12.0, 22.0] wicket at over 1: 12.0 {1=H Ames c A Ford b A Eves 1}",
                plotted(RunWormGraphActivity.class));
        // The Manhattan shows each over's own runs, 12 and then 10.
        assertEquals("[0.0, 12.0, 10.0]", plotted(ManhattanGraphActivity.class).split(" wicket")[0]);
        // on a device that writes numbers with a decimal comma too
        Locale device = Locale.getDefault();
        Locale.setDefault(Locale.GERMANY);
        try {
            // The run rate after each over, 12/1 and then 22/2 = 11; the default locale is
            // restored in finally so later tests keep their formatting.
            assertEquals("[0.0, 12.0, 11.0]", plotted(RpoGraphActivity.class).split(" wicket")[0]);
        } finally {
            Locale.setDefault(device);
        }
    }

    @Test
    public void commentaryHasALinePerBall() {
        startMatch();
        playTwoOvers();

        List<String> lines = new ArrayList<>();
        List<String> overEnds = new ArrayList<>();
        // Commentary items mix ball actions and end-of-over rows, so they are sorted into two
        // lists; the ball lines are reversed because the engine lists the newest first.
        for (FixedBannerAdRecyclerAdapter.RecyclableListItem item : engine.getAllCommentaryItems(0)) {
            if (item instanceof CEOverAction) lines.add(((CEOverAction) item).getEngineCommentary());
            if (item instanceof CEOver) overEnds.add(((CEOver) item).getEndOfOverText());
        }
        Collections.reverse(lines);
        // Only over 1 has an end row, since playTwoOvers pushes an end-of-over event only after
        // that over.
        assertEquals("[End of over 1: 12/1]", overEnds.toString());
        // Fourteen lines, one per delivery including the wide and the no-ball: eight in over 1 and
        // six in over 2.
        assertEquals(Arrays.asList("A Eves to H Ames, 1 run", "A Eves to H Bell, FOUR", "A Eves to H Bell, wide",
                "A Eves to H Bell, no ball, 1 run", "A Eves to H Ames, 2 byes", "A Eves to H Ames, no run",
                "A Eves to H Ames, OUT! H Ames c A Ford b A Eves", "A Eves to H Cook, 2 runs",
                "A Ford to H Bell, 1 run", "A Ford to H Cook, no run", "A Ford to H Cook, SIX", "A Ford to H Cook, 1 run",
                "A Ford to H Bell, no run", "A Ford to H Bell, 2 runs"), lines);
    }

    @Test
    public void mvpPointsRankTheBetterPerformanceFirst() throws Exception {
        startMatch();
        playTwoOvers();
        engine.pushEvent(new CEEndInningsEvent(CEConstants.CEEndInningsType.CE_END_INNINGS_FINISHED_OVERS));

        // The screen opens on the batting side's points, and changeMvpData(null) then moves it to
        // the fielding side's.
        MvpGraphActivity screen = Robolectric.buildActivity(MvpGraphActivity.class).setup().get();
        // Batting side: Cook's 9 off 4 with a six before Bell's 8, then Ames out for 1.
        assertEquals("[H C 9.0, H B 8.0, H A 1.0, H D 0.0]", ranked(screen));
        screen.changeMvpData(null);
        // Fielding side: Eves' wicket in an over of 10 before Ford's catch.
        assertEquals("[A E 23.0, A F 12.0, A G 0.0, A H 0.0]", ranked(screen));
    }

    // ---------------------------------------------------------------------------------------------

    /**
     * Saves a match of two four-player sides as the set-up screens do, pushes the set-up events in
     * MatchInformationActivity.startMatch's order, then starts the home side's innings.
     */
    private void startMatch() {
        engine = CricEngine.getInstance();
        DatabaseOrmManager db = DatabaseOrmManager.getInstance();
        MatchType type = oversMatchType("Two overs", 2);
        Club club = new Club("Club");
        // The club is written first, so it has a database id when the match referring to its teams
        // is saved.
        db.getClubDao().createOrUpdate(club);
        teams = new MatchTeam[] {new MatchTeam("Home", new Team("Home", club)), new MatchTeam("Away", new Team("Away", club))};
        match = new Match();
        match.setMatchTypeTemplate(type);
        match.setGround(new Ground("Oval", 0, 0, 0, ""));
        match.setHomeTeam(teams[0]);
        match.setAwayTeam(teams[1]);
        // Saving the match gives it the database id that savedEventLogReloadsToTheSameState later
        // passes to loadMatch.
        db.getMatchDao().createOrUpdate(match);
        home = players(teams[0], "Hana", "Ames", "Bell", "Cook", "Dunn");
        away = players(teams[1], "Ari", "Eves", "Ford", "Gray", "Hill");
        // Ames and Eves captain their sides and Dunn and Hill keep wicket; the scorecard shows
        // these as the asterisk and the dagger.
        teams[0].setCaptain(home[0]);
        teams[0].setKeeper(home[3]);
        teams[1].setCaptain(away[0]);
        teams[1].setKeeper(away[3]);

        // init binds the singleton engine to this match. The events that follow go in the order of
        // the set-up screen: teams, then players, then the captains and keepers that name them.
        engine.init(match);
        engine.pushEvent(type.toEngineEvent());
        engine.pushEvent(new CESetTeamEvent(teams[0], true));
        engine.pushEvent(new CESetTeamEvent(teams[1], false));
        for (MatchPlayer player : home) engine.pushEvent(new CESetPlayerEvent(player));
        for (MatchPlayer player : away) engine.pushEvent(new CESetPlayerEvent(player));
        for (MatchTeam team : teams) engine.pushEvent(new CESetCaptainEvent(team.getCaptain(), team));
        for (MatchTeam team : teams) engine.pushEvent(new CESetKeeperEvent(team.getKeeper()));
        engine.pushEvent(new CEBoundaryRopeRegressionEvent(match.getBoundaryRopeRegression()));
        engine.pushEvent(new CEStartMatchEvent());
        // One batting order per side, in the order the players were created, each entry holding
        // only the player's engine id.
        for (MatchPlayer[] side : new MatchPlayer[][] {home, away}) {
            List<CEPlayerOrder> order = new ArrayList<>();
            for (MatchPlayer player : side) order.add(new CEPlayerOrder(player.getEngineId()));
            engine.pushEvent(new CESetBattingOrderEvent(order));
        }
        // Home bats, with Ames and Bell opening, Eves bowling the first over and Hill keeping; the
        // first batsman given faces first, as Ames does on the opening ball.
        engine.pushEvent(new CEStartInningsEvent(teams[0], teams[1], home[0], home[1], away[0], away[3]));
    }

    /**
     * All players of one side share firstName, so short names read as an initial and a last name,
     * such as H Ames. Each player is added to its team and saved so it has a database id.
     */
    private MatchPlayer[] players(MatchTeam team, String firstName, String... lastNames) {
        MatchPlayer[] players = new MatchPlayer[lastNames.length];
        for (int i = 0; i < players.length; i++) {
            players[i] = new MatchPlayer();
            players[i].setFirstName(firstName);
            players[i].setLastName(lastNames[i]);
            players[i].setMatchTeam(team);
            team.addPlayer(players[i]);
            DatabaseOrmManager.getInstance().getMatchPlayerDao().createOrUpdate(players[i]);
        }
        return players;
    }

    /**
     * Over 1 (A Eves): Ames 1, Bell four, wide, no-ball with 1 off the bat, 2 byes, Ames dot, Ames
     * caught by A Ford, Cook comes in and runs 2. Over 2 (A Ford): Bell 1, Cook 0, Cook six, Cook
     * 1, Bell 0, Bell 2. 22/1 after two overs.
     */
    private void playTwoOvers() {
        push(new CEBallEvent(CE_BALL_BOUNDARY_NONE, 1));
        push(new CEBallEvent(CE_BALL_BOUNDARY_FOUR, 4));
        push(new CEExtraBallEvent(CE_BALL_BOUNDARY_NONE, 0, 0, CEExtraBallType.CE_EXTRA_WIDE));
        // The second argument is runs off the bat and the third is extra runs: 1 and 0 here for a
        // no-ball with one hit, 0 and 2 for the two byes next.
        push(new CEExtraBallEvent(CE_BALL_BOUNDARY_NONE, 1, 0, CEExtraBallType.CE_EXTRA_NO_BALL));
        push(new CEExtraBallEvent(CE_BALL_BOUNDARY_NONE, 0, 2, CEExtraBallType.CE_EXTRA_BYE));
        push(new CEBallEvent(CE_BALL_BOUNDARY_NONE, 0));
        // A caught wicket off a legal ball with no runs: home[0] is the batsman out and Ford,
        // away[1], is the fielder, given by engine id.
        push(new CEWicketEvent(CE_BALL_BOUNDARY_NONE, 0, 0, CEExtraBallType.CE_EXTRA_NO_EXTRA,
                CEConstants.CEWicketType.CE_WICKET_CAUGHT, home[0],
                Collections.singletonList(new CEWicketFielder(away[1].getEngineId()))));
        // The status recorded after the wicket differs until setBatsman puts Cook in; true has him
        // face the next ball, as the facing list shows.
        engine.setBatsman(home[2], true);
        states.add(engine.getMatchStatus());
        push(new CEBallEvent(CE_BALL_BOUNDARY_NONE, 2));
        push(new CEEndOverEvent());
        // Ford is chosen for over 2 once the over has ended, with the status recorded after it, as
        // for the new batsman.
        engine.setBowler(away[1]);
        states.add(engine.getMatchStatus());
        for (int runs : new int[] {1, 0, 6, 1, 0, 2}) {
            // Sixes are pushed with the SIX boundary type and the rest with none, so only the 6
            // counts in the batting sixes column.
            push(new CEBallEvent(runs == 6 ? CE_BALL_BOUNDARY_SIX : CE_BALL_BOUNDARY_NONE, runs));
        }
    }

    /** As the audit edit screen does it: the single that opened the second over becomes a two. */
    private void makeSecondOversSingleATwo() {
        // The first action of over 2 is Bell's single, a plain ball, so the cast to
        // CEOverActionBall holds.
        CEOverActionBall single = (CEOverActionBall) engine.getEngineInnings(0).getOvers().get(1).getActions().get(0);
        CEBallEvent two = single.createEngineBallEvent();
        two.setRuns(2);
        // The modify event keeps the bowler and both batsmen unchanged, so only the runs differ
        // when auditModify replaces the ball with the copy whose runs are 2.
        CEAuditModifyBallEvent modify = new CEAuditModifyBallEvent(single);
        modify.changeBowler(CEAuditModifyBallEvent.AuditChangeBowlerType.NO_CHANGE, single.getBowler());
        modify.changeFacingBatsman(AuditChangeBatsmanType.NO_CHANGE, single.getFacingBatsman());
        modify.changeNonFacingBatsman(AuditChangeBatsmanType.NO_CHANGE, single.getNonFacingBatsman());
        single.auditModify(modify, two);
    }

    /** What the scoring screen reads from the engine, with players as engine ids. */
    private String scoreboard() {
        // Players appear by engine id and not by object, so the string compares equal across a
        // reload in which player objects are rebuilt.
        StringBuilder board = new StringBuilder(engine.getMatchStatus() + " " + engine.getActiveInningsIndex() + " "
                + engine.getTickerTape() + " at crease " + engine.getFacingBatsmanEngineId() + "/"
                + engine.getNonFacingBatsmanEngineId() + " bowler " + engine.getBowlerEngineId());
        for (CEBatsmanStats stats : engine.getAllBatsmanStats(0)) {
            board.append(" | ").append(stats.getBatsman().getEngineId()).append(" ").append(stats.getRuns()).append(" (")
                    .append(stats.getBallsFaced()).append(stats.isDismissed() ? ") out" : ")");
        }
        for (CEBowlerStats stats : engine.getAllBowlerStats(0)) {
            board.append(" | ").append(stats.getBowler().getEngineId()).append(" ").append(stats.getOversStr()).append("-")
                    .append(stats.getRuns()).append("-").append(stats.getWickets());
        }
        return board.toString();
    }

    /**
     * Every pushed event appends one status; this is what the first test counts in states.
     */
    private void push(CEEvent event) {
        engine.pushEvent(event);
        states.add(engine.getMatchStatus());
    }

    /**
     * One entry per action, so wides and no-balls appear even though they are not legal balls.
     */
    private static String facing(CEOver over) {
        List<String> names = new ArrayList<>();
        for (CEOverAction action : over.getActions()) names.add(action.getFacingBatsman().getShortName());
        return names.toString();
    }

    private String batting() {
        List<String> lines = new ArrayList<>();
        for (CEBatsmanStats stats : engine.getAllBatsmanStats(0)) {
            // Fours and sixes are added only when nonzero, so a plain innings prints as name, runs
            // and balls.
            lines.add(stats.getBatsman().getMatchPlayer().getShortName() + " " + stats.getRuns() + " (" + stats.getBallsFaced()
                    + ")" + (stats.getFours() > 0 ? " 4s " + stats.getFours() : "")
                    + (stats.getSixes() > 0 ? " 6s " + stats.getSixes() : "") + (stats.isDismissed() ? " out" : ""));
        }
        return lines.toString();
    }

    private String bowling() {
        List<String> lines = new ArrayList<>();
        for (CEBowlerStats stats : engine.getAllBowlerStats(0)) {
            // getExtrasDisplay gives the bowler's wides and no-balls, or a dash when there are
            // none, as Ford's line shows.
            lines.add(stats.getPlayerShortName() + " " + stats.getOversStr() + "-" + stats.getMaidens() + "-" + stats.getRuns()
                    + "-" + stats.getWickets() + " " + stats.getExtrasDisplay());
        }
        return lines.toString();
    }

    /** Opens a per-over graph screen and reads its innings series and wicket marker. */
    private String plotted(Class<? extends PerOverBaseGraphActivity> screen) throws Exception {
        MultiTouchPlot plot = Robolectric.buildActivity(screen).setup().get().findViewById(R.id.multitouchPlot);
        // Waits for two series, the innings line and the wicket markers. The wicket series
        // supplies x, y and the how-out text, and every other series gives y values only.
        awaitSeries(plot, 2);
        List<String> runs = new ArrayList<>();
        String wicket = "";
        for (XYSeries series : plot.getSeriesSet()) {
            if (series instanceof WicketSimpleXYSeries) {
                wicket = " wicket at over " + series.getX(0) + ": " + oneDecimal(series.getY(0)) + " "
                        + ((WicketSimpleXYSeries) series).getHowOutTextMap();
            } else {
                for (int i = 0; i < series.size(); i++) runs.add(oneDecimal(series.getY(i)));
            }
        }
        return runs + wicket;
    }

    /** The MVP screen's players, by their initials on the axis, highest points first. */
    private static String ranked(MvpGraphActivity screen) throws Exception {
        MultiTouchPlot plot = screen.findViewById(R.id.multitouchPlot);
        awaitSeries(plot, 1);
        XYSeries series = plot.getSeriesSet().iterator().next();
        List<Integer> order = new ArrayList<>();
        // Index 0 is skipped, and the players are read from index 1 on, each labelled by the
        // domain formatter at its index.
        for (int i = 1; i < series.size(); i++) order.add(i);
        // Sorted by points, highest first; Collections.sort is stable, so players with equal
        // points keep their axis order, as the two fielders on 0.0 do.
        Collections.sort(order, (a, b) -> Float.compare(series.getY(b).floatValue(), series.getY(a).floatValue()));
        List<String> ranked = new ArrayList<>();
        for (int i : order) {
            ranked.add(plot.getGraphWidget().getDomainValueFormat().format(i) + " " + oneDecimal(series.getY(i)));
        }
        return ranked.toString();
    }

    /** The graph screens load their data on a worker thread that posts the plot to the UI thread. */
    private static void awaitSeries(MultiTouchPlot plot, int count) throws InterruptedException {
        // Polls up to 500 times, 10 ms apart, about five seconds, idling the main looper each time
        // so the posted plot update can run. If the series never arrive it returns quietly, and
        // the caller's assertion fails instead.
        for (int i = 0; i < 500 && plot.getSeriesSet().size() < count; i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
    }

    private static String oneDecimal(Number value) {
        // Locale.US keeps a decimal point whatever the default locale, which the graph test
        // changes.
        return String.format(Locale.US, "%.1f", value.doubleValue());
    }
}
