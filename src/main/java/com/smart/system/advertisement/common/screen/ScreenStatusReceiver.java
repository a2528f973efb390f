/*
 * Logs the action of every broadcast it receives; the filter it is registered with decides which
 * broadcasts arrive.
 */
package com.smart.system.advertisement.common.screen;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.smart.system.advertisement.log.AdLog;

/**
 * Logs when the screen goes on or off.
 */
public class ScreenStatusReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // valueOf logs a null action as the text "null".
        AdLog.debug("ScreenStatusReceiver", String.valueOf(intent.getAction()));
    }
}
