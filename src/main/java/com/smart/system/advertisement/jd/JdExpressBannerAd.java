/*
 * Loads one template banner through the SDK's JadBanner and hands it to the caller wrapped in a
 * JdExpressView. showBanner reports the request, sizes the slot from AdPosition or the screen, and
 * builds the banner with a callback before it starts timing and loading. The callback reports
 * load, render, click, exposure and dismiss events to AdReporter and the AdDisplayListener. The
 * banner created last is kept so onDestroy can release it, while onPause and onResume only log.
 */
package com.smart.system.advertisement.jd;

import android.app.Activity;
import android.view.View;

import com.jd.ad.sdk.imp.JadListener;
import com.jd.ad.sdk.imp.banner.JadBanner;
import com.jd.ad.sdk.work.JadPlacementParams;
import com.smart.system.advertisement.AdPosition;
import com.smart.system.advertisement.AdProvider;
import com.smart.system.advertisement.JJAdManager;
import com.smart.system.advertisement.config.AdConfigData;
import com.smart.system.advertisement.jdnative.view.JdExpressView;
import com.smart.system.advertisement.log.AdLog;
import com.smart.system.advertisement.report.AdReporter;
import com.smart.system.advertisement.util.display.DensityUtils;
import com.smart.system.advertisement.util.screen.ScreenUtils;

public class JdExpressBannerAd extends AdProvider {

    /**
     * Holds the most recent banner. A new showBanner call overwrites it, and onDestroy destroys
     * and clears it so a second destroy does nothing.
     */
    private JadBanner mBannerAd;

    public void showBanner(final Activity activity, final String adId,
                           final AdConfigData mAdConfigData, final JJAdManager.AdDisplayListener adDisplayListener
            , AdPosition adPosition) {
        AdLog.debug("JDExpressBannerAd", "showBannerView ->");
        // A destroyed Activity ends the call before any SDK work, reporting a failed load with
        // code 0 and "isDestory" to the listener.
        if (activity instanceof Activity && JJAdManager.isDestroy(activity)) {
            AdReporter.reportLoadResult(activity, mAdConfigData, adId, false, 0, "isDestory", getRequestCost());
            if (adDisplayListener != null) {
                adDisplayListener.onAdFailed(mAdConfigData, "0", "isDestory");
            }
            return;
        }
        // Created before the request so the render callback can fill it; the same container object
        // is what onAdLoaded passes out.
        final JdExpressView jdExpressView = new JdExpressView(activity, mAdConfigData, adId);

        AdReporter.reportRequest(activity, mAdConfigData, adId, 3);

        // A width of zero means unset and falls back to the full screen width, converted from px
        // to dp.
        float width = adPosition.getWidth() != 0 ? adPosition.getWidth() : DensityUtils.px2dp(activity, ScreenUtils.getScreenWidth(activity));
        // The default height keeps a 640:100 ratio; for example, a 360 dp width gives 100 * 360 /
        // 640 = 56.25 dp.
        float height = adPosition.getHeight() != 0 ? adPosition.getHeight() :
                100 * width / 640;
        String mDataId = mAdConfigData.getPartnerPosId();
        // The close button is hidden unless the config's adType is 6, as decided by
        // isAdTypeSupported.
        JadPlacementParams params = new JadPlacementParams.Builder()
                .setPlacementId(mDataId)
                .setSize(width, height)
                .setCloseHide(!isAdTypeSupported(mAdConfigData)) // 是否隐藏关闭按钮及允许倒计时到0后自动关闭
                .build();
        mBannerAd = new JadBanner(activity, params, new JadListener() {
            // A load by itself reports nothing. Success is reported only on render, because only
            // then is there a view to deliver.
            @Override
            public void onAdLoadSuccess() {
                AdLog.debug("JDExpressBannerAd", "onAdLoadSuccess ->");
            }

            @Override
            public void onAdLoadFailed(int code, String message) {
                AdLog.debug("JDExpressBannerAd", String.format("onAdLoadFailed -> code= %d, msg= %s", code, message));
                AdReporter.reportLoadResult(activity, mAdConfigData, adId, false, String.valueOf(code), message, getRequestCost());
                if (adDisplayListener != null) {
                    adDisplayListener.onAdFailed(mAdConfigData, String.valueOf(code), message);
                }
            }

            @Override
            public void onAdRenderSuccess(View view) {
                AdLog.debug("JDExpressBannerAd", "onAdRenderSuccess ->");
                // Clearing first keeps the container holding exactly one banner view, even if
                // render succeeds more than once.
                jdExpressView.removeAllViews();
                jdExpressView.addView(view);

                AdReporter.reportLoadResult(activity, mAdConfigData, adId, true, "0", "success", getRequestCost());
                if (adDisplayListener != null) {
                    adDisplayListener.onAdLoaded(jdExpressView);
                }
            }

            @Override
            public void onAdRenderFailed(int code, String message) {
                AdLog.debug("JDExpressBannerAd", "onAdRenderFailed ->");
                AdReporter.reportLoadResult(activity, mAdConfigData, adId, false, String.valueOf(code), message, getRequestCost());
                if (adDisplayListener != null) {
                    adDisplayListener.onAdFailed(mAdConfigData, String.valueOf(code), message);
                }
            }

            @Override
            public void onAdClicked() {
                AdLog.debug("JDExpressBannerAd", "onAdClicked ->");
                AdReporter.reportClick(activity, mAdConfigData, adId);
                if (adDisplayListener != null) {
                    adDisplayListener.onAdClick();
                }
            }

            @Override
            public void onAdExposure() {
                AdLog.debug("JDExpressBannerAd", "onAdExposure ->");
                AdReporter.reportExposure(activity, mAdConfigData, adId);
                if (adDisplayListener != null) {
                    adDisplayListener.onAdExposure();
                }
            }

            @Override
            public void onAdDismissed() {
                AdLog.debug("JDExpressBannerAd", "onAdDismissed ->");
                AdReporter.reportClose(activity, mAdConfigData, adId);
                if (adDisplayListener != null) {
                    adDisplayListener.onAdDismissed();
                }
            }
        });

        if (mBannerAd == null) {
            AdLog.debug("JDExpressBannerAd", "mBannerAd is null");
            return;
        }
        //加载广告
        markRequestStart();
        // markRequestStart runs just before loadAd, so getRequestCost in the callbacks measures
        // only the SDK request.
        mBannerAd.loadAd();
        AdLog.debug("JDExpressBannerAd", "start load");
    }

    @Override
    public void onPause() {
        AdLog.debug("JDExpressBannerAd", "onPause");

    }

    @Override
    public void onResume() {
        AdLog.debug("JDExpressBannerAd", "onResume");

    }

    @Override
    public void onDestroy() {
        AdLog.debug("JDExpressBannerAd", "onDestroy ->");
        if (mBannerAd != null) {
            mBannerAd.destroy();
            mBannerAd = null;
        }
    }

    /**
     * Returns true only for adType 6. A null config or any other type gives false, which leaves
     * the close button shown.
     */
    private boolean isAdTypeSupported(AdConfigData adConfigData) {
        boolean isSupport = false;
        if (adConfigData == null) {
            return false;
        }
        switch (adConfigData.adType) {
            case 6:
                isSupport = true;
                break;
        }
        return isSupport;
    }
}
