/*
 * ORMLite DAO for the official table; lists are ordered by first name.
 */
package nz.co.dalrelin.android.crichq.person.official;

import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;

import nz.co.dalrelin.android.crichq.entity.SyncableEntityDao;

/**
 * The DAO for officials
 */
public class OfficialDao extends SyncableEntityDao<Official> {

    public OfficialDao(ConnectionSource connectionSource) throws SQLException {
        super(connectionSource, Official.class);
    }

    /**
     * Names the column that the base DAO sorts by.
     */
    @Override
    public String getOrderByColumn() {
        return "firstName";
    }
}
