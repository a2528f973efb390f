/*
 * Loads mediated feed ads, renders the express-template ones into NativeAdView objects, and either
 * passes the views on through deliverAdViews or stores the ads in AdCache. loadExpressListAd
 * stores the request fields, returns when loadFromCache serves the request, and otherwise calls
 * loadAds. loadAds requests at once when the SDK config is ready, or registers configCallback to
 * request later. loadFeedAd issues the request: success goes through onAdsLoaded and createAdView,
 * where each express ad is bound with bindAdListener and rendered, and failure goes through
 * notifyLoadFailed. The destroyed flag, set by onDestroy or when the activity is found finished,
 * sends rendered ads to the cache instead of into views.
 */
package com.smart.system.advertisement.express3;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.bytedance.msdk.api.AdError;
import com.bytedance.msdk.api.AdSlot;
import com.bytedance.msdk.api.TTMediationAdSdk;
import com.bytedance.msdk.api.TTSettingConfigCallback;
import com.bytedance.msdk.api.TTVideoOption;
import com.bytedance.msdk.api.nativeAd.TTNativeAd;
import com.bytedance.msdk.api.nativeAd.TTNativeAdLoadCallback;
import com.bytedance.msdk.api.nativeAd.TTNativeExpressAdListener;
import com.bytedance.msdk.api.nativeAd.TTUnifiedNativeAd;
import com.bytedance.msdk.api.nativeAd.TTVideoListener;
import com.smart.system.advertisement.AdBaseView;
import com.smart.system.advertisement.AdCache;
import com.smart.system.advertisement.AdPosition;
import com.smart.system.advertisement.AdProvider;
import com.smart.system.advertisement.AdRequest;
import com.smart.system.advertisement.JJAdManager;
import com.smart.system.advertisement.config.AdConfigData;
import com.smart.system.advertisement.express4.NativeAdView;
import com.smart.system.advertisement.log.AdLog;
import com.smart.system.advertisement.report.AdReporter;
import com.smart.system.advertisement.statistics.UploadStatisticsManager;
import com.smart.system.advertisement.util.display.DensityUtils;
import com.smart.system.advertisement.util.screen.ScreenUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

/**
 * 信息流 广告
 */
public class ExpressListAd extends AdProvider<TTNativeAd> {
    private static final String TAG = "e";
    private Context context;
    private String posId;
    /**
     * 信息流 广告
     */
    private TTUnifiedNativeAd unifiedAd;

    /**
     * Number of ads asked for per request; it starts at 1 and each load call overwrites it.
     */
    private int adCount = 1;

    private AdPosition position;

    private AdConfigData configData;
    /**
     * 信息流 广告加载监听
     */
    private JJAdManager.AdLoadListener feedListener;

    /**
     * Exposure and click reports use this instead of context, which onDestroy sets to null.
     */
    private Context appContext;
    /**
     * Weak references to each view created in onAdsLoaded, so onDestroy can call onDestroy on
     * views still alive without this list keeping them from collection.
     */
    List<WeakReference<AdBaseView>> cachedViews = Collections.synchronizedList(new LinkedList<WeakReference<AdBaseView>>());

    /**
     * Once set, this flag makes later loads go to the cache instead of creating views, and
     * suppresses loading on failure.
     */
    private boolean destroyed = false;

    /**
     * Nothing is kept here; the context arrives through loadExpressListAd or loadAds.
     */
    public ExpressListAd(Context context) {}

    @Override
    public void onResume() {
        AdLog.debug(TAG,"onResume ->");

    }

    @Override
    public void onPause() {
        AdLog.debug(TAG,"onPause ->");

    }

