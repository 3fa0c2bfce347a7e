// A request's callbacks; by default the reply envelope is read into SuccessResponse<T>, T being the subclass's type argument.
package com.mellador.httplib.okhttp;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

public abstract class Result<T> {

    /** Extra tries after a failed one (non-2xx or no reply) before onFail. */
    private int retryCount = 0;
    private final boolean mainThread;
    private RequestParams requestParams;

    public Result() {
        this(true);
    }

    /** mainThread: whether the callbacks run on the main thread. */
    public Result(boolean mainThread) {
        this.mainThread = mainThread;
    }

    public void onResponse(String body) {
        SuccessResponse<T> response = null;
        try {
            Type data = ((ParameterizedType) getClass().getGenericSuperclass()).getActualTypeArguments()[0];
            response = new Gson().fromJson(body, TypeToken.getParameterized(SuccessResponse.class, data).getType());
        } catch (RuntimeException ignore) {
        }
        if (response == null) {
            onFail(new FailResponse<T>(-1, "unparsable reply"));
        } else if (response.code != 0) {
            onFail(new FailResponse<T>(response.code, response.msg));
        } else {
            onSuccess(response);
        }
    }

    public abstract void onSuccess(SuccessResponse<T> response);

    public abstract void onFail(FailResponse<T> response);

    /** The request this result answers. */
    public void setRequestParams(RequestParams requestParams) {
        this.requestParams = requestParams;
    }

    int retryCount() {
        return retryCount;
    }

    void respond(final String body) {
        post(() -> onResponse(body));
    }

    void fail(final int code, final String msg) {
        AdnLog.d("fail " + code + " " + msg);
        post(() -> onFail(new FailResponse<T>(code, msg)));
    }

    private void post(Runnable callback) {
        if (mainThread) {
            new Handler(Looper.getMainLooper()).post(callback);
        } else {
            callback.run();
        }
    }
}
