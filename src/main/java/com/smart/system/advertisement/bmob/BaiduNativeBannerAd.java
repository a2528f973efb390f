/*
 * Loads native feed ads through the Baidu SDK's BaiduNativeManager and shows the first one as a
 * banner that refreshes itself every 30 seconds. showBanner starts a visible round with
 * showImmediately true. showBannerView first tries the cache; otherwise loadAds and requestAds
 * start one SDK load whose callbacks go to onAdsLoaded on success or reportResult on failure.
 * After a round, a main-looper message tagged msgWhat is queued, and handleMessage replays
 * showBannerView with showImmediately false as a silent refresh. The fields destroyed,
 * showImmediately, context and callback are shared by all these paths; onDestroy clears them and
 * drops the handler, so no further round is scheduled.
 */
package com.smart.system.advertisement.bmob;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import androidx.annotation.NonNull;

import com.baidu.mobads.sdk.api.BaiduNativeManager;
import com.baidu.mobads.sdk.api.NativeResponse;
import com.smart.system.advertisement.AdBaseView;
import com.smart.system.advertisement.AdCache;
import com.smart.system.advertisement.AdPosition;
import com.smart.system.advertisement.AdProvider;
import com.smart.system.advertisement.AdRequest;
import com.smart.system.advertisement.JJAdManager;
import com.smart.system.advertisement.baidu.view.BMobNativeBannerView;
import com.smart.system.advertisement.config.AdConfigData;
import com.smart.system.advertisement.log.AdLog;
import com.smart.system.advertisement.report.AdReporter;

import java.util.List;

public class BaiduNativeBannerAd extends AdProvider<NativeResponse> {

    private static final String TAG = "BMobNativeBannerAd";
    private BaiduNativeManager nativeManager;
    private BMobNativeBannerView bannerRenderer;
    private Context context;
    private Context appContext;
    private JJAdManager.AdDisplayListener callback;

    /**
     * Set by onDestroy, or in onNativeLoad when the owning Activity is gone, and nothing in this
     * class sets it back. Once it is set, loaded ads go to the cache instead of being rendered,
     * and load reports carry code 3.
     */
    boolean destroyed = false;
    /**
     * True for a round started by showBanner and false for a timer refresh. It decides whether a
     * failure calls onAdFailed or quietly queues another refresh in 30 seconds.
     */
    boolean showImmediately = true;

    /**
     * Message id for the refresh timer, taken from this instance's hash code; every queue, removal
     * and check of refresh messages uses it.
     */
    public final int msgWhat = hashCode();
    /**
     * Layout kinds returned by toAdType; onAdsLoaded rejects a round whose first ad is typeVideo.
     */
    public final int typeDefault = 0;
    public final int typeSmall = 1;
    public final int typeLarge = 2;
    public final int typeGroup = 3;
    public final int typeVideo = 4;

