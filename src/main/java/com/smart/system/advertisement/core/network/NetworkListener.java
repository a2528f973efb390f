package com.smart.system.advertisement.core.network;

import android.content.Context;

/**
 * Told by NetworkMonitor2 when connectivity changes: with the context and whether a network is
 * up, and as a state, 1 for connected and 0 for not.
 */
public interface NetworkListener {
    /**
     * Both defaults do nothing, so an implementer overrides only the form it needs.
     */
    default void onNetworkStateChanged(Context context, boolean isConnected) {
    }

    default void onNetworkStateChanged(int state) {
    }
}
