/*
 * Loads one banner through the SDK's BannerAd, wraps the SDK's ad view in an ExpressBannerView and
 * hands it to the shared delivery path once the SDK reports the ad ready. Each load releases the
 * previous BannerAd first, so a provider holds at most one. The SDK callbacks become reports of
 * the request, load result, exposure, click and close, and calls on the display listener.
 */
package com.smart.system.advertisement.oppo;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.heytap.msp.mobad.api.ad.BannerAd;
import com.heytap.msp.mobad.api.listener.IBannerAdListener;
import com.smart.system.advertisement.AdPosition;
import com.smart.system.advertisement.AdProvider;
import com.smart.system.advertisement.AdRequest;
import com.smart.system.advertisement.JJAdManager;
import com.smart.system.advertisement.config.AdConfigData;
import com.smart.system.advertisement.log.AdLog;
import com.smart.system.advertisement.express.banner.ExpressBannerView;
import com.smart.system.advertisement.report.AdReporter;
import com.smart.system.advertisement.statistics.UploadStatisticsManager;

public class OppoExpressBannerAd extends AdProvider {
    /**
     * Set only when the SDK returns an ad view; it is delivered on ready and destroyed on close.
     */
    private ExpressBannerView expressAdView;
    /**
     * Replaced on each load; the previous one is destroyed first by releaseAd.
     */
    private BannerAd bannerAd;

    @Override
    public void onPause() {
    }

    /**
     * Frees the SDK banner only; the wrapper view is destroyed in the close callback.
     */
    @Override
    public void onDestroy() {
        if (bannerAd != null) {
            bannerAd.destroyAd();
        }
    }

    @Override
    public void onResume() {

    }

    /**
     * 加载横幅广告
     *
     * @param context         上下文
     * @param fromId          广告策略ID
     * @param data            广告策略对应参数
     * @param displayListener 广告显示结果的回调
     * @param positionId      广告位置信息
     */
    public void loadExpressAd(final Context context, final String fromId, final AdConfigData data, final JJAdManager.AdDisplayListener displayListener, final AdPosition positionId, boolean needRecycle) {
        AdLog.debug("OppoExpressBannerAd", "loadExpressAd ->");
        // The destroyed-activity check runs before the Activity type check, and both fail with
        // code "0" and return before any request is reported.
        if (context instanceof Activity && JJAdManager.isDestroy((Activity) context)) {
            if (displayListener != null) {
                displayListener.onAdFailed(data, "0", "isDestory");
            }
            return;
        }
        if (!(context instanceof Activity)) {
            if (displayListener != null) {
                displayListener.onAdFailed(data, "0", "context is must activity");
            }
            return;
        }
        final Activity activity = (Activity) context;

        releaseAd();
        // Tag 3 is the same tag the feed provider reports for a load that is neither a preload nor
        // a cache retry.
        AdReporter.reportRequest(context, data, fromId, 3);

        bannerAd = new BannerAd(activity, data.partnerPosId);
        bannerAd.setAdListener(new IBannerAdListener() {
            @Override
            public void onAdFailed(String s) {

            }

            @Override
            public void onAdClick() {
                AdReporter.reportClick(context, data, fromId);
            }

            @Override
            public void onAdReady() {
                // Reported as code "0" with the elapsed time from getRequestCost.
                AdReporter.reportLoadResult(context, data, fromId, true, "0", "success", getRequestCost());
                AdRequest adRequest = new AdRequest.AdRequestBuilder()
                        .setAdConfigData(data)
                        .setPosId(fromId)
                        .setAdPosition(positionId)
                        .setDisplayListener(displayListener)
                        .build();
                deliverAd(context, adRequest, false, expressAdView, null, false, false);
            }

            // The numeric code is turned into a string for both the report and the listener.
            @Override
            public void onAdFailed(int code, String msg) {
                AdReporter.reportLoadResult(context, data, fromId, false, code + "", msg, getRequestCost());
                if (displayListener != null) {
                    displayListener.onAdFailed(data, code + "", msg);
                }

            }

            @Override
            public void onAdShow() {
                AdReporter.reportExposure(context, data, fromId);
            }

            // In order: report the close, tell the listener it was dismissed, upload pending
            // statistics, then destroy the wrapper view.
            @Override
            public void onAdClose() {
                AdReporter.reportClose(context, data, fromId);
                if (displayListener != null) {
                    displayListener.onAdDismissed();
                }

                UploadStatisticsManager.getInstance(context).uploadIfNeeded();
                if (expressAdView != null) {
                    expressAdView.onDestroy();
                }
            }
        });

        // The view is taken after the listener is set and before loadAd, so it already exists when
        // onAdReady delivers it.
        View view = bannerAd.getAdView();

        if (view != null) {
            expressAdView = new ExpressBannerView(context, data, fromId);
            expressAdView.setAdView(view);
        }

        bannerAd.loadAd();
    }

    /** Drops the ad of an earlier load before a new one starts. */
    private void releaseAd() {
        if (bannerAd != null) {
            bannerAd.destroyAd();
            bannerAd = null;
        }
    }
}
