/*
 * Loads Baidu express feed ads, either rendered as views for a caller or stored in AdCache.
 * showExpressView first tries the cache, then starts adNum separate SDK requests that share one
 * AdRequest. Each result passes through the private onAdsLoaded, which reports it by source, and
 * then the public onAdsLoaded, which renders or caches each NativeResponse. That method delivers
 * the views and clears the request's listener. Shared state decides the route: destroyed and
 * activityContext, set by showExpressView, loadAds and onDestroy, send ads to the cache and stop
 * retries, and the inherited loading flag follows cache and preload loads.
 */
package com.smart.system.advertisement.bmob;

import android.app.Activity;
import android.content.Context;

import com.baidu.mobads.sdk.api.BaiduNativeManager;
import com.baidu.mobads.sdk.api.NativeResponse;
import com.smart.system.advertisement.AdBaseView;
import com.smart.system.advertisement.AdCache;
import com.smart.system.advertisement.AdPosition;
import com.smart.system.advertisement.AdProvider;
import com.smart.system.advertisement.AdRequest;
import com.smart.system.advertisement.JJAdManager;
import com.smart.system.advertisement.baidu.view.BMobNativeFeedView;
import com.smart.system.advertisement.config.AdConfigData;
import com.smart.system.advertisement.log.AdLog;
import com.smart.system.advertisement.report.AdReporter;

import java.util.ArrayList;
import java.util.List;

/**
 * Express feed provider; loaded ads are either rendered at once or, for cache, preload or
 * destroyed requests and after a load's one delivery, put into AdCache.
 */
public class BaiduExpressFeedAd extends AdProvider<NativeResponse> {
    /**
     * Application context, used for reports and for the SDK manager, so it stays usable after the
     * activity is gone.
     */
    private Context appContext;
    /**
     * Context that ad views are built with; onDestroy clears it, and createAdView then returns
     * null.
     */
    private Context activityContext;
    /**
     * Set by onDestroy or when the host activity is found destroyed on load; while true, loaded
     * ads go to the cache, results are reported with source 3 and failures trigger no retry.
     */
    private boolean destroyed = false;
    private String posId = "";
    /**
     * Built once, from the partner position id of the first request; later loads reuse it.
     */
    private BaiduNativeManager manager ;

    @Override
    public void onPause() {
        AdLog.debug("BMobExpressFeedAd", "onPause -->");
    }

    @Override
    public void onResume() {
        AdLog.debug("BMobExpressFeedAd", "onResume -->");
    }

    @Override
    public void onDestroy() {
        AdLog.debug("BMobExpressFeedAd", "onDestroy -->");
        destroyed = true;
        // Dropping the activity makes createAdView return null, so no view is built on a destroyed
        // activity.
        activityContext = null;
    }

    public void showExpressView(Context context,String entry,final AdConfigData adConfig, int adNum,
                                final JJAdManager.AdLoadListener listener, final AdPosition position) {
        AdLog.debug("BMobExpressFeedAd", "showExpressView ->");
        // A new show call reopens the provider for direct delivery after an earlier onDestroy.
        destroyed = false;
        this.appContext = context.getApplicationContext();
        this.activityContext = context;
        if(context instanceof Activity) {
            if (JJAdManager.isDestroy((Activity) context)) {
                if (listener != null) {
                    listener.onAdsLoaded(null,adConfig, "0", "isDestory");
                }
                return;
            }
        }
        // The listener lives in this request and is cleared after the first delivery, so only one
        // batch of views reaches it per call.
        AdRequest request = new AdRequest.AdRequestBuilder()
                .setAdConfigData(adConfig).setPosId(entry).setAdPosition(position).setLoadListener(listener).build();

        //从缓存中取广告
        boolean ret = loadFromCache(context, adNum, adConfig, request);
        if (ret) {
            return;
        }

        AdLog.debug("BMobExpressFeedAd", "缓存没广告，从百青藤拿广告 ");

        // Both flags false mark a direct request, so loaded ads are rendered for the listener
        // rather than cached; with adNum 0 loadAds issues no request.
        loadAds(request,context, adNum, false, false);
    }

    @Override
    public void loadAds(AdRequest request,Context context, int cacheNum, boolean isCache, boolean isPreload){
        this.appContext = context.getApplicationContext();
        this.activityContext = context;
        // Each pass starts its own SDK request with the same request object; with cacheNum 3 the
        // first one to succeed delivers its views and clears the listener, and the other two cache
        // their ads.
        for(int i = 0;i < cacheNum;i++){
            loadAd(request,context, isCache, isPreload);
        }
    }


