/*
 * A persisted, syncable team: its name, an optional club, and the TeamPlayer links that make up
 * its squad. It can be filled from a Play-Cricket XML element, from server JSON (fromJson and
 * fromCloudJson share commonFromJson), or from match-centre JSON, and toJson writes it back
 * wrapped under "team". The squad methods addPlayer, hasPlayer and removePlayer work on both the
 * team's and the player's link collections. Their branches depend on whether each side is still an
 * in-memory list or a collection read from the database. getPlayers and the club feed
 * getRelatedEntities.
 */
package nz.co.dalrelin.android.crichq.team;

import com.j256.ormlite.dao.ForeignCollection;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import nz.co.dalrelin.android.crichq.club.Club;
import nz.co.dalrelin.android.crichq.database.DatabaseOrmManager;
import nz.co.dalrelin.android.crichq.entity.SyncableEntity;
import nz.co.dalrelin.android.crichq.permisson.SyncableType;
import nz.co.dalrelin.android.crichq.person.player.Player;
import nz.co.dalrelin.android.crichq.playcricket.XMLParser;
import nz.co.dalrelin.android.crichq.util.SyncableEntityManager;
import nz.co.dalrelin.android.crichq.util.SyncableEntityMap;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Element;

/**
 * A club's team and its squad. The players are linked through {@link TeamPlayer} rows, which are
 * kept on both the team and the player so whichever of the two is created first writes them.
 */
@DatabaseTable(daoClass = TeamDao.class)
public class Team extends SyncableEntity {

    // JSON Keys
    public static final String JKEY_NAME = "name";
    /**
     * Holds the club's server id; read in commonFromJson and written in toJson.
     */
    public static final String JKEY_GROUP_ID = "group_id";
    /**
     * The key that toJson wraps the team object in.
     */
    public static final String JKEY_TEAM = "team";
    // Play-Cricket XML
    public static final String XMLTAG_NAME = "Name";
    /**
     * The attribute whose numeric value becomes the backend id.
     */
    public static final String XMLATT_PCID = "pcid";
    // Database Columns
    public static final String DBCOL_NAME = "name";
    /**
     * Column holding the club's foreign key.
     */
    public static final String DBCOL_CLUB = "fk";

    /**
     * Null until a name is read; getName then falls back to the title.
     */
    @DatabaseField(columnName = DBCOL_NAME)
    @Nullable
    private String name;

    /**
     * foreignAutoRefresh makes ORMLite load the club's own fields whenever a team is read.
     */
    @DatabaseField(foreign = true, foreignAutoRefresh = true, columnName = DBCOL_CLUB)
    @Nullable
    private Club club;

    /**
     * Until the team is read from the database this is an in-memory list; TeamActivity removes
     * links while it iterates this collection, so the list tolerates that.
     */
    @ForeignCollectionField
    @NotNull
    private Collection<TeamPlayer> teamPlayers = new CopyOnWriteArrayList<>();

    // Needed by ormlite and by SyncableEntityManager for shell entities.
    public Team() {
    }

    /**
     * Starts with no ids and an empty squad.
     */
    public Team(String name, Club club) {
        this.name = name;
        this.club = club;
    }

    /**
     * Builds a team from a Play-Cricket XML Team element: the id is its pcid attribute and the
     * name its Name child, the layout PlayCricketXMLCreator writes.
     */
    public Team(@NotNull Element teamElement, Club club) {
        // parseLong throws NumberFormatException when pcid is missing or not numeric, since
        // getAttribute then returns an empty string or other text.
        setBackendId(Long.parseLong(teamElement.getAttribute(XMLATT_PCID)));
        sourceType = SourceType.PLAY_CRICKET;
        this.name = XMLParser.getValue(teamElement, XMLTAG_NAME);
        this.club = club;
    }

    @Override
    public void fromJson(@NotNull JSONObject jTeam) throws JSONException {
        // Superclass fields are read first, then the team's own fields.
        super.fromJson(jTeam);
        commonFromJson(jTeam);
    }

    @Override
    public void fromCloudJson(@NotNull JSONObject jTeam) throws JSONException {
        super.fromCloudJson(jTeam);
        commonFromJson(jTeam);
    }

    /**
     * A missing or null key leaves the current value. group_id links the team to that club when
     * the club is already known locally.
     */
    private void commonFromJson(@NotNull JSONObject jTeam) throws JSONException {
        // isNull is true both for a missing key and for an explicit JSON null.
        if (!jTeam.isNull(JKEY_NAME)) {
            name = jTeam.getString(JKEY_NAME);
        }
        if (!jTeam.isNull(JKEY_GROUP_ID)) {
            // When the club is not known locally, getEntity gives null and the current club is
            // kept, even if it is null.
            Club jsonClub = (Club) SyncableEntityManager.getInstance().getEntity(jTeam.getLong(JKEY_GROUP_ID), Club.class);
            if (jsonClub != null) {
                club = jsonClub;
            }
        }
    }

    /**
     * Reads a team object of the match centre, for a team that is shown but not saved: its server
     * id and name.
     */
    public void fromMatchCentreJson(@NotNull JSONObject jTeam) throws JSONException {
        // optLong gives 0 when the id key is missing or not a number, so the backend id becomes 0.
        setBackendId(jTeam.optLong(JKEY_BACKEND_ID));
        if (!jTeam.isNull(JKEY_NAME)) {
            name = jTeam.getString(JKEY_NAME);
        }
    }

