/*
 * Loads express feed ads, which the SDK renders itself, for one ad position: it tries the shared
 * AdCache first and otherwise requests ads through TTAdNative. loadExpressListAd is the entry
 * point. It rejects a destroyed Activity, builds an AdRequest and falls back to loadAds, whose SDK
 * listener routes results into onAdsLoaded or onLoadFailed. The two tip flags split work into
 * foreground loads and background loads. Foreground ads become ExpressFeedAdView instances passed
 * to deliverAdViews, while background ads go into the cache through putCache. The destroyed flag
 * and adNative are shared between the lifecycle callbacks and the asynchronous SDK callbacks, and
 * onDestroy tears down every tracked view.
 */
package com.smart.system.advertisement.express2;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdManager;
import com.bytedance.sdk.openadsdk.TTAdNative;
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
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class TTExpressFeedAdLoader extends AdProvider<TTNativeExpressAd> {
    private static final String logTag = "a";
    /**
     * Weak references to each view built in onAdsLoaded, so onDestroy can destroy the live ones
     * without this list keeping them from being collected.
     */
    List<WeakReference<AdBaseView>> adViews = Collections.synchronizedList(new LinkedList<WeakReference<AdBaseView>>());
    private TTAdNative adNative;//穿山甲大图信息流
    private Context appContext;
    /**
     * Set by onDestroy and reset by loadExpressListAd. While it is true, loaded ads are cached
     * instead of shown, and load results are reported with type 3.
     */
    private boolean destroyed = false;

    /**
     * adNative is created from the caller's context, but only the application context is kept, so
     * the SDK and report callbacks never hold the caller's Activity through this field.
     */
    public TTExpressFeedAdLoader(Context context) {
        AdLog.debug(logTag, "MyTTExpressFeedAd");
        destroyed = false;
        TTAdManager adManager = TTSdkHelper.getAdManager();
        adNative = adManager.createAdNative(context);
        appContext = context.getApplicationContext();
    }

    /**
     * Pause and resume only log; they change no loader or view state.
     */
    @Override
    public void onPause() {
        AdLog.debug(logTag, "onPause ->");
    }

    /**
     * 页面销毁时调用
     */
    @Override
    public void onDestroy() {
        // The flag is set before the views are torn down, so any SDK callback that arrives
        // afterwards caches its ads instead of building views. A second call finds the list empty
        // and only sets the flag again.
        AdLog.debug(logTag, "onDestroy ->");
        destroyed = true;
        if (adNative != null) {
            // Once cleared, loadAds returns early without reporting or calling the
            // listener, so a load started after onDestroy produces no result at all.
            adNative = null;
        }
        if (!adViews.isEmpty()) {
            for (WeakReference<AdBaseView> adViewWeakReference : adViews) {
                if (adViewWeakReference != null) {
                    AdLog.debug(logTag, "onDestroy call");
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

    public void loadExpressListAd(final Context context, final String partnerAdPosId, final int maxcount, AdConfigData adConfigData, boolean allowCache, JJAdManager.AdLoadListener listener, AdPosition adPosition) {
        AdLog.debug(logTag, "loadExpressListAd ->" + context);
        destroyed = false;
        appContext = context.getApplicationContext();

        //activity已销毁则不加载
        if (context instanceof Activity) {
            // A destroyed Activity gets an immediate onAdsLoaded with a null list and code "0"
            // instead of a request; contexts that are not Activities skip this check.
            boolean bDestory = JJAdManager.isDestroy((Activity) context);
            if (bDestory) {
                if (listener != null) {
                    listener.onAdsLoaded(null, adConfigData, "0", "isDestory");
                }
                return;
            }
        }

        AdRequest request = new AdRequest.AdRequestBuilder().setAdConfigData(adConfigData).setPosId(partnerAdPosId).setAdPosition(adPosition).setLoadListener(listener).build();
        // When loadFromCache returns true, no network request is made for this call.
        if (loadFromCache(context, maxcount, adConfigData, request)) {
            return;
        }
        // Passing both tip flags as false makes the network load a foreground load, whose ads are
        // turned into views and whose failure notifies the listener and triggers retryLoad.
        AdLog.debug(logTag, "\u7f13\u5b58\u6ca1\u5e7f\u544a\uff0c\u4ece\u7a7f\u5c71\u7532\u62ff\u5e7f\u544a ");
        //缓存不存在直接调用网络请求广告
        loadAds(request, context, maxcount, false, false);
    }

    @Override
    public void loadAds(final AdRequest request, final Context context, int maxcount, final boolean showErrorTips, final boolean showTips) {
        final String partnerPosId = request.getAdConfigData().getPartnerPosId();
        // A width of 0 on the AdPosition falls back to the shorter screen side, converted with
        // DensityUtils.px2dp. For example, a 1080 by 2340 px screen gives 1080 px before
        // conversion, in portrait or landscape alike. The height is passed through unchanged.
        int width = request.getAdPosition().getWidth() != 0 ? request.getAdPosition().getWidth() : DensityUtils.px2dp(context, getMinScreenWidth(context));
        int height = request.getAdPosition().getHeight();

        AdLog.debug(logTag, "LoadExpressFeedAdFromTT \u4ece\u7a7f\u5c71\u7532\u62ff\u5e7f\u544a");
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(partnerPosId) //ID
                .setSupportDeepLink(true)
                .setExpressViewAcceptedSize(width, height) //单位：dp
                .setAdCount(maxcount)
                .build();
        // The slot is built before this check, but returning here skips markRequestStart, reporting and
        // the listener callback.
        if(adNative == null) {
            AdLog.debug(logTag, "mTTAdNative == null");
            return;
        }
        // loading is set only for background loads (either tips flag); onLoadFailed clears
        // it on the same condition.
        if (showErrorTips || showTips) {
            loading = true;
        }
        // Marking the start here, before reporting and the SDK call, is what getRequestCost
        // measures from in both result callbacks.
        markRequestStart();
        // Request report type: showErrorTips gives 1 and wins when both flags are set, showTips
        // alone gives 2, and a foreground load gives 3. Result reports use a different order:
        // destroyed, then showTips, then showErrorTips.
        if (showErrorTips) {
            AdReporter.reportRequest(context, request.getAdConfigData(), request.getPosId(), 1);
        } else if (showTips) {
            AdReporter.reportRequest(context, request.getAdConfigData(), request.getPosId(), 2);
        } else {
            AdReporter.reportRequest(context, request.getAdConfigData(), request.getPosId(), 3);
        }

        // Failure paths report with appContext, but onAdsLoaded receives the caller's context,
        // because createAdView needs it to build views.
        adNative.loadNativeExpressAd(adSlot, new TTAdNative.NativeExpressAdListener() {
            @Override
            public void onError(int code, String msg) {
                AdLog.debug(logTag, "onError -> code= " + code + ", msg= " + msg);
                onLoadFailed(code, msg, appContext, request, showErrorTips, showTips);
            }

            @Override
            public void onNativeExpressAdLoad(List<TTNativeExpressAd> ads) {
                AdLog.debug(logTag, "onNativeExpressAdLoad ->\u4ece\u7a7f\u5c71\u7532\u83b7\u53d6\u5927\u5e7f\u544a");
                // A null or empty list counts as a failure with code 0. loading is then cleared
                // here for every load, foreground ones included, after onLoadFailed has run.
                if (ads == null || ads.isEmpty()) {
                    AdLog.debug(logTag, "onNativeExpressAdLoad --> empty datas");
                    onLoadFailed(0, "no data", appContext, request, showErrorTips, showTips);
                    loading = false;
                    return;
                }

                // Success reports add the flag true plus a type: 3 when destroyed, 2 for showTips
                // and 1 for showErrorTips; a plain foreground load uses the shorter report form.
                if (destroyed) {
                    AdReporter.reportLoadResult(appContext, request.getAdConfigData(), request.getPosId(), true, "0", "success", getRequestCost(), true, 3);
                } else if (showTips) {
                    AdReporter.reportLoadResult(appContext, request.getAdConfigData(), request.getPosId(), true, "0", "success", getRequestCost(), true, 2);
                } else if (showErrorTips) {
                    AdReporter.reportLoadResult(appContext, request.getAdConfigData(), request.getPosId(), true, "0", "success", getRequestCost(), true, 1);
                } else {
                    AdReporter.reportLoadResult(appContext, request.getAdConfigData(), request.getPosId(), true, "0", "success", getRequestCost());
                }
                //展示广告
                onAdsLoaded(ads, context, request, true, showErrorTips, showTips);
            }
        });
    }

    /**
     * The outcome depends on the flags. With showErrorTips, only onAdResult(false) is called. With
     * showTips alone, there is no callback. A foreground load gets onAdsLoaded(null) with the code
     * as a string, then retryLoad unless destroyed. For example, SDK code 20001 reaches the
     * listener as "20001" with the SDK message.
     */
    private void onLoadFailed(int errorCode, String errorInfo, Context context, AdRequest request, boolean showErrorTips, boolean showTips) {
        //统计加载失败的错误代码
        if (destroyed) {
            AdReporter.reportLoadResult(context, request.getAdConfigData(), request.getPosId(), false, String.valueOf(errorCode), errorInfo, getRequestCost(), true, 3);
        } else if (showTips) {
            AdReporter.reportLoadResult(context, request.getAdConfigData(), request.getPosId(), false, String.valueOf(errorCode), errorInfo, getRequestCost(), true, 2);
        } else if (showErrorTips) {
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
                // loading is already cleared above for background loads, so for this
                // foreground branch it carries whatever the last background load left behind.
                retryLoad(context, request, loading);//默认广告
            }
        }
    }

    @Override
    public void onAdsLoaded(List<TTNativeExpressAd> adList, Context context, AdRequest request, boolean cache, boolean showErrorTips, boolean showTips) {
        List<AdBaseView> adViewList = new ArrayList<>();
        for (TTNativeExpressAd ad : adList) {
            if (cache) {
                bindAdListener(request.getPosId(), request.getAdConfigData(), ad, context);
            }
            if (destroyed || showErrorTips || showTips) {
                putCache(request.getAdConfigData(), ad);//广告加载成功后，不显示广告，缓存起来
                continue;
            }
            ExpressFeedAdView mVideoAdView = createAdView(context, request, ad);
            if (mVideoAdView != null) {
                if (cache) {
                    mVideoAdView.setUseCache(false);
                } else {
                    mVideoAdView.setUseCache(true);
                }
                adViewList.add(mVideoAdView);
                // Tracked so that onDestroy can destroy this view later.
                adViews.add(new WeakReference<AdBaseView>(mVideoAdView));
                AdLog.debug(logTag, "on ExpFeedAdLoaded: successend");
            }
        }
        deliverAdViews(context, request, showErrorTips, adViewList, showTips, destroyed);
    }

    /**
     * Returns null when isAdModeMatch rejects the image mode or when the context is null. The view
     * is bound to the ad here, but rendering was already started by bindAdListener.
     */
    public ExpressFeedAdView createAdView(Context context, AdRequest request, TTNativeExpressAd ad) {
        //判断视频广告类型是否与广告位一致，不一致则丢弃
        if (!isAdModeMatch(ad.getImageMode())) {
            AdLog.debug(logTag, "isAdModeMatch --> no match mode");
            return null;
        }
        if (context == null) {
            AdLog.debug(logTag, "context is null");
            return null;
        }

        ExpressFeedAdView view = new ExpressFeedAdView(context, request.getAdConfigData(), request.getPosId());
        view.bindAd(ad);
        return view;
    }

    /**
     * 缓存广告
     */
    @Override
    public void putCache(AdConfigData adConfigData, TTNativeExpressAd adData) {
        AdLog.debug(logTag, "putCached..\uff0c\u653e\u5165\u7f13\u5b58");
        // The entry is keyed by partnerPosId and expires after getCacheExpireTime(); onTimeout
        // destroys the SDK ad so an expired entry does not keep its resources.
        AdCache.CacheEntry<TTNativeExpressAd> cache = new AdCache.CacheEntry<TTNativeExpressAd>(adData, adConfigData.partnerPosId, getCacheExpireTime()) {
            @Override
            public void onTimeout() {
                AdLog.debug(logTag, "\u7f13\u5b58\u8d85\u65f6\uff0c\u6e05\u695a\u4e00\u4e2a\u7f13\u5b58\u6570\u636e");
                if (getAd() != null && getAd() instanceof TTNativeExpressAd) {
                    AdLog.debug(logTag, "\u7f13\u5b58\u8d85\u65f6\uff0c\u6e05\u695a\u4e00\u4e2a\u7f13\u5b58\u7a7f\u5c71\u7532\u6570\u636e");
                    TTNativeExpressAd ad = getAd();
                    ad.destroy();
                }
            }
        };
        // The config is passed along with the entry; how AdCache uses it is decided there.
        AdCache.put(cache, adConfigData);
    }

    /**
     * 绑定监听，监听广告点击，展示
     */
    private void bindAdListener(final String abTestInfo, final AdConfigData adConfigData, TTNativeExpressAd ad, final Context context) {
        AdLog.debug(logTag, "bindAdListener -->");

        ad.setExpressInteractionListener(new TTNativeExpressAd.ExpressAdInteractionListener() {
            @Override
            public void onAdClicked(View view, int type) {
                AdLog.debug(logTag, "onAdClicked -->");
                AdReporter.reportClick(appContext, adConfigData, abTestInfo);
            }

            @Override
            public void onAdShow(View view, int type) {
                AdLog.debug(logTag, "onAdShow -->");
                AdReporter.reportExposure(appContext, adConfigData, abTestInfo);
            }

            @Override
            public void onRenderFail(View view, String msg, int code) {
                AdLog.debug(logTag, "onRenderFail --> code=" + code + ", msg= " + msg);
            }

            @Override
            public void onRenderSuccess(View view, float width, float height) {
                AdLog.debug(logTag, "onRenderSuccess -->");
            }
        });
        ad.render();
    }

    /**
     * 广告类型匹配检查，目前所有类型都匹配
     */
    private boolean isAdModeMatch(int mode) {
        AdLog.debug(logTag, "isAdModeMatch -->" + mode);
        return true;
    }

    /**
     * Using the smaller dimension keeps the fallback width the same whether the screen is in
     * portrait or landscape.
     */
    private int getMinScreenWidth(Context context) {
        int min = Math.min(ScreenUtils.getScreenWidth(context), ScreenUtils.getScreenHeight(context));
        AdLog.debug(logTag, "min width = " + min);
        return min;
    }

    @Override
    public void onResume() {
        AdLog.debug(logTag, "onResume ->");
    }
}
