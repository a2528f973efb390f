/*
 * A single broadcast receiver watches connectivity changes and passes each real change to the
 * registered listeners. register(Context) must be called before any broadcast arrives. Each
 * broadcast re-checks availability through NetworkUtils and compares it with the last state seen.
 * Only a change is forwarded, and each listener gets both callbacks, the boolean one first.
 */
package com.smart.system.advertisement.core.network;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import com.smart.system.advertisement.util.net.NetworkUtils;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Watches connectivity broadcasts and tells the registered listeners when the network comes up or
 * goes down.
 */
public final class NetworkMonitor2 extends BroadcastReceiver {
    /**
     * Created eagerly, so every caller shares one receiver, one listener list and one remembered
     * state.
     */
    private static final NetworkMonitor2 INSTANCE = new NetworkMonitor2();
    /**
     * The copy-on-write list lets listeners be added while onReceive is iterating, without a
     * concurrent modification error.
     */
    private final List<NetworkListener> listeners = new CopyOnWriteArrayList<>();
    /**
     * Null until the first broadcast, so the first broadcast is always forwarded, whichever state
     * it reports.
     */
    private Boolean lastConnected;
    private boolean registered;

    public static NetworkMonitor2 getInstance() {
        return INSTANCE;
    }

    /**
     * The flag keeps the receiver from being registered twice. The application context is used so
     * registration does not depend on the caller's activity, and unregister reaches the same
     * context.
     */
    public synchronized void register(Context context) {
        if (!registered) {
            registered = true;
            context.getApplicationContext().registerReceiver(this, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        }
    }

    public synchronized void unregister(Context context) {
        if (registered) {
            registered = false;
            context.getApplicationContext().unregisterReceiver(this);
        }
    }

    /**
     * Adding the same listener twice is ignored, so it is never told of one change twice.
     */
    public void register(NetworkListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        boolean connected = NetworkUtils.isNetworkAvailable(context);
        // A repeated broadcast with an unchanged state, such as connected then connected, stops
        // here.
        if (lastConnected != null && lastConnected == connected) {
            return;
        }
        lastConnected = connected;
        for (NetworkListener listener : listeners) {
            listener.onNetworkStateChanged(context, connected);
            listener.onNetworkStateChanged(connected ? 1 : 0);
        }
    }
}
