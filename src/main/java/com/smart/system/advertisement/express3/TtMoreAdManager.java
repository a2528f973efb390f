/*
 * A process-wide singleton routes banner, interstitial, feed, splash and reward requests to TT
 * mediation providers. Each load method checks that the context is an Activity, that the config is
 * valid and that the TTMediationAdSdk class is present. It then picks a provider by the config's
 * partner type, initializes the SDK through AdSdkInitializer, and reuses or creates the provider
 * cached under the config's partnerPosId. Rejections go through the notify helpers with e100 when
 * the SDK is absent, e101 for a non-Activity context, and e102 for an invalid config or
 * unsupported partner type. resume, pause and destroy look up every config for an ad id and
 * forward the lifecycle call to the cached providers; destroy also evicts them.
 */
package com.smart.system.advertisement.express3;

import android.app.Activity;
import android.content.Context;
import android.view.ViewGroup;

import com.smart.system.advertisement.AdPosition;
import com.smart.system.advertisement.AdProvider;
import com.smart.system.advertisement.AdRequest;
import com.smart.system.advertisement.JJAdManager;
import com.smart.system.advertisement.config.AdConfigData;
import com.smart.system.advertisement.config.AdConfigParser;
import com.smart.system.advertisement.log.AdLog;
import com.smart.system.advertisement.manager.AdManagerBase;

import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

public class TtMoreAdManager extends AdManagerBase {
    private static final String LOG_TAG = "TTGroMoreAdManager";
    /**
     * Volatile so that the double-checked locking in getInstance publishes a fully built instance
     * to other threads.
     */
    private static volatile TtMoreAdManager instance;
    private boolean isTtSupported;
    /**
     * Holds one provider per partnerPosId. Because it is a WeakHashMap, an entry can vanish once
     * its key string is no longer strongly referenced elsewhere, and the next load then builds a
     * new provider. A cached provider of a different type under the same id is replaced.
     */
    private Map<String, AdProvider> adManagerCache;

    private TtMoreAdManager() {
        adManagerCache = new WeakHashMap<>();
        // Checked once, when the singleton is built; every later request uses this result.
        isTtSupported = isTtSdkAvailable();
        AdLog.debug(LOG_TAG, "mIsSupportTTSdk = " + isTtSupported);
    }

    public static TtMoreAdManager getInstance() {
        if (instance == null) {
            synchronized (TtMoreAdManager.class) {
                if (instance == null) {
                    instance = new TtMoreAdManager();
                }
            }
        }
        return instance;
    }

    /**
     * Returns null if getInstance has never run, and never creates the instance.
     */
    public static TtMoreAdManager peekInstance() {
        return instance;
    }

    /**
     * 广告预加载方式
     */
    @Override
    public void preLoadFeedAd(Context context, AdRequest adRequest, int retryTimes) {
        AdLog.debug(LOG_TAG, "preLoadFeedAdView -> TT");
        // Preloading reports every rejection the same way, through onAdResult with code "0" and
        // "illegal data".
        if (!isConfigValid(adRequest.getAdConfigData())) {
            if (adRequest.getLoadListener() != null) {
                adRequest.getLoadListener().onAdResult(false, adRequest.getAdConfigData(), "0", "illegal data");
            }
            return;
        }

        if(!isTtSupported){
            if (adRequest.getLoadListener() != null) {
                adRequest.getLoadListener().onAdResult(false, adRequest.getAdConfigData(), "0", "illegal data");
            }
            return;
        }

        // sdk初始化
        if (adRequest.getAdConfigData().getPartnerType() == 2
                || adRequest.getAdConfigData().getPartnerType() == 3) {
            AdLog.debug(LOG_TAG,"EXPRESS ->");
            AdSdkInitializer.initialize(context, adRequest.getAdConfigData().partnerAppId,appName);
            AdProvider baseFeedAd = null;
            AdProvider adProvider = adManagerCache.get(adRequest.getAdConfigData().partnerPosId);
            if (adProvider instanceof NativeFeedAd) {
                baseFeedAd = (NativeFeedAd) adProvider;
            } else {
                baseFeedAd = new NativeFeedAd(context);
                adManagerCache.put(adRequest.getAdConfigData().partnerPosId, baseFeedAd);
            }
            baseFeedAd.preLoad(context, adRequest);
        } else {
            if (adRequest.getLoadListener() != null) {
                adRequest.getLoadListener().onAdResult(false, adRequest.getAdConfigData(), "0", "illegal data");
            }
            return;
        }
    }

