/*
 * Holds a club as a syncable entity read from server JSON, cloud JSON or a Play-Cricket XML
 * element, and written back wrapped under a group key. Its players are tracked through ClubPlayer
 * link rows. addPlayer first checks both the club's and the player's link collections, then uses
 * whether each side is database-backed to decide which side gets the new link. getName falls back
 * to the inherited title for shells, while isComplete and the name column use only the real name.
 */
package nz.co.dalrelin.android.crichq.club;

import com.j256.ormlite.dao.ForeignCollection;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.ArrayList;
import java.util.Collection;

import nz.co.dalrelin.android.crichq.entity.SyncableEntity;
import nz.co.dalrelin.android.crichq.permisson.SyncableType;
import nz.co.dalrelin.android.crichq.person.player.Player;
import nz.co.dalrelin.android.crichq.playcricket.XMLParser;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Element;

/**
 * A club (a "group" on the server). Its players are linked through {@link ClubPlayer} rows, which
 * are kept on both the club and the player so whichever of the two is created first writes them.
 */
@DatabaseTable(daoClass = ClubDao.class)
public class Club extends SyncableEntity {

    // JSON Keys
    public static final String JKEY_NAME = "name";
    /**
     * Wraps the club's fields in toJson's output.
     */
    public static final String JKEY_GROUP = "group";
    // Play-Cricket XML
    public static final String XMLATT_PCID = "pcid";
    // Database Columns
    public static final String DBCOL_NAME = "name";
    public static final String DBCOL_DOWNLOADED_ALL_PC_PLAYERS = "downloadedAllPlayCricketPlayers";

    /**
     * Null until a name is read or set; sorting and isComplete use this column, not getName's
     * title fallback.
     */
    @DatabaseField(columnName = DBCOL_NAME)
    @Nullable
    private String name;

    /**
     * Column added by the 9 to 10 migration, defaulting to false.
     */
    @DatabaseField(columnName = DBCOL_DOWNLOADED_ALL_PC_PLAYERS)
    private boolean downloadedAllPlayCricketPlayers;

    /**
     * Starts as an in-memory list; a club loaded by ORMLite holds a foreign collection here
     * instead, which addPlayer tests for.
     */
    @ForeignCollectionField
    @NotNull
    private Collection<ClubPlayer> clubPlayers = new ArrayList<>();

    // Needed by ormlite and by SyncableEntityManager for shell entities.
    public Club() {
    }

    public Club(String name) {
        this.name = name;
    }

    /**
     * Builds a club from a Play-Cricket XML Club element: the id is its pcid attribute and the name
     * its text, the layout PlayCricketXMLCreator writes.
     */
    public Club(@NotNull Element clubElement) {
        // Long.parseLong throws NumberFormatException when the pcid attribute is absent or not
        // numeric, so the element must carry a numeric pcid.
        setBackendId(Long.parseLong(clubElement.getAttribute(XMLATT_PCID)));
        // Marks the club as coming from Play-Cricket rather than from CricHQ.
        sourceType = SourceType.PLAY_CRICKET;
        this.name = XMLParser.getElementValue(clubElement);
    }

    /**
     * Also used for the match-centre layout of a club (see SyncableEntityManager.updateEntity).
     */
    @Override
    public void fromJson(@NotNull JSONObject jClub) throws JSONException {
        super.fromJson(jClub);
        commonFromJson(jClub);
    }

    @Override
    public void fromCloudJson(@NotNull JSONObject jClub) throws JSONException {
        super.fromCloudJson(jClub);
        commonFromJson(jClub);
    }

    /**
     * The match centre may send a null name; a missing or null key leaves the current value.
     */
    private void commonFromJson(@NotNull JSONObject jClub) throws JSONException {
        if (!jClub.isNull(JKEY_NAME)) {
            name = jClub.getString(JKEY_NAME);
        }
    }

    /**
     * Gives {"group": {...,"name":..}}.
     */
    @Override
    @NotNull
    public JSONObject toJson() throws JSONException {
        JSONObject clubJson = super.toJson();
        // With org.json, putting a null value removes the key, so a club with no name writes no
        // name entry.
        clubJson.put(JKEY_NAME, name);
        JSONObject wrapperJson = new JSONObject();
        wrapperJson.put(JKEY_GROUP, clubJson);
        return wrapperJson;
    }

    /**
     * Until a name is read, a shell club answers the title it was given (CricEngine names its
     * shells from the engine's team name), so the name shown never goes blank.
     */
    @Nullable
    public String getName() {
        return name != null ? name : title;
    }

    public void setName(String name) {
        this.name = name;
    }

    @NotNull
    public Collection<ClubPlayer> getClubPlayers() {
        return clubPlayers;
    }

    /**
     * Links the player to this club unless it already is. A collection read from the database
     * writes the link row as it is added to; an in-memory one is written when its club or player
     * row is created. So the link goes on the player too, except when both sides are read from
     * the database and the row is already written.
     */
    public void addPlayer(@NotNull Player player) {
        if (!hasPlayer(player)) {
            ClubPlayer clubPlayer = new ClubPlayer(this, player);
            clubPlayers.add(clubPlayer);
            Collection<ClubPlayer> playerLinks = player.getClubPlayers();
            // Example: a new in-memory club adding a stored player has an ArrayList here, so the
            // link also goes into the player's foreign collection, which writes the row. When both
            // sides are stored, the club's add has already written it, and adding it on the player
            // too would write a second row.
            if (!(clubPlayers instanceof ForeignCollection) || !(playerLinks instanceof ForeignCollection)) {
                playerLinks.add(clubPlayer);
            }
        }
    }

    /**
     * Looks on both sides, since a link still in memory on one side may not be readable yet from
     * the other. The loops always run to the end so a collection read from the database closes
     * its cursor.
     */
    private boolean hasPlayer(@NotNull Player player) {
        // Example: a club already linked only in the player's in-memory list is still found by the
        // second loop, so no duplicate link is made.
        boolean hasPlayer = false;
        for (ClubPlayer link : clubPlayers) {
            if (isSameRow(link.getPlayer(), player)) {
                hasPlayer = true;
            }
        }
        for (ClubPlayer link : player.getClubPlayers()) {
            if (isSameRow(link.getClub(), this)) {
                hasPlayer = true;
            }
        }
        return hasPlayer;
    }

    @Override
    public String getTitle() {
        return getName();
    }

    @Override
    public boolean isComplete() {
        // A shell that shows its title through getName still counts as incomplete until a real
        // name is stored.
        return super.isComplete() && name != null;
    }

    @Override
    @NotNull
    public SyncableType getEntityType() {
        return SyncableType.CLUB;
    }

    @Override
    public boolean useGroupPlaceholderImage() {
        // Clubs use the group placeholder where an entity has no image of its own.
        return true;
    }
}