    @Override
    public void onDestroy() {
        AdLog.debug(TAG,"onDestroy ->");
        // Set first so that load callbacks still pending send their ads to the cache and skip the
        // retry in notifyLoadFailed.
        destroyed = true;

        TTMediationAdSdk.unregisterConfigCallback(configCallback);
        if (unifiedAd != null) {
            // Nulling the reference makes the next loadFeedAd build a fresh TTUnifiedNativeAd.
            unifiedAd.destroy();
            unifiedAd = null;
        }
        if(!cachedViews.isEmpty()){

            // Each reference is cleared after its view is destroyed and the list is emptied, so a
            // later onDestroy does not destroy the same view twice.
            for(WeakReference<AdBaseView> ref : cachedViews){
                if(ref!=null){
                    AdLog.debug(TAG,"onDestroy call");
                    AdBaseView AdBaseView = ref.get();
                    if(AdBaseView!=null){
                        AdBaseView.onDestroy();
                    }
                    ref.clear();
                }
            }
            cachedViews.clear();
        }
        feedListener = null;
        // Statistics are flushed through the application context before the field is nulled on the
        // next line.
        if(context!=null){
            UploadStatisticsManager.getInstance(context.getApplicationContext()).uploadIfNeeded();
        }
        context = null;
    }
    /**
     * A cache hit returns early; otherwise a live load is made with loading and
     * isFirstPreload both false.
     */
    public void loadExpressListAd(Context context, String posId, int adCount, AdConfigData configData, boolean withView,
                          JJAdManager.AdLoadListener feedListener, AdPosition position) {
        AdLog.debug(TAG,"loadExpressListAd ->");
        this.context = context;
        // A destroyed activity is reported to the listener with a null list and code 0, after
        // context has been stored but before any other field changes.
        if (context instanceof  Activity) {
            if (JJAdManager.isDestroy((Activity)context)) {
                if (feedListener != null) {
                    feedListener.onAdsLoaded(null, configData, "0", "isDestory");
                }
                return;
            }
        }
        this.posId = posId;
        this.adCount = adCount;
        this.configData = configData;
        this.feedListener = feedListener;
        this.position = position;

        appContext = context.getApplicationContext();

        // The same AdRequest carries position id, config, position and listener to both the cache
        // lookup and the live load.
        AdRequest adRequest = new AdRequest.AdRequestBuilder().setAdConfigData(configData).setPosId(posId).setAdPosition(position).setLoadListener(feedListener).build();

        if (loadFromCache(context, adCount, configData, adRequest)) return;
        AdLog.debug(TAG, "\u7f13\u5b58\u6ca1\u5e7f\u544a\uff0c\u4eceGromore\u62ff\u5e7f\u544a ");
        loadAds(adRequest, context, adCount, false,false);
    }

    /**
     * Copies the request into the fields, so configCallback can later rebuild an equivalent
     * request from them. When config is missing, only a live load registers configCallback; a
     * preload does nothing and reports nothing.
     */
    @Override
    public void loadAds(AdRequest adRequest, Context context, int adCount, boolean loading,boolean isFirstPreload) {
        appContext = context.getApplicationContext();
        this.context = context;
        this.posId = adRequest.getPosId();

        this.adCount = adCount;
        this.configData = adRequest.getAdConfigData();
        this.feedListener = adRequest.getLoadListener();
        this.position = adRequest.getAdPosition();
        if(context==null){
            return;
        }

        if (TTMediationAdSdk.configLoadSuccess()) {
            AdLog.debug(TAG, "load ad \u5f53\u524dconfig\u914d\u7f6e\u5b58\u5728\uff0c\u76f4\u63a5\u52a0\u8f7d\u5e7f\u544a");
            loadFeedAd(adRequest, context, adCount, isFirstPreload);
        } else if (!isFirstPreload){
            AdLog.debug(TAG, "load ad \u5f53\u524dconfig\u914d\u7f6e\u4e0d\u5b58\u5728\uff0c\u6b63\u5728\u8bf7\u6c42config\u914d\u7f6e....");
            TTMediationAdSdk.registerConfigCallback(configCallback);
        }
    }

    /**
     * Rebuilds the request from the fields and loads it as a live request (isFirstPreload false);
     * the null check reads the field, so it stops loading once onDestroy has cleared context.
     */
    private TTSettingConfigCallback configCallback = new TTSettingConfigCallback() {
        @Override
        public void configLoad() {
            AdLog.info(TAG, "load ad \u5728config \u56de\u8c03\u4e2d\u52a0\u8f7d\u5e7f\u544a");
            if(ExpressListAd.this.context==null){
                return;
            }
            AdRequest adRequest = new AdRequest.AdRequestBuilder().setAdConfigData(configData).setPosId(posId).setAdPosition(position)
                    .setLoadListener(feedListener).build();
            loadFeedAd(adRequest, context, adCount,false);
        }
    };

