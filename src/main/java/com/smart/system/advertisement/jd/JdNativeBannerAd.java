/*
 * Loads a native banner through JadNative and builds its on-screen view with JdNativeBannerView.
 * showNativeView checks the Activity, reports the request, sizes the image slot, starts timing and
 * asks the SDK for a banner. The callback passes a loaded ad to onNativeAdLoaded and an error to
 * notifyLoadFailed. onNativeAdLoaded keeps the ad for onDestroy, validates its data list and
 * renders it, failing with "adempty" when there is nothing to show.
 */
package com.smart.system.advertisement.jd;

import android.app.Activity;

import com.jd.ad.sdk.JadNative;
import com.jd.ad.sdk.core.an.JadNativeAd;
import com.jd.ad.sdk.core.an.JadNativeAdCallback;
import com.jd.ad.sdk.model.JadNativeSlot;
import com.jd.ad.sdk.model.error.JadError;
import com.smart.system.advertisement.AdPosition;
import com.smart.system.advertisement.AdProvider;
import com.smart.system.advertisement.JJAdManager;
import com.smart.system.advertisement.config.AdConfigData;
import com.smart.system.advertisement.jdnative.view.JdNativeBannerView;
import com.smart.system.advertisement.log.AdLog;
import com.smart.system.advertisement.report.AdReporter;
import com.smart.system.advertisement.util.display.DensityUtils;
import com.smart.system.advertisement.util.screen.ScreenUtils;

import java.util.Locale;

public class JdNativeBannerAd extends AdProvider {

    /**
     * The last ad returned by the SDK, kept even when it fails validation so that onDestroy can
     * still release it.
     */
    private JadNativeAd nativeAd;

    public void showNativeView(final Activity activity, final String adId, final AdConfigData mAdConfigData,
                               final JJAdManager.AdDisplayListener adDisplayListener, AdPosition adPosition) {
        AdLog.debug("JDNativeBannerAd", "showNativeView ->");
        // A destroyed Activity is reported as a failed load with code 0 before any request is
        // made.
        if (activity instanceof Activity && JJAdManager.isDestroy(activity)) {
            AdReporter.reportLoadResult(activity, mAdConfigData, adId, false, 0, "isDestory", getRequestCost());
            if (adDisplayListener != null) {
                adDisplayListener.onAdFailed(mAdConfigData, "0", "isDestory");
            }
            return;
        }

        AdReporter.reportRequest(activity, mAdConfigData, adId, 3);

        // Width falls back to the screen width in dp, and height to 100/640 of the width; for
        // example, 320 dp wide gives 50 dp.
        float width = adPosition.getWidth() != 0 ? adPosition.getWidth() : DensityUtils.px2dp(activity, ScreenUtils.getScreenWidth(activity));
        float height = adPosition.getHeight() != 0 ? adPosition.getHeight() :
                100 * width / 640;
        String mDataId = mAdConfigData.getPartnerPosId();
        JadNativeSlot slot = new JadNativeSlot.Builder()
                .setPlacementId(mDataId)
                .setImageSize(width, height) // 模板的宽高
                .setSupportDeepLink(false)  // 是否支持DeepLink
                .build();
        // Timing starts right before the SDK call, so getRequestCost in both callbacks measures
        // the request.
        markRequestStart();
        JadNative.getInstance().loadBannerAd(activity, slot, new JadNativeAdCallback() {
            @Override
            public void nativeAdDidLoad(JadNativeAd jadNativeAd) {
                AdLog.debug("JDNativeBannerAd", "nativeAdDidLoad ->");
                onNativeAdLoaded(activity, adId, mAdConfigData, jadNativeAd, adDisplayListener, adPosition);
            }

            @Override
            public void nativeAdDidFail(JadNativeAd jadNativeAd, JadError error) {
                AdLog.debug("JDNativeBannerAd", String.format(Locale.getDefault(),"nativeAdDidFail -> code= %d, msg= %s", error.getCode(), error.getMessage()));
                notifyLoadFailed(activity, adId, mAdConfigData, adDisplayListener, error.getCode(), error.getMessage());
            }
        });
        AdLog.debug("JDNativeBannerAd", "start load");
    }



    @Override
    public void onPause() {
        AdLog.debug("JDNativeBannerAd", "onPause");
    }

    @Override
    public void onResume() {
        AdLog.debug("JDNativeBannerAd", "onResume");
    }

    @Override
    public void onDestroy() {
        AdLog.debug("JDNativeBannerAd", "onDestroy ->");
        if (nativeAd != null) {
            nativeAd.destroy();
            nativeAd = null;
        }
    }

    /**
     * Reports the failure with the code turned into a string, then notifies the listener with the
     * same code and message.
     */
    private void notifyLoadFailed(Activity activity, String adId,AdConfigData mAdConfigData,
                          JJAdManager.AdDisplayListener adDisplayListener, int code, String msg) {
        AdReporter.reportLoadResult(activity, mAdConfigData, adId, false, String.valueOf(code), msg, getRequestCost());
        if (adDisplayListener != null) {
            adDisplayListener.onAdFailed(mAdConfigData, String.valueOf(code), msg);
        }
    }

    private void onNativeAdLoaded(Activity activity, String adId, AdConfigData mAdConfigData,JadNativeAd ad,
                          JJAdManager.AdDisplayListener adDisplayListener, AdPosition adPosition) {
        // Stored before the checks, so an ad that is then rejected is still destroyed by
        // onDestroy.
        this.nativeAd = ad;

        // The load is reported as a success here, before the content checks below; an empty or
        // unrenderable ad then also reports a failure through notifyLoadFailed.
        AdReporter.reportLoadResult(activity, mAdConfigData, adId, true, "0", "success", getRequestCost());

        if (!isAdValid(ad)) {
            notifyLoadFailed(activity, adId, mAdConfigData, adDisplayListener, 0, "adempty");
            return;
        }

        AdLog.debug("JDNativeBannerAd", "loadAdComplete ad num= " + ad.getDataList().size());

        // render can return null, which is handled like an empty ad.
        JdNativeBannerView view = new JdNativeBannerView(activity, mAdConfigData, adId)
                .render(ad, adDisplayListener, adPosition);
        if (view == null) {
            notifyLoadFailed(activity, adId, mAdConfigData, adDisplayListener, 0, "adempty");
            return;
        }

        if (adDisplayListener != null) {
            adDisplayListener.onAdLoaded(view);
        }
    }

    /**
     * An ad is valid only when it has a non-empty data list whose first item is non-null; only
     * that first item is checked.
     */
    private boolean isAdValid(JadNativeAd ad) {
        return ad != null
                && ad.getDataList() != null
                && !ad.getDataList().isEmpty()
                && ad.getDataList().get(0) != null;
    }

}
