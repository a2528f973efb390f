/*
 * Loads one template-rendered ad sized for an interstitial position, wraps it in an
 * ExpressBannerAdView, renders it and hands the view to the caller's listener. The request and its
 * result are reported through AdReporter. Each delivered view is kept as a weak reference in
 * adViews, so onDestroy can destroy whichever views are still alive and then empty the list. The
 * loader is created in the constructor and set to null by onDestroy, so loadExpressInterAd must be
 * called before onDestroy. The destroyed flag set there changes only the message of later success
 * reports.
 */
package com.smart.system.advertisement.express2;

import android.app.Activity;
import android.content.Context;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.smart.system.advertisement.AdBaseView;
import com.smart.system.advertisement.AdPosition;
import com.smart.system.advertisement.AdProvider;
import com.smart.system.advertisement.JJAdManager;
import com.smart.system.advertisement.config.AdConfigData;
import com.smart.system.advertisement.feed.ExpressBannerAdView;
import com.smart.system.advertisement.log.AdLog;
import com.smart.system.advertisement.report.AdReporter;
import com.smart.system.advertisement.util.display.DensityUtils;
import com.smart.system.advertisement.util.screen.ScreenUtils;

import java.lang.ref.WeakReference;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

/**
 * ExpressInterAd 适用于插屏广告
 */
public class ExpressInterAd extends AdProvider{

    private TTAdNative ttAdNative;
    private boolean destroyed = false;
    /**
     * Weak references let a view be collected once the caller drops it; the list is wrapped with
     * Collections.synchronizedList, so single add and clear calls from load callbacks and from
     * onDestroy are synchronized.
     */
    List<WeakReference<AdBaseView>> adViews = Collections.synchronizedList(new LinkedList<WeakReference<AdBaseView>>());

    public ExpressInterAd(Context context) {
        AdLog.debug("TTExpressInterAd", "TTExpressInterAd");
        destroyed = false;
        ttAdNative = TTSdkHelper.getAdManager().createAdNative(context);
    }
    @Override
    public void onResume() {
        AdLog.debug("TTExpressInterAd", "onResume ->");
    }

    @Override
    public void onPause() {
        AdLog.debug("TTExpressInterAd", "onPause ->");
    }

    @Override
    public void onDestroy() {
        AdLog.debug("TTExpressInterAd", "onDestroy ->");
        destroyed = true;

        if(ttAdNative != null){
            ttAdNative = null;
        }
        // Each still-reachable view is destroyed and every reference cleared before the list is
        // emptied, so a second onDestroy call finds nothing to do.
        if(!adViews.isEmpty()){
            for(final WeakReference<AdBaseView> wrefView : adViews){
                if(wrefView != null){
                    AdLog.debug("TTExpressInterAd", "onDestroy call");
                    AdBaseView adView = wrefView.get();
                    if(adView != null){
                        adView.onDestroy();
                    }
                    wrefView.clear();
                }
            }
            adViews.clear();
        }
    }

    public void loadExpressInterAd(final Context context, final String posId,
                                   final AdConfigData adConfigData, final JJAdManager.AdDisplayListener listener /* 返回广告的监听 */, AdPosition adPosition) {
        AdLog.debug("TTExpressInterAd", "loadExpressInterAd ->");
        // Only an Activity context is checked: if JJAdManager.isDestroy reports it gone, the
        // listener gets code "0" and nothing is requested or reported, while any other context
        // skips this check.
        if (context instanceof Activity) {
            boolean needClose = JJAdManager.isDestroy( ((Activity) context));
            if (needClose) {
                if (listener != null) {
                    listener.onAdFailed(adConfigData, "0", "isDestory");
                }
                return;
            }
        }

        // Width comes from adPosition when nonzero; otherwise the shorter screen side in pixels is
        // converted to dp, e.g. a 1080x2340 screen gives 1080 px passed to px2dp. Height is taken
        // from adPosition as is, even when 0.
        int widthDp ;
        int heightDp = adPosition.getHeight();
        if(adPosition.getWidth() != 0){
            widthDp = adPosition.getWidth();
        }else {
            widthDp = DensityUtils.px2dp(context,calculateMinWidth(context));
        }

        // The request is reported before the slot is built, so it is counted even when the load
        // later fails.
        AdReporter.reportRequest(context,adConfigData,posId, 3);

        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(adConfigData.getPartnerPosId())
                .setSupportDeepLink(true)
                .setImageAcceptedSize(640, 320)
                .setExpressViewAcceptedSize(widthDp, heightDp)
                .setAdCount(1)
                .build();
        //请求广告
        markRequestStart();
        // markRequestStart just above starts the timer that getRequestCost reads in both callbacks
        // below.
        ttAdNative.loadNativeExpressAd(adSlot, new TTAdNative.NativeExpressAdListener() {
            @Override
            public void onError(int code, String message) {
                AdLog.debug("TTExpressInterAd", "onError -> code= " + code + ", msg= " + message);
                AdReporter.reportLoadResult(context,adConfigData,posId,false,code,message,getRequestCost());
                if (listener != null) {
                    listener.onAdFailed(adConfigData, String.valueOf(code), message);
                }
            }

            @Override
            public void onNativeExpressAdLoad(List<TTNativeExpressAd> ads) {
                AdLog.debug("TTExpressInterAd", "onNativeExpressAdLoad ->");
                // A null or empty list is a no-fill failure with code 0; otherwise only the first
                // ad is used.
                if (ads == null || ads.isEmpty()) {
                    AdLog.debug("TTExpressInterAd", "onNativeExpressAdLoad --> empty datas");
                    AdReporter.reportLoadResult(context,adConfigData,posId,false,0,"no data", getRequestCost());
                    if (listener != null) {
                        listener.onAdFailed(adConfigData, String.valueOf(0), "no data");
                    }
                } else {
                    TTNativeExpressAd ad = ads.get(0);
                    ExpressBannerAdView tmpADView = new ExpressBannerAdView(context, adConfigData, posId);
                    tmpADView.bindExpressAd(true, ad, listener);
                    // An express ad draws its view only once rendered.
                    ad.render();
                    if (tmpADView == null) {
                        AdReporter.reportLoadResult(context,adConfigData,posId,false,3,"adempty",getRequestCost());
                        if (listener != null) {
                            listener.onAdFailed(adConfigData, String.valueOf(0), "adempty");
                        }
                    } else {
                        // This check only changes the reported message: the load still counts as a
                        // success, and the view is still tracked and passed to onAdLoaded.
                        if (destroyed) {
                            AdReporter.reportLoadResult(context,adConfigData,posId,true,0,"activity is destory", getRequestCost());
                        } else {
                            AdReporter.reportLoadResult(context,adConfigData,posId,true,0,"success", getRequestCost());
                        }
                        // The view is tracked whether or not a listener exists, so onDestroy can
                        // destroy it later.
                        adViews.add(new WeakReference<AdBaseView>(tmpADView));
                        if (listener != null) {
                            listener.onAdLoaded(tmpADView);
                        }
                    }
                }
            }
        });
    }

    /**
     * 计算最小宽度
     */
    private int calculateMinWidth(Context context) {
        // Taking the smaller of screen width and height gives the same result in either
        // orientation, e.g. 1080 and 2340 give 1080.
        int min = Math.min(ScreenUtils.getScreenWidth(context),ScreenUtils.getScreenHeight(context));
        AdLog.debug("TTExpressInterAd", "min width = " + min);
        return min;
    }
}
