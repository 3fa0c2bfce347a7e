/*
 * Process-wide connectivity watcher that fans connected and disconnected events out to registered
 * listeners. From Lollipop on, it registers one ConnectivityManager callback when the first
 * listener arrives and unregisters it when the last one leaves. Older releases drive a
 * NetworkObserver broadcast receiver instead. Before reporting a loss, the callback rechecks every
 * network with isNetworkConnected. So losing one network while another still qualifies is not
 * reported.
 */
package com.mellador.common.utils;

import android.annotation.TargetApi;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.NetworkRequest;
import android.os.Build;

import androidx.annotation.NonNull;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class NetworkMonitor {
    /**
     * volatile makes the double-checked creation in getInstance publish a fully built instance.
     */
    private static volatile NetworkMonitor instance;

    public static NetworkMonitor getInstance() {
        if (instance == null) {
            synchronized (NetworkMonitor.class) {
                if (instance == null) {
                    instance = new NetworkMonitor();
                }
            }
        }
        return instance;
    }

    /**
     * Copy-on-write, as callbacks iterate it on the connectivity thread while add and remove may run
     * elsewhere.
     */
    private List<NetworkObserver.NetworkListener> listeners = new CopyOnWriteArrayList<>();

    /**
     * Application context from the latest addListener call, used by the callback's rechecks.
     */
    private Context appContext;

    /**
     * Pre-Lollipop receiver, created with the first listener and dropped when the last listener is
     * removed.
     */
    private NetworkObserver legacyObserver;

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private ConnectivityManager.NetworkCallback networkCallback = new ConnectivityManager.NetworkCallback() {

        @Override
        public void onAvailable(@NonNull Network network) {
            // Nothing is reported here; a connection is reported from onCapabilitiesChanged once
            // capabilities are known.
            super.onAvailable(network);
        }

        @Override
        public void onLost(@NonNull Network network) {
            super.onLost(network);
            // Reported only when no network still passes isNetworkConnected.
            if (!isNetworkConnected(appContext)) {
                notifyDisconnected();
            }
        }

        @Override
        public void onUnavailable() {
            super.onUnavailable();
            notifyDisconnected();
        }

        @Override
        public void onCapabilitiesChanged(@NonNull Network network, @NonNull NetworkCapabilities networkCapabilities) {
            super.onCapabilitiesChanged(network, networkCapabilities);
            // A network counts as connected only when it is validated and has internet, so a
            // captive portal reports disconnected unless another network is connected.
            if (networkCapabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED) &&
                    networkCapabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)) {
                // This fires on every matching capability change, so listeners can get repeated
                // onConnected calls with no onDisconnected between them.
                notifyConnected();
            } else if (!isNetworkConnected(appContext)) {
                notifyDisconnected();
            }
        }
    };

    private void notifyConnected() {
        for (NetworkObserver.NetworkListener listener : listeners) {
            listener.onConnected();
        }
    }

    private void notifyDisconnected() {
        for (NetworkObserver.NetworkListener listener : listeners) {
            listener.onDisconnected();
        }
    }

    public void addListener(Context context, NetworkObserver.NetworkListener listener) {
        // The shared callback or receiver is registered once, for the first listener.
        boolean first = listeners.isEmpty();
        // A listener that is already present is not added again, so each listener gets one call
        // per event.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
        appContext = context.getApplicationContext();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            ConnectivityManager manager = (ConnectivityManager) context.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
            if (first) {
                manager.registerNetworkCallback(new NetworkRequest.Builder().build(), networkCallback);
            }
        } else {
            if (legacyObserver == null) {
                // The legacy observer reports to every listener.
                legacyObserver = new NetworkObserver(context, new NetworkObserver.NetworkListener() {
                    @Override
                    public void onConnected() {
                        notifyConnected();
                    }

                    @Override
                    public void onDisconnected() {
                        notifyDisconnected();
                    }
                });
            }
            // Runs on every addListener call, but NetworkObserver ignores it while it is already
            // registered.
            legacyObserver.register();
        }
    }

    public void removeListener(Context context, NetworkObserver.NetworkListener listener) {
        if (listeners.contains(listener)) {
            listeners.remove(listener);
        }
        // The shared callback or receiver stays while other listeners remain.
        if (!listeners.isEmpty()) {
            return;
        }

        // Runs whenever the list is empty after removal, including when the listener was never
        // added.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            ConnectivityManager manager = (ConnectivityManager) context.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
            manager.unregisterNetworkCallback(networkCallback);
        } else {
            if (legacyObserver != null) {
                legacyObserver.unregister();
            }
            legacyObserver = null;
        }
    }

    /**
     * From Lollipop on, any qualifying network makes this true. On Marshmallow and later a network
     * needs both VALIDATED and INTERNET; before that, INTERNET alone is enough. Example: Wi-Fi
     * with INTERNET only plus validated mobile data gives true. Older releases check the active
     * NetworkInfo instead.
     */
    public boolean isNetworkConnected(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            ConnectivityManager manager = (ConnectivityManager) context.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
            Network[] networks = manager.getAllNetworks();

            boolean isConnected = false;
            for (Network network : networks) {
                NetworkCapabilities capabilities = manager.getNetworkCapabilities(network);
                if (capabilities == null) {
                    // Networks whose capabilities come back null are skipped rather than counted.
                    continue;
                }
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED) &&
                            capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)) {
                        isConnected = true;
                    }
                } else if (capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)) {
                    isConnected = true;
                }
            }
            return isConnected;
        } else {
            return isNetworkAvailable(context) && isConnected(context);
        }
    }

    private static NetworkInfo getActiveNetworkInfo(Context context) {
        // Uses the passed context directly, whereas the Lollipop path goes through the application
        // context.
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return connectivity.getActiveNetworkInfo();
    }

    private static boolean isNetworkAvailable(Context context) {
        final NetworkInfo active = getActiveNetworkInfo(context);
        return active != null && active.isAvailable();
    }

    private static boolean isConnected(Context context) {
        final NetworkInfo active = getActiveNetworkInfo(context);
        return active != null && active.isConnected();
    }
}
