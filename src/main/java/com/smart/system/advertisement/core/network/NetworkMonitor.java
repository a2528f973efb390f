/*
 * Fans network state changes out to the app's listeners from a single process-wide instance. start
 * registers this object with NetworkMonitor2 and then passes it the application context, and it
 * does so only once. Changes then arrive through onNetworkStateChanged, which forwards them to
 * every listener in the order they were added.
 */
package com.smart.system.advertisement.core.network;

import android.content.Context;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Passes NetworkMonitor2's changes on to OnNetworkChangeListeners once started.
 */
public final class NetworkMonitor implements NetworkListener {
    /**
     * volatile makes the double-checked creation in getInstance see a fully built object.
     */
    private static volatile NetworkMonitor instance;
    private final Context context;
    private final List<OnNetworkChangeListener> listeners = new CopyOnWriteArrayList<>();
    private boolean started;

    public interface OnNetworkChangeListener {
        void onNetworkChanged(Context context, boolean isConnected);
    }

    private NetworkMonitor(Context context) {
        // Only the application context is kept, so passing an Activity does not keep that Activity
        // alive.
        this.context = context.getApplicationContext();
    }

    /**
     * The first caller's context is the one kept; later contexts are ignored.
     */
    public static NetworkMonitor getInstance(Context context) {
        if (instance == null) {
            synchronized (NetworkMonitor.class) {
                if (instance == null) {
                    instance = new NetworkMonitor(context);
                }
            }
        }
        return instance;
    }

    /**
     * synchronized together with the started flag, so repeated calls register only once.
     */
    public synchronized void start() {
        if (!started) {
            started = true;
            NetworkMonitor2.getInstance().register(this);
            NetworkMonitor2.getInstance().register(context);
        }
    }

    public void addListener(OnNetworkChangeListener listener) {
        // Listeners already present, by equals, are skipped; the copy-on-write list lets one be
        // added during a dispatch.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    @Override
    public void onNetworkStateChanged(Context context, boolean isConnected) {
        // Forwards the context it was given, not the stored application context.
        for (OnNetworkChangeListener listener : listeners) {
            listener.onNetworkChanged(context, isConnected);
        }
    }
}
