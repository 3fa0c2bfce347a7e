/*
 * Keeps the application context for the stat code; getContext returns null until init has run.
 */
package com.mellador.stat.utils;

import android.content.Context;

/**
 * 保存统计模块使用的应用上下文
 */
public class StatUtils {

    private static Context context;

    public static void init(Context context) {
        StatUtils.context = context.getApplicationContext();
    }

    public static Context getContext() {
        return context;
    }
}
