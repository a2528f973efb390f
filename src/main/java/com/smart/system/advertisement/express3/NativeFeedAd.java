/*
 * Loads mediated native ads, keeps only template (express) ads, and either wraps them in
 * NativeAdView instances for the load listener or puts them into AdCache. loadAds stores the
 * request in fields and calls requestNativeAd at once if the SDK config is loaded; otherwise
 * configCallback rebuilds an AdRequest from those fields once the config arrives. A load error or
 * an empty list goes to onLoadFailed, and a non-empty list goes to onAdsLoaded; both report
 * through AdReporter with a flag that separates normal, preload and post-destroy results. With
 * hasCache true each ad renders asynchronously and bindAdListener decides in onRenderSuccess
 * whether it fills the view or goes to the cache. onDestroy releases the loader and every
 * handed-out view still alive.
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
 * 穿山甲聚合 信息流
 */
public class NativeFeedAd extends AdProvider<TTNativeAd> {

    private static final String logTag = "i";

    private Context context;
    private String slotId;
    private AdConfigData config;
    private JJAdManager.AdLoadListener resultListener;
    private AdPosition position;

    /**
     * Weak references to views handed out, so onDestroy can destroy the ones still alive without
     * keeping them from garbage collection.
     */
    List<WeakReference<AdBaseView>> viewRefs = Collections.synchronizedList(new LinkedList<WeakReference<AdBaseView>>());
    private int adCount = 1;
    private boolean destroyed = false;  //位置销毁
    /**
     * Stored so configCallback can repeat the request with the same preload mode.
     */
    private boolean preload = false;       //预加载
    private TTUnifiedNativeAd nativeAd;

    /**
     * The context argument is not kept; loadAds supplies the context used for loading.
     */
    public NativeFeedAd(Context context) {
    }


    @Override
    public void onPause() {
        AdLog.debug(logTag, "onPause ->");
    }

    @Override
    public void onResume() {
        AdLog.debug(logTag, "onResume ->");
    }

    @Override
    public void onDestroy() {
        AdLog.debug(logTag, "onDestroy ->");
        destroyed = true;
        TTMediationAdSdk.unregisterConfigCallback(configCallback);

        if (nativeAd != null) {
            nativeAd.destroy();
            nativeAd = null;
        }

        // Each view still reachable is destroyed and its reference cleared, then the list is
        // emptied so a second onDestroy finds nothing.
        if (!viewRefs.isEmpty()) {
            for (WeakReference<AdBaseView> ref : viewRefs) {
                if (ref != null) {
                    AdLog.debug(logTag, "onDestroy call");
                    AdBaseView view = ref.get();
                    if (view != null) {
                        view.onDestroy();
                    }
                    ref.clear();
                }
            }
            viewRefs.clear();
        }
        // context is null if onDestroy runs before any loadAd, so the upload is skipped then.
        if (context != null) {
            UploadStatisticsManager.getInstance(context.getApplicationContext()).uploadIfNeeded();
        }
        context = null;
    }

    @Override
    public void loadAds(final AdRequest adRequest, final Context context, final int adCount, boolean preload, boolean sourcePlan) {
        // Fields are stored before the null check so configCallback can rebuild the request; a
        // null context returns without notifying the listener.
        this.preload = preload;
        this.context = context;
        this.slotId = adRequest.getPosId();
        this.adCount = adCount;
        this.config = adRequest.getAdConfigData();
        this.resultListener = adRequest.getLoadListener();
        this.position = adRequest.getAdPosition();
        if (context == null) {
            return;
        }

        if (TTMediationAdSdk.configLoadSuccess()) {   //config配置存在，直接去加载广告
            AdLog.debug(logTag, "load ad 当前config配置存在，直接加载广告");
            requestNativeAd(adRequest, context, adCount, preload);
        } else {
            AdLog.debug(logTag, "load ad 当前config配置不存在，正在请求config配置....");
            // configLoad repeats the request from the fields stored above.
            TTMediationAdSdk.registerConfigCallback(configCallback);
        }
    }

