package com.ximalaya.ting.android.adsdk.loader;

import android.app.Activity;
import android.os.SystemClock;

import com.ximalaya.ting.android.adsdk.bridge.AppStatusListener;
import com.ximalaya.ting.android.adsdk.loader.model.JarInfo;

/**
 * Reports SDK usage again when the app returns after more than 30 seconds in the background.
 */
public final class SdkLoader$4 implements AppStatusListener {
    final SdkLoader outer;

    public SdkLoader$4(SdkLoader outer) {
        this.outer = outer;
    }

    @Override
    public void onAppGoToForeground(Activity activity) {
        // backgroundTime stays 0 until the first background event, so the first foreground after
        // start never reports.
        if (outer.backgroundTime > 0 && SystemClock.elapsedRealtime() - outer.backgroundTime > 30_000) {
            JarInfo info = outer.getCurrentSdkInfo();
            if (info != null) {
                StatReporter.reportSdkUsage(info.sdkVersion, info.jarVersion, info.channel, !info.isLocal, true);
            }
        }
    }

    @Override
    public void onAppGoToBackground(Activity activity) {
        outer.backgroundTime = SystemClock.elapsedRealtime();
    }
}
