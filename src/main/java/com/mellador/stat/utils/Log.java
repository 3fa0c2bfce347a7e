/*
 * Writes error messages to the Android log under the tag BmsStat.
 */
package com.mellador.stat.utils;

/**
 * 统计模块日志
 */
public class Log {

    private static final String TAG = "BmsStat";

    public static void e(String msg) {
        android.util.Log.e(TAG, msg);
    }
}