    /**
     * Reuses unifiedAd across calls and requests adCount ads; the callback captures adRequest,
     * context and isFirstPreload, so each result is handled with its own request even when the
     * fields change meanwhile.
     */
    private void loadFeedAd(final AdRequest adRequest, final Context context, final int adCount,final boolean isFirstPreload) {
        // loading is set only for preloads here and is cleared in notifyLoadFailed when a preload
        // fails.
        if (isFirstPreload) {
            loading = true;
        }

        // A position width of 0 falls back to the shorter screen side passed through px2dp; height
        // is passed as given, 0 included.
        int width = 0;
        if (adRequest.getAdPosition().getWidth() != 0) {
            width = adRequest.getAdPosition().getWidth();
        } else {
            width = DensityUtils.px2dp(context, getMinWidth(context));
        }

        int height = adRequest.getAdPosition().getHeight();

        if (unifiedAd == null) {
            unifiedAd = new TTUnifiedNativeAd(context, adRequest.getAdConfigData().partnerPosId);
        }

        TTVideoOption videoOption = VideoOptionFactory.create();
        AdLog.debug(TAG, "loadAd...w=" +width);
        AdSlot adSlot = new AdSlot.Builder()
                .setTTVideoOption(videoOption)
                .setAdStyleType(1)
                .setImageAdSize(width, height)
                .setAdCount(adCount)//请求广告数量
                .build();
        markRequestStart();
        // Preloads and live loads are reported with different request type values, 2 and 3,
        // matching the type values in the load result reports.
        if(isFirstPreload){
            AdReporter.reportRequest(context, adRequest.getAdConfigData(), adRequest.getPosId(), 2);
        }else{
            AdReporter.reportRequest(context, adRequest.getAdConfigData(), adRequest.getPosId(), 3);
        }
        unifiedAd.loadAd(adSlot, new TTNativeAdLoadCallback() {
            @Override
            public void onAdLoaded(List<TTNativeAd> ads) {
                //此处会拿到多条原生广告对象，循环处理...
                AdLog.debug(TAG, "onAdLoaded ->");
                // context is the captured parameter, which onDestroy does not clear, so this check
                // stops only a load that was started with null.
                if(context==null){
                    return;
                }

                if (unifiedAd != null) {
                    AdLog.debug(TAG, "feed adLoadInfos: " + unifiedAd.getAdLoadInfoList().toString());
                }

                // A null or empty list is treated as a failure with code 0, which for a live load
                // also notifies the listener and starts the retry.
                if (ads == null || ads.isEmpty()) {
                    AdLog.info(TAG, "on FeedAdLoaded: ad is null!");
                    notifyLoadFailed(context, adRequest,isFirstPreload, 0, "no data");
                    return;
                }
                for(TTNativeAd ad : ads){
                    AdLog.debug(TAG, "adNetworkPlatformId: " + ad.getAdNetworkPlatformId() + "   adNetworkRitId\uff1a"
                            + ad.getAdNetworkRitId() + "   preEcpm: " + ad.getPreEcpm());
                }
                // A finished activity marks the whole instance destroyed, so this result and all
                // later ones go to the cache rather than into views.
                if(context instanceof Activity){
                    if(JJAdManager.isDestroy((Activity)context)){
                        destroyed = true;
                    }
                }
                // The destroyed case is checked before the preload case, so a preload arriving
                // after destruction is reported with type 3.
                if(destroyed ){
                    AdReporter.reportLoadResult(context, adRequest.getAdConfigData(), adRequest.getPosId(), true, "0", "success", getRequestCost(),true,3);

                }else if(isFirstPreload){
                    AdReporter.reportLoadResult(context, adRequest.getAdConfigData(), adRequest.getPosId(), true, "0", "success", getRequestCost(),true,2);
                }else{
                    AdReporter.reportLoadResult(context, adRequest.getAdConfigData(), adRequest.getPosId(), true, "0", "success", getRequestCost());
                }
                // isCache is passed as true, which means views are bound to listeners and rendered
                // asynchronously. The preload parameter carries false, and isFirstPreload
                // travels as prefetch.
                onAdsLoaded(ads,context,adRequest,true,false,isFirstPreload);

            }


            @Override
            public void onAdLoadedFial(AdError adError) {
                AdLog.debug(TAG, "load feed ad error : " + adError.code + ", " + adError.message);
                if(context==null){
                    return;
                }
                if (unifiedAd != null) {
                    AdLog.debug(TAG, "feed adLoadInfos: " + unifiedAd.getAdLoadInfoList().toString());
                }
                notifyLoadFailed(context, adRequest,isFirstPreload, adError.code, adError.message);
            }
        });
    }
    /**
     * A failed preload only clears loading. A failed live load notifies the listener with a
     * null list and then preloads again, unless the instance is destroyed.
     */
    private void notifyLoadFailed(Context context,AdRequest adRequest,boolean isFirstPreload,int code,String msg){
        // The report variant is chosen as in onAdLoaded, with destroyed taking precedence over
        // preload.
        if(destroyed){
            AdReporter.reportLoadResult(context, adRequest.getAdConfigData(), adRequest.getPosId(), false, String.valueOf(code), msg, getRequestCost(),true,3);
        }else if(isFirstPreload){
            AdReporter.reportLoadResult(context, adRequest.getAdConfigData(), adRequest.getPosId(), false, String.valueOf(code), msg, getRequestCost(),true,2);
        }else{
            AdReporter.reportLoadResult(context, adRequest.getAdConfigData(), adRequest.getPosId(), false, String.valueOf(code), msg, getRequestCost());
        }
        if (isFirstPreload) {
            loading = false;
        } else {
            // A live failure reaches the listener only when the request carries one; without a
            // listener neither the callback nor retryLoad runs.
            if (adRequest.getLoadListener() != null) {
                adRequest.getLoadListener().onAdsLoaded(null, adRequest.getAdConfigData(), String.valueOf(code), msg);
                if (!destroyed) {
                    retryLoad(context, adRequest, loading);
                }
            }
        }
    }


