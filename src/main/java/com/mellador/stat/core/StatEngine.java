/*
 * Queues statistics events, obtains a UUID, and sends events over HTTP once the UUID is known,
 * storing them in a local event database when sending fails. The constructor wires up shared
 * state: a main-thread handler, UserData, the HTTP host, StatAgent, and a static heartbeat and
 * lifecycle reporter. It then records install and login events and starts a session. Every send
 * path first checks for a cached UUID; until one exists, addEvent only queues in memory. fetchUuid
 * waits for AppMonitor's app id with up to five growing delays and allows one fetch at a time. On
 * success it notifies queued listeners, syncs, and flushes both the memory queue and the database.
 */
package com.mellador.stat.core;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.mellador.httplib.okhttp.AdnLog;
import com.mellador.httplib.okhttp.OkHttp;
import com.mellador.stat.callback.UuidListener;
import com.mellador.stat.core.data.UserData;
import com.mellador.stat.core.data.bean.Event;
import com.mellador.stat.core.data.task.FetchUuidTask;
import com.mellador.stat.core.data.task.SendEventsTask;
import com.mellador.stat.core.data.task.UuidSyncTask;
import com.mellador.stat.store.db.EventDatabase;
import com.mellador.stat.utils.monitor.AppMonitor;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 统计引擎
 * 
 * 功能说明：
 * - 统计事件管理与上报
 * - UUID获取
 * - 生命周期管理
 * - 心跳管理
 */
public class StatEngine implements LifecycleReporter.Listener, StatCore {

    // ========== 成员变量 ==========
    private Context context;                         // 上下文
    /**
     * Created lazily by addUuidListener; holds listeners until a fetch succeeds, fails or exhausts
     * its retries, after which the list is cleared.
     */
    private List<UuidListener> pendingUuidListeners; // 等待UUID监听器列表
    /**
     * Synchronized list because the fetch callback reads its size outside the engine lock;
     * addEvent drains it into each send.
     */
    private List<Event> pendingEvents = Collections.synchronizedList(new ArrayList<>());  // 待发送事件队列
    /**
     * Static, so constructing a second engine replaces the heartbeat and reporter used by every
     * instance.
     */
    private static Heartbeat heartbeat;              // 心跳管理器
    private static LifecycleReporter reporter;       // 生命周期上报器
    private Handler handler;                         // 主线程Handler
    /**
     * A single shared Runnable, so removeCallbacks can cancel a pending retry before the next one
     * is posted.
     */
    private UuidRetryTask retryTask = new UuidRetryTask();  // UUID重试任务
    /**
     * Counts delayed retries while no app id is available; reset to zero when a fetch starts or
     * when retries run out.
     */
    private int retryCount = 0;                      // 重试次数
    /**
     * Prevents concurrent FetchUuidTask runs; set before the task starts and cleared in both of
     * its callbacks.
     */
    private volatile boolean fetchingUuid = false;   // 是否正在获取UUID

    // ========== 构造函数 ==========

    public StatEngine(Context context, int heartbeatIntervalSeconds, boolean preInitOnly) {
        this.context = context;
        // 关闭日志
        AdnLog.setLogEnable(false);
        // Uses the main looper, so retry delays run on the UI thread whichever thread built the
        // engine.
        handler = new Handler(Looper.getMainLooper());

        // 初始化数据管理
        UserData.getInstance().init();


        // 设置上报地址
        OkHttp.getInstance().setHost("https://game.stats-host.example", "https://game.stats-host.example");

        StatAgent.init(context);

        // 初始化心跳
        heartbeat = new Heartbeat(this, heartbeatIntervalSeconds);

        // 初始化生命周期上报器
        reporter = new LifecycleReporter(this);

        // 如果是第一次启动，记录安装事件
        if (UserData.getInstance().isFirstLaunch()) {
            // Stored only while UserData reports a first launch, and the flag is marked right
            // after, so later constructions skip it.
            StatAgent.storeUserActionEvent("base_install", "用户安装后首次进入应用", null);
            UserData.getInstance().markFirstLaunch();
        }

        // 记录活跃用户事件
        StatAgent.storeUserActionEvent("user_login", "活跃用户统计", null);

        // Starts the heartbeat and a session immediately; onResume ignores its argument and uses
        // the stored context, so null is accepted.
        onResume(null);
        // Pre-init engines skip the UUID sync here; StatSdk.initInternal or init triggers it
        // later.
        if (!preInitOnly) {
            onInitSync();
        }
    }


