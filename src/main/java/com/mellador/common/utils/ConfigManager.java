/*
 * Gathers startup configuration from two sources into one shared OtherConfig and hands it to the
 * listener given to init. One source is a per-app JSON file fetched by GET using the union app id.
 * The other is a POST keyed by app name and version, which also sets the real-name flag. Either
 * source falls back to local defaults when its identifiers are missing or its request fails. Each
 * path ends in notifyReady, whose counter decides when the listener fires. Identifiers are read
 * from manifest meta-data first and from the UnionConfig.json asset second.
 */
package com.mellador.common.utils;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.mellador.common.callback.ConfigListener;
import com.mellador.common.bean.BmsConfig;
import com.mellador.common.bean.OtherConfig;
import com.mellador.httplib.okhttp.FailResponse;
import com.mellador.httplib.okhttp.RequestParams;
import com.mellador.httplib.okhttp.Result;
import com.mellador.httplib.okhttp.SuccessResponse;

import java.lang.reflect.Field;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONException;
import org.json.JSONObject;

public class ConfigManager {

    private ConfigListener callback;

    /**
     * Stays false until the config service answers or the REAL_NAME_AUTH meta-data is read, so a
     * read made before the listener fires sees this default.
     */
    private boolean realNameRequired = false;

    /**
     * Counts notifyReady calls for the lifetime of the singleton and is never reset, so a second
     * init round fires the listener again at 4.
     */
    private AtomicInteger callCount = new AtomicInteger();

    /**
     * One instance is changed by both sources' handlers and passed as is to the listener, so the
     * listener sees fields from both sources.
     */
    private OtherConfig otherConfig = new OtherConfig();

    private ConfigManager() {
    }

    public static ConfigManager getInstance() {
        return SingletonHolder.instance;
    }

    public boolean isRealNameRequired() {
        return this.realNameRequired;
    }

    private void setRealNameRequired(boolean realNameRequired) {
        this.realNameRequired = realNameRequired;
    }

    public void init(ConfigListener callback) {
        final String unionAppId = this.getUnionAppId();

        // The callback is set before either load starts because both fallback branches call
        // notifyReady synchronously. If both fallbacks are taken, the listener fires inside this
        // call.
        this.callback = callback;
        loadBmsConfig();

        if (!TextUtils.isEmpty(unionAppId)) {
            final String url = "https://sdk-config.example/union_sdk/v1.1/pro/game/common/" + unionAppId + ".json";

            final RequestParams.Builder builder = new RequestParams.Builder(RequestParams.RequestType.GET)
                    .url(url);

            // The raw body is parsed in onResponse, and onSuccess is left empty. The link fields
            // overwrite their defaults only when non-empty, while privacyOpen and statInterval are
            // always copied.
            final Result<OtherConfig> result = new Result<OtherConfig>(false) {
                @Override
                public void onResponse(String response) {
                    Gson gson = new Gson();
                    try {
                        OtherConfig data = gson.fromJson(response, OtherConfig.class);
                        otherConfig.privacyOpen = data.privacyOpen;
                        if (!TextUtils.isEmpty(data.privacyLink)) {
                            otherConfig.privacyLink = data.privacyLink;
                        }
                        if (!TextUtils.isEmpty(data.termsLink)) {
                            otherConfig.termsLink = data.termsLink;
                        }
                        otherConfig.statInterval = data.statInterval;
                    } catch (Exception ignore) {

                    }
                    // This runs even when parsing failed, so the source still counts as finished.
                    // For example, Gson returns null for an empty body and reading
                    // data.privacyOpen then throws.
                    notifyReady();
                }

                @Override
                public void onSuccess(SuccessResponse<OtherConfig> response) {
                }

                @Override
                public void onFail(FailResponse<OtherConfig> response) {
                    // A failed fetch forces privacy open and keeps the other defaults.
                    otherConfig.privacyOpen = 1;
                    notifyReady();
                }
            };

            try {
                // retryCount is looked up on the Result class itself. If the lookup fails, the
                // stack trace is printed and the request still runs with the library's own
                // setting.
                Field field = Class.forName("com.mellador.httplib.okhttp.Result").getDeclaredField("retryCount");
                field.setAccessible(true);
                field.set(result, 3);
            } catch (Exception e) {
                e.printStackTrace();
            }

            final RequestParams requestParams = builder.build();
            result.setRequestParams(requestParams);
            // Connect, write and read timeouts are each 5000 ms; execute delivers the outcome to
            // result.
            requestParams.buildCall()
                    .connTimeOut(5000L)
                    .writeTimeOut(5000L)
                    .readTimeOut(5000L)
                    .execute(result);
        } else {
            // Without a union app id no request is made: privacy is forced open and this source
            // reports at once.
            otherConfig.privacyOpen = 1;
            notifyReady();
        }
    }

    // Both config sources report here; the listener is notified once both have finished
    private synchronized void notifyReady() {
        // Example: the BMS fallback reports first (count 1, nothing happens), then the union
        // response reports (count 2, the listener fires with otherConfig).
        int num = callCount.addAndGet(1);
        if (num % 2 == 0) {
            if (callback != null) {
                callback.onConfigLoaded(otherConfig);
            }
        }
    }

