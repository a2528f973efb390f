/*
 * Makes one banner request to the ad SDK per call and turns each returned ad into an
 * ExpressBannerAdView. A request from a destroyed Activity fails at once. Otherwise it is reported
 * and sent with a slot built from the config's partner position id and style and the position's
 * height. Errors and empty results are reported and passed to the listener's onAdFailed. On
 * success the load result is reported with the first ad's cp value, which is also stored on the
 * config, and each ad is rendered into its own view. The views signal loaded through the display
 * listener when rendering succeeds.
 */
package com.smart.system.advertisement.express;

import android.app.Activity;
import android.content.Context;

import com.smart.jjadsdk.JJAdNative;
import com.smart.jjadsdk.JJAdSDk;
import com.smart.jjadsdk.JJAdSlot;
import com.smart.jjadsdk.JJExpressAd;
import com.smart.system.advertisement.AdPosition;
import com.smart.system.advertisement.AdProvider;
import com.smart.system.advertisement.JJAdManager;
import com.smart.system.advertisement.config.AdConfigData;
import com.smart.system.advertisement.log.AdLog;
import com.smart.system.advertisement.report.AdReporter;

import java.util.ArrayList;
import java.util.List;

/**
 * Cached by ExpressAdManager under a partnerPosId and reused for later banner loads at that id.
 */
public class ExpressBannerLoader extends AdProvider {
    private static final String logTag = "";


    /**
     * Set by onDestroy; none of the code here reads it before a load.
     */
    boolean destroyed = false;

    @Override
    public void onPause() {

    }

    @Override
    public void onResume() {

    }

    /**
     * Destroys the shared JJAdNative from JJAdSDk.getJJAdNative, not an object owned by this
     * loader alone.
     */
    @Override
    public void onDestroy() {
        destroyed = true;
        JJAdNative jjAdNative = JJAdSDk.getJJAdNative();
        jjAdNative.destroy();
    }

    /**
     * adCount and isExpress are accepted but not used in building the request. The slot always
     * asks for width 0 and the position's height. adPosition must be non-null, since its size is
     * read in the first log line.
     */
    public void loadBannerAd(Context context, String fromId, int adCount, AdConfigData adConfigData, boolean isExpress, JJAdManager.AdDisplayListener loadListener, AdPosition adPosition) {
        AdLog.debug(logTag, "loadExpressListAd -> adPosition= " + adPosition.getWidth() + ", height= " + adPosition.getHeight());
        // Only an Activity context is checked for destruction. A non-Activity context goes
        // straight on to the request.
        if (context instanceof Activity) {
            if (JJAdManager.isDestroy((Activity) context)) {
                if (loadListener != null) {
                    loadListener.onAdFailed(adConfigData, "0", "isDestory");
                }
                return;
            }
        }
        // The request is reported before the SDK call, so every load that gets past the destroy
        // check is counted even if the SDK never calls back.
        AdReporter.reportRequest(context, adConfigData, fromId, 3);

        //设置广告流位的配置
        JJAdSlot adSlot = new JJAdSlot.Builder()
                .setSlotSid(adConfigData.partnerPosId)
                .setAdStyle(adConfigData.partnerType)
                .setWidth(0)
                .setHeight(adPosition.getHeight())
                .build();
        //获取JJAdNative对象,用于调用广告请求接口
        JJAdNative jjAdNative = JJAdSDk.getJJAdNative();
        //调用横幅模板广告异步请求接口
        jjAdNative.loadJJExpressBannerAd(adSlot, context, new JJAdNative.JJExpressAdListener() {
            // SDK errors are reported with the SDK's code and message and the request cost, then
            // passed to the listener as a string code.
            @Override
            public void onError(int code, String message) {
                AdLog.debug(logTag, "onError -> code= " + code + ", msg= " + message);
                AdReporter.reportLoadResult(context, adConfigData, fromId, false, code, message, getRequestCost());
                if (loadListener != null) {
                    loadListener.onAdFailed(adConfigData, String.valueOf(code), message);
                }
            }


            @Override
            public void onJJExpressAdLoaded(List<JJExpressAd> list) {
                AdLog.debug(logTag, "onNativeExpressAdLoad ->");
                // A null or empty list counts as failure with code 0 and message "no data", both
                // in the report and for the listener.
                if (list == null || list.isEmpty()) {
                    AdLog.debug(logTag, "onNativeExpressAdLoad --> empty datas");
                    AdReporter.reportLoadResult(context, adConfigData, fromId, false, 0, "no data", getRequestCost());
                    if (loadListener != null) {
                        loadListener.onAdFailed(adConfigData, "0", "no data");
                    }
                    return;
                }
                // Success is reported once per response, using the first ad's cp. The same value
                // is written onto the shared config, overwriting any earlier value.
                AdReporter.reportLoadResult(context, adConfigData, fromId, true, String.valueOf(0), "success", getRequestCost(), list.get(0).getAdCp());
                adConfigData.mJJAPICp = list.get(0).getAdCp();

                List<ExpressBannerAdView> adViews = new ArrayList<>();
                // Each ad gets its own view. A config whose getAdType returns 6 passes true as the
                // render flag, any other type passes false.
                for (JJExpressAd expressAd : list) {
                    ExpressBannerAdView adView = new ExpressBannerAdView(context, adConfigData, fromId);
                    boolean layout = adConfigData.getAdType() == 6;
                    ExpressBannerAdView bannerAdView = adView.showExpressAd(expressAd, loadListener, layout);
                    if (bannerAdView != null) {
                        AdLog.debug(logTag, "on ExpFeedAdLoaded: success");
                        adViews.add(bannerAdView);
                        AdLog.debug(logTag, "on ExpFeedAdLoaded: successend");
                    }
                }
            }
        });
    }
}
