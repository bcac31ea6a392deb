/*
 * Static helpers that read screen and window sizes in pixels from the default display, two of them
 * reaching hidden platform values through reflection. getBottomStatusHeight subtracts the usable
 * height from getScreenHeight from the full physical height from getDpi.
 */
package com.hikvision.automobile.utils;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Window;
import android.view.WindowManager;

import java.lang.reflect.Method;

public class ScreenUtil {
    public static final String TAG = "ScreenUtil";

    /**
     * 获取屏幕的实际高度(像素,含虚拟按键)
     */
    public static int getDpi(Context cont) {
        Display display = ((WindowManager) cont.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        DisplayMetrics dm = new DisplayMetrics();
        Class c;
        int dpi = 0;
        try {
            // getRealMetrics is called by reflection and fills dm with the full display size
            // including system decorations; on any failure the result stays 0.
            c = Class.forName("android.view.Display");
            Method method = c.getMethod("getRealMetrics", DisplayMetrics.class);
            method.invoke(display, dm);
            dpi = dm.heightPixels;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return dpi;

    }


    public static int getBottomStatusHeight(Context cont) {
        int totalHeight = getDpi(cont);
        int contentHeight = getScreenHeight(cont);
        // Example: a real height of 2340 and a usable height of 2214 give 126 pixels. If getDpi
        // failed, the result is negative.
        return totalHeight - contentHeight;
    }

    /**
     * 获取应用标题的高度
     */
    public static int getTitleHeight(Activity act) {
        // The top of the content view is the space taken above it in the window, and it is 0
        // before layout.
        return act.getWindow().findViewById(Window.ID_ANDROID_CONTENT).getTop();

    }

    /**
     * 获取通知栏的高度
     */
    public static int getStatusHeight(Context cont) {

        int statusHeight = -1;
        try {
            // Reads the integer id of status_bar_height from the internal dimen class by
            // reflection, then resolves it to pixels; -1 means the lookup failed.
            Class<?> clazz = Class.forName("com.android.internal.R$dimen");
            Object object = clazz.newInstance();
            int height = Integer.parseInt(clazz.getField("status_bar_height")
                    .get(object).toString());
            statusHeight = cont.getResources().getDimensionPixelSize(height);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return statusHeight;
    }

    /**
     * 获取屏幕的高度
     */
    public static int getScreenHeight(Context cont) {
        WindowManager wm = (WindowManager) cont.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics outMetrics = new DisplayMetrics();
        // getMetrics gives the size usable by the app, which can leave out system bars, unlike
        // getRealMetrics in getDpi.
        wm.getDefaultDisplay().getMetrics(outMetrics);
        int height = outMetrics.heightPixels;
        return height;
    }
    /**
     * 获取屏幕的宽度
     */
    public static int getScreenWidth(Context cont) {
        WindowManager wm = (WindowManager) cont.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics outMetrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(outMetrics);
        int width = outMetrics.widthPixels;
        return width;
    }

    /**
     * 获取Android屏幕的属性(宽和高)
     */
    public static void getAndroiodScreenProperty(Context cont) {

        WindowManager wm = (WindowManager) cont.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics outMetrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(outMetrics);
        int width = outMetrics.widthPixels;
        int height = outMetrics.heightPixels;
        float density = outMetrics.density;
        int densityDPI = outMetrics.densityDpi;
        // Pixels divided by density give dp, truncated, so 1080 px at density 3.0 is 360 dp. The
        // values are only logged and nothing is returned.
        int widthD = (int) (width / density);// 屏幕宽度(dp)
        int heightD = (int) (height / density);// 屏幕高度(dp)
        Log.e("123", widthD + "======" + heightD);
    }
}
