/*
 * Loads one interstitial express ad through the TTAdNative SDK, renders it, and then either shows
 * it in the host Activity or stores it in AdCache. A shown request goes loadAd, then the cache
 * check, then loadExpressAd; a successful load goes through onAdsLoaded to bindAdListener, which
 * renders the ad and decides in onRenderSuccess whether to show or cache it. Failures go through
 * onLoadFailed, which reports them and then notifies the listener, retries, or stays silent
 * depending on the request mode. The destroyed flag, hostContext, expressAd, the inherited loading
 * flag and the download flags are instance state shared by all these callbacks. onDestroy ends the
 * instance: it drops the SDK loader and destroys the last bound ad.
 */
package com.smart.system.advertisement.express2;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.DislikeInfo;
import com.bytedance.sdk.openadsdk.FilterWord;
import com.bytedance.sdk.openadsdk.PersonalizationPrompt;
import com.bytedance.sdk.openadsdk.TTAdConstant;
import com.bytedance.sdk.openadsdk.TTAdDislike;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAppDownloadListener;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.smart.system.advertisement.AdBaseView;
import com.smart.system.advertisement.AdCache;
import com.smart.system.advertisement.AdCache.CacheEntry;
import com.smart.system.advertisement.AdPosition;
import com.smart.system.advertisement.AdProvider;
import com.smart.system.advertisement.AdRequest;
import com.smart.system.advertisement.AdRequest.AdRequestBuilder;
import com.smart.system.advertisement.JJAdManager;
import com.smart.system.advertisement.JJAdManager.AdDisplayListener;
import com.smart.system.advertisement.config.AdConfigData;
import com.smart.system.advertisement.feed.DislikeDialog;
import com.smart.system.advertisement.feed.DislikeDialog.DislikeItemClickListener;
import com.smart.system.advertisement.feed.DislikeDialog.PersonalizationClickListener;
import com.smart.system.advertisement.log.AdLog;
import com.smart.system.advertisement.report.AdReporter;
import com.smart.system.advertisement.statistics.UploadStatisticsManager;
import com.smart.system.advertisement.util.display.DensityUtils;
import com.smart.system.advertisement.util.screen.ScreenUtils;
import com.smart.system.advertisement.stats.exposure.AdExposureStats;

import java.util.List;

/**
 * Provider for interstitial express ads, whose ad type is the SDK's TTNativeExpressAd; cache
 * lookup, delivery, retry and request timing come from inherited AdProvider helpers.
 */
public class ExpressInterstitialAd extends AdProvider<TTNativeExpressAd> {

    private static final String tag = "c";

    /**
     * Application context, used for click and exposure reports so they do not depend on the host
     * page still existing.
     */
    private Context appContext;
    /**
     * Set by onDestroy, and also when a load finishes after the host Activity is destroyed; while
     * true, a rendered ad is cached instead of shown and load reports use kind 3.
     */
    private boolean destroyed;
    private TTAdNative mTTAdNative;
    /**
     * Only used for showing when it is an Activity; onDestroy clears it.
     */
    private Context hostContext;//主页面上下文
    /**
     * Written by the download callbacks and reset to false whenever a new ad is bound.
     */
    boolean downloadComplete = false;
    /**
     * Set on the first click; download start, finish and install reports are sent only when it is
     * true.
     */
    boolean adClicked = false;
    /**
     * Lets handleDownloadClick report a download start once; it is cleared there and set again on
     * pause or failure, so a resumed download reports again.
     */
    private boolean downloadTipEnabled = true;

    /**
     * Last ad bound by bindAdListener, kept so onDestroy can destroy it.
     */
    private TTNativeExpressAd expressAd;

    /**
     * The SDK loader is built from the given context, while appContext keeps only its application
     * context.
     */
    public ExpressInterstitialAd(Context context) {
        AdLog.debug(tag, "TTExpressInterAd");
        destroyed = false;
        mTTAdNative = TTSdkHelper.getAdManager().createAdNative(context);
        appContext = context.getApplicationContext();
    }

    /**
     * loadExpressAd calls mTTAdNative, so no load may start after this runs.
     */
    @Override
    public void onDestroy() {
        AdLog.debug(tag, "onDestroy ->");
        destroyed = true;
        if (mTTAdNative != null) {
            mTTAdNative = null;
        }
        if (expressAd != null) {
            expressAd.destroy();
        }
        hostContext = null;
    }

