package mic.app.gastosdiarios;

/**
 * Automatic class
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "mic.app.gastosdiarios";
  public static final String BUILD_TYPE = "release_google";
  public static final String VERSION_NAME = "3.594.G";
  public static final int VERSION_CODE = 279;
}
