package com.mellador.common.utils;

import android.util.Log;

/**
 * The common part's log switch; off by default.
 */
public class LogUtils {
    private static final String TAG = "CommonSdk";
    private static boolean enabled = false;

    public static void setEnabled(boolean enable) {
        enabled = enable;
    }

    public static void d(String msg) {
        if (enabled) {
            Log.d(TAG, msg);
        }
    }
}
