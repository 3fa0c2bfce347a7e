/*
 * Drives UnionSdkUtils the way a game does, against the AdNetwork placeholder ads and a shared
 * stub server, and checks both the views added to the activity's content and the UnionAdCallback
 * methods called, in order. setUp rebuilds the SDK from the UnionConfig.json asset for every test,
 * then creates an activity and registers a proxy callback that records each method name into
 * calls. show runs a call, idles the main looper and returns the one view it added. clickAndClose
 * taps a full-screen placeholder and closes it, and assertCalls compares the recorded calls and
 * drains them, so each check covers only what happened since the previous one.
 */
package com.mellador.unionsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mellador.common.utils.ActivityTracker;
import com.mellador.stat.StatSdk;
import com.mellador.unionsdk.i.UnionAdCallback;
import com.mellador.unionsdk.utils.DeviceUtils;
import com.mellador.unionsdk.utils.Utils;
import com.umeng.analytics.MobclickAgent;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import server.StubServer;

/** Ads, union events and device helpers, run as a game does: init, initStat, initAdv, then the calls. */
@RunWith(RobolectricTestRunner.class)
public class UnionSdkTest {
    /**
     * One server for the whole class, started before the first test and stopped after the last, so
     * its event list collects events from every test.
     */
    private static StubServer server;
    /**
     * The names of the callback methods called, oldest first; assertCalls compares this list and
     * then clears it.
     */
    private final List<String> calls = new ArrayList<>();
    private ViewGroup content;

    @BeforeClass
    public static void startServer() {
        server = StubServer.start(0, new File("stubs/server/data"));
        System.setProperty("sdk.server", server.url());
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Before
    public void setUp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Utils.setContext(app);
        StatSdk.onDestroy(); // a new stat engine for each test, as at a game's start
        // The positions, scenes and sizes asserted below (main_reward, no_id_reward, the 640-pixel
        // banner and so on) come from this asset.
        UnionSdkUtils.init(ActivityTracker.readFromInputStream(app.getAssets().open("UnionConfig.json")));
        UnionSdkUtils.initStat();
        UnionSdkUtils.initAdv();
        // A created activity is needed because the placeholders add themselves to its
        // android.R.id.content view.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Utils.setActivity(activity);
        content = activity.findViewById(android.R.id.content);
        // The dynamic proxy answers every method of the interface by recording the method's name,
        // so the tests see each callback without listing the interface's methods.
        UnionSdkUtils.getInstance().registerCallback((UnionAdCallback) Proxy.newProxyInstance(
                getClass().getClassLoader(), new Class<?>[]{UnionAdCallback.class}, (p, m, a) -> calls.add(m.getName())));
    }

