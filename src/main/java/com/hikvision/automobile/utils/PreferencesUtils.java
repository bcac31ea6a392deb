package com.hikvision.automobile.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Parcel;
import android.os.Parcelable;
import android.preference.PreferenceManager;
import android.util.Base64;

/**
 * Values kept in the app's default preferences, and Parcelable objects kept in a preferences file
 * of their own (the firmware's name, so each firmware keeps its own copy).
 */
public class PreferencesUtils {

    public static boolean putString(Context context, String key, String value) {
        return prefs(context).edit().putString(key, value).commit();
    }

    /** Null when the key was never written. */
    public static String getString(Context context, String key) {
        return getString(context, key, null);
    }

    public static String getString(Context context, String key, String defaultValue) {
        return prefs(context).getString(key, defaultValue);
    }

    public static boolean putBoolean(Context context, String key, boolean value) {
        return prefs(context).edit().putBoolean(key, value).commit();
    }

    public static boolean getBoolean(Context context, String key, boolean defaultValue) {
        return prefs(context).getBoolean(key, defaultValue);
    }

    public static boolean putInt(Context context, String key, int value) {
        return prefs(context).edit().putInt(key, value).commit();
    }

    public static int getInt(Context context, String key, int defaultValue) {
        return prefs(context).getInt(key, defaultValue);
    }

    /** Stores the object, marshalled and Base64-encoded, under key in the file fileName. */
    public static boolean writeParcalableObj(Context context, Parcelable obj, String fileName, String key) {
        Parcel parcel = Parcel.obtain();
        try {
            parcel.writeParcelable(obj, 0);
            String text = Base64.encodeToString(parcel.marshall(), Base64.NO_WRAP);
            return context.getSharedPreferences(fileName, Context.MODE_PRIVATE).edit()
                    .putString(key, text).commit();
        } finally {
            parcel.recycle();
        }
    }

    /** The object stored by writeParcalableObj, or null when there is none. */
    public static Object readParcalableObj(Context context, ClassLoader classLoader, String fileName, String key) {
        String text = context.getSharedPreferences(fileName, Context.MODE_PRIVATE).getString(key, null);
        if (text == null) {
            return null;
        }
        byte[] bytes = Base64.decode(text, Base64.NO_WRAP);
        Parcel parcel = Parcel.obtain();
        try {
            parcel.unmarshall(bytes, 0, bytes.length);
            parcel.setDataPosition(0);
            return parcel.readParcelable(classLoader);
        } finally {
            parcel.recycle();
        }
    }

    private static SharedPreferences prefs(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }
}
