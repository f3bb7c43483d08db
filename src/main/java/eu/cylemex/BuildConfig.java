package eu.cylemex;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "eu.cylemex";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "live";
  public static final int VERSION_CODE = 10902;
  public static final String VERSION_NAME = "1.0.9";
  // Fields from build type: release
  public static final String BASE_URL = "https://app.sample-host.example/web/";
}
