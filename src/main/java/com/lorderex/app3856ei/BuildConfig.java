package com.lorderex.app3856ei;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "com.iqoption.iqoptiontradingapp";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "iqoption";
  public static final int VERSION_CODE = 1;
  public static final String VERSION_NAME = "1";
}
