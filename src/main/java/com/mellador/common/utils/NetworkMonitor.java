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

import java.util.ArrayList;
import java.util.List;

/**
 * Listens through NetworkCallback on API 21+ and through NetworkObserver below that.
 */
public class NetworkMonitor {
    private static NetworkMonitor instance;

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
     * Plain list, not synchronized; callbacks iterate it on the connectivity thread while add and
     * remove may run elsewhere.
     */
    private List<NetworkObserver.NetworkListener> listeners = new ArrayList<>();

    private NetworkObserver legacyObserver;

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private ConnectivityManager.NetworkCallback networkCallback = new ConnectivityManager.NetworkCallback() {

        @Override
        public void onAvailable(@NonNull Network network) {
            // Connection is reported from onCapabilitiesChanged only after validation, not here.
            super.onAvailable(network);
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
            // captive portal reports disconnected.
            if (networkCapabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED) &&
                    networkCapabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)) {
                notifyConnected();
            } else {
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
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            ConnectivityManager manager = (ConnectivityManager) context.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
            // The same callback object is registered again on every add, even when the listener
            // was already present.
            manager.registerNetworkCallback(new NetworkRequest.Builder().build(), networkCallback);
        } else {
            if (legacyObserver == null) {
                // Only the first listener is wired to the legacy observer; later listeners get no
                // events on pre-21 devices.
                legacyObserver = new NetworkObserver(context, listener);
            }
            legacyObserver.register();
        }
    }

    public void removeListener(Context context, NetworkObserver.NetworkListener listener) {
        if (listeners.contains(listener)) {
            listeners.remove(listener);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            ConnectivityManager manager = (ConnectivityManager) context.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
            // Unregisters the shared callback, stopping events for all remaining listeners, not
            // only the removed one.
            manager.unregisterNetworkCallback(networkCallback);
        } else {
            if (legacyObserver != null) {
                legacyObserver.unregister();
            }
            legacyObserver = null;
        }
    }

    public boolean isNetworkConnected(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            ConnectivityManager manager = (ConnectivityManager) context.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
            Network[] networks = manager.getAllNetworks();

            boolean isConnected = false;
            for (Network network : networks) {
                NetworkCapabilities capabilities = manager.getNetworkCapabilities(network);
                if (capabilities == null) {
                    continue;
                }
                // Validation is checked only on API 23+; on 21-22 the internet capability alone
                // counts.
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

    private static NetworkInfo getActiveNetworkInfo2(Context context) {
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return connectivity.getActiveNetworkInfo();
    }

    private static boolean isNetworkAvailable(Context context) {
        final NetworkInfo active = getActiveNetworkInfo2(context);
        return active != null && active.isAvailable();
    }

    private static boolean isConnected(Context context) {
        final NetworkInfo active = getActiveNetworkInfo2(context);
        return active != null && active.isConnected();
    }
}
