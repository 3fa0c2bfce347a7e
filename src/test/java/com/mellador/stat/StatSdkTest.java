// Tests of the stat SDK run as a game would, against the stub server.
package com.mellador.stat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.mellador.common.CommonSdk;
import com.mellador.stat.callback.UuidListener;
import com.mellador.stat.core.data.UserData;
import com.mellador.stat.store.db.EventDatabase;
import com.mellador.unionsdk.utils.StatEventSender;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

import server.StubServer;

/**
 * Each test starts its own server on a free port and points the SDK at it through the sdk.server
 * system property before any SDK call.
 */
@RunWith(RobolectricTestRunner.class)
public class StatSdkTest {

    /**
     * Loopback port 1, where nothing is expected to listen, so sends fail and events stay in the
     * queue.
     */
    private static final String CLOSED = "http://127.0.0.1:1";
    private StubServer server;
    private Application app;

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the system pick a free port; the data folder holds the configs the server
        // returns.
        server = StubServer.start(0, new File("stubs/server/data"));
        // The SDK takes its server from this property, and the second test changes it between
        // calls to cut the server off and bring it back.
        System.setProperty("sdk.server", server.url());
        app = RuntimeEnvironment.getApplication();
        // Clears static SDK state that an earlier test in the same JVM may have left.
        newProcess();
    }

    @After
    public void tearDown() {
        StatSdk.onDestroy();
        server.stop();
    }

    @Test
    public void gameStartSendsInstallAndLoginAndKeepsTheUuid() throws Exception {
        // The listener writes a UUID from onSuccess into got[0] and a message from onFail into
        // got[1].
        String[] got = new String[2];
        StatSdk.getUuidAsync(listener(got));
        // No looper idling happens between the call and this check, so before init the failure
        // must be reported synchronously.
        assertEquals("请先初始化SDK", got[1]);

        StatSdk.init(app);
        // init queues the install and login events and sends them; waitFor idles the looper until
        // the server has received both.
        waitFor(() -> server.eventNames().containsAll(Arrays.asList("base_install", "user_login")));
        String uuid = StatSdk.getUuid();
        assertFalse(uuid.isEmpty());
        StatSdk.getUuidAsync(listener(got));
        assertEquals(uuid, got[0]);
        // An empty queue after the send shows that delivered events are removed from storage.
        assertEquals(0, db().getQueue().count());

        // An event logged through the common SDK reaches the stat server under the same name.
        CommonSdk.getInstance().logEvent("realname_show", true);
        waitFor(() -> server.eventNames().contains("realname_show"));

        // the next launch keeps the UUID and stores no second install event
        StatSdk.onDestroy();
        // Nulling the statics makes the SDK start as a restarted process would, so the UUID can
        // only come back from what the SDK persisted.
        newProcess();
        StatSdk.init(app);
        assertEquals(uuid, StatSdk.getUuid());
        // Checked before any idling, so the new login is still queued and nothing has been sent
        // yet; the absence of base_install shows that no second install event was stored.
        assertEquals(Collections.singletonList("user_login"), stored());
        // Exactly one install on the server, from the first launch.
        assertEquals(1, Collections.frequency(server.eventNames(), "base_install"));
    }

    @Test
    public void eventsStayStoredWhileTheServerIsDownAndGoOutLater() throws Exception {
        System.setProperty("sdk.server", CLOSED);
        StatSdk.preInit(app);
        String[] got = new String[2];
        StatSdk.getUuidAsync(listener(got));
        // With the server unreachable, the UUID request fails asynchronously, so the test waits
        // for onFail.
        waitFor(() -> got[1] != null);
        assertEquals("获取失败", got[1]);
        // With no UUID fetched, getUuid gives an empty string, not null.
        assertEquals("", StatSdk.getUuid());
        assertEquals(Arrays.asList("base_install", "user_login"), stored());

        System.setProperty("sdk.server", server.url());
        // equals rather than containsAll also checks the order and that neither event was sent
        // twice when the stored pair was flushed.
        StatSdk.init(app);
        waitFor(() -> server.eventNames().equals(Arrays.asList("base_install", "user_login")));
        assertEquals(0, db().getQueue().count());

        System.setProperty("sdk.server", CLOSED);
        CommonSdk.getInstance().logEvent("realname_show", true);
        // The send to the closed port fails, so the event stays and the count reaches 1.
        waitFor(() -> db().getQueue().count() == 1);
        assertEquals(Collections.singletonList("realname_show"), stored());

        System.setProperty("sdk.server", server.url());
        // sendImmediately is private and static, so reflection is used to flush the queue without
        // waiting for a heartbeat.
        Method send = StatSdk.class.getDeclaredMethod("sendImmediately");
        send.setAccessible(true);
        send.invoke(null);
        waitFor(() -> server.eventNames().contains("realname_show"));
        assertEquals(0, db().getQueue().count());
    }

    @Test
    public void moreThanFifteenStoredEventsGoOutOnTheHeartbeat() {
        // The 5 matches the 5 s looper idles below; sends are expected from the heartbeat, not
        // from each event.
        StatSdk.init(app, 5);
        waitFor(() -> server.eventNames().contains("user_login"));
        for (int i = 0; i < 15; i++) {
            CommonSdk.getInstance().bmsStatEvent("level_" + i, "关卡", null);
        }
        // After 5 s of looper time with exactly 15 stored, nothing has gone out.
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        assertEquals(15, db().getQueue().count());

        new StatEventSender.StatEventBuilder("ad_show", "BANNER").addParam("pos_name", "main_banner").build().send();
        // While paused, 10 s of looper time sends nothing even with 16 stored.
        StatSdk.onPause(app);
        ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
        assertEquals(16, db().getQueue().count());

        StatSdk.onResume(app);
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        waitFor(() -> server.eventNames().contains("ad_show"));
        assertEquals(0, db().getQueue().count());
        // 18 = base_install and user_login from init plus the 16 events sent on resume.
        assertEquals(18, server.eventNames().size());
    }

    /** What a new process starts without: the engine, the loaded user data and the open database. */
    private static void newProcess() throws Exception {
        StatSdk.onDestroy();
        // Reflection nulls these three static fields so the next calls rebuild them; db() reopens
        // the database through getInstance.
        for (Field f : Arrays.asList(StatSdk.class.getDeclaredField("engine"), UserData.class.getDeclaredField("instance"),
                EventDatabase.class.getDeclaredField("instance"))) {
            f.setAccessible(true);
            f.set(null, null);
        }
    }

    private EventDatabase db() {
        return EventDatabase.getInstance(app);
    }

    private List<String> stored() {
        // The names of the queued events, in the order getAll returns them.
        return db().getQueue().getAll().stream().map(e -> e.name).collect(Collectors.toList());
    }

    private static UuidListener listener(String[] got) {
        return new UuidListener() {
            @Override
            public void onSuccess(String uuid) {
                got[0] = uuid;
            }

            @Override
            public void onFail(String message) {
                got[1] = message;
            }
        };
    }

    /** Idles the main looper until the condition holds, for up to 5 s of real time. */
    private static void waitFor(BooleanSupplier condition) {
        // The deadline is in real time, because sends run off the main looper and the 10 ms sleep
        // gives them time to finish.
        long end = System.currentTimeMillis() + 5000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }
}
