// The SDK's HTTP layer: one OkHttpClient, the host for path urls, the sdk.server setting and the server's clock.
package com.mellador.httplib.okhttp;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Response;

public class OkHttp {

    private static final OkHttp INSTANCE = new OkHttp();

    final OkHttpClient client = new OkHttpClient();
    private String host;
    private String backupHost;
    private volatile long serverDate;
    private volatile long seenAt;

    public static OkHttp getInstance() {
        return INSTANCE;
    }

    /** Base for urls that are paths; backupHost is tried when host can't be reached. */
    public void setHost(String host, String backupHost) {
        this.host = host;
        this.backupHost = backupHost;
    }

    public <T> void executePost(RequestParams params, Result<T> result) {
        params.buildCall().execute(result);
    }

    /** The server's clock now in ms (Date of the last reply plus the time since), 0 until a reply was seen. */
    public long getServerTime() {
        return serverDate == 0 ? 0 : serverDate + (System.nanoTime() - seenAt) / 1000000L;
    }

    /** The urls to try in turn, each sent to sdk.server when it is set; empty when the url isn't valid. */
    List<HttpUrl> resolve(String url) {
        List<String> raw = url != null && url.startsWith("/")
                ? Arrays.asList(host + url, backupHost + url) : Collections.singletonList(url);
        HttpUrl server = HttpUrl.parse(System.getProperty("sdk.server", ""));
        List<HttpUrl> urls = new ArrayList<>();
        for (String s : raw) {
            HttpUrl u = s == null ? null : HttpUrl.parse(s);
            if (u != null && server != null) {
                u = u.newBuilder().scheme(server.scheme()).host(server.host()).port(server.port()).build();
            }
            if (u != null && !urls.contains(u)) {
                urls.add(u);
            }
        }
        return urls;
    }

    void remember(Response response) {
        Date date = response.headers().getDate("Date");
        if (date != null) {
            seenAt = System.nanoTime();
            serverDate = date.getTime();
        }
    }
}
