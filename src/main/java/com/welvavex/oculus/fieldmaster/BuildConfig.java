package com.welvavex.oculus.fieldmaster;

/**
 * Automatic build config
 */
public final class BuildConfig {
  /**
   * Whether continuing an installation is allowed.
   */
  public static final boolean CONT_INSTALL_ALLOWED = true;
  /**
   * Whether offline login is allowed.
   */
  public static final boolean IS_OFFLINE_LOGIN_ALLOWED = false;
  /**
   * The constant APPLICATION_ID.
   */
  public static final String APPLICATION_ID = "com.welvavex.fsm.installereu";
  /**
   * The constant BUILD_TYPE.
   */
  public static final String BUILD_TYPE = "release";
  /**
   * The constant FLAVOR.
   */
  public static final String FLAVOR = "installerApp";
  /**
   * The constant VERSION_CODE.
   */
  public static final int VERSION_CODE = 29;
  /**
   * The constant VERSION_NAME.
   */
  public static final String VERSION_NAME = "8.0.0";
  // Field from build type: release
  /**
   * The constant DEBUG.
   */
  public static final boolean DEBUG = false;
}
