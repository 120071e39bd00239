/*
 * Runs the admin screens under Robolectric against a server reached over HTTP at the URL in the
 * crichq.server system property. Each test logs in, then seeds data either locally through save()
 * or on the server through post() and call(). It builds screens with open(), follows the intents
 * they start through next(), types into their views and clicks their menus. Activities built
 * separately don't pass results to each other, so a finished editor's result is handed to its
 * caller with receiveResult, and comeBack() brings the caller back. Checks read list rows through
 * titles(), the screens' text views and the server's JSON.
 */
package nz.co.dalrelin.android.crichq.admin;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.SearchManager;
import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;
import android.preference.EditTextPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.ListFragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import nz.co.dalrelin.android.crichq.R;
import nz.co.dalrelin.android.crichq.StandInTest;
import nz.co.dalrelin.android.crichq.account.User;
import nz.co.dalrelin.android.crichq.club.Club;
import nz.co.dalrelin.android.crichq.club.ClubActivity;
import nz.co.dalrelin.android.crichq.entity.AdminActivity;
import nz.co.dalrelin.android.crichq.entity.AdminFragment;
import nz.co.dalrelin.android.crichq.entity.SyncableEntity;
import nz.co.dalrelin.android.crichq.entity.SyncableEntityKey;
import nz.co.dalrelin.android.crichq.ground.Ground;
import nz.co.dalrelin.android.crichq.ground.GroundEditorMapActivity;
import nz.co.dalrelin.android.crichq.ground.GroundMapActivity;
import nz.co.dalrelin.android.crichq.matchtype.MatchType;
import nz.co.dalrelin.android.crichq.matchtype.MatchTypePredicate;
import nz.co.dalrelin.android.crichq.matchtype.MatchTypesActivity;
import nz.co.dalrelin.android.crichq.person.Person;
import nz.co.dalrelin.android.crichq.person.official.Official;
import nz.co.dalrelin.android.crichq.person.official.OfficialActivity;
import nz.co.dalrelin.android.crichq.person.official.OfficialsActivity;
import nz.co.dalrelin.android.crichq.person.player.Player;
import nz.co.dalrelin.android.crichq.person.player.PlayerActivity;
import nz.co.dalrelin.android.crichq.search.SearchClubsActivity;
import nz.co.dalrelin.android.crichq.search.SearchGroundsActivity;
import nz.co.dalrelin.android.crichq.search.SearchOfficialsActivity;
import nz.co.dalrelin.android.crichq.search.SearchPlayersActivity;
import nz.co.dalrelin.android.crichq.team.Team;
import nz.co.dalrelin.android.crichq.team.TeamActivity;
import nz.co.dalrelin.android.crichq.util.LocationManager;
import nz.co.dalrelin.android.crichq.util.PageRecyclerView;
import nz.co.dalrelin.android.crichq.util.SyncableEntityManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The admin jobs run from their screens against the stand-in server: the admin lists and their
 * refresh, clubs, teams with players, players, grounds, officials, match types and the cloud
 * searches.
 */
public class AdminTest extends StandInTest {

