/*
 * Loads self-rendered native feed ads through the GDT NativeUnifiedAD API, builds a
 * NativeFeedAdView for each returned ad data, binds it, and hands the views to deliverAdViews,
 * reporting request and load results through AdReporter. loadAd stores the style flag before the
 * request, so the later onADLoaded callback builds views with it. Every returned ad data is kept
 * in adDataList. onResume walks that list to resume each ad, and onDestroy walks it to destroy
 * each one and then empties it, so the lifecycle calls cover ads from all loads since the last
 * destroy.
 */
package com.smart.system.advertisement.gdt;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.qq.e.ads.cfg.BrowserType;
import com.qq.e.ads.nativ.NativeADUnifiedListener;
import com.qq.e.ads.nativ.NativeUnifiedAD;
import com.qq.e.ads.nativ.NativeUnifiedADData;
import com.qq.e.comm.util.AdError;
import com.smart.system.advertisement.AdBaseView;
import com.smart.system.advertisement.AdPosition;
import com.smart.system.advertisement.AdProvider;
import com.smart.system.advertisement.AdRequest;
import com.smart.system.advertisement.JJAdManager;
import com.smart.system.advertisement.config.AdConfigData;
import com.smart.system.advertisement.nativeview.NativeFeedAdView;
import com.smart.system.advertisement.log.AdLog;
import com.smart.system.advertisement.report.AdReporter;

import java.util.ArrayList;
import java.util.List;

/**
 * 资讯流，消息流等原生广告
 */

public class NativeFeedAd extends AdProvider {
    private static final String logTag = "d";

    /**
     * A new loader is created on each loadAd call.
     */
    private NativeUnifiedAD nativeAd;
    private List<NativeUnifiedADData> adDataList = new ArrayList<NativeUnifiedADData>();
    private boolean adAvailable = true;
    private FeedHandler handler = new FeedHandler();
    /**
     * Set in loadAd and cleared in onDestroy; the SDK listener built in loadAd uses the method
     * parameter that shadows this field, not the field.
     */
    private JJAdManager.AdLoadListener callback;
    /**
     * Copied from loadAd's isFilter argument and passed to every NativeFeedAdView built in
     * onADLoaded.
     */
    private boolean expressStyle = false;

    @Override
    public void onPause() {
        AdLog.debug(logTag, "onPause ->");
    }

    /**
     * Destroys each held ad, then clears the list so a later onResume or onDestroy touches none of
     * them again.
     */
    @Override
    public void onDestroy() {
        AdLog.debug(logTag, "onDestroy ->");
        if (adDataList != null) {
            for (NativeUnifiedADData data : adDataList) {
                data.destroy();
                AdLog.debug(logTag, "onDestroy -> ad = " + data.getTitle());
            }
        }
        adDataList.clear();
        callback = null;
    }

    /**
     * Resumes every ad data still held, from any load since the last onDestroy.
     */
    @Override
    public void onResume() {
        AdLog.debug(logTag, "onResume ->");
        if (adDataList != null) {
            for (NativeUnifiedADData data : adDataList) {
                data.resume();
                AdLog.debug(logTag, "onResume -> ad = " + data.getTitle());
            }

        }
    }

    /**
     * Requests loadCount ads for adData.partnerPosId. Success answers through deliverAdViews and
     * failure through callback.onAdsLoaded with a null list and the SDK error code and message. A
     * finished or destroyed Activity gets code "0", message "isDestory" and no request.
     */
    public void loadAd(final Context context, final String sceneId, int loadCount, final AdConfigData adData,
                  final boolean isFilter, final JJAdManager.AdLoadListener callback, AdPosition position) {
        AdLog.debug(logTag, "GDTFeedNativeAd ->");
        if (context instanceof Activity && JJAdManager.isDestroy((Activity) context)) {
            if (callback != null) {
                callback.onAdsLoaded(null, adData, "0", "isDestory");
            }
            return;
        }
        this.expressStyle = isFilter;
        this.callback = callback;
        // Starts the timer before the request, so getRequestCost covers the whole load.
        markRequestStart();
        AdReporter.reportRequest(context, adData, sceneId, 3);
        nativeAd = new NativeUnifiedAD(context, adData.partnerPosId, new NativeADUnifiedListener() {
            // Success is reported before the list is checked, so a null list counts as a success
            // but delivers nothing and never calls the callback. For each ad data the view is
            // rendered for adData.adType, then bindAd, bindVideoAd and updateDownloadButton run in
            // that order on the same data.
            @Override
            public void onADLoaded(List<NativeUnifiedADData> list) {
                AdLog.debug(logTag, "onADLoaded ->");
                AdReporter.reportLoadResult(context, adData, sceneId, true, "0", "success", getRequestCost());
                if (null != list) {
                    adDataList.addAll(list);
                    List<AdBaseView> adList = new ArrayList<>();
                    for (NativeUnifiedADData nativeUnifiedADData : list) {
                        NativeFeedAdView view = new NativeFeedAdView(context, adData, sceneId, expressStyle);
                        view.renderAd(nativeUnifiedADData, adData.adType);
                        view.bindAd(context, nativeUnifiedADData);
                        view.bindVideoAd(nativeUnifiedADData);
                        view.updateDownloadButton(nativeUnifiedADData);
                        adList.add(view);
                        AdLog.debug(logTag, "nativeUnifiedADData patternType = " + nativeUnifiedADData.getAdPatternType());
                    }
                    AdRequest request = new AdRequest.AdRequestBuilder()
                            .setAdConfigData(adData)
                            .setPosId(sceneId)
                            .setAdPosition((AdPosition) null)
                            .setLoadListener(callback)
                            .build();
                    // The request built for delivery carries a null position, not loadAd's
                    // position argument.
                    deliverAdViews(context, request, false, adList, false, false);

                    // Logging runs after delivery and only reads the views.
                    logLoadResult(adList);
                }
            }

            @Override
            public void onNoAD(AdError error) {
                AdLog.debug(logTag, "onNoAd error code: " + error.getErrorCode() + ", error msg: " + error.getErrorMsg());
                adAvailable = false;
                AdReporter.reportLoadResult(context, adData, sceneId, false, String.valueOf(error.getErrorCode()),
                        error.getErrorMsg(), getRequestCost());
                if (null != callback) {
                    callback.onAdsLoaded(null, adData, String.valueOf(error.getErrorCode()), error.getErrorMsg());
                }
            }
        });
        // 0: 系统浏览器打开, 1: 内置浏览器打开
        if (adData.adOpenMode == 0) {
            nativeAd.setBrowserType(BrowserType.Sys);
        } else if (adData.adOpenMode == 1) {
            nativeAd.setBrowserType(BrowserType.Inner);
        }
        // The browser type is set before loadData; an adOpenMode other than 0 or 1 leaves the
        // SDK's own setting.
        nativeAd.loadData(loadCount);
    }

    /**
     * Logs the count and whether each view is VISIBLE; a null list logs nothing.
     */
    private void logLoadResult(List<AdBaseView> adList) {
        if (adList == null) {
            return;
        }
        int count = adList.size();
        AdLog.debug(logTag, "getTCFeedNativeAd loadAdSuccess ad count = " + count);
        for (int i = 0; i < count; i++) {
            AdBaseView adBaseView = adList.get(i);
            boolean isVisible = adBaseView.getVisibility() == View.VISIBLE;
            AdLog.debug(logTag, "getTCFeedNativeAd loadAdSuccess visible? = " + isVisible);
        }
    }

    private class FeedHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                List<NativeUnifiedADData> result = (List<NativeUnifiedADData>) msg.obj;
            }
        }
    }
}