    // ========== StatCore接口实现 ==========
    @Override
    public void addEvent(Event event) {
        // Locking on the engine makes the copy-and-clear of pendingEvents one step relative to
        // other addEvent and sendCachedEvents calls.
        synchronized (StatEngine.this) {
            // 无论是否获取到uuid都添加到待发送的队列
            if (event != null) {
                // A null event adds nothing but still flushes the queue; the fetch callback relies
                // on this to send events gathered before the UUID arrived.
                pendingEvents.add(event);
            }
            // Without a UUID, events stay in memory only and are not written to the database.
            if (TextUtils.isEmpty(UserData.getInstance().getUuid())) {
                return;
            }

            // Snapshot then clear, so events added while the task runs go into the next send
            // instead of being sent twice.
            final  List<Event> cached = new ArrayList<>(pendingEvents);
            pendingEvents.clear();
            // 添加到SendEvents中发送
            new SendEventsTask(new TaskCallback() {

                // 发送失败后将数据缓存
                @Override
                public void onFailure() {
                    for (Event data : cached) {
                        // On failure each event is written back individually to the database,
                        // where sendCachedEvents picks it up later.
                        EventDatabase.getInstance(context).insert(data);
                    }
                }

                // 发送成功
                @Override
                public void onSuccess() {

                }
            }, cached).execute();
        }
    }


    @Override
    public void sendCachedEvents() {
        synchronized (StatEngine.this) {
            // 确保已获取uuid，然后发送缓存的事件
            if (!TextUtils.isEmpty(UserData.getInstance().getUuid())) {
                // Example: with 20 stored events, all 20 are read, removed from the store and sent
                // as one batch; if the send fails, the same 20 are inserted back.
                final ArrayList<Event> cached = EventDatabase.getInstance(context).getQueue().getAll();
                if (cached != null && cached.size() > 0) {
                    // 删除缓存的数据
                    EventDatabase.getInstance(context).getStore().remove(cached);
                    new SendEventsTask(new TaskCallback() {

                        // 发送失败后将数据缓存
                        @Override
                        public void onFailure() {
                            EventDatabase.getInstance(context).getStore().insert(cached);
                        }

                        // 发送成功
                        @Override
                        public void onSuccess() {
                        }
                    }, cached).execute();
                }
            }
        }
    }

    @Override
    public void requestUuid(UuidListener listener) {
        fetchUuid(listener);
    }


    // UUID同步
    @Override
    public void onInitSync() {
        // With no cached UUID this starts a fetch; otherwise a UuidSyncTask runs for the existing
        // UUID.
        if (TextUtils.isEmpty(UserData.getInstance().getUuid())) {
            fetchUuid(null);
        } else {
            new UuidSyncTask().execute();
        }
    }

    private void addUuidListener(UuidListener listener) {
        if (pendingUuidListeners == null) {
            pendingUuidListeners = Collections.synchronizedList(new ArrayList<>());
        }
        pendingUuidListeners.add(listener);
    }

    private void clearUuidListeners() {
        if (pendingUuidListeners != null) {
            pendingUuidListeners.clear();
        }
    }

    private void notifyUuidListeners(String uuid) {
        // If no listener was ever queued, there is nothing to notify.
        if (pendingUuidListeners == null) {
            return;
        }

        // 根据状态回调成功还是失败
        if (TextUtils.isEmpty(uuid)) {
            for (UuidListener listener : pendingUuidListeners) {
                listener.onFail("获取失败");
            }
        } else {
            for (UuidListener listener : pendingUuidListeners) {
                listener.onSuccess(uuid);
            }
        }
    }

