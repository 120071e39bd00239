/*
 * ORMLite access for players, adding lookups scoped to a club, a team or both. Club and team
 * membership live in ClubPlayer and TeamPlayer link tables, so each lookup builds a link query
 * that selects one player id column and uses it as an IN or NOT IN subquery on the player _id.
 * Results are ordered by first name case-insensitively, and deleted players are filtered out in
 * Java after the query for every list method. queryForPlayCricketId applies no deleted filter.
 * SQLExceptions are rethrown unchecked after logging, so callers never handle checked errors.
 */
package nz.co.dalrelin.android.crichq.person.player;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import nz.co.dalrelin.android.crichq.club.Club;
import nz.co.dalrelin.android.crichq.club.ClubPlayer;
import nz.co.dalrelin.android.crichq.database.DatabaseOrmManager;
import nz.co.dalrelin.android.crichq.entity.SyncableEntity;
import nz.co.dalrelin.android.crichq.entity.SyncableEntityDao;
import nz.co.dalrelin.android.crichq.team.Team;
import nz.co.dalrelin.android.crichq.team.TeamPlayer;
import nz.co.dalrelin.android.crichq.util.UncheckedThrow;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PlayerDao extends SyncableEntityDao<Player> {
    public PlayerDao(ConnectionSource connectionSource, Class<Player> dataClass) throws SQLException {
        super(connectionSource, dataClass);
    }

    @Override
    public Dao.CreateOrUpdateStatus createOrUpdate(@NotNull Player player) {
        Dao.CreateOrUpdateStatus status = super.createOrUpdate(player);
        if (status.isCreated()) {
            for (ClubPlayer clubPlayer : player.getClubPlayers()) {
                DatabaseOrmManager.getInstance().getClubPlayerDao().createOrUpdate(clubPlayer);
                DatabaseOrmManager.getInstance().getClubDao().refresh(clubPlayer.getClub());
            }
            for (TeamPlayer teamPlayer : player.getTeamPlayers()) {
                DatabaseOrmManager.getInstance().getTeamPlayerDao().createOrUpdate(teamPlayer);
                DatabaseOrmManager.getInstance().getTeamDao().refresh(teamPlayer.getTeam());
            }
        }
        return status;
    }

    @Override
    public String getOrderByColumn() {
        // Used as raw SQL in orderByRaw, so it must stay a real column name of the player table.
        return "firstName";
    }

    /**
     * Returns the club's players, minus deleted ones, sorted by first name ignoring case. The list
     * is empty when the club has no links or all its linked players are deleted.
     */
    @NotNull
    public List<Player> queryForNonDeleted(@NotNull Club club) {
        try {
            QueryBuilder<ClubPlayer, Long> clubPlayerQb = getClubPlayerQueryBuilder(club.getDbId());
            QueryBuilder<Player, Long> playerQb = getPlayerQueryBuilder(clubPlayerQb);
            List<Player> players = query(playerQb.prepare());
            List<Player> validPlayers = new ArrayList<>();
            for (Player player : players) {
                // Deleted players are filtered here rather than in SQL, so the query still loads
                // them first.
                if (!player.isDeleted()) {
                    validPlayers.add(player);
                }
            }
            return validPlayers;
        } catch (SQLException e) {
            // The throw keyword is there so the compiler sees the branch end, whatever
            // throwUncheckedWithLog does.
            throw UncheckedThrow.throwUncheckedWithLog(this, e);
        }
    }

    @NotNull
    public List<Player> queryForNonDeletedCricHQ(@NotNull Club club) {
        try {
            QueryBuilder<ClubPlayer, Long> clubPlayerQb = getClubPlayerQueryBuilder(club.getDbId());
            QueryBuilder<Player, Long> playerQb = getPlayerQueryBuilder(clubPlayerQb);
            List<Player> players = query(playerQb.prepare());
            List<Player> validPlayers = new ArrayList<>();
            for (Player player : players) {
                // Keeps a player only when it is not deleted and its source type is exactly
                // CRICHQ; players from any other source are dropped.
                if (!player.isDeleted() && player.getSourceType() == SyncableEntity.SourceType.CRICHQ) {
                    validPlayers.add(player);
                }
            }
            return validPlayers;
        } catch (SQLException e) {
            throw UncheckedThrow.throwUncheckedWithLog(this, e);
        }
    }

    @NotNull
    public List<Player> queryForNonDeleted(@NotNull Team team) {
        try {
            QueryBuilder<TeamPlayer, Long> teamPlayerQb = getTeamPlayerQueryBuilder(team);
            QueryBuilder<Player, Long> playerQb = queryBuilder();
            playerQb.where()
                    .in("_id", teamPlayerQb);
            // COLLATE NOCASE makes the sort ignore case, so "alice" and "Alice" sort together.
            playerQb.orderByRaw(getOrderByColumn() + " COLLATE NOCASE ASC");
            List<Player> players = query(playerQb.prepare());
            List<Player> validPlayers = new ArrayList<>();
            for (Player player : players) {
                if (!player.isDeleted()) {
                    validPlayers.add(player);
                }
            }
            return validPlayers;
        } catch (SQLException e) {
            throw UncheckedThrow.throwUncheckedWithLog(this, e);
        }
    }


    @NotNull
    public List<Player> queryForNonDeleted(@NotNull Club club, @NotNull Team team) {
        try {
            QueryBuilder<ClubPlayer, Long> clubPlayerQb = getClubPlayerQueryBuilder(club.getDbId());
            QueryBuilder<TeamPlayer, Long> teamPlayerQb = getTeamPlayerQueryBuilder(team);
            QueryBuilder<Player, Long> playerQb = queryBuilder();

            Where<Player, Long> playerQbWhere = playerQb.where();
            playerQbWhere.and(
                    playerQbWhere.in("_id", clubPlayerQb),
                    playerQbWhere.notIn("_id", teamPlayerQb)
            );
            playerQb.orderByRaw(getOrderByColumn() + " COLLATE NOCASE ASC");
            List<Player> players = query(playerQb.prepare());
            List<Player> validPlayers = new ArrayList<>();
            for (Player player : players) {
                if (!player.isDeleted()) {
                    validPlayers.add(player);
                }
            }
            return validPlayers;
        } catch (SQLException e) {
            throw UncheckedThrow.throwUncheckedWithLog(this, e);
        }
    }

    public boolean isPlayerInClub(long clubDbId, long playCricketId) {
        // Matches deleted players as well, because queryForPlayCricketId does not filter them.
        return queryForPlayCricketId(clubDbId, playCricketId) != null;
    }

    @Nullable
    public Player queryForPlayCricketId(long clubDbId, long playCricketId) {
        try {
            QueryBuilder<ClubPlayer, Long> clubPlayerQb = getClubPlayerQueryBuilder(clubDbId);
            QueryBuilder<Player, Long> playerQb = queryBuilder();
            Where<Player, Long> playerQbWhere = playerQb.where();
            playerQbWhere.and(
                    playerQbWhere.in("_id", clubPlayerQb),
                    playerQbWhere.eq("backendId", playCricketId)
            );
            playerQb.orderByRaw(getOrderByColumn() + " COLLATE NOCASE ASC");

            Player player = null;
            List<Player> players = query(playerQb.prepare());
            if (!players.isEmpty()) {
                player = players.get(0);
            }
            return player;
        } catch (SQLException e) {
            throw UncheckedThrow.throwUncheckedWithLog(this, e);
        }
    }

    /**
     * Shared by the club list queries: restricts players to the ids the link subquery yields and
     * applies the standard name order.
     */
    private QueryBuilder<Player, Long> getPlayerQueryBuilder(QueryBuilder<ClubPlayer, Long> clubPlayerQb) throws SQLException {
        QueryBuilder<Player, Long> playerQb = queryBuilder();
        playerQb.where()
                .in("_id", clubPlayerQb);
        playerQb.orderByRaw(getOrderByColumn() + " COLLATE NOCASE ASC");
        return playerQb;
    }

    private static QueryBuilder<ClubPlayer, Long> getClubPlayerQueryBuilder(long clubDbId) throws SQLException {
        RuntimeExceptionDao<ClubPlayer, Long> clubPlayerDao = DatabaseOrmManager.getInstance().getClubPlayerDao();
        QueryBuilder<ClubPlayer, Long> clubPlayerQb = clubPlayerDao.queryBuilder();
        // Only player_id is selected because an IN subquery must return a single column.
        clubPlayerQb.selectColumns("player_id");

        // "fk" is the link column compared with the club's database id.
        clubPlayerQb.where().eq("fk", clubDbId);
        return clubPlayerQb;
    }

    private static QueryBuilder<TeamPlayer, Long> getTeamPlayerQueryBuilder(@NotNull Team team) throws SQLException {
        RuntimeExceptionDao<TeamPlayer, Long> teamPlayerDao = DatabaseOrmManager.getInstance().getTeamPlayerDao();
        QueryBuilder<TeamPlayer, Long> teamPlayerQb = teamPlayerDao.queryBuilder();
        // Selects the single playerId column so the query can serve as an IN or NOT IN subquery on
        // player ids.
        teamPlayerQb.selectColumns("playerId");

        teamPlayerQb.where().eq("teamId", team.getDbId());
        return teamPlayerQb;
    }


}
