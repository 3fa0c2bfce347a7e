/*
 * Configuration model carrying a log switch, a debug flag, game and app identifiers, an analytics
 * key and channel, feed and banner size settings, and one Platform entry per ad source, each
 * holding an app id, key and name plus Game.PosInfo lists for each ad format.
 */
package com.mellador.unionsdk.model;

import com.mellador.unionsdk.model.Game.PosInfo;
import java.util.List;

public class Config {
    /**
     * Logger treats exactly 1 as logging on while a config is loaded; any other value turns
     * logging off regardless of Logger.setEnabled.
     */
    public int logEnable;
    public int debug;
    public String gameEntry;
    public   String bmsAppName;
    public   String unionSdkAppId;

    public   String UMKey;
    public   String UMChannel;

    public CustomSize feedConfig;
    public CustomSize bannerSize;

    public Platform csj;
    public Platform gdt;
    public Platform baidu;
    public Platform ks;
    public Platform klein;
    public Platform mtg;
    public Platform sigmob;
    public Platform inMobi;


    public class  Platform{
        public String appId;
        public String appKey;
        public String appName;
        public List<PosInfo> interstitial;
        public List<PosInfo> feed;
        public List<PosInfo> splash;
        public List<PosInfo> rewardVideo;
        public List<PosInfo> banner;
    }


    /**
     * Static, so Gson builds it through its constructor and an unset mode keeps its default.
     */
    public static class CustomSize {
        public int width;
        public int height;
        public int mode =1;
        public int designResolutionWidth;
        public int designResolutionHeight;
    }
}
