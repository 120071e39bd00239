/*
 * Data access object for Ground rows that reuses the syncable-entity DAO and supplies the ground
 * name column as the one its results are ordered by.
 */
package nz.co.dalrelin.android.crichq.ground;

import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;

import nz.co.dalrelin.android.crichq.entity.SyncableEntityDao;

import org.jetbrains.annotations.NotNull;

public class GroundDao extends SyncableEntityDao<Ground> {


    public GroundDao(ConnectionSource connectionSource) throws SQLException {
        super(connectionSource, Ground.class);
    }

    @Override
    @NotNull
    public String getOrderByColumn() {
        return Ground.DBCOL_NAME;
    }

}
