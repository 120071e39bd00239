/*
 * Four access checks an entity answers, from admin rights down to plain reading.
 */
package nz.co.dalrelin.android.crichq.permisson;

/**
 * An entity whose access is answered from its PermissionMask.
 */
public interface PermissionEntity
{
  boolean isAdmin();

  boolean isDeletable();

  boolean isWritable();

  boolean isReadable();
}
