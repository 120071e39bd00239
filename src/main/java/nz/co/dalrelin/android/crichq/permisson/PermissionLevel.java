/*
 * Permission sets built by OR-ing Permission bits: PUBLIC is 2, MANAGER 3 and ADMIN 7, so each
 * level contains the one before it.
 */
package nz.co.dalrelin.android.crichq.permisson;

public enum PermissionLevel
{
  NONE(0),
  PUBLIC(Permission.READ.getValue()),
  MANAGER(Permission.READ.getValue() | Permission.WRITE.getValue()),
  ADMIN(Permission.READ.getValue() | Permission.WRITE.getValue() | Permission.DELETE.getValue());

  private int value;

  PermissionLevel(int i)
  {
    value = i;
  }

  public int getValue()
  {
    return value;
  }
}
