// Sends one request on OkHttp's threads with its timeouts, tries the backup host and retries, then calls back.
package com.mellador.httplib.okhttp;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Response;

public class RequestCall {

    private final RequestParams params;
    /**
     * Each timeout defaults to 10000 ms and can be changed by the chained setters before execute;
     * the values apply only to the client built for this call.
     */
    private long connTimeOut = 10000L;
    private long writeTimeOut = 10000L;
    private long readTimeOut = 10000L;

    RequestCall(RequestParams params) {
        this.params = params;
    }

    public RequestCall connTimeOut(long ms) {
        connTimeOut = ms;
        return this;
    }

    public RequestCall writeTimeOut(long ms) {
        writeTimeOut = ms;
        return this;
    }

    public RequestCall readTimeOut(long ms) {
        readTimeOut = ms;
        return this;
    }

    /**
     * Resolves params.url into candidate hosts through OkHttp and fails at once with code -1 if
     * there are none; otherwise it hands the blocking send to a background thread, so this method
     * returns before any reply.
     */
    public <T> void execute(final Result<T> result) {
        final List<HttpUrl> urls = OkHttp.getInstance().resolve(params.url);
        if (urls.isEmpty()) {
            result.fail(-1, "invalid url: " + params.url);
            return;
        }
        // newBuilder copies the shared client's settings and shares its dispatcher and connection
        // pool, so these timeouts stay local to this call.
        final OkHttpClient client = OkHttp.getInstance().client.newBuilder()
                .connectTimeout(connTimeOut, TimeUnit.MILLISECONDS)
                .writeTimeout(writeTimeOut, TimeUnit.MILLISECONDS)
                .readTimeout(readTimeOut, TimeUnit.MILLISECONDS)
                .build();
        client.dispatcher().executorService().execute(() -> send(client, urls, result));
    }

    /** A reply ends the try; only a host that can't be reached moves on to the next one. */
    private <T> void send(OkHttpClient client, List<HttpUrl> urls, Result<T> result) {
        int code = -1;
        String msg = "";
        // Runs retryCount + 1 passes over the hosts. A non-2xx reply ends only the current pass,
        // so with retryCount 1 and a first host answering 500, that host is asked again and then
        // fail(500, ...) follows.
        for (int i = 0; i <= result.retryCount(); i++) {
            for (HttpUrl url : urls) {
                AdnLog.d(params.type + " " + url);
                try (Response response = client.newCall(params.request(url)).execute()) {
                    OkHttp.getInstance().remember(response);
                    code = response.code();
                    msg = response.message();
                    AdnLog.d(url + " -> " + code);
                    if (response.isSuccessful()) {
                        // The whole body is read as a string before the response closes, and the
                        // return skips both loops and the fail call.
                        result.respond(response.body().string());
                        return;
                    }
                    break;
                } catch (IOException e) {
                    // With no reply, code resets to -1 and the exception text becomes the message,
                    // then the next host is tried.
                    msg = e.toString();
                    code = -1;
                    AdnLog.d(url + " -> " + msg);
                }
            }
        }
        result.fail(code, msg);
    }
}