    private void requestNativeAd(final AdRequest adRequest, final Context context, final int adCount, final boolean preload) {
        // The loading flag is set here and cleared only when a preload fails.
        if (preload) {
            loading = true;
        }

        int width;
        // Zero width means "not set": the smaller screen side, for example 1080 px on a 1080x2340
        // screen, is converted to dp.
        if (adRequest.getAdPosition().getWidth() != 0) {
            width = adRequest.getAdPosition().getWidth();
        } else {
            width = DensityUtils.px2dp(context, getMinScreenSize(context));
        }
        int height = adRequest.getAdPosition().getHeight();

        // nativeAd holds only the latest loader, and onDestroy destroys that one.
        nativeAd = new TTUnifiedNativeAd(context, adRequest.getAdConfigData().partnerPosId);

        //广告参数设置
        TTVideoOption videoOption = VideoOptionFactory.create();

        AdLog.debug(logTag, "loadAd...w=" + width);

        AdSlot.Builder builder = new AdSlot.Builder();
        builder.setTTVideoOption(videoOption);
        builder.setAdStyleType(1);
        builder.setImageAdSize(width, height);
        // Unlike a single-ad request, the caller's adCount is used, and onAdsLoaded builds a view
        // for each returned ad.
        builder.setAdCount(adCount);
        AdSlot adSlot = builder.build();

        markRequestStart();
        // The request flag pairs with the load-result flag: 1 for preload, 3 otherwise.
        if (preload) {
            AdReporter.reportRequest(context, adRequest.getAdConfigData(), adRequest.getPosId(), 1);
        } else {
            AdReporter.reportRequest(context, adRequest.getAdConfigData(), adRequest.getPosId(), 3);
        }

        final boolean finalPreload = preload;
        nativeAd.loadAd(adSlot, new TTNativeAdLoadCallback() {
            @Override
            public void onAdLoadedFial(AdError error) {
                // onDestroy clears the field context, so results arriving afterwards report
                // nothing and call no listener.
                if (NativeFeedAd.this.context == null) return;

                AdLog.debug(logTag, "load feed ad error : " + error.code + ", " + error.message);
                if (nativeAd != null)
                    AdLog.debug(logTag, "feed adLoadInfos: " + nativeAd.getAdLoadInfoList().toString());

                NativeFeedAd.this.onLoadFailed(context, adRequest, finalPreload, error.code, error.message);
            }

            @Override
            public void onAdLoaded(List<TTNativeAd> ads) {
                AdLog.debug(logTag, "onAdLoaded ->");
                if (NativeFeedAd.this.context == null) return;

                if (nativeAd != null)
                    AdLog.debug(logTag, "feed adLoadInfos: " + nativeAd.getAdLoadInfoList().toString());

                if (ads == null || ads.isEmpty()) {
                    AdLog.info(logTag, "on FeedAdLoaded: ad is null!");

                    // An empty or null list is handled as a failure with code 0 and "no data".
                    NativeFeedAd.this.onLoadFailed(context, adRequest, finalPreload, 0, "no data");
                } else {
                    for (TTNativeAd ad : ads) {
                        AdLog.debug(logTag, "adNetworkPlatformId: " + ad.getAdNetworkPlatformId() +
                                "   adNetworkRitId：" + ad.getAdNetworkRitId() + "   preEcpm: " + ad.getPreEcpm());
                    }

                    if (context instanceof Activity) {
                        if (JJAdManager.isDestroy((Activity) context)) {
                            // An Activity destroyed by the time results arrive sets destroyed,
                            // which loadAds never resets, so this and later results of this
                            // provider are cached instead of shown.
                            NativeFeedAd.this.destroyed = true;
                        }
                    }

                    if (NativeFeedAd.this.destroyed) {
                        // A result that arrives after destroy is still reported as a success,
                        // flagged with 3, matching the cache path that onAdsLoaded then takes.
                        AdReporter.reportLoadResult(context, adRequest.getAdConfigData(), adRequest.getPosId(), true, "0", "success", getRequestCost(), true, 3);
                    } else {
                        if (finalPreload) {
                            AdReporter.reportLoadResult(context, adRequest.getAdConfigData(), adRequest.getPosId(), true, "0", "success", getRequestCost(), true, 1);
                        } else {
                            AdReporter.reportLoadResult(context, adRequest.getAdConfigData(), adRequest.getPosId(), true, "0", "success", getRequestCost());
                        }
                    }
                    // hasCache=true sends each ad through bindAdListener, so rendering and the
                    // choice between view and cache happen in onRenderSuccess.
                    onAdsLoaded(ads, context, adRequest, true, finalPreload, false);
                }
            }
        });


    }

