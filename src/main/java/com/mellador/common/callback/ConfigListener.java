/*
 * Callback through which ConfigManager.init hands the loaded OtherConfig back to its caller, here
 * PrivacyDialogManager.
 */
package com.mellador.common.callback;

import com.mellador.common.bean.OtherConfig;

public interface ConfigListener {
    void onConfigLoaded(OtherConfig config);
}
