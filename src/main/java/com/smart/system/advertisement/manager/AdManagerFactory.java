package com.smart.system.advertisement.manager;

import android.content.Context;

import com.smart.system.advertisement.config.AdConfigData;

/**
 * Picks the manager of an ad source by its partner name.
 */
public final class AdManagerFactory {
    private static final AdManagerFactory INSTANCE = new AdManagerFactory();

    public static AdManagerFactory getInstance() {
        return INSTANCE;
    }

    /** The manager for the source, or null for a partner this library has no manager for. */
    public AdManagerBase getManager(AdConfigData config) {
        if (config == null || config.partnerName == null) {
            return null;
        }
        switch (config.partnerName) {
            default:
                return null;
        }
    }

    public AdManagerBase getManager(Context context, AdConfigData config) {
        AdManagerBase manager = getManager(config);
        if (manager != null && context != null && manager.appName.isEmpty()) {
            manager.appName = String.valueOf(context.getApplicationInfo().loadLabel(context.getPackageManager()));
        }
        return manager;
    }

    /** Lets every manager that has been made destroy the ads it holds. */
    public void release() {
    }
}
