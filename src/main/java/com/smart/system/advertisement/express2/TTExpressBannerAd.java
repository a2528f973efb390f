/*
 * Loads one express banner ad per request through the SDK's TTAdNative, first asking loadFromCache
 * and otherwise requesting from the network. A loaded network ad gets click and exposure reporting
 * and is rendered. For a direct load it is wrapped in an ExpressBannerAdView; for preloads,
 * prefetches or a destroyed host it is stored in AdCache instead. The destroyed flag is shared
 * state that steers reporting, caching and retries: onDestroy sets it, loadAd clears it, and a
 * load callback sets it when its Activity has finished. Views handed out are held by weak
 * reference so onDestroy can destroy the ones still alive.
 */
package com.smart.system.advertisement.express2;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.view.View;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.smart.system.advertisement.AdBaseView;
import com.smart.system.advertisement.AdCache;
import com.smart.system.advertisement.AdPosition;
import com.smart.system.advertisement.AdProvider;
import com.smart.system.advertisement.AdRequest;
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

public class TTExpressBannerAd extends AdProvider<TTNativeExpressAd> {
    private static final String TAG = "j";
    private TTAdNative ttAdNative;
    private Context appContext;
    /**
     * Set by onDestroy, or by a load callback whose Activity has finished, and cleared at the
     * start of each loadAd. While it is true, loaded ads are cached rather than shown, and
     * failures are not retried.
     */
    boolean destroyed = false;
    /**
     * Copied from the latest loadAd call and passed to bindExpressAd for every later load from
     * this instance, including preloads.
     */
    private boolean useCache = false;
    /**
     * Weak references to views from direct loads, so onDestroy can reach the ones not yet
     * collected without keeping them alive.
     */
    List<WeakReference<AdBaseView>> viewRefs = Collections.synchronizedList(new LinkedList<WeakReference<AdBaseView>>());

    public TTExpressBannerAd(Context context) {
        AdLog.debug(TAG, "TTExpressBanner ->");
        this.ttAdNative = TTSdkHelper.getAdManager().createAdNative(context);
        // The application context is kept for click and exposure reports, which can fire after the
        // requesting Activity is gone.
        this.appContext = context.getApplicationContext();
    }

    @Override
    public void onPause() {
        AdLog.debug(TAG, "onPause ->");
    }

    @Override
    public void onDestroy() {
        // Marks the provider destroyed and drops the loader, so a later loadAds call without
        // loadAd logs and returns without requesting; loadAd recreates the loader.
        AdLog.debug(TAG, "onDestroy ->");
        destroyed = true;
        if (ttAdNative != null) {
            ttAdNative = null;
        }
        // Each still-reachable view is destroyed, every reference is cleared, and the list is
        // emptied; collected entries are only cleared.
        if (!viewRefs.isEmpty()) {
            for (WeakReference<AdBaseView> adBaseViewWeakReference : viewRefs) {
                if (adBaseViewWeakReference != null) {
                    AdLog.debug(TAG, "onDestroy call");
                    AdBaseView adView = adBaseViewWeakReference.get();
                    if (adView != null) {
                        adView.onDestroy();
                    }
                    adBaseViewWeakReference.clear();
                }
            }
            viewRefs.clear();
        }
    }

    /**
     * Direct load of one ad: resets destroyed, records useCache, rebuilds the loader if needed,
     * and builds the AdRequest that carries the display listener through every later step.
     */
    public void loadAd(Context context, String scene, AdConfigData configData, JJAdManager.AdDisplayListener listener, AdPosition adPosition, boolean useCache) {
        AdLog.debug(TAG, "loadExpressAd ->");
        destroyed = false;
        this.useCache = useCache;
        if (ttAdNative == null) {
            ttAdNative = TTSdkHelper.getAdManager().createAdNative(context);
        }
        AdRequest request = new AdRequest.AdRequestBuilder().setAdConfigData(configData).setPosId(scene).setAdPosition(adPosition).setDisplayListener(listener).build();
        // A finished Activity gets onAdFailed with code "0", and no cache lookup or network
        // request happens.
        if (context instanceof Activity) {
            if (JJAdManager.isDestroy((Activity) context)) {
                if (request.getDisplayListener() != null) {
                    request.getDisplayListener().onAdFailed(configData, "0", "isDestory");
                }
                return;
            }
        }
        // Asks the cache for one ad; a true result means the request was served and the network is
        // skipped.
        boolean bool = loadFromCache(context, 1, configData, request);
        if (bool) {
            return;
        }
        AdLog.debug(TAG, "缓存没广告，从穿山甲拿广告 ");
        loadAds(request, context, 1, false, false);
    }

    @Override
    public void loadAds(AdRequest request, Context context, int adCount, boolean preload, boolean prefetch) {
        if (ttAdNative == null) {
            AdLog.debug(TAG, "mTTAdNative == null");
            return;
        }
        if (preload) {
            loading = true;
        }
        for (int i = 0; i < adCount; i++) {
            requestAd(request, context, preload, prefetch);
        }
    }

