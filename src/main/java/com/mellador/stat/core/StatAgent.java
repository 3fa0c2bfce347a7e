/*
 * Wraps user and ad actions into Events stamped with the current time and kind "user" or "ad", and
 * inserts each into the EventDatabase set by init; nothing is written until init has run.
 */
package com.mellador.stat.core;

import android.content.Context;

import com.mellador.stat.core.data.bean.Event;
import com.mellador.stat.store.db.EventDatabase;

import java.util.LinkedHashMap;

/**
 * 事件入口：把用户行为和广告事件存入事件数据库（CommonSdk和StatEventSender通过反射调用）
 */
public class StatAgent {

    private static EventDatabase database;

    public static void init(Context context) {
        database = EventDatabase.getInstance(context);
    }

    public static void storeUserActionEvent(String eventType, String description, LinkedHashMap<String, String> extra) {
        store(new Event("user", eventType, description, extra, System.currentTimeMillis()));
    }

    public static void storeAdActionEvent(String category, String action, LinkedHashMap<String, String> params) {
        // The category becomes the event name, the action its description and params its extra
        // map.
        store(new Event("ad", category, action, params, System.currentTimeMillis()));
    }

    /**
     * 统计SDK初始化之前的事件不保存
     */
    private static void store(Event event) {
        if (database != null) {
            database.insert(event);
        }
    }
}
