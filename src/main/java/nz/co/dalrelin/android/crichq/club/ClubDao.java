/*
 * Stores clubs through the shared syncable-entity DAO. When a club row is first inserted, it also
 * inserts the club's in-memory player links and then reloads the club, and it orders club lists by
 * the stored name.
 */
package nz.co.dalrelin.android.crichq.club;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;

import nz.co.dalrelin.android.crichq.database.DatabaseOrmManager;
import nz.co.dalrelin.android.crichq.entity.SyncableEntityDao;

import org.jetbrains.annotations.NotNull;

/**
 * DAO for clubs. It also writes a new club's player links, and lists clubs in order of the name
 * column.
 */
public class ClubDao extends SyncableEntityDao<Club> {

    public ClubDao(ConnectionSource connectionSource) throws SQLException {
        super(connectionSource, Club.class);
    }

    @Override
    public Dao.CreateOrUpdateStatus createOrUpdate(@NotNull Club club) {
        Dao.CreateOrUpdateStatus createOrUpdateStatus = super.createOrUpdate(club);
        // ClubPlayer rows are written only when the club is first created, as TeamDao does for
        // a team's players; the reload then swaps the in-memory links for the stored ones.
        if (createOrUpdateStatus.isCreated()) {
            // The club row exists by now and its generated id has been written back, so each link
            // can fill its fk column.
            for (ClubPlayer clubPlayer : club.getClubPlayers()) {
                DatabaseOrmManager.getInstance().getClubPlayerDao().createOrUpdate(clubPlayer);
            }
            // The reload goes through the shared club DAO from DatabaseOrmManager.
            DatabaseOrmManager.getInstance().getClubDao().refresh(club);
        }
        return createOrUpdateStatus;
    }

    @Override
    @NotNull
    public String getOrderByColumn() {
        // Sorting uses the stored name, so a shell club with a null name sorts by that null, not
        // by its title.
        return Club.DBCOL_NAME;
    }
}
