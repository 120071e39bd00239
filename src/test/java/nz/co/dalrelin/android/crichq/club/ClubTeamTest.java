/*
 * Checks that clubs, teams and players linked in memory and saved through SyncableEntityManager
 * come back linked from both ends when read again from the database. It also checks that repeated
 * links leave one join row, that soft-deleted players drop out of squad queries, and that team and
 * club JSON survive the trip out to and back from the server format. Each test runs after logIn
 * has set a current user and gives every new entity newLocalEntity. Tests call forgetLoadedRows
 * before reading, so assertions see stored rows and not objects still held from the save. The ids
 * helpers turn entities into lists of database ids, so assertions compare row identity in order
 * rather than object references.
 */
package nz.co.dalrelin.android.crichq.club;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import nz.co.dalrelin.android.crichq.AppTest;
import nz.co.dalrelin.android.crichq.account.User;
import nz.co.dalrelin.android.crichq.database.DatabaseOrmManager;
import nz.co.dalrelin.android.crichq.database.DbEntity;
import nz.co.dalrelin.android.crichq.entity.SyncableEntity;
import nz.co.dalrelin.android.crichq.networking.request.json.entity.DownloadEntityResponseListener;
import nz.co.dalrelin.android.crichq.person.Person;
import nz.co.dalrelin.android.crichq.person.player.Player;
import nz.co.dalrelin.android.crichq.team.Team;
import nz.co.dalrelin.android.crichq.team.TeamPlayer;
import nz.co.dalrelin.android.crichq.util.SyncableEntityManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

/**
 * Clubs, teams and players saved as the app saves them (SyncableEntityManager over ClubDao,
 * TeamDao and PlayerDao), read back from the database, and their JSON to and from the server.
 */
public class ClubTeamTest extends AppTest {
    /**
     * Both come from getInstance, the same instances the app code reaches, so saves here go
     * through the app's own paths.
     */
    private final DatabaseOrmManager database = DatabaseOrmManager.getInstance();
    private final SyncableEntityManager entities = SyncableEntityManager.getInstance();

    /**
     * Runs before every test so that a current user is set while entities are created and saved.
     */
    @Before
    public void logIn() throws JSONException {
        new User(new JSONObject().put("id", 5).put("first_name", "Ann").put("last_name", "Lee")
                .put("email", "ann@example.com").put("token", "t")).saveAndSetAsCurrentUser();
    }

    /**
     * Saves in the order club, team, then the team's players, and only then reads back. It checks
     * each relation both ways: team to club, club to teams, team to players, club to players
     * through both the DAO query and the ClubPlayer links, and player back to club and team.
     */
    @Test
    public void aClubTeamAndPlayerLinkedThenSavedReadBackLinkedOnBothSides() {
        // as a downloaded fixture does: link in memory, then save the club, the team, its players
        Club club = new Club("Old Boys");
        club.newLocalEntity();
        Team team = new Team("1st XI", club);
        team.newLocalEntity();
        Player player = newPlayer("Sam");
        // The player is linked while still unsaved, and only the players reached through
        // team.getPlayers() are saved afterwards.
        club.addPlayer(player);
        team.addPlayer(player);
        entities.saveEntity(club);
        entities.saveEntity(team);
        // The team holds the same Player object created above, so this loop is what gives
        // player.getDbId() its value.
        for (Player teamPlayer : team.getPlayers()) {
            entities.saveEntity(teamPlayer);
        }
        // Without clearing, queryForId could return the very objects built above, and the link
        // assertions would pass from memory alone.
        forgetLoadedRows();

        Club storedClub = database.getClubDao().queryForId(club.getDbId());
        Team storedTeam = database.getTeamDao().queryForId(team.getDbId());
        Player storedPlayer = database.getPlayerDao().queryForId(player.getDbId());
        assertEquals(club.getDbId(), storedTeam.getClub().getDbId());
        // queryForNonDeleted takes the club and lists its teams, so a one-element list means
        // exactly one stored team points at this club.
        assertEquals(ids(team), ids(database.getTeamDao().queryForNonDeleted(storedClub)));
        assertEquals(ids(player), ids(storedTeam.getPlayers()));
        assertEquals(ids(player), ids(database.getPlayerDao().queryForNonDeleted(storedClub)));
        assertEquals(ids(player), ids(linkedPlayers(storedClub.getClubPlayers())));
        assertEquals(ids(club), ids(linkedClubs(storedPlayer.getClubPlayers())));
        assertEquals(ids(team), ids(storedPlayer.getTeams()));
    }

