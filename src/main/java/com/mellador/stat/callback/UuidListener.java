/*
 * Receives the outcome of a uuid request: the uuid on success, a message on failure.
 */
package com.mellador.stat.callback;

/**
 * UUID获取结果回调
 */
public interface UuidListener {

    void onSuccess(String uuid);

    void onFail(String message);
}