    private boolean isTtSdkAvailable(){
        try {
            // The class lookup detects whether the mediation SDK is on the classpath without
            // linking against it at construction.
            Class.forName("com.bytedance.msdk.api.TTMediationAdSdk");
            return true;
        }catch (ClassNotFoundException e){
            e.printStackTrace();
        }
        return false;
    }

    @Override
    public void init(Context context, AdConfigData adConfigData) {
        AdSdkInitializer.initialize(context.getApplicationContext(), adConfigData.partnerAppId, appName);
    }

    @Override
    public void loadBannerAd(Context context, String adId, AdConfigData ad, JJAdManager.AdDisplayListener listener, AdPosition pos) {
        AdLog.debug(LOG_TAG, "getBannerAdView -> TT");

        if (!(context instanceof Activity)) {
            notifyBannerFailed(listener, "e101", ad);
            return;
        }

        Activity activity = ((Activity) context);

        if (!isConfigValid(ad)) {
            notifyBannerFailed(listener, "e102", ad);
            return;
        }

        if (!isTtSupported) {
            notifyBannerFailed(listener, "e100", ad);
            return;
        }

        // Types 4 and 2 load an express banner with lastTime false, and type 3 uses an
        // ExpressFeedAd view as the banner.
        if (ad.getPartnerType() == 4 || ad.getPartnerType() == 2) {
            loadExpressBanner(activity, ad, adId, listener, pos, false);
        } else if (ad.getPartnerType() == 3) {
            loadBannerView(listener, adId, activity, ad, pos);
        } else {
            notifyBannerFailed(listener, "e102", ad);
        }
    }

    @Override
    public void loadInterstitialAd(Context context, String adId, AdConfigData ad, JJAdManager.AdDisplayListener adDisListener, AdPosition adPosition) {
        AdLog.debug(LOG_TAG, "getInterstitialAdView -> TT");

        if (!(context instanceof Activity)) {
            notifyInterstitialFailed(adDisListener, "e101", ad);
            return;
        }

        Activity activity = ((Activity) context);
        if (!isConfigValid(ad)) {
            notifyInterstitialFailed(adDisListener, "e102", ad);
            return;
        }

        if (!isTtSupported) {
            notifyInterstitialFailed(adDisListener, "e100", ad);
            return;
        }

        // Only partner type 7 is accepted for interstitials.
        if (ad.getPartnerType() == 7) {
            loadInterstitial(activity, ad, adId, adDisListener, adPosition);
        } else {
            notifyInterstitialFailed(adDisListener, "e102", ad);
        }
    }

    private void loadExpressBanner(Activity activity, AdConfigData ad, String adId, JJAdManager.AdDisplayListener listener, AdPosition adPosition, boolean
            lastTime) {
        // The SDK is initialized on each load before the cached provider is fetched or created.
        AdSdkInitializer.initialize(activity.getApplicationContext(), ad.partnerAppId,appName);
        ExpressBannerAd expressBanner = null;
        AdProvider adProvider = adManagerCache.get(ad.partnerPosId);
        if (adProvider instanceof ExpressBannerAd) {
            expressBanner = (ExpressBannerAd) adProvider;
        } else {
            expressBanner = new ExpressBannerAd(activity);
            adManagerCache.put(ad.partnerPosId, expressBanner);
        }
        expressBanner.loadExpressAd(activity, adId, ad, listener, adPosition, lastTime);
    }

    private void loadBannerView(JJAdManager.AdDisplayListener listener, String adId, Activity activity, AdConfigData ad, AdPosition pos) {
        AdSdkInitializer.initialize(activity.getApplicationContext(), ad.partnerAppId,appName);
        ExpressFeedAd baseFeedAd = null;
        AdProvider adProvider = adManagerCache.get(ad.partnerPosId);
        if (adProvider instanceof ExpressFeedAd) {
            baseFeedAd = (ExpressFeedAd) adProvider;
        } else {
            baseFeedAd = new ExpressFeedAd(activity);
            adManagerCache.put(ad.partnerPosId, baseFeedAd);
        }
        baseFeedAd.loadAd(activity, adId, ad, listener, pos);
    }

