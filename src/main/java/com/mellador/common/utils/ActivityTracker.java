package com.mellador.common.utils;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.mellador.common.CommonSdk;
import com.mellador.common.callback.CommonSdkCallback;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The application context and the app's activities: created ones in order, and the one resumed
 * last. ActivityLifecycleTracker keeps it current.
 */
public class ActivityTracker {
    private static Context context;
    private static Activity currentActivity;
    private static final List<Activity> activities = new CopyOnWriteArrayList<>();

    public static void init(Context cxt) {
        context = cxt.getApplicationContext();
    }

    public static Context getContext() {
        return context;
    }

    public static Activity getCurrentActivity() {
        return currentActivity;
    }

    public static void setCurrentActivity(Activity activity) {
        currentActivity = activity;
    }

    public static void add(Activity activity) {
        activities.add(activity);
    }

    /**
     * Forgets a destroyed activity; true when none is left.
     */
    public static boolean remove(Activity activity) {
        activities.remove(activity);
        if (currentActivity == activity) {
            currentActivity = null;
        }
        return activities.isEmpty();
    }

    /**
     * The newest live activity that isn't finishing, or null.
     */
    public static Activity getTopActivity() {
        for (int i = activities.size() - 1; i >= 0; i--) {
            if (!activities.get(i).isFinishing()) {
                return activities.get(i);
            }
        }
        return null;
    }

    /**
     * The GAME_ENTRY meta-data, else gameEntry in the UnionConfig.json asset, else empty.
     */
    public static String getGameEntry(Context cxt) {
        try {
            ApplicationInfo info = cxt.getPackageManager().getApplicationInfo(cxt.getPackageName(), PackageManager.GET_META_DATA);
            if (info.metaData != null && !TextUtils.isEmpty(info.metaData.getString("GAME_ENTRY"))) {
                return info.metaData.getString("GAME_ENTRY");
            }
            return new JSONObject(readFromInputStream(cxt.getAssets().open("UnionConfig.json"))).optString("gameEntry");
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Calls the no-arg method of that name on the game's CommonSdkCallback, when one is registered.
     */
    public static void notifyCallback(String name) {
        CommonSdkCallback callback = CommonSdk.getInstance().getCommonSdkCallback();
        if (callback == null) {
            return;
        }
        try {
            CommonSdkCallback.class.getMethod(name).invoke(callback);
        } catch (Exception e) {
            LogUtils.d("notifyCallback " + name + ": " + e);
        }
    }

    /**
     * The stream's text as UTF-8; the stream is closed.
     */
    public static String readFromInputStream(InputStream in) throws IOException {
        try (InputStream is = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = is.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            return out.toString("UTF-8");
        }
    }
}