    /**
     * 获取uuid
     */
    private void fetchUuid(UuidListener listener) {
        // 保存uuid监听
        if (listener != null) {
            // Queued before the app id check, so a listener added during retries is answered by
            // whichever later attempt ends the wait.
            addUuidListener(listener);
        }

        // 未获取到appId时延迟重试
        if (TextUtils.isEmpty(AppMonitor.getAppId())) {
            // 最多重试5次，每次递增两百毫秒延迟
            if (handler != null && retryCount < 5) {
                // Delays grow by 200 ms per attempt, giving 200, 400, 600, 800 and 1000 ms, about
                // 3 seconds in total before the sixth call gives up.
                retryCount++;
                // Cancels any already scheduled retry, so repeated calls keep at most one pending.
                handler.removeCallbacks(retryTask);
                handler.postDelayed(retryTask, retryCount * 200);
            } else {
                // every retry failed: the queued listeners are told, and a later call retries anew
                notifyUuidListeners("");
                clearUuidListeners();
                retryCount = 0;
            }
            // Until then the listener stays queued and is notified by the retried fetch.
            return;
        }

        // 如果已经在获取中，不重复发起
        if (fetchingUuid) {
            // A second caller during a fetch returns here with its listener already queued, and
            // the running fetch notifies it.
            return;
        }
        fetchingUuid = true;
        // 重置重试计数器
        retryCount = 0;

        // 使用FetchUuidTask
        new FetchUuidTask(new TaskCallback() {

            // 获取成功
            @Override
            public void onSuccess() {
                // 通知等待的监听器
                notifyUuidListeners(UserData.getInstance().getUuid());
                // The listeners above read the UUID from UserData, so success depends on
                // FetchUuidTask having stored it; an empty value makes them receive onFail.
                new UuidSyncTask().execute();
                // 发送待发送队列中的事件
                if (pendingEvents.size() > 0) {
                    // addEvent(null) sends only the queued events, because a null event is not
                    // added.
                    addEvent(null);
                }
                // 上报数据库缓存的数据
                sendCachedEvents();
                // 发送完后清空
                clearUuidListeners();
                // 释放标志位
                fetchingUuid = false;
            }

            // 获取失败
            @Override
            public void onFailure() {
                // 通知失败
                notifyUuidListeners("");
                // retryCount was already reset when this fetch began, so the next call starts a
                // fresh attempt.
                clearUuidListeners();
                // 释放标志位
                fetchingUuid = false;
            }
        }).execute();
    }


    /**
     * 用于重试获取uuid
     */
    private class UuidRetryTask implements Runnable {

        @Override
        public void run() {
            // Runs on the main looper and passes no listener, because queued listeners are already
            // held in pendingUuidListeners.
            retryFetchUuid();
        }
    }


    /**
     * 用于重试获取uuid
     */
    private void retryFetchUuid() {
        fetchUuid(null);
    }


    // ========== 心跳管理 ==========

    /**
     * 启动心跳定时器
     */
    @Override
    public void startHeartbeat() {
        if (heartbeat != null) {
            heartbeat.start();
        }
    }

    @Override
    public void stopHeartbeat() {
        if (heartbeat != null) {
            heartbeat.stop();
        }
    }
    
    @Override
    public void restartHeartbeat() {
        if (heartbeat != null) {
            heartbeat.stop();
            heartbeat.start();
        }
    }


    // ========== 生命周期管理 ==========

    /**
     * Activity恢复时调用
     */
    @Override
    public void onResume(Context context) {
        // 启动心跳定时器
        if (heartbeat != null) {
            // The context argument is ignored; the stored context is used for both the session
            // start and the resume.
            heartbeat.start();
        }

        // 开始会话
        if (reporter != null) {
            reporter.startSession(this.context);
        }

        // 恢复会话
        if (reporter != null) {
            reporter.resumeSession(this.context);
        }
    }

    /**
     * Activity暂停时调用
     */
    @Override
    public void onPause(Context context) {

        // 暂停会话
        if (reporter != null) {
            reporter.pauseSession(this.context);
        }

        // 暂停心跳
        if (heartbeat != null) {
            heartbeat.stop();
        }
    }

    /**
     * 应用结束时调用
     */
    @Override
    public void onDestroy() {
        // 结束会话
        if (reporter != null) {
            // Queued events and listeners are left in place; only the session ends and the
            // heartbeat stops.
            reporter.endSession();
        }

        // 停止心跳
        if (heartbeat != null) {
            heartbeat.stop();
        }
    }

    protected void sendCachedEventsNow() {
        // 发送缓存的事件
        sendCachedEvents();
    }

    protected void sendIfOverThreshold() {
        // The database lookup needs a context, so nothing is checked without one.
        if (context == null) {
            return;
        }
        int count = EventDatabase.getInstance(context).getQueue().count();
        // Only more than 15 stored events triggers a flush; for example, 16 are sent while 15 keep
        // waiting.
        if (count > 15) {
            sendCachedEvents();
        }
    }
}
