/*
 * Loads express draw ads through TTAdNative, trying loadFromCache first and otherwise requesting
 * adCount ads in one slot. Each network ad gets video and interaction listeners and is rendered.
 * Only onRenderSuccess passes an ad to handleAd, which caches it or wraps it in an
 * ExpressFeedAdView and delivers it; onRenderFail goes through onLoadFailed like a network error.
 * Ads from the cache skip rendering and go straight to handleAd. The render callbacks read
 * drawAdListener and adPosition from instance state when they fire, and activityDestroyed is never
 * reset once a callback sets it.
 */
package com.smart.system.advertisement.express2;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.smart.system.advertisement.AdBaseView;
import com.smart.system.advertisement.AdCache;
import com.smart.system.advertisement.AdPosition;
import com.smart.system.advertisement.AdProvider;
import com.smart.system.advertisement.AdRequest;
import com.smart.system.advertisement.JJAdManager;
import com.smart.system.advertisement.config.AdConfigData;
import com.smart.system.advertisement.feed.ExpressFeedAdView;
import com.smart.system.advertisement.log.AdLog;
import com.smart.system.advertisement.report.AdReporter;
import com.smart.system.advertisement.util.display.DensityUtils;
import com.smart.system.advertisement.util.screen.ScreenUtils;

import java.lang.ref.WeakReference;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class TTExpressDrawAd extends AdProvider<TTNativeExpressAd> {
    private static final String TAG = "i";
    private TTAdNative ttAdNative;
    /**
     * Set by loadAd and cleared by onDestroy. The interaction and render callbacks read it when
     * they fire, so events after onDestroy reach no listener.
     */
    private JJAdManager.DrawAdEventListener drawAdListener;
    /**
     * Set when a load result arrives for a finished Activity and never reset in this class. From
     * then on, every ad from this instance is cached and no failure is retried.
     */
    private boolean activityDestroyed = false;

    /**
     * Weak references to ads handed out by direct loads, so onDestroy can destroy the ones not yet
     * collected.
     */
    private List<WeakReference<TTNativeExpressAd>> adRefs = Collections.synchronizedList(new LinkedList<WeakReference<TTNativeExpressAd>>());
    /**
     * Overwritten by loadAd and by each loadAds call; render callbacks of earlier batches rebuild
     * their requests with whatever value is current when they fire.
     */
    private AdPosition adPosition;

    public TTExpressDrawAd(Context context) {
        // onDestroy never clears this loader, so the instance can load again after being
        // destroyed.
        this.ttAdNative = TTAdSdk.getAdManager().createAdNative(context);
    }

    @Override
    public void onDestroy() {
        // Drops the listener, destroys each reachable ad, clears every reference, and empties the
        // list.
        if (drawAdListener != null) {
            drawAdListener = null;
        }
        if (!adRefs.isEmpty()) {
            for (WeakReference<TTNativeExpressAd> adBaseViewWeakReference : adRefs) {
                if (adBaseViewWeakReference != null) {
                    AdLog.debug(TAG, "onDestroy call");
                    TTNativeExpressAd ad = adBaseViewWeakReference.get();
                    if (ad != null) {
                        ad.destroy();
                    }
                    adBaseViewWeakReference.clear();
                }
            }
            adRefs.clear();
        }
    }

    /**
     * A finished Activity gets onError with code "0", and the listener is not stored. Otherwise
     * the listener and position are stored before the cache lookup, so they are set whichever path
     * serves the ads.
     */
    public void loadAd(Context context, String scene, int adCount, AdConfigData configData, JJAdManager.DrawAdEventListener listener, AdPosition adPosition) {
        AdLog.debug(TAG, "loadExpressListAd ->" + context);
        if (context instanceof Activity) {
            if (JJAdManager.isDestroy((Activity) context)) {
                if (listener != null) {
                    listener.onError(configData, "0", "isDestory");
                }
                return;
            }
        }
        this.drawAdListener = listener;
        this.adPosition = adPosition;
        AdRequest request = new AdRequest.AdRequestBuilder().setAdConfigData(configData).setPosId(scene).setAdPosition(adPosition).setDrawListener(listener).build();
        // Asks the cache for adCount ads; a true result means the request was served.
        boolean bool = loadFromCache(context, adCount, configData, request);
        if (bool) {
            return;
        }
        AdLog.debug(TAG, "缓存没广告，从穿山甲拿广告 ");
        loadAds(request, context, adCount, false, false);
    }

    @Override
    public void loadAds(AdRequest request, final Context context, int adCount, final boolean preload, final boolean prefetch) {
        int expressViewWidth;
        if (request.getAdPosition().getWidth() != 0) {
            expressViewWidth = request.getAdPosition().getWidth();
        } else {
            // getMinWidth already returns pixels from ScreenUtils, so it is converted to dp.
            expressViewWidth = DensityUtils.px2dp(context, getMinWidth(context));
        }
        int expressViewHeight;
        if (request.getAdPosition().getHeight() != 0) {
            expressViewHeight = request.getAdPosition().getHeight();
        } else {
            // The height fallback converts the full screen height from pixels in the same way,
            // matching the full-screen draw format.
            expressViewHeight = DensityUtils.px2dp(context, ScreenUtils.getScreenHeight(context));
        }
        AdLog.debug(TAG, "LoadExpressFeedAdFromTT 从穿山甲拿广告w=" + expressViewWidth + "h=" + expressViewHeight);
        AdSlot adSlot = new AdSlot.Builder().setCodeId(request.getAdConfigData().partnerPosId).setExpressViewAcceptedSize(expressViewWidth, expressViewHeight).setAdCount(adCount).build();
        // The loader check comes after the slot is built. When the loader is null, nothing is
        // reported and loading is left unchanged.
        if (ttAdNative == null) {
            AdLog.debug(TAG, "mTTAdNative == null");
            return;
        }

        // Both background modes set loading here.
        if (preload || prefetch) {
            loading = true;
        }
        // Refreshed so that this batch's render callbacks rebuild requests with this position,
        // unless a later call overwrites it first.
        adPosition = request.getAdPosition();
        markRequestStart();
        // The report type is 1 for preload, 2 for prefetch and 3 for a direct load; preload is
        // checked first.
        if (preload) {
            AdReporter.reportRequest(context, request.getAdConfigData(), request.getPosId(), 1);
        } else if (prefetch) {
            AdReporter.reportRequest(context, request.getAdConfigData(), request.getPosId(), 2);
        } else {
            AdReporter.reportRequest(context, request.getAdConfigData(), request.getPosId(), 3);
        }
        ttAdNative.loadExpressDrawFeedAd(adSlot, new TTAdNative.NativeExpressAdListener() {
            @Override
            public void onError(int code, String message) {
                AdLog.debug(TAG, "onError -> code= " + code + ", msg= " + message);
                onLoadFailed(code, message, context.getApplicationContext(), request, preload, prefetch);
                // onLoadFailed clears loading only for background loads; this extra assignment
                // also clears it after a direct load fails.
                loading = false;
            }

            @Override
            public void onNativeExpressAdLoad(List<TTNativeExpressAd> ads) {
                AdLog.debug(TAG, "onNativeExpressAdLoad ->从穿山甲获取大广告");
                if (ads == null || ads.isEmpty()) {
                    AdLog.debug(TAG, "onNativeExpressAdLoad --> empty datas");
                    onLoadFailed(0, "no data", context.getApplicationContext(), request, preload, prefetch);
                    loading = false;
                } else {
                    if (context != null && context instanceof Activity) {
                        Activity activity = (Activity) context;
                        if (JJAdManager.isDestroy(activity)) {
                            activityDestroyed = true;
                        }
                    }
                    //拿到广告后
                    if (activityDestroyed) {
                        // Here prefetch is checked before preload, the reverse of the request
                        // report.
                        AdReporter.reportLoadResult(context.getApplicationContext(), request.getAdConfigData(), request.getPosId(), true, "0", "success", getRequestCost(), true, 3);
                    } else if (prefetch) {//如果是预拉取
                        AdReporter.reportLoadResult(context.getApplicationContext(), request.getAdConfigData(), request.getPosId(), true, "0", "success", getRequestCost(), true, 2);
                    } else if (preload) {//如果是预加载
                        AdReporter.reportLoadResult(context.getApplicationContext(), request.getAdConfigData(), request.getPosId(), true, "0", "success", getRequestCost(), true, 1);
                    } else {//直接加载
                        AdReporter.reportLoadResult(context.getApplicationContext(), request.getAdConfigData(), request.getPosId(), true, "0", "success", getRequestCost());
                    }
                    // Success is reported once per batch, not once per ad.
                    onAdsLoaded(ads, context, request, true, preload, prefetch);
                }
            }
        });
    }

    private void onLoadFailed(int code, String msg, Context context, AdRequest request, boolean preload, boolean prefetch) {
        // Reached from network errors and from any single ad's onRenderFail. For a direct batch of
        // 3 in which one ad fails to render: one success is reported at load, then one failure;
        // onError fires and retryLoad runs unless activityDestroyed, while the other two ads are
        // still delivered.
        if (activityDestroyed) {
            AdReporter.reportLoadResult(context, request.getAdConfigData(), request.getPosId(), false, String.valueOf(code), msg, getRequestCost(), true, 3);
        } else if (prefetch) {
            AdReporter.reportLoadResult(context, request.getAdConfigData(), request.getPosId(), false, String.valueOf(code), msg, getRequestCost(), true, 2);
        } else if (preload) {
            AdReporter.reportLoadResult(context, request.getAdConfigData(), request.getPosId(), false, String.valueOf(code), msg, getRequestCost(), true, 1);
        } else {
            AdReporter.reportLoadResult(context, request.getAdConfigData(), request.getPosId(), false, String.valueOf(code), msg, getRequestCost());
        }
        if (preload || prefetch) {
            loading = false;
        }
        // A preload failure goes to preLoadedAd(false, ...), and a prefetch failure reaches no
        // listener.
        if (preload) {
            if (request.getDrawListener() != null) {
                request.getDrawListener().preLoadedAd(false, request.getAdConfigData(), String.valueOf(code), msg);
            }
        } else if (!prefetch) {//如果不是预取，预拉取
            if (request.getDrawListener() != null) {
                request.getDrawListener().onError(request.getAdConfigData(), String.valueOf(code), msg);
            }
            if (!activityDestroyed) {
                //失败后重试
                retryLoad(context, request, loading);
            }
        }
    }

    @Override
    public void onAdsLoaded(List<TTNativeExpressAd> ads, Context context, AdRequest request, boolean fromNetwork, boolean preload, boolean prefetch) {
        // Network ads reach handleAd one by one from their own onRenderSuccess; cached ads are
        // handled immediately.
        for (TTNativeExpressAd item : ads) {
            if (fromNetwork) {
                bindAdListener(request.getPosId(), request.getAdConfigData(), item, context, fromNetwork, preload, prefetch);
            } else {
                handleAd(context, request, fromNetwork, preload, prefetch, item);
            }
        }
    }

    private void handleAd(Context context, AdRequest request, boolean fromNetwork, boolean preload, boolean prefetch, TTNativeExpressAd item) {
        // Clears loading for each handled ad. The cached branch does not call deliverAd, unlike
        // the banner provider.
        loading = false;
        if (activityDestroyed || preload || prefetch) {
            this.putCache(request.getAdConfigData(), item);
        } else {
            // The weak reference is added before the view is built, so onDestroy can reach the ad
            // either way.
            adRefs.add(new WeakReference<TTNativeExpressAd>(item));
            AdBaseView adView = createView(context, request, item);
            if (adView != null) {
                //只有从缓存取出的广告标记为缓存
                if (fromNetwork) {
                    adView.setUseCache(false);
                } else {
                    adView.setUseCache(true);
                }
                AdLog.debug(TAG, "on ExpFeedAdLoaded: successend");
            }
            // deliverAd runs even if createView returned null.
            deliverAd(context, request, preload, adView, null, prefetch, activityDestroyed);
        }
    }

    public ExpressFeedAdView createView(Context context, AdRequest request, TTNativeExpressAd item) {
        // Builds a new view bound to the given ad on every call.
        ExpressFeedAdView adView = new ExpressFeedAdView(context, request.getAdConfigData(), request.getPosId());
        adView.bindAd(item);
        return adView;
    }

    @Override
    public void onPause() {

    }

    @Override
    public void onResume() {

    }

    @Override
    public void putCache(final AdConfigData data, TTNativeExpressAd adView) {
        AdLog.debug(TAG, "putCached..，放入缓存");
        // Same expiry handling as the banner: the entry is keyed by partnerPosId and destroys its
        // ad on timeout.
        AdCache.CacheEntry<TTNativeExpressAd> cacheEntry = new AdCache.CacheEntry<TTNativeExpressAd>(adView, data.partnerPosId, getCacheExpireTime()) {
            @Override
            public void onTimeout() {
                AdLog.debug(TAG, "缓存超时，清楚一个缓存数据");
                if (getAd() != null) {
                    if (getAd() instanceof TTNativeExpressAd) {
                        AdLog.debug(TAG, "缓存超时，清楚一个缓存穿山甲数据");
                        getAd().destroy();
                    }
                }
            }
        };
        AdCache.put(cacheEntry, data);
    }

    private void bindAdListener(String scene, final AdConfigData data, TTNativeExpressAd item, Context context, boolean fromNetwork, boolean preload, boolean prefetch) {
        // The video callbacks are empty apart from a log on retry. The click and exposure reports
        // use the application context and forward to drawAdListener if it is still set.
        AdLog.debug(TAG, "bindAdListener -->");
        item.setVideoAdListener(new TTNativeExpressAd.ExpressVideoAdListener() {
            @Override
            public void onVideoLoad() {
            }

            @Override
            public void onVideoError(int i, int i1) {
            }

            @Override
            public void onVideoAdStartPlay() {
            }

            @Override
            public void onVideoAdPaused() {
            }

            @Override
            public void onVideoAdContinuePlay() {
            }

            @Override
            public void onProgressUpdate(long l, long l1) {
            }

            @Override
            public void onVideoAdComplete() {
            }

            @Override
            public void onClickRetry() {
                AdLog.debug("drawss", "onClickRetry!");
            }
        });
        item.setCanInterruptVideoPlay(true);
        item.setExpressInteractionListener(new TTNativeExpressAd.ExpressAdInteractionListener() {
            @Override
            public void onAdClicked(View view, int type) {
                AdReporter.reportClick(context.getApplicationContext(), data, scene);
                if (drawAdListener != null) {
                    drawAdListener.onAdClick();
                }
            }

            @Override
            public void onAdShow(View view, int type) {
                AdLog.debug(TAG, "onAdShow -->");
                if (drawAdListener != null) {
                    drawAdListener.onADExposure();
                }
                AdReporter.reportExposure(context.getApplicationContext(), data, scene);
            }

            // A render failure never reaches handleAd, so it is reported as a load failure.
            @Override
            public void onRenderFail(View view, String msg, int code) {
                AdLog.debug(TAG, "onRenderFail -> code= " + code + ", msg= " + msg);
                // The request is rebuilt from the current drawAdListener and adPosition, not from
                // the original request, so after onDestroy no listener is called.
                AdRequest adRequest = new AdRequest.AdRequestBuilder()
                        .setAdConfigData(data)
                        .setPosId(scene)
                        .setDrawListener(drawAdListener)
                        .setAdPosition(adPosition)
                        .build();
                onLoadFailed(code, msg, context.getApplicationContext(), adRequest, preload, prefetch);
            }

            @Override
            public void onRenderSuccess(View view, float width, float height) {
                AdLog.debug(TAG, "onRenderSuccess -->width=" + width + "height=" + height);

                // Built the same way as in onRenderFail, so delivery uses the listener current at
                // render time.
                AdRequest adRequest = new AdRequest.AdRequestBuilder()
                        .setAdConfigData(data)
                        .setPosId(scene)
                        .setDrawListener(drawAdListener)
                        .setAdPosition(adPosition)
                        .build();
                //渲染成功后交给handleAd处理
                handleAd(context, adRequest, fromNetwork, preload, prefetch, item);
            }
        });
        // Rendering starts only after both listeners are attached, so its result callbacks reach
        // them.
        item.render();
    }

    /**
     * Returns the shorter screen side in pixels, which loadAds converts to dp for the default
     * width.
     */
    private int getMinWidth(Context context) {
        int screenWidth = ScreenUtils.getScreenWidth(context);
        int screenHeight = ScreenUtils.getScreenHeight(context);
        int min = Math.min(screenWidth, screenHeight);
        AdLog.debug(TAG, "min width = " + min);
        return min;
    }

}
