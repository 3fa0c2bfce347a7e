/*
 * Posts the app id, device id, brand, model, OS version and package name to the uuid endpoint and
 * reports to the TaskCallback; only a reply with code 0 and a non-empty data.uuid is saved, and
 * then onSuccess follows.
 */
package com.mellador.stat.core.data.task;

import android.os.Build;
import android.text.TextUtils;

import com.mellador.httplib.okhttp.FailResponse;
import com.mellador.httplib.okhttp.OkHttp;
import com.mellador.httplib.okhttp.RequestParams;
import com.mellador.httplib.okhttp.Result;
import com.mellador.httplib.okhttp.SuccessResponse;
import com.mellador.stat.core.TaskCallback;
import com.mellador.stat.core.data.UserData;
import com.mellador.stat.utils.StatUtils;
import com.mellador.stat.utils.monitor.AppMonitor;

/**
 * 向统计服务器获取设备的uuid（POST /stat/v1/uuid），成功后保存到UserData
 */
public class FetchUuidTask {

    private final TaskCallback callback;

    public FetchUuidTask(TaskCallback callback) {
        this.callback = callback;
    }

    public void execute() {
        RequestParams params = new RequestParams.Builder(RequestParams.RequestType.POST)
                .url("/stat/v1/uuid")
                .addParams("app_id", AppMonitor.getAppId())
                .addParams("device_id", UserData.getInstance().getDeviceId())
                .addParams("brand", Build.BRAND)
                .addParams("model", Build.MODEL)
                .addParams("os_version", Build.VERSION.RELEASE)
                .addParams("package_name", StatUtils.getContext().getPackageName())
                .build();
        // The anonymous subclass fixes UuidData as Result's type argument, which Result.onResponse
        // reads by reflection to parse data; false keeps the callbacks off the main looper.
        OkHttp.getInstance().executePost(params, new Result<UuidData>(false) {
            @Override
            public void onSuccess(SuccessResponse<UuidData> response) {
                if (response.data == null || TextUtils.isEmpty(response.data.uuid)) {
                    callback.onFailure();
                    return;
                }
                // Saved before onSuccess, so the callback can read it through UserData.getUuid.
                UserData.getInstance().setUuid(response.data.uuid);
                callback.onSuccess();
            }

            @Override
            public void onFail(FailResponse<UuidData> response) {
                // Covers failed connections, non-2xx replies, unparsable bodies and a nonzero code
                // alike.
                callback.onFailure();
            }
        });
    }

    /**
     * 回复中的data：{"uuid":"…"}
     */
    static class UuidData {
        String uuid;
    }
}
