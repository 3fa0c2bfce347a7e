/*
 * Shows ads for the networks set in Config. init registers each configured network with AdNetwork
 * and keeps it in PlatformType order; each show call makes a Request that, on the main looper,
 * walks those networks until one has a matching position and fills, moving on after each error.
 * Shown views are kept by type and position name so remove and onClose can find them, and the game
 * hears of each step through callback names indexed by PosType order.
 */
package com.mellador.unionsdk.ad;

import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.mellador.unionsdk.UnionSdkUtils;
import com.mellador.unionsdk.b.AdTypes.PlatformType;
import com.mellador.unionsdk.b.AdTypes.PosType;
import com.mellador.unionsdk.model.Config;
import com.mellador.unionsdk.model.Game.PosInfo;
import com.mellador.unionsdk.utils.AdCallbackNames;
import com.mellador.unionsdk.utils.AdEventNames;
import com.mellador.unionsdk.utils.StatEventSender;
import com.mellador.unionsdk.utils.Utils;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import adnetwork.AdNetwork;

/**
 * Shows the positions of UnionSdkUtils' Config on the main thread, trying the networks in Config's order until one
 * fills. Each step is a stat event (the names of AdEventNames) and the game hears of it through Utils.invokeCallback.
 */
public class AdManager {

    private static final AdManager instance = new AdManager();
    /**
     * Callback names by PosType order; splash has no fail name, so it closes when nothing fills.
     */
    private static final String[] SHOW = {AdCallbackNames.ON_REWARD_VIDEO_SHOW, AdCallbackNames.ON_INTERSTITIAL_SHOW,
            AdCallbackNames.ON_BANNER_SHOW, AdCallbackNames.ON_FEED_RENDER_SUCCESS, AdCallbackNames.ON_SPLASH_SHOW};
    /**
     * Banner and feed have no close name; callback skips the nulls.
     */
    private static final String[] CLOSE = {AdCallbackNames.ON_REWARD_VIDEO_CLOSE,
            AdCallbackNames.ON_INTERSTITIAL_CLOSE, null, null, AdCallbackNames.ON_SPLASH_CLOSE};
    /**
     * Banner has no fail name either, so a banner that no network fills only sends the fail stat
     * event.
     */
    private static final String[] FAIL = {AdCallbackNames.ON_REWARD_VIDEO_FAIL,
            AdCallbackNames.ON_INTERSTITIAL_SHOW_FAIL, null, AdCallbackNames.ON_FEED_RENDER_FAIL,
            AdCallbackNames.ON_SPLASH_CLOSE};

    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Insertion order is the order in which networks are tried; unconfigured networks are never
     * added.
     */
    private final Map<PlatformType, Config.Platform> networks = new LinkedHashMap<>();
    /**
     * The placeholders on screen, by ad type and position name.
     */
    private final Map<String, View> shown = new HashMap<>();

    public static AdManager getInstance() {
        return instance;
    }

    public void init() {
        Config c = config();
        // Each entry is picked by PlatformType ordinal, so this list must keep the enum's order.
        List<Config.Platform> platforms = Arrays.asList(c.csj, c.gdt, c.baidu, c.ks, c.klein, c.mtg, c.sigmob, c.inMobi);
        for (PlatformType type : PlatformType.values()) {
            Config.Platform platform = platforms.get(type.ordinal());
            if (platform != null) {
                AdNetwork.init(Utils.getContext(), type.name(), platform.appId, platform.appKey);
                networks.put(type, platform);
            }
        }
    }

    public void release() {
        // With networks cleared, later show calls find no network and end in the fail path;
        // remove(null, null) detaches every shown view.
        networks.clear();
        remove(null, null);
    }

    public void showBanner() {
        showBanner(null);
    }

    public void showBanner(String scene) {
        Config.CustomSize size = config().bannerSize;
        new Request(PosType.BANNER, scene, size.width, size.height).post();
    }

    public void showFeed() {
        showFeed(null);
    }

    public void showFeed(int width, int height) {
        showFeed(null, width, height);
    }

    public void showFeed(String scene) {
        Config.CustomSize size = config().feedConfig;
        showFeed(scene, size.width, size.height);
    }

    public void showFeed(String scene, int width, int height) {
        new Request(PosType.FEED, scene, width, height).post();
    }

    public void showInterstitial() {
        showInterstitial(null);
    }

    public void showInterstitial(String scene) {
        new Request(PosType.INTERSTITIAL, scene, -1, -1).post();
    }

    public void showRewardVideo() {
        showRewardVideo(null);
    }

    public void showRewardVideo(String scene) {
        new Request(PosType.REWARD_VIDEO, scene, -1, -1).post();
    }

    public void showSplash() {
        showSplash(null);
    }

    public void showSplash(String scene) {
        new Request(PosType.SPLASH, scene, -1, -1).post();
    }

    public void removeBanner() {
        remove(PosType.BANNER, null);
    }

    public void removeBanner(String scene) {
        remove(PosType.BANNER, scene);
    }

    public void removeFeed() {
        remove(PosType.FEED, null);
    }

    public void removeFeed(String scene) {
        remove(PosType.FEED, scene);
    }

