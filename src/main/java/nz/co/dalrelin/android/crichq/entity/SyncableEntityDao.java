/*
 * Base DAO for SyncableEntity subclasses, adding permission grants on save and sorted queries that
 * hide rows marked DELETED. createOrUpdate saves through DbEntityDao and then posts a check to the
 * main thread that grants API permissions for ADMIN entities. createOrUpdateGrantPrivileges must
 * be called on the main thread and grants directly as well. Every list query sorts by the
 * subclass's getOrderByColumn, ignoring case, and the CricHQ-only query reuses a cached prepared
 * statement.
 */
package nz.co.dalrelin.android.crichq.entity;

import android.os.Handler;
import android.os.Looper;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;
import java.util.List;

import nz.co.dalrelin.android.crichq.account.User;
import nz.co.dalrelin.android.crichq.database.DbEntityDao;
import nz.co.dalrelin.android.crichq.permisson.PermissionLevel;
import nz.co.dalrelin.android.crichq.permisson.PermissionManager;
import nz.co.dalrelin.android.crichq.util.UncheckedThrow;
import nz.co.dalrelin.android.crichq.util.helpers.ThreadHelper;

import org.jetbrains.annotations.NotNull;

public abstract class SyncableEntityDao<T extends SyncableEntity> extends DbEntityDao<T> {

	/**
	 * Built lazily and reused; guarded by the synchronized queryForAllNonDeletedCricHQ.
	 */
	private PreparedQuery<T> preparedQueryForAllNonDeletedCricHQ;

	/**
	 * Bound to the main looper so that permission grants run on the main thread, whatever thread
	 * saves the entity.
	 */
	private final Handler mainHandler = new Handler(Looper.getMainLooper());

	public SyncableEntityDao(ConnectionSource connectionSource, Class<T> dataClass) throws SQLException {
		super(connectionSource, dataClass);
	}

    /**
     * Grants straight after the save, regardless of permission level; the createOrUpdate override
     * may then post a second grant for ADMIN entities.
     */
    public Dao.CreateOrUpdateStatus createOrUpdateGrantPrivileges(@NotNull T data) {
        ThreadHelper.crashIfNotMainThread();
        Dao.CreateOrUpdateStatus createOrUpdateStatus  = createOrUpdate(data);
        PermissionManager.getInstance().grantsApiPermissionsToCurrentUserThreaded(data);
        return createOrUpdateStatus;
    }

	@Override
	public Dao.CreateOrUpdateStatus createOrUpdate(@NotNull final T entity) {
		// The status comes from the synchronous save; the posted check runs later and reads the
		// permission level at that time, not at save time.
		Dao.CreateOrUpdateStatus status = super.createOrUpdate(entity);
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				if (entity.getPermissionLevel() == PermissionLevel.ADMIN) { // admin rights grant is only on main thread
					PermissionManager.getInstance().grantsApiPermissionsToCurrentUserThreaded(entity);
				}
			}
		});
		return status;
	}

	/**
	 * Builds a fresh query on each call; the sort column is inserted raw with SQLite's NOCASE
	 * collation.
	 */
	public List<T> queryForAllNonDeleted() {
        try {
            QueryBuilder<T, Long> qb = queryBuilder();
            qb.where().not().eq(SyncableEntity.DBCOL_SYNC_TYPE, SyncableEntity.SyncType.DELETED);
            qb.orderByRaw(getOrderByColumn() + " COLLATE NOCASE ASC");
            PreparedQuery<T> preparedQuery = qb.prepare();
            return query(preparedQuery);
        } catch (SQLException e) {
            throw UncheckedThrow.throwUncheckedWithLog(this, e);
        }
    }

	private PreparedQuery<T> prepareQueryForAllNonDeletedCricHQ() {
		try {
			QueryBuilder<T, Long> qb = queryBuilder();
			qb.where().not().eq(SyncableEntity.DBCOL_SYNC_TYPE, SyncableEntity.SyncType.DELETED).
					and().eq(SyncableEntity.DBCOL_SOURCE_TYPE, SyncableEntity.SourceType.CRICHQ);
			qb.orderByRaw(getOrderByColumn() + " COLLATE NOCASE ASC");
			return qb.prepare();
		} catch (SQLException e) {
			throw UncheckedThrow.throwUncheckedWithLog(this, e);
		}
	}

	/**
	 * Synchronized so that concurrent callers prepare the cached query only once.
	 */
	public synchronized List<T> queryForAllNonDeletedCricHQ() {
		if (preparedQueryForAllNonDeletedCricHQ == null) {
			preparedQueryForAllNonDeletedCricHQ = prepareQueryForAllNonDeletedCricHQ();
		}
		try {
			return query(preparedQueryForAllNonDeletedCricHQ);
		} catch (SQLException e) {
			throw UncheckedThrow.throwUncheckedWithLog(this, e);
		}
	}

    /**
     * Includes rows owned by the current user or with owner id 0, and leaves out rows owned by
     * other users.
     */
    public List<T> queryForAllNonDeletedOwned() {
        try {
            User user = User.getCurrentUser();
            long ownerId = user.getBackendId();

            QueryBuilder<T, Long> qb = queryBuilder();
            Where<T, Long> where = qb.where();
            where.and(
                    where.not().eq(SyncableEntity.DBCOL_SYNC_TYPE, SyncableEntity.SyncType.DELETED),
                    where.or(
                            where.eq(SyncableEntity.DBCOL_OWNER_ID, ownerId),
                            where.eq(SyncableEntity.DBCOL_OWNER_ID, 0)
                    )
            );
            qb.orderByRaw(getOrderByColumn() + " COLLATE NOCASE ASC");
            PreparedQuery<T> preparedQuery = qb.prepare();
            return query(preparedQuery);
        } catch (SQLException e) {
            throw UncheckedThrow.throwUncheckedWithLog(this, e);
        }
    }

	/**
	 * Unlike queryForAllNonDeletedOwned, rows with owner id 0 are excluded.
	 */
	public List<T> queryForAllNonDeletedCricHQOwned() {
		try {
			User user = User.getCurrentUser();
			long ownerId = user.getBackendId();

			QueryBuilder<T, Long> qb = queryBuilder();
			qb.where().not().eq(SyncableEntity.DBCOL_SYNC_TYPE, SyncableEntity.SyncType.DELETED).
					and().eq(SyncableEntity.DBCOL_SOURCE_TYPE, SyncableEntity.SourceType.CRICHQ).
					and().eq(SyncableEntity.DBCOL_OWNER_ID, ownerId);
			qb.orderByRaw(getOrderByColumn() + " COLLATE NOCASE ASC");
			PreparedQuery<T> preparedQuery = qb.prepare();
			return query(preparedQuery);
		} catch (SQLException e) {
            throw UncheckedThrow.throwUncheckedWithLog(this, e);
		}
	}

	/**
	 * Column name spliced unescaped into each ORDER BY clause.
	 */
	public abstract String getOrderByColumn();

}