    @Override
    public void onPause() {
        AdLog.debug(tag, "onPause ->");
    }

    @Override
    public void onResume() {
        AdLog.debug(tag, "onResume ->");
    }

    /**
     * Precondition: adList is not empty, because only the first ad is used. renderSuccess is
     * inverted into bUseCache: loadExpressAd passes true, so a fresh ad gets bUseCache false and
     * goes through rendering. A caller passing false marks an ad that is already rendered, which
     * bindAdListener shows directly.
     */
    @Override
    public void onAdsLoaded(List<TTNativeExpressAd> adList, Context context, AdRequest adRequest, boolean renderSuccess, boolean cached, boolean isPreLoad) {
        final int index=0;
        bindAdListener(adList.get(index),adRequest.getDisplayListener(),context, adRequest.getPosId(),adRequest.getAdConfigData(), adRequest.getAdPosition(), cached, isPreLoad,!renderSuccess);
    }

    /**
     * The index argument is ignored, and cached becomes loadExpressAd's fromCache flag.
     */
    @Override
    public void loadAds(AdRequest adRequest,Context context,int index,boolean cached,boolean isPreLoad){
        loadExpressAd(context, adRequest.getPosId(), adRequest.getAdConfigData(), adRequest.getDisplayListener(), adRequest.getAdPosition(), cached, isPreLoad);
    }

    /**
     * Entry point for a request that should end with a visible ad; it serves from cache first and
     * only then loads from the network.
     */
    public void loadAd(final Context context, final String fromId, final AdConfigData adConfigData, final AdDisplayListener listener, final AdPosition position) {
        // A destroyed host Activity fails the request at once with code "0" and no report.
        if (context instanceof Activity && JJAdManager.isDestroy((Activity) context)) {
            if (listener != null) {
                listener.onAdFailed(adConfigData, "0", "isDestory");
            }
            return;
        }
        // Set before the cache lookup so that a cached ad can be shown in this page.
        hostContext = context;
        final AdRequest adRequest = new AdRequestBuilder().setAdConfigData(adConfigData).setPosId(fromId).setAdPosition(position).setDisplayListener(listener).build();
        // A cache hit ends the request here, and no network load is made.
        if (loadFromCache(context,1,adConfigData,adRequest)){
            return;
        }

        //入参直接返了，不走下面
        if (adConfigData.immedidateReturn==1){
            // Fails as a direct request with code 50000 without any network call, so onLoadFailed
            // notifies onAdFailed and schedules a retry unless destroyed.
            onLoadFailed(50000,"There is no cache，immedidateReturn",context, adConfigData, fromId, listener, position, false,false);
            return;
        }

        // Direct load, with fromCache and isPreLoad both false, so the ad is shown once rendered.
        loadExpressAd(context, fromId, adConfigData, listener, position, false,false);
    }

