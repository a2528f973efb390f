/*
 * Singleton that routes Umeng ad requests from the shared ad framework to per-position loaders.
 * Each feed or banner load checks three things in order: that the context is an Activity, that the
 * config passes isConfigValid, and that the Umeng SDK class was found at construction. It then
 * picks a loader by partner type and caches it in adViews under the config's partnerPosId. resume,
 * pause and destroy look up the configs for an ad id and forward the lifecycle call to whichever
 * cached loaders exist, and destroy also drops them from the map. Interstitial, splash, reward and
 * draw requests are always reported as failed with e102.
 */
package com.smart.system.advertisement.feed2;

import android.app.Activity;
import android.content.Context;
import android.view.ViewGroup;

import com.smart.system.advertisement.AdPosition;
import com.smart.system.advertisement.AdProvider;
import com.smart.system.advertisement.JJAdManager;
import com.smart.system.advertisement.config.AdConfigData;
import com.smart.system.advertisement.config.AdConfigParser;
import com.smart.system.advertisement.log.AdLog;
import com.smart.system.advertisement.manager.AdManagerBase;

import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

public class UmengAdManager extends AdManagerBase {

    /**
     * volatile so that the double-checked locking in getInstance publishes a fully built instance
     * to other threads.
     */
    private static volatile UmengAdManager instance ;

    /**
     * Set once in the constructor; when false, every feed and banner load fails with e100 once the
     * context and config checks pass.
     */
    private boolean supported = false;
    /**
     * Maps partnerPosId to the loader last created for it, so every request with the same
     * partnerPosId shares one loader.
     */
    private Map<String, AdProvider> adViews;

    private UmengAdManager(){
        supported = checkUmengAvailable();
        adViews =  new WeakHashMap<>();
        AdLog.debug("UMAdManager", "mIsSupportTTSdk = " + supported);
    }

    public static UmengAdManager getInstance() {
        if (instance == null) {
            synchronized (UmengAdManager.class) {
                if (instance == null) {
                    instance = new UmengAdManager();
                }
            }
        }
        return instance;
    }

    /**
     * Returns the instance without creating it, so callers get null before the first getInstance
     * call.
     */
    public static UmengAdManager peekInstance() {
        return instance;
    }

    @Override
    public void resume(String mAdId) {
        AdLog.debug("UMAdManager", "onResume adId= " + mAdId);
        // A missing entry for mAdId yields null, and the method then returns; the same holds in
        // onPause and onDestroy.
        List<AdConfigData> adConfigData = AdConfigParser.getConfigMap().get(mAdId);
        if (adConfigData == null) return;
        for (AdConfigData configData : adConfigData) {
            AdProvider adLoader = adViews.get(configData.partnerPosId);
            if (adLoader != null) {
                adLoader.onResume();
            }
        }
    }

    @Override
    public void pause(String mAdId) {
        AdLog.debug("UMAdManager", "onPause adId= " + mAdId);
        List<AdConfigData> adConfigData = AdConfigParser.getConfigMap().get(mAdId);
        if (adConfigData == null) return;
        for (AdConfigData configData : adConfigData) {
            AdProvider adLoader = adViews.get(configData.partnerPosId);
            if (adLoader != null) {
                adLoader.onPause();
            }
        }
    }

    @Override
    public void destroy(String mAdId) {
        AdLog.debug("UMAdManager", "onDestroy adId= " + mAdId);
        List<AdConfigData> adConfigData = AdConfigParser.getConfigMap().get(mAdId);
        if (adConfigData == null) return;
        for (AdConfigData configData : adConfigData) {
            AdProvider adLoader = adViews.get(configData.partnerPosId);
            if (adLoader != null) {
                adLoader.onDestroy();
                // Removing the entry after onDestroy makes the next load for this position build a
                // fresh loader instead of reusing the destroyed one.
                adViews.remove(configData.partnerPosId);
            }
        }
    }

    @Override
    public void loadFeedAd(Context context, String fromId, AdConfigData configData, int count, boolean isFlow, JJAdManager.AdLoadListener listener, AdPosition position) {
        AdLog.debug("UMAdManager", "getFeedAdView -> UM");
        if (!(context instanceof Activity)) {
            notifyFeedFailed(listener, "e101", configData);
            return;
        }

        Activity activity = (Activity) context;
        // The checks run in this order, so a non-Activity context reports e101 even when the
        // config is also invalid or the SDK is missing.
        if (!isConfigValid(configData)) {
            notifyFeedFailed(listener, "e102", configData);
            return;
        }
        if (!supported) {
            notifyFeedFailed(listener, "e100", configData);
            return;
        }

        // Partner type 13 goes to the large banner loader and 14 to the banner loader; any other
        // type reports e102 even though the config passed isConfigValid.
        if(configData.getPartnerType() == 13){//Express
            AdLog.debug("UMAdManager", "EXPRESS ->");
            loadExpressAd(activity,configData,fromId,configData.adId,count,isFlow,listener);
        }else if(configData.getPartnerType() == 14){
            AdLog.debug("UMAdManager", "NATIVE ->");
            loadNativeAd(activity,configData,fromId,configData.adId,count,isFlow,listener);
        } else {
            notifyFeedFailed(listener, "e102", configData);
        }
    }

