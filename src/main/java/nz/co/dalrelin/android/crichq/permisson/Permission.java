/*
 * Single permission bits; each value is a distinct power of two, so they combine into one int mask
 * with OR.
 */
package nz.co.dalrelin.android.crichq.permisson;

public enum Permission
{
  NONE(0),
  WRITE(1),
  READ(2),
  DELETE(4);

  private int value;

  Permission(int i)
  {
    value = i;
  }

  public int getValue()
  {
    return value;
  }
}
