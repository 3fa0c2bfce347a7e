/*
 * Drives the common SDK under Robolectric the way a player would, against one StubServer started
 * for the whole class. That server's url is published as the sdk.server property. Most tests begin
 * with host() or launchGame(). These take the device offline, build the splash screen and then
 * follow each started activity with next(), which records its controller so tearDown can destroy
 * them newest first. await() idles the main looper until replies from other threads have landed.
 * id() and born() build valid ID numbers for a chosen age on the server's clock, and submit()
 * drives the real-name dialog. Singletons such as RealNameManager, LoadingDialog and
 * NetworkMonitor carry state between calls within a test.
 */
package com.mellador.common;

import static android.Manifest.permission.READ_PHONE_STATE;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.os.Bundle;
import android.os.Looper;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.mellador.common.activity.AuthDialogActivity;
import com.mellador.common.activity.BrowserActivity;
import com.mellador.common.activity.PrivacyActivity;
import com.mellador.common.activity.RequestActivity;
import com.mellador.common.activity.SplashActivity;
import com.mellador.common.callback.CommonSdkCallback;
import com.mellador.common.utils.ActivityTracker;
import com.mellador.common.utils.ConfigManager;
import com.mellador.common.utils.CryptoUtils;
import com.mellador.common.utils.DateInfoUtils;
import com.mellador.common.utils.LoadingDialog;
import com.mellador.common.utils.NetworkMonitor;
import com.mellador.common.utils.NetworkObserver;
import com.mellador.common.utils.SpUtils;
import com.mellador.common.utils.StatEvents;
import com.mellador.jymnq.GameActivity;
import com.mellador.stat.StatSdk;
import com.mellador.unionsdk.utils.Logger;
import com.mellador.unionsdk.utils.Utils;
import com.umeng.analytics.MobclickAgent;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.function.BooleanSupplier;

import server.StubServer;

/** The common part: start, consent, permissions, real name, minors' limits, dialogs, events and log switches, run as a player and the example game would, on the stub server. */
@RunWith(RobolectricTestRunner.class)
public class CommonSdkTest {
    /**
     * The start-flow and privacy tests compare the PrivacyActivity extras and the loaded terms URL
     * with these strings exactly.
     */
    private static final String PRIVACY = "http://sdk-host.example/#/privacy_nt";
    private static final String TERMS = "http://sdk-host.example/#/terms_nt";
    /**
     * Started once per class, so server.log() and eventNames() build up across tests.
     * eventsReachUmengAndStatServer therefore looks only at names added after its own starting
     * size.
     */
    private static StubServer server;
    /**
     * Holds controllers oldest first. After host() or launchGame(), index 0 is the splash and
     * index 1 is the game, which several tests recreate, pause, resume or destroy by that index.
     */
    private final List<ActivityController<?>> controllers = new ArrayList<>();
    private Application app;

    @BeforeClass
    public static void startServer() {
        server = StubServer.start(0, new File("stubs/server/data"));
        // Set before any SDK code builds a request, so the HTTP layer sends its requests to the
        // stub server.
        System.setProperty("sdk.server", server.url());
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // The recorded Umeng events are cleared so that later contains() checks see only this
        // test's events.
        MobclickAgent.events().clear();
    }

    /** Destroys every activity built here (the last one gone resets the SDK) and the game's stat engine. */
    @After
    public void tearDown() {
        StatSdk.onDestroy();
        // Runs newest first so the flow screens go before the game and the splash goes last.
        // Controllers a test has already destroyed are skipped.
        for (int i = controllers.size() - 1; i >= 0; i--) {
            if (!controllers.get(i).get().isDestroyed()) {
                controllers.get(i).destroy();
            }
        }
        // Runs the work that the destroys posted to the main looper before the next test starts.
        idle();
    }

    private static void idle() {
        // Runs every task on the paused main looper that is due now, without moving its clock
        // forward.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Idles the main looper until the condition holds (HTTP replies arrive on other threads), up to 10 s. */
    private static void await(BooleanSupplier condition) {
        // Uses 10 s of wall time. Each pass asserts the deadline hasn't passed, so a condition
        // that never holds fails with "timed out" instead of hanging.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            idle();
        }
    }

