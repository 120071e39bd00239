/*
 * A stored permission record for one entity, identified by its local database id and its type,
 * holding the granted Permission bits as one int. addPermission and removePermission set and clear
 * single bits; hasPermission and hasPermissionLevel require every bit of the queried value to be
 * set.
 */
package nz.co.dalrelin.android.crichq.permisson;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import nz.co.dalrelin.android.crichq.database.DbEntity;
import nz.co.dalrelin.android.crichq.entity.SyncableEntity;

import org.jetbrains.annotations.NotNull;

@DatabaseTable(daoClass = PermissionMaskDao.class)
public class PermissionMask extends DbEntity
{
  public static final String DBCOL_USER = "user";
  public static final String DBCOL_ENTITY = "entityDbId";
  public static final String DBCOL_ENTITY_TYPE = "syncableEntityType";

  /**
   * Starts with no bits set (0).
   */
  @DatabaseField
  private int mask = Permission.NONE.getValue();

  @DatabaseField(columnName = DBCOL_ENTITY)
  private long entityDbId;

  /**
   * ENUM_STRING stores the constant's name, so reordering SyncableType constants does not change
   * the meaning of stored rows.
   */
  @DatabaseField(columnName = DBCOL_ENTITY_TYPE, dataType = DataType.ENUM_STRING)
  private SyncableType entityType;

  /**
   * ORMLite needs a no-argument constructor to create instances when it reads rows.
   */
  @SuppressWarnings("unused")
  private PermissionMask()
  {
  }

  public PermissionMask(@NotNull SyncableEntity entity)
  {
    entityDbId = entity.getDbId();
    entityType = entity.getEntityType();
  }

  public SyncableType getEntityType()
  {
    return entityType;
  }

  public long getEntityDbId()
  {
    return entityDbId;
  }

  public void addPermission(nz.co.dalrelin.android.crichq.permisson.Permission permission)
  {
    // OR sets the bit; adding a permission that is already set leaves the mask unchanged.
    mask |= permission.getValue();
  }

  public void removePermission(nz.co.dalrelin.android.crichq.permisson.Permission permission)
  {
    // AND with the complement clears only this bit, e.g. 7 without WRITE (1) becomes 6.
    mask &= ~permission.getValue();
  }

  public boolean hasPermission(nz.co.dalrelin.android.crichq.permisson.Permission permission)
  {
    int permissionBitMask = permission.getValue();
    // All bits must match; for NONE (0) this is always true.
    return (mask & permissionBitMask) == permissionBitMask;
  }

  public boolean hasPermissionLevel(nz.co.dalrelin.android.crichq.permisson.PermissionLevel permissionLevel)
  {
    int permissionBitMask = permissionLevel.getValue();
    // Example: mask 3 satisfies MANAGER (3) and PUBLIC (2) but not ADMIN (7), because bit 4 is
    // missing.
    return (mask & permissionBitMask) == permissionBitMask;
  }

}