    private void onLoadFailed(Context context, AdRequest adRequest, boolean preload, int errCode, String errMsg) {
        // The report flag is 3 after destroy, 1 for a preload and absent for a normal load;
        // destroyed wins when both apply.
        if (destroyed) {
            AdReporter.reportLoadResult(context, adRequest.getAdConfigData(), adRequest.getPosId(), false, String.valueOf(errCode),
                    errMsg, getRequestCost(), true, 3);
        } else if (preload) {
            AdReporter.reportLoadResult(context, adRequest.getAdConfigData(), adRequest.getPosId(), false, String.valueOf(errCode),
                    errMsg, getRequestCost(), true, 1);
        } else {
            AdReporter.reportLoadResult(context, adRequest.getAdConfigData(), adRequest.getPosId(), false, String.valueOf(errCode),
                    errMsg, getRequestCost());
        }


        // A failed preload clears the loading flag through onAdResult; a failed normal load
        // returns null to onAdLoaded and then starts a preload.
        if (preload) {
            if (adRequest.getLoadListener() != null) {
                adRequest.getLoadListener().onAdResult(false, adRequest.getAdConfigData(), String.valueOf(errCode), errMsg);
            }
            loading = false;
        } else {
            if (adRequest.getLoadListener() != null) {
                adRequest.getLoadListener().onAdsLoaded(null, adRequest.getAdConfigData(), String.valueOf(errCode), errMsg);
                // The retry runs only when a load listener is set, and it receives the current
                // loading flag.
                retryLoad(context, adRequest, loading);
            }
        }
    }


    //聚合加载config 请求回调
    private TTSettingConfigCallback configCallback = new TTSettingConfigCallback() {
        @Override
        public void configLoad() {
            AdLog.info(logTag, "load ad 在config 回调中加载广告");
            //config配置请求完成，加载广告
            if (context == null) return;

            AdRequest.AdRequestBuilder builder = new AdRequest.AdRequestBuilder();
            // Only config, posId, position and listener are carried over from the fields stored by
            // loadAds.
            AdRequest adRequest = builder.setAdConfigData(config).
                    setPosId(slotId).
                    setAdPosition(position).
                    setLoadListener(resultListener)
                    .build();

            requestNativeAd(adRequest, context, adCount, preload);
        }
    };

    @Override
    public void onAdsLoaded(List<TTNativeAd> ads, Context context,
                          AdRequest adRequest, boolean hasCache, boolean preLoad, boolean cacheMode) {
        List<AdBaseView> list = new ArrayList<>();
        // ads must be non-null; null elements are handled by createAdView returning null.
        for (TTNativeAd ad : ads) {
            NativeAdView temp = createAdView(context, adRequest, ad, hasCache, preLoad);

            // With hasCache=false, ads fetched while destroyed or loading are cached at once
            // instead of being rendered into a view.
            if (!hasCache && (destroyed || preLoad)) {
                if (ad != null) {
                    putCache(adRequest.getAdConfigData(), ad);
                }
            }

            if (temp != null) {
                if (hasCache) {
                    // setUseCache gets the inverse of hasCache: true for hasCache=false, false for
                    // hasCache=true.
                    temp.setUseCache(false);
                } else {
                    temp.setUseCache(true);
                }
                list.add(temp);
                // Registered so onDestroy can destroy this view later.
                viewRefs.add(new WeakReference<AdBaseView>(temp));
                AdLog.debug(logTag, "on ExpFeedAdLoaded: successend");
            }
        }
        // list may be empty, for example when every ad was cached or did not match the template
        // mode; deliverAdViews receives it anyway.
        deliverAdViews(context, adRequest, preLoad, list, false, destroyed);
    }

    /**
     * Returns null for a null ad, a non-template ad, or when preloading or destroyed; otherwise
     * returns a view that, with hasCache true, is filled only when onRenderSuccess fires.
     */
    public NativeAdView createAdView(Context context, AdRequest adRequest, TTNativeAd ad, boolean hasCache, boolean preLoad) {
        if (ad == null) {
            AdLog.debug(logTag, "isAdModeMatch --> express ad null");
            return null;
        }

        //6: 模板广告
        if (getAdMode(ad) != 6) {
            AdLog.debug(logTag, "isAdModeMatch --> no match mode");
            return null;
        }

        NativeAdView views = null;
        // No view is built while loading or destroyed, because the ad will only go into the
        // cache.
        if (!preLoad && !destroyed) {
            // views stays null while preloading or destroyed, and that null reaches bindAdListener
            // on the hasCache path.
            views = new NativeAdView(context, adRequest.getAdConfigData(), adRequest.getPosId());
        }

        if (hasCache) {
            bindAdListener(adRequest.getAdConfigData(), ad, context, adRequest.getLoadListener(), views, preLoad);
        } else {
            if (!preLoad && !destroyed && (views != null)) {
                // Without hasCache the view is filled synchronously rather than after render.
                views.renderAdView(ad, adRequest.getLoadListener());
            }
            // Without hasCache the ad was cached by onAdsLoaded, so no view is returned.
            if (destroyed) {
                return null;
            }
            if (preLoad) {
                return null;
            }
        }

        return views;
    }


