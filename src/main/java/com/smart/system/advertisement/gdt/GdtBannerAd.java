/*
 * Loads and reports one GDT banner at a time. loadAd refuses a destroyed Activity, starts the
 * request timer, reports the request, then builds a fresh UnifiedBannerView, destroying the
 * previous one, wraps it in a BannerAdView and starts the load. The SDK callbacks report load
 * result, exposure, close and click and forward them to the display listener; on a received ad the
 * container is passed to deliverAd. onDestroy destroys the current banner, while pause and resume
 * only log.
 */
package com.smart.system.advertisement.gdt;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.qq.e.ads.banner2.UnifiedBannerADListener;
import com.qq.e.ads.banner2.UnifiedBannerView;
import com.qq.e.comm.util.AdError;
import com.smart.system.advertisement.AdPosition;
import com.smart.system.advertisement.AdProvider;
import com.smart.system.advertisement.AdRequest;
import com.smart.system.advertisement.JJAdManager;
import com.smart.system.advertisement.config.AdConfigData;
import com.smart.system.advertisement.nativeview.BannerAdView;
import com.smart.system.advertisement.log.AdLog;
import com.smart.system.advertisement.report.AdReporter;

import java.util.HashMap;
import java.util.Map;

public class GdtBannerAd extends AdProvider {
    private static final String TAG = "b";
    /**
     * The most recent banner; each load replaces it.
     */
    private UnifiedBannerView bannerView;
    /**
     * onADReceive reads this field when it fires, so it delivers whichever container the latest
     * createBannerView built.
     */
    private BannerAdView bannerContainer;

    @Override
    public void onPause() {
        AdLog.debug(TAG, "onPause ->");
    }

    @Override
    public void onResume() {
        AdLog.debug(TAG, "onResume ->");
    }

    @Override
    public void onDestroy() {
        AdLog.debug(TAG, "onDestroy ->");
        if (bannerView != null) {
            bannerView.destroy();
        }
    }

    public void loadAd(Context context, String posId, AdConfigData config, JJAdManager.AdDisplayListener listener, AdPosition adPosition, boolean isFull) {
        if (context instanceof Activity) {
            // Only an Activity context is checked; a destroyed one fails with code 0 before any
            // request is reported.
            boolean isDestroy = JJAdManager.isDestroy((Activity) context);
            if (isDestroy) {
                if (listener != null) {
                    listener.onAdFailed(config, "0", "isDestory");
                }
                return;
            }
        }
        // Starts the timer that getRequestCost reads in the onNoAD and onADReceive response reports.
        markRequestStart();
        AdReporter.reportRequest(context, config, posId, 3);
        // The context must be an Activity; any other type throws ClassCastException at this cast.
        final Activity activity = (Activity) context;

        UnifiedBannerView bv = createBannerView(activity, posId, config, listener);
        // The outcome arrives through the listener callbacks built in createBannerView.
        bv.loadAD();
    }

    private UnifiedBannerView createBannerView(final Activity activity, final String posId, final AdConfigData config, final JJAdManager.AdDisplayListener listener) {
        // The previous banner is destroyed before the field is replaced, since this field is the
        // only reference onDestroy can reach.
        if (bannerView != null) {
            bannerView.destroy();
        }
        Map<String, String> map = new HashMap<String, String>();
        map.put("tag_b1", "value_b1");
        map.put("tag_b2", "value_b2");
        // The SDK is given config.partnerPosId as its placement id, while posId, the app-side id,
        // goes only into reports.
        bannerView = new UnifiedBannerView(activity, config.partnerPosId, new UnifiedBannerADListener() {
            @Override
            public void onNoAD(AdError adError) {
                AdLog.debug(TAG, String.format("onNoAD, code: %d, msg: %s", adError.getErrorCode(), adError.getErrorMsg()));
                AdReporter.reportLoadResult(activity, config, posId, false, String.valueOf(adError.getErrorCode()),
                        adError.getErrorMsg(), getRequestCost());
                if (listener != null) {
                    listener.onAdFailed(config, String.valueOf(adError.getErrorCode()), adError.getErrorMsg());
                }
            }

            @Override
            public void onADReceive() {
                AdLog.debug(TAG, "onADReceive");
                AdReporter.reportLoadResult(activity, config, posId, true, "0", "success", getRequestCost());
                // The request carries no AdPosition, and deliverAd receives bannerContainer as the
                // view to show.
                AdRequest adRequest = new AdRequest.AdRequestBuilder()
                        .setAdConfigData(config).setPosId(posId).setAdPosition((AdPosition) null).setDisplayListener(listener).build();
                deliverAd(activity, adRequest, false, bannerContainer, null, false, false);
            }

            @Override
            public void onADExposure() {
                AdLog.debug(TAG, "onADExposure");
                AdReporter.reportExposure(activity, config, posId);
                if (listener != null) {
                    listener.onAdExposure();
                }
            }

            @Override
            public void onADClosed() {
                AdLog.debug(TAG, "onADClosed");
                AdReporter.reportClose(activity, config, posId);
                if (listener != null) {
                    listener.onAdDismissed();
                }
            }

            // The leave-application and overlay callbacks only log.
            @Override
            public void onADLeftApplication() {
                AdLog.debug(TAG, "onADLeftApplication");
            }

            @Override
            public void onADOpenOverlay() {
                AdLog.debug(TAG, "onADOpenOverlay");
            }

            @Override
            public void onADCloseOverlay() {
                AdLog.debug(TAG, "onADCloseOverlay");
            }

            @Override
            public void onADClicked() {
                // getExt may return null, in which case an empty click URL is logged.
                AdLog.debug(TAG, "onADClicked : " + (bannerView.getExt() != null ? bannerView.getExt().get("clickUrl") : ""));
                AdReporter.reportClick(activity, config, posId);
                if (listener != null) {
                    listener.onAdClick();
                }
            }
        }, map);
        // The container is created before loadAD is called, so it exists by the time onADReceive
        // reads it.
        bannerContainer = new BannerAdView(activity, config, posId);
        bannerContainer.setAdView(bannerView);
        bannerContainer.setVisibility(View.VISIBLE);
        return bannerView;
    }
}
