/*
 * Builds an analytics event from a name and an optional parameter map, and sends it through
 * MobclickAgent with the context that Utils holds. Builder only collects these two values, so
 * setParams can be skipped.
 */
package com.mellador.unionsdk.utils;

import com.umeng.analytics.MobclickAgent;

import java.util.Map;

/**
 * One Umeng event, sent on Utils' context; without params it goes out as a plain event.
 */
public class EventTracker {

    private final String name;
    private final Map<String, Object> params;

    private EventTracker(Builder builder) {
        name = builder.name;
        params = builder.params;
    }

    /**
     * The map is held by reference and not copied, so changes made to it between build() and
     * send() are sent too.
     */
    public void send() {
        if (params == null) {
            MobclickAgent.onEvent(Utils.getContext(), name);
        } else {
            MobclickAgent.onEventObject(Utils.getContext(), name, params);
        }
    }

    public static class Builder {
        private final String name;
        private Map<String, Object> params;

        public Builder(String name) {
            this.name = name;
        }

        public Builder setParams(Map<String, Object> params) {
            this.params = params;
            return this;
        }

        public EventTracker build() {
            return new EventTracker(this);
        }
    }
}