    private static Config config() {
        return UnionSdkUtils.getInstance().getConfig();
    }

    private static void callback(String name) {
        if (name != null) {
            Utils.invokeCallback(name);
        }
    }

    /**
     * Takes the view out of the ViewGroup it was added to.
     */
    private static void detach(View ad) {
        ((ViewGroup) ad.getParent()).removeView(ad);
    }

    /**
     * Removes the type's placeholders of the scene (all of them without a scene; everything without a type).
     */
    private void remove(PosType type, String scene) {
        // Each key is type + ":" + position name, as onShow stores it; with type BANNER, a null
        // scene drops every banner key, while scene "home" drops only the banner key ending in
        // ":home".
        handler.post(() -> shown.entrySet().removeIf(e -> {
            String key = e.getKey();
            if (type != null && !(scene == null ? key.startsWith(type + ":") : key.equals(type + ":" + scene))) {
                return false;
            }
            detach(e.getValue());
            // Only banner removals report a callback; removed feed views are detached silently.
            if (key.startsWith(PosType.BANNER + ":")) {
                Utils.invokeCallback(AdCallbackNames.ON_BANNER_REMOVED);
            }
            return true;
        }));
    }

    /**
     * One show call: asks each network that has the position in turn and reports what its ad does.
     */
    private class Request implements AdNetwork.Listener {
        private final PosType type;
        private final String scene;
        private final int width;
        private final int height;
        /**
         * Kept across onError calls, so each network is tried at most once per request and trying
         * resumes after the one that failed.
         */
        private Iterator<Map.Entry<PlatformType, Config.Platform>> next;
        private String prefix;
        /**
         * Position found on the current network; null until one is found, and until then events
         * fall back to the scene as pos_name.
         */
        private PosInfo pos;

        Request(PosType type, String scene, int width, int height) {
            this.type = type;
            this.scene = scene;
            this.width = width;
            this.height = height;
        }

        /**
         * The iterator is created on the main looper, so the request sees networks as they are
         * when it runs, not when it was made.
         */
        void post() {
            handler.post(() -> {
                next = networks.entrySet().iterator();
                next();
            });
        }

        private void next() {
            // Networks with no matching position are skipped without any event.
            while (next.hasNext()) {
                Map.Entry<PlatformType, Config.Platform> network = next.next();
                pos = find(network.getValue());
                if (pos != null) {
                    prefix = network.getKey().getEventPrefix();
                    event(prefix + "ad_request", null);
                    // Only the first posId of the position is used; the listener's callbacks
                    // decide what happens next.
                    AdNetwork.show(network.getKey().name(), type.name(), posId(), Utils.findAct(), width, height, this);
                    return;
                }
            }
            // If the last network errored with no network after it, pos still holds that network's
            // position, so this event carries its pos_name and pos_id; otherwise pos is null here.
            event(AdEventNames.AD_FAIL, null);
            callback(FAIL[type.ordinal()]);
        }

        /**
         * The network's position of this type named by the scene, or its first one without a scene.
         */
        private PosInfo find(Config.Platform platform) {
            List<PosInfo> list = Arrays.asList(platform.rewardVideo, platform.interstitial, platform.banner,
                    platform.feed, platform.splash).get(type.ordinal());
            if (list != null) {
                for (PosInfo p : list) {
                    // A null scene takes the first position; a scene must equal posName exactly,
                    // and no match skips the network.
                    if (scene == null || scene.equals(p.posName)) {
                        return p;
                    }
                }
            }
            return null;
        }

        private String posId() {
            return pos.posIds.get(0).posId;
        }

        private void event(String name, String message) {
            StatEventSender.StatEventBuilder builder = new StatEventSender.StatEventBuilder(name, type.name())
                    .addParam("ad_type", type.name()).addParam("pos_name", pos == null ? scene : pos.posName);
            if (pos != null) {
                builder.addParam("pos_id", posId());
            }
            if (message != null) {
                builder.addParam("msg", message);
            }
            builder.build().send();
        }

        @Override
        public void onFill() {
            // Fill and show are logged together as the network fills.
            event(prefix + "ad_fill", null);
            event(prefix + "ad_show", null);
        }

        @Override
        public void onError(String message) {
            event(prefix + "ad_error", message);
            // The error is logged under the failing network's prefix before the next network is
            // tried.
            next();
        }

        @Override
        public void onShow(View ad) {
            // A second show at the same type and position name replaces the entry and detaches the
            // earlier view, so two showBanner("home") calls that both fill leave one banner on
            // screen.
            View old = shown.put(type + ":" + pos.posName, ad);
            if (old != null) {
                detach(old);
            }
            event(prefix + "ad_impression", null);
            callback(SHOW[type.ordinal()]);
        }

        @Override
        public void onClick() {
            event(prefix + "ad_click", null);
        }

        @Override
        public void onReward() {
            event(prefix + "ad_reward_done", null);
            callback(AdCallbackNames.ON_REWARD_VIDEO_COMPLETE);
        }

        @Override
        public void onClose() {
            // The entry is dropped without detaching the view, and the close name is sent only for
            // types that have one.
            shown.remove(type + ":" + pos.posName);
            callback(CLOSE[type.ordinal()]);
        }
    }
}
