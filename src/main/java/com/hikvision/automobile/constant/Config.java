package com.hikvision.automobile.constant;

/**
 * Build flavour flags and the phone-side folders, set by AutoMobileApplication.init before any
 * screen opens. The paths end with a separator, except EXTERNAL_PATH and EXTERNAL_CONFIG_PATH.
 */
public class Config {
    public static boolean IS_BYD = false;
    public static boolean IS_CUSTOM = false;

    /** Root folder of the app on external storage. */
    public static String EXTERNAL_PATH = "";
    /** Text file holding the upgrade platform's address (read by SplashActivity). */
    public static String EXTERNAL_CONFIG_PATH = "";
    /** Local folder that downloaded videos and photos go to. */
    public static String FILE_DOWNLOAD_PATH = "";
    public static String CACHE_PATH = "";
    public static String FIRMWARE_PATH = "";
}
