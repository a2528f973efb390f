/*
 * Loads native feed ads, which FeedAdView lays out itself, using the same cache-first flow as the
 * express loader. loadListAd checks the Activity, builds an AdRequest without an AdPosition and
 * falls back to loadAds, whose listener feeds onAdsLoaded or onLoadFailed. Unlike the express
 * loader, it requests a fixed 640 by 320 image size, recreates adNative after onDestroy and binds
 * no interaction listener of its own. FeedAdView.showAd builds each view and also receives the
 * load listener. The destroyed flag decides whether ads are shown or only cached, and weak
 * references let onDestroy tear down every delivered view.
 */
package com.smart.system.advertisement.express2;

import android.app.Activity;
import android.content.Context;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdManager;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTFeedAd;
import com.smart.system.advertisement.AdBaseView;
import com.smart.system.advertisement.AdCache;
import com.smart.system.advertisement.AdProvider;
import com.smart.system.advertisement.AdRequest;
import com.smart.system.advertisement.JJAdManager;
import com.smart.system.advertisement.config.AdConfigData;
import com.smart.system.advertisement.feed.FeedAdView;
import com.smart.system.advertisement.log.AdLog;
import com.smart.system.advertisement.report.AdReporter;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

/**
 * 穿山甲原生信息流广告
 */
public class TTFeedAdLoader extends AdProvider<TTFeedAd> {
    private static final String logTag = "b";

    /**
     * Weak references to each view returned by showAd, kept only so onDestroy can destroy the ones
     * still alive.
     */
    List<WeakReference<AdBaseView>> adViews = Collections.synchronizedList(new LinkedList<WeakReference<AdBaseView>>());
    private TTAdNative adNative;
    /**
     * Set by onDestroy and reset by loadListAd. While it is true, loaded ads go to the cache and
     * load results are reported with type 3.
     */
    private boolean destroyed = false;
    private Context appContext;

    /**
     * Both adNative and the stored context use the application context, so this loader keeps no
     * Activity reference.
     */
    public TTFeedAdLoader(Context context) {
        AdLog.debug(logTag, "MyTTFeedAd");
        destroyed = false;
        TTAdManager adManager = TTSdkHelper.getAdManager();
        adNative = adManager.createAdNative(context.getApplicationContext());
        appContext = context.getApplicationContext();
    }

    @Override
    public void onPause() {
        AdLog.debug(logTag, "onPause ->");
    }

    /**
     * 页面销毁时调用
     */
    @Override
    public void onDestroy() {
        // Once adNative is null, only loadListAd creates it again; it sets no other state back.
        AdLog.debug(logTag, "onDestroy ->");
        destroyed = true;
        if (adNative != null) {
            adNative = null;
        }

        if (!adViews.isEmpty()) {
            for (WeakReference<AdBaseView> adViewWeakReference : adViews) {
                if (adViewWeakReference != null) {
                    AdLog.debug(logTag, "onDestroy1111");
                    AdBaseView adView = adViewWeakReference.get();
                    if (adView != null) {
                        adView.onDestroy();
                    }
                    adViewWeakReference.clear();
                }
            }
            adViews.clear();
        }
    }

    public void loadListAd(final Context context, final String partnerAdPosId, final int maxcount, AdConfigData adConfigData, boolean allowCache, JJAdManager.AdLoadListener listener) {
        AdLog.debug(logTag, "loadListAd ->");
        // This resets the destroyed flag and recreates adNative if onDestroy released it.
        destroyed = false;
        appContext = context.getApplicationContext();
        if (adNative == null) {
            adNative = TTSdkHelper.getAdManager().createAdNative(appContext);
        }

        //activity已销毁则不加载
        if(context instanceof Activity) {
            // A destroyed Activity gets onAdsLoaded with a null list and code "0" at once, and no
            // request or cache lookup is made.
            boolean bDestory = JJAdManager.isDestroy((Activity)context);
            if(bDestory) {
                if(listener != null) {
                    listener.onAdsLoaded(null, adConfigData, "0", "isDestory");
                }
                return;
            }
        }

        AdRequest request = new AdRequest.AdRequestBuilder()
                    .setAdConfigData(adConfigData).setPosId(partnerAdPosId).setLoadListener(listener).build();
        // When loadFromCache returns true, the network request is skipped for this call.
        if( loadFromCache(context, maxcount, adConfigData, request) ) {
            return;
        }
        // Both tip flags false marks a foreground load: its ads are shown, and its failure reaches
        // the listener and retryLoad.
        AdLog.debug(logTag, "\u7f13\u5b58\u6ca1\u5e7f\u544a\uff0c\u4ece\u7a7f\u5c71\u7532\u62ff\u5e7f\u544a ");
        //缓存不存在直接调用网络请求广告
        loadAds(request, context, maxcount, false, false);
    }

