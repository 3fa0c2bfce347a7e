/*
 * Process-wide holder of the uuid, the first-launch flag and a device id, all in the "bms_stat"
 * preferences; init must follow StatUtils.init and come before the other methods, since prefs is
 * null until then.
 */
package com.mellador.stat.core.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.text.TextUtils;

import com.mellador.stat.utils.StatUtils;

import java.util.UUID;

/**
 * 用户数据：uuid、首次启动标记和设备号，保存在SharedPreferences中
 */
public class UserData {

    private static UserData instance;
    private SharedPreferences prefs;
    /**
     * Volatile because setUuid can run on a network callback thread while other threads read it.
     */
    private volatile String uuid;

    public static synchronized UserData getInstance() {
        if (instance == null) {
            instance = new UserData();
        }
        return instance;
    }

    public void init() {
        prefs = StatUtils.getContext().getSharedPreferences("bms_stat", Context.MODE_PRIVATE);
        // Null until a uuid has been saved.
        uuid = prefs.getString("uuid", null);
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
        // apply writes in the background, while the in-memory value is visible at once.
        prefs.edit().putString("uuid", uuid).apply();
    }

    public boolean isFirstLaunch() {
        return !prefs.getBoolean("launched", false);
    }

    public void markFirstLaunch() {
        prefs.edit().putBoolean("launched", true).apply();
    }

    /**
     * ANDROID_ID，取不到时使用首次生成并保存的随机id
     */
    public synchronized String getDeviceId() {
        String id = Settings.Secure.getString(StatUtils.getContext().getContentResolver(), Settings.Secure.ANDROID_ID);
        // The method is synchronized so two concurrent callers without ANDROID_ID don't each
        // create and save a different random id.
        if (TextUtils.isEmpty(id)) {
            id = prefs.getString("device_id", null);
            if (id == null) {
                id = UUID.randomUUID().toString();
                prefs.edit().putString("device_id", id).apply();
            }
        }
        return id;
    }
}
