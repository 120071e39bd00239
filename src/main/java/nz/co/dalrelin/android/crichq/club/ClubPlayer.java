/*
 * One row of the many-to-many link between clubs and players. Club.addPlayer creates it, and
 * ClubDao or the foreign collections write it.
 */
package nz.co.dalrelin.android.crichq.club;

import com.j256.ormlite.field.DatabaseField;

import nz.co.dalrelin.android.crichq.database.DbEntity;
import nz.co.dalrelin.android.crichq.person.player.Player;

/**
 * Link row between a {@link Club} and a {@link Player}. PlayerDao queries the link table through
 * the fk (club) and player_id columns.
 */
public class ClubPlayer extends DbEntity {
    /**
     * The fk column holds the club row's _id.
     */
    public static final String DBCOL_CLUB = "fk";

    /**
     * foreignAutoRefresh makes ORMLite load the full club when a link is read, so getClub returns
     * a filled club rather than an id-only shell.
     */
    @DatabaseField(foreign = true, foreignAutoRefresh = true, columnName = DBCOL_CLUB)
    private Club club;

    /**
     * Stored in ORMLite's default column for a foreign field, player_id.
     */
    @DatabaseField(foreign = true, foreignAutoRefresh = true)
    private Player player;

    /**
     * Default constructor required by ORM Lite
     */
    public ClubPlayer() {
    }

    /**
     * The link is only an object until a DAO or a foreign collection writes it.
     */
    public ClubPlayer(final Club club, final Player player) {
        this.club = club;
        this.player = player;
    }

    public Club getClub() {
        return club;
    }

    public Player getPlayer() {
        return player;
    }
}
