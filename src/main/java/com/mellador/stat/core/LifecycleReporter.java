/*
 * Keeps the start time of the open session and asks the listener to stop the heartbeat when a
 * session pauses or ends.
 */
package com.mellador.stat.core;

import android.content.Context;

/**
 * 会话管理：暂停或结束会话时通知停止心跳
 */
public class LifecycleReporter {

    public interface Listener {
        void stopHeartbeat();
    }

    private final Listener listener;
    private long sessionStart;   // 当前会话开始时间，0表示没有打开的会话

    public LifecycleReporter(Listener listener) {
        this.listener = listener;
    }

    public synchronized void startSession(Context context) {
        // A resume inside an open session keeps the first start time.
        if (sessionStart == 0) {
            sessionStart = System.currentTimeMillis();
        }
    }

    public void resumeSession(Context context) {
        startSession(context);
    }

    public void pauseSession(Context context) {
        listener.stopHeartbeat();
    }

    public synchronized void endSession() {
        // Clearing to 0 lets the next startSession open a new session.
        sessionStart = 0;
        listener.stopHeartbeat();
    }
}