    /** The lists hold what the user made on another device once pulled to refresh; a tap opens it. */
    @Test
    public void adminTabsRefreshFromTheServer() throws Exception {
        // Logging in must come first, because call() takes the email and token headers from
        // User.getCurrentUser().
        logIn("ann@admin.test");
        // post() gives the server id of the new club, which the team then names as its group_id,
        // so the team belongs to that club.
        long club = post("/api/groups.json", new JSONObject().put("group", new JSONObject().put("name", "Hill CC")));
        post("/api/teams.json", new JSONObject().put("team", new JSONObject().put("name", "Hill XI").put("group_id", club)));
        // An existing rule is fetched and only its name changed, so the posted rule carries every
        // other field of the fetched one.
        JSONObject rule = call("GET", "/api/predefined_match_rules/4.json", null).put("name", "Hill T10");
        post("/api/predefined_match_rules.json", new JSONObject().put("predefined_match_rule", rule));
        post("/api/grounds.json", new JSONObject().put("ground", new JSONObject().put("name", "Hill Park")
                .put("lat", -41.3).put("lng", 174.8).put("group_id", 2)));

        // setup() takes the activity through create, start and resume, so the pager and its
        // adapter exist when read below.
        ActivityController<AdminActivity> controller = Robolectric.buildActivity(AdminActivity.class).setup();
        ViewPager pager = (ViewPager) controller.get().findViewById(R.id.pager);
        FragmentPagerAdapter tabs = (FragmentPagerAdapter) pager.getAdapter();
        // Index i of this array is checked against tab i, so the names must follow the pager's tab
        // order.
        String[] expected = {"Hill CC", "Hill XI", "Hill T10", "Hill Park"};
        for (int tab = 0; tab < expected.length; tab++) {
            // Selecting the tab and idling lets the pager attach that tab's fragment before the
            // test reads it.
            pager.setCurrentItem(tab);
            ShadowLooper.idleMainLooper();
            AdminFragment fragment = (AdminFragment) tabs.getItem(tab);
            // Each list starts empty, so anything listed afterwards can only have come from the
            // refresh.
            assertEquals(0, titles(fragment.getListView()).size());
            fragment.onRefresh();
            settle();
            // the pulled entity is listed once its permissions are stored (a background task) and
            // the list is read again, when the user comes back to the screen
            waitFor("pulled", () -> SyncableEntityManager.getInstance().getAllForManageSortedList(fragment.getEntityClass()).size() == 1);
            // The activity is paused and resumed, not rebuilt, so the fragment and list view read
            // below are the same objects as before.
            controller.pause().resume();
            assertEquals(Collections.singletonList(expected[tab]), titles(fragment.getListView()));
        }
        // After the loop the pager is on the last tab, so it is moved back to the teams tab before
        // the row is tapped.
        pager.setCurrentItem(1);
        ShadowLooper.idleMainLooper();
        clickRow(((AdminFragment) tabs.getItem(1)).getListView(), "Hill XI");
        // The tap must have started the team screen; next() gives that intent.
        assertEquals(TeamActivity.class.getName(), next().getComponent().getClassName());
    }

