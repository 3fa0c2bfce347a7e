// One request's type, url and params; url may be a path ("/..."), resolved against OkHttp.setHost.
package com.mellador.httplib.okhttp;

import com.mellador.httplib.okhttp.builder.PostFormBuilder;

import java.util.Map;

import okhttp3.HttpUrl;
import okhttp3.Request;

public class RequestParams {

    public enum RequestType {
        GET, POST
    }

    final RequestType type;
    final String url;
    /**
     * Shared with the Builder that made it, so params put into the builder or its PostFormBuilder
     * after build() are still sent.
     */
    private final PostFormBuilder form;

    private RequestParams(Builder builder) {
        type = builder.type;
        url = builder.url;
        form = builder.form;
    }

    /**
     * Each call gets its own RequestCall with the default 10 s timeouts.
     */
    public RequestCall buildCall() {
        return new RequestCall(this);
    }

    /** GET params go in the query, POST params in a form body. */
    Request request(HttpUrl target) {
        // GET copies every param, in insertion order, onto the query of the resolved host's url
        // and sends no body.
        if (type == RequestType.GET) {
            HttpUrl.Builder query = target.newBuilder();
            for (Map.Entry<String, String> entry : form.getParams().entrySet()) {
                query.addQueryParameter(entry.getKey(), entry.getValue());
            }
            return new Request.Builder().url(query.build()).build();
        }
        // Any other type posts the params as a form body to the url unchanged.
        return new Request.Builder().url(target).post(form.build()).build();
    }

    public static class Builder {
        private final RequestType type;
        private String url;
        private final PostFormBuilder form = new PostFormBuilder();

        public Builder(RequestType type) {
            this.type = type;
        }

        public Builder url(String url) {
            this.url = url;
            return this;
        }

        public Builder addParams(String key, String value) {
            form.getParams().put(key, value);
            return this;
        }

        /**
         * Returns the same form the request will send, so entries added here and through addParams
         * end up in one map.
         */
        public PostFormBuilder getPostFormBuilder() {
            return form;
        }

        public RequestParams build() {
            return new RequestParams(this);
        }
    }
}