    /**
     * fromCache marks a refill of the cache and isPreLoad a preload; with both false the loaded ad
     * is shown. Every result arrives asynchronously through the listener below.
     */
    private void loadExpressAd(Context context, String fromId, AdConfigData adConfigData,
                               AdDisplayListener listener, AdPosition position,boolean fromCache,boolean isPreLoad){
        // loading marks a cache refill or preload in flight. It is cleared in onLoadFailed on
        // failure.
        if (fromCache||isPreLoad) {
            loading = true;
        }
        hostContext = context;
        // The request report's last argument is 1 for a cache refill, 2 for a preload and 3 for a
        // direct load.
        if (fromCache){
            AdReporter.reportRequest(context, adConfigData, fromId, 1);
        }else if(isPreLoad){
            AdReporter.reportRequest(context, adConfigData, fromId, 2);
        }else{
            AdReporter.reportRequest(context, adConfigData, fromId, 3);
        }
        // A width of 0 from the position means no size was given. The default is 80% of the
        // shorter screen side, converted from pixels to dp. For example, a 1080 px side at
        // density 3 gives 864 px, which is 288 dp.
        int mExpressViewWidth;
        if (position.getWidth() != 0) {
            mExpressViewWidth = position.getWidth();
        } else {
            // getMinWidth returns pixels, which the next line scales and converts to dp.
            int minWidth = getMinWidth(context);
            mExpressViewWidth = DensityUtils.px2dp(context, (float) (minWidth*0.8));
        }

        int mExpressViewHeight;
        if (position.getHeight() != 0) {
            mExpressViewHeight = position.getHeight();
        } else {
            // With no explicit height, the height is 1.5 times the width. For example, a width of
            // 288 dp gives a height of 432 dp.
            mExpressViewHeight = (int)(1.5f*mExpressViewWidth);
        }

        AdLog.debug(tag, "loadExpressInterAd ->w=" + mExpressViewWidth + "h=" + mExpressViewHeight);
        // Requests exactly one ad with deep links allowed, at the dp size computed above.
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(adConfigData.getPartnerPosId())
                .setSupportDeepLink(true)
                .setExpressViewAcceptedSize(mExpressViewWidth, mExpressViewHeight)
                .setAdCount(1)
                .build();

        // Called right before the request so that getRequestCost, read in both callbacks, covers
        // this load.
        markRequestStart();
        // Both callbacks run after this method returns, so destroyed can change in between.
        mTTAdNative.loadInteractionExpressAd(adSlot, new TTAdNative.NativeExpressAdListener() {
            @Override
            public void onError(int code, String message) {
                AdLog.debug(tag, "onError -> code= " + code + ", msg= " + message);
                onLoadFailed(code, message,context, adConfigData, fromId, listener, position, fromCache,isPreLoad);
            }

            @Override
            public void onNativeExpressAdLoad(List<TTNativeExpressAd> list) {
                AdLog.debug(tag, "onNativeExpressAdLoad ->");
                // A null or empty result counts as a failure with code 0.
                if (list == null || list.isEmpty()) {
                    AdLog.debug(tag, "onNativeExpressAdLoad --> empty datas");
                    onLoadFailed(0, "no data",context, adConfigData, fromId, listener, position, fromCache,isPreLoad);
                    return;
                }
                // Report kinds are chosen in the order destroyed, then preload, then cache refill.
                // For example, a preload that finishes after onDestroy is reported as kind 3, not
                // 2.
                if (destroyed) {
                    AdReporter.reportLoadResult(context, adConfigData, fromId, true, "0", "success", getRequestCost(), true,3);
                }else if (isPreLoad) {
                    AdReporter.reportLoadResult(context, adConfigData, fromId, true, "0", "success", getRequestCost(), true,2);
                } else if (fromCache) {
                    AdReporter.reportLoadResult(context, adConfigData, fromId, true, "0", "success", getRequestCost(), true,1);
                } else {
                    AdReporter.reportLoadResult(context, adConfigData, fromId, true, "0", "success", getRequestCost());
                }
                // If the host Activity went away during the load, marking destroyed makes
                // onRenderSuccess cache the ad instead of showing it.
                if (context != null && context instanceof Activity && JJAdManager.isDestroy((Activity) context)) {
                    destroyed = true;
                }
                AdRequest adRequest = new AdRequestBuilder().setAdConfigData(adConfigData).setPosId(fromId).setAdPosition(position).setDisplayListener(listener).build();
                // Passing renderSuccess as true leads to bUseCache false, so the new ad is
                // rendered before it is shown or cached.
                onAdsLoaded(list, context, adRequest, true,fromCache,isPreLoad);
            }
        });
    }

    /**
     * Reports a failed load using the same kind order as the success path, then acts by mode. A
     * cache refill ends with onAdFinished(false), a preload ends silently, and a direct load gets
     * onAdFailed plus a retry while not destroyed.
     */
    private void onLoadFailed(int code,  String message, Context context, AdConfigData adConfigData, String fromId,
                              AdDisplayListener listener, AdPosition position, boolean fromCache,boolean isPreLoad) {

        if (destroyed) {
            AdReporter.reportLoadResult(context, adConfigData, fromId, false, String.valueOf(code), message, getRequestCost(), true,3);
        }else if (isPreLoad){
            AdReporter.reportLoadResult(context, adConfigData, fromId, false, String.valueOf(code), message, getRequestCost(), true,2);
        } else if (fromCache) {
            AdReporter.reportLoadResult(context, adConfigData, fromId, false, String.valueOf(code), message, getRequestCost(),true,1);
        } else {
            AdReporter.reportLoadResult(context, adConfigData, fromId, false, String.valueOf(code), message, getRequestCost());
        }

        // This must run before handleLoadFailure below, which receives the updated loading
        // value.
        if (fromCache||isPreLoad) {
            loading = false;
        }
        // fromCache is checked before isPreLoad, so a request with both flags set is treated as a
        // cache refill.
        if (fromCache) {
            if (listener != null) {
                listener.onAdFinished(false, adConfigData, String.valueOf(code), message);
            }
        } else if (!isPreLoad) {
            if (listener != null) {
                listener.onAdFailed(adConfigData, String.valueOf(code), message);
            }
            if (!destroyed) {
                AdRequest adRequest = new AdRequestBuilder().setAdConfigData(adConfigData).setPosId(fromId).setAdPosition(position).setDisplayListener(listener).build();
                // Passes the current loading flag; for a direct load it is left unchanged above
                // and reflects any refill or preload still running.
                retryLoad(context,adRequest,loading);
            }
        }

    }

