/*
 * The builder gathers a category, an action and ordered string params; send then finds
 * StatAgent.storeAdActionEvent by reflection and calls it statically with them. Any exception,
 * including the stat library being absent, is caught and printed, so without that library send
 * does nothing.
 */
package com.mellador.unionsdk.utils;

import java.lang.reflect.Method;
import java.util.LinkedHashMap;

/**
 * 通过反射调用统计 SDK 上报广告事件的包装类
 */
public class StatEventSender {

    private StatEventSender.StatEventBuilder builder;

    public StatEventSender(StatEventSender.StatEventBuilder builder) {
        this.builder = builder;
    }

    public void send() {
        try {
            Class<?> aClass = Class.forName("com.mellador.stat.core.StatAgent");
            Method method = aClass.getDeclaredMethod("storeAdActionEvent", String.class, String.class, LinkedHashMap.class);
            method.setAccessible(true);
            // The builder's own map is passed, not a copy, so params added after build still reach
            // a later send.
            method.invoke(null, builder.category, builder.action, builder.params);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static class StatEventBuilder {

        private LinkedHashMap<String, String> params;
        private String category;
        private String action;

        public StatEventBuilder(String category, String action) {
            this.params = new LinkedHashMap<String, String>();
            this.category = category;
            this.action = action;
        }

        public StatEventSender.StatEventBuilder addParam(String key, String value) {
            // A repeated key replaces the value but keeps its first insertion position.
            params.put(key, value);
            return this;
        }

        public StatEventSender build() {
            return new StatEventSender(this);
        }
    }

}
