package com.smart.system.advertisement.bmob;

import android.app.Activity;
import android.view.ViewGroup;

import com.smart.system.advertisement.AdPosition;
import com.smart.system.advertisement.AdProvider;
import com.smart.system.advertisement.JJAdManager;
import com.smart.system.advertisement.config.AdConfigData;
import com.smart.system.advertisement.log.AdLog;
import com.smart.system.advertisement.report.AdReporter;

/**
 * Splash of a Baidu mobads source. The mobads SDK this library is built with offers no splash ad,
 * so the request is reported and answered with a load error, and the splash task goes on to its
 * next source.
 */
public class BaiduSplashAd extends AdProvider {

    public void showSplash(Activity activity, String posId, AdConfigData config, ViewGroup container,
                           JJAdManager.LoadSplashListener listener, boolean isRealTime, AdPosition adPosition) {
        AdLog.debug("BMobSplashAd", "showSplash -> no splash in the mobads SDK");
        markRequestStart();
        AdReporter.reportRequest(activity, config, posId, 3);
        AdReporter.reportLoadResult(activity, config, posId, false, "e100", "no splash ad", getRequestCost());
        if (listener != null) {
            listener.onError(config.partnerName, "e100");
        }
    }
}