    /**
     * Returns the shorter screen side in pixels; for example, a 1080 by 2340 screen gives 1080.
     */
    private int getMinWidth(Context context) {
        int screenHeight =  ScreenUtils.getScreenHeight(context);
        int screenWidth = ScreenUtils.getScreenWidth(context);
        int minWidth = Math.min(screenHeight, screenWidth); // 以最短边为基础
        AdLog.debug(tag, "min width = " + minWidth);
        return minWidth;
    }

    /**
     * bUseCache true means the ad is already rendered; false means it still needs a listener and a
     * render call. The ad is then handed to deliverAd in both cases.
     */
    private void bindAdListener(final TTNativeExpressAd ttNativeExpressAd,
                                final AdDisplayListener listener, final Context context, final String fromId
            , final AdConfigData adConfigData, final AdPosition position, final boolean fromCache, final boolean isPreLoad,boolean bUseCache) {
        // A new ad starts with no finished download.
        downloadComplete = false;
        this.expressAd=ttNativeExpressAd;

        // An already rendered ad gets no new interaction listener here.
        if (!bUseCache){
            ttNativeExpressAd.setExpressInteractionListener(new TTNativeExpressAd.AdInteractionListener() {

                @Override
                public void onAdDismiss() {
                    // Closing the interstitial is reported to the listener as onAdExpired.
                    AdLog.debug(tag, "onAdDismiss");
                    if (listener != null) {
                        listener.onAdExpired();
                    }
                }

                @Override
                public void onAdClicked(View view, int i) {
                    AdLog.debug(tag, "onAdClicked -->");
                    adClicked = true;
                    // Besides the click report, this enables the download reports sent from the
                    // download listener.
                    AdReporter.reportClick(appContext, adConfigData, fromId);
                }

                @Override
                public void onAdShow(View view, int i) {
                    AdLog.debug(tag, "onAdShow -->");
                    // An exposure is reported, passed to the listener and counted in
                    // AdExposureStats under the ad id and partner position.
                    AdReporter.reportExposure(appContext, adConfigData, fromId);
                    if (listener != null) {
                        listener.onAdExposure();
                    }

                    AdExposureStats.getInstance(appContext).recordShow(adConfigData.adId,adConfigData.partnerPosId);
                }

                @Override
                public void onRenderFail(View view, String msg, int code) {
                    AdLog.debug(tag, "onRenderFail --> code=" + code + ", msg= " + msg);
                    if (listener!=null){
                        // A render failure only notifies the listener; unlike onLoadFailed, it
                        // sends no report and schedules no retry.
                        listener.onAdFailed(adConfigData,String.valueOf(code),msg);
                    }
                }

                @Override
                public void onRenderSuccess(View view, float width, float height) {
                    AdLog.debug(tag, "onRenderSuccess -->width=" + width);

                    // Refills, preloads and ads loaded after destroy go to the cache. Otherwise
                    // the ad is shown only when hostContext is an Activity; with any other context
                    // it is neither shown nor cached.
                    if (fromCache||isPreLoad||destroyed){
                        putCache(adConfigData,ttNativeExpressAd);
                    }else{
                        if (hostContext != null && hostContext instanceof Activity) {
                            ttNativeExpressAd.showInteractionExpressAd((Activity) hostContext);
                        }
                    }
                }
            });
            // Rendering finishes later, in onRenderSuccess or onRenderFail.
            ttNativeExpressAd.render();
        }

        // This shows an already rendered ad as soon as it is bound. A fresh ad is shown only from
        // onRenderSuccess, once rendering has completed.
        if (!fromCache && !isPreLoad && !destroyed) {
            if (bUseCache && hostContext != null && hostContext instanceof Activity) {
                ttNativeExpressAd.showInteractionExpressAd((Activity) hostContext);
            }

            // Dislike and download handling are bound only for ads that will be shown now.
            bindDownloadListener(ttNativeExpressAd, listener, context,fromId,adConfigData,position,fromCache,isPreLoad,bUseCache);
        }

        // The view only carries metadata for deliverAd. The destroyed flag lets the base
        // class treat the ad as cached instead of showing it.
        AdBaseView adBaseView = new AdBaseView(context);
        adBaseView.setAdConfigData(adConfigData);
        adBaseView.setFromId(fromId);
        adBaseView.setUseCache(bUseCache);
        final AdRequest adRequest = new AdRequestBuilder().setAdConfigData(adConfigData).setPosId(fromId).setAdPosition(position).setDisplayListener(listener).build();
        // deliverAd receives the current destroyed flag along with the request and the view.
        deliverAd(context, adRequest, fromCache, adBaseView, ttNativeExpressAd,isPreLoad,destroyed);
    }