    /**
     * Runs on the main thread; each message carries the previous round's AdRequest and starts a
     * silent refresh from its position id, config and position.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(@NonNull Message msg) {
            if (msg.what == msgWhat) {
                AdLog.debug(TAG, "handleMessage" + msgWhat);
                AdRequest  adRequest = (AdRequest)msg.obj;
                // onDestroy nulls context, so a message that is handled after destruction does
                // nothing.
                if (context == null) {
                    return;
                }

                // Passing the application context skips the Activity check in showBannerView and
                // makes this.context a non-Activity, so onNativeLoad no longer detects a destroyed
                // Activity on refresh rounds.
                showBannerView(context.getApplicationContext(),
                        adRequest.getPosId(),  adRequest.getAdConfigData(),callback, adRequest.getAdPosition() , false);
            }
        }
    };

    public void showBanner(Context context, String adPosId, AdConfigData adConfig,
            JJAdManager.AdDisplayListener callback,AdPosition position) {
        // Cancels any pending refresh so a manual show does not run alongside a timer round;
        // handler is null after onDestroy.
        if (handler  != null) {
            handler.removeMessages(msgWhat);
        }
        showBannerView(context,adPosId,adConfig,callback ,position,true);
    }


    public void showBannerView(Context context, String adPosId, AdConfigData adConfig,
            JJAdManager.AdDisplayListener callback, AdPosition position,boolean showImmediately) {
        AdLog.debug(TAG, "showNativeBannerView ->" + position.getHeight()+ "w=" + position.getWidth());
        this.context = context;
        // appContext is what the asynchronous SDK callbacks pass to the reporter.
        this.appContext = context.getApplicationContext();
        AdRequest adRequest = new AdRequest.AdRequestBuilder()
                .setAdConfigData(adConfig)
                .setPosId(adPosId)
                .setAdPosition(position)
                .setDisplayListener(callback)
                .build();
        // Kept on the instance because the SDK callbacks and reportResult read the field later,
        // not this argument.
        this.showImmediately = showImmediately;
        this.callback = callback;
        // Only an Activity context can be checked; a destroyed Activity fails the call at once
        // with code "0".
        if (context instanceof Activity) {
            if (JJAdManager.isDestroy((Activity)context)) {
                if (this.callback != null) {
                    this.callback.onAdFailed(adConfig,"0","isDestory");
                }
                return ;
            }
        }


        if (destroyed) {
            if (this.callback != null) {
                this.callback.onAdFailed(adConfig,"0","isDestory");
            }
            return ;
        }

        // 缓存里取广告
        boolean isLoadFromCache = loadFromCache(context,1, adConfig, adRequest);
        // A true result ends the round here without a network load.
        if (isLoadFromCache) {
            return;
        }

        AdLog.debug(TAG, "缓存没广告，从Bmob拿广告 ");
        // One live load: not from the cache and not a prefetch.
        loadAds(adRequest,context,1,false,false);
    }


    /**
     * Common failure path for SDK errors, empty results, video ads and render failures.
     */
    private void reportResult(int infoCode,String msg,
                                Context context,
                                AdRequest adRequest,
                                 boolean  isLoadCache, boolean  isPrefetch
                                 ) {
        // The report code follows the same precedence as in onNativeLoad: destroyed gives 3, then
        // prefetch 2, then cache 1, else the plain overload.
        if (destroyed) {
            AdReporter.reportLoadResult(context, adRequest.getAdConfigData(),adRequest.getPosId(),
                    false, String.valueOf(infoCode), msg, getRequestCost(),true ,
                    3);
        } else if (isPrefetch) {
            AdReporter.reportLoadResult(context, adRequest.getAdConfigData(),adRequest.getPosId(),
                    false, String.valueOf(infoCode), msg, getRequestCost(),true ,
                    2);
        } else if (isLoadCache) {
            AdReporter.reportLoadResult(context, adRequest.getAdConfigData(),adRequest.getPosId(),
                    false, String.valueOf(infoCode), msg, getRequestCost(),true ,
                    1);
        } else {
            AdReporter.reportLoadResult(context, adRequest.getAdConfigData(),adRequest.getPosId(),
                    false, String.valueOf(infoCode), msg, getRequestCost());
        }
        // Clears any queued refresh first, so this failure does not leave an earlier refresh
        // queued next to the one it may add below.
        if (handler  != null) {
            handler.removeMessages(msgWhat);
        }

        // loadAds sets loading for cache and prefetch loads; it is cleared here when such a load
        // fails.
        if (isPrefetch || isLoadCache) {
            loading = false;
        }
        // Cache loads report through onAdFinished(false, ...) rather than onAdFailed.
        if (isLoadCache) {
            if (adRequest.getDisplayListener() != null) {
                adRequest.getDisplayListener().onAdFinished(false,adRequest.getAdConfigData(),String.valueOf(infoCode),msg);
            }
        } else if ( !isPrefetch) {
            // A visible round tells the caller it failed. A refresh round instead queues another
            // full round, so a refresh failing at t=0 retries at t=30 s.
            if (showImmediately) {
                if (adRequest.getDisplayListener() != null) {
                    adRequest.getDisplayListener().onAdFailed(adRequest.getAdConfigData(), String.valueOf(infoCode), msg);
                }
            } else {
                if (handler != null) {
                    Message message = handler.obtainMessage(msgWhat, adRequest);
                    handler.sendMessageDelayed(message,30 * 1000);
                }
            }
            // retryLoad is skipped after destruction and receives the current loading flag.
            if (!destroyed) {
                retryLoad(context, adRequest, loading);
            }
        }
    }

    @Override
    public void loadAds(AdRequest adRequest,
            Context context, int loadCount, boolean isLoadFromCache, boolean isPreLoad) {
        if (isLoadFromCache || isPreLoad) {
            loading = true;
        }
        // A request without a listener keeps the last callback, for example a request whose
        // listener onAdsLoaded has already cleared.
        if (adRequest.getDisplayListener() != null) {
            callback = adRequest.getDisplayListener();
        }
        this.context = context;
        this.appContext = context.getApplicationContext();
        // Each iteration starts an independent SDK load with its own callback; showBannerView
        // always passes 1.
        for (int i =0; i < loadCount; i++) {
            requestAds(adRequest,context,isLoadFromCache, isPreLoad);
        }

    }

