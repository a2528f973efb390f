package com.smart.system.advertisement.log;

import com.smart.system.advertisement.JJAdManager;

public final class AdDebugConfig {
    private AdDebugConfig() {
    }

    /** Debug mode, as JJAdManager.setDebugModel set it. */
    public static boolean isDebug() {
        // Read on every call, so a later change to the mode takes effect at once.
        return JJAdManager.getInstance().mIsDebug;
    }
}
