/*
 * Reads and writes booleans, strings and longs in one private preferences file, fetching it anew
 * from ActivityTracker's context on every call. ActivityTracker.init must have run first, since
 * sp() uses the stored context. Writes use apply, so they show in memory at once and reach disk in
 * the background. getBoolean, getString and putBoolean only forward to the overloaded get and put.
 */
package com.mellador.common.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's default SharedPreferences (packageName_preferences), reached through
 * ActivityTracker's context.
 */
public class SpUtils {

    private static SharedPreferences sp() {
        Context context = ActivityTracker.getContext();
        // packageName_preferences is the file getDefaultSharedPreferences uses, so values are
        // shared with code reading the default preferences.
        return context.getSharedPreferences(context.getPackageName() + "_preferences", Context.MODE_PRIVATE);
    }

    public static boolean get(String key, boolean defValue) {
        return sp().getBoolean(key, defValue);
    }

    public static String get(String key, String defValue) {
        return sp().getString(key, defValue);
    }

    public static boolean getBoolean(String key, boolean defValue) {
        return get(key, defValue);
    }

    public static String getString(String key, String defValue) {
        return get(key, defValue);
    }

    public static long getLong(String key, long defValue) {
        return sp().getLong(key, defValue);
    }

    public static void put(String key, boolean value) {
        sp().edit().putBoolean(key, value).apply();
    }

    public static void put(String key, String value) {
        sp().edit().putString(key, value).apply();
    }

    public static void put(String key, long value) {
        sp().edit().putLong(key, value).apply();
    }

    public static void putBoolean(String key, boolean value) {
        put(key, value);
    }
}
