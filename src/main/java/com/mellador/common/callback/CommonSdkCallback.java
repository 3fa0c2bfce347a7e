package com.mellador.common.callback;

/**
 * The game's callback for real-name authentication, registered with CommonSdk.
 */
public interface CommonSdkCallback {
    void onAuthSuccess();

    void onAuthCancel();
}
