package com.hikvision.automobile;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.hikvision.automobile";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "BYD";
  public static final int VERSION_CODE = 1;
  public static final String VERSION_NAME = "1.0";
}