    /**
     * Does nothing if adId has no entry in the config map; onPause and onDestroy behave the
     * same.
     */
    @Override
    public void resume(String adId) {
        AdLog.debug(LOG_TAG, "onResume adId= " + adId);

        // Configs are looked up by the caller's ad id. Each config's partnerPosId picks the
        // provider, so providers this manager never created are skipped.
        List<AdConfigData> configDataList = AdConfigParser.getConfigMap().get(adId);
        if (configDataList == null) return;
        for (AdConfigData adConfigData : configDataList) {
            AdProvider adProvider = adManagerCache.get(adConfigData.partnerPosId);
            if (adProvider != null) {
                adProvider.onResume();
            }
        }
    }

    @Override
    public void pause(String adId) {
        AdLog.debug(LOG_TAG, "onPause adId= " + adId);

        List<AdConfigData> configDataList = AdConfigParser.getConfigMap().get(adId);
        if (configDataList == null) return;
        for (AdConfigData adConfigData : configDataList) {
            AdProvider adProvider = adManagerCache.get(adConfigData.partnerPosId);
            if (adProvider != null) {
                adProvider.onPause();
            }
        }
    }

    @Override
    public void destroy(String adId) {
        AdLog.debug(LOG_TAG, "onDestroy adId= " + adId);

        List<AdConfigData> configDataList = AdConfigParser.getConfigMap().get(adId);
        if (configDataList == null) return;
        for (AdConfigData adConfigData : configDataList) {
            AdProvider adProvider = adManagerCache.get(adConfigData.partnerPosId);
            if (adProvider != null) {
                adProvider.onDestroy();
                // The provider is evicted after onDestroy, so the next load for this position
                // builds a fresh one.
                adManagerCache.remove(adConfigData.partnerPosId);
            }
        }
    }

    @Override
    public void loadFeedAd(Context context, String adId, AdConfigData ad, int count, boolean isExpress, JJAdManager.AdLoadListener suc, AdPosition adPosition) {
        AdLog.debug(LOG_TAG, "getFeedAdView -> TT");

        if (!(context instanceof Activity)) {
            notifyFeedFailed(suc, "e101", ad);
            return;
        }

        Activity activity = ((Activity) context);
        if (!isConfigValid(ad)) {
            notifyFeedFailed(suc, "e102", ad);
            return;
        }

        if (!isTtSupported) {
            notifyFeedFailed(suc, "e100", ad);
            return;
        }

        if (ad.getPartnerType() == 2
                || ad.getPartnerType() == 3) {
            AdLog.debug(LOG_TAG, "EXPRESS ->");
            // Both the request's ad id and the config's own ad id are passed on to the list
            // loader.
            loadFeedExpress(activity, ad, adId, ad.adId, count, isExpress, suc, adPosition);
        } else {
            notifyFeedFailed(suc, "e102", ad);
        }
    }

    @Override
    public void loadDrawAd(Context context, String adId, AdConfigData ad, int count, JJAdManager.DrawAdEventListener suc, AdPosition adPosition) {
        // Draw ads are not supported here: every call fails with e102.
        notifyDrawFailed(suc, "e102", ad);
    }

    private void loadFeedExpress(Activity activity, AdConfigData ad, String adId, String configAdId, int count, boolean isExpress, JJAdManager.AdLoadListener
            suc, AdPosition adPosition) {
        AdSdkInitializer.initialize(activity, ad.partnerAppId, appName);
        ExpressListAd baseFeedAd = null;
        AdProvider adProvider = adManagerCache.get(ad.partnerPosId);
        if (adProvider instanceof ExpressListAd) {
            baseFeedAd = (ExpressListAd) adProvider;
        } else {
            baseFeedAd = new ExpressListAd(activity);
            adManagerCache.put(ad.partnerPosId, baseFeedAd);
        }
        baseFeedAd.loadExpressListAd(activity, adId, count, ad, isExpress, suc, adPosition);
    }