    @Override
    public void putCache(AdConfigData config, TTNativeAd ad) {
        AdLog.debug(logTag, "putCached..，放入缓存");
        // The cache entry lives for getCacheExpireTime(); on timeout the ad is destroyed to release its
        // memory.
        AdCache.put(new AdCache.CacheEntry<TTNativeAd>(ad, config.partnerPosId, getCacheExpireTime()) {
            @Override
            public void onTimeout() {
                //释放广告减少内存
                AdLog.debug(logTag, "缓存超时，清楚一个缓存数据");
                if (getAd() != null) {
                    getAd().destroy();
                }
            }
        }, config);
    }


    private void bindAdListener(final AdConfigData config, final TTNativeAd ad, final Context context, final JJAdManager.AdLoadListener listener, final NativeAdView adView, final boolean preload) {
        AdLog.debug(logTag, "bindAdListener -->");
        try {
            //设置广告监听
            ad.setTTNativeAdListener(new TTNativeExpressAdListener() {
                @Override
                public void onAdClick() {
                    AdLog.debug(logTag, "onAdClick");
                    // Click and exposure report the slotId field, which is the position from the
                    // most recent loadAds call.
                    AdReporter.reportClick(context, config, slotId);
                }

                @Override
                public void onAdShow() {
                    AdLog.debug(logTag, "onAdShow");
                    AdReporter.reportExposure(context, config, slotId);
                }

                @Override
                public void onRenderFail(View view, String s, int i) {
                    // A render failure is only logged; the ad is neither shown nor cached.
                    AdLog.debug(logTag, "onRenderFail   code=" + i + ",msg=" + s);
                }

                @Override
                public void onRenderSuccess(float width, float height) {
                    AdLog.debug(logTag, "onRenderSuccess" + width + ",height=" + height);
                    // destroyed is read when rendering finishes, so a destroy between load and
                    // render sends the ad to the cache instead of the view.
                    if (preload || destroyed || (adView == null)) {   //预加载没有view,缓存预加载也一样
                        putCache(config, ad);
                    } else {
                        adView.renderAdView(ad, listener);
                    }

                }
            });

            //视频播放接口
            ad.setTTVideoListener(new TTVideoListener() {
                @Override
                public void onVideoCompleted() {
                    AdLog.debug(logTag, "onVideoCompleted");
                }

                @Override
                public void onVideoError(AdError adError) {
                    AdLog.debug(logTag, "onVideoError");
                }

                @Override
                public void onVideoPause() {
                    AdLog.debug(logTag, "onVideoPause");
                }

                @Override
                public void onVideoResume() {
                    AdLog.debug(logTag, "onVideoResume");
                }

                @Override
                public void onVideoStart() {
                    AdLog.debug(logTag, "onVideoStart");
                }
            });

            // Starts rendering; the outcome arrives later in onRenderSuccess or onRenderFail, so
            // the listeners must be set first.
            ad.render();
        } catch (Exception e) {
            // An exception from the SDK is printed and swallowed, leaving the view empty and the
            // ad uncached.
            e.printStackTrace();
        }

    }

    /**
     * 根据广告返回的素材类型，得到显示的模板
     */
    public int getAdMode(TTNativeAd ad) {
        // The express check comes first; for other ads image mode 2 and 3 keep their value, 4
        // becomes 1, 5 becomes 4, 16 becomes 5, 15 becomes 7, and anything else gives 0.
        if ((ad != null) && ad.isExpressAd()) {
            return 6;
        }
        if (ad == null) {
            return 0;
        }
        if (ad.getAdImageMode() == 2) {
            return 2;
        } else if (ad.getAdImageMode() == 3) {
            return 3;
        } else if (ad.getAdImageMode() == 4) {
            return 1;
        } else if (ad.getAdImageMode() == 5) {
            return 4;
        } else if (ad.getAdImageMode() == 16) {
            return 5;
        } else if (ad.getAdImageMode() == 15) {
            return 7;
        }
        return 0;
    }


    //屏幕宽高中较小的一边
    private int getMinScreenSize(Context context) {
        // Returns the smaller side in pixels; the caller converts it to dp.
        int minWh = Math.min(ScreenUtils.getScreenWidth(context), ScreenUtils.getScreenHeight(context));
        AdLog.debug(logTag, "min width = " + minWh);
        return minWh;
    }
}