    /**
     * Reuses the cached loader only if it is a UMBannerAdLoader. Any other object under the same
     * partnerPosId, such as a UMLargeBannerAdLoader, is replaced in the map without onDestroy
     * being called on it.
     */
    private void loadNativeAd(Activity activity, AdConfigData configData, String fromId, String adRitId, int count, boolean isFlow, JJAdManager.AdLoadListener listener) {
        AdProvider adLoader = adViews.get(configData.partnerPosId);
        UMBannerAdLoader nativeLoader = null;
        if (adLoader instanceof UMBannerAdLoader) {
            nativeLoader = (UMBannerAdLoader) adLoader;
        } else {
            nativeLoader = new UMBannerAdLoader(activity);
            adViews.put(configData.partnerPosId,nativeLoader);
        }

        nativeLoader.loadListAd(activity, fromId, count, configData,isFlow,listener);
    }

    private void loadExpressAd(Activity activity, AdConfigData configData, String fromId, String adRitId, int count, boolean isFlow, JJAdManager.AdLoadListener listener) {
        AdProvider adLoader = adViews.get(configData.partnerPosId);
        UMLargeBannerAdLoader largeBannerAdLoader = null;
        if (adLoader instanceof UMLargeBannerAdLoader) {
            largeBannerAdLoader = (UMLargeBannerAdLoader) adLoader;
        } else {
            largeBannerAdLoader = new UMLargeBannerAdLoader(activity);
            adViews.put(configData.partnerPosId,largeBannerAdLoader);
        }

        largeBannerAdLoader.loadListAd(activity, fromId, count, configData,isFlow,listener);
    }

    /**
     * Detects the Umeng SDK by loading its entry class by name, so the manager runs in builds
     * without the SDK; a missing class logs the stack trace and yields false.
     */
    private boolean checkUmengAvailable() {
        try {
            Class.forName("com.umeng.union.UMUnionSdk");
            return true;
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        return false;
    }

    @Override
    public void loadBannerAd(Context context, String fromId, AdConfigData configData, JJAdManager.AdDisplayListener listener, AdPosition position) {
        AdLog.debug("UMAdManager", "getBannerAdView -> TT");
        if (!(context instanceof Activity)) {
            notifyBannerFailed(listener, "e101", configData);
            return;
        }

        Activity activity = (Activity) context;
        if (!isConfigValid(configData)) {
            notifyBannerFailed(listener, "e102", configData);
            return;
        }
        if (!supported) {
            notifyBannerFailed(listener, "e100", configData);
            return;
        }

        // Only partner type 4 is served as a banner, through UmengFeedAd, and the position
        // argument is forwarded to it.
        if(configData.getPartnerType() == 4){//banner
            loadBannerAd(listener,fromId,activity,configData,position);
        } else {
            notifyBannerFailed(listener, "e102", configData);
        }
    }

    @Override
    public void loadInterstitialAd(Context context, String fromId, AdConfigData configData, JJAdManager.AdDisplayListener listener, AdPosition position) {
        AdLog.debug("UMAdManager", "getInterstitialAdView -> TT");
        notifyInterstitialFailed(listener, "e102", configData);
    }

    @Override
    public void loadSplashAd(Activity activity, String fromId, ViewGroup adContainer, AdConfigData configData, JJAdManager.LoadSplashListener listener, boolean isPreload, AdPosition position) {
        notifySplashFailed(activity,listener,"e102");
    }

    @Override
    public void init(Context context, AdConfigData configData) {

    }

    public void preloadAd(Activity activity, AdConfigData configData) {

    }

    @Override
    public void loadRewardAd(Context context, String fromId, AdConfigData configData, JJAdManager.AdInteractionListener listener, boolean load) {
        AdLog.debug("UMAdManager", "showRewardAd -> TT");
        notifyRewardFailed(listener, "e102", configData);
    }

    @Override
    public void loadDrawAd(Context context, String fromId, AdConfigData configData, int count, JJAdManager.DrawAdEventListener listener, AdPosition position) {
        notifyDrawFailed(listener, "e102", configData);
    }

    /**
     * Uses the same reuse rule as the feed loaders: an existing UmengFeedAd under this
     * partnerPosId is reused, otherwise a new one replaces the entry. The final true fills
     * loadListAd's needReport parameter, but loadListAd always calls loadAds with needReport
     * false.
     */
    private void loadBannerAd(JJAdManager.AdDisplayListener listener, String fromId, Activity activity, AdConfigData adConfigData, AdPosition position) {
        AdProvider adLoader = adViews.get(adConfigData.partnerPosId);
        UmengFeedAd umengFeedAd =null;
        if (adLoader instanceof UmengFeedAd) {
            umengFeedAd = (UmengFeedAd) adLoader;
        } else {
            umengFeedAd = new UmengFeedAd(activity);
            adViews.put(adConfigData.partnerPosId,umengFeedAd);
        }
        umengFeedAd.loadListAd(activity,fromId,adConfigData,listener,position,true);
    }


}
