/*
 * Database access for Country rows, with one extra lookup that finds a country by its backend id
 * column.
 */
package nz.co.dalrelin.android.crichq.location;

import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;
import java.util.List;

import nz.co.dalrelin.android.crichq.database.DbEntityDao;

import org.jetbrains.annotations.Nullable;

public class CountryDao extends DbEntityDao<Country> {

    public CountryDao(ConnectionSource connectionSource) throws SQLException {
        super(connectionSource, Country.class);
    }

    @Nullable
    public Country queryForLocationId(final int locationId) {
        List<Country> results = queryForEq(Country.DBCOL_BACK_END_ID, locationId);
        // Returns the first matching row, or null when none matches.
        return results.size() > 0 ? results.get(0) : null;
    }
}
