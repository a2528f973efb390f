/*
 * Stand-in for the reward-video ad SDK (an ad service isn't rebuilt): its set-up with the app's ids.
 */
package com.xmlywind.windad;

import android.content.Context;

public class WindAds {
    private static final WindAds INSTANCE = new WindAds();
    private boolean started;

    public static WindAds sharedAds() {
        return INSTANCE;
    }

    public boolean startWithOptions(Context context, WindAdOptions options) {
        started = context != null && options != null;
        return started;
    }

    public boolean isStarted() {
        return started;
    }
}