    /** Runs a call, lets the main looper run and returns the placeholder it added (null if none). */
    private View show(Runnable call) {
        // New views are appended, so the first one a call adds sits at the old child count. When a
        // call replaces a view instead of adding one, the count does not grow and null comes back,
        // as with the second showFeed below.
        int before = content.getChildCount();
        call.run();
        // Runs whatever the call posted to the main looper before the children are counted.
        idle();
        return content.getChildCount() > before ? content.getChildAt(before) : null;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String text(View ad, int child) {
        // Child 0 is the 广告 label and child 1 the 关闭 button, in the order the placeholder adds
        // them.
        return ((TextView) ((ViewGroup) ad).getChildAt(child)).getText().toString();
    }

    /** Taps the full-screen placeholder, then its 关闭 button. */
    private static void clickAndClose(View ad) {
        assertEquals("广告", text(ad, 0));
        assertEquals("关闭", text(ad, 1));
        // The tap on the panel counts as a click. The close button then removes the panel (for a
        // reward video, after rewarding), so its parent is null afterwards.
        ad.performClick();
        ((ViewGroup) ad).getChildAt(1).performClick();
        assertNull(ad.getParent());
    }

    private void assertCalls(String... names) {
        // Compares against everything recorded since the last clear, so a missing, extra or
        // reordered callback fails the test.
        assertEquals(Arrays.asList(names), calls);
        calls.clear();
    }

    @Test
    public void adsShowByScene() {
        clickAndClose(show(() -> UnionSdkUtils.showRewardVideo("main_reward")));
        // The tap reports nothing to the callback; closing reports complete before close,
        // following the placeholder's reward-then-close order.
        assertCalls("onRewardVideoShow", "onRewardVideoComplete", "onRewardVideoClose");
        clickAndClose(show(() -> UnionSdkUtils.showInterstitial("main_interstitial")));
        clickAndClose(show(() -> UnionSdkUtils.showSplash("main_splash")));
        // One check for both shows, so the interstitial's calls must all come before the splash's.
        assertCalls("onInterstitialShow", "onInterstitialClose", "onSplashShow", "onSplashClose");

        View banner = show(() -> UnionSdkUtils.showBanner("main_banner"));
        View feed = show(() -> UnionSdkUtils.showFeed("main_feed", 300, 150));
        assertEquals("广告", text(banner, 0));
        // 640 is the width the asset gives for main_banner.
        assertEquals(640, banner.getLayoutParams().width);
        assertEquals(1, UnionSdkUtils.getInstance().getConfig().bannerSize.mode); // unset in the asset
        // The 150 passed to showFeed reaches the placeholder's layout height.
        assertEquals(150, feed.getLayoutParams().height);
        banner.performClick();
        feed.performClick();
        UnionSdkUtils.removeBanner("main_banner");
        UnionSdkUtils.removeFeed("main_feed");
        idle();
        assertEquals(0, content.getChildCount());
        // Only the banner removal reports anything: the two taps and the feed removal add no
        // calls.
        assertCalls("onBannerShow", "onFeedRenderSuccess", "onBannerRemoved");
    }

    @Test
    public void positionsWithoutSceneFallbackAndFailures() {
        // No scene: each type's first position, sizes from feedConfig / bannerSize.
        clickAndClose(show(UnionSdkUtils::showRewardVideo));
        clickAndClose(show(UnionSdkUtils::showInterstitial));
        clickAndClose(show(UnionSdkUtils::showSplash));
        assertEquals(100, show(UnionSdkUtils::showBanner).getLayoutParams().height);
        assertEquals(600, show(UnionSdkUtils::showFeed).getLayoutParams().width);
        // A sized feed replaces the feed already shown, so the child count stays at 2 (banner and
        // feed) and show returns null here.
        show(() -> UnionSdkUtils.showFeed(300, 150));
        assertEquals(2, content.getChildCount()); // the new feed took the old one's place
        // Index 1 because the banner, shown first, keeps index 0 and the new feed is appended
        // after it.
        assertEquals(300, content.getChildAt(1).getLayoutParams().width);
        UnionSdkUtils.removeBanner();
        UnionSdkUtils.removeFeed();
        idle();
        assertEquals(0, content.getChildCount());
        // The shows and closes of the no-scene round are cleared without being checked.
        calls.clear();

        // A scene only gdt has: csj has no such position, gdt fills.
        clickAndClose(show(() -> UnionSdkUtils.showInterstitial("pause_interstitial")));
        assertCalls("onInterstitialShow", "onInterstitialClose");

        // An unknown scene, or a position without an id, ends in the type's fail callback.
        assertNull(show(() -> UnionSdkUtils.showInterstitial("nope")));
        assertNull(show(() -> UnionSdkUtils.showFeed("nope")));
        assertNull(show(() -> UnionSdkUtils.showSplash("nope")));
        assertNull(show(() -> UnionSdkUtils.showBanner("nope")));
        assertNull(show(() -> UnionSdkUtils.showRewardVideo("no_id_reward")));
        // Five failures give four calls: a failed splash reports onSplashClose rather than a fail
        // method, and a failed banner reports nothing.
        assertCalls("onInterstitialShowFail", "onFeedRenderFail", "onSplashClose", "onRewardVideoFail");

        // No callback registered: the calls go to Utils' engine path (no engine here) without a crash.
        UnionSdkUtils.getInstance().registerCallback(null);
        clickAndClose(show(() -> UnionSdkUtils.showRewardVideo("main_reward")));

        // release removes what is shown and forgets the networks.
        show(UnionSdkUtils::showBanner);
        // Besides removing the banner, release clears Utils' activity, which the assertNull below
        // checks.
        UnionSdkUtils.release();
        idle();
        assertEquals(0, content.getChildCount());
        assertNull(Utils.getActivity());
        // With the networks forgotten and no activity, showSplash adds no view.
        assertNull(show(UnionSdkUtils::showSplash));
    }

    @Test
    public void unionEventsAndSendRightNow() {
        // The MobclickAgent list is static and keeps growing across tests, so only the entries
        // added after this size are checked.
        List<String> umeng = MobclickAgent.events();
        int before = umeng.size();
        UnionSdkUtils.UMEvent("level_up", null);
        UnionSdkUtils.UMEvent("buy", "{\"item\":\"sword\"}");
        UnionSdkUtils.UMEvent("bad", "{oops");
        // The JSON params are turned into a map, so the line shows {item=sword}; the malformed one
        // is dropped entirely, since no bad entry appears.
        assertEquals(Arrays.asList("level_up", "buy {item=sword}"), umeng.subList(before, umeng.size()));
        assertEquals("3.8.1.0", UnionSdkUtils.getInstance().getUnionSdkVersion());

        clickAndClose(show(() -> UnionSdkUtils.showRewardVideo("main_reward")));
        // One reward that fills and one that fails for lack of an id; between them they are
        // expected to produce every name listed below.
        assertNull(show(() -> UnionSdkUtils.showRewardVideo("no_id_reward")));
        // Sends the stored stat events at once instead of waiting for the heartbeat.
        UnionSdkUtils.sendRightNow();
        List<String> stored = Arrays.asList("union_ad_request", "union_ad_fill", "union_ad_show",
                "union_ad_impression", "union_ad_click", "union_ad_reward_done", "union_ad_error", "ad_fail");
        // Idles until all names have arrived or 5 s of real time pass; containsAll tolerates
        // events that earlier tests sent to the shared server.
        for (long end = System.currentTimeMillis() + 5000;
             !server.eventNames().containsAll(stored) && System.currentTimeMillis() < end; ) {
            idle();
        }
        // The message prints what the server did receive when names are missing.
        assertTrue(server.eventNames().toString(), server.eventNames().containsAll(stored));
    }

    @Test
    public void deviceHelpersReadTheDevice() {
        Application app = RuntimeEnvironment.getApplication();
        DisplayMetrics metrics = app.getResources().getDisplayMetrics();
        // These values depend on the Robolectric environment the test runs in: the app's version
        // name and code there, and the SDK level 35 below.
        assertEquals("1.0", DeviceUtils.getVersionName(app));
        assertEquals(1, DeviceUtils.getVersionCode(app));
        assertEquals(metrics.widthPixels, DeviceUtils.getScreenWidth(app));
        assertEquals(metrics.heightPixels, DeviceUtils.getScreenHeight(app));
        assertEquals(metrics.density, DeviceUtils.getScreenDensity(app), 0f);
        assertEquals(35, DeviceUtils.getSdkInt());
        // Only a non-null result is checked, not any particular address.
        assertTrue(DeviceUtils.getWifiMacAddress(app) != null);
    }
}
