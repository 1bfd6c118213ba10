package dramevio.mx.dramevio;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean(null);
  public static final String APPLICATION_ID = "dramevio.mx.lfp2000";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "premiumLFP2000";
  public static final int VERSION_CODE = 51;
  public static final String VERSION_NAME = "2.0.0";
  public static final boolean PREMIUM = true;
}
