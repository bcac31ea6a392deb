/*
 * Holds process-wide static state for the rest of the code: the Context, the FAQ callback and the
 * firmware name, version and language that GeneralActivity reads before it checks for upgrades.
 * Each init overload stores the context, sets up WifiManagerHelper and writes the IS_CUSTOM and
 * IS_BYD flags into Config. It may then rebuild every storage path in Config under one root folder
 * on external storage. Call one of them before any code that reads Config paths or
 * getAutoMobileContext, because both start out unset here.
 */
package com.hikvision.automobile;

import android.app.Application;
import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import com.hikvision.automobile.constant.Config;
import com.hikvision.automobile.listener.IFAQCallback;
import com.hikvision.automobile.utils.WifiManagerHelper;
import com.hikvision.dashcamsdkpre.util.DashcamLog;

import java.io.File;

import org.xutils.x;

public class AutoMobileApplication {
    public static final String TAG = "AutoMobileApplication";
    private static AutoMobileApplication instance;
    private static Context mContext;
    private static IFAQCallback mCallback;
    /**
     * Empty until setFirmInfo runs; GeneralActivity treats an empty name or version as no known
     * device firmware.
     */
    private static String mFirmName = "";
    private static String mFirmVersion = "";
    private static String mFirmLanguage = "";

    /**
     * 初始化配置及外部sd卡配置文件目录
     * @param context context
     * @param isCustom 是否为定制版本
     * @param isByd 为true时开启debug日志并使用 com.byd.customer 目录
     */
    public static void init(Context context,boolean isCustom,boolean isByd) {
        // The context is kept in a static field, so the last init call wins for every caller of
        // getAutoMobileContext.
        mContext = context;
        WifiManagerHelper.setup(context);
        Config.IS_CUSTOM = isCustom;
        Config.IS_BYD = isByd;

        // When isByd is false the Config paths are left as they were, so a custom build with the
        // default folders only changes the flags.
        if (isByd){
            //开启debug日志
            DashcamLog.setDebug(true);
            Config.EXTERNAL_PATH = Environment.getExternalStorageDirectory().getAbsolutePath()
                    + File.separator + "com.byd.customer";
            Config.EXTERNAL_CONFIG_PATH = Config.EXTERNAL_PATH + File.separator + "config.txt";
            Config.FILE_DOWNLOAD_PATH = Config.EXTERNAL_PATH + File.separator;
            Config.CACHE_PATH = Config.EXTERNAL_PATH + File.separator + "cache" + File.separator;
            Config.FIRMWARE_PATH = Config.EXTERNAL_PATH + File.separator + "firmware"  + File.separator;
        }
    }

    /**
     * 初始化外部sd卡配置文件目录
     * @param configFolderName 配置文件目录下项目配置文件夹名
     */
    public static void init(Context context, String configFolderName) {
        mContext = context;
        WifiManagerHelper.setup(context);
        // This overload always clears both flags, even if an earlier call to the other overload
        // set them.
        Config.IS_CUSTOM = false;
        Config.IS_BYD = false;

        // A null or empty folder name keeps the existing Config paths; with "demo" the cache
        // becomes <external root>/demo/cache/ and the firmware folder becomes <external
        // root>/demo/firmware/.
        if (!TextUtils.isEmpty(configFolderName)){
            Config.EXTERNAL_PATH = Environment.getExternalStorageDirectory().getAbsolutePath()
                    + File.separator + configFolderName;
            Config.EXTERNAL_CONFIG_PATH = Config.EXTERNAL_PATH + File.separator + "config.txt";
            Config.FILE_DOWNLOAD_PATH = Config.EXTERNAL_PATH + File.separator;
            Config.CACHE_PATH = Config.EXTERNAL_PATH + File.separator + "cache" + File.separator;
            Config.FIRMWARE_PATH = Config.EXTERNAL_PATH + File.separator + "firmware"  + File.separator;
        }

    }

    /**
     * Sets up the xUtils library against the Application and turns its debug output off; this is
     * separate from init.
     */
    public static void initXUtils(Application application) {
        x.Ext.init(application);
        x.Ext.setDebug(false);
    }

    public static void setFAQCallback(IFAQCallback callback) {
        mCallback = callback;
    }

    public static IFAQCallback getFAQCallback() {
        return mCallback;
    }

    public static Context getAutoMobileContext() {
        return mContext;
    }

    /**
     * Values are stored as given; null is not replaced by the empty default.
     */
    public static void setFirmInfo(String name, String version, String language){
        mFirmName = name;
        mFirmVersion = version;
        mFirmLanguage = language;

    }

    public static String getmFirmName() {
        return mFirmName;
    }

    public static String getmFirmVersion() {
        return mFirmVersion;
    }

    public static String getmFirmLanguage() {
        return mFirmLanguage;
    }
}
