/*
 * Requests one native banner ad from the TT ad SDK and wraps the first ad returned in a
 * NativeAdWrapper bound to the caller's listener. Each outcome is reported with its request cost
 * through AdReporter before that listener is notified. The TTAdNative loader is created once in
 * the constructor and reused by every loadBannerAd call. onDestroy sets the loader to null, so
 * loadBannerAd must only be called before onDestroy. onResume and onPause only log.
 */
package com.smart.system.advertisement.express2;

import android.app.Activity;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTNativeAd;
import com.smart.system.advertisement.AdProvider;
import com.smart.system.advertisement.JJAdManager;
import com.smart.system.advertisement.config.AdConfigData;
import com.smart.system.advertisement.feed.NativeAdWrapper;
import com.smart.system.advertisement.log.AdLog;
import com.smart.system.advertisement.report.AdReporter;

import java.util.List;

/**
 * 应用内Banner
 */
public class BannerAd2 extends AdProvider {
    private static final String TAG = "l";

    private TTAdNative adNative;

    public BannerAd2(Activity activity) {
        // The loader comes from the shared manager returned by TTSdkHelper; the activity given
        // here only creates it, while loadBannerAd uses its own activity argument for reports and
        // for the wrapper.
        adNative = TTSdkHelper.getAdManager().createAdNative(activity);
    }

    /**
     * 加载应用内banner
     */
    public void loadBannerAd(final Activity activity, final String posId, final AdConfigData adConfigData, final JJAdManager.AdDisplayListener listener) {
        AdLog.debug(TAG, "loadBannerAd ->");

        // The slot is chosen by the partner position id from the config, not by posId, which goes
        // only into reports and the wrapper; it asks for one banner-type ad with a 600x257 image.
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(adConfigData.getPartnerPosId())
                .setSupportDeepLink(true)
                .setImageAcceptedSize(600, 257)
                .setNativeAdType(AdSlot.TYPE_BANNER)
                .setAdCount(1)
                .build();
        // Starts the timer read by getRequestCost in both callbacks, so it must run before
        // loadNativeAd.
        markRequestStart();
        adNative.loadNativeAd(adSlot, new TTAdNative.NativeAdListener() {

            @Override
            public void onError(int code, String message) {
                AdLog.debug(TAG, "onError -> code= " + code + ", msg= " + message);

                // The SDK's numeric code goes into the report as is and reaches the listener as a
                // string.
                AdReporter.reportLoadResult(activity,adConfigData,posId,false,code,message,getRequestCost());
                if (listener != null) {
                    listener.onAdFailed(adConfigData, String.valueOf(code), message);
                }
            }

            @Override
            public void onNativeAdLoad(List<TTNativeAd> list) {

                AdLog.debug(TAG, "onNativeAdLoad -> " +(list == null));

                // A null or empty list, or a null first element, counts as no fill and is reported
                // as a failure with code 0; any ads after the first are ignored.
                if(list == null || list.isEmpty() || list.get(0) == null){
                    AdReporter.reportLoadResult(activity,adConfigData,posId,false,0,"no data", getRequestCost());
                    if (listener != null) {
                        listener.onAdFailed(adConfigData, String.valueOf(0), "no data");
                    }
                    return;
                }
                NativeAdWrapper bannerView = new NativeAdWrapper(activity, adConfigData, posId);
                // Success is reported before binding, so the cost covers only the time up to this
                // callback.
                AdReporter.reportLoadResult(activity,adConfigData,posId,true,0,"success",getRequestCost());
                //展示广告，并传入广告展现监听器
                bannerView.bindNativeAd(list.get(0),listener);

                // onAdLoaded fires right after show is called, whatever show does with the ad.
                if (listener != null) {
                    listener.onAdLoaded(bannerView);
                }

                AdLog.debug(TAG, "onNativeAdLoad end");

            }
        });
    }

    @Override
    public void onResume() {
        AdLog.debug(TAG, "onResume ->");
    }

    @Override
    public void onPause() {
        AdLog.debug(TAG, "onPause ->");
    }

    @Override
    public void onDestroy() {
        AdLog.debug(TAG, "onDestroy ->");
        adNative = null;

    }
}
