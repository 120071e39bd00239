package nz.co.dalrelin.android.crichq.location;

import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;

import nz.co.dalrelin.android.crichq.database.DbEntityDao;

/**
 * A data access object for the region database table.
 */
public class RegionDao extends DbEntityDao<Region> {

    public RegionDao(ConnectionSource connectionSource) throws SQLException {
        super(connectionSource, Region.class);
    }
}
