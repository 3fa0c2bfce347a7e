package com.mellador.common.utils;

import android.os.Handler;
import android.os.Looper;

/**
 * A Handler on the given looper; subclasses override handleMessage.
 */
public class CommonHandler extends Handler {
    public CommonHandler(Looper looper) {
        super(looper);
    }
}
