package nz.co.dalrelin.android.crichq;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "nz.co.dalrelin.android.crichq.india";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "india";
  public static final int VERSION_CODE = 10910;
  public static final String VERSION_NAME = "6.5.2";
  public static final boolean PRO = false;
}