    private void requestAd(AdRequest request, final Context context, final boolean preload, final boolean prefetch) {
        int expressViewWidth;
        // A zero width falls back to the shorter screen side converted to dp, e.g. 1080 px at 3 px
        // per dp gives 360.
        if (request.getAdPosition().getWidth() != 0) {
            expressViewWidth = request.getAdPosition().getWidth();
        } else {
            expressViewWidth = DensityUtils.px2dp(context, getMinWidth(context));
        }
        // The height is passed as given, including 0, with no fallback.
        int expressViewHeight = request.getAdPosition().getHeight();
        // Each slot asks for one ad, so loadAds meets adCount by repeating this method.
        final AdSlot adSlot = new AdSlot.Builder().setCodeId(request.getAdConfigData().getPartnerPosId()).setSupportDeepLink(true).setAdCount(1).setExpressViewAcceptedSize(expressViewWidth, expressViewHeight).build();

        // markRequestStart and the request report run once per requested ad.
        markRequestStart();
        // The report type is 1 for preload, 2 for prefetch and 3 for a direct load; preload wins
        // if both flags are set.
        if (preload) {
            AdReporter.reportRequest(context, request.getAdConfigData(), request.getPosId(), 1);
        } else if (prefetch) {
            AdReporter.reportRequest(context, request.getAdConfigData(), request.getPosId(), 2);
        } else {
            AdReporter.reportRequest(context, request.getAdConfigData(), request.getPosId(), 3);
        }
        ttAdNative.loadBannerExpressAd(adSlot, new TTAdNative.NativeExpressAdListener() {
            @Override
            public void onError(int code, String message) {
                AdLog.debug(TAG, "onError code= " + code + ", msg= " + message);
                onLoadFailed(code, message, context, request, preload, prefetch);
            }

            @Override
            public void onNativeExpressAdLoad(List<TTNativeExpressAd> ads) {
                AdLog.debug(TAG, "onNativeExpressAdLoad ->");
                // A null or empty list is handled as a failure with code 0.
                if (ads == null || ads.size() == 0) {
                    onLoadFailed(0, "no data", context, request, preload, prefetch);
                } else {
                    if (context != null) {
                        // If the Activity finished while the request was in flight, destroyed is
                        // set so the ad goes to the cache instead of a view.
                        if (context instanceof Activity) {
                            Activity activity = (Activity) context;
                            if (JJAdManager.isDestroy(activity)) {
                                destroyed = true;
                            }
                        }
                    }
                    // Result type precedence is destroyed (3), then prefetch (2), then preload
                    // (1); a direct load uses the overload without the trailing arguments.
                    if (destroyed) {
                        AdReporter.reportLoadResult(context, request.getAdConfigData(), request.getPosId(), true, "0", "success", getRequestCost(), true, 3);
                    } else if (prefetch) {
                        AdReporter.reportLoadResult(context, request.getAdConfigData(), request.getPosId(), true, "0", "success", getRequestCost(), true, 2);
                    } else if (preload) {
                        AdReporter.reportLoadResult(context, request.getAdConfigData(), request.getPosId(), true, "0", "success", getRequestCost(), true, 1);
                    } else {
                        AdReporter.reportLoadResult(context, request.getAdConfigData(), request.getPosId(), true, "0", "success", getRequestCost());
                    }
                    // Only the first ad of the list is used by onAdsLoaded.
                    onAdsLoaded(ads, context, request, true, preload, prefetch);
                }
            }
        });
    }

    private void onLoadFailed(int code, String msg, Context context, AdRequest request, boolean preload, boolean prefetch) {
        // Picks the report type in the same order as a success. A preload failure goes to
        // onAdFinished(false, ...), a prefetch failure reaches no listener, and a direct failure
        // goes to onAdFailed and then retryLoad unless destroyed.
        if (destroyed) {
            AdReporter.reportLoadResult(context, request.getAdConfigData(), request.getPosId(), false, String.valueOf(code), msg, getRequestCost(), true, 3);
        } else if (prefetch) {
            AdReporter.reportLoadResult(context, request.getAdConfigData(), request.getPosId(), false, String.valueOf(code), msg, getRequestCost(), true, 2);
        } else if (preload) {
            AdReporter.reportLoadResult(context, request.getAdConfigData(), request.getPosId(), false, String.valueOf(code), msg, getRequestCost(), true, 1);
        } else {
            AdReporter.reportLoadResult(context, request.getAdConfigData(), request.getPosId(), false, String.valueOf(code), msg, getRequestCost());
        }
        if (prefetch || preload) {
            loading = false;
        }
        if (preload) {
            if (request.getDisplayListener() != null) {
                request.getDisplayListener().onAdFinished(false, request.getAdConfigData(), String.valueOf(code), msg);
            }
        } else if (!prefetch) {
            if (request.getDisplayListener() != null) {
                request.getDisplayListener().onAdFailed(request.getAdConfigData(), String.valueOf(code), msg);
            }
            if (!destroyed) {
                //失败后重试
                retryLoad(context, request, loading);
            }
        }
    }

