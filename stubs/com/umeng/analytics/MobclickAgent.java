/*
 * Stand-in for Umeng analytics (not served by any registry here): it logs each event with its
 * params and keeps the lines so a run can show what was reported.
 */
package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class MobclickAgent {
    private static final List<String> events = Collections.synchronizedList(new ArrayList<>());

    public static void onEvent(Context context, String eventId) {
        record(eventId);
    }

    public static void onEventObject(Context context, String eventId, Map<String, Object> params) {
        record(eventId + " " + params);
    }

    private static void record(String line) {
        events.add(line);
        Log.i("MobclickAgent", line);
    }

    /** The events reported so far, one line each: the name, then its params when it has any. */
    public static List<String> events() {
        return events;
    }
}
