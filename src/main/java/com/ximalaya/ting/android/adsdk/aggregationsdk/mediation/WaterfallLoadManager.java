/*
 * Loads one ad from an ordered list of FeedAd models, either a splash ad with an Activity or a
 * native ad, and hands a single result to the caller's AdCallback. loadWaterfallInternal cuts the
 * list at the first no-ad model or the first cached hit, and returns a cached ad at once if the
 * first model has one. Otherwise it starts all remaining SDK requests in parallel and schedules a
 * timeout Callback. Responses go into a shared result map, and dispatchFirstValidAd delivers the
 * first real ad in list order. AdLoadStatus is shared by responses and timer so that only one
 * result is delivered.
 */
package com.ximalaya.ting.android.adsdk.aggregationsdk.mediation;

import android.app.Activity;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ximalaya.ting.android.adsdk.ComposedSplashAd;
import com.ximalaya.ting.android.adsdk.XmAdSdk;
import com.ximalaya.ting.android.adsdk.adapter.NativeAdAdapter;
import com.ximalaya.ting.android.adsdk.adapter.base.AbstractSplashAdView;
import com.ximalaya.ting.android.adsdk.adapter.base.AdItem;
import com.ximalaya.ting.android.adsdk.adapter.base.BaseAd;
import com.ximalaya.ting.android.adsdk.adapter.base.listener.AdEventDispatcher;
import com.ximalaya.ting.android.adsdk.adapter.base.sdk.ISDKManager;
import com.ximalaya.ting.android.adsdk.aggregationsdk.AdCacheManager;
import com.ximalaya.ting.android.adsdk.aggregationsdk.AdErrorClassifier;
import com.ximalaya.ting.android.adsdk.aggregationsdk.SDKManagerRegistry;
import com.ximalaya.ting.android.adsdk.aggregationsdk.report.state.StatusCodes;
import com.ximalaya.ting.android.adsdk.base.log.Logger2;
import com.ximalaya.ting.android.adsdk.base.util.AdCommonUtils;
import com.ximalaya.ting.android.adsdk.bridge.task.TaskManager;
import com.ximalaya.ting.android.adsdk.click.AdReportHelper;
import com.ximalaya.ting.android.adsdk.config.JsonConfigStore;
import com.ximalaya.ting.android.adsdk.external.IBaseAd;
import com.ximalaya.ting.android.adsdk.external.INativeAdLoadListener;
import com.ximalaya.ting.android.adsdk.external.ISplashAd;
import com.ximalaya.ting.android.adsdk.external.ISplashAdLoadListener;
import com.ximalaya.ting.android.adsdk.external.XmLoadAdParams;
import com.ximalaya.ting.android.adsdk.external.XmSplashAdParams;
import com.ximalaya.ting.android.adsdk.helper.AdErrorChecker;
import com.ximalaya.ting.android.adsdk.helper.DebugAssert;
import com.ximalaya.ting.android.adsdk.model.FeedAd;
import com.ximalaya.ting.android.adsdk.splash.SplashViewUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public final class WaterfallLoadManager {

    /**
     * Selects the load path: splash requests pass the Activity to loadSplashAd, while native
     * requests use the SDK context.
     */
    private static final int SPLASH_TYPE = 1;
    private static final int NATIVE_TYPE = 2;
    public interface AdLoadCallback {
        void onAdLoaded(@Nullable BaseAd ad);
    }

    private static BaseAd createAdapter(FeedAd adModel, int adType) {
        return buildAdapter(adModel, adType);
    }

    public interface TimeoutCallback {
        void onTimeout();
    }

    /**
     * Fans one loaded ad out to an optional initial callback and then to the callback set by
     * setCallbacks, keeping the ad for getAd; the timeout callback is only stored and returned.
     */
    public static final class ChainedAdCallback implements AdLoadCallback {
        @Nullable
        private AdLoadCallback initialCallback;
        private BaseAd mAd;
        private AdLoadCallback mCallback;
        private TimeoutCallback mTimeoutCallback;

        private ChainedAdCallback(@Nullable AdLoadCallback cb) {
            initialCallback = cb;
        }

        private void setCallbacks(AdLoadCallback cb, @Nullable TimeoutCallback tcb) {
            mCallback = cb;
            mTimeoutCallback = tcb;
        }

        @Nullable
        private TimeoutCallback getTimeoutCallback() {
            return mTimeoutCallback;
        }

        @Override
        public void onAdLoaded(BaseAd ad) {
            // Stored before either callback runs, so getAd already returns this ad while those
            // callbacks execute.
            mAd = ad;
            AdLoadCallback initialCb = initialCallback;
            if (initialCb != null) {
                initialCb.onAdLoaded(ad);
            }
            AdLoadCallback adLoadCallback = mCallback;
            if (adLoadCallback != null) {
                adLoadCallback.onAdLoaded(ad);
            }
        }

        private BaseAd getAd() {
            return mAd;
        }
    }

    /**
     * Splash entry: the Activity goes to the SDK, and the result reaches the caller through a
     * TaskManager.runMaxPriority task.
     */
    public static void loadWaterfall(Activity activity, List<FeedAd> models, AdCallback callback,
        AdCounter adCounter) {
        loadWaterfallInternal(activity, models, callback, adCounter, SPLASH_TYPE);
    }

    /**
     * Native entry: there is no Activity, and the result is delivered inline on whichever thread
     * finishes the waterfall.
     */
    public static void loadWaterfall(List<FeedAd> models, AdCallback callback,
        AdCounter adCounter) {
        loadWaterfallInternal(null, models, callback, adCounter, NATIVE_TYPE);
    }

    /**
     * Shared by the timer and every SDK response: callbackFinished is set once an ad or the
     * fallback is delivered, overTime once the deadline has passed, and recordedTimeout keeps the
     * 3001 reports to one pass per load.
     */
    static final class AdLoadStatus {
        boolean recordedTimeout;
        boolean callbackFinished = false;
        boolean overTime = false;
        /**
         * Set just before the timer and the requests start; each response measures its lateness
         * from this value.
         */
        long requestTime;

        private AdLoadStatus() {
        }

        @Override
        @NonNull
        public String toString() {
            return "NativeAdCallBackStatus{" + "isCallBackFinish=" + callbackFinished
                + ", isOverTime=" + overTime + ", requestTime=" + requestTime
                + ", isRecordTimeout=" + recordedTimeout + '}';
        }
    }


    private static void loadWaterfallInternal(Activity activityContext, List<FeedAd> models, AdCallback outerCallback, AdCounter adCounter, int adType) {
        // With no callback there is nowhere to deliver, so no request is made.
        if (outerCallback == null) {
            return;
        }
        final long startTime = System.currentTimeMillis();
        // Wraps the caller so that virtual ads are filtered out and splash results are posted to a
        // high-priority task.
        final AdCallback forwardingCallback = new ForwardingAdCallback(outerCallback, adType == SPLASH_TYPE);

        // A null or empty list gives the caller null at once.
        if (AdCommonUtils.isCollectionEmpty(models)) {
            forwardingCallback.onAdReady(null);
            return;
        }
        final List<FeedAd> adModels = new ArrayList<>();
        // The first no-ad model in list order becomes the fallback that buildAdapter wraps when
        // nothing else succeeds.
        FeedAd noAdModel = null;
        for (FeedAd adModel : models) {
            if (adModel != null && AdErrorChecker.isNoAdType(adModel)) {
                noAdModel = adModel;
                break;
            }
        }
        boolean hitCache = false;
        // Keeps the non-null models before the first no-ad model, stopping after the first one
        // that has a cached ad. Example: [A, B(cached), C, NoAd] gives [A, B]; B and C are
        // reported with 6001, and NoAd ends the scan.
        for (FeedAd adModel : models) {
            if (adModel == null) {
                continue;
            }

            if (AdErrorChecker.isNoAdType(adModel)) {
                break;
            }

            BaseAd cachedAd = AdCacheManager.Holder.getInstance().getCachedAd(adModel);
            if (!hitCache) {
                adModels.add(adModel);
            }
            if (cachedAd != null) {
                hitCache = true;
            }
            if (hitCache) {
                AdEventDispatcher.SingletonHolder.getInstance()
                    .onAdProgress(adModel, StatusCodes.ERROR_CODE_6001);
            }
        }
        final FeedAd noModelCopy = noAdModel;

        // Empty when the list holds only nulls or starts with a no-ad model; the fallback adapter,
        // or null if there is no no-ad model, is delivered.
        if (adModels.size() == 0) {
            forwardingCallback.onAdReady(buildAdapter(noModelCopy, adType));
            return;
        }

        FeedAd model = adModels.get(0);

        // Only the first model's cache is checked here; a cached ad further down is found by
        // loadSingleSdkAd and waits its turn in the waterfall.
        BaseAd hasCacheAd = AdCacheManager.Holder.getInstance().getCachedAd(model);

        if (hasCacheAd != null) {
            forwardingCallback.onAdReady(hasCacheAd);
            // The cached ad is removed from the cache once it has been delivered.
            AdCacheManager.Holder.getInstance().removeAd(hasCacheAd);
            return;
        }

        //广告请求开始 标识
        final AdLoadStatus adStatus = new AdLoadStatus();
        adStatus.callbackFinished = false;
        adStatus.overTime = false;
        adStatus.requestTime = System.currentTimeMillis();

        Logger2.writeToFile("WaterfallLoadManager : adStatus begin = " + adStatus.hashCode());
        // Keyed by model: null means no answer yet, an AggregationAdapter means that SDK failed,
        // and anything else is a usable ad.
        final Map<FeedAd, BaseAd> resultMap = new HashMap<>();

        final Callback timeOverRunnable = new Callback(adModels, noModelCopy, resultMap, forwardingCallback, adStatus, adType);

        // A positive AdCounter.count overrides the timeout. Zero, a negative count or a null
        // counter uses the thirdSDKTimeoutMs config, which defaults to 4000 ms in debug and 2000
        // ms otherwise.
        int delayTime = adCounter != null ? adCounter.count : 0;

        if (delayTime <= 0) {
            // 三方广告超时校验逻辑（倒计时在广告请求前开启，不会等待三方广告返回后再开始）
            delayTime = JsonConfigStore.ConfigInstanceHolder.getInstance().
                getInt("thirdSDKTimeoutMs", XmAdSdk.InstanceHolder.getInstance().isDebug() ? 4000 : 2000);
        }
        final int checkDelay = delayTime;

        if (Logger2.enabled) {
            Logger2.writeToFile("WaterfallLoadManager : 延时校验时间=" + delayTime);
        }
        // The timer starts before any request, so the deadline runs from the start of the
        // requests, not from the first response.
        TaskManager.getInstance().runOnUiThreadDelay(timeOverRunnable, delayTime);

        for (final FeedAd adModel : adModels) {
            // The model is marked pending before its request, because a cached result can call
            // back inline.
            resultMap.put(adModel, null);
            loadSingleSdkAd(activityContext, adModel, new AdLoadCallback() {
                @Override
                public void onAdLoaded(BaseAd ad) {
                    long responseTime = System.currentTimeMillis();
                    // A response that arrives after checkDelay marks the load as timed out itself
                    // and cancels the scheduled timer, which may not have fired yet on the UI
                    // thread.
                    if (responseTime - adStatus.requestTime > checkDelay) {
                        adStatus.overTime = true;
                        TaskManager.getInstance().removeUiThread(timeOverRunnable);
                    }

                    if (ad != null) DebugAssert.checkNotNull(ad.adModel, "返回的ad必须设置adModel");
                    Logger2.writeToFile("WaterfallLoadManager : 加载三方广告结束 " + adModel + "   " + adStatus + "      " + ad + "   " + resultMap.get(adModel));

                    // This result can no longer be shown, because the deadline has passed or a
                    // result was already delivered, so it is only reported or cached.
                    if (adStatus.overTime || adStatus.callbackFinished) {
                        if (adStatus.overTime) {
                            if (adStatus.callbackFinished) {
                                // The timeout already settled delivery; this only makes sure that
                                // models still unanswered get their 3001 report.
                                reportTimeoutFailures(adStatus, resultMap);
                            } else {
                                // This response found the deadline and removed the timer itself,
                                // so the timeout logic runs here instead.
                                timeOverRunnable.run();
                            }
                        } else {
                            // Delivered in time already: this late result counts as a failure
                            // (4001) or as an unused success (1002).
                            if (ad instanceof AggregationAdapter) {
                                AdEventDispatcher.SingletonHolder.getInstance()
                                    .onAdProgress(adModel, StatusCodes.ERROR_CODE_4001);
                            } else if (ad != null) {
                                AdEventDispatcher.SingletonHolder.getInstance()
                                    .onAdProgress(adModel, StatusCodes.ERROR_CODE_1002);
                            }
                        }
                        //当第一条广告还未返回，但是第二层已经返回
                        if (ad != null && !(ad instanceof AggregationAdapter)
                            && !ad.cached) {
                            // An unused real ad is kept in the cache for a later load; ads that
                            // came from the cache are not added again.
                            AdCacheManager.Holder.getInstance().cacheAd(ad);
                        }
                        return;
                    }

                    // In time and not yet delivered: the result is stored and the waterfall
                    // decides whether it can deliver now.
                    resultMap.put(adModel, ad);
                    boolean avail = dispatchFirstValidAd(adModels, resultMap, adStatus, forwardingCallback, timeOverRunnable);
                    // false means every model has answered and none is usable, so the no-ad
                    // fallback, or null, is delivered and the timer is cancelled.
                    if (!avail) {
                        adStatus.callbackFinished = true;
                        TaskManager.getInstance().removeUiThread(timeOverRunnable);
                        reportLoadResults(resultMap);
                        forwardingCallback.onAdReady(buildAdapter(noModelCopy, adType));

                        Logger2.writeToFile("WaterfallLoadManager : 广告全部失败了");
                    }
                }
            }, adType);
        }
    }

    /**
     * Reports 3001 for each model still without an answer; recordedTimeout makes this run once per
     * load, whether the timer or a late response triggers it.
     */
    private static void reportTimeoutFailures(AdLoadStatus adStatus, Map<FeedAd, BaseAd> adMap) {
        if (adStatus.recordedTimeout || AdCommonUtils.isMapEmpty(adMap)) {
            return;
        }
        Iterator<Map.Entry<FeedAd, BaseAd>> iterator = adMap.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<FeedAd, BaseAd> next = iterator.next();
            if (next.getValue() == null) {
                AdEventDispatcher.SingletonHolder.getInstance()
                    .onAdProgress(next.getKey(), StatusCodes.ERROR_CODE_3001);
            }
        }
        adStatus.recordedTimeout = true;
    }

    /**
     * Sits between the waterfall and the caller: it filters virtual ads and picks the thread on
     * which the caller is called.
     */
    public static final class ForwardingAdCallback implements AdCallback {
        AdCallback delegate;
        private boolean runOnMainThread;

        public ForwardingAdCallback(AdCallback delegate, boolean runOnMainThread) {
            this.delegate = delegate;
            this.runOnMainThread = runOnMainThread;
        }

        @Override
        public void onAdReady(@Nullable IBaseAd baseAd) {
            IBaseAd ad = baseAd;
            // An ad whose model passes isVirtualAd is reported here and null is delivered instead
            // of the ad.
            if (baseAd instanceof BaseAd) {
                final FeedAd feedAd = ((BaseAd) baseAd).adModel;
                if (AdReportHelper.isVirtualAd(feedAd)) {
                    AdReportHelper.ReportState reportState = null;
                    // A ReportState is built only when the show-time text is exactly "0"; it
                    // copies duringPlay into showReported and pausedRequestAd into clickReported,
                    // and otherwise reportOnce gets null.
                    if (feedAd != null && "0".equals(feedAd.getShowTimeText())) {
                        reportState = new AdReportHelper.ReportState();
                        reportState.showReported = feedAd.duringPlay;
                        reportState.clickReported = feedAd.pausedRequestAd;
                    }
                    AdReportHelper.reportOnce(feedAd, reportState);
                    ad = null;
                }
            }
            if (delegate != null) {
                if (runOnMainThread) {
                    // Copied to a final local for the Runnable; splash results are posted through
                    // runMaxPriority rather than called inline.
                    final IBaseAd adToDeliver = ad;
                    TaskManager.getInstance().runMaxPriority(new Runnable() {
                        @Override
                        public void run() {
                            delegate.onAdReady(adToDeliver);
                        }
                    });
                } else {
                    delegate.onAdReady(ad);
                }
            }
        }

    }

    /**
     * Used on fallback: each answered model is reported as 4001 (SDK failure) or 1002 (ad returned
     * but not used); pending null entries are skipped.
     */
    private static void reportLoadResults(Map<FeedAd, BaseAd> resultMap) {
        if (AdCommonUtils.isMapEmpty(resultMap)) {
            return;
        }

        Iterator<Map.Entry<FeedAd, BaseAd>> iterator = resultMap.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<FeedAd, BaseAd> next = iterator.next();
            BaseAd value = next.getValue();
            if (value instanceof AggregationAdapter) {
                AdEventDispatcher.SingletonHolder.getInstance()
                    .onAdProgress(next.getKey(), StatusCodes.ERROR_CODE_4001);
            } else if (value != null) {
                AdEventDispatcher.SingletonHolder.getInstance()
                    .onAdProgress(next.getKey(), StatusCodes.ERROR_CODE_1002);
            }
        }
    }

    /**
     * Walks the models in priority order. It returns true when the load is settled or must wait,
     * and false only when nothing usable is left. Before the timeout with [A, B]: A pending and B
     * loaded returns true without delivering; A failed and B loaded delivers B; both failed
     * returns false. After the timeout, pending entries are skipped like failures.
     */
    private static boolean dispatchFirstValidAd(List<FeedAd> models
        , Map<FeedAd, BaseAd> resultMap
        , AdLoadStatus adStatus, AdCallback forwardingCallback, Runnable timeOverRunnable) {

        // Already delivered: it reports success so that the caller does not deliver the fallback
        // as well.
        if (adStatus.callbackFinished) {
            return true;
        }

        for (FeedAd model : models) {
            BaseAd ad = resultMap.get(model);

            if (ad == null) {
                //还没有加载成功或者没错误的返回，只有超时了之后，才继续流程
                if (!adStatus.overTime) {
                    // A higher-priority model is still pending before the deadline, so lower
                    // models wait even if they have succeeded.
                    return true;
                }
            } else {
                if (ad instanceof AggregationAdapter) {
                    continue;
                }

                //可以展示第三方广告
                Logger2.writeToFile("WaterfallLoadManager : 三方广告返回了要开始展示了(是否展示成功要看下界面和上报) " + model + "   adStatus.hashCode=" + adStatus.hashCode());
                // Set before delivering, so a response or timer that runs during onAdReady sees
                // the load as finished.
                adStatus.callbackFinished = true;
                TaskManager.getInstance().removeUiThread(timeOverRunnable);
                forwardingCallback.onAdReady(ad);
                // A shown ad that came from the cache is removed from the cache.
                if (ad.cached) AdCacheManager.Holder.getInstance().removeAd(ad);
                // clear
                resultMap.remove(model);

                //其余已返回的广告上报状态，未展示的放入缓存
                Iterator<Map.Entry<FeedAd, BaseAd>> iterator = resultMap.entrySet().iterator();
                while (iterator.hasNext()) {
                    Map.Entry<FeedAd, BaseAd> next = iterator.next();
                    BaseAd value = next.getValue();
                    if (value != null) {
                        if (value instanceof AggregationAdapter) {
                            AdEventDispatcher.SingletonHolder.getInstance()
                                .onAdProgress(next.getKey(), StatusCodes.ERROR_CODE_4001);
                        } else {
                            AdEventDispatcher.SingletonHolder.getInstance()
                                .onAdProgress(next.getKey(), StatusCodes.ERROR_CODE_1002);
                        }
                    }

                    // Real ads that were not chosen and are not cached yet are kept for later
                    // loads.
                    if (value != null && !(value instanceof AggregationAdapter)
                        && !value.cached) {
                        AdCacheManager.Holder.getInstance().cacheAd(value);
                    }
                }
                return true;
            }
        }

        return false;
    }

    /**
     * Issues one SDK request. A null model, an unsupported SDK in release and SDK load errors each
     * become an AggregationAdapter around PlaceholderHolder.EMPTY, which the waterfall treats as
     * an answered failure.
     */
    private static void loadSingleSdkAd(@Nullable Activity activity
        , final FeedAd adModel
        , AdLoadCallback callback
        , int adType) {

        if (adModel == null) {
            callback.onAdLoaded(new AggregationAdapter(PlaceholderHolder.EMPTY, adModel));
            return;
        }

        final BaseAd cacheAd = AdCacheManager.Holder.getInstance().getCachedAd(adModel);
        if (cacheAd != null) {
            // The current model is reattached, so the result map and reports refer to the model
            // that is loading now.
            cacheAd.adModel = adModel;
            callback.onAdLoaded(cacheAd);
            return;
        }

        ISDKManager sdkManager = SDKManagerRegistry.getManager(AdErrorClassifier.classifyError(adModel));

        // No manager for this model's classification: debug builds throw, and release builds count
        // it as a failure.
        if (sdkManager == null) {
            if (XmAdSdk.InstanceHolder.getInstance().isDebug()) {
                throw new RuntimeException("不支持的SDK类型");
            } else {
                callback.onAdLoaded(new AggregationAdapter(PlaceholderHolder.EMPTY, adModel));
            }
            return;
        }

        if (adType == SPLASH_TYPE) {

            XmSplashAdParams splashAdParams = new XmSplashAdParams(adModel.dspPositionId
                , adModel.slotRealBid, adModel.slotAdm);
            // A full-style layout is requested for ads that SplashViewUtils marks as special
            // layout.
            splashAdParams.setFullStyle(SplashViewUtils.isSpecialLayoutAd(adModel));
            sdkManager.loadSplashAd(activity, splashAdParams, new ISplashAdLoadListener() {
                private void deliverSplashAd(@NonNull AbstractSplashAdView adView) {
                    if (adView != null) {
                        adView.adModel = adModel;
                        callback.onAdLoaded(adView);
                    } else {
                        callback.onAdLoaded(new AggregationAdapter(PlaceholderHolder.EMPTY, adModel));
                    }
                }

                @Override
                public void onLoadError(int errorCode, String msg) {
                    if (callback != null) {
                        callback.onAdLoaded(new AggregationAdapter(PlaceholderHolder.EMPTY, adModel));
                    }
                }

                @Override
                public void onSplashAdLoad(@NonNull ISplashAd splashAd) {
                    // The SDK's splash ad is cast to AbstractSplashAdView and tagged with its
                    // model before it is passed on.
                    AbstractSplashAdView adView = (AbstractSplashAdView) splashAd;
                    if (adView != null) {
                        adView.adModel = adModel;
                        callback.onAdLoaded(adView);
                    } else {
                        callback.onAdLoaded(new AggregationAdapter(PlaceholderHolder.EMPTY, adModel));
                    }
                }
            });
        } else if (adType == NATIVE_TYPE) {
            // Native loads use the SDK context, not the Activity.
            sdkManager.loadNativeAd(XmAdSdk.InstanceHolder.getInstance().context,
                new XmLoadAdParams(adModel.dspPositionId, adModel.slotRealBid, adModel.slotAdm),
                new INativeAdLoadListener<AdItem>() {
                    @Override
                    public void onNativeAdLoad(@Nullable List<AdItem> adList) {
                        // Only the first item is used; a null or empty list counts as a failure.
                        if (!AdCommonUtils.isCollectionEmpty(adList)) {
                            AdItem adItem = adList.get(0);
                            adItem.adModel = adModel;
                            callback.onAdLoaded(adItem);
                        } else {
                            callback.onAdLoaded(new AggregationAdapter(PlaceholderHolder.EMPTY, adModel));
                        }
                    }

                    @Override
                    public void onLoadError(int errorCode, String msg) {
                        if (callback != null) {
                            callback.onAdLoaded(new AggregationAdapter(PlaceholderHolder.EMPTY, adModel));
                        }
                    }
                });
        }

    }

    /**
     * Wraps the fallback model in the adapter for the ad type; a null model or an unknown type
     * gives null, which the caller receives as no ad.
     */
    static BaseAd buildAdapter(FeedAd adModel, int adType) {
        if (adModel == null) {
            return null;
        }

        if (adType == SPLASH_TYPE) {
            return new ComposedSplashAd(adModel);
        } else if (adType == NATIVE_TYPE) {
            return new NativeAdAdapter(adModel);
        } else {
            return null;
        }
    }

    // 超时后按顺序尝试展示已返回的广告，全部不可用时回退到兜底广告
    static class Callback implements Runnable {
        private List<FeedAd> adModels;
        private FeedAd noModelCopy;
        private Map<FeedAd, BaseAd> resultMap;
        private AdCallback forwardingCallback;
        private AdLoadStatus adStatus;
        private int adType;
        public Callback(List<FeedAd> adModels, FeedAd noModelCopy, Map<FeedAd, BaseAd> resultMap, AdCallback forwardingCallback, AdLoadStatus adStatus, int adType) {
            this.adModels = adModels;
            this.noModelCopy = noModelCopy;
            this.resultMap = resultMap;
            this.forwardingCallback = forwardingCallback;
            this.adStatus = adStatus;
            this.adType = adType;
        }

        @Override
        public void run() {
            // Also called inline from a late response, so it stops once the load has both timed
            // out and delivered a result.
            if (adStatus.overTime && adStatus.callbackFinished) {
                return;
            }
            adStatus.overTime = true;
            Logger2.writeToFile("WaterfallLoadManager : timeOverRunnable   " + adStatus.callbackFinished);

            // With overTime set, pending models are reported as 3001 and then skipped by the
            // dispatch, which takes the first real ad in order.
            reportTimeoutFailures(adStatus, resultMap);

            boolean avail = dispatchFirstValidAd(adModels, resultMap, adStatus, forwardingCallback, this);
            // Nothing usable arrived in time: the load is marked finished, the answered results
            // are reported and the fallback is delivered.
            if (avail == false) {
                adStatus.callbackFinished = true;
                reportLoadResults(resultMap);
                forwardingCallback.onAdReady(buildAdapter(noModelCopy, adType));
            }
        }
    }
}
