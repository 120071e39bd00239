/*
 * ORMLite DAO for PermissionMask rows, adding one query that tells whether any mask is stored for
 * a given entity.
 */
package nz.co.dalrelin.android.crichq.permisson;

import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;
import java.util.List;

import nz.co.dalrelin.android.crichq.database.DbEntityDao;
import nz.co.dalrelin.android.crichq.entity.SyncableEntity;

import org.jetbrains.annotations.NotNull;

public class PermissionMaskDao extends DbEntityDao<PermissionMask>
{
  public PermissionMaskDao(ConnectionSource connectionSource) throws SQLException
  {
    super(connectionSource, PermissionMask.class);
  }

  public <T extends SyncableEntity> boolean accessControlEntitiesExist(@NotNull T entity) throws SQLException
  {
    // The query matches both database id and entity type, because the same id can belong to
    // entities of different types.
    PreparedQuery<PermissionMask> query = queryBuilder().where().eq(PermissionMask.DBCOL_ENTITY,
                                                                                 entity.getDbId())
                                                                     .and().eq(PermissionMask.DBCOL_ENTITY_TYPE, entity
            .getEntityType()).prepare();
    List<PermissionMask> entityList = query(query);
    return !entityList.isEmpty();
  }
}