    /**
     * customDislike true uses DislikeDialog, but only when the ad offers filter words; false uses
     * the SDK's dislike callback. The only call here passes false.
     */
    private void bindDislike(TTNativeExpressAd ttAd, boolean customDislike, final Activity activity, final AdDisplayListener
            listener, final String fromId, final AdConfigData adConfigData) {
        if (customDislike) {
            DislikeInfo dislikeInfo=ttAd.getDislikeInfo();
            // Without filter words no dialog is attached, and the ad keeps the SDK's default
            // dislike behaviour.
            if (dislikeInfo==null||dislikeInfo.getFilterWords()==null||dislikeInfo.getFilterWords().isEmpty()){
                return;
            }
            DislikeDialog dislikeDialog = new DislikeDialog(activity, dislikeInfo);
            dislikeDialog.setDislikeItemClickListener(new DislikeItemClickListener() {
                @Override
                public void onItemClick(FilterWord filterWord) {
                    AdLog.debug(tag, "onItemClick -> " + filterWord.getName());
                    if (listener != null) {
                        listener.onAdDismissed();
                    }
                    // handleAdClose ends with onDestroy, so this instance stops working after a
                    // dislike.
                    handleAdClose(activity, fromId, adConfigData);
                }
            });
            dislikeDialog.setPersonalizationClickListener(new PersonalizationClickListener() {
                @Override
                public void onPersonalizationClick(PersonalizationPrompt personalizationPrompt) {
                    AdLog.debug(tag, "onItemClick -> 点击了为什么看到此广告");
                }
            });
            ttAd.setDislikeDialog(dislikeDialog);
        }else{
            // Choosing any dislike reason closes the ad as the custom dialog does; cancelling only
            // logs.
            ttAd.setDislikeCallback(activity, new TTAdDislike.DislikeInteractionCallback() {
                @Override
                public void onShow() {

                }

                @Override
                public void onSelected(int position, String value, boolean enforce) {
                    AdLog.debug(tag, "onSelected -> ");
                    if (listener != null) {
                        listener.onAdDismissed();
                    }
                    handleAdClose(activity, fromId, adConfigData);
                    if (enforce){
                        AdLog.debug(tag, "模版Banner 穿山甲sdk强制将view关闭了");
                    }
                }

                @Override
                public void onCancel() {
                    AdLog.debug(tag, "点击取消");
                }
            });
            AdLog.debug(tag, "bindAdListener --> no available dislike");
        }
    }

