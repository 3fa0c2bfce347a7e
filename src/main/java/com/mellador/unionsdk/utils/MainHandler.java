/*
 * Handler bound to whichever Looper its constructor receives, with no added behaviour.
 */
package com.mellador.unionsdk.utils;

import android.os.Handler;
import android.os.Looper;

public class MainHandler extends Handler {

    public MainHandler(Looper mainLooper) {
        super(mainLooper);
    }
}
