/*
 * Loads a template feed ad through the SDK's JadFeed and delivers it to an AdLoadListener as a
 * one-element list of AdBaseView. showFeedView checks the Activity, reports the request, sizes the
 * slot and builds the feed with a callback before starting the load. The callback sends load and
 * render failures to notifyFailed and render success to notifySuccess, which wraps the rendered
 * view in a JdExpressView. Clicks and exposures are only reported, while a dismiss also informs
 * the listener and removes the view. The latest JadFeed is kept so onDestroy can release it.
 */
package com.smart.system.advertisement.jd;

import android.app.Activity;
import android.view.View;

import com.jd.ad.sdk.imp.JadListener;
import com.jd.ad.sdk.imp.feed.JadFeed;
import com.jd.ad.sdk.work.JadPlacementParams;
import com.smart.system.advertisement.AdBaseView;
import com.smart.system.advertisement.AdPosition;
import com.smart.system.advertisement.AdProvider;
import com.smart.system.advertisement.JJAdManager;
import com.smart.system.advertisement.config.AdConfigData;
import com.smart.system.advertisement.jdnative.view.JdExpressView;
import com.smart.system.advertisement.log.AdLog;
import com.smart.system.advertisement.report.AdReporter;
import com.smart.system.advertisement.util.display.DensityUtils;
import com.smart.system.advertisement.util.screen.ScreenUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class JdExpressFeedAd extends AdProvider {

    /**
     * Holds the latest feed ad. Each showFeedView call replaces it, and onDestroy clears it after
     * destroying so the destroy is not repeated.
     */
    private JadFeed mFeedAd;

    @Override
    public void onResume() {
        AdLog.debug("JDExpressFeedAd", "onResume");
    }

    @Override
    public void onPause() {
        AdLog.debug("JDExpressFeedAd", "onPause");
    }

    @Override
    public void onDestroy() {
        AdLog.debug("JDExpressFeedAd", "onDestroy ->");
        if (mFeedAd != null) {
            mFeedAd.destroy();
            mFeedAd = null;
        }
    }

    public void showFeedView(final Activity activity, final String adId, final AdConfigData mAdConfigData,
                             final int count, final JJAdManager.AdLoadListener adLoadListener, AdPosition adPosition) {
        AdLog.debug("JDExpressFeedAd", "showFeedView ->");
        // A destroyed Activity returns early: it reports a failed load and calls onAdsLoaded with
        // a null list and code 0, the same callback used for real failures.
        if (activity instanceof Activity && JJAdManager.isDestroy(activity)) {
            AdReporter.reportLoadResult(activity, mAdConfigData, adId, false, 0, "isDestory", getRequestCost());
            if (adLoadListener != null) {
                adLoadListener.onAdsLoaded(null, mAdConfigData, "0", "isDestory");
            }
            return;
        }

        // Built before the request so the success and dismiss paths of the callback act on the
        // same container.
        final JdExpressView jdExpressView = new JdExpressView(activity, mAdConfigData, adId);

        AdReporter.reportRequest(activity, mAdConfigData, adId, 3);

        // A width of zero means unset and falls back to the screen width in dp. The default height
        // below divides it by 1.7; for example, 360 dp wide gives about 211.8 dp.
        float width = adPosition.getWidth() != 0 ? adPosition.getWidth() : DensityUtils.px2dp(activity, ScreenUtils.getScreenWidth(activity));
        //高宽比 1.7
        float height = adPosition.getHeight() != 0 ? adPosition.getHeight() : width / 1.7f;
        AdLog.debug("JDExpressFeedAd", String.format(Locale.getDefault(), "width= %f dp, height= %f dp", width, height));
        String mDataId = mAdConfigData.getPartnerPosId();
        // Deep links are enabled, and the close button is always shown for feed ads, whatever the
        // adType.
        JadPlacementParams params = new JadPlacementParams.Builder()
                .setPlacementId(mDataId)
                .setSize(width, height)
                .setSupportDeepLink(true)
                .setCloseHide(false) // 是否隐藏关闭按钮及允许倒计时到0后自动关闭
                .build();
        mFeedAd = new JadFeed(activity, params, new JadListener() {
            @Override
            public void onAdLoadSuccess() {
                AdLog.debug("JDExpressFeedAd", "onAdLoadSuccess ->");
            }

            @Override
            public void onAdLoadFailed(int code, String message) {
                AdLog.debug("JDExpressFeedAd", String.format("onAdLoadFailed -> code= %d, msg= %s", code, message));
                notifyFailed(activity, adId, mAdConfigData, code, message, adLoadListener);
            }

            @Override
            public void onAdRenderSuccess(View view) {
                AdLog.debug("JDExpressFeedAd", "onAdRenderSuccess ->");
                notifySuccess(activity, adId, mAdConfigData, view, jdExpressView, adLoadListener);
            }

            @Override
            public void onAdRenderFailed(int code, String message) {
                AdLog.debug("JDExpressFeedAd", "onAdRenderFailed ->");
                notifyFailed(activity, adId, mAdConfigData, code, message, adLoadListener);
            }

            // Clicks and exposures go only to AdReporter; the AdLoadListener gets no callback for
            // them.
            @Override
            public void onAdClicked() {
                AdLog.debug("JDExpressFeedAd", "onAdClicked ->");
                AdReporter.reportClick(activity, mAdConfigData, adId);
            }

            @Override
            public void onAdExposure() {
                AdLog.debug("JDExpressFeedAd", "onAdExposure ->");
                AdReporter.reportExposure(activity, mAdConfigData, adId);
            }

            @Override
            public void onAdDismissed() {
                AdLog.debug("JDExpressFeedAd", "onAdDismissed ->");
                AdReporter.reportClose(activity, mAdConfigData, adId);
                // On close the container view is passed to onAdClose; the null check on
                // jdExpressView can never fail, since it is assigned before the callback is
                // created.
                if (adLoadListener != null && jdExpressView != null)
                    adLoadListener.onAdClose(jdExpressView);
                if (jdExpressView != null && jdExpressView.getFeedViewOperateListener() != null) {
                    // 关闭的时候，直接移除操作界面
                    jdExpressView.getFeedViewOperateListener().onRemoveView();
                }
            }
        });

        if (mFeedAd == null) {
            AdLog.debug("JDExpressFeedAd", "mFeedAd is null");
            return;
        }
        //加载广告
        markRequestStart();
        // markRequestStart comes right before loadAd, so getRequestCost covers only the SDK
        // request.
        mFeedAd.loadAd();
        AdLog.debug("JDExpressFeedAd", "start load");
    }

    /**
     * Reports a failed load with the SDK code as a string, then calls onAdsLoaded with a null
     * list, which is how callers learn of a failure.
     */
    private void notifyFailed(Activity activity, String adId, AdConfigData mAdConfigData,
                              int code, String message, JJAdManager.AdLoadListener adLoadListener) {
        AdReporter.reportLoadResult(activity, mAdConfigData, adId, false, String.valueOf(code), message, getRequestCost());
        if (adLoadListener != null) {
            adLoadListener.onAdsLoaded(null, mAdConfigData, String.valueOf(code), message);
        }
    }

    /**
     * A null rendered view becomes a failure with code 0 and "adempty". Otherwise success is
     * reported, the view is rendered into the container, and a list holding just that container is
     * delivered.
     */
    private void notifySuccess(Activity activity, String adId, AdConfigData mAdConfigData,
                               View view, JdExpressView jdExpressView, JJAdManager.AdLoadListener adLoadListener) {
        if (view == null) {
            AdLog.debug("JDExpressFeedAd", "adView null");
            notifyFailed(activity, adId, mAdConfigData, 0, "adempty", adLoadListener);
            return;
        }

        AdReporter.reportLoadResult(activity, mAdConfigData, adId, true, "0", "success", getRequestCost());
        List<AdBaseView> adBaseViews = new ArrayList<>();
        jdExpressView.renderView(view);
        adBaseViews.add(jdExpressView);

        if (adLoadListener != null) {
            adLoadListener.onAdsLoaded(adBaseViews, mAdConfigData, "0", "success");
        }

    }

}
