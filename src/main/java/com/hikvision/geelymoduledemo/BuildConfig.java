package com.hikvision.geelymoduledemo;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.hikvision.byd";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "BYD";
  public static final int VERSION_CODE = 2020032016;
  public static final String VERSION_NAME = "1.0.0";
  public static final boolean BYD = Boolean.parseBoolean("true");
  public static final boolean CUSTOM = Boolean.parseBoolean("false");
}
