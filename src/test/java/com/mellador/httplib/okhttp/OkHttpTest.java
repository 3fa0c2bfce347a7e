// Tests of the HTTP layer against the stub server, reached through sdk.server.
package com.mellador.httplib.okhttp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.mellador.httplib.okhttp.RequestParams.RequestType;

import java.io.File;
import java.lang.reflect.Field;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class OkHttpTest {

    /**
     * These fields take the data of the config info reply; the tests read rnAuth and rnAuthApi.
     */
    static class Bms {
        int rnAuth, rnAuthApi, rnNoAuthBtn;
    }

    static class Uuid {
        String uuid;
    }

    /**
     * Records the raw body, the outcome and the thread the outcome arrived on. The constructor
     * flag selects main-thread delivery. Tests make anonymous subclasses with {}, so the type
     * argument stays in the class's generic superclass.
     */
    static class Rec<T> extends Result<T> {
        volatile String body;
        volatile SuccessResponse<T> ok;
        volatile FailResponse<T> fail;
        volatile Thread thread;

        Rec(boolean mainThread) {
            super(mainThread);
        }

        @Override
        public void onResponse(String body) {
            // The body is kept before super parses it, so a reply that fails still leaves its
            // text.
            this.body = body;
            super.onResponse(body);
        }

        @Override
        public void onSuccess(SuccessResponse<T> response) {
            thread = Thread.currentThread();
            ok = response;
        }

        @Override
        public void onFail(FailResponse<T> response) {
            thread = Thread.currentThread();
            fail = response;
        }
    }

    private StubServer server;

    @Before
    public void setUp() {
        // A fresh server per test makes server.log() index 1 the test's second request.
        server = StubServer.start(0, new File("stubs/server/data"));
        System.setProperty("sdk.server", server.url());
    }

    @After
    public void tearDown() {
        System.clearProperty("sdk.server");
        server.stop();
    }

    private <T> Rec<T> send(RequestType type, String url, Rec<T> rec, String... params) {
        RequestParams.Builder builder = new RequestParams.Builder(type).url(url);
        // Params must come in name, value pairs.
        for (int i = 0; i < params.length; i += 2) {
            builder.addParams(params[i], params[i + 1]);
        }
        // The 2 s timeouts keep a refused host from using up the 5 s wait.
        builder.build().buildCall().connTimeOut(2000).readTimeOut(2000).writeTimeOut(2000).execute(rec);
        // Waits up to 5 s, idling the main looper so that callbacks delivered there can run.
        long end = System.currentTimeMillis() + 5000;
        while (rec.ok == null && rec.fail == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.yield();
        }
        return rec;
    }

    @Test
    public void getsConfigAndPostsFormThroughSdkServer() {
        Rec<Bms> config = send(RequestType.GET, "https://sdk-config.example/union_sdk/v1.1/pro/game/common/100234.json", new Rec<Bms>(false) {});
        assertTrue(config.body.contains("\"statInterval\":40"));
        assertTrue(config.body.contains("http://sdk-host.example/#/privacy_nt"));

        Rec<Bms> bms = send(RequestType.POST, "https://game-api.example/common/config/v2/info", new Rec<Bms>(true) {},
                "app_name", "jymnq", "version", null);
        assertEquals(1, bms.ok.data.rnAuthApi);
        assertEquals(0, bms.ok.data.rnAuth);
        // The null version goes out as an empty value, as the logged form shows.
        assertTrue(server.log().get(1), server.log().get(1).contains("{app_name=jymnq, version=}"));
        // After a reply, the library's server time is within 3 s of local time.
        assertTrue(Math.abs(OkHttp.getInstance().getServerTime() - System.currentTimeMillis()) < 3000);

        // A path url goes to the host set with setHost; its backup is tried when the first can't be reached.
        System.clearProperty("sdk.server");
        // Without sdk.server, a path url goes to the first host. That host refuses on port 1, so
        // the backup, the stub server, answers.
        OkHttp.getInstance().setHost("http://127.0.0.1:1", server.url());
        Rec<Uuid> uuid = send(RequestType.POST, "/stat/v1/uuid", new Rec<Uuid>(false) {}, "app_id", "1", "device_id", "d");
        assertNotNull(uuid.ok.data.uuid);
    }

    @Test
    public void failuresEndInOnFail() throws Exception {
        Rec<Bms> unknownApp = send(RequestType.POST, "https://game-api.example/common/config/v2/info", new Rec<Bms>(false) {},
                "app_name", "nope", "version", "1");
        assertEquals(404, unknownApp.fail.code);
        assertEquals("unknown app", unknownApp.fail.msg);
        // Result(false) delivers the failure off the main thread.
        assertNotEquals(Looper.getMainLooper().getThread(), unknownApp.thread);

        // A 404 is tried retryCount more times, then onFail on the main thread for Result().
        Rec<Bms> missing = new Rec<Bms>(true) {};
        Field retry = Result.class.getDeclaredField("retryCount");
        retry.setAccessible(true);
        // A retryCount of 2 gives three requests in all for the missing file, as counted below.
        retry.set(missing, 2);
        send(RequestType.GET, "https://sdk-config.example/union_sdk/v1.1/pro/game/common/999.json", missing);
        assertEquals(404, missing.fail.code);
        assertEquals(3, server.log().stream().filter(l -> l.contains("/999.json")).count());
        assertEquals(Looper.getMainLooper().getThread(), missing.thread);

        // An empty url fails without a server reply, with code -1.
        Rec<Bms> invalid = send(RequestType.POST, "", new Rec<Bms>(false) {});
        assertEquals(-1, invalid.fail.code);
    }
}
