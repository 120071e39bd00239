/*
 * Checks that matches scored in the CricEngine and uploaded through NetworkManager show up
 * correctly in the match centre's tabs, in a followed MatchActivity and in the home-screen widget.
 * Each test logs in with the inherited logIn, then builds matches with upload, which stores them
 * through DatabaseOrmManager, scores them in the engine and sends two requests in order. The
 * second request needs the backend id that the first one's answer sets, so settle() sits between
 * them. The singletons CricEngine, NetworkManager, AppManager and DatabaseOrmManager are shared
 * state, and each upload re-initialises the engine, so the last uploaded match is the engine's
 * current one. listed reads the tab adapters, and subscribers reads the server's socket.io rooms
 * by reflection.
 */
package nz.co.dalrelin.android.crichq.matchcentre;

import android.app.Activity;
import android.app.Application;
import android.app.SearchManager;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.android.volley.Request;
import com.corundumstudio.socketio.SocketIOServer;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.List;

import nz.co.dalrelin.android.crichq.R;
import nz.co.dalrelin.android.crichq.StandInTest;
import nz.co.dalrelin.android.crichq.account.AppManager;
import nz.co.dalrelin.android.crichq.club.Club;
import nz.co.dalrelin.android.crichq.database.DatabaseOrmManager;
import nz.co.dalrelin.android.crichq.engine.CEConstants;
import nz.co.dalrelin.android.crichq.engine.CricEngine;
import nz.co.dalrelin.android.crichq.engine.events.CEBallEvent;
import nz.co.dalrelin.android.crichq.engine.events.CESetPlayerEvent;
import nz.co.dalrelin.android.crichq.engine.events.CESetTeamEvent;
import nz.co.dalrelin.android.crichq.engine.events.CEStartInningsEvent;
import nz.co.dalrelin.android.crichq.engine.events.CEStartMatchEvent;
import nz.co.dalrelin.android.crichq.ground.Ground;
import nz.co.dalrelin.android.crichq.match.live.LiveGenerator;
import nz.co.dalrelin.android.crichq.match.model.Match;
import nz.co.dalrelin.android.crichq.match.model.MatchDate;
import nz.co.dalrelin.android.crichq.match.model.MatchPlayer;
import nz.co.dalrelin.android.crichq.match.model.MatchTeam;
import nz.co.dalrelin.android.crichq.matchtype.MatchType;
import nz.co.dalrelin.android.crichq.networking.NetworkManager;
import nz.co.dalrelin.android.crichq.networking.UrlHelper;
import nz.co.dalrelin.android.crichq.networking.request.json.CricHqMatchServiceJsonSendArrayRequest;
import nz.co.dalrelin.android.crichq.networking.request.json.CricHqSessionJsonObjectRequest;
import nz.co.dalrelin.android.crichq.team.Team;
import nz.co.dalrelin.android.crichq.util.FixedBannerAdRecyclerAdapter.RecyclableListItem;
import nz.co.dalrelin.android.crichq.widget.CricHqAppWidgetProvider;

import standin.StandInServer;

import static nz.co.dalrelin.android.crichq.engine.CEConstants.CEBallBoundaryType.CE_BALL_BOUNDARY_FOUR;
import static nz.co.dalrelin.android.crichq.engine.CEConstants.CEBallBoundaryType.CE_BALL_BOUNDARY_NONE;
import static nz.co.dalrelin.android.crichq.engine.CEConstants.CEBallBoundaryType.CE_BALL_BOUNDARY_SIX;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * The match centre against the stand-in server: matches scored in the engine and sent live with
 * their events as the scoring screen does, then found in the match centre's tabs, followed in
 * MatchActivity (a new ball arriving over socket.io) and opened from the home-screen widget.
 */
public class MatchCentreTest extends StandInTest {

