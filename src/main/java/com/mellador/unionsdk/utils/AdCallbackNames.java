/*
 * Names passed to Utils.invokeCallback, which looks each one up as a parameterless method of
 * UnionAdCallback or forwards it to the game engine, so a value must spell the method name
 * exactly.
 */
package com.mellador.unionsdk.utils;

public class AdCallbackNames {
    public static String ON_REWARD_VIDEO_COMPLETE = "onRewardVideoComplete";
    public static String ON_REWARD_VIDEO_CLOSE = "onRewardVideoClose";
    public static String ON_REWARD_VIDEO_FAIL = "onRewardVideoFail";
    public static String ON_REWARD_VIDEO_SHOW = "onRewardVideoShow";
    public static String ON_INTERSTITIAL_SHOW = "onInterstitialShow";
    public static String ON_INTERSTITIAL_CLOSE = "onInterstitialClose";
    public static String ON_INTERSTITIAL_SHOW_FAIL = "onInterstitialShowFail";
    public static String ON_FEED_RENDER_FAIL = "onFeedRenderFail";
    public static String ON_FEED_RENDER_SUCCESS = "onFeedRenderSuccess";
    public static String ON_SPLASH_SHOW = "onSplashShow";
    public static String ON_SPLASH_CLOSE = "onSplashClose";
    /**
     * These five names have no matching method in UnionAdCallback, so with a callback registered
     * the lookup fails and the call is dropped; they take effect only on the engine path.
     */
    public static String ON_REQUEST_PERMISSIONS_SUCCESS = "onRequestPermissionsSuccess";
    public static String ON_REQUEST_PERMISSIONS_FAIL = "onRequestPermissionsFail";
    public static String ON_REQUEST_FAIL_AND_NEVER_ASK = "onRequestFailAndNeverAsk";
    public static String ON_PRIVACY_ACCEPT = "onPrivacyAccept";
    public static String ON_UNION_SDK_INIT_SUCCESS = "onUnionSdkInitSuccess";
    public static String ON_BANNER_SHOW = "onBannerShow";
    public static String ON_BANNER_REMOVED = "onBannerRemoved";
}