    /** The club screen finds the new club though its upload was answered first. */
    @Test
    public void newClubOpensAfterItsUploadIsAnswered() throws Exception {
        logIn("bob@admin.test");
        // ACTION_PICK makes the search a picker, which finishes with a result rather than only
        // listing.
        SearchClubsActivity search = Robolectric.buildActivity(SearchClubsActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), SearchClubsActivity.class).setAction(Intent.ACTION_PICK)).setup().get();
        shadowOf(search).clickMenuItem(R.id.menu_new);
        // The editor's intent is kept, because receiveResult needs the same intent to match the
        // request the search made.
        Intent editorIntent = next();
        Activity editor = open(editorIntent).get();
        ((EditText) editor.findViewById(R.id.editText_club_name)).setText("Harbour CC");
        shadowOf(editor).clickMenuItem(R.id.save);
        settle();
        // The editor's result code and intent are passed on by hand; the search must then start
        // the club screen for the new club.
        shadowOf(search).receiveResult(editorIntent, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
        ClubActivity club = (ClubActivity) open(next()).get();
        assertEquals("Harbour CC", ((TextView) club.findViewById(R.id.textView_title)).getText().toString());
    }

    @Test
    public void aTeamMadeInItsClubTakesANewPlayer() throws Exception {
        logIn("cy@admin.test");
        Club club = new Club("Bay CC");
        // save() gives the club a local id and saves it, so generateKey() below yields a key the
        // club screen can load.
        save(club);
        ActivityController<? extends Activity> clubScreen = open(new Intent(RuntimeEnvironment.getApplication(), ClubActivity.class)
                .putExtra(ClubActivity.EXTRA_CLUB_KEY, club.generateKey()));
        shadowOf(clubScreen.get()).clickMenuItem(R.id.add_team);
        Activity teamEditor = open(next()).get();
        ((EditText) teamEditor.findViewById(R.id.editText_team_name)).setText("Bay XI");
        shadowOf(teamEditor).clickMenuItem(R.id.save);
        // The club screen is brought back after the team editor saved, so it reloads its list and
        // shows the new team.
        comeBack(clubScreen);
        clickRow(((ClubActivity) clubScreen.get()).getListView(), "Bay XI");

        ActivityController<? extends Activity> teamScreen = open(next());
        shadowOf(teamScreen.get()).clickMenuItem(R.id.add_player);
        Activity search = open(next()).get();
        shadowOf(search).clickMenuItem(R.id.menu_new);
        Intent editorIntent = next();
        // The player editor is opened from the search's New menu, so it reports back to the
        // search, not to the team screen.
        Activity playerEditor = open(editorIntent).get();
        ((EditText) playerEditor.findViewById(R.id.editText_first_name)).setText("Sam");
        ((EditText) playerEditor.findViewById(R.id.editText_last_name)).setText("Lee");
        shadowOf(playerEditor).clickMenuItem(R.id.done);
        // The search receives the editor's result and must finish with it, which hands the new
        // player on to the team screen.
        shadowOf(search).receiveResult(editorIntent, shadowOf(playerEditor).getResultCode(), shadowOf(playerEditor).getResultIntent());
        assertTrue(search.isFinishing());
        // settle() runs before the team screen comes back, so the team screen and the server see
        // the saved player.
        settle();
        comeBack(teamScreen);

        TeamActivity team = (TeamActivity) teamScreen.get();
        assertEquals(Collections.singletonList("Sam Lee"), titles(team.getListView()));
        Player player = team.getTeam().getPlayers().get(0);
        // The server's copy must link the player to this team and this club through the first
        // entries of team_ids and group_ids.
        JSONObject onServer = call("GET", "/cloud/players/" + player.getBackendId() + ".json", null).getJSONObject("item");
        assertEquals(team.getTeam().getBackendId(), onServer.getJSONArray("team_ids").getLong(0));
        assertEquals(club.getBackendId(), onServer.getJSONArray("group_ids").getLong(0));
    }

    @Test
    public void anEditedPlayerIsShownAndUploaded() throws Exception {
        logIn("dee@admin.test");
        Club club = new Club("Cove CC");
        Team team = new Team("Cove XI", club);
        Player player = new Player("Tom", "Hay", "TH", "", "", Person.Gender.MALE, null, Player.Hand.RIGHT,
                Player.Hand.RIGHT, Player.BowlingType.NOT_SET, false, null);
        // The player gets its local id here, so save() below skips newLocalEntity for it but still
        // calls it for the club and team.
        player.newLocalEntity();
        club.addPlayer(player);
        team.addPlayer(player);
        // The club and team are saved before the player that they hold.
        save(club, team, player);

        ActivityController<? extends Activity> playerScreen = open(new Intent(RuntimeEnvironment.getApplication(), PlayerActivity.class)
                .putExtra(PlayerActivity.EXTRA_PLAYER_KEY, player.generateKey()).putExtra(PlayerActivity.EXTRA_TEAM_KEY, team.generateKey()));
        shadowOf(playerScreen.get()).clickMenuItem(R.id.edit);
        Activity editor = open(next()).get();
        ((EditText) editor.findViewById(R.id.editText_last_name)).setText("Hayes");
        ((Spinner) editor.findViewById(R.id.spinner_batting_hand)).setSelection(Player.Hand.LEFT.ordinal());
        // A single click is expected to leave keeper on, as the server check below asserts.
        click(editor.findViewById(R.id.checkBox_keeper));
        shadowOf(editor).clickMenuItem(R.id.save);
        settle();
        // The player screen is brought back after the editor saved, so its text views show the
        // edited values.
        comeBack(playerScreen);

        assertEquals("Tom Hayes", ((TextView) playerScreen.get().findViewById(R.id.textView_title)).getText().toString());
        assertEquals(editor.getString(R.string.hand_left), ((TextView) playerScreen.get().findViewById(R.id.textView_bat_hand_detail)).getText().toString());
        assertEquals(editor.getString(R.string.detail_text_yes), ((TextView) playerScreen.get().findViewById(R.id.textView_keeper_detail)).getText().toString());
        // The server must hold each edited field: last name, batting hand by its enum value, and
        // keeper.
        JSONObject onServer = call("GET", "/cloud/players/" + player.getBackendId() + ".json", null).getJSONObject("item");
        assertEquals("Hayes", onServer.getString("last_name"));
        assertEquals(Player.Hand.LEFT.getValue(), onServer.getInt("batting_hand"));
        assertTrue(onServer.getBoolean("keeper"));
    }

    /** A user with no country saves a new ground without touching the country. */
    @Test
    public void newGroundIsSavedInTheFirstCountryWhenTheCountryIsLeftAlone() throws Exception {
        logIn("eve@admin.test");
        // Fine location permission is granted before the map editor is built.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        GroundEditorMapActivity editor = Robolectric.buildActivity(GroundEditorMapActivity.class).setup().get();
        ((EditText) editor.findViewById(R.id.editText_name)).setText("Eve Park");
        // The long press sets the ground's point on the map; a press in the upper-left quarter is
        // what the latitude and longitude signs checked below rest on.
        longPress(editor.findViewById(R.id.map));
        shadowOf(editor).clickMenuItem(R.id.save);
        // The save is left to settle before the editor's finishing state and the server are
        // checked.
        settle();

        assertTrue(editor.isFinishing());
        JSONObject ground = call("GET", "/cloud/grounds.json?search[q]=Eve", null).getJSONArray("items").getJSONObject(0);
        // This user has no country, so the ground must carry the id of the first country in the
        // sorted list.
        assertEquals(LocationManager.INSTANCE.getSortedListCountries().get(0).getBackendId(), ground.getInt("location"));
        // A press in the upper-left quarter must give a positive latitude and a negative
        // longitude.
        assertTrue(ground.getDouble("latitude") > 0 && ground.getDouble("longitude") < 0);
    }

    /** A new ground from the ground search: another country and its region picked, then Done. */
    @Test
    public void newGroundFromTheSearchTakesTheChosenRegion() throws Exception {
        // logIn gives back the user, whose location is set to New Zealand, so the editor must open
        // with that country selected.
        logIn("fay@admin.test").setLocationId(LocationManager.INSTANCE.getCountry("New Zealand").getBackendId());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Activity search = Robolectric.buildActivity(SearchGroundsActivity.class).setup().get();
        shadowOf(search).clickMenuItem(R.id.menu_new);
        Intent editorIntent = next();
        Activity editor = open(editorIntent).get();
        Spinner country = (Spinner) editor.findViewById(R.id.spinner_country);
        Spinner region = (Spinner) editor.findViewById(R.id.spinner_region);
        assertEquals("New Zealand", country.getSelectedItem().toString());
        country.setSelection(position(country, "England"));
        // The looper is idled after the country changes, so the region spinner is refilled with
        // that country's regions before position() searches it; otherwise position() would throw.
        ShadowLooper.idleMainLooper();
        region.setSelection(position(region, "Yorkshire"));
        ((EditText) editor.findViewById(R.id.editText_name)).setText("Fay Oval");
        longPress(editor.findViewById(R.id.map));
        shadowOf(editor).clickMenuItem(R.id.done);
        settle();
        // The search receives the editor's result and must finish with the new ground's key in
        // RESULT_GROUND_KEY.
        shadowOf(search).receiveResult(editorIntent, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());

        assertTrue(search.isFinishing());
        SyncableEntityKey key = shadowOf(search).getResultIntent().getParcelableExtra("RESULT_GROUND_KEY");
        Ground ground = (Ground) SyncableEntityManager.getInstance().getEntity(key);
        assertEquals(LocationManager.INSTANCE.getRegion("Yorkshire").getBackendId(), ground.getLocationId());
        // The ground's location must be the chosen region, not its country, and the server must
        // hold it under the typed name.
        assertEquals("Fay Oval", call("GET", "/cloud/grounds/" + ground.getBackendId() + ".json", null).getJSONObject("item").getString("name"));
    }

    @Test
    public void officialMadeFromTheListIsListedAndUploadedWithRoles() throws Exception {
        logIn("gus@admin.test");
        // The list's controller is kept, so comeBack() can run its lifecycle after the editor
        // finishes.
        ActivityController<OfficialsActivity> list = Robolectric.buildActivity(OfficialsActivity.class).setup();
        shadowOf(list.get()).clickMenuItem(R.id.menu_new);
        Activity editor = open(next()).get();
        ((EditText) editor.findViewById(R.id.editText_first_name)).setText("Kim");
        ((EditText) editor.findViewById(R.id.editText_last_name)).setText("Ray");
        click(editor.findViewById(R.id.checkBox_umpire));
        click(editor.findViewById(R.id.checkBox_scorer));
        shadowOf(editor).clickMenuItem(R.id.save);
        settle();

        // The list view is taken before comeBack, which restarts the same activity rather than
        // building a new one, so the view stays valid.
        ListView rows = ((ListFragment) list.get().getSupportFragmentManager().findFragmentById(android.R.id.content)).getListView();
        comeBack(list);
        assertEquals(Collections.singletonList("Kim Ray"), titles(rows));
        JSONObject official = call("GET", "/cloud/officials.json?search[q]=Kim", null).getJSONArray("items").getJSONObject(0);
        // JSONArray.toString() writes no spaces, so the expected text is built in that form:
        // umpire first, then scorer.
        assertEquals("[" + Official.Role.UMPIRE.getValue() + "," + Official.Role.SCORER.getValue() + "]",
                official.getJSONArray("roles").toString());
    }

    /** The official's screen offers Edit; a photo deleted there is gone once saved, and a birthday picker only opened sets no birthday. */
    @Test
    public void anOfficialIsEditedFromItsScreenAndItsPhotoDeletedItsBirthdayLeftUnset() throws Exception {
        logIn("joy@admin.test");
        // A one-byte file is written, so the official's photo Uri names a file that exists.
        File photo = new File(RuntimeEnvironment.getApplication().getFilesDir(), "kim.png");
        Files.write(photo.toPath(), new byte[] {0});
        Official official = new Official("Kim", "Ray", "", "", Person.Gender.FEMALE, null, Uri.fromFile(photo),
                new JSONArray().put(Official.Role.UMPIRE.getValue()));
        save(official);
        ActivityController<OfficialsActivity> list = Robolectric.buildActivity(OfficialsActivity.class).setup();
        clickRow(((ListFragment) list.get().getSupportFragmentManager().findFragmentById(android.R.id.content)).getListView(), "Kim Ray");
        // The official's screen is opened from the list's tap, and its Edit view is clicked rather
        // than a menu item.
        Activity screen = open(next()).get();
        click(screen.findViewById(R.id.edit));
        Activity editor = open(next()).get();
        click(editor.findViewById(R.id.imageButton_profile));
        // The photo button opens a support AlertDialog, whose last choice must be the delete
        // label; that choice is then clicked by its position.
        ListView choices = ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        assertEquals(editor.getString(R.string.btn_delete_photo), choices.getItemAtPosition(choices.getCount() - 1));
        choices.performItemClick(null, choices.getCount() - 1, 0);
        click(editor.findViewById(R.id.button_birthday));
        // The birthday picker is cancelled, not confirmed, so no date is picked.
        ShadowDialog.getLatestDialog().cancel();
        shadowOf(editor).clickMenuItem(R.id.save);
        settle();
        // The checks read the Official object that was saved at the start of the test.
        assertNull(official.getPhotoUri());
        // the birthday picker was only opened and cancelled
        assertNull(official.getDateOfBirth());
    }

    @Test
    public void matchTypeWithItsOversIsOfferedInThePickList() throws Exception {
        logIn("hal@admin.test");
        ActivityController<MatchTypesActivity> picker = Robolectric.buildActivity(MatchTypesActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MatchTypesActivity.class)
                        .putExtra("EXTRA_MATCH_TYPE_PREDICATE", new MatchTypePredicate(1))).setup();
        shadowOf(picker.get()).clickMenuItem(R.id.menu_new);
        Activity editor = open(next()).get();
        PreferenceFragment form = (PreferenceFragment) editor.getFragmentManager().findFragmentById(android.R.id.content);
        ((EditTextPreference) form.findPreference(editor.getString(R.string.key_match_type_name_preference))).setText("Club 40");
        // Tapping the first-innings row starts a second screen, whose intent is kept for
        // receiveResult.
        clickPreference(form, editor.getString(R.string.key_1st_innings_preference));
        Intent oversIntent = next();
        Activity overs = open(oversIntent).get();
        PreferenceFragment oversForm = (PreferenceFragment) overs.getFragmentManager().findFragmentById(android.R.id.content);
        clickPreference(oversForm, editor.getString(R.string.key_overs_in_innings_1st_innings_preference));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 39, 39); // the entry "40"
        // A frame passes, so the selection's posted work runs before Done.
        frame();
        shadowOf(overs).clickMenuItem(R.id.done);
        // The overs screen's result is handed back to the match type editor before the editor
        // saves.
        shadowOf(editor).receiveResult(oversIntent, shadowOf(overs).getResultCode(), shadowOf(overs).getResultIntent());
        shadowOf(editor).clickMenuItem(R.id.save);
        settle();
        comeBack(picker);

        ListView rows = ((ListFragment) picker.get().getSupportFragmentManager().findFragmentById(android.R.id.content)).getListView();
        // The two match types the picker already lists come first, and the new one is added after
        // them.
        assertEquals(Arrays.asList("50 Overs", "Twenty20", "Club 40"), titles(rows));
        clickRow(rows, "Club 40");
        Intent pickIntent = next();
        Activity matchType = open(pickIntent).get();
        shadowOf(matchType).clickMenuItem(R.id.done);
        // The match type screen's result is handed to the picker, which must finish with the
        // chosen name in NAME.
        shadowOf(picker.get()).receiveResult(pickIntent, shadowOf(matchType).getResultCode(), shadowOf(matchType).getResultIntent());
        assertEquals("Club 40", shadowOf(picker.get()).getResultIntent().getStringExtra("NAME"));
        MatchType saved = (MatchType) SyncableEntityManager.getInstance().getEntity(
                (SyncableEntityKey) pickIntent.getParcelableExtra("EXTRA_MATCH_TYPE_KEY"));
        // The server's rule for the saved type must have 40 overs in the first innings.
        assertEquals(40, call("GET", "/api/predefined_match_rules/" + saved.getBackendId() + ".json", null).getInt("inning_1_overs"));
    }

    /** Each cloud search lists what the server holds and a tap opens the result to be picked. */
    @Test
    public void cloudSearchOfEachKindOpensThePickedResult() throws Exception {
        logIn("ida@admin.test");
        Club club = new Club("Own CC");
        Team team = new Team("Own XI", club);
        // The local club and team are saved first, so the club's backend id exists for the player
        // posted below.
        save(club, team);
        // Index i of ids, screens and keys describes the same kind of entity, so the three arrays
        // must stay in the same order.
        long[] ids = {
                post("/api/groups.json", new JSONObject().put("group", new JSONObject().put("name", "Zed CC"))),
                post("/api/grounds.json", new JSONObject().put("ground", new JSONObject().put("name", "Zed Oval")
                        .put("lat", 51.5).put("lng", -0.1).put("group_id", 6))),
                post("/api/officials.json", new JSONObject().put("official", new JSONObject().put("roles", new JSONArray().put(1))
                        .put("item", new JSONObject().put("first_name", "Zed").put("last_name", "Ump")))),
                post("/api/cloud/players.json", new JSONObject().put("player", new JSONObject().put("first_name", "Zed")
                        .put("last_name", "Bat").put("group_ids", new JSONArray().put(club.getBackendId()))))};
        Class<?>[][] screens = {{SearchClubsActivity.class, ClubActivity.class}, {SearchGroundsActivity.class, GroundMapActivity.class},
                {SearchOfficialsActivity.class, OfficialActivity.class}, {SearchPlayersActivity.class, PlayerActivity.class}};
        String[] keys = {"EXTRA_CLUB_KEY", "EXTRA_GROUND_KEY", "EXTRA_OFFICIAL_KEY", "EXTRA_PLAYER_KEY"};
        for (int kind = 0; kind < ids.length; kind++) {
            // opened to pick, then the search field sends the query to the same screen
            ActivityController<? extends Activity> screen = open(new Intent(Intent.ACTION_PICK)
                    .setClass(RuntimeEnvironment.getApplication(), screens[kind][0]).putExtra(TeamActivity.EXTRA_TEAM_KEY, team.generateKey()));
            // newIntent delivers the search query to the running screen, so the result list fills
            // in place.
            screen.newIntent(new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, "Zed"));
            Activity search = screen.get();
            RecyclerView rows = ((PageRecyclerView) search.findViewById(R.id.list)).getRecyclerView();
            // The wait needs both one result in the adapter and a laid-out row for it, because
            // findViewByPosition gives null until layout.
            waitFor("results", () -> rows.getAdapter().getItemCount() == 1 && rows.getLayoutManager().findViewByPosition(0) != null);
            click(rows.getLayoutManager().findViewByPosition(0).findViewById(R.id.layout_entity_header));
            Intent pick = next();
            assertEquals(screens[kind][1].getName(), pick.getComponent().getClassName());
            assertEquals(Intent.ACTION_PICK, pick.getAction());
            // The picked key's back-end id must be the id the server gave when the entity was
            // posted.
            assertEquals(ids[kind], ((SyncableEntityKey) pick.getParcelableExtra(keys[kind])).getBackEndId());
        }
    }

    /** Saves new entities as the editors do, and lets their uploads be answered. */
    private static void save(SyncableEntity... entities) throws Exception {
        // Entities that already have a temporary id are saved as they are; the others get one
        // first.
        for (SyncableEntity entity : entities) {
            if (entity.getTemporaryId() == null) {
                entity.newLocalEntity();
            }
            SyncableEntityManager.getInstance().saveEntity(entity);
        }
        // A single settle after all the saves lets their uploads be answered.
        settle();
    }

    /** The screen the app started last, as Android starts it. */
    private static Intent next() {
        // Each call takes the next started intent off the queue, so it gives each intent once, in
        // start order, and null once none are left.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** The user comes back to a screen after the one it started has finished. */
    private static void comeBack(ActivityController<? extends Activity> screen) {
        // The full pause, stop, restart and resume cycle runs as it would when a child screen
        // finishes; idling then runs the work this posts.
        screen.pause().stop().restart().resume();
        ShadowLooper.idleMainLooper();
    }

    /** A long press in the north-west quarter of the map. */
    private static void longPress(View map) {
        long now = SystemClock.uptimeMillis();
        // A quarter of the width and height: for a 400 by 200 view the press lands at (100, 50).
        float x = map.getWidth() / 4f;
        float y = map.getHeight() / 4f;
        map.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        // The clock moves past the long-press timeout by 100 ms between the down and up events, so
        // the touch counts as a long press.
        ShadowLooper.idleMainLooper(ViewConfiguration.getLongPressTimeout() + 100, TimeUnit.MILLISECONDS);
        map.dispatchTouchEvent(MotionEvent.obtain(now, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
        ShadowLooper.idleMainLooper();
    }

    /** Lets a frame pass, in which a new window (a dialog) is laid out and its posted work runs. */
    private static void frame() {
        // The 100 ms advance of the main looper's clock lets delayed posts due in that time run as
        // well.
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
    }

    private static int position(Spinner spinner, String item) {
        for (int i = 0; i < spinner.getCount(); i++) {
            if (item.equals(spinner.getItemAtPosition(i).toString())) {
                return i;
            }
        }
        // A missing item fails the test here, instead of letting setSelection get an index of -1.
        throw new AssertionError("no item " + item);
    }

    /** Taps a preference's row, as the preference screen's list hands the tap on. */
    private static void clickPreference(PreferenceFragment form, String key) {
        ListView list = (ListView) form.getView().findViewById(android.R.id.list);
        // The list adapter is walked so that only Preference rows with this key match; the first
        // match is clicked and a frame passes.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (list.getAdapter().getItem(i) instanceof Preference && key.equals(((Preference) list.getAdapter().getItem(i)).getKey())) {
                list.performItemClick(null, i, i);
                frame();
                return;
            }
        }
        // A missing key fails the test, so a renamed preference is caught here.
        throw new AssertionError("no preference " + key);
    }

    private static ActivityController<? extends Activity> open(Intent intent) throws Exception {
        @SuppressWarnings("unchecked")
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup();
    }

    /** The titles of the entity rows of a list. */
    private static List<String> titles(ListView list) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            // Only entity rows give titles; header or other rows are skipped.
            if (item instanceof SyncableEntity) {
                titles.add(((SyncableEntity) item).getTitle());
            }
        }
        return titles;
    }

    private static void clickRow(ListView list, String title) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            if (item instanceof SyncableEntity && title.equals(((SyncableEntity) item).getTitle())) {
                // A fresh row view is built with getView and its header clicked, so the click
                // reaches the listener the adapter sets on that view.
                click(list.getAdapter().getView(i, null, list).findViewById(R.id.layout_entity_header));
                return;
            }
        }
        throw new AssertionError("no row " + title);
    }

    /** Posts an entity as the current user, as their other device would, and gives its id. */
    private static long post(String path, JSONObject body) throws Exception {
        // The JSON answer must hold a numeric "id", or getLong throws.
        return call("POST", path, body).getLong("id");
    }

    private static JSONObject call(String method, String path, JSONObject body) throws Exception {
        User user = User.getCurrentUser();
        // The path is appended to the base URL from the crichq.server system property, so that
        // property must be set.
        HttpURLConnection connection = (HttpURLConnection) new URL(System.getProperty("crichq.server") + path).openConnection();
        connection.setRequestMethod(method);
        connection.setRequestProperty("X-User-Email", user.getEmail());
        connection.setRequestProperty("X-User-Token", user.getToken());
        // A body is sent only when one is given; GET calls pass null.
        if (body != null) {
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json");
            connection.getOutputStream().write(body.toString().getBytes(StandardCharsets.UTF_8));
        }
        // getInputStream throws for an HTTP error status, so a rejected request fails the test;
        // the stream is closed after reading.
        try (InputStream in = connection.getInputStream()) {
            return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }
}
