package app.config;

/**
 * Holder for compile-time build switches.
 */
public final class BuildFlags {

  /**
   * A final boxed Boolean that is always true; reading it unboxes.
   */
  public static final Boolean enabled = true;

}