    /**
     * Binds dislike handling when the context is an Activity. The download listener is set only
     * for ads whose interaction type is download.
     */
    private void bindDownloadListener(TTNativeExpressAd ttAd, final AdDisplayListener
            listener, final Context context, final String fromId, final AdConfigData adConfigData, AdPosition position,final boolean fromCache,final boolean isPreLoad,boolean bUseCache) {

        if (context instanceof Activity) {
            bindDislike(ttAd, false,(Activity) context,listener,fromId,adConfigData);
        }
        // Ads of any other interaction type keep only the dislike binding.
        if (ttAd.getInteractionType() != TTAdConstant.INTERACTION_TYPE_DOWNLOAD) {
            return;
        }
        // Each callback updates the shared download flags; downloadHandled belongs to this
        // listener only.
        ttAd.setDownloadListener(new TTAppDownloadListener() {

            private boolean downloadHandled = false;
            @Override
            public void onIdle() {
                if(!shouldHandle()){
                    return;
                }
                AdLog.debug(tag, "bindDownloadListener --> onIdle");
            }

            private boolean shouldHandle(){
                return true;
            }

            @Override
            public void onDownloadActive(long totalBytes, long curBytes, String fileName, String appName) {

                if(!shouldHandle()){
                    return;
                }
                downloadComplete = false;
                if (!downloadHandled) {
                    downloadHandled = true;
                }
                AdLog.debug(tag, "bindDownloadListener --> onDownloadActive");
                // Start is reported once per tip window. Active callbacks repeat as curBytes
                // grows: the first one after a click reports kind 1 and clears downloadTipEnabled.
                // After a pause or a failure, the next active callback reports again.
                if (adClicked && downloadTipEnabled) {
                    handleDownloadClick(appName, context,fromId,adConfigData);
                }
            }

            @Override
            public void onDownloadPaused(long totalBytes, long currBytes, String fileName, String appName) {
                if(!shouldHandle()){
                    return;
                }
                downloadComplete = false;
                AdLog.debug(tag, "bindDownloadListener --> onDownloadPaused");
                downloadTipEnabled = true;
            }

            @Override
            public void onDownloadFailed(long totalBytes, long currBytes, String fileName, String appName) {
                if(!shouldHandle()){
                    return;
                }
                downloadComplete = false;
                AdLog.debug(tag, "bindDownloadListener --> onDownloadFailed");
                downloadTipEnabled = true;
            }

            @Override
            public void onDownloadFinished(long totalBytes, String fileName, String appName) {
                if(!shouldHandle()){
                    return;
                }
                downloadComplete = true;
                AdLog.debug(tag, "bindDownloadListener --> onDownloadFinished");
                if (adClicked) {
                    // A finished download is reported as kind 2, and only after the ad was
                    // clicked.
                    AdReporter.reportDownload(context, adConfigData, fromId, 2, appName);
                }
            }


            @Override
            public void onInstalled(String fileName, String appName) {
                if(!shouldHandle()){
                    return;
                }

                downloadComplete = true;
                AdLog.debug(tag, "bindDownloadListener --> onInstalled");
                if (adClicked) {
                    // An install is reported as kind 3, under the same click condition.
                    AdReporter.reportDownload(context, adConfigData, fromId, 3, appName);
                }
            }
        });
    }

    /**
     * Sends the kind 1 start report and closes the tip window until a pause or a failure reopens
     * it.
     */
    private void handleDownloadClick(String appName, Context context,String fromId, AdConfigData adConfigData) {
        downloadTipEnabled = false;
        AdReporter.reportDownload(context,adConfigData,fromId,1,appName);
    }

    /**
     * Reports the close and uploads statistics before onDestroy, which destroys the last bound ad
     * and marks the instance destroyed.
     */
    private void handleAdClose(Context context,String fromId, AdConfigData adConfigData) {
        AdLog.debug(tag, "handleAdClose ->");
        AdReporter.reportClose(context, adConfigData, fromId);
        UploadStatisticsManager.getInstance(context).uploadIfNeeded();
        onDestroy();
    }

    //缓存实现此方法
    @Override
    public void putCache(AdConfigData adConfigData,TTNativeExpressAd adData){
        // Stores a rendered ad under its partner position id with the inherited expiry time.
        AdLog.debug(tag, "putCached..，放入缓存");

        // The anonymous entry owns the ad while it is cached; onTimeout runs when the entry
        // expires.
        AdCache.put(new CacheEntry<TTNativeExpressAd>(adData, adConfigData.partnerPosId, getCacheExpireTime()) {
            @Override
            public void onTimeout() {
                AdLog.debug(tag, "缓存超时，清楚一个缓存数据");
                // The expired ad is destroyed if the entry still holds one.
                TTNativeExpressAd data=getAd();
                if (data!=null){
                    data.destroy();
                }
            }
        }, adConfigData);
    }
}
