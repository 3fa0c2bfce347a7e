/*
 * Engine operations the SDK relies on: queuing and sending cached events, getting a uuid,
 * following init, resume, pause and destroy, and controlling the heartbeat.
 */
package com.mellador.stat.core;

import android.content.Context;

import com.mellador.stat.callback.UuidListener;
import com.mellador.stat.core.data.bean.Event;

/**
 * 统计引擎接口（StatSdk调用）
 */
public interface StatCore {

    void addEvent(Event event);

    void sendCachedEvents();

    void requestUuid(UuidListener listener);

    void onInitSync();

    void onResume(Context context);

    void onPause(Context context);

    void onDestroy();

    void startHeartbeat();

    void stopHeartbeat();

    void restartHeartbeat();
}
