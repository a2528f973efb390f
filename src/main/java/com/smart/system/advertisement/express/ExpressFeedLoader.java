/*
 * Makes one feed request to the ad SDK per call and hands the caller a list of ExpressFeedAdView
 * objects through the listener's onAdsLoaded. Every outcome goes through that one method. A
 * destroyed Activity, an SDK error or an empty result sends a null list with a code and message,
 * and success sends the views with code 0. Each attempt that passes the destroy check is reported
 * as a request, then as a load result with its cost, and on success the first ad's cp is stored on
 * the config.
 */
package com.smart.system.advertisement.express;

import android.app.Activity;
import android.content.Context;

import com.smart.jjadsdk.JJAdNative;
import com.smart.jjadsdk.JJAdSDk;
import com.smart.jjadsdk.JJAdSlot;
import com.smart.jjadsdk.JJExpressAd;
import com.smart.system.advertisement.AdBaseView;
import com.smart.system.advertisement.AdPosition;
import com.smart.system.advertisement.AdProvider;
import com.smart.system.advertisement.JJAdManager;
import com.smart.system.advertisement.config.AdConfigData;
import com.smart.system.advertisement.log.AdLog;
import com.smart.system.advertisement.report.AdReporter;

import java.util.ArrayList;
import java.util.List;

/**
 * Cached by ExpressAdManager per partnerPosId and reused across feed loads for that id.
 */
public class ExpressFeedLoader extends AdProvider {
    private static final String logTag = "";

    /**
     * Set by onDestroy but not read anywhere in this class.
     */
    private boolean destroyed = false;

    /**
     * adCount, isExpress and adPosition are accepted, but the slot carries only the partner
     * position id and style, so the count and size are left to the SDK.
     */
    public void loadFeedAd(Context context, String fromId, int adCount, AdConfigData adConfigData, boolean isExpress, JJAdManager.AdLoadListener loadListener, AdPosition adPosition) {
        // A destroyed Activity yields a null list with code 0, without reporting a request. A
        // non-Activity context skips this check.
        if (context instanceof Activity) {
            if (JJAdManager.isDestroy((Activity) context)) {
                if (loadListener != null) {
                    loadListener.onAdsLoaded(null, adConfigData, "0", "isDestory");
                }
                return;
            }
        }
        // Counted before the SDK call, so the request report exists even if no callback follows.
        AdReporter.reportRequest(context, adConfigData, fromId, 3);

        //设置广告流位的配置
        JJAdSlot adSlot = new JJAdSlot.Builder()
                .setSlotSid(adConfigData.partnerPosId)
                .setAdStyle(adConfigData.partnerType)
                .build();
        //获取JJAdNative对象,用于调用广告请求接口
        JJAdNative jjAdNative = JJAdSDk.getJJAdNative();
        //调用信息流模板广告异步请求接口
        jjAdNative.loadJJExpressFeedAd(adSlot, context, new JJAdNative.JJExpressAdListener() {
            // Failure is signalled with a null list plus the SDK's code as a string. Callers must
            // check for null before using the list.
            @Override
            public void onError(int code, String message) {
                AdLog.debug(logTag, "onError -> code= " + code + ", msg= " + message);
                AdReporter.reportLoadResult(context, adConfigData, fromId, false, code, message, getRequestCost());
                if (loadListener != null) {
                    loadListener.onAdsLoaded(null, adConfigData, String.valueOf(code), message);
                }
            }


            @Override
            public void onJJExpressAdLoaded(List<JJExpressAd> list) {
                AdLog.debug(logTag, "onNativeExpressAdLoad ->");
                // Null and empty responses are treated the same: failure report, code 0, message
                // "no data", and a null list.
                if (list == null || list.isEmpty()) {
                    AdLog.debug(logTag, "onNativeExpressAdLoad --> empty datas");
                    AdReporter.reportLoadResult(context, adConfigData, fromId, false, 0, "no data", getRequestCost());
                    if (loadListener != null) {
                        loadListener.onAdsLoaded(null, adConfigData, "0", "no data");
                    }
                    return;
                }
                // One success report per response, tagged with the first ad's cp. That cp is then
                // copied onto the shared config object, replacing any earlier value.
                AdReporter.reportLoadResult(context, adConfigData, fromId, true, String.valueOf(0), "success", getRequestCost(), list.get(0).getAdCp());
                adConfigData.mJJAPICp = list.get(0).getAdCp();

                List<AdBaseView> adViews = new ArrayList<>();
                // One view per ad. Views are created in list order, so the delivered list keeps
                // the SDK's order.
                for (JJExpressAd expressAd : list) {
                    ExpressFeedAdView adView = new ExpressFeedAdView(context, adConfigData, fromId);
                    // A null ad in the response gives a null return and is left out. The delivered
                    // list can therefore be shorter than the SDK's list, and even empty.
                    ExpressFeedAdView feedAdView = adView.showFeedAd(expressAd, loadListener);
                    if (feedAdView != null) {
                        AdLog.debug(logTag, "on ExpFeedAdLoaded: success");
                        adViews.add(feedAdView);
                        AdLog.debug(logTag, "on ExpFeedAdLoaded: successend");
                    }
                }
                // Views are delivered right away, before any render callback; the feed view
                // ignores render results, so a view may arrive before it is drawn.
                if (loadListener != null) {
                    loadListener.onAdsLoaded(adViews, adConfigData, String.valueOf(0), "success");
                }
            }
        });
    }


    @Override
    public void onPause() {

    }

    @Override
    public void onResume() {

    }

    /**
     * Destroys the JJAdNative from the shared SDK accessor, the same one the banner loader
     * destroys.
     */
    @Override
    public void onDestroy() {
        destroyed = true;
        JJAdNative jjAdNative = JJAdSDk.getJJAdNative();
        jjAdNative.destroy();
    }
}