    private void loadInterstitial(Activity activity, AdConfigData ad, String adId, JJAdManager.AdDisplayListener listener, AdPosition adPosition) {
        AdSdkInitializer.initialize(activity, ad.partnerAppId, appName);
        TtInterstitialAdLoader interstitialAdLoader = null;
        AdProvider adProvider = adManagerCache.get(ad.partnerPosId);
        if (adProvider instanceof TtInterstitialAdLoader) {
            interstitialAdLoader = (TtInterstitialAdLoader) adProvider;
        } else {
            interstitialAdLoader = new TtInterstitialAdLoader(activity);
            adManagerCache.put(ad.partnerPosId, interstitialAdLoader);
        }
        interstitialAdLoader.loadInterstitialAd(activity, adId, ad, listener, adPosition);
    }


    @Override
    public void loadSplashAd(Activity activity, String adId, ViewGroup container, AdConfigData ad, JJAdManager.LoadSplashListener listener, boolean showMinWindow, AdPosition
            adPosition) {
        // This method takes an Activity directly, so it skips the context check and has no
        // partner-type check.
        if (!isConfigValid(ad)) {
            notifySplashFailed(activity, listener, "e102");
            return;
        }

        if (!isTtSupported) {
            notifySplashFailed(activity, listener, "e100");
            return;
        }

        AdProvider adProvider = adManagerCache.get(ad.partnerPosId);
        AdSdkInitializer.initialize(activity, ad.partnerAppId,appName);
        TtSplashAd splashAd = null;
        if (adProvider instanceof TtSplashAd) {
            splashAd = (TtSplashAd) adProvider;
        } else {
            splashAd = new TtSplashAd(activity);
            adManagerCache.put(ad.partnerPosId, splashAd);
        }

        splashAd.showSplashAd(activity, adId, ad, container, listener, showMinWindow, adPosition);
    }

    @Override
    public void showSplashEye(Activity activity, AdConfigData ad) {
        AdLog.debug(LOG_TAG, "showSplashEyeView.." + ad);
        // Only configs whose partnerName is "TTGM" open the small splash window.
        if (!ad.partnerName.equals("TTGM")) {
            return;
        }
        if (!isConfigValid(ad)) {
            return;
        }
        if (!isTtSupported) {
            return;
        }
        AdSdkInitializer.initialize(activity, ad.partnerAppId,appName);
        // A new SplashMinWindowManager is created on each call; nothing is cached for it.
        SplashMinWindowManager splashMinWindowManager = new SplashMinWindowManager();
        splashMinWindowManager.enterMinWindow(activity);
    }

    /**
     * 展示激励视频
     */
    @Override
    public void loadRewardAd(Context context, String adId, AdConfigData ad, JJAdManager.AdInteractionListener listener, boolean onlyLoad) {
        AdLog.debug(LOG_TAG, "showRewardAd -> TT");

        if (!(context instanceof Activity)) {
            notifyRewardFailed(listener, "e101", ad);
            return;
        }

        Activity activity = ((Activity) context);
        if (!isConfigValid(ad)) {
            notifyRewardFailed(listener, "e102", ad);
            return;
        }

        if (!isTtSupported) {
            notifyRewardFailed(listener, "e100", ad);
            return;
        }

        // Only partner type 6 is accepted for reward video.
        if (ad.getPartnerType() == 6) {
            loadRewardAd(activity, adId, ad, listener, onlyLoad);
        } else {
            notifyRewardFailed(listener, "e102", ad);
        }
    }

    /**
     * 激励视频
     */
    private void loadRewardAd(Activity activity, String adId, AdConfigData ad, JJAdManager.AdInteractionListener listener, boolean onlyLoad) {
        AdSdkInitializer.initialize(activity, ad.partnerAppId, appName);
        TtRewardAd rewardAd = null;
        AdProvider adProvider = adManagerCache.get(ad.partnerPosId);
        if (adProvider instanceof TtRewardAd) {
            rewardAd = (TtRewardAd) adProvider;
        } else {
            rewardAd = new TtRewardAd(activity);
            adManagerCache.put(ad.partnerPosId, rewardAd);
        }
        // onlyLoad is passed through unchanged; the reward provider decides whether to show the ad
        // after loading.
        rewardAd.showRewardAd(activity, adId, ad, listener, onlyLoad);
    }
}
