package com.mellador.unionsdk.i;

/**
 * Utils.invokeCallback looks methods up on this interface by name via reflection, so renaming a
 * method silently stops that callback from firing.
 */
public interface UnionAdCallback {
    /**激励广告播放完成 */
    void onRewardVideoComplete();
    /**激励广告关闭 */
    void onRewardVideoClose();
    /**激励广告播放失败 */
    void onRewardVideoFail();


    /**插屏广告展示成功 */
    void onInterstitialShow();
    /**插屏广告关闭 */
    void onInterstitialClose();
    /**插屏广告展示失败*/
    void onInterstitialShowFail();


    /**开屏广告关闭*/
    void onSplashClose();
    /**开屏广告展示*/
    void onSplashShow();


    /**信息流广告展示失败 */
    void onFeedRenderFail();
    /**信息流广告展示成功 */
    void onFeedRenderSuccess();


    /**
     * 激励视频播放
     */
    void onRewardVideoShow();

    /**
     * banner 广告显示
     */
    void onBannerShow();

    /**
     * banner 广告移除
     */
    void onBannerRemoved();

}