    /**
     * Builds one NativeAdView per express ad, records each in cachedViews and passes the list with
     * the destroyed flag to deliverAdViews. The list is empty when no ad is an express ad or when
     * every ad goes to the cache, since createAdView then returns null.
     */
    @Override
    public void onAdsLoaded(List<TTNativeAd> ads, Context context, AdRequest adRequest, boolean isCache, boolean preload,boolean prefetch) {
        List<AdBaseView> adViews = new ArrayList<>();
        AdLog.debug(TAG,"loadAdView");
        for(TTNativeAd ad : ads){
            NativeAdView adView = createAdView(context,adRequest,ad,isCache,prefetch);
            // When isCache is false, the raw ad is cached directly if destroyed or loading.
            // When isCache is true, caching happens later in onRenderSuccess.
            if(!isCache&&(destroyed||prefetch)&&ad!=null){
                putCache(adRequest.getAdConfigData(),ad);
            }
            if(adView!=null){
                if(isCache){
                    // setUseCache receives the inverse of isCache: views bound for asynchronous
                    // rendering get false, views rendered directly get true.
                    adView.setUseCache(false);
                }else{
                    adView.setUseCache(true);
                }
                adViews.add(adView);
                cachedViews.add(new WeakReference<AdBaseView>(adView));
                AdLog.debug(TAG, "on ExpFeedAdLoaded: successend");
            }

        }
        deliverAdViews(context, adRequest, preload, adViews, prefetch,destroyed);
    }

    /**
     * Returns null for anything other than express ads (type 6). When loading or destroyed, the
     * view is null but the ad is still bound so that it renders into the cache.
     */
    public NativeAdView createAdView(Context context, AdRequest adRequest, TTNativeAd ad, boolean isCache, boolean isCacheOrDestory){
        int adImageType = getAdImageType(ad);
        NativeAdView adView = null;
        // 只处理模板广告
        if(adImageType != 6){
            AdLog.debug(TAG, "isAdModeMatch --> no match mode");
            return adView;
        }
        // A view is created only for a live result, when neither isCacheOrDestory nor destroyed is
        // set.
        if(!isCacheOrDestory&&!destroyed){
            adView = new NativeAdView(context,adRequest.getAdConfigData(),adRequest.getPosId());
        }
        // With isCache the view, possibly null, goes to bindAdListener, which renders into it
        // after onRenderSuccess; otherwise the view is rendered immediately.
        if(isCache){
            bindAdListener(adRequest.getAdConfigData(),ad,context, adRequest.getLoadListener(),adView,isCacheOrDestory);
        }else{
            if(!isCacheOrDestory&&!destroyed){
                if(adView!=null){
                    adView.renderAdView(ad, adRequest.getLoadListener());
                }
            }
            if(destroyed||isCacheOrDestory){
                return null;
            }
        }
        return adView;
    }

    /**
     * Wraps the ad in an entry keyed by partnerPosId with getCacheExpireTime as its lifetime; when
     * the entry times out it destroys its ad.
     */
    @Override
    public void putCache(final AdConfigData adConfigData,TTNativeAd ad) {
        AdLog.debug(TAG, "putCached..\uff0c\u653e\u5165\u7f13\u5b58");
        AdCache.CacheEntry<TTNativeAd> entry = new AdCache.CacheEntry<TTNativeAd>(ad, adConfigData.partnerPosId,getCacheExpireTime()) {
            @Override
            public void onTimeout() {
                AdLog.debug(TAG, "\u7f13\u5b58\u8d85\u65f6\uff0c\u6e05\u695a\u4e00\u4e2a\u7f13\u5b58\u6570\u636e");
                if (getAd() != null) {
                    getAd().destroy();
                }
            }
        };

        AdCache.put(entry, adConfigData);
    }

