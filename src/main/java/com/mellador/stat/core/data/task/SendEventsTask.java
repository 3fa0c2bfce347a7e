/*
 * Sends a batch of Events with the app id and current uuid as one POST to the events endpoint and
 * maps the reply to the TaskCallback.
 */
package com.mellador.stat.core.data.task;

import com.google.gson.Gson;
import com.mellador.httplib.okhttp.FailResponse;
import com.mellador.httplib.okhttp.OkHttp;
import com.mellador.httplib.okhttp.RequestParams;
import com.mellador.httplib.okhttp.Result;
import com.mellador.httplib.okhttp.SuccessResponse;
import com.mellador.stat.core.TaskCallback;
import com.mellador.stat.core.data.UserData;
import com.mellador.stat.core.data.bean.Event;
import com.mellador.stat.utils.monitor.AppMonitor;

import java.util.List;

/**
 * 批量上报事件（POST /stat/v1/events，events为事件的JSON数组）
 */
public class SendEventsTask {

    private final TaskCallback callback;
    private final List<Event> events;

    public SendEventsTask(TaskCallback callback, List<Event> events) {
        this.callback = callback;
        this.events = events;
    }

    public void execute() {
        RequestParams params = new RequestParams.Builder(RequestParams.RequestType.POST)
                .url("/stat/v1/events")
                .addParams("app_id", AppMonitor.getAppId())
                .addParams("uuid", UserData.getInstance().getUuid())
                .addParams("events", new Gson().toJson(events))
                .build();
        OkHttp.getInstance().executePost(params, new Result<Object>(false) {
            @Override
            public void onSuccess(SuccessResponse<Object> response) {
                // Reached only for a 2xx reply whose code is 0; what data holds is not checked.
                callback.onSuccess();
            }

            @Override
            public void onFail(FailResponse<Object> response) {
                callback.onFailure();
            }
        });
    }
}
