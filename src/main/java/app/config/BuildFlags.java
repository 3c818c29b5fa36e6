package app.config;

/**
 * Holder for compile-time build switches.
 */
public final class BuildFlags {

  /**
   * True in the Play Store release, which offers only the production server.
   */
  public static final Boolean playStoreReleaseMode = true;

}