    private void requestAds(AdRequest adRequest,
                           Context context,
                           boolean   isLoadFromCache, boolean  isPrefetch) {
        // Created on the first request with that request's partnerPosId and reused for every later
        // request.
        if (nativeManager == null) {
            nativeManager = new BaiduNativeManager(context.getApplicationContext(), adRequest.getAdConfigData().partnerPosId);
        }
        markRequestStart();

        // Request report codes: 1 for cache loads, 2 for prefetch, 3 for a visible round; refresh
        // rounds send no request report.
        if (isLoadFromCache) {
            AdReporter.reportRequest(context, adRequest.getAdConfigData(), adRequest.getPosId(), 1);
        }  else if (isPrefetch) {
            AdReporter.reportRequest(context,adRequest.getAdConfigData(),adRequest.getPosId(),  2);
        } else  if (showImmediately) {
            AdReporter.reportRequest(context,adRequest.getAdConfigData(),adRequest.getPosId(),  3);
        }


        // The listener captures adRequest and both flags, so each load reports and routes its own
        // result.
        nativeManager.loadFeedAd(null, new BaiduNativeManager.FeedAdListener() {
            @Override
            public void onLpClosed() {
                AdLog.debug(TAG, "onLpClosed ->");
            }

            @Override
            public void onNativeLoad(List<NativeResponse> list) {
                AdLog.debug(TAG, "onNativeLoad ->");
                // Only an Activity context can mark the provider destroyed here.
                if (BaiduNativeBannerAd.this.context != null &&  BaiduNativeBannerAd.this.context instanceof Activity) {
                    if (JJAdManager.isDestroy((Activity) BaiduNativeBannerAd.this.context)) {
                        destroyed = true;
                    }
                }
                if (destroyed) {
                    AdReporter.reportLoadResult(appContext, adRequest.getAdConfigData(), adRequest.getPosId(),
                            true, "0", "success", getRequestCost(),true,
                            3);
                } else if (isPrefetch) {
                    AdReporter.reportLoadResult(appContext, adRequest.getAdConfigData(), adRequest.getPosId(),
                            true, "0", "success", getRequestCost(),true,
                            2);
                } else if (isLoadFromCache) {
                    AdReporter.reportLoadResult(appContext, adRequest.getAdConfigData(), adRequest.getPosId(),
                            true, "0", "success", getRequestCost(),true,
                            1);
                } else if (showImmediately) {
                    AdReporter.reportLoadResult(appContext, adRequest.getAdConfigData(), adRequest.getPosId(),
                            true, "0", "success", getRequestCost());
                }

                // isReportAd true marks the ad as fresh from the SDK, so a rendered view gets
                // setUseCache(false).
                onAdsLoaded(list, appContext, adRequest, true, isLoadFromCache, isPrefetch);
            }

            @Override
            public void onNativeFail(int reason, String msg) {
                AdLog.debug(TAG, String.format("onLoadFail -> code= %s, msg= %s", reason, msg));
                // Both SDK failure callbacks go to reportResult with the SDK's code and message.
                reportResult(reason,msg ,appContext, adRequest, isLoadFromCache,isPrefetch);
            }

            @Override
            public void onVideoDownloadSuccess() {
                AdLog.debug(TAG, "onVideoDownloadSuccess ->");
            }

            @Override
            public void onVideoDownloadFailed() {
                AdLog.debug(TAG, "onVideoDownloadFailed ->");
            }

            @Override
            public void onNoAd(int errorCode, String msg) {
                AdLog.debug(TAG, String.format("onNoAd -> code= %s, msg= %s", errorCode, msg));
                reportResult(errorCode,msg ,appContext, adRequest, isLoadFromCache,isPrefetch);
            }
        });

    }


    /**
     * A style type outside the listed cases yields -1, which is not typeVideo, so onAdsLoaded
     * still renders it.
     */
    private int toAdType(NativeResponse response) {
        int myType = -1;
        int styleType = response.getStyleType();
        AdLog.debug(TAG, "getStyleType= " + styleType);
        switch (styleType) {
            case 28:
            case 29:
            case 30:
                myType = typeDefault;
                break;

            case 33:
                myType = typeLarge;
                break;

            case 34:
                myType = typeGroup;
                break;

            case 35:
            case 36:
                myType = typeSmall;
                break;

            case 37:
                myType = typeVideo;
                break;

            default:
                break;
        }
        AdLog.debug(TAG, "myType= " + myType);
        return myType;
    }