    @Override
    public void onAdsLoaded(List<TTNativeExpressAd> adViews, Context context, AdRequest request, boolean fromNetwork, boolean preload, boolean prefetch) {
        // createView runs first because it binds listeners and starts rendering for network ads
        // even when the result is only cached; in that case it returns null.
        ExpressBannerAdView adView = createView(context, request, adViews.get(0), fromNetwork, preload, prefetch);
        if (destroyed || preload || prefetch) {
            this.putCache(request.getAdConfigData(), adViews.get(0));
            // The listener is removed so deliverAd receives a request that no longer calls back
            // for a cached result.
            request.setDisplayListener(null);
        } else {
            if (adView != null) {
                // Only views from direct loads are tracked for onDestroy.
                viewRefs.add(new WeakReference<AdBaseView>(adView));
                AdLog.debug(TAG, "on ExpFeedAdLoaded: successend");
            }
        }
        // deliverAd always runs, with a null view for cached results.
        deliverAd(context, request, preload, adView, adViews.get(0), prefetch, destroyed);
    }

    /**
     * Returns a bound view only for a direct load on a provider that is not destroyed, and null
     * otherwise. When fromNetwork is true it still binds listeners and renders the ad; ads from
     * loadFromCache are bound without re-rendering.
     */
    public ExpressBannerAdView createView(Context context, AdRequest request, TTNativeExpressAd ad, boolean fromNetwork, boolean preload, boolean prefetch) {
        if (fromNetwork) {
            bindInteraction(context, ad, request, useCache, preload, prefetch);
        }
        AdBaseView view = null;
        if (!preload && !prefetch && !destroyed) {
            view = new ExpressBannerAdView(context, request.getAdConfigData(), request.getPosId());
            ((ExpressBannerAdView) view).bindExpressAd(useCache, ad, request.getDisplayListener());
        }
        if (view != null) {
            //只有从缓存取出的广告标记为缓存
            if (fromNetwork) {
                view.setUseCache(false);
            } else {
                view.setUseCache(true);
            }
        }
        if (destroyed || preload || prefetch) {
            view = null;
        }
        return (ExpressBannerAdView) view;
    }

    private void bindInteraction(Context context, TTNativeExpressAd item, AdRequest request, boolean useCache, boolean preload, boolean prefetch) {
        // Uses a slide interval of 30 000 ms. Render success and failure are only logged, so
        // delivery does not wait for rendering to finish.
        item.setSlideIntervalTime(30 * 1000);
        item.setExpressInteractionListener(new TTNativeExpressAd.ExpressAdInteractionListener() {
            @Override
            @TargetApi(Build.VERSION_CODES.O)
            public void onAdClicked(View view, int type) {
                AdLog.debug(TAG, "onAdClicked -> ");
                AdReporter.reportClick(appContext, request.getAdConfigData(), request.getPosId());
            }

            @Override
            public void onAdShow(View view, int type) {
                AdLog.debug(TAG, "onAdShow");
                AdReporter.reportExposure(appContext, request.getAdConfigData(), request.getPosId());
            }

            @Override
            public void onRenderFail(View view, String msg, int code) {
                AdLog.debug(TAG, "onRenderFail: " + "code= " + code + ", msg= " + msg);
            }

            @Override
            public void onRenderSuccess(View view, float width, float height) {
                AdLog.debug(TAG, "onRenderSuccess :");
            }
        });
        item.render();
    }

    @Override
    public void putCache(AdConfigData data, TTNativeExpressAd adView) {
        AdLog.debug(TAG, "putCached..，放入缓存");
        // Wraps the ad in an entry keyed by partnerPosId with getCacheExpireTime(); on timeout the
        // ad is destroyed so expired entries do not keep a live ad.
        AdCache.CacheEntry<TTNativeExpressAd> cacheEntry = new AdCache.CacheEntry<TTNativeExpressAd>(adView, data.partnerPosId, getCacheExpireTime()) {
            @Override
            public void onTimeout() {
                AdLog.debug(TAG, "缓存超时，清楚一个缓存数据");
                if (getAd() != null) {
                    getAd().destroy();
                }
            }
        };
        AdCache.put(cacheEntry, data);
    }

    @Override
    public void onResume() {
        AdLog.debug(TAG, "onResume ->");
    }

    /**
     * Returns the shorter screen side in pixels, so the default width is the same in portrait and
     * landscape.
     */
    private int getMinWidth(Context context) {
        int screenWidth = ScreenUtils.getScreenWidth(context);
        int screenHeight = ScreenUtils.getScreenHeight(context);
        int min = Math.min(screenWidth, screenHeight);
        AdLog.debug(TAG, "min width = " + min);
        return min;
    }
}
