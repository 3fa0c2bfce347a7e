/*
 * Plain event record; Gson serializes the public fields when sending, while the transient id only
 * links the event to its database row.
 */
package com.mellador.stat.core.data.bean;

import java.util.Map;

/**
 * 统计事件：发送时以JSON对象上报（kind/name/desc/extra/time）
 */
public class Event {

    public transient long id;          // 数据库行号，不上报
    public String kind;                // 事件类型：user / ad
    public String name;
    public String desc;
    public Map<String, String> extra;
    public long time;                  // 发生时间（毫秒）

    public Event(String kind, String name, String desc, Map<String, String> extra, long time) {
        this.kind = kind;
        this.name = name;
        this.desc = desc;
        this.extra = extra;
        this.time = time;
    }
}
