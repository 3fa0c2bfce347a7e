/*
 * Names the analytics events as string constants, grouped into base events and real-name or
 * anti-addiction events. Only the second group has entries in the descriptions map.
 */
package com.mellador.common.utils;

import java.util.HashMap;

/**
 * 打点事件集合
 */
public class StatEvents {

    //-------------------------基础打点--------------------------
    public static String baseInstall = "base_install";
    public static String basePrivacy = "base_privacy";
    public static String basePrivacyClick = "base_privacy_click";
    public static String basePermission = "base_permission";
    public static String baseGameStart = "base_game_start";
    public static String baseJson = "base_json";
    public static String umengInit = "umeng_init";

    //-------------------------实名认证打点--------------------------
    public static String realnameShow = "realname_show";
    public static String realnameClick = "realname_click";
    public static String realnameInfoShow = "realname_info_show";
    public static String realnameInfoClick = "realname_info_click";
    public static String realnameInfoClose = "realname_info_close";
    public static String realnameVerifySuccess = "realname_verify_success";
    public static String realnameApi = "realname_api";
    public static String realnameVerifyFail = "realname_verify_fail";
    public static String minorsShow = "minors_show";
    public static String minorsClick = "minors_click";
    public static String antiaddictionShow = "antiaddiction_show";
    public static String antiaddictionClick = "antiaddiction_click";
    public static String realnameJson = "realname_json";

    /**
     * Keyed by event name values. Only the thirteen real-name group events are added, so a lookup
     * for a base event such as base_install returns null.
     */
    public static HashMap<String, String> eventDescriptions = new HashMap<>();

    static {
        // The map is filled when the class initializes, so it captures the field values at that
        // moment. Reassigning one of these non-final fields later leaves the old key in place.
        eventDescriptions.put(realnameShow, "实名认证说明弹窗展示");
        eventDescriptions.put(realnameClick, "实名认证说明弹窗点击");
        eventDescriptions.put(realnameInfoShow, "实名认证弹窗展示");
        eventDescriptions.put(realnameInfoClick, "实名认证弹窗点击提交");
        eventDescriptions.put(realnameInfoClose, "实名认证弹窗点击暂不认证");
        eventDescriptions.put(realnameVerifySuccess, "实名认证弹窗校验成功");
        eventDescriptions.put(realnameApi, "实名认证调用正式接口");
        eventDescriptions.put(realnameVerifyFail, "实名认证弹窗校验失败");
        eventDescriptions.put(minorsShow, "未成年人提醒弹窗展示");
        eventDescriptions.put(minorsClick, "未成年人提醒弹窗点击");
        eventDescriptions.put(antiaddictionShow, "防沉迷弹窗展示");
        eventDescriptions.put(antiaddictionClick, "防沉迷弹窗点击");
        eventDescriptions.put(realnameJson, "实名认证配置");
    }
}
