/*
 * Loads native template feed ads with NativeTempletAd, renders the first returned ad into an
 * ExpressTempletAdView and passes it to the shared delivery path, either for display or into the
 * cache. A load first tries the inherited cache and asks the SDK only if that does not serve it.
 * Every rendered view is tracked by weak reference so onDestroy and SDK close events can reach the
 * views still alive. Empty results and errors go through retryLoad, which picks a report tag and
 * decides whether the listener hears of it and whether a retry starts.
 */
package com.smart.system.advertisement.oppo;

import android.app.Activity;
import android.content.Context;

import com.heytap.msp.mobad.api.ad.NativeTempletAd;
import com.heytap.msp.mobad.api.listener.INativeTempletAdListener;
import com.heytap.msp.mobad.api.params.INativeTempletAdView;
import com.heytap.msp.mobad.api.params.NativeAdError;
import com.heytap.msp.mobad.api.params.NativeAdSize;
import com.smart.system.advertisement.AdBaseView;
import com.smart.system.advertisement.AdPosition;
import com.smart.system.advertisement.AdProvider;
import com.smart.system.advertisement.AdRequest;
import com.smart.system.advertisement.JJAdManager;
import com.smart.system.advertisement.config.AdConfigData;
import com.smart.system.advertisement.log.AdLog;
import com.smart.system.advertisement.express.banner.ExpressTempletAdView;
import com.smart.system.advertisement.report.AdReporter;
import com.smart.system.advertisement.util.display.DensityUtils;
import com.smart.system.advertisement.util.screen.ScreenUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class OppoExpressFeedAd extends AdProvider {

    private static final String TAG = "c";
    /**
     * One weak reference per delivered view, added on each success and cleared only in onDestroy.
     */
    List<WeakReference<AdBaseView>> adViews = Collections.synchronizedList(new LinkedList<>());
    /**
     * Set by onDestroy or when a success arrives after the host Activity is gone, and reset at the
     * start of each loadExpressListAd; while true, results are reported with tag 3 and retryLoad
     * does not retry.
     */
    private boolean destroyed = false;
    private NativeTempletAd nativeAd;

    /**
     * Only logs and resets the flag; the context argument is not stored.
     */
    public OppoExpressFeedAd(Context context) {
        AdLog.debug(TAG, "MyTTExpressFeedAd");
        destroyed = false;
    }

    @Override
    public void onPause() {
        AdLog.debug(TAG, "onPause ->");
    }

    @Override
    public void onDestroy() {
        AdLog.debug(TAG, "onDestroy ->");
        // Marked first so any SDK callback arriving after this reports with the destroyed tag and
        // does not retry.
        destroyed = true;
        if (nativeAd != null) {
            nativeAd.destroyAd();
        }
        // Each live view gets onDestroy, each reference is cleared, then the list is emptied.
        if (!adViews.isEmpty()) {
            for (WeakReference<AdBaseView> adViewTs : adViews) {
                if (adViewTs != null) {
                    AdLog.debug(TAG, "onDestroy call");
                    AdBaseView view = adViewTs.get();
                    if (view != null) {
                        view.onDestroy();
                    }
                    adViewTs.clear();
                }
            }
            adViews.clear();
        }
    }

    /**
     * 加载模板广告
     *
     * @param context      上下文
     * @param fromId       来源ID
     * @param count        素材个数
     * @param data         配置参数信息
     * @param adLoadListener 结果回调
     */
    public void loadExpressListAd(Context context, final String fromId, int count, AdConfigData data, boolean resetAdHeight, JJAdManager.AdLoadListener adLoadListener, AdPosition adPosition) {
        AdLog.debug(TAG, "loadExpressListAd ->");
        // Reset so a provider that was destroyed and later reused from the manager's cache can
        // load again.
        destroyed = false;
        // A non-Activity context gets onAdsLoaded with a null list and code "0", with nothing
        // reported.
        if (!(context instanceof Activity)) {
            if (adLoadListener != null) {
                adLoadListener.onAdsLoaded(null, data, "0", "need activity");
            }
            return;
        }
        boolean isDestroyed = JJAdManager.isDestroy((Activity) context);

        if (isDestroyed) {
            if (adLoadListener != null) {
                adLoadListener.onAdsLoaded(null, data, "0", "isDestory");
            }
            return;
        }

        AdRequest adRequest = new AdRequest.AdRequestBuilder()
                .setAdConfigData(data)
                .setPosId(fromId)
                .setAdPosition(adPosition)
                .setLoadListener(adLoadListener)
                .build();

        // When the inherited cache serves the request it returns true and no SDK request is made.
        if (loadFromCache(context, count, data, adRequest)) {
            return;
        }

        AdLog.debug(TAG, "缓存没广告，从穿山甲拿广告 ");
        // Both flags false, so the request is reported with tag 3.
        loadAds(adRequest, context, count, false, false);
    }

    /**
     * 请求模板广告(预加载到缓存时isLoadToCache=true)
     *
     * @param request      广告请求数据
     * @param context      上下文
     * @param count        素材个数
     * @param isLoadToCache 是否是加载到缓存
     */
    @Override
    public void loadAds(AdRequest request, final Context context, int count, final boolean isLoadToCache, boolean isCacheFail) {
        // Falls back to the smaller screen side in dp when the container has not been laid out yet
        // (width 0); for example, 1080x2340 at density 3 gives 360.
        int viewWidth  = request.getAdPosition().getWidth() != 0 ? request.getAdPosition().getWidth() : DensityUtils.px2dp(context, getMinWidth(context));
        int viewHeight = request.getAdPosition().getHeight();
        AdLog.debug(TAG,"LoadExpressFeedAdFromTT 从穿山甲拿广告");
        releaseAd();
        // Tags: preload reports 1, cache failure 2, otherwise 3; here preload wins over cache
        // failure, unlike the result reports, where destroyed is checked first.
        if (isLoadToCache) {
            AdReporter.reportRequest(context, request.getAdConfigData(), request.getPosId(), 1);
        } else {
            if (isCacheFail) {
                AdReporter.reportRequest(context, request.getAdConfigData(), request.getPosId(), 2);
            } else {
                AdReporter.reportRequest(context, request.getAdConfigData(), request.getPosId(), 3);
            }
        }
        if(nativeAd==null){
            // Only the width in dp is given to the SDK; for example 360 on a 1080-pixel-wide phone
            // at density 3.
            NativeAdSize adSize = new NativeAdSize.Builder().setWidthInDp(viewWidth).build();
            nativeAd = new NativeTempletAd(context, request.getAdConfigData().partnerPosId, adSize, new INativeTempletAdListener() {
                @Override
                public void onAdSuccess(List<INativeTempletAdView> list) {
                    // A null or empty list is handled like a failure with code 0 and message "no
                    // data".
                    if (list == null || list.size() <= 0) {
                        AdLog.debug(TAG, "onNativeExpressAdLoad --> empty datas");
                        retryLoad(0, "no data", context, request, isLoadToCache, isCacheFail);

                        return;
                    }

                    // A success arriving after the Activity is gone marks the provider destroyed,
                    // so it is reported with tag 3 and delivered with destroyed true.
                    if (context != null && context instanceof Activity && JJAdManager.isDestroy((Activity) context)) {
                        destroyed = true;
                    }

                    if (destroyed) {
                        AdReporter.reportLoadResult(context, request.getAdConfigData(), request.getPosId(), true, "0", "success", getRequestCost(), true, 3);
                    } else if (isCacheFail) {
                        AdReporter.reportLoadResult(context, request.getAdConfigData(), request.getPosId(), true, "0", "success", getRequestCost(), true, 2);
                    } else if (isLoadToCache) {
                        AdReporter.reportLoadResult(context, request.getAdConfigData(), request.getPosId(), true, "0", "success", getRequestCost(), true, 1);
                    } else {
                        AdReporter.reportLoadResult(context, request.getAdConfigData(), request.getPosId(), true, "0", "success", getRequestCost());
                    }
                    // Only list.get(0) is rendered into a view, whatever count was asked for.
                    List<AdBaseView> views = new ArrayList<>();
                    ExpressTempletAdView expressAdView = new ExpressTempletAdView(context, request.getAdConfigData(), request.getPosId());
                    expressAdView.render(request.getLoadListener(), list.get(0));
                    expressAdView.setUseCache(false);
                    views.add(expressAdView);
                    // Kept weakly so this list does not keep a view alive after the host drops it.
                    adViews.add(new WeakReference(expressAdView));
                    deliverAdViews(context, request, isLoadToCache, views, isCacheFail, destroyed);

                }

                @Override
                public void onAdClose(INativeTempletAdView view) {
                    // The closed SDK view is offered to every live ExpressTempletAdView through
                    // handleAdClose.
                    if (!adViews.isEmpty()) {
                        for (WeakReference<AdBaseView> adViewTs : adViews) {
                            if (adViewTs != null) {
                                AdLog.debug(TAG, "onDestroy call");
                                AdBaseView v = adViewTs.get();
                                if (v != null && v instanceof ExpressTempletAdView) {
                                    ((ExpressTempletAdView) v).handleAdClose(view);
                                }
                            }
                        }
                    }
                }

                @Override
                public void onAdShow(INativeTempletAdView view) {
                    AdLog.debug(TAG, "onAdShow -->");
                    AdReporter.reportExposure(context, request.getAdConfigData(), request.getPosId());

                }

                @Override
                public void onAdClick(INativeTempletAdView view) {
                    AdReporter.reportClick(context, request.getAdConfigData(), request.getPosId());
                }

                @Override
                public void onAdFailed(NativeAdError error) {
                    // The SDK's error code and message go to retryLoad unchanged.
                    retryLoad(error.getCode(), error.getMsg(), context, request, isLoadToCache, isCacheFail);
                }

                @Override
                public void onRenderSuccess(INativeTempletAdView view) {

                }

                @Override
                public void onRenderFailed(NativeAdError error, INativeTempletAdView view ) {

                }
            });
        }
        nativeAd.loadAd();
    }

    /**
     * The tag takes precedence in this order: destroyed (3), cache failure (2), preLoad (1), then
     * a plain report.
     */
    private void retryLoad(int code, String message, final Context context, AdRequest request, boolean isLoadToCache, boolean isCacheFail) {
        if (destroyed) {
            AdReporter.reportLoadResult(context, request.getAdConfigData(), request.getPosId(), false, String.valueOf(code), message, getRequestCost(), true, 3);
        } else if (isCacheFail) {
            AdReporter.reportLoadResult(context, request.getAdConfigData(), request.getPosId(), false, String.valueOf(code), message, getRequestCost(), true, 2);
        } else if (isLoadToCache) {
            AdReporter.reportLoadResult(context, request.getAdConfigData(), request.getPosId(), false, String.valueOf(code), message, getRequestCost(), true, 1);
        } else {
            AdReporter.reportLoadResult(context, request.getAdConfigData(), request.getPosId(), false, String.valueOf(code), message, getRequestCost());
        }
        // 预加载 和 预加载缓存失败时 ，和 重试 不回调
        if (isLoadToCache || isCacheFail) {
            // Preload paths and cache-failure paths turn off the inherited loading before it can
            // reach loadFallback.
            loading = false;
        }
        // Preload failures only get onAdResult(false); cache-failure paths notify nobody; a plain
        // load gets onAdsLoaded with null and then a retry unless destroyed. For example, an error
        // on a normal load while not destroyed reports it, calls onAdsLoaded(null, data, code,
        // msg), then retries.
        if (isLoadToCache) {
            if (request.getLoadListener() != null) {
                request.getLoadListener().onAdResult(false, request.getAdConfigData(), String.valueOf(code), message);
            }
        } else if (!isCacheFail) {
            if (request.getLoadListener() != null) {
                request.getLoadListener().onAdsLoaded(null, request.getAdConfigData(), String.valueOf(code), message);
            }
            if (!destroyed) {
                // Calls the inherited three-argument retryLoad with the current loading value.
                retryLoad(context, request, loading);
            }
        }

    }

    @Override
    public void onResume() {
        AdLog.debug(TAG, "onResume ->");

    }

    /**
     * Returns the smaller of the screen width and height in pixels, which loadAds converts to dp.
     */
    private int getMinWidth(Context context) {
        int min = Math.min(ScreenUtils.getScreenWidth(context), ScreenUtils.getScreenHeight(context));
        AdLog.debug(TAG, "min width = " + min);
        return min;
    }

    /** Drops the ad of an earlier load before a new one starts. */
    private void releaseAd() {
        if (nativeAd != null) {
            nativeAd.destroyAd();
            nativeAd = null;
        }
    }
}
