/*
 * Static logging gate: a loaded config's logEnable decides, and the setEnabled flag counts only
 * while no config exists. logError writes to the Android error log under the fixed tag UnionSdk,
 * moving the caller's tag into the message, and catches any exception from the check.
 */
package com.mellador.unionsdk.utils;

import android.util.Log;

import com.mellador.unionsdk.UnionSdkUtils;

public class Logger {

    private static boolean enabled = false;
    public static LogListener listener;

    private static String TAG = "UnionSdk";

    public static void setListener(LogListener listener) {
        Logger.listener = listener;
    }

    public static void setEnabled(boolean enabled) {
        Logger.enabled = enabled;
    }

    private static boolean isLogEnabled() {
        if (UnionSdkUtils.getInstance().getConfig() != null) {
            return UnionSdkUtils.getInstance().getConfig().logEnable == 1;
        } else {
            return enabled;
        }
    }

    // Debug output is disabled; only the log switch is evaluated.
    public static void logDebug(String tag, String msg) {
        try {
            isLogEnabled();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    public static void logError(String tag, String msg) {
        try {
            if (isLogEnabled()) {
                // Example: logError("callback", "onSplashShow") logs "tag : callback, msg :
                // onSplashShow".
                Log.e(TAG, "tag : " + tag + ", msg : " + msg);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public interface LogListener {
        void onLog(String msg);
    }
}
