/*
 * Holds the global debug switch; the private setter keeps HybridLog output in step with it.
 */
package com.ximalaya.ting.android.adsdk.hybridview;

public final class DebugFlags {

    public static boolean debug = false;

    private static void setDebug(boolean isDebug) {
        debug = isDebug;
        HybridLog.enabled = isDebug;
    }

    private static boolean isDebug() {

        return debug;
    }
}