    /** Shows the next activity the app started, which must be of that class. */
    private <T extends Activity> T next(Class<T> cls) {
        // Takes and consumes the oldest started intent. Tests that must not consume one use
        // peekNextStartedActivity instead.
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        // Builds the activity from the intent that was actually started, so its extras, such as
        // the privacy links, reach it. setup() takes it through create, start and resume.
        ActivityController<T> controller = Robolectric.buildActivity(cls, intent);
        controllers.add(controller);
        return controller.setup().get();
    }

    /** Reports the device online (validated internet) or offline, as the system does. */
    private void setOnline(boolean online) {
        ConnectivityManager cm = app.getSystemService(ConnectivityManager.class);
        // An empty capability set means offline; online adds INTERNET and VALIDATED.
        NetworkCapabilities caps = ShadowNetworkCapabilities.newInstance();
        if (online) {
            shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
            shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
        }
        // Each known network gets the same capabilities, and each registered callback is called
        // directly for each one, as the system would report the change.
        for (Network network : cm.getAllNetworks()) {
            shadowOf(cm).setNetworkCapabilities(network, caps);
            for (ConnectivityManager.NetworkCallback callback : shadowOf(cm).getNetworkCallbacks()) {
                callback.onCapabilitiesChanged(network, caps);
            }
        }
        // Lets work posted to the main looper by those callbacks, such as closing the network
        // alert, run before the caller asserts.
        idle();
    }

