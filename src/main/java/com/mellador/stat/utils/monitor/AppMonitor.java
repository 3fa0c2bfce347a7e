/*
 * Forwards every activity resume and pause of the app to StatSdk once init has registered
 * lifecycle callbacks, and finds the stat app id on first use. getAppId needs StatUtils.init to
 * have run, because it reads the manifest and assets through that context.
 */
package com.mellador.stat.utils.monitor;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;

import com.mellador.stat.StatSdk;
import com.mellador.stat.utils.StatUtils;

import org.json.JSONObject;

import java.io.InputStream;
import java.util.Scanner;

/**
 * 监听Activity生命周期并提供统计appId
 */
public class AppMonitor {

    private static Application application;   // 已注册回调的Application
    private static String appId;              // 找到后缓存，meta-data和assets运行期间不变

    public static synchronized void init(Application app) {
        // Calling again with the same Application registers nothing, so callbacks never fire twice
        // for it.
        if (application == app) {
            return;
        }
        application = app;
        app.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityResumed(Activity activity) {
                StatSdk.onResume(activity);
            }

            @Override
            public void onActivityPaused(Activity activity) {
                StatSdk.onPause(activity);
            }

            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }
        });
    }

    /**
     * 统计appId：meta-data BMS_CONFIG_APP_NAME，否则UnionConfig.json的bmsAppName，否则空串
     */
    public static String getAppId() {
        // Only a non-empty id stays cached; when neither source has one, each call looks again.
        if (TextUtils.isEmpty(appId)) {
            appId = readAppId();
        }
        return appId;
    }

    private static String readAppId() {
        Context context = StatUtils.getContext();
        try {
            // If the package lookup fails, the asset is tried next.
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            if (info.metaData != null && !TextUtils.isEmpty(info.metaData.getString("BMS_CONFIG_APP_NAME"))) {
                return info.metaData.getString("BMS_CONFIG_APP_NAME");
            }
        } catch (PackageManager.NameNotFoundException ignore) {
        }
        try (InputStream in = context.getAssets().open("UnionConfig.json")) {
            // The \A delimiter makes next() return the whole file as one token; optString gives an
            // empty string when bmsAppName is missing.
            return new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next()).optString("bmsAppName");
        } catch (Exception e) {
            // A missing asset, an empty file or invalid JSON all end here.
            return "";
        }
    }
}
