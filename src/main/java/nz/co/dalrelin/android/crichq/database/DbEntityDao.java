/*
 * Wraps ORMLite's BaseDaoImpl for DbEntity subclasses keyed by Long, so callers get the same
 * create, update, delete, refresh and query operations without checked exceptions. Each override
 * delegates straight to the superclass. When that throws SQLException, the override passes it to
 * UncheckedThrow.throwUncheckedWithLog with this DAO as context and throws what that returns.
 * Results, nulls and counts pass through unchanged, so the exception type is the only behavioural
 * difference from BaseDaoImpl.
 */
package nz.co.dalrelin.android.crichq.database;

import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.ForeignCollection;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;
import java.util.Collection;
import java.util.List;

import nz.co.dalrelin.android.crichq.util.UncheckedThrow;

/**
 * Database Entity Dao wraps all SQLException Exceptions with UncheckedException
 *
 */
public class DbEntityDao<T extends DbEntity> extends BaseDaoImpl<T, Long> {

    /**
     * Construction still declares SQLException; only the overridden data methods turn failures
     * into unchecked ones.
     */
    public DbEntityDao(final ConnectionSource connectionSource, Class<T> dataClass) throws SQLException {
        super(connectionSource, dataClass);
    }

    @Override
    public int create(T data) {
        try {
            return super.create(data);
        } catch (SQLException e) {
            // Putting throw in front of the helper call lets the compiler treat the catch as never
            // falling through, so no return value is needed here; the same pattern repeats in
            // every method below.
            throw UncheckedThrow.throwUncheckedWithLog(this, e);
        }
    }

    /**
     * Returns the row already stored with the same id if one exists, otherwise inserts data and
     * returns it.
     */
    @Override
    public T createIfNotExists(T data) {
        try {
            return super.createIfNotExists(data);
        } catch (SQLException e) {
            throw UncheckedThrow.throwUncheckedWithLog(this, e);
        }
    }

    @Override
    public int update(T data) {
        try {
            return super.update(data);
        } catch (SQLException e) {
            throw UncheckedThrow.throwUncheckedWithLog(this, e);
        }
    }

    @Override
    public Dao.CreateOrUpdateStatus createOrUpdate(T data) {
        try {
            return super.createOrUpdate(data);
        } catch (SQLException e) {
            throw UncheckedThrow.throwUncheckedWithLog(this, e);
        }
    }

    @Override
    public int delete(T data) {
        try {
            return super.delete(data);
        } catch (SQLException e) {
            throw UncheckedThrow.throwUncheckedWithLog(this, e);
        }
    }

    /**
     * Returns the number of rows removed, which can be lower than the collection size when some
     * entities are not stored.
     */
    @Override
    public int delete(Collection<T> dataCollection) {
        try {
            return super.delete(dataCollection);
        } catch (SQLException e) {
            throw UncheckedThrow.throwUncheckedWithLog(this, e);
        }
    }

    @Override
    public int refresh(T data) {
        try {
            return super.refresh(data);
        } catch (SQLException e) {
            throw UncheckedThrow.throwUncheckedWithLog(this, e);
        }
    }

    /**
     * Yields null rather than throwing when no row has this id.
     */
    @Override
    public T queryForId(Long id) {
        try {
            return super.queryForId(id);
        } catch (SQLException e) {
            throw UncheckedThrow.throwUncheckedWithLog(this, e);
        }
    }

    /**
     * Yields null when the prepared query matches no row.
     */
    @Override
    public T queryForFirst(PreparedQuery<T> preparedQuery) {
        try {
            return super.queryForFirst(preparedQuery);
        } catch (SQLException e) {
            throw UncheckedThrow.throwUncheckedWithLog(this, e);
        }
    }

    @Override
    public List<T> queryForAll() {
        try {
            return super.queryForAll();
        } catch (SQLException e) {
            throw UncheckedThrow.throwUncheckedWithLog(this, e);
        }
    }

    @Override
    public List<T> queryForEq(String fieldName, Object value) {
        try {
            return super.queryForEq(fieldName, value);
        } catch (SQLException e) {
            throw UncheckedThrow.throwUncheckedWithLog(this, e);
        }
    }

    @Override
    public T queryForSameId(T data) {
        try {
            return super.queryForSameId(data);
        } catch (SQLException e) {
            throw UncheckedThrow.throwUncheckedWithLog(this, e);
        }
    }

    @Override
    public <FT> ForeignCollection<FT> getEmptyForeignCollection(String fieldName) {
        try {
            return super.getEmptyForeignCollection(fieldName);
        } catch (SQLException e) {
            throw UncheckedThrow.throwUncheckedWithLog(this, e);
        }
    }
}