    private void loadBmsConfig() {
        String bmsAppName = "";
        String version = "";
        try {
            final ApplicationInfo info = ActivityTracker.getContext().getPackageManager().getApplicationInfo(ActivityTracker.getContext().getPackageName(), PackageManager.GET_META_DATA);
            // Version is read from meta-data only when the app-name key is present; otherwise it
            // comes from the package versionName below.
            if (info.metaData != null && info.metaData.containsKey("BMS_CONFIG_APP_NAME")) {
                bmsAppName = info.metaData.getString("BMS_CONFIG_APP_NAME", "");
                version = info.metaData.getString("BMS_CONFIG_VERSION", "");
            }
        } catch (Exception e) {
        }

        if (TextUtils.isEmpty(bmsAppName)) {
            final String config = this.readUnionConfig();
            if (!TextUtils.isEmpty(config)) {
                try {
                    JSONObject object = new JSONObject(config);
                    // getString throws when bmsAppName is absent, which leaves the name empty and
                    // sends this source to the local fallback.
                    bmsAppName = object.getString("bmsAppName");
                } catch (JSONException ignore) {
                }
            }
        }

        if (TextUtils.isEmpty(version)) {
            try {
                version = ActivityTracker.getContext().getPackageManager().getPackageInfo(ActivityTracker.getContext().getPackageName(), 0).versionName;
            } catch (Exception e) {
            }
        }

        if (!TextUtils.isEmpty(bmsAppName) && !TextUtils.isEmpty(version)) {
            final RequestParams.Builder builder = new RequestParams.Builder(RequestParams.RequestType.POST)
                    .url("https://game-api.example/common/config/v2/info")
                    .addParams("version", version)
                    .addParams("app_name", bmsAppName);

            final Result<BmsConfig> result = new Result<BmsConfig>(false) {
                @Override
                public void onSuccess(SuccessResponse<BmsConfig> response) {
                    // Server flags are inverted into OtherConfig. For example, rnAuth 0 gives
                    // realNameRequired true and realNameAuthOpen 1, while rnAuth 1 gives false and
                    // 0. apiAuth and skipAuth likewise become 0 only when their flag is 1.
                    setRealNameRequired(response.data.rnAuth == 0);
                    otherConfig.realNameAuthOpen = response.data.rnAuth == 1 ? 0 : 1;
                    otherConfig.apiAuth = response.data.rnAuthApi == 1 ? 0 : 1;
                    otherConfig.skipAuth = response.data.rnNoAuthBtn == 1 ? 0 : 1;
                    otherConfig.fromServer = 1;
                    notifyReady();
                }

                @Override
                public void onFail(FailResponse<BmsConfig> response) {
                    // On failure, real-name verification is required, the auth switch is on, and
                    // the API and skip options are off; fromServer keeps its previous value.
                    setRealNameRequired(true);
                    otherConfig.realNameAuthOpen = 1;
                    otherConfig.apiAuth = 0;
                    otherConfig.skipAuth = 0;
                    notifyReady();
                }
            };

            try {
                Field field = Class.forName("com.mellador.httplib.okhttp.Result").getDeclaredField("retryCount");
                field.setAccessible(true);
                field.set(result, 3);
            } catch (Exception e) {
                e.printStackTrace();
            }

            final RequestParams requestParams = builder.build();
            result.setRequestParams(requestParams);
            requestParams.buildCall()
                    .connTimeOut(5000L)
                    .writeTimeOut(5000L)
                    .readTimeOut(5000L)
                    .execute(result);
        } else {
            // With no name or version, the flag comes from the REAL_NAME_AUTH meta-data. It
            // defaults to false when the key holds no boolean and keeps its current value when the
            // key is absent.
            try {
                ApplicationInfo info = ActivityTracker.getContext().getPackageManager().getApplicationInfo(ActivityTracker.getContext().getPackageName(), PackageManager.GET_META_DATA);
                if (info.metaData != null && info.metaData.containsKey("REAL_NAME_AUTH")) {
                    this.setRealNameRequired(info.metaData.getBoolean("REAL_NAME_AUTH", false));
                }
            } catch (Exception e) {
            }
            notifyReady();
        }
    }

    /**
     * The manifest UNION_APP_ID wins over unionSdkAppId in the asset. The result is an empty
     * string when there is no context, when neither source has a value, or when reading or parsing
     * throws.
     */
    public String getUnionAppId() {
        try {
            if (ActivityTracker.getContext() == null) {
                return "";
            }
            final ApplicationInfo info = ActivityTracker.getContext().getPackageManager().getApplicationInfo(ActivityTracker.getContext().getPackageName(), PackageManager.GET_META_DATA);
            if (info != null && info.metaData != null) {
                String appId = info.metaData.getString("UNION_APP_ID");
                if (!TextUtils.isEmpty(appId)) {
                    return appId;
                }
            }
            final String config = this.readUnionConfig();
            if (!TextUtils.isEmpty(config)) {
                JSONObject object = new JSONObject(config);
                String appId = object.getString("unionSdkAppId");
                if (!TextUtils.isEmpty(appId)) {
                    return appId;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Returns the UnionConfig.json asset as text, or an empty string if it cannot be opened or
     * read; callers treat empty as no config.
     */
    public String readUnionConfig() {
        try {
            try {
                return ActivityTracker.readFromInputStream(ActivityTracker.getContext().getAssets().open("UnionConfig.json"));
            } catch (Exception e) {
                e.printStackTrace();
                return "";
            }
        } catch (Throwable e) {
        }
        return "";
    }

    private static final class SingletonHolder {
        private static final ConfigManager instance = new ConfigManager();
    }
}
