package com.mellador.common.utils;

import com.google.gson.Gson;
import com.mellador.common.bean.RemoteDate;
import com.mellador.httplib.okhttp.OkHttp;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * The server's clock and the holiday calendar.
 */
public class DateInfoUtils {

    /**
     * The server's clock in ms, 0 until the HTTP layer has seen a reply.
     */
    public static long getServerTime() {
        return OkHttp.getInstance().getServerTime();
    }

    /**
     * The server's clock as yyyy-MM-dd HH:mm:ss, empty until it is known.
     */
    public static String getCurrentDate() {
        long time = getServerTime();
        return time == 0 ? "" : new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(time));
    }

    public static String getIdentityDate() {
        return getCurrentDate();
    }

    /**
     * {"holidays":[…],"special_date":[…]} from UnionConfig.json, empty when it has neither.
     */
    public static String getHolidayJson() {
        try {
            Gson gson = new Gson();
            RemoteDate date = gson.fromJson(ConfigManager.getInstance().readUnionConfig(), RemoteDate.class);
            return date.holidays == null && date.special_date == null ? "" : gson.toJson(date);
        } catch (Exception e) {
            return "";
        }
    }
}
