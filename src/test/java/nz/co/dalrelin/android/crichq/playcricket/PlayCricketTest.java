/*
 * Runs the Play-Cricket flows end to end against a server whose base address comes from the
 * crichq.playcricket.server system property; admin posts clubs, teams, players and fixtures to it
 * and reads fixtures back. The first test searches for a club and walks the club, team and fixture
 * lists, then checks the match that picking the fixture builds. The second test sets up and
 * finishes a match from the fixture, uploads it through the Play-Cricket log-in and reads the
 * stored result back. pick and next carry each step: pick waits for a list and clicks its first
 * row, next asserts which activity that click started and builds it from the same intent.
 */
package nz.co.dalrelin.android.crichq.playcricket;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import nz.co.dalrelin.android.crichq.R;
import nz.co.dalrelin.android.crichq.StandInTest;
import nz.co.dalrelin.android.crichq.database.DatabaseOrmManager;
import nz.co.dalrelin.android.crichq.engine.CEConstants;
import nz.co.dalrelin.android.crichq.engine.CricEngine;
import nz.co.dalrelin.android.crichq.entity.SyncableEntity;
import nz.co.dalrelin.android.crichq.ground.Ground;
import nz.co.dalrelin.android.crichq.match.model.Match;
import nz.co.dalrelin.android.crichq.match.model.MatchPlayer;
import nz.co.dalrelin.android.crichq.match.model.MatchResult;
import nz.co.dalrelin.android.crichq.match.model.MatchTeam;
import nz.co.dalrelin.android.crichq.match.view.FinishedMatchesFragment;
import nz.co.dalrelin.android.crichq.match.view.MatchesActivity;
import nz.co.dalrelin.android.crichq.match.view.MatchesFragmentPagerAdapter;
import nz.co.dalrelin.android.crichq.matchsetup.MatchInformationActivity;
import nz.co.dalrelin.android.crichq.matchtype.MatchType;
import nz.co.dalrelin.android.crichq.util.SyncableEntityManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Play-Cricket against the stand-in of its SOAP service, with two clubs and a fixture entered as
 * the league's administrators enter them.
 */
public class PlayCricketTest extends StandInTest {

    @Test
    public void fixturePickedFromTheClubsTeamListOpensTheMatchSetUp() throws Exception {
        // The app user is signed in before any Play-Cricket screen opens.
        logIn("scorer@example.com");
        // The returned pcid is not needed here, because the screens reach the fixture through the
        // search.
        enterFixture();
        PlayCricketGroupsListActivity groups = Robolectric.buildActivity(PlayCricketGroupsListActivity.class).setup().get();
        SearchView search = groups.findViewById(R.id.edit_search);
        search.setText("oak");
        // IME_ACTION_SEARCH runs the search as the keyboard's search key would; the assertion
        // expects "oak" to match only Oakfield CC.
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertEquals("[Oakfield CC]", pick(groups.findViewById(R.id.list_search)));

        // pick clicked Oakfield CC, so the team list must be the next activity; its first row, 1st
        // XI, leads on to the fixtures.
        Activity teams = next(groups, PlayCricketTeamListActivity.class);
        assertEquals("[1st XI]", pick(teams.findViewById(android.R.id.list)));
        Activity fixtures = next(teams, PlayCricketFixtureListActivity.class);
        // The fixture's display title joins each club name with its team name.
        assertEquals("[Oakfield CC, 1st XI vs Ashby Town CC,1st XI]", pick(fixtures.findViewById(android.R.id.list)));

        // The set-up screen is not started at the moment of the click, so this polls until an
        // activity has been started; otherwise next would read a null intent.
        waitFor("match set-up", () -> shadowOf(fixtures).peekNextStartedActivity() != null);
        next(fixtures, MatchInformationActivity.class);
        // The engine's current match is the one built from the picked fixture.
        Match match = CricEngine.getInstance().getMatch();
        // Cy Cole is on the home team but missing from the side, because the fixture selects only
        // Ames and Bell.
        assertEquals("Oakfield CC, 1st XI [Ann Ames, Bo Bell] v Ashby Town CC, 1st XI [Di Dean]",
                side(match.getHomeTeam()) + " v " + side(match.getAwayTeam()));
    }