    @Override
    public void loadAds(final AdRequest request, final Context context, int maxcount, final boolean showErrorTips, final boolean showTips) {
        String partnerPosId = request.getAdConfigData().getPartnerPosId();
        // The accepted image size is the same 640 by 320 for every position; maxcount sets how
        // many ads the SDK may return.
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(partnerPosId) //ID
                .setSupportDeepLink(true)
                .setImageAcceptedSize(640, 320) //单位：dp
                .setAdCount(maxcount)
                .build();

        // loading marks background loads (either tips flag) and is cleared by onLoadFailed
        // on the same condition.
        if (showErrorTips || showTips) {
            loading = true;
        }
        // getRequestCost in both callbacks measures from this mark.
        markRequestStart();
        // Request report type: showErrorTips gives 1 and takes precedence over showTips, which
        // gives 2; a foreground load gives 3.
        if(showErrorTips) {
            AdReporter.reportRequest(context, request.getAdConfigData(), request.getPosId(), 1);
        } else if(showTips) {
            AdReporter.reportRequest(context, request.getAdConfigData(), request.getPosId(), 2);
        } else {
            AdReporter.reportRequest(context, request.getAdConfigData(), request.getPosId(), 3);
        }

        // Both callbacks pass appContext onward, including into onAdsLoaded, so the FeedAdView
        // instances are built on the application context.
        adNative.loadFeedAd(adSlot, new TTAdNative.FeedAdListener() {
            @Override
            public void onError(int code, String msg) {
                AdLog.debug(logTag, "onError -> code= " + code + "msg= " + msg);
                onLoadFailed(code, msg, appContext, request, showErrorTips, showTips);
            }

            @Override
            public void onFeedAdLoad(List<TTFeedAd> ads) {
                AdLog.debug(logTag, "onFeedAdLoad ->");
                if (ads == null || ads.isEmpty()) {
                    AdLog.debug(logTag, "onFeedAdLoad ad is null!");
                    onLoadFailed(0, "no data", appContext, request, showErrorTips, showTips);
                    // Unlike the express loader, this path does not clear loading itself;
                    // onLoadFailed clears it only for background loads.
                    return;
                }

                // The success report type follows the failure order: destroyed gives 3, then
                // showTips gives 2, then showErrorTips gives 1.
                if (destroyed) {
                    AdReporter.reportLoadResult(appContext, request.getAdConfigData(), request.getPosId(), true, "0", "success", getRequestCost(), true, 3);
                } else if(showTips) {
                    AdReporter.reportLoadResult(appContext, request.getAdConfigData(), request.getPosId(), true, "0", "success", getRequestCost(), true, 2);
                } else if(showErrorTips) {
                    AdReporter.reportLoadResult(appContext, request.getAdConfigData(), request.getPosId(), true, "0", "success", getRequestCost(), true, 1);
                } else {
                    AdReporter.reportLoadResult(appContext, request.getAdConfigData(), request.getPosId(), true, "0", "success", getRequestCost());
                }

                //展示广告
                onAdsLoaded(ads, appContext, request, true, showErrorTips, showTips);
            }
        });
    }

