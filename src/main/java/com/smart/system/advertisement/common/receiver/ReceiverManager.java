/*
 * A single process-wide receiver for package-added broadcasts that logs each installed package's
 * data string; it is registered once, on the application context.
 */
package com.smart.system.advertisement.common.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.smart.system.advertisement.log.AdLog;

/**
 * Listens for app installs, so that installs started from an ad are logged.
 */
public final class ReceiverManager extends BroadcastReceiver {
    private static volatile ReceiverManager instance;
    private boolean registered;

    /**
     * Double-checked locking on the volatile field creates one instance; the context is not used.
     */
    public static ReceiverManager getInstance(Context context) {
        if (instance == null) {
            synchronized (ReceiverManager.class) {
                if (instance == null) {
                    instance = new ReceiverManager();
                }
            }
        }
        return instance;
    }

    public synchronized void register(Context context) {
        if (registered) {
            return;
        }
        // The flag turns later calls into no-ops, so the receiver is never registered twice.
        registered = true;
        IntentFilter filter = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
        // ACTION_PACKAGE_ADDED intents carry a package: URI, so the filter needs that scheme to
        // match them.
        filter.addDataScheme("package");
        context.getApplicationContext().registerReceiver(this, filter);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        AdLog.debug("ReceiverManager", "installed: " + intent.getDataString());
    }
}
