/*
 * Database access for teams, built on the shared syncable-entity DAO. When saving creates a new
 * team row, each of the team's TeamPlayer links is also saved and the team is then reloaded from
 * the database. Both query methods return a club's teams that are not marked deleted, sorted by
 * name without regard to case. The second one returns only CricHQ-sourced teams. A SQLException
 * from a query is rethrown unchecked through UncheckedThrow.
 */
package nz.co.dalrelin.android.crichq.team;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;
import java.util.List;

import nz.co.dalrelin.android.crichq.club.Club;
import nz.co.dalrelin.android.crichq.database.DatabaseOrmManager;
import nz.co.dalrelin.android.crichq.entity.SyncableEntity;
import nz.co.dalrelin.android.crichq.entity.SyncableEntityDao;
import nz.co.dalrelin.android.crichq.util.UncheckedThrow;

import org.jetbrains.annotations.NotNull;

public class TeamDao extends SyncableEntityDao<Team> {

    public TeamDao(ConnectionSource connectionSource) throws SQLException {
        super(connectionSource, Team.class);
    }

    @Override
    public Dao.CreateOrUpdateStatus createOrUpdate(@NotNull Team team) {
        Dao.CreateOrUpdateStatus createOrUpdateStatus = super.createOrUpdate(team);
        if (createOrUpdateStatus.isCreated()) {
            for (TeamPlayer teamPlayer : team.getTeamPlayers()) {
                DatabaseOrmManager.getInstance().getTeamPlayerDao().createOrUpdate(teamPlayer);
            }
            DatabaseOrmManager.getInstance().getTeamDao().refresh(team);
        }
        return createOrUpdateStatus;
    }

    @NotNull
    @Override
    public String getOrderByColumn() {
        return "name";
    }

    public List<Team> queryForNonDeleted(@NotNull Club club) {
        try {
            QueryBuilder<Team, Long> builder = queryBuilder();
            // Builds WHERE syncType <> DELETED AND fk = the club's database ID.
            builder.where()
                    .not().eq("syncType", SyncableEntity.SyncType.DELETED)
                    .and()
                    .eq("fk", club.getDbId());
            // Without NOCASE, "Beta" would sort before "alpha", because uppercase ASCII codes are
            // lower than lowercase ones. The column name is inserted as raw SQL.
            builder.orderByRaw(getOrderByColumn() + " COLLATE NOCASE ASC");
            // COLLATE NOCASE only folds ASCII, so accented letters sort after Z.
            PreparedQuery<Team> preparedQuery = builder.prepare();
            return query(preparedQuery);
        } catch (SQLException e) {
            // The throw keyword lets the compiler see that this path ends here, so no return is
            // needed after the catch.
            throw UncheckedThrow.throwUncheckedWithLog(this, e);
        }
    }

    public List<Team> queryForNonDeletedCricHQ(@NotNull Club club) {
        try {
            QueryBuilder<Team, Long> builder = queryBuilder();
            // Same filter as queryForNonDeleted, with the added condition sourceType = CRICHQ.
            builder.where()
                    .not().eq("syncType", SyncableEntity.SyncType.DELETED)
                    .and()
                    .eq("sourceType", SyncableEntity.SourceType.CRICHQ)
                    .and()
                    .eq("fk", club.getDbId());
            builder.orderByRaw(getOrderByColumn() + " COLLATE NOCASE ASC");
            // COLLATE NOCASE only folds ASCII, so accented letters sort after Z.
            PreparedQuery<Team> preparedQuery = builder.prepare();
            return query(preparedQuery);
        } catch (SQLException e) {
            throw UncheckedThrow.throwUncheckedWithLog(this, e);
        }
    }

}
