/*
 * Static device and app lookups over a Context, an Activity or Build. The version methods query
 * this app's own package and fall back to 0 or an empty string on any exception; the screen
 * methods fill a fresh DisplayMetrics from the default display and return one field, while
 * getDisplayMetrics2 returns the whole object read through an Activity's window manager.
 */
package com.mellador.unionsdk.utils;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.WindowManager;

public class DeviceUtils {

    /**
     * 获取 versionCode
     */
    public static int getVersionCode(Context context) {
        try {
            // Flag 0 asks for no extra package data; any failure falls through to the 0 below,
            // which looks the same as a real version code of 0.
            PackageInfo pi = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return pi.versionCode;
        } catch (Exception ignore) {
        }
        return 0;
    }

    /**
     * 获取 versionName
     */
    public static String getVersionName(Context context) {
        String versionName = "";
        try {
            PackageInfo pi = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            versionName = pi.versionName;
            // Null and empty names both become "", so the method never returns null.
            versionName = TextUtils.isEmpty(versionName) ? "" : versionName;
        } catch (Exception e) {

        }
        return versionName;
    }

    /**
     * 获取MAC地址
     */
    public static String getWifiMacAddress(Context context) {
        WifiManager wifiMan = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = wifiMan.getConnectionInfo();
        String mac = "";
        // The result is an empty string only when there is no connection info; otherwise the
        // WifiInfo value is returned unchanged.
        if (wifiInfo != null) {
            mac = wifiInfo.getMacAddress();
        }
        return mac;
    }

    /**
     * 屏幕密度
     */
    public static float getScreenDensity(Context context) {

        // Scale from dp to pixels: with density 3.0, a 360 dp width is 1080 px.
        return context.getResources().getDisplayMetrics().density;
    }

    /**
     * 屏幕高度
     */
    public static int getScreenHeight(Context context) {
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(metrics);
        // Pixels of the default display as reported by getMetrics, not dp.
        return metrics.heightPixels;
    }

    /**
     * 屏幕宽度
     */
    public static int getScreenWidth(Context context) {

        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(metrics);
        return metrics.widthPixels;
    }

    public static DisplayMetrics getDisplayMetrics2(Activity context) {
        DisplayMetrics metrics = new DisplayMetrics();
        context.getWindowManager().getDefaultDisplay().getMetrics(metrics);

        return metrics;
    }

    /**
     * 系统sdk版本
     */
    public static int getSdkInt() {
        return Build.VERSION.SDK_INT;
    }

    public static String getBrand() {
        return Build.BRAND;
    }

    public static String getModel() {
        return Build.MODEL;
    }
}
