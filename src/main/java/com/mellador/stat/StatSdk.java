/*
 * Static facade over a single statistics engine, shared as static state together with an
 * initialized flag guarded by the class lock. preInit builds the engine in pre-init mode and
 * leaves the UUID sync to initInternal or a later init call. init either builds the engine in full
 * mode or, if it already exists, only runs the sync. Lifecycle calls and sendImmediately check
 * both the flag and the engine, while getUuidAsync and iapEvent check only the engine. The private
 * sendImmediately is invoked by reflection from UnionSdkUtils.sendRightNow.
 */
package com.mellador.stat;

import android.app.Application;
import android.content.Context;
import android.text.TextUtils;

import com.mellador.stat.callback.UuidListener;
import com.mellador.stat.core.StatCore;
import com.mellador.stat.core.StatEngine;
import com.mellador.stat.core.data.UserData;
import com.mellador.stat.core.data.bean.Event;
import com.mellador.stat.utils.Log;
import com.mellador.stat.utils.StatUtils;
import com.mellador.stat.utils.monitor.AppMonitor;

/**
 * 统计SDK - 统一管理统计组件
 * 
 * 功能说明：
 * - 统一管理统计组件（StatCore）
 * - 支持异步UUID获取（通过UuidListener回调）
 * - 支持预初始化与正式初始化（preInit/init）
 * - 提供生命周期管理接口
 */
public class StatSdk {

    // ========== 成员变量 ==========
    private static StatCore engine;    // 统计引擎
    /**
     * Set once the engine is built and cleared by onDestroy; volatile because onResume, onPause
     * and sendImmediately read it without holding the class lock.
     */
    private static volatile boolean initialized = false;  // 是否已初始化


    // ========== 预初始化方法 ==========
    
    /**
     * 预初始化（使用默认心跳间隔40）
     * 
     * @param context 应用上下文
     */
    public static synchronized void preInit(Context context) {
        preInit(context, 40);
    }

    /**
     * 预初始化（指定心跳间隔）
     * 
     * @param context 应用上下文
     * @param heartbeatIntervalSeconds 心跳间隔
     */
    public static synchronized void preInit(Context context, int heartbeatIntervalSeconds) {
        // Runs before the guard, so it repeats on every call while the engine is only built once.
        StatUtils.init(context);
        if (!initialized) {
            // Passing true builds the engine without running its UUID sync; that step is left to
            // initInternal or init.
            engine = new StatEngine(context, heartbeatIntervalSeconds, true);
            initialized = true;
        }
    }

    // ========== 初始化方法 ==========
    
    /**
     * 内部初始化
     * 
     * @param context 应用上下文
     */
    public static synchronized void initInternal(Context context) {
        // Casts the context to Application, so a non-Application context throws ClassCastException
        // here; the engine's UUID fetch keeps retrying until AppMonitor reports an app id.
        AppMonitor.init((Application) context);
        if (engine != null) {
            engine.onInitSync();
        }
    }

    /**
     * 正式初始化（使用默认心跳间隔40）
     * 
     * @param context 应用上下文
     */
    public static synchronized void init(Context context) {
        init(context, 40);
    }

    /**
     * 正式初始化（指定心跳间隔）
     *
     * 功能说明：
     * 1. 如果预初始化过，只做同步操作
     * 2. 如果未预初始化，则创建统计引擎
     *
     * @param context 应用上下文
     * @param heartbeatIntervalSeconds 心跳间隔
     */
    public static synchronized void init(Context context, int heartbeatIntervalSeconds) {
        StatUtils.init(context);
        if (!initialized) {
            // After preInit this branch is skipped, so AppMonitor is set up only if initInternal
            // has been called.
            AppMonitor.init((Application) context);
            // Passing false makes the constructor run onInitSync itself, so no separate sync is
            // needed on this path.
            engine = new StatEngine(context, heartbeatIntervalSeconds, false);
            initialized = true;
        } else
            if (engine != null) {
                engine.onInitSync();
            }
        // 初始化完成后打印日志
        if (initialized) {
            Log.e("初始化BMS统计成功");
        } else {
            Log.e("初始化BMS统计失败");
        }
    }


    /**
     * 获取uuid
     * 
     * @return 缓存的uuid，获取失败返回空字符串
     */
    public static String getUuid() {
        // 先尝试从缓存获取
        String cachedUuid = UserData.getInstance().getUuid();
        // Null and empty cached values both come back as the empty string, so callers never
        // receive null.
        if (TextUtils.isEmpty(cachedUuid)) {
            return "";
        }
        return cachedUuid;
    }


    /**
     * 获取uuid
     * 
     * 功能说明：
     * 1. 先尝试从缓存获取uuid，如果成功直接回调
     * 2. 如果未缓存且已创建统计引擎，由统计引擎获取
     * 3. 否则通过UuidListener返回失败信息
     * 
     * @param listener uuid获取结果回调
     */
    public static void getUuidAsync(UuidListener listener) {
        if (listener == null) {
            return;
        }

        // 先尝试从缓存获取
        String cachedUuid = UserData.getInstance().getUuid();
        // A cached UUID answers immediately on the caller's thread; otherwise the listener is
        // queued in the engine and answered when a fetch finishes or its retries run out.
        if (!TextUtils.isEmpty(cachedUuid)) {
            listener.onSuccess(cachedUuid);
            return;
        }

        // 缓存未获取到，请求获取uuid
        if (engine != null) {
            engine.requestUuid(listener);
        } else {
            // Without an engine, the failure is reported synchronously with a fixed message.
            listener.onFail("请先初始化SDK");
        }
    }

    /**
     * 页面恢复时调用
     * 
     * @param context 上下文
     */
    public static void onResume(Context context) {
        if (initialized && engine != null) {
            engine.onResume(context);
        }
    }

    /**
     * 页面暂停时调用
     * 
     * @param context 上下文
     */
    public static void onPause(Context context) {
        if (initialized && engine != null) {
            engine.onPause(context);
        }
    }

    /**
     * 页面销毁时调用
     */
    public static void onDestroy() {
        // Clears the flag but keeps the engine reference, so a later preInit or init builds a
        // fresh engine while getUuidAsync and iapEvent still reach the old one.
        if (engine != null) {
            engine.onDestroy();
            initialized = false;
        }
    }


    /**
     * 立即发送缓存的事件（通过反射调用）
     */
    private static void sendImmediately() {
        // Flushes the events stored in the database; the engine sends nothing until a UUID is
        // cached.
        if (initialized && engine != null) {
            engine.sendCachedEvents();
        }
    }

    /**
     * 上报IAP事件
     */
    private static void iapEvent(Event event) {
        // Queues the event in the engine, which sends it at once together with any other pending
        // events if a UUID is already cached.
        if (engine != null) {
            engine.addEvent(event);
        }
    }

}