    /**
     * With showErrorTips, the listener gets only onAdResult(false). With showTips alone, nothing
     * is called. A foreground load gets onAdsLoaded(null) with the code as a string, plus
     * retryLoad while the loader is not destroyed.
     */
    private void onLoadFailed(int errorCode, String errorInfo, Context context, AdRequest request, boolean showErrorTips, boolean showTips) {
        //统计加载失败的错误代码
        if(destroyed) {
            AdReporter.reportLoadResult(context, request.getAdConfigData(), request.getPosId(), false, String.valueOf(errorCode), errorInfo, getRequestCost(), true, 3);
        }else if(showTips) {
            AdReporter.reportLoadResult(context, request.getAdConfigData(), request.getPosId(), false, String.valueOf(errorCode), errorInfo, getRequestCost(), true, 2);
        }else if(showErrorTips) {
            AdReporter.reportLoadResult(context, request.getAdConfigData(), request.getPosId(), false, String.valueOf(errorCode), errorInfo, getRequestCost(), true, 1);
        } else {
            AdReporter.reportLoadResult(context, request.getAdConfigData(), request.getPosId(), false, String.valueOf(errorCode), errorInfo, getRequestCost());
        }

        if (showErrorTips || showTips) {
            loading = false;
        }

        if (showErrorTips) {
            //只回调加载失败
            if (request.getLoadListener() != null) {
                request.getLoadListener().onAdResult(false, request.getAdConfigData(), String.valueOf(errorCode), errorInfo);
            }
        } else if (!showTips) {
            //回调加载失败，及显示默认广告或者啥都不显示
            if (request.getLoadListener() != null) {
                request.getLoadListener().onAdsLoaded(null, request.getAdConfigData(), String.valueOf(errorCode), errorInfo);
            }

            if (!destroyed) {
                retryLoad(context, request, loading);//默认广告
            }

        }
    }

    @Override
    public void onAdsLoaded(final List<TTFeedAd> adList, Context activity, AdRequest request, boolean cache, boolean showErrorTips, boolean showTips) {
        List<AdBaseView> adViewList = new ArrayList<>();
        for (TTFeedAd ad : adList) {
            if (destroyed || showErrorTips || showTips) {
                putCache(request.getAdConfigData(), ad);//广告加载成功后，不显示广告，缓存起来
                continue;
            }
            FeedAdView mVideoAdView = new FeedAdView(activity.getApplicationContext(), request.getAdConfigData(), request.getPosId(), false);
            int adType = 0;
            if (request.getAdConfigData() != null) {
                adType = request.getAdConfigData().adType;
            }
            AdBaseView adBaseView = mVideoAdView.showAd(ad, request.getLoadListener(), adType);
            if (adBaseView != null) {
                AdLog.debug(logTag, "onFeedAdLoad success");
                if (cache) {
                    adBaseView.setUseCache(false);
                } else {
                    adBaseView.setUseCache(true);
                }
                adViewList.add(adBaseView);
                // Tracked so that onDestroy can destroy this view later.
                adViews.add(new WeakReference<AdBaseView>(adBaseView));
                AdLog.debug(logTag, "onFeedAdLoad successend");
            }

        }
        // destroyed is passed as read now, after the loop, so deliverAdViews sees the same state
        // that decided caching inside it.
        deliverAdViews(activity, request, showErrorTips, adViewList, showTips, destroyed);
    }

    /**
     * 缓存广告
     */
    @Override
    public void putCache(AdConfigData adConfigData, TTFeedAd adData) {
        AdLog.debug(logTag, "putCached..\uff0c\u653e\u5165\u7f13\u5b58");
        // The entry is keyed by partnerPosId and expires after getCacheExpireTime(); onTimeout
        // destroys the SDK ad so that an expired entry releases it.
        AdCache.CacheEntry<TTFeedAd> cache = new AdCache.CacheEntry<TTFeedAd>(adData, adConfigData.partnerPosId, getCacheExpireTime()) {
            @Override
            public void onTimeout() {
                AdLog.debug(logTag, "\u7f13\u5b58\u8d85\u65f6\uff0c\u6e05\u695a\u4e00\u4e2a\u7f13\u5b58\u6570\u636e");
                if (getAd() != null && getAd() instanceof TTFeedAd) {
                    AdLog.debug(logTag, "\u7f13\u5b58\u8d85\u65f6\uff0c\u6e05\u695a\u4e00\u4e2a\u7f13\u5b58\u7a7f\u5c71\u7532\u6570\u636e");
                    TTFeedAd ad = getAd();
                    ad.destroy();
                }
            }
        };
        AdCache.put(cache, adConfigData);
    }

    /**
     * Resume and pause only log; neither touches the views or pending loads.
     */
    @Override
    public void onResume() {
        AdLog.debug(logTag, "onResume ->");
    }

}
