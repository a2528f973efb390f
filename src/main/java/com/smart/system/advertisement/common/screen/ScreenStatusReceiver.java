package com.smart.system.advertisement.common.screen;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.smart.system.advertisement.log.AdLog;

/**
 * Notes when the screen goes on or off.
 */
public class ScreenStatusReceiver extends BroadcastReceiver {
    private static boolean sScreenOn = true;

    public static boolean isScreenOn() {
        return sScreenOn;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        sScreenOn = !Intent.ACTION_SCREEN_OFF.equals(intent.getAction());
        AdLog.debug("ScreenStatusReceiver", "screen on = " + sScreenOn);
    }
}