    private void loadAd(final AdRequest request, final Context context, final boolean isCache, final boolean isPreload){
        final AdConfigData adConfig = request.getAdConfigData();
        this.posId = adConfig.partnerPosId;
        if(manager == null) {
            manager = new BaiduNativeManager(context.getApplicationContext(), request.getAdConfigData().partnerPosId);
        }
        // Cache and preload loads set loading; onAdsFailed clears it again for those loads.
        if(isCache || isPreload){
            loading = true;
        }
        // Request source codes are 1 for cache, 2 for preload and 3 for a direct show; the
        // load-result reports below use 3 for a destroyed host instead.
        if(isCache){
            AdReporter.reportRequest(context, adConfig, request.getPosId(), 1);
        }
        else if(isPreload){
            AdReporter.reportRequest(context, adConfig, request.getPosId(), 2);
        }
        else{
            AdReporter.reportRequest(context, adConfig, request.getPosId(), 3);
        }
        markRequestStart();


        manager.loadFeedAd(null, new BaiduNativeManager.FeedAdListener() {
            @Override
            public void onNativeLoad(List<NativeResponse> list) {
                AdLog.debug("BMobExpressFeedAd", "onNativeLoad ->");
                onAdsLoaded(list, request, isCache, isPreload);
            }
            @Override
            public void onNativeFail(int code, String msg) {
                AdLog.debug("BMobExpressFeedAd", String.format("onLoadFail -> code= %s, msg= %s", code, msg));
                onAdsFailed(code, msg, appContext, request, isCache, isPreload);
            }

            @Override
            public void onNoAd(int code, String msg) {
                AdLog.debug("BMobExpressFeedAd", String.format("onNoAd -> code= %s, msg= %s", code, msg));
                onAdsFailed(code, msg,appContext, request, isCache, isPreload);
            }

            @Override
            public void onVideoDownloadSuccess() {
                AdLog.debug("BMobExpressFeedAd", "onVideoDownloadSuccess ->");
            }

            @Override
            public void onVideoDownloadFailed() {
                AdLog.debug("BMobExpressFeedAd", "onVideoDownloadFailed ->");
            }

            @Override
            public void onLpClosed() {
                AdLog.debug("BMobExpressFeedAd", "onLpClosed ->");
            }
        });
    }

    private void onAdsLoaded(List<NativeResponse> list, AdRequest request, boolean isCache, boolean isPreload){
        // An empty or null list is treated as a failure with code 0.
        if(list == null || list.isEmpty()){
            AdLog.debug("BMobExpressFeedAd", "load success, ad datas empty.");
            onAdsFailed(0, "data is null",appContext, request, isCache, isPreload);
            return;
        }
        if(activityContext != null){
            if(activityContext instanceof Activity) {
                // When the activity is gone the flag is set, so these ads are reported with source
                // 3 and go to the cache.
                if (JJAdManager.isDestroy((Activity)activityContext)) {
                    destroyed = true;
                }
            }
        }

        // destroyed is checked first, so it outranks the preload and cache flags; a direct load on
        // a live activity is reported without a source.
        if(destroyed){
            AdReporter.reportLoadResult(appContext, request.getAdConfigData(), request.getPosId(), true, "0", "success", getRequestCost(), true, 3);
        }
        else if(isPreload){
            AdReporter.reportLoadResult(appContext, request.getAdConfigData(), request.getPosId(), true, "0", "success", getRequestCost(), true, 2);
        }
        else if(isCache){
            AdReporter.reportLoadResult(appContext, request.getAdConfigData(), request.getPosId(), true, "0", "success", getRequestCost(), true, 1);
        }
        else {
            AdReporter.reportLoadResult(appContext, request.getAdConfigData(), request.getPosId(), true, "0", "success", getRequestCost());
        }

        // Hands on the application context and isUseCache true, which marks these ads as freshly
        // loaded rather than taken from the cache.
        onAdsLoaded(list,appContext,request,true,isCache,isPreload);
    }