    @Test
    public void finishedMatchUploadAsksForPlayCricketLogInThenHandsInTheResult() throws Exception {
        logIn("scorer@example.com");
        // The pcid is used twice: to build the match from the fixture and to read the uploaded
        // result back from the server.
        String fixture = enterFixture();
        // The match as the fixture pick makes it, started on the set-up screen with a ground and rules
        Match match = new Match(XMLParser.getFixtureXMLTeamPlayers(fixture));
        // The match is registered before the set-up screen is built, since that screen receives
        // only its generated key through EXTRA_MATCH_KEY.
        SyncableEntityManager.getInstance().addEntity(match);
        MatchInformationActivity setUp = Robolectric.buildActivity(MatchInformationActivity.class,
                new Intent().putExtra("EXTRA_MATCH_KEY", match.generateKey())).setup().get();
        match.setGround(new Ground("Oakfield Park", 0, 0, 0, ""));
        match.setMatchTypeTemplate(new MatchType("Two overs", 11, -1, -1, 1, 2, -1, 6, false, -1, false,
                true, false, false, 1, true, false, false, 1, "[\"1\",\"2\"]", true, false, false, 0));
        // Captains and keepers as the teams' details screens pick them
        MatchPlayer ames = match.getHomeTeam().getMatchPlayers().iterator().next();
        // Ames is the first home player and Dean the away side's only player; each is both captain
        // and keeper, which the uploaded XML later reports as "true true".
        match.getHomeTeam().setCaptain(ames);
        match.getHomeTeam().setKeeper(ames);
        MatchPlayer dean = match.getAwayTeam().getMatchPlayers().iterator().next();
        match.getAwayTeam().setCaptain(dean);
        match.getAwayTeam().setKeeper(dean);
        // The done menu item is clicked after the ground, rules, captains and keepers are set on
        // the match.
        shadowOf(setUp).clickMenuItem(R.id.done);
        // Ended as abandoned, as the scoring screen keeps what the end-match screen hands back
        for (MatchResult result : match.getPossibleMatchResults()) {
            // Only two results are kept: the Play-Cricket result named "Abandoned" becomes the
            // external result, and the CricHQ result in the abandoned category becomes the home
            // team's result; every other possible result is ignored.
            if (result.getSourceType() == SyncableEntity.SourceType.PLAY_CRICKET && result.getName().equals("Abandoned")) {
                match.setExternalMatchResult(result);
            } else if (result.getSourceType() == SyncableEntity.SourceType.CRICHQ && result.getCategoryId() == MatchResult.MATCH_RESULT_CATEGORY_ABANDONED) {
                match.setHomeTeamMatchResult(result);
            }
        }
        match.setStatus(CEConstants.CE_MATCH_STATE_FINISHED);
        // The finished match is written to the database before MatchesActivity is built, so the
        // finished tab can list it.
        DatabaseOrmManager.getInstance().getMatchDao().createOrUpdate(match);

        MatchesActivity matches = Robolectric.buildActivity(MatchesActivity.class, new Intent().putExtra(
                MatchesActivity.EXTRA_DEFAULT_TAB, MatchesFragmentPagerAdapter.FINISHED_TAB_POSITION)).setup().get();
        for (Fragment tab : matches.getSupportFragmentManager().getFragments()) {
            if (tab instanceof FinishedMatchesFragment) {
                // Clicking the finished match's row opens a dialog of actions for that match.
                pick(((FinishedMatchesFragment) tab).getListView());
            }
        }
        AlertDialog actions = (AlertDialog) ShadowDialog.getLatestDialog();
        // Picks the action at position 3; the wait that follows expects it to lead to the
        // Play-Cricket log-in dialog.
        actions.getListView().performItemClick(null, 3, 3);
        waitFor("log-in", () -> ShadowDialog.getLatestDialog().findViewById(R.id.username_edit) != null);
        AlertDialog logIn = (AlertDialog) ShadowDialog.getLatestDialog();
        // Before the log-in the fixture has no result on the server, so any result found later
        // must come from this upload.
        assertTrue(new JSONObject(admin("fixtures/" + fixture, null)).isNull("result"));
        ((EditText) logIn.findViewById(R.id.username_edit)).setText("scorer");
        ((EditText) logIn.findViewById(R.id.password_edit)).setText("secret");
        click(logIn.getButton(DialogInterface.BUTTON_POSITIVE));
        // The upload's reply is the first AlertDialog shown after the log-in dialog, so the wait
        // ends when the latest dialog is a different AlertDialog.
        waitFor("uploaded", () -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog() != logIn);
        assertEquals(matches.getString(R.string.match_uploaded_play_cricket), message(ShadowDialog.getLatestDialog()));
        JSONObject result = new JSONObject(admin("fixtures/" + fixture, null)).getJSONObject("result");
        // Both teams have wonToss false and empty innings, since the match was only set up and
        // then ended as abandoned.
        assertEquals("Abandoned [{\"team\":\"Oakfield CC 1st XI\",\"wonToss\":false,\"innings\":[]},"
                + "{\"team\":\"Ashby Town CC 1st XI\",\"wonToss\":false,\"innings\":[]}]",
                result.getString("type") + " " + result.getJSONArray("teams"));
        // the upload names the captains and keepers picked
        List<String> players = new ArrayList<>();
        // The result's "xml" string is parsed, and each Player element gives its last name,
        // IsCaptain and IsWicketKeeper values.
        NodeList uploaded = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(new InputSource(new StringReader(result.getString("xml")))).getElementsByTagName("Player");
        for (int i = 0; i < uploaded.getLength(); i++) {
            Element player = (Element) uploaded.item(i);
            players.add(XMLParser.getValue(player, "LastName") + " " + XMLParser.getValue(player, "IsCaptain")
                    + " " + XMLParser.getValue(player, "IsWicketKeeper"));
        }
        // Bell was picked as neither captain nor keeper, so only Ames and Dean report true for
        // both.
        assertEquals("[Ames true true, Bell false false, Dean true true]", players.toString());
    }

