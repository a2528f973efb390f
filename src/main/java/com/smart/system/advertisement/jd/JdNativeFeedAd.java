/*
 * Requests one JD native feed ad and turns it into a rendered feed view for the caller's load
 * listener. show() checks the activity, works out an image size in dp, reports the request, marks
 * the request start and starts an asynchronous load. The SDK callback then goes to onAdLoaded or
 * onAdFailed, which report the load result with getRequestCost() and call listener.onAdsLoaded.
 * The loaded ad is kept in nativeAd until onDestroy releases it.
 */
package com.smart.system.advertisement.jd;

import android.app.Activity;

import com.jd.ad.sdk.JadNative;
import com.jd.ad.sdk.core.an.JadNativeAd;
import com.jd.ad.sdk.core.an.JadNativeAdCallback;
import com.jd.ad.sdk.model.JadNativeSlot;
import com.jd.ad.sdk.model.error.JadError;
import com.smart.system.advertisement.AdBaseView;
import com.smart.system.advertisement.AdPosition;
import com.smart.system.advertisement.AdProvider;
import com.smart.system.advertisement.JJAdManager;
import com.smart.system.advertisement.config.AdConfigData;
import com.smart.system.advertisement.jdnative.view.JdNativeFeedView;
import com.smart.system.advertisement.log.AdLog;
import com.smart.system.advertisement.report.AdReporter;
import com.smart.system.advertisement.util.display.DensityUtils;
import com.smart.system.advertisement.util.screen.ScreenUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 *  Feed信息流
 */
public class JdNativeFeedAd extends AdProvider {

    /**
     * Last ad delivered by the SDK. It is set in onAdLoaded even when it then fails validation, so
     * onDestroy still destroys it.
     */
    private JadNativeAd nativeAd;

    @Override
    public void onResume() {
        AdLog.debug("JDNativeFeedAd", "onResume");
    }

    @Override
    public void onPause() {
        AdLog.debug("JDNativeFeedAd", "onPause");
    }

    @Override
    public void onDestroy() {
        AdLog.debug("JDNativeFeedAd", "onDestroy ->");
        // The null check lets onDestroy run before any ad has loaded, or a second time, without
        // touching a destroyed ad.
        if (nativeAd != null) {
            nativeAd.destroy();
            nativeAd = null;
        }
    }

    public void show(final Activity activity, final String fromId,
                     final AdConfigData config, final JJAdManager.AdLoadListener listener, final AdPosition position) {
        AdLog.debug("JDNativeFeedAd", "showNativeView ->");
        // The instanceof test also rejects a null activity, which then skips this early exit. A
        // destroyed activity gets a failed load report with code 0 and a null ad list, and no
        // request is made.
        if (activity instanceof Activity && JJAdManager.isDestroy(activity)) {
            AdReporter.reportLoadResult(activity, config, fromId, false, 0, "isDestory", getRequestCost());
            if (listener != null) {
                listener.onAdsLoaded(null, config, String.valueOf(0), "isDestory");
            }
            return;
        }

        float width, height;
        // A zero dimension in the position means unset. Without a width, the screen width
        // converted to dp is used. Without a height, a 1.7:1 ratio is applied, so a width of 360
        // dp gives a height of about 211.8 dp.
        if (0 != position.getWidth()) {
            width = position.getWidth();
        } else {
            width = DensityUtils.px2dp(activity, (float) ScreenUtils.getScreenWidth(activity));
        }
        if (0 != position.getHeight()) {
            height = position.getHeight();
        } else {
            height = width * 1.0f / 1.7f;//默认宽高比
        }

        AdLog.debug("JDNativeFeedAd", String.format(Locale.getDefault(),
                "width= %f dp, height= %f dp", width, height));
        AdReporter.reportRequest(activity, config, fromId, 3);

        final String partnerPosId = config.getPartnerPosId();
        JadNativeSlot slot = new JadNativeSlot.Builder()
                .setPlacementId(partnerPosId)
                .setImageSize(width, height)
                .setSupportDeepLink(false)
                .build();
        // Marked just before loadFeedAd so that getRequestCost() in either callback measures from
        // the start of the SDK load.
        markRequestStart();
        JadNative.getInstance().loadFeedAd(activity, slot, new JadNativeAdCallback() {
            @Override
            public void nativeAdDidLoad(JadNativeAd jadNativeAd) {
                AdLog.debug("JDNativeFeedAd", "nativeAdDidLoad ->");
                onAdLoaded(activity, fromId, config, jadNativeAd, listener, position);
            }

            @Override
            public void nativeAdDidFail(JadNativeAd jadNativeAd, JadError jadError) {
                AdLog.debug("JDNativeFeedAd", String.format(Locale.getDefault(),
                        "nativeAdDidFail -> code= %d, msg= %s", jadError.getCode(), jadError.getMessage()));
                onAdFailed(activity, fromId, config,
                        jadError.getCode(), jadError.getMessage(), listener);
            }
        });
        AdLog.debug("JDNativeFeedAd", "start load");
    }

    /**
     * Shared failure path: reports the error code and message with the elapsed cost, then hands
     * the listener a null list with the same code and message.
     */
    private void onAdFailed(final Activity activity, final String fromId, final AdConfigData config,
                            final int errCode, final String errMsg, final JJAdManager.AdLoadListener listener) {
        AdReporter.reportLoadResult(activity, config, fromId, false, String.valueOf(errCode), errMsg, getRequestCost());
        if (listener != null) {
            listener.onAdsLoaded(null, config, String.valueOf(errCode), errMsg);
        }
    }

    /**
     * Validates the first material item, reports success, then renders it into a JdNativeFeedView.
     * The success report is sent before rendering, so if render returns null (for example, no
     * image URL) the listener still gets code 0 and "success" with an empty list.
     */
    private void onAdLoaded(final Activity activity, final String fromId, final AdConfigData config,
                            final JadNativeAd nativeAd, final JJAdManager.AdLoadListener listener, AdPosition position) {
        this.nativeAd = nativeAd;

        if (!isAdValid(nativeAd)) {
            onAdFailed(activity, fromId, config, 0, "adempty", listener);
            return;
        }

        AdReporter.reportLoadResult(activity, config, fromId, true, String.valueOf(0), "success", getRequestCost());
        List<AdBaseView> adList = new ArrayList<>();
        AdLog.debug("JDNativeFeedAd", "loadAdComplete ad num= " + nativeAd.getDataList().size());

        JdNativeFeedView feedView = new JdNativeFeedView(activity, config, fromId).render(nativeAd, listener, position);
        if (feedView != null) {
            adList.add(feedView);
        }
        if (listener != null) {
            listener.onAdsLoaded(adList, config, String.valueOf(0), "success");
        }
    }

    /**
     * Only the first element is checked, because the view renders only item 0. A list of [null,
     * item] counts as invalid.
     */
    private boolean isAdValid(JadNativeAd nativeAd) {
        return !(nativeAd == null || nativeAd.getDataList() == null
                || nativeAd.getDataList().isEmpty() || nativeAd.getDataList().get(0) == null);
    }

}
