// The HTTP layer's log switch: each request and its outcome go to android.util.Log while it is on.
package com.mellador.httplib.okhttp;

import android.util.Log;

public class AdnLog {

    private static boolean enabled = true;

    public static void setLogEnable(boolean enable) {
        enabled = enable;
    }

    static void d(String msg) {
        if (enabled) {
            Log.d("AdnLog", msg);
        }
    }
}