    private void onAdsFailed(int code, String msg, Context context, AdRequest request, boolean isCache, boolean isPreload){
        if(destroyed){
            AdReporter.reportLoadResult(context, request.getAdConfigData(), request.getPosId(), false, String.valueOf(code), msg, getRequestCost(), true, 3);
        }
        else if(isPreload){
            AdReporter.reportLoadResult(context, request.getAdConfigData(), request.getPosId(), false, String.valueOf(code), msg, getRequestCost(), true, 2);
        }
        else if(isCache){
            AdReporter.reportLoadResult(context, request.getAdConfigData(), request.getPosId(), false, String.valueOf(code), msg, getRequestCost(), true, 1);
        }
        else {
            AdReporter.reportLoadResult(context, request.getAdConfigData(), request.getPosId(), false, String.valueOf(code), msg, getRequestCost());
        }
        if(isPreload || isCache){
            loading = false;
        }


        // Cache loads answer through onAdResult and direct loads through onAdsLoaded with null;
        // preload failures notify no one.
        if(isCache){
            if(request.getLoadListener() != null) {
                request.getLoadListener().onAdResult(false,request.getAdConfigData(), String.valueOf(code), msg);
            }
        }
        else if(!isPreload){
            if(request.getLoadListener() != null) {
                request.getLoadListener().onAdsLoaded(null, request.getAdConfigData(), String.valueOf(code), msg);
            }
            if(!destroyed){
                // A retry still runs after an earlier delivery has cleared the listener, as long
                // as the provider is not destroyed.
                retryLoad(context,request, loading);
            }
        }
    }

    @Override
    public void onAdsLoaded(List<NativeResponse> data, Context context, AdRequest adRequest,  boolean isUseCache, boolean isCache,boolean isPreload){
        // data must be non-null; the private overload screens out null and empty lists before
        // calling here.
        AdLog.debug("BMobExpressFeedAd", "renderView ad num= " + data.size());
        List<AdBaseView> adViews = new ArrayList<>();
        for (int i = 0; i < data.size(); i++) {
            NativeResponse response = data.get(i);
            // These ads are cached rather than shown, so deliverAdViews receives fewer views, or an empty
            // list; so are the ads of a request whose one delivery has already been made.
            if (destroyed || isCache || isPreload || adRequest.getLoadListener() == null) {
                putCache(adRequest.getAdConfigData(), response);
                continue;
            } else {
                AdBaseView<NativeResponse> adView = createAdView(context, adRequest, response);
                if (adView != null) {
                    // Ads arriving with isUseCache true, as fresh network loads do, get
                    // setUseCache(false), and the other ads get setUseCache(true).
                    if (isUseCache) {
                        adView.setUseCache(false);
                    } else {
                        adView.setUseCache(true);
                    }
                    adViews.add(adView);
                }
            }
        }

        deliverAdViews(context, adRequest, isCache, adViews,isPreload,destroyed);

        if(adRequest != null){
            AdLog.debug(getClass().getSimpleName(), "loadFeedAdDone ->11111111");
            // The listener is cleared after one delivery, so the later requests of this load cache
            // their ads and their failures reach no one.
            adRequest.setLoadListener(null);
        }
    }


    /**
     * The context argument is not used for the view; rendering uses activityContext and the
     * request's listener, and a null result makes the caller skip that response.
     */
    public AdBaseView<NativeResponse> createAdView(final Context context, final AdRequest request,NativeResponse data){
        if(activityContext == null){
            return null;
        }
        BMobNativeFeedView adViewRender = new BMobNativeFeedView(activityContext,request.getAdConfigData(),request.getPosId(),request.getLoadListener());
        return adViewRender.render(data,request.getAdPosition());
    }



    @Override
    public void putCache(AdConfigData adConfigData, NativeResponse data) {
        AdLog.debug("BMobExpressFeedAd", "putCached..，放入缓存");
        // Entries are keyed by the partner position id and expire after getCacheExpireTime().
        AdCache.put(new AdCache.CacheEntry<NativeResponse>(data, adConfigData.partnerPosId,getCacheExpireTime()) {
            @Override
            public void onTimeout() {
                AdLog.debug("BMobExpressFeedAd", "缓存超时，清楚一个缓存数据");
                // On timeout the entry only logs; nothing is done with the NativeResponse itself.
                if(getAd() != null && getAd() instanceof NativeResponse){
                    AdLog.debug("BMobExpressFeedAd", "缓存超时，清楚BMOB一个缓存数据");
                }
            }
        },adConfigData);
    }
}
