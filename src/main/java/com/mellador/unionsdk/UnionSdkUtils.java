/*
 * Singleton entry point that parses a JSON configuration and keeps a main-thread Handler and an ad
 * callback. Ad display and removal calls are forwarded to AdManager. Statistics setup goes through
 * StatSdk: initStat pre-initialises it, and initAdv completes StatSdk.init before starting
 * AdManager, so calling initStat first leaves initAdv only the sync step. sendRightNow reaches
 * StatSdk's private flush method by reflection, and UMEvent turns a JSON parameter string into a
 * map for EventTracker. getConfig and getMainHandler return null until init has run successfully.
 */
package com.mellador.unionsdk;

import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.mellador.stat.StatSdk;
import com.mellador.unionsdk.ad.AdManager;
import com.mellador.unionsdk.i.UnionAdCallback;
import com.mellador.unionsdk.model.Config;
import com.mellador.unionsdk.utils.EventTracker;
import com.mellador.unionsdk.utils.Utils;

import java.lang.reflect.Method;
import java.util.HashMap;

public class UnionSdkUtils {

    private Handler mainHandler;
    private Config config;
    private UnionAdCallback unionAdCallback;
    /**
     * Holder idiom: the instance is created on the first getInstance call, with JVM class
     * initialisation making that creation thread-safe.
     */
    private static final class InstanceHolder {
        private static UnionSdkUtils instance = new UnionSdkUtils();
    }

    public static UnionSdkUtils getInstance() {
        return InstanceHolder.instance;
    }

    private UnionSdkUtils() {
    }


    public Config getConfig() {
        return config;
    }

    public void setConfig(Config config) {
        this.config = config;
    }

    public Handler getMainHandler() {
        return mainHandler;
    }

    public void setMainHandler(Handler mainHandler) {
        this.mainHandler = mainHandler;
    }

    public static void init(String jsonString) {
        try {
            Config model = new Gson().fromJson(jsonString, Config.class);
            // Reached only after parsing succeeds; a JSON error leaves both config and handler
            // unchanged.
            getInstance().setConfig(model);
            // If obtaining the context here throws, the generic catch swallows it after config has
            // already been set, leaving the handler unset.
            Handler mainHandler = new Handler(Utils.getContext().getMainLooper());
            getInstance().setMainHandler(mainHandler);
        } catch (JsonParseException e) {
            Log.e("UnionSdk", "JSON错误");
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void initAdv() {
        // If initStat ran first, StatSdk.init only syncs the existing engine; otherwise the engine
        // is built here.
        StatSdk.init(Utils.getContext());
        AdManager.getInstance().init();
    }

    /**
     * 初始化统计
     */
    public static void initStat() {
        initStat(40);
    }

    /**
     * 初始化统计
     *
     * @param interval 间隔时间，默认40
     */
    public static void initStat(int interval) {
        // Pre-initialisation builds the engine without its UUID sync, which initAdv later triggers
        // through StatSdk.init.
        StatSdk.preInit(Utils.getContext(), interval);
    }


    /**
     * 资源释放
     */
    public static void release() {
        try {
            AdManager.getInstance().release();
            // Skipped if AdManager.release throws, because both calls share one try block.
            Utils.clearActivity();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void removeBanner() {
        AdManager.getInstance().removeBanner();
    }

    public static void removeBanner(String sceneName) {
        AdManager.getInstance().removeBanner(sceneName);
    }

    public static void removeFeed() {
        AdManager.getInstance().removeFeed();
    }

    public static void removeFeed(String sceneName) {
        AdManager.getInstance().removeFeed(sceneName);
    }




    /**
     * 立即上报数据到统计服务器
     */
    public static void sendRightNow() {
        try {
            // The method is looked up by name at run time, so renaming sendImmediately makes this
            // only print a stack trace.
            Class<?> clazz = Class.forName("com.mellador.stat.StatSdk");
            Method method = clazz.getDeclaredMethod("sendImmediately");
            // Required because sendImmediately is private.
            method.setAccessible(true);
            // A null receiver is used because the method is static.
            method.invoke(null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 显示Banner广告
     *
     */
    public static void showBanner() {
        AdManager.getInstance().showBanner();
    }

    /**
     * 显示Banner广告
     *
     * @param sceneName 代码位名称
     */
    public static void showBanner(String sceneName) {
        AdManager.getInstance().showBanner(sceneName);
    }

    public static void showFeed() {
        AdManager.getInstance().showFeed();
    }

    public static void showFeed(int width, int height) {
        AdManager.getInstance().showFeed(width, height);
    }

    /**
     * 显示Feed广告
     *
     * @param sceneName 代码位名称
     */
    public static void showFeed(String sceneName) {
        AdManager.getInstance().showFeed(sceneName);
    }


    /**
     * 显示Feed广告
     *
     * @param sceneName 代码位名称
     * @param width     宽度
     * @param height    高度
     */
    public static void showFeed(String sceneName, int width, int height) {
        AdManager.getInstance().showFeed(sceneName, width, height);
    }

    /**
     * 显示插屏广告
     */
    public static void showInterstitial() {
        AdManager.getInstance().showInterstitial();
    }

    /**
     * 显示插屏广告
     *
     * @param sceneName 代码位名称
     */
    public static void showInterstitial(String sceneName) {
        AdManager.getInstance().showInterstitial(sceneName);
    }

    /**
     * 显示激励广告
     */
    public static void showRewardVideo() {
        AdManager.getInstance().showRewardVideo();
    }

    /**
     * 显示激励广告
     */
    public static void showRewardVideo(String sceneName) {
        AdManager.getInstance().showRewardVideo(sceneName);
    }


    /**
     * 显示Splash广告
     */
    public static void showSplash() {
        AdManager.getInstance().showSplash();
    }

    /**
     * 显示Splash广告
     *
     * @param sceneName 代码位名称
     */
    public static void showSplash(String sceneName) {
        AdManager.getInstance().showSplash(sceneName);
    }


    public void registerCallback(UnionAdCallback callback) {
        // Replaces any earlier callback; only one is held at a time.
        unionAdCallback = callback;

    }

    public UnionAdCallback getUnionAdCallback() {
        return unionAdCallback;
    }


    /*
     *  友盟上报事件
     * @param name 事件名称
     * @param params 参数
     */
    public static void UMEvent(String name, String params) {
        try {
            // Null or empty params sends the event with no parameters.
            if (TextUtils.isEmpty(params)) {
                new EventTracker.Builder(name)
                        .build()
                        .send();
            } else {
                Gson gson = new Gson();
                // params must be a JSON object; anything Gson cannot map to a HashMap throws, is
                // caught below, and the event is not sent.
                HashMap hashMap = gson.fromJson(params, HashMap.class);
                new EventTracker.Builder(name)
                        .setParams(hashMap)
                        .build()
                        .send();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public String getUnionSdkVersion() {
        return SdkConstants.versionName;
    }


}
