package com.smart.system.advertisement.common.util;

import android.content.Context;

/**
 * Identifiers of this app as the ad host sees it.
 */
public final class AppInfoUtils {
    private AppInfoUtils() {
    }

    /** The app id the ad host knows this app by: its package name. */
    public static String getAppId(Context context) {
        return context.getPackageName();
    }
}
