package com.ximalaya.ting.android.adsdk.bridge;

import android.app.Activity;

/** Told when the app moves between foreground and background (AppStatusMonitor). */
public interface AppStatusListener {
    /**
     * Each call carries the activity involved in the switch.
     */
    void onAppGoToForeground(Activity activity);

    void onAppGoToBackground(Activity activity);
}