    @Test
    public void tabsSplitLiveAndFinishedMatchesByDateFilterAndSearch() throws Exception {
        logIn("tabs@example.com");
        // The days and statuses drive every assertion below: Hawks v Owls is in progress on the
        // 5th, Kites v Rooks is finished on the 5th, and Hawks v Rooks is in progress on the 6th.
        upload("Hawks", "Owls", 5, 2, 1);
        upload("Kites", "Rooks", 5, 3, 1);
        upload("Hawks", "Rooks", 6, 2, 1);
        // setup() takes the activity through create, start and resume, and settle() then lets its
        // match requests answer before the tabs are read.
        ActivityController<MatchCentreActivity> controller = Robolectric.buildActivity(MatchCentreActivity.class).setup();
        MatchCentreActivity centre = controller.get();
        settle();

        // Official matches only at first; on the filter screen club matches too, on the 5th as the
        // date dialog delivers it, and Done.
        assertEquals("[] []", listed(centre));
        centre.findViewById(R.id.btn_filter).performClick();
        // The filter screen is started for a result, and this same intent is passed back to
        // receiveResult so the centre can pair the result with its request.
        Intent filter = shadowOf(centre).getNextStartedActivityForResult().intent;
        MatchCentreFilterActivity filterScreen = Robolectric.buildActivity(MatchCentreFilterActivity.class, filter).setup().get();
        click(filterScreen.findViewById(R.id.match_level_official_filter_switch));
        // onDatePicked is called directly, in place of the dialog's callback.
        filterScreen.onDatePicked(day(5));
        filterScreen.onOptionsItemSelected(new RoboMenuItem(R.id.done));
        shadowOf(centre).receiveResult(filter, Activity.RESULT_OK, shadowOf(filterScreen).getResultIntent());
        settle();
        // With the 5th as the date, Hawks v Rooks on the 6th drops out; the in-progress tab lists
        // Hawks v Owls and the results tab lists Kites v Rooks.
        assertEquals("[Hawks v Owls] [Kites v Rooks]", listed(centre));

        // The search arrives through onNewIntent and keeps the date filter. The lower-case "rooks"
        // still finds "Kites v Rooks", so the expected list needs the search to ignore case; Hawks
        // v Rooks stays out because of its date.
        controller.newIntent(new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, "rooks"));
        settle();
        assertEquals("[] [Kites v Rooks]", listed(centre));
    }

    @Test
    public void followedMatchTakesABallPushedOverTheSocket() throws Exception {
        logIn("scorer@example.com");
        Match match = upload("Emus", "Kiwis", 7, 2, 4);
        // The scorer's next ball stays on the device until the follower is subscribed.
        AppManager.getInstance().saveLiveStatus(false);
        CricEngine.getInstance().pushEvent(new CEBallEvent(CE_BALL_BOUNDARY_SIX, 6));
        // Only the events after the match's sent count are taken, which here is just the six; they
        // are kept as JSON to be posted by hand later.
        JSONArray six = new JSONArray(CricEngine.getInstance().getEventsForMatchUpload(match.getSentEventCount()));

        ActivityController<MatchActivity> controller = Robolectric.buildActivity(MatchActivity.class,
                new Intent().putExtra(MatchActivity.EXTRA_MATCH_ID, match.getBackendId())).setup();
        TextView ticker = controller.get().findViewById(R.id.tv_ticker_tape);
        // The six must not be posted before the activity has joined the match's socket room, or
        // the push would reach no one.
        waitFor("match followed", () -> subscribers(match.getBackendId()) > 0);
        // One ball of four with no wicket gives 4/0 after 0.1 overs.
        assertEquals("Emus 4/0 (0.1 ov)", ticker.getText().toString());
        // The status is read from MatchActivity's private match field by reflection.
        Field shown = MatchActivity.class.getDeclaredField("match");
        shown.setAccessible(true);
        assertEquals(CEConstants.CE_MATCH_STATE_IN_PROGRESS, ((Match) shown.get(controller.get())).getStatus());

        // The saved six is posted to the match service's events endpoint as a background request,
        // and its response is ignored.
        NetworkManager.getInstance().addBackgroundRequest(new CricHqMatchServiceJsonSendArrayRequest(
                UrlHelper.createMatchServiceUrl("/api/matches/" + match.getBackendId() + "/events.json"), six, response -> { }, null));
        // 4 plus 6 makes 10, so a ticker starting "Emus 10/0" shows that the pushed ball reached
        // the open activity.
        waitFor("ball pushed", () -> ticker.getText().toString().startsWith("Emus 10/0"));
        controller.destroy();
    }

    @Test
    public void widgetShowsTheAnswerAndItsTapOpensTheMatch() throws Exception {
        logIn("fan@example.com");
        Match match = upload("Gulls", "Terns", 8, 2, 1);
        Application application = RuntimeEnvironment.getApplication();
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(application));
        // createWidget runs the provider's update. The progress bar is still visible before
        // settle(), so the widget is waiting on a network answer at this point.
        int widget = widgets.createWidget(CricHqAppWidgetProvider.class, R.layout.widget_live_match_layout);
        assertEquals(View.VISIBLE, widgets.getViewFor(widget).findViewById(R.id.progress_bar).getVisibility());
        settle();
        // The widget follows international matches, which a club match is not.
        View view = widgets.getViewFor(widget);
        assertEquals(View.GONE, view.findViewById(R.id.progress_bar).getVisibility());
        assertEquals(application.getString(R.string.widget_no_match), ((TextView) view.findViewById(R.id.tv_error)).getText().toString());

        // The broadcast a tap on the widget's match sends.
        application.sendBroadcast(new Intent(CricHqAppWidgetProvider.WIDGET_CLICKED)
                .putExtra("EXTRA_MATCH_ID", (int) match.getBackendId()).setPackage(application.getPackageName()));
        // Idling the main looper runs the provider's receiver, which starts MatchActivity.
        // Robolectric only records that start, so the test builds the activity from the recorded
        // intent itself.
        ShadowLooper.idleMainLooper();
        ActivityController<MatchActivity> controller = Robolectric.buildActivity(MatchActivity.class,
                shadowOf(application).getNextStartedActivity()).setup();
        settle();
        // The single run scored by upload shows as 1/0 after one legal ball.
        assertEquals("Gulls 1/0 (0.1 ov)", ((TextView) controller.get().findViewById(R.id.tv_ticker_tape)).getText().toString());
        controller.destroy();
    }

    // ---------------------------------------------------------------------------------------------

    private static GregorianCalendar day(int day) {
        // The year and month are fixed, so matches and the filter differ only by day. Calendar
        // months count from zero.
        return new GregorianCalendar(2016, 2, day);
    }

    /**
     * A match of two two-player sides played on the given day of March 2016, set up and started in
     * the engine as MatchInformationActivity does and the home side's first balls scored, then
     * sent as LiveManager's first two syncs send it: the set-up, whose answer gives the match its
     * id and its events follow, then the live state with the given status (2 in progress, 3
     * finished).
     */
    private static Match upload(String home, String away, int day, int status, int... runs) throws Exception {
        // A new match's temporary id is the second it was made in, and one scorer's matches are
        // told apart by it.
        Thread.sleep(1000 - System.currentTimeMillis() % 1000);
        // The engine is a singleton, and init below makes this match its current one, replacing
        // any match from an earlier upload.
        CricEngine engine = CricEngine.getInstance();
        DatabaseOrmManager db = DatabaseOrmManager.getInstance();
        MatchType type = oversMatchType("Two overs", 2);
        Match match = new Match();
        match.setMatchTypeTemplate(type);
        match.setGround(new Ground("Oval", 0, 0, 0, ""));
        List<MatchPlayer> players = new ArrayList<>();
        MatchTeam[] teams = new MatchTeam[2];
        // Side 0 is home and side 1 is away. The club, team and match team are each stored before
        // the players, which point to the match team; for example, home "Hawks" gets the players
        // "Hawks Ames" and "Hawks Bell".
        for (int side = 0; side < 2; side++) {
            String name = side == 0 ? home : away;
            Club club = new Club(name);
            db.getClubDao().createOrUpdate(club);
            Team team = new Team(name, club);
            db.getTeamDao().createOrUpdate(team);
            teams[side] = new MatchTeam(name, team);
            db.getMatchTeamDao().createOrUpdate(teams[side]);
            for (String lastName : new String[] {"Ames", "Bell"}) {
                MatchPlayer player = new MatchPlayer();
                player.setFirstName(name);
                player.setLastName(lastName);
                player.setMatchTeam(teams[side]);
                teams[side].addPlayer(player);
                db.getMatchPlayerDao().createOrUpdate(player);
                // The list order is home Ames, home Bell, away Ames, away Bell, and the innings
                // event below picks players by these indexes.
                players.add(player);
            }
        }
        match.setHomeTeam(teams[0]);
        match.setAwayTeam(teams[1]);
        match.getMatchDates().add(new MatchDate(day(day), match));
        match.setStatus(CEConstants.CE_MATCH_STATE_IN_PROGRESS);
        // The match is stored before engine.init, and its status at this point is in progress
        // whatever status was asked for.
        db.getMatchDao().createOrUpdate(match);

        // The events follow a fixed order: match type, then both teams, then all four players,
        // then match start, then innings start, and only then balls.
        engine.init(match);
        engine.pushEvent(type.toEngineEvent());
        engine.pushEvent(new CESetTeamEvent(teams[0], true));
        engine.pushEvent(new CESetTeamEvent(teams[1], false));
        for (MatchPlayer player : players) engine.pushEvent(new CESetPlayerEvent(player));
        engine.pushEvent(new CEStartMatchEvent());
        // The home side bats against the away side; its two players are passed first, then the
        // away side's two.
        engine.pushEvent(new CEStartInningsEvent(teams[0], teams[1], players.get(0), players.get(1), players.get(2), players.get(3)));
        // A 4 is scored as a four boundary and any other value as a plain run, so runs of {4} and
        // {1} give 4/0 and 1/0.
        for (int run : runs) engine.pushEvent(new CEBallEvent(run == 4 ? CE_BALL_BOUNDARY_FOUR : CE_BALL_BOUNDARY_NONE, run));

        // The first sync posts the set-up. Its answer gives the match its backend id, and only
        // then are the engine's events uploaded, since they are addressed by that id.
        NetworkManager.getInstance().addForegroundRequest(new CricHqSessionJsonObjectRequest(Request.Method.POST,
                UrlHelper.createApiUrl("live_match"), new LiveGenerator().toInitialJson(), response -> {
                    match.setBackendId(response.optLong("id"));
                    CricEngine.getInstance().uploadMatchEvents();
                }, null));
        // This wait lets the answer set the backend id before the PUT URL below is built from it.
        settle();
        // The requested status goes only into the second sync, for example 3 for Kites v Rooks,
        // which moves that match to the results tab.
        match.setStatus(status);
        NetworkManager.getInstance().addForegroundRequest(new CricHqSessionJsonObjectRequest(Request.Method.PUT,
                UrlHelper.createApiIdUrl("live_match", match.getBackendId()), new LiveGenerator().toJson(), response -> { }, null));
        settle();
        return match;
    }

    /** The in-progress and results tabs' matches, each as its teams. */
    private static String listed(MatchCentreActivity centre) {
        StringBuilder text = new StringBuilder();
        for (int tab = 0; tab < 2; tab++) {
            MatchCentreFragment fragment = (MatchCentreFragment) centre.getSupportFragmentManager()
                    .findFragmentByTag("android:switcher:" + R.id.pager + ":" + tab);
            List<String> titles = new ArrayList<>();
            // An adapter that has not been created yet counts as an empty tab.
            for (int i = 0; fragment.matchAdapter != null && i < fragment.matchAdapter.getItemCount(); i++) {
                RecyclableListItem item = fragment.matchAdapter.getItem(i);
                // Items in the list that are not matches are skipped.
                if (item instanceof Match) titles.add(((Match) item).getHomeTeam().getName() + " v " + ((Match) item).getAwayTeam().getName());
            }
            // List.toString adds the brackets, giving for example "[Hawks v Owls] [Kites v
            // Rooks]".
            text.append(tab == 0 ? "" : " ").append(titles);
        }
        return text.toString();
    }

    /** How many followers the stand-in's socket.io server has joined to the match's room. */
    private static int subscribers(long matchId) throws Exception {
        // The server field is static, so it is read with a null owner; its notifications field
        // holds the SocketIOServer.
        Field serverField = StandInTest.class.getDeclaredField("server");
        serverField.setAccessible(true);
        Field notifications = StandInServer.class.getDeclaredField("notifications");
        notifications.setAccessible(true);
        SocketIOServer socketServer = (SocketIOServer) notifications.get(serverField.get(null));
        // Each match's followers are in the room named "match-" plus its backend id.
        return socketServer.getRoomOperations("match-" + matchId).getClients().size();
    }
}