    /** The player opens the app offline: the launcher forwards to the game, whose start flow opens the network alert. */
    private GameActivity launchGame() {
        // Going offline first makes the start flow stop at the network alert.
        setOnline(false);
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class);
        controllers.add(splash);
        // The splash finishes during setup after starting the game entry, which next() then builds
        // as controller index 1.
        assertTrue(splash.setup().get().isFinishing());
        GameActivity game = next(GameActivity.class);
        // Only peeks, so the alert's AuthDialogActivity intent stays queued for the caller to
        // build or clear.
        assertEquals(AuthDialogActivity.class.getName(), shadowOf(app).peekNextStartedActivity().getComponent().getClassName());
        return game;
    }

    /** The game with its start flow left waiting at the (unshown) network alert. */
    private GameActivity host() {
        GameActivity game = launchGame();
        // Discards the queued alert intent so the next started activities come from the test's own
        // actions. The device stays offline, so the flow keeps waiting.
        shadowOf(app).clearNextStartedActivities();
        return game;
    }

    private static Dialog dialog() {
        // Returns the latest dialog Robolectric recorded, so after a recreate or a second dialog
        // it no longer points at the earlier one.
        return ShadowDialog.getLatestDialog();
    }

    private static String text(int id) {
        // Reads a TextView from that latest dialog. An id it lacks ends in a NullPointerException.
        return ((TextView) dialog().findViewById(id)).getText().toString();
    }

    /** A valid ID with that birth date yyyyMMdd, or null when no check character makes one. */
    private static String id(String birth) {
        // Tries each check character with a fixed area code and sequence number and returns the
        // first that CryptoUtils accepts. An impossible date such as 19490230 yields null.
        for (char c : "0123456789X".toCharArray()) {
            if (CryptoUtils.isValidIdCard("110105" + birth + "002" + c)) {
                return "110105" + birth + "002" + c;
            }
        }
        return null;
    }

    /** The birth date of someone that many years and days old on the server's clock. */
    private static String born(int years, int days) {
        // Starts from the server time, so callers first await a positive value. For example,
        // born(12, -1) is one day short of 12 years, which gives age 11 in idAgeAndMonthlyRules.
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(DateInfoUtils.getServerTime());
        cal.add(Calendar.YEAR, -years);
        cal.add(Calendar.DAY_OF_MONTH, -days);
        return new SimpleDateFormat("yyyyMMdd").format(cal.getTime());
    }

    /** Fills the real-name dialog and submits it; returns which input tips show ("name", "id"). */
    private static String submit(Dialog dlg, String name, String id) {
        ((EditText) dlg.findViewById(R.id.et_name)).setText(name);
        ((EditText) dlg.findViewById(R.id.et_id)).setText(id);
        // The tips are read after this click, so the result covers only this submission. In the
        // tests, a 6-digit number gives "id", a one-character name gives "name" and valid input
        // gives "".
        dlg.findViewById(R.id.btn_submit).performClick();
        return (dlg.findViewById(R.id.tv_name_input_tips).getVisibility() == View.VISIBLE ? "name" : "")
                + (dlg.findViewById(R.id.tv_id_input_tips).getVisibility() == View.VISIBLE ? "id" : "");
    }

    @Test
    public void launcherForwardsToGameEntry() {
        // The game is resumed after launchGame, so the tracker reports it as both the current and
        // the top activity.
        GameActivity game = launchGame();
        assertSame(game, ActivityTracker.getCurrentActivity());
        assertSame(game, ActivityTracker.getTopActivity());
    }

    @Test
    public void startFlowWaitsForNetworkThenRunsToRealName() {
        launchGame();
        assertSame(app, ActivityTracker.getContext());
        assertSame(app, Utils.getContext());
        // Builds the alert that launchGame left queued.
        AuthDialogActivity alertActivity = next(AuthDialogActivity.class);
        AlertDialog alert = (AlertDialog) dialog();
        // While offline, the negative button leaves both the dialog window and its activity in
        // place.
        alert.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertTrue(alert.getWindow().getDecorView().isAttachedToWindow());
        assertFalse(alertActivity.isFinishing());

        // Going online closes the alert by itself. The flow then fetches the game config and posts
        // the config info; their replies arrive off the main thread, hence the await.
        setOnline(true);
        assertFalse(alert.getWindow().getDecorView().isAttachedToWindow());
        assertTrue(alertActivity.isFinishing());
        await(() -> shadowOf(app).peekNextStartedActivity() != null);
        assertTrue(server.log().toString().contains("GET /union_sdk/v1.1/pro/game/common/100234.json -> 200"));
        assertTrue(server.log().toString().contains("POST /common/config/v2/info"));
        PrivacyActivity privacy = next(PrivacyActivity.class);
        assertEquals(PRIVACY, privacy.getIntent().getStringExtra(PrivacyActivity.PRIVACY_LINK_KEY_NAME));
        assertEquals(TERMS, privacy.getIntent().getStringExtra(PrivacyActivity.TERMS_LINK_KEY_NAME));
        // Accepting consent moves the flow on to the permission request.
        privacy.findViewById(R.id.union_btn_sure).performClick();
        assertTrue(CommonSdk.isPrivacyAccept());

        // With all four permissions already granted, RequestActivity finishes right after setup
        // and the flow goes on to the real-name tips dialog.
        shadowOf(app).grantPermissions(READ_PHONE_STATE, android.Manifest.permission.ACCESS_FINE_LOCATION,
                android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        assertTrue(next(RequestActivity.class).isFinishing());
        idle();
        assertEquals(AuthDialogActivity.DialogState.tips, next(AuthDialogActivity.class).getDialogType());
        // Confirming the tips opens the real-name entry in a second AuthDialogActivity.
        dialog().findViewById(R.id.btn_sure).performClick();
        AuthDialogActivity auth = next(AuthDialogActivity.class);
        assertEquals(AuthDialogActivity.DialogState.auth, auth.getDialogType());
        assertTrue(dialog().isShowing());

        // with the flow's screens gone, rotating the game keeps the SDK state; closing it resets it
        for (int i = controllers.size() - 1; i >= 0; i--) {
            // Skips index 1 so the game is left as the only live activity.
            if (i != 1) {
                controllers.get(i).destroy();
            }
        }
        // Kept for an identity check: a recreate must keep this instance and start nothing, while
        // destroying the last activity must replace it.
        RealNameManager manager = RealNameManager.getInstance();
        controllers.get(1).recreate();
        idle();
        assertSame(manager, RealNameManager.getInstance());
        assertNull(shadowOf(app).peekNextStartedActivity());
        controllers.get(1).destroy();
        assertNotSame(manager, RealNameManager.getInstance());
    }

    @Test
    public void privacyConsentKeepsItsChoice() {
        host();
        // Opens the consent screen directly, outside the start flow.
        CommonSdk.showPrivacy();
        PrivacyActivity privacy = next(PrivacyActivity.class);
        TextView msg = privacy.findViewById(R.id.msg);
        // The first clickable span in the message is the terms link, and how it draws depends on
        // the TextView's pressed state.
        ClickableSpan link = ((Spanned) msg.getText()).getSpans(0, msg.length(), ClickableSpan.class)[0];
        TextPaint paint = new TextPaint();
        // updateDrawState reads the paint's drawableState, so it is copied from the view before
        // each call. Unpressed gives a transparent background with underline; pressed gives black.
        paint.drawableState = msg.getDrawableState();
        link.updateDrawState(paint);
        assertEquals(Color.TRANSPARENT, paint.bgColor);
        assertTrue(paint.isUnderlineText());
        msg.setPressed(true);
        paint.drawableState = msg.getDrawableState();
        link.updateDrawState(paint);
        assertEquals(Color.BLACK, paint.bgColor);
        // Clicking the link opens BrowserActivity, whose first content child is the WebView that
        // loaded the terms URL.
        link.onClick(msg);
        WebView page = (WebView) ((ViewGroup) next(BrowserActivity.class).findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(TERMS, shadowOf(page).getLastLoadedUrl());

        // After cancel and back, a dialog is showing, the screen isn't finishing and consent is
        // still false.
        privacy.findViewById(R.id.union_btn_cancel).performClick();
        privacy.onBackPressed();
        assertTrue(dialog().isShowing());
        assertFalse(privacy.isFinishing());
        assertFalse(CommonSdk.isPrivacyAccept());
        // Only accepting finishes the screen, records consent and starts the permission request.
        privacy.findViewById(R.id.union_btn_sure).performClick();
        assertTrue(privacy.isFinishing());
        assertTrue(CommonSdk.isPrivacyAccept());
        next(RequestActivity.class);
    }

    @Test
    public void permissionRequestExplainsAndReports() {
        GameActivity game = host();
        // Started by hand so the permission screen runs without the start flow.
        game.startActivity(new Intent(game, RequestActivity.class));
        RequestActivity request = next(RequestActivity.class);
        String[] asked = shadowOf(request).getLastRequestedPermission().requestedPermissions;
        assertEquals(4, asked.length);
        // All four are denied, and READ_PHONE_STATE is marked for a rationale. The screen explains
        // it, and on the positive button it asks again for that one permission alone.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(READ_PHONE_STATE, true);
        request.onRequestPermissionsResult(1024, asked, new int[]{-1, -1, -1, -1});
        ((AlertDialog) dialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertArrayEquals(new String[]{READ_PHONE_STATE}, shadowOf(request).getLastRequestedPermission().requestedPermissions);
        shadowOf(app).grantPermissions(READ_PHONE_STATE);
        // Granting it finishes the screen and reports a base_permission event whose tab holds the
        // permission name joined to the granted label.
        request.onRequestPermissionsResult(1024, new String[]{READ_PHONE_STATE}, new int[]{PackageManager.PERMISSION_GRANTED});
        assertTrue(request.isFinishing());
        assertTrue(MobclickAgent.events().contains("base_permission {tab=android.permission.READ_PHONE_STATE_允许}"));
    }

    @Test
    public void realNameDialogChecksInputAndStoresIdentity() {
        host();
        List<String> calls = new ArrayList<>();
        // Records which callbacks fire; the test expects onAuthSuccess exactly once.
        CommonSdk.getInstance().registerCommonCallback(new CommonSdkCallback() {
            public void onAuthSuccess() { calls.add("onAuthSuccess"); }
            public void onAuthCancel() { calls.add("onAuthCancel"); }
        });
        CommonSdk.showAuth();
        AuthDialogActivity auth = next(AuthDialogActivity.class);
        Dialog dlg = dialog();
        // A valid 18-character ID with a lowercase check character. The dialog accepts it and
        // stores it exactly as entered.
        String right = "11010519491231002x";
        assertEquals("id", submit(dlg, "张三", "123456"));
        assertEquals("name", submit(dlg, "张", right));
        // A rejected submission doesn't mark the user authenticated.
        assertFalse(CommonSdk.isUserAuth());
        assertEquals("", submit(dlg, "张三", right));
        assertTrue(CommonSdk.isUserAuth());
        assertEquals(right, CommonSdk.getUserIdentified());
        assertEquals("[onAuthSuccess]", calls.toString());
        assertTrue(auth.isFinishing());
    }

    @Test
    public void minorsPaymentLimits() {
        host();
        // The age comes from the server's time, so this waits until a server time has been
        // fetched.
        await(() -> DateInfoUtils.getServerTime() > 0);
        // Someone exactly 30 years old passes even 100000. For the 12-year-old below, 5000 passes
        // and 5001 is refused with a 50 limit, so amounts are in hundredths of that unit.
        SpUtils.put("USER_IDENTIFIED", id(born(30, 0)));
        assertTrue(CommonSdk.rechargeConfirm(100000));
        SpUtils.put("USER_IDENTIFIED", id(born(12, 0)));
        assertEquals(12, CommonSdk.getUserAge());
        assertFalse(CommonSdk.rechargeConfirm(5001));
        assertEquals("防沉迷提示", text(R.id.dlg_title));
        assertEquals("您未满16周岁，单次充值金额不得超过50元", text(R.id.tv_tips));
        Dialog first = dialog();
        first.findViewById(R.id.btn_sure).performClick();
        controllers.get(1).recreate(); // the game that showed the tip is gone, a new one is on top
        // This brings the month to 15000, and the accepted 5000 makes 20000, the 200 monthly
        // limit, so even 100 more is refused.
        CommonSdk.rechargeSuccess(15000);
        assertTrue(CommonSdk.rechargeConfirm(5000));
        CommonSdk.rechargeSuccess(5000);
        assertFalse(CommonSdk.rechargeConfirm(100));
        // The refusal builds a new dialog on the recreated game instead of reusing the first.
        assertNotSame(first, dialog());
        assertTrue(dialog().isShowing());
        assertTrue(text(R.id.tv_tips).startsWith("您未满16周岁，每月充值金额累计不得超过200元"));
    }

    @Test
    public void playTimerCountsTotalAndDailyTime() throws InterruptedException {
        host();
        // The play timer runs on RealNameManager's handler looper, a worker whose clock is
        // advanced separately from the main looper.
        Looper worker = RealNameManager.getInstance().getHandler().getLooper();
        // 10 s of worker time adds 10 to the total and writes the daily record as date_seconds.
        shadowOf(worker).idleFor(Duration.ofSeconds(10));
        assertEquals(10, SpUtils.getLong("COUNT_TIME_TOTAL", 0));
        assertTrue(SpUtils.getString("COUNT_TIME_DAILY", "").matches("\\d{4}-\\d\\d-\\d\\d_10"));
        // Paused, the game stops counting: 30 more seconds leave the total at 10.
        controllers.get(1).pause();
        shadowOf(worker).idleFor(Duration.ofSeconds(30));
        assertEquals(10, SpUtils.getLong("COUNT_TIME_TOTAL", 0));

        // a player found a minor before: a check that can't read the date keeps that status
        await(() -> DateInfoUtils.getServerTime() > 0);
        SpUtils.put("REAL_NAME_AUTH", true);
        SpUtils.put("USER_IDENTIFIED", id(born(12, 0)));
        SpUtils.put("USER_NONAGE_STATUS", true);
        // On resume the worker runs its check for the stored minor, and the minor flag must still
        // be set afterwards.
        controllers.get(1).resume();
        shadowOf(worker).idle();
        assertTrue(SpUtils.getBoolean("USER_NONAGE_STATUS", false));
        // released while the timer runs: the worker thread ends, and the timer with it
        RealNameManager.getInstance().release();
        worker.getThread().join(5000);
        assertFalse(worker.getThread().isAlive());
    }

    @Test
    public void forbiddenDialogClosesTheGame() {
        GameActivity game = host();
        // With these arguments, the call opens the forbidden-time dialog directly.
        RealNameManager.getInstance().startAuthScreen(true, false);
        AuthDialogActivity forbidden = next(AuthDialogActivity.class);
        assertEquals(AuthDialogActivity.DialogState.forbidden, forbidden.getDialogType());
        assertTrue(text(R.id.tv_tips).contains("仅在周五、周六、周日和法定节假日每日的20时至21时"));
        assertEquals("防沉迷提示", text(R.id.dlg_title));
        assertEquals("点击确定将退出游戏", text(R.id.tv_exit_tips));
        // Confirming finishes both the dialog's activity and the game.
        dialog().findViewById(R.id.btn_sure).performClick();
        assertTrue(forbidden.isFinishing());
        assertTrue(game.isFinishing());
    }

    @Test
    public void loadingDialogs() {
        GameActivity game = host();
        // The common LoadingDialog shows over the current game and hides on dismiss.
        LoadingDialog.getInstance().show(false);
        Dialog loading = dialog();
        assertTrue(loading.isShowing());
        LoadingDialog.getInstance().dismiss();
        assertFalse(loading.isShowing());

        // The loading intent hosts the dialog in its own AuthDialogActivity. Dismissing the dialog
        // finishes that activity once the main looper runs.
        game.startActivity(AuthDialogActivity.createLoadingIntent(game));
        AuthDialogActivity owner = next(AuthDialogActivity.class);
        assertTrue(dialog().isShowing());
        LoadingDialog.getInstance().dismiss();
        idle();
        assertTrue(owner.isFinishing());

        // The union SDK's LoadingDialog is a separate singleton. After the recreate it has to
        // build a new dialog for the new game.
        com.mellador.unionsdk.utils.LoadingDialog.getInstance().showLoading(false);
        assertTrue(dialog().isShowing());
        com.mellador.unionsdk.utils.LoadingDialog.getInstance().dismissLoading();
        assertFalse(dialog().isShowing());
        Dialog first = dialog();
        controllers.get(1).recreate(); // a new game activity for the next loading
        com.mellador.unionsdk.utils.LoadingDialog.getInstance().showLoading(false);
        assertNotSame(first, dialog());
        assertTrue(dialog().isShowing());
    }

    /** Start flow and network alert parts: config before the tracker has a context; listeners and networks of NetworkMonitor. */
    @Test
    public void configAndNetworkMonitorKeepReporting() {
        // Config init runs while the tracker's context is null, and the context is then restored.
        // The callback must have run once by that point.
        Object context = ReflectionHelpers.getStaticField(ActivityTracker.class, "context");
        ReflectionHelpers.setStaticField(ActivityTracker.class, "context", null);
        List<Object> loaded = new ArrayList<>();
        ConfigManager.getInstance().init(loaded::add);
        ReflectionHelpers.setStaticField(ActivityTracker.class, "context", context);
        assertEquals(1, loaded.size());

        List<String> seen = new ArrayList<>();
        // Of two added listeners, one is removed, so only the other hears the device come online.
        NetworkObserver.NetworkListener gone = recorder(seen, "gone"), kept = recorder(seen, "kept");
        NetworkMonitor.getInstance().addListener(app, gone);
        NetworkMonitor.getInstance().addListener(app, kept);
        NetworkMonitor.getInstance().removeListener(app, gone);
        setOnline(true);
        assertTrue(seen.contains("kept+"));
        assertFalse(seen.contains("gone+"));
        seen.clear();
        // of two validated networks, one drops validation, then the other is lost
        ConnectivityManager cm = app.getSystemService(ConnectivityManager.class);
        Network[] networks = cm.getAllNetworks();
        NetworkCapabilities none = ShadowNetworkCapabilities.newInstance();
        // One network loses validation while the other still has it, which reports nothing. Losing
        // that other network then reports a single disconnect.
        shadowOf(cm).setNetworkCapabilities(networks[0], none);
        for (ConnectivityManager.NetworkCallback callback : shadowOf(cm).getNetworkCallbacks()) {
            callback.onCapabilitiesChanged(networks[0], none);
        }
        assertEquals("[]", seen.toString());
        shadowOf(cm).removeNetwork(networks[1]);
        for (ConnectivityManager.NetworkCallback callback : shadowOf(cm).getNetworkCallbacks()) {
            callback.onLost(networks[1]);
        }
        assertEquals("[kept-]", seen.toString());
        // The monitor is a singleton shared across tests, so the listener is removed here.
        NetworkMonitor.getInstance().removeListener(app, kept);
    }

    private static NetworkObserver.NetworkListener recorder(List<String> seen, String name) {
        // Records each callback as the name plus "+" on connect and "-" on disconnect.
        return new NetworkObserver.NetworkListener() {
            public void onConnected() { seen.add(name + "+"); }
            public void onDisconnected() { seen.add(name + "-"); }
        };
    }

    @Test
    public void eventsReachUmengAndStatServer() {
        host();
        // The server keeps every event name since the class started, so only names after this size
        // count.
        int before = server.eventNames().size();
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        params.put("tab1", "x");
        CommonSdk.getInstance().logEvent(StatEvents.realnameShow, true, params);
        // The JSON string becomes the event's params, and the number comes back as the double 3.0.
        CommonSdk.UMEvent("level_up", "{\"level\":3}");
        assertTrue(MobclickAgent.events().contains("realname_show {tab1=x}"));
        assertTrue(MobclickAgent.events().contains("level_up {level=3.0}"));
        // The stat server receives events asynchronously, so the test waits until realname_show
        // appears among the new names.
        await(() -> {
            List<String> sent = server.eventNames();
            return sent.subList(before, sent.size()).contains("realname_show");
        });
    }

    @Test
    public void logSwitches() throws Exception {
        // Logger keeps its switch in a private static field, read here by reflection to check that
        // CommonSdk.setLogEnable reaches it.
        Field unionLog = Logger.class.getDeclaredField("enabled");
        unionLog.setAccessible(true);
        CommonSdk.setLogEnable(true);
        host();
        assertTrue(unionLog.getBoolean(null));
        // With logging on, starting the game writes logs under the CommonSdk tag.
        assertFalse(ShadowLog.getLogsForTag("CommonSdk").isEmpty());
        CommonSdk.setLogEnable(false);
        assertFalse(unionLog.getBoolean(null));
    }

    @Test
    public void idAgeAndMonthlyRules() {
        // The check character is validated: X passes, 1 in its place fails, and a 16-character
        // number fails.
        assertTrue(CryptoUtils.isValidIdCard("11010519491231002X"));
        assertFalse(CryptoUtils.isValidIdCard("110105194912310021"));
        assertFalse(CryptoUtils.isValidIdCard("1101051949123100"));
        assertNull(id("19490230"));
        // decrypt returns the yyyyMMdd birth date held in the 7th to 14th characters.
        assertEquals("19491231", CryptoUtils.decrypt("11010519491231002X"));

        host();
        // With no stored ID, the age is -1 and a charge is refused with a toast asking for
        // real-name authentication first.
        assertEquals(-1, CommonSdk.getUserAge());
        assertFalse(CommonSdk.rechargeConfirm(100));
        assertEquals("请先完成用户实名认证", ShadowToast.getTextOfLatestToast());
        await(() -> DateInfoUtils.getServerTime() > 0);
        assertTrue(DateInfoUtils.getCurrentDate().matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
        SpUtils.put("USER_IDENTIFIED", id(born(12, -1)));
        // One day short of 12 years gives age 11.
        assertEquals(11, CommonSdk.getUserAge());
        // A monthly record for a month other than the current one doesn't count, so 5000 passes
        // despite its 20000.
        SpUtils.put("WONDER_SDK_RECHARGE_MONTHLY", "199901_20000");
        assertTrue(CommonSdk.rechargeConfirm(5000));

        assertEquals("{\"holidays\":[\"2026-10-01\",\"2026-10-02\"],\"special_date\":[\"2026-10-11\"]}", DateInfoUtils.getHolidayJson());
        Bundle meta = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData;
        meta.remove("GAME_ENTRY");
        // With the GAME_ENTRY metadata removed, getGameEntry still resolves to GameActivity.
        assertEquals(GameActivity.class.getName(), ActivityTracker.getGameEntry(app));
    }
}
