package net.dravafen.papertrell.shelfb326490f07244c49b0906f35b04b0afe;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "net.dravafen.papertrell.shelfb326490f07244c49b0906f35b04b0afe";
  public static final String BUILD_TYPE = "release";
  public static final String VERSION_NAME = "1.1.2";
  public static final int VERSION_CODE = 881002;
}
