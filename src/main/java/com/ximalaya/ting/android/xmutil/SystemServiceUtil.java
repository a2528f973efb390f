package com.ximalaya.ting.android.xmutil;

import android.content.Context;
import android.os.PowerManager;

/**
 * Typed access to system services.
 */
public final class SystemServiceUtil {

    private SystemServiceUtil() {
    }

    public static PowerManager getPowerManager(Context context) {
        return context == null ? null : (PowerManager) context.getSystemService(Context.POWER_SERVICE);
    }
}