    /** A fixture that names a stored club's stored player, once or again later, leaves one link row. */
    @Test
    public void linkingAStoredPlayerTwiceWritesOneLinkRowOnEachSide() {
        Club club = newClub();
        Team team = newTeam(club);
        Player player = newPlayer("Sam");
        entities.saveEntity(player);

        // Two passes, each on a cleared cache with club, team and player freshly read by id, so
        // the second addPlayer sees only what the first wrote; a duplicate link would make a size
        // of 2 below.
        for (int i = 0; i < 2; i++) {
            forgetLoadedRows();
            Player storedPlayer = database.getPlayerDao().queryForId(player.getDbId());
            database.getClubDao().queryForId(club.getDbId()).addPlayer(storedPlayer);
            database.getTeamDao().queryForId(team.getDbId()).addPlayer(storedPlayer);
        }

        // Counts join rows directly in the link tables, filtered by the club's and the team's id,
        // rather than through the entities' collections.
        assertEquals(1, database.getClubPlayerDao().queryForEq(ClubPlayer.DBCOL_CLUB, club.getDbId()).size());
        assertEquals(1, database.getTeamPlayerDao().queryForEq(TeamPlayer.DBCOL_TEAM, team.getDbId()).size());
        forgetLoadedRows();
        Player reread = database.getPlayerDao().queryForId(player.getDbId());
        assertEquals(ids(club), ids(linkedClubs(reread.getClubPlayers())));
        assertEquals(ids(team), ids(reread.getTeams()));
    }

    /** A stored player who joins a new club and team is linked once they are saved. */
    @Test
    public void aNewClubAndTeamOfAStoredPlayerWriteTheirLinksWhenCreated() {
        // Unlike the first test, the player is stored and re-read before the club and team exist,
        // so the links can only be written when the new club and team are saved.
        Player player = newPlayer("Sam");
        entities.saveEntity(player);
        forgetLoadedRows();
        Player storedPlayer = database.getPlayerDao().queryForId(player.getDbId());
        Club club = new Club("Old Boys");
        club.newLocalEntity();
        Team team = new Team("1st XI", club);
        team.newLocalEntity();
        club.addPlayer(storedPlayer);
        team.addPlayer(storedPlayer);
        entities.saveEntity(club);
        entities.saveEntity(team);
        forgetLoadedRows();

        // Reads the players back through the club and then through the team, each fetched fresh by
        // id.
        assertEquals(ids(player), ids(database.getPlayerDao().queryForNonDeleted(database.getClubDao().queryForId(club.getDbId()))));
        assertEquals(ids(player), ids(database.getPlayerDao().queryForNonDeleted(database.getTeamDao().queryForId(team.getDbId()))));
    }

    @Test
    public void softDeletedPlayersAreLeftOutOfTheSquad() {
        // Both players are linked and saved, then one is marked DELETED and its row updated. The
        // team's collection and both queryForNonDeleted calls must leave that player out.
        Club club = newClub();
        Team team = newTeam(club);
        Player kept = newPlayer("Sam");
        Player deleted = newPlayer("Tom");
        // Each player is linked to the already saved club and team before being saved itself, the
        // reverse of the order in the second test.
        for (Player player : Arrays.asList(kept, deleted)) {
            club.addPlayer(player);
            team.addPlayer(player);
            entities.saveEntity(player);
        }
        // stored as SyncableEntityManager.deleteEntity stores it
        deleted.setSyncType(SyncableEntity.SyncType.DELETED);
        database.getPlayerDao().update(deleted);
        forgetLoadedRows();

        Team storedTeam = database.getTeamDao().queryForId(team.getDbId());
        assertEquals(ids(kept), ids(storedTeam.getPlayers()));
        assertEquals(ids(kept), ids(database.getPlayerDao().queryForNonDeleted(storedTeam)));
        assertEquals(ids(kept), ids(database.getPlayerDao().queryForNonDeleted(database.getClubDao().queryForId(club.getDbId()))));
    }