    /**
     * Enters two clubs with a team each, their players, and a fixture in three days with two home
     * players and one away player selected; answers the fixture's pcid.
     */
    private static String enterFixture() throws Exception {
        // Each admin call answers the created record's id, which the later forms use to link teams
        // to clubs, players to teams and the fixture to its teams.
        String oakfield = admin("clubs", "name=Oakfield CC&county=Kent");
        String ashby = admin("clubs", "name=Ashby Town CC&county=Surrey");
        String home = admin("teams", "name=1st XI&club=" + oakfield);
        String away = admin("teams", "name=1st XI&club=" + ashby);
        String ames = admin("players", "firstName=Ann&lastName=Ames&club=" + oakfield + "&team=" + home);
        String bell = admin("players", "firstName=Bo&lastName=Bell&club=" + oakfield + "&team=" + home);
        admin("players", "firstName=Cy&lastName=Cole&club=" + oakfield + "&team=" + home);
        String dean = admin("players", "firstName=Di&lastName=Dean&club=" + ashby + "&team=" + away);
        // homePlayers lists only Ames and Bell, so Cole belongs to the team but is left out of the
        // fixture.
        return admin("fixtures", "home=" + home + "&away=" + away + "&date=" + LocalDate.now().plusDays(3)
                + "&competition=Kent League&section=Division 1&homePlayers=" + ames + "," + bell + "&awayPlayers=" + dean);
    }

    /**
     * A null form means a plain GET; a form turns on setDoOutput, which makes HttpURLConnection
     * send a POST carrying the form body.
     */
    private static String admin(String kind, String form) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(System.getProperty("crichq.playcricket.server")
                + "/playcricket/admin/" + kind).openConnection();
        if (form != null) {
            connection.setDoOutput(true);
            try (OutputStream out = connection.getOutputStream()) {
                // Spaces become "+", as form encoding writes them, so names such as "Oakfield CC"
                // arrive as single values.
                out.write(form.replace(" ", "+").getBytes(StandardCharsets.UTF_8));
            }
        }
        // For an error status getInputStream throws, which fails the test; otherwise the whole
        // body is answered as UTF-8 text.
        try (InputStream in = connection.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /**
     * Waits for the screen's list, answers its rows and clicks the first.
     */
    private static String pick(ListView list) throws Exception {
        // Rows are read only after the adapter is set; fixture rows are shown by their display
        // title and other rows by toString.
        waitFor("list", () -> list.getAdapter() != null);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object row = list.getAdapter().getItem(i);
            rows.add(row instanceof PlayCricketFixture ? ((PlayCricketFixture) row).getDisplayTitle() : row.toString());
        }
        // The first row's view is built through getView and clicked at position 0, whatever the
        // number of rows.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        return rows.toString();
    }

    private static <T extends Activity> T next(Activity from, Class<T> screen) {
        // getNextStartedActivity removes the intent it answers, so each call sees the activity
        // started after the previous one.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    private static String message(android.app.Dialog dialog) {
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    /**
     * Answers the team's long display name followed by its players' full names, in the order
     * getMatchPlayers iterates them.
     */
    private static String side(MatchTeam team) {
        List<String> players = new ArrayList<>();
        for (MatchPlayer player : team.getMatchPlayers()) {
            players.add(player.getFullName());
        }
        return team.getLongDisplayName() + " " + players;
    }
}
