/*
 * Reports only whether a stat network task succeeded or failed, with no details.
 */
package com.mellador.stat.core;

/**
 * 网络任务结果回调
 */
public interface TaskCallback {

    void onSuccess();

    void onFailure();
}
