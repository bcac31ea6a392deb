package com.hikvision.automobile.constant;

/**
 * State of the dashcam session shared between the screens. The main screen fills it while it
 * connects; the other screens read it. Strings default to "" so readers can compare them directly.
 */
public class Constant {
    /** Last SD status reported, e.g. "sd_normal", "sd_not_exist", "sd_low_space". */
    public static String SD_STATUS = "";
    /** Video resolution as shown, e.g. "1080P@30". */
    public static String RESOLUTION = "";
    /** "on" or "off". */
    public static String VOICE_STATUS = "";
    /** Number of video streams, as decimal text; "" when unknown. */
    public static String STREAM_NUM = "";
    /** "on" or "off". */
    public static String SEC_CAMERA_ALIVE = "";
    /** Container of the device's videos, e.g. "PS". */
    public static String PACKAGE_FORMAT = "";
    /** RTSP address the device reported; "" means the built-in address. */
    public static String RTSP_SERVER = "";
    /** Port of the device's HTTP file server; 0 when not reported. */
    public static int HTTP_FILE_SERVER = 0;
    /** Protocol version the device reported at session start, compared as text. */
    public static String PROTOCOL_VERSION = "v1.0.0";
    public static boolean GET_DEVICE_INFO_ON_START = false;
    public static boolean GET_SD_INFO_ON_START = false;
    public static boolean hasConnectedOnce = false;
    /** URL prefix of the device's files (the basic capabilities' download path). */
    public static String FILE_DOWNLOAD_PATH = "";
    /** "name.ext" of the newest file shown on the camera page. */
    public static String LATEST_FILE_NAME = "";
    public static boolean LATEST_FILE_NAME_TO_DELETE = false;
    public static boolean ALBUM_TO_DELETE = false;
    /** Address of the upgrade platform; SplashActivity reads it from the config file. */
    public static String PLATFORM_IP = "203.0.113.10";
    /** Upgrade platform's base URL, built by SplashActivity from the config file. */
    public static String PLATFORM_SERVER_URL = "";

    public static String resv1 = "";
    public static String resv2 = "";
    public static String resv3 = "";
    public static String resv4 = "";
    public static String resv5 = "";
    public static String resv6 = "";
    public static String resv7 = "";
    public static String resv8 = "";
    public static String resv9 = "";
    public static String resv10 = "";
    public static String resv11 = "";
    public static String resv12 = "";
    public static String resv13 = "";
    public static String resv14 = "";
    public static String resv15 = "";
    public static String resv16 = "";
}