    /** What a team uploads comes back from the server as the same team of the same club. */
    @Test
    public void aTeamsServerJsonRoundTripKeepsItsNameIdentityAndClub() throws JSONException {
        // The club is built from server JSON carrying an id, so team.toJson can send that id as
        // group_id, 70 here.
        Club club = entities.createFullApiEntity(Club.class, new JSONObject().put("id", 70).put("name", "Old Boys")
                .put("lock_version", 3));
        Team team = new Team("1st XI", club);
        team.newLocalEntity();

        // toJson wraps the team under a "team" key; only the inner object is echoed back, with the
        // server's id 71 added.
        JSONObject sent = team.toJson().getJSONObject("team");
        assertEquals(70, sent.getLong("group_id"));
        // The copy through toString gives the parser a separate object from the one toJson
        // produced.
        Team received = entities.createFullApiEntity(Team.class, new JSONObject(sent.toString()).put("id", 71));

        assertEquals("1st XI", received.getName());
        // Identity is checked by the temporary id that newLocalEntity set and the JSON carried
        // through.
        assertEquals(team.getTemporaryId(), received.getTemporaryId());
        // assertSame checks that the received team points at the very Club object built above, not
        // merely an equal one.
        assertSame(club, received.getClub());
        // a club the server does not know yet is sent as no club
        assertEquals(JSONObject.NULL, new Team("2nd XI", new Club("New")).toJson().getJSONObject("team")
                .get("group_id"));
    }

    /** A club goes up as a "group" and comes down as a cloud item; the match centre may send no name. */
    @Test
    public void aClubsServerJsonRoundTripKeepsItsNameAndIdentity() throws JSONException {
        Club club = new Club("Old Boys");
        club.newLocalEntity();
        JSONObject sent = club.toJson().getJSONObject("group");

        // getEntity yields the club for id 80, which the listener then fills from the "item"
        // object: the uploaded JSON plus the server's id and a lock_version of 2.
        Club downloaded = entities.getEntity(80, Club.class, null);
        new DownloadEntityResponseListener(downloaded).onResponse(new JSONObject().put("item",
                new JSONObject(sent.toString()).put("id", 80).put("lock_version", 2)));
        assertEquals("Old Boys", downloaded.getName());
        assertEquals(club.getTemporaryId(), downloaded.getTemporaryId());
        assertEquals(2, downloaded.getVersion());

        // Once marked as a match-centre club, a null name in the reply leaves the stored name Old
        // Boys in place instead of overwriting it.
        downloaded.setIsMatchCentre(true);
        new DownloadEntityResponseListener(downloaded).onResponse(new JSONObject().put("item",
                new JSONObject().put("id", 80).put("name", JSONObject.NULL).put("lock_version", 2)));
        assertEquals("Old Boys", downloaded.getName());
    }

    /**
     * Builds and saves a club so that later links have a stored row to point at.
     */
    private Club newClub() {
        Club club = new Club("Old Boys");
        club.newLocalEntity();
        entities.saveEntity(club);
        return club;
    }

    /**
     * Used only with a club from newClub, so the team's club already has a database id when the
     * team is saved.
     */
    private Team newTeam(Club club) {
        Team team = new Team("1st XI", club);
        team.newLocalEntity();
        entities.saveEntity(team);
        return team;
    }

    /** A new player, not saved yet. */
    private static Player newPlayer(String firstName) {
        // Only the first name varies between calls, which keeps the two squad players apart; the
        // other arguments are fixed.
        Player player = new Player(firstName, "Smith", "S", "", "", Person.Gender.MALE, null, Player.Hand.RIGHT,
                Player.Hand.RIGHT, Player.BowlingType.NOT_SET, false, null);
        player.newLocalEntity();
        return player;
    }

    /** Makes the next queries read the rows again rather than the DAOs' cached objects. */
    private void forgetLoadedRows() {
        // The two link DAOs are cleared along with the three entity DAOs, so links are read again
        // together with the clubs, teams and players they join.
        database.getClubDao().clearObjectCache();
        database.getTeamDao().clearObjectCache();
        database.getPlayerDao().clearObjectCache();
        database.getClubPlayerDao().clearObjectCache();
        database.getTeamPlayerDao().clearObjectCache();
    }

    /**
     * Unwraps each join row to the entity at one end, keeping order and any duplicates, so an ids
     * comparison can catch a doubled link.
     */
    private static List<Player> linkedPlayers(Collection<ClubPlayer> links) {
        List<Player> players = new ArrayList<>();
        for (ClubPlayer link : links) {
            players.add(link.getPlayer());
        }
        return players;
    }

    private static List<Club> linkedClubs(Collection<ClubPlayer> links) {
        List<Club> clubs = new ArrayList<>();
        for (ClubPlayer link : links) {
            clubs.add(link.getClub());
        }
        return clubs;
    }

    /**
     * Single-entity form, so expectations read as ids(player) against the list form below; equal
     * lists mean the same ids in the same order.
     */
    private static List<Long> ids(DbEntity entity) {
        return Collections.singletonList(entity.getDbId());
    }

    private static List<Long> ids(Collection<? extends DbEntity> entities) {
        List<Long> ids = new ArrayList<>();
        for (DbEntity entity : entities) {
            ids.add(entity.getDbId());
        }
        return ids;
    }
}
