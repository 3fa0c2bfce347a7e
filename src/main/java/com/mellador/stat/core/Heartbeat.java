/*
 * Calls engine.sendIfOverThreshold on the main thread once every interval while started; start
 * schedules the first call one interval out and does nothing if already running, and stop clears
 * the flag and drops the pending call.
 */
package com.mellador.stat.core;

import android.os.Handler;
import android.os.Looper;

/**
 * 心跳：每隔固定秒数在主线程检查一次缓存事件数量
 */
public class Heartbeat implements Runnable {

    private final StatEngine engine;
    private final long intervalMs;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean running;

    public Heartbeat(StatEngine engine, int seconds) {
        this.engine = engine;
        // Computed in long, so for example 30 s becomes 30000 ms without int overflow.
        this.intervalMs = seconds * 1000L;
    }

    public synchronized void start() {
        if (!running) {
            running = true;
            handler.postDelayed(this, intervalMs);
        }
    }

    public synchronized void stop() {
        running = false;
        handler.removeCallbacks(this);
    }

    @Override
    public void run() {
        engine.sendIfOverThreshold();
        handler.postDelayed(this, intervalMs);
    }
}