    @Override
    public void onAdsLoaded(List<NativeResponse> nativeAdDatas, Context context,
            AdRequest adRequest,final boolean isReportAd,
            boolean  isLoadCache , boolean  isPrefetch) {
        AdLog.debug(TAG, "loadAdView ->");
        // A null or empty list counts as a failure with code 0.
        if (nativeAdDatas == null || nativeAdDatas.isEmpty()) {
            AdLog.debug(TAG, "load success, ad datas empty.");
            String notSupport = "data is null";
            reportResult(0,notSupport ,context, adRequest, isLoadCache,isPrefetch);
            return;
        }

        // Only the first response decides the type, and a video style fails the whole round.
        int myType = toAdType(nativeAdDatas.get(0));
        if (myType == typeVideo) {
            String notSupport = "ad is video";
            reportResult(0,notSupport ,context, adRequest, isLoadCache,isPrefetch);
            return;
        }

        AdBaseView adBaseView = null;
        // A visible or refresh round on a live provider renders the ad; destroyed, cache and
        // prefetch rounds store it with putCache instead.
        if (!(destroyed || isLoadCache || isPrefetch)) {
            adBaseView = onAdsLoaded(context, adRequest, nativeAdDatas.get(0),
                    showImmediately, isLoadCache,isPrefetch);
        } else {
            this.putCache(adRequest.getAdConfigData(),nativeAdDatas.get(0));
        }

        if (adBaseView != null) {
            if (isReportAd) {
                adBaseView.setUseCache(false);
            } else {
                adBaseView.setUseCache(true);
            }
        }

        // A refresh round skips deliverAd and relies on the renderer reused in the private
        // onAdsLoaded.
        if (showImmediately || isLoadCache || isPrefetch) {
            deliverAd(context, adRequest, isLoadCache, adBaseView,
                    nativeAdDatas.get(0),isPrefetch,destroyed);
        }

        // A refresh round that rendered, or whose ad went to the cache after destruction, calls
        // retryLoad.
        if ( !showImmediately && !(isLoadCache || isPrefetch) && (destroyed || adBaseView != null)) {
            retryLoad(context, adRequest, loading);
        }

        if (!(isLoadCache || isPrefetch)) {
            // A refresh is scheduled after a successful render, or after a refresh round whose ad
            // went to the cache; a failed render has already been rescheduled by reportResult.
            if ((!showImmediately && destroyed) || adBaseView != null) {
                if (handler != null) {
                    Message message = handler.obtainMessage(msgWhat, adRequest);
                    handler.sendMessageDelayed(message,30 * 1000);
                }
            }
        }

        // After this, any later use of this request fires no callbacks through it, and loadAds
        // keeps the callback field instead.
        adRequest.setDisplayListener(null);
    }

    /**
     * Renders into bannerRenderer and returns it, or returns null after reportResult has handled
     * the failure.
     */
    private BMobNativeBannerView onAdsLoaded(Context context, AdRequest adRequest,
            NativeResponse response, boolean isShowImmediately, boolean  isLoadCache, boolean  isPrefetch) {
        AdLog.debug(TAG, "renderView ad num= ");
        // A visible round always builds a new view; a refresh round reuses the existing renderer
        // and creates one only if none exists.
        if  ( isShowImmediately || (bannerRenderer == null && this.context != null)) {
            bannerRenderer =
                    new BMobNativeBannerView(this.context,adRequest.getAdConfigData(),adRequest.getPosId(),adRequest.getDisplayListener());
        }

        // render receives the handler and msgWhat. Its return value replaces bannerRenderer, so a
        // null result also forces a new view on the next round.
        bannerRenderer = bannerRenderer.render(response,adRequest.getAdPosition(),
                isShowImmediately, handler, msgWhat);
        if (bannerRenderer == null) {
            AdLog.debug(TAG, "renderView fail ->");
            String notSupport = "ad not support";
            reportResult(0,notSupport ,context, adRequest, isLoadCache,isPrefetch);

            return null;
        }
        AdLog.debug(TAG, "renderView success ->");
        return bannerRenderer;
    }

    @Override
    public void onResume() {
        AdLog.debug(TAG, "onResume -->");
    }

    @Override
    public void onPause() {
        AdLog.debug(TAG, "onPause -->");
    }

    @Override
    public void onDestroy() {
        AdLog.debug(TAG, "onDestroy -->");
        // Set first so SDK callbacks still in flight put their ads into the cache and report code
        // 3.
        destroyed = true;
        if (handler  != null) {
            handler.removeMessages(msgWhat);
            // Nulling the handler stops every later refresh, since each use checks for null.
            handler = null;
        }

        if (bannerRenderer != null) {
            bannerRenderer.onDestroy();
            bannerRenderer = null;
        }

        callback = null;
        context = null;
    }

    @Override
    public void putCache(AdConfigData adConfig, NativeResponse nativeExpressADs) {
        AdLog.debug(TAG, "putCached..，放入缓存");
        // Entries are keyed by partnerPosId and expire after getCacheExpireTime; on timeout an
        // entry removes itself from the cache.
        AdCache.put(new AdCache.CacheEntry<NativeResponse>(nativeExpressADs,
                adConfig.partnerPosId,getCacheExpireTime()) {
            @Override
            public void onTimeout() {
                AdLog.debug(TAG, "缓存超时，清楚一个缓存数据");
                remove();
            }
        },adConfig);

    }
}
