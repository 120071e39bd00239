/*
 * Keeps an in-memory cache of permission masks keyed by entity type and local database id, loaded
 * from the database when the singleton is created. Grant methods first check the cache and do
 * nothing if a mask already exists; otherwise they insert a mask, set READ and WRITE (and DELETE
 * when allowed), update the row, and only then add the mask to the cache. In the threaded path the
 * write runs in an AsyncTask and the cache entry appears in onPostExecute, so lookups made before
 * then return null. dropAllPermissions empties both the table and the cache.
 */
package nz.co.dalrelin.android.crichq.permisson;

import android.os.AsyncTask;

import com.j256.ormlite.dao.CloseableIterator;

import java.sql.SQLException;
import java.util.Collection;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.Map;

import nz.co.dalrelin.android.crichq.account.User;
import nz.co.dalrelin.android.crichq.database.DatabaseOrmManager;
import nz.co.dalrelin.android.crichq.entity.SyncableEntity;
import nz.co.dalrelin.android.crichq.util.LogManager;
import nz.co.dalrelin.android.crichq.util.helpers.ThreadHelper;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PermissionManager
{
  private static final PermissionManager INSTANCE = new PermissionManager();

  /**
   * The outer EnumMap is keyed by entity type and the inner HashMap by entity database id; inner
   * maps are created lazily when the first mask of a type is added.
   */
  @NotNull
  private final Map<SyncableType, Map<Long, PermissionMask>> permissionMap;

  private PermissionManager()
  {
    permissionMap = new EnumMap<>(SyncableType.class);
    // The cache is filled eagerly, when INSTANCE is initialized, which means a database read on
    // first use of the class.
    populatePermissionMaskMap();
  }

  private void populatePermissionMaskMap()
  {
    LogManager.d(this, ">> Populate Permission Map Start");
    PermissionMaskDao accessControlDao = DatabaseOrmManager.getInstance().getPermissionMaskDao();
    // The iterator is closed in finally so the database cursor is released even if iteration
    // throws; a failure to close is only logged.
    CloseableIterator<PermissionMask> iterator = accessControlDao.closeableIterator();
    try
    {
      while (iterator.hasNext())
      {
        PermissionMask permissionMask = iterator.next();
        addToAccessControls(permissionMask);
      }
    }
    finally
    {
      try
      {
        iterator.close();
      }
      catch (SQLException e)
      {
        LogManager.w(this, e);
      }
    }
    LogManager.d(this, ">> Permission Map Size: " + permissionMap.size());
  }

  @NotNull
  public static PermissionManager getInstance()
  {
    ThreadHelper.crashInDebugIfNotMainThread();
    return INSTANCE;
  }

  public static void dropAllPermissions()
  {
    // The cache must be cleared as well, otherwise cached entries would make
    // permissionsExistsForEntity report masks for deleted rows and block new grants.
    DatabaseOrmManager.getInstance().clearTable(PermissionMask.class);
    getInstance().permissionMap.clear();
  }

  private void addToAccessControls(@NotNull PermissionMask permissionMask)
  {
    SyncableType type = permissionMask.getEntityType();
    // A later mask with the same entity id replaces the earlier one in the inner map.
    Map<Long, PermissionMask> permissionMaskMap = permissionMap.get(type);
    if (permissionMaskMap == null)
    {
      permissionMaskMap = new HashMap<>();
      permissionMap.put(type, permissionMaskMap);
    }
    permissionMaskMap.put(permissionMask.getEntityDbId(), permissionMask);
  }

  public <T extends SyncableEntity> void grantsAllPermissions(@NotNull Collection<T> entities)
      throws java.sql.SQLException
  {
    for (T entity : entities)
    {
      grantsAllPermissions(entity);
    }
  }

  public <T extends SyncableEntity> void grantsAllPermissions(@NotNull T entity) throws java.sql.SQLException
  {
    // An id of 0 is rejected because the cache and the mask rows identify entities by this
    // database id.
    if (entity.getDbId() == 0L)
    {
      throw new IllegalArgumentException(
          "Entity has not been saved to the database. Entity title: " + entity.getTitle());
    }
    // An existing mask is left untouched, so this never adds bits to a mask already granted.
    boolean exists = permissionsExistsForEntity(entity);
    if (!exists)
    {
      final PermissionMask permissionMask = new PermissionMask(entity);
      // Always grants DELETE, unlike grantsApiPermissions, which grants it only to the owner.
      grantsApiPermissionsThreaded(permissionMask, true);
    }
  }

  private <T extends SyncableEntity> boolean permissionsExistsForEntity(@NotNull T entity)
  {
    boolean exists = false;
    Map<Long, PermissionMask> permissionMaskMap = permissionMap.get(entity.getEntityType());
    if (permissionMaskMap != null)
    {
      exists = permissionMaskMap.containsKey(entity.getDbId());
    }
    return exists;
  }

  public <T extends SyncableEntity> void grantsApiPermissions(@NotNull T entity,
                                                              @NotNull User user,
                                                              boolean threaded)
  {
    if (entity.getDbId() == 0L)
    {
      throw new IllegalArgumentException(
          "Entity has not been saved to the database. Entity title: " + entity.getTitle());
    }
    boolean exists = permissionsExistsForEntity(entity);
    if (!exists)
    {
      final PermissionMask permissionMask = new PermissionMask(entity);
      // only the owner of the entity may delete it
      boolean grantDelete = entity.getOwnerId() == user.getBackendId();
      // The threaded path returns before the mask is stored or cached.
      if (threaded)
      {
        grantsApiPermissionsThreaded(permissionMask, grantDelete);
      }
      else
      {
        grantsApiPermissionsNonThreaded(permissionMask, grantDelete);
      }
    }
  }

  private void grantsApiPermissionsNonThreaded(@NotNull PermissionMask permissionMask,
                                               boolean grantDelete)
  {
    // Runs on the caller's thread: the database write finishes before the mask enters the cache.
    grantsApiPermissions(permissionMask, grantDelete);
    addToAccessControls(permissionMask);
  }

  private void grantsApiPermissionsThreaded(@NotNull final PermissionMask permissionMask,
                                            final boolean grantDelete)
  {
    AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>()
    {
      @Nullable
      @Override
      protected Void doInBackground(Void[] objects)
      {
        // The database insert and update run on a background thread.
        grantsApiPermissions(permissionMask, grantDelete);
        return null;
      }

      @Override
      protected void onPostExecute(Void result)
      {
        // onPostExecute runs on the main thread, so the cache is changed there and not from the
        // background thread.
        addToAccessControls(permissionMask);
      }
    };

    task.execute((Void[]) null);
  }

  private void grantsApiPermissions(PermissionMask permissionMask, boolean grantDelete)
  {
    PermissionMaskDao accessControlDao = DatabaseOrmManager.getInstance().getPermissionMaskDao();
    // The row is inserted with the bits it has at this point and then updated with the granted
    // bits; e.g. owner 2|1|4 = 7 (equal to ADMIN), non-owner 2|1 = 3 (MANAGER).
    accessControlDao.createIfNotExists(permissionMask);
    permissionMask.addPermission(Permission.READ);
    permissionMask.addPermission(Permission.WRITE);
    if (grantDelete)
    {
      permissionMask.addPermission(Permission.DELETE);
    }
    accessControlDao.update(permissionMask);
  }

  public <T extends SyncableEntity> void grantsApiPermissionsToCurrentUserThreaded(@NotNull T entity)
  {
    // The current user decides whether DELETE is granted, through the owner check.
    grantsApiPermissions(entity, User.getCurrentUser(), true);
  }

  public <T extends SyncableEntity> void grantsApiPermissionsToCurrentUser(@NotNull T entity)
  {
    grantsApiPermissions(entity, User.getCurrentUser(), false);
  }

  @Nullable
  public PermissionMask getPermissionMask(SyncableType type, long id)
  {
    // Returns null when no mask is cached for that type, or none for that id.
    PermissionMask permissionMask = null;
    Map<Long, PermissionMask> permissionMaskMap = permissionMap.get(type);
    if (permissionMaskMap != null)
    {
      permissionMask = permissionMaskMap.get(id);
    }
    return permissionMask;
  }
}
