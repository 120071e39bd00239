/*
 * Queries User rows by backend id for User.loadUser and returns a single user.
 */
package nz.co.dalrelin.android.crichq.account;

import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;
import java.util.List;

import nz.co.dalrelin.android.crichq.database.DbEntityDao;

import org.jetbrains.annotations.Nullable;

public class UserDao extends DbEntityDao<User> {
    public UserDao(ConnectionSource connectionSource) throws SQLException {
        super(connectionSource, User.class);
    }

    @Nullable
    public User queryForBackendId(long backendId) {
        List<User> users = queryForEq(User.DBCOL_BACKEND_ID, backendId);
        final int userCount = users.size();

        // When more than one row shares the id, the last one in the query result wins; an empty
        // result gives null.
        return userCount > 0 ? users.get(userCount - 1) : null;
    }
}