    /**
     * Attaches render, interaction and video listeners and then calls render; the render result
     * decides whether the ad goes to the cache or into nativeAdView. An exception from any of
     * these calls is caught and printed, and the steps after it are skipped.
     */
    private void bindAdListener(final AdConfigData adConfigData,final TTNativeAd ad, final Context context, final JJAdManager.AdLoadListener feedListener, final NativeAdView nativeAdView,final boolean isFirstPreload) {
        AdLog.debug(TAG, "bindAdListener -->");
        try{
            ad.setTTNativeAdListener(new TTNativeExpressAdListener() {
                @Override
                public void onRenderSuccess(float width, float height) {
                    AdLog.debug(TAG, "onRenderSuccess" + width + ",height=" + height);
                    // The last parameter receives createAdView's isCacheOrDestory, that is, the
                    // prefetch flag. destroyed is read at render time, so an onDestroy between
                    // load and render also sends the ad to the cache.
                    if(isFirstPreload||destroyed||nativeAdView==null){
                        putCache(adConfigData,ad);
                    }else{
                        // Uses the captured listener of the request that loaded this ad.
                        nativeAdView.renderAdView(ad,feedListener);
                    }
                }

                @Override
                public void onRenderFail(View view, String msg, int code) {
                    // A render failure is only logged: the ad is neither cached nor shown and the
                    // listener is not told.
                    AdLog.debug(TAG, "onRenderFail   code=" + code + ",msg=" + msg);
                }

                @Override
                public void onAdShow() {
                    AdLog.debug(TAG, "onAdShow");
                    // Reports use appContext and the posId field, so they carry the values of the
                    // latest request rather than the one that loaded this ad.
                    AdReporter.reportExposure(appContext, adConfigData, posId);
                }

                @Override
                public void onAdClick() {
                    AdLog.debug(TAG, "onAdClick");
                    AdReporter.reportClick(appContext, adConfigData, posId);
                }
            });
            ad.setTTVideoListener(new TTVideoListener() {
                @Override
                public void onVideoStart() {
                    AdLog.debug(TAG, "onVideoStart");
                }

                @Override
                public void onVideoPause() {
                    AdLog.debug(TAG, "onVideoPause");
                }

                @Override
                public void onVideoResume() {
                    AdLog.debug(TAG, "onVideoResume");
                }

                @Override
                public void onVideoCompleted() {
                    AdLog.debug(TAG, "onVideoCompleted");
                }

                @Override
                public void onVideoError(AdError adError) {
                    AdLog.debug(TAG, "onVideoError");
                }
            });

            ad.render();
    } catch (Exception e) {
        e.printStackTrace();
    }
    }
    /**
     * Maps the ad to a type code: 6 for any express ad, otherwise a code picked by getAdImageMode,
     * and 0 for null or an unlisted mode. For example, mode 4 gives 1 and mode 15 gives 7.
     */
    public int getAdImageType(TTNativeAd ad) {
        int adImageType = 0;
        if (ad != null){
            //通过以下方法来判断获取到的广告类型
            if (ad.isExpressAd()) {
                //模板渲染
                adImageType = 6;
            } else {
                if (ad == null) {
                    adImageType = 0;
                } else if (ad.getAdImageMode() == 2) {
                    adImageType = 2;
                } else if (ad.getAdImageMode() == 3) {
                    adImageType = 3;
                } else if (ad.getAdImageMode() == 4){
                    adImageType = 1;
                }else if (ad.getAdImageMode() == 5){
                    adImageType = 4;
                } else if (ad.getAdImageMode() == 16) {
                    adImageType = 5;
                } else if (ad.getAdImageMode() == 15) {
                    adImageType = 7;
                }
            }
        }
        return adImageType;
    }

    /**
     * The smaller of screen width and height in pixels, so the default width does not depend on
     * orientation.
     */
    private int getMinWidth(Context context) {

        int minWidth = 0;

        int widthPixels = ScreenUtils.getScreenWidth(context);
        int heightPixels = ScreenUtils.getScreenHeight(context);

        minWidth = Math.min(widthPixels, heightPixels);

        AdLog.debug(TAG, "min width = " + minWidth);

        return minWidth;
    }
}