    /**
     * Gives {"team": {...,"name":..,"group_id":..}}, where group_id is the club's backend id, or
     * null while the club is not on the server.
     */
    @Override
    @NotNull
    public JSONObject toJson() throws JSONException {
        // The team's fields are added to the superclass's object, and the wrapper is built last.
        JSONObject teamJson = super.toJson();
        teamJson.put(JKEY_NAME, name);
        // JSONObject.NULL writes an explicit null, so group_id is always present in the output.
        teamJson.put(JKEY_GROUP_ID, club != null ? club.getBackendIdJsonValue() : JSONObject.NULL);
        JSONObject wrapperJson = new JSONObject();
        wrapperJson.put(JKEY_TEAM, teamJson);
        return wrapperJson;
    }

    /**
     * Until a name is read, a shell team answers the title it was given (CricEngine names its
     * shells from the engine's team name), so the name shown never goes blank.
     */
    @Nullable
    public String getName() {
        // For example, a shell titled "Home" answers "Home"; once a name "Lions" is read, it
        // answers "Lions".
        return name != null ? name : title;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Nullable
    public Club getClub() {
        return club;
    }

    public void setClub(Club club) {
        this.club = club;
    }

    @NotNull
    public Collection<TeamPlayer> getTeamPlayers() {
        // This is the live collection, not a copy; adding to it directly skips addPlayer's
        // duplicate check and its link to the player side.
        return teamPlayers;
    }

    /**
     * A new list each call, so callers may sort or change it. Links without a player and
     * soft-deleted players are left out.
     */
    @NotNull
    public List<Player> getPlayers() {
        List<Player> players = new ArrayList<>();
        for (TeamPlayer teamPlayer : teamPlayers) {
            Player player = teamPlayer.getPlayer();
            // Deleted players keep their link; they are only hidden from this list.
            if (player != null && !player.isDeleted()) {
                players.add(player);
            }
        }
        return players;
    }

    /**
     * Links the player to this team unless it already is. A collection read from the database
     * writes the link row as it is added to; an in-memory one is written when its team or player
     * row is created. So the link goes on the player too, except when both sides are read from
     * the database and the row is already written.
     */
    public void addPlayer(@NotNull Player player) {
        // Both sides are checked first, so a second call, or a link already made from the player's
        // side, adds nothing.
        if (!hasPlayer(player)) {
            TeamPlayer teamPlayer = new TeamPlayer(player, this);
            teamPlayers.add(teamPlayer);
            Collection<TeamPlayer> playerLinks = player.getTeamPlayers();
            // Adding to a database collection inserts the row, so when both sides were read from
            // the database, adding on the player side too would insert the same link twice.
            if (!(teamPlayers instanceof ForeignCollection) || !(playerLinks instanceof ForeignCollection)) {
                playerLinks.add(teamPlayer);
            }
        }
    }

    /**
     * Deletes the link row by its id and drops the link from the in-memory collections; a
     * collection read from the database no longer returns the deleted row.
     */
    public void removePlayer(@NotNull TeamPlayer teamPlayer) {
        // A database id of 0 or less means the link row was never written, so there is nothing to
        // delete.
        if (teamPlayer.getDbId() > 0) {
            DatabaseOrmManager.getInstance().getTeamPlayerDao().delete(teamPlayer);
        }
        // Removing from a database collection would also delete the row, which the DAO has already
        // done, so only in-memory lists are edited here.
        if (!(teamPlayers instanceof ForeignCollection)) {
            teamPlayers.remove(teamPlayer);
        }
        Player player = teamPlayer.getPlayer();
        // The same rule applies to the player's side of the link.
        if (player != null && !(player.getTeamPlayers() instanceof ForeignCollection)) {
            player.getTeamPlayers().remove(teamPlayer);
        }
    }

    /**
     * Looks on both sides, since a link still in memory on one side may not be readable yet from
     * the other. The loops always run to the end so a collection read from the database closes
     * its cursor.
     */
    private boolean hasPlayer(@NotNull Player player) {
        // A match on either side is enough to count the player as on the team.
        boolean hasPlayer = false;
        for (TeamPlayer link : teamPlayers) {
            if (isSameRow(link.getPlayer(), player)) {
                hasPlayer = true;
            }
        }
        for (TeamPlayer link : player.getTeamPlayers()) {
            if (isSameRow(link.getTeam(), this)) {
                hasPlayer = true;
            }
        }
        return hasPlayer;
    }

    @Override
    public String getTitle() {
        // The title follows getName, so a shell's given title is kept until a name arrives.
        return getName();
    }

    @Override
    public boolean isComplete() {
        // A shell team that only shows its title does not count as complete until a name is read.
        return super.isComplete() && name != null;
    }

    @Override
    public SyncableEntityMap getRelatedEntities() {
        // Adds the club, when set, and the non-deleted players from getPlayers to what the
        // superclass reports.
        final SyncableEntityMap relatedEntities = super.getRelatedEntities();
        if (club != null) {
            relatedEntities.add(club);
        }
        relatedEntities.addAll(getPlayers());
        return relatedEntities;
    }

    @Override
    @NotNull
    public SyncableType getEntityType() {
        return SyncableType.TEAM;
    }

    @Override
    public boolean useGroupPlaceholderImage() {
        // Every team always uses the group placeholder image.
        return true;
    }
}
