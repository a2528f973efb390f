package com.smart.system.advertisement.task;

import android.content.Context;

import com.smart.system.advertisement.AdPosition;
import com.smart.system.advertisement.JJAdManager;

/**
 * Banner ad, strategy 3 (parallel): every source is asked at once and the first to load is shown.
 */
public class BannerTertiaryTask extends BannerPrimaryTask {
    public BannerTertiaryTask(Context context, String userId, String posId, JJAdManager.AdEventListener listener, AdPosition adPosition) {
        // There is no preload listener and no preloading. The last argument is the parallel flag,
        // so every source is asked at once.
        super(context, userId, posId, listener, null, adPosition, false, true);
    }
}
