/*
 * Broadcast receiver for the legacy connectivity broadcast that turns each broadcast into
 * NetworkListener calls. The registered flag makes register and unregister idempotent. onReceive
 * compares the active network with the last state stored in connected.
 */
package com.mellador.common.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;

public class NetworkObserver extends BroadcastReceiver {

    private final static boolean DEBUG = false;

    private final static String TAG = NetworkObserver.class.getSimpleName();

    /**
     * Starts false, so the first broadcast that finds an available network reports onConnected.
     */
    private boolean connected;

    private boolean registered;

    /**
     * Context the receiver is registered on; unregister must use the same one.
     */
    private Context context;

    private NetworkListener listener;

    public NetworkObserver(Context context, NetworkListener listener) {
        this.context = context;
        this.listener = listener;
        this.connected = false;
        this.registered = false;
    }

    public void register() {
        if (this.registered) {
            return;
        }

        try {
            this.context.registerReceiver(this, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
            this.registered = true;
        } catch (Exception e) {
            // On failure the flag stays false, so a later register tries again.
            this.registered = false;
        }
    }

    public void unregister() {
        if (!this.registered) {
            return;
        }

        try {
            this.context.unregisterReceiver(this);
            this.registered = false;
        } catch (Exception e) {
            // If unregistering throws, the receiver is still treated as registered.
            this.registered = true;
        }
    }

    /**
     * Available means the active NetworkInfo exists and reports isAvailable; isConnected is not
     * required.
     */
    public boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo networkInfo = manager.getActiveNetworkInfo();

        if (networkInfo == null || !networkInfo.isAvailable()) {
            return false;
        }

        return true;
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        if (!TextUtils.equals(intent.getAction(), ConnectivityManager.CONNECTIVITY_ACTION)) {
            return;
        }

        boolean isConnected = isNetworkAvailable(context);

        if (isConnected) {
            // only report a transition from disconnected to connected
            if (!this.connected) {
                if (this.listener != null) {
                    this.listener.onConnected();
                }
            }
        } else {
            // Disconnected is reported on every broadcast without an available network, not only
            // on the change from connected.
            if (this.listener != null) {
                this.listener.onDisconnected();
            }
        }

        this.connected = isConnected;
    }

    /**
     * Callback pair shared with NetworkMonitor, which forwards both events to its own listeners.
     */
    public interface NetworkListener {
        void onConnected();

        void onDisconnected();
    }
}
