/*
 * Reports the app id and current uuid to the uuid sync endpoint as a one-way call: success is
 * ignored and failure is only logged.
 */
package com.mellador.stat.core.data.task;

import com.mellador.httplib.okhttp.FailResponse;
import com.mellador.httplib.okhttp.OkHttp;
import com.mellador.httplib.okhttp.RequestParams;
import com.mellador.httplib.okhttp.Result;
import com.mellador.httplib.okhttp.SuccessResponse;
import com.mellador.stat.core.data.UserData;
import com.mellador.stat.utils.Log;
import com.mellador.stat.utils.monitor.AppMonitor;

/**
 * 向统计服务器上报当前uuid（POST /stat/v1/uuid/sync）
 */
public class UuidSyncTask {

    public void execute() {
        RequestParams params = new RequestParams.Builder(RequestParams.RequestType.POST)
                .url("/stat/v1/uuid/sync")
                .addParams("app_id", AppMonitor.getAppId())
                .addParams("uuid", UserData.getInstance().getUuid())
                .build();
        OkHttp.getInstance().executePost(params, new Result<Object>(false) {
            @Override
            public void onSuccess(SuccessResponse<Object> response) {
            }

            @Override
            public void onFail(FailResponse<Object> response) {
                // msg is the HTTP status message, the exception text, "unparsable reply" or the
                // server's msg, depending on where the request failed.
                Log.e("uuid同步失败：" + response.msg);
            }
        });
    }
}
