/*
 * An ORMLite link row joining one team to one player; Team.addPlayer and Team.removePlayer create
 * and delete these rows and keep both sides' collections in step.
 */
package nz.co.dalrelin.android.crichq.team;

import com.j256.ormlite.field.DatabaseField;

import nz.co.dalrelin.android.crichq.database.DbEntity;
import nz.co.dalrelin.android.crichq.person.player.Player;

/**
 * Link row between a {@link Team} and a {@link Player}. PlayerDao queries the link table through
 * the teamId and playerId columns.
 */
public class TeamPlayer extends DbEntity {
    public static final String DBCOL_TEAM = "teamId";
    public static final String DBCOL_PLAYER = "playerId";

    /**
     * foreignAutoRefresh loads the full team and player when a link row is read.
     */
    @DatabaseField(foreign = true, foreignAutoRefresh = true, columnName = DBCOL_TEAM)
    private Team team;

    @DatabaseField(foreign = true, foreignAutoRefresh = true, columnName = DBCOL_PLAYER)
    private Player player;

    /**
     * Default constructor required by ORM Lite
     */
    public TeamPlayer() {
    }

    /**
     * The link has no database id until it is saved, which is the case removePlayer checks with
     * getDbId.
     */
    public TeamPlayer(final Player player, final Team team) {
        this.player = player;
        this.team = team;
    }

    public Team getTeam() {
        return team;
    }

    public Player getPlayer() {
        return player;
    }
}
