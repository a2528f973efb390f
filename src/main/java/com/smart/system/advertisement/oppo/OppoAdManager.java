/*
 * Routes interstitial, banner, feed, splash and reward requests to the heytap mobile ad SDK. Each
 * load method checks the context (where it is not already an Activity), the config and whether the
 * SDK class is present, then picks a provider by partner type or tells the listener a failure
 * code. Providers sit in one shared cache keyed by partner position id, so a later load for the
 * same position reuses the same object when its type matches and replaces it otherwise. The SDK is
 * initialised once, lazily, before a provider loads, and pause, resume and destroy forward to the
 * cached provider of each config under an ad id.
 */
package com.smart.system.advertisement.oppo;

import android.app.Activity;
import android.content.Context;
import android.view.ViewGroup;

import com.heytap.msp.mobad.api.InitParams;
import com.heytap.msp.mobad.api.MobAdManager;
import com.smart.system.advertisement.AdPosition;
import com.smart.system.advertisement.AdProvider;
import com.smart.system.advertisement.JJAdManager;
import com.smart.system.advertisement.config.AdConfigData;
import com.smart.system.advertisement.config.AdConfigParser;
import com.smart.system.advertisement.log.AdLog;
import com.smart.system.advertisement.manager.AdManagerBase;
import com.smart.system.advertisement.report.AdReporter;

import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

public class OppoAdManager extends AdManagerBase {
    /**
     * Volatile so that the double-checked lock in getInstance publishes a fully built manager to
     * other threads.
     */
    private static volatile OppoAdManager instance;
    /**
     * Probed once in the constructor; every load method checks it and reports e100 when it is
     * false.
     */
    private boolean oppoSdkSupported;
    /**
     * Read and written only inside the synchronized init, so the SDK init call runs at most once
     * per manager.
     */
    private boolean initialized;
    /**
     * Keyed by partnerPosId and holding the provider last built for that position; as a
     * WeakHashMap, an entry can disappear once no other strong reference to its key string
     * remains, and the next load then builds a new provider.
     */
    private Map<String, AdProvider> adViewCache;

    private OppoAdManager() {
        this.oppoSdkSupported = isOppoSdkSupported();
        this.adViewCache = new WeakHashMap<>();
        AdLog.debug("OPPOAdManager", "mIsSupportTTSdk = " + this.oppoSdkSupported);
    }


    /**
     * The outer null check skips locking after the first call, and the inner check stops two
     * threads that both saw null from building two managers.
     */
    public static OppoAdManager getInstance() {
        if (instance == null) {
            synchronized (OppoAdManager.class) {
                if (instance == null) {
                    instance = new OppoAdManager();
                }
            }
        }

        return instance;
    }

    /**
     * Returns the manager only if getInstance already ran, otherwise null, and never creates one.
     */
    public static OppoAdManager peekInstance() {
        return instance;
    }

    @Override
    public void pause(String adId) {
        AdLog.debug("OPPOAdManager", "onPause adId= " + adId);
        // Returns at once if the config map has no list for adId.
        List<AdConfigData> configList = AdConfigParser.getConfigMap().get(adId);
        if (configList == null) return;
        // Only providers cached under those configs' position ids are paused; positions with no
        // cached provider are skipped.
        for (AdConfigData data : configList) {
            AdProvider provider = adViewCache.get(data.partnerPosId);
            if (provider != null) {
                provider.onPause();
            }
        }
    }

    @Override
    public void loadInterstitialAd(Context context, final String fromId, final AdConfigData data, final JJAdManager.AdDisplayListener displayListener, AdPosition adPosition) {
        AdLog.debug("OPPOAdManager", "getInterstitialAdView -> ");
        // A non-Activity context fails with e101 before the config or SDK is checked.
        if (!(context instanceof Activity)) {
            notifyInterstitialFailed(displayListener, "e101", data);
            return;
        }
        Activity activity = (Activity) context;
        if (!isConfigValid(data)) {
            notifyInterstitialFailed(displayListener, "e102", data);
        } else if (this.oppoSdkSupported) {
            // Partner type 7 goes to the express interstitial path, 12 to OppoInterstitialAd, and
            // any other type with a valid config fails with e102.
            if (data.getPartnerType() == 7) {
                loadExpressInterAd(activity, data, fromId, displayListener, adPosition);
            } else if (data.getPartnerType() == 12) {
                loadInterstitialAd(activity, data, fromId, displayListener, adPosition);
            } else {
                notifyInterstitialFailed(displayListener, "e102", data);
            }
        } else {
            notifyInterstitialFailed(displayListener, "e100", data);
        }

    }

    /**
     * Detects the SDK by loading MobAdManager by name; if the class is absent the trace is printed
     * and false is returned.
     */
    private boolean isOppoSdkSupported() {
        try {
            Class.forName("com.heytap.msp.mobad.api.MobAdManager");
            return true;
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        return false;
    }
    @Override
    public void init(Context context, AdConfigData data) {
        init(context, data.partnerAppId);
    }


    /**
     * Synchronized together with the flag so concurrent loads cannot init the SDK twice; the first
     * appId wins, and later calls with another appId change nothing.
     */
    private synchronized void init(Context context, String appId) {
        if (this.oppoSdkSupported) {
            if (!initialized) {
                InitParams params = new InitParams.Builder()
                        .setDebug(false)
                        .build();
                // The application context is passed, not the Activity the caller gave.
                MobAdManager.getInstance().init(context.getApplicationContext(), appId, params);

                // Set only after init returns, so if init throws, the next call tries again.
                initialized = true;
                AdLog.debug("OPPOAdManager", "init bmob sdk, verson= " + "3.61");
            }
            AdLog.debug("OPPOAdManager", "bmob -> mInit= " + initialized);
        } else {
            AdLog.debug("OPPOAdManager", "bmob init unsupported.");
        }
    }


    private void loadInterstitialAd(Activity activity, AdConfigData data, String fromId, final JJAdManager.AdDisplayListener displayListener, AdPosition adPosition) {
        init(activity, data.partnerAppId);
        // The instanceof test covers both an empty slot and a provider of another type under the
        // same position id; either way a new OppoInterstitialAd replaces it in the cache.
        AdProvider provider = adViewCache.get(data.partnerPosId);
        OppoInterstitialAd adImpl;
        if (provider instanceof OppoInterstitialAd) {
            adImpl = (OppoInterstitialAd) provider;
        } else {
            adImpl = new OppoInterstitialAd(activity);
            adViewCache.put(data.partnerPosId, adImpl);
        }
        adImpl.loadInterstitialAd(activity, fromId, data, displayListener, adPosition);
    }

    @Override
    public void loadBannerAd(Context context, String fromId, AdConfigData data, final JJAdManager.AdDisplayListener displayListener, AdPosition adPosition) {
        AdLog.debug("OPPOAdManager", "getBannerAdView -> TT");
        if (!(context instanceof Activity)) {
            notifyBannerFailed(displayListener, "e101", data);
            return;
        }
        Activity activity = (Activity) context;
        // An invalid config is reported as a load failure before the listener gets e102; in the
        // unknown-type branch below the order is reversed.
        if (!isConfigValid(data)) {
            AdReporter.reportLoadResult(context, data, fromId, false, 0, "config error", 0L);
            notifyBannerFailed(displayListener, "e102", data);
        } else if (this.oppoSdkSupported) {
            // Type 4 loads an express banner; type 2 fails with e100 even though the SDK is
            // present; any other type fails with e102 and a config-error report.
            if (data.getPartnerType() == 4) {
                loadBannerAd(activity, data, fromId, displayListener, adPosition, false);
            } else if (data.getPartnerType() == 2) {
                notifyBannerFailed(displayListener, "e100", data);
            } else {
                notifyBannerFailed(displayListener, "e102", data);
                AdReporter.reportLoadResult(context, data, fromId, false, 0, "config error", 0L);
            }
        } else {
            notifyBannerFailed(displayListener, "e100", data);
        }
    }

    @Override
    public void resume(String adId) {
        AdLog.debug("OPPOAdManager", "onResume adId= " + adId);
        List<AdConfigData> configList = AdConfigParser.getConfigMap().get(adId);
        if (configList == null) return;
        // Same lookup as pause, forwarding onResume to each cached provider.
        for (AdConfigData data : configList) {
            AdProvider provider = adViewCache.get(data.partnerPosId);
            if (provider != null) {
                provider.onResume();
            }
        }
    }

    /**
     * The loading flag is passed straight through as needRecycle; every call here passes false.
     */
    private void loadBannerAd(Activity activity, AdConfigData adConfigData, String fromId, final JJAdManager.AdDisplayListener displayListener, AdPosition adPosition, boolean loading) {
        init(activity, adConfigData.partnerAppId);
        AdProvider provider = adViewCache.get(adConfigData.partnerPosId);
        OppoExpressBannerAd adImpl;
        if (provider instanceof OppoExpressBannerAd) {
            adImpl = (OppoExpressBannerAd) provider;
        } else {
            // The banner provider is built without the Activity; it receives it on each
            // loadExpressAd call.
            adImpl = new OppoExpressBannerAd();
            adViewCache.put(adConfigData.partnerPosId, adImpl);
        }
        adImpl.loadExpressAd(activity, fromId, adConfigData, displayListener, adPosition, loading);
    }

    @Override
    public void loadFeedAd(Context context, String fromId, AdConfigData data, int count, boolean resetAdHeight, JJAdManager.AdLoadListener listener, AdPosition adPosition) {
        AdLog.debug("OPPOAdManager", "getFeedAdView -> ");
        if (!(context instanceof Activity)) {
            notifyFeedFailed(listener, "e101", data);
            return;
        }
        Activity activity = (Activity) context;
        if (!isConfigValid(data)) {
            notifyFeedFailed(listener, "e102", data);
        } else if (this.oppoSdkSupported) {
            // Feed is the only path that inits here, in the public method, because the private
            // loadFeedAd below does not init the SDK itself.
            init(activity, data.partnerAppId);
            int partnerType = data.getPartnerType();
            // Only partner type 2 is served as a feed; every other type fails with e102.
            if (partnerType == 2) {
                AdLog.debug("OPPOAdManager", "EXPRESS ->");

                loadFeedAd(activity, data, fromId, data.adId, count, resetAdHeight, listener, adPosition);
            } else {
                notifyFeedFailed(listener, "e102", data);
            }
        } else {
            notifyFeedFailed(listener, "e100", data);
        }
    }

    /**
     * Expects the SDK to be initialised already; the public loadFeedAd does that before calling.
     */
    private void loadFeedAd(Activity activity, AdConfigData adConfigData, String fromId, String adId, int count, boolean resetAdHeight, JJAdManager.AdLoadListener listener, AdPosition adPosition) {
        AdProvider provider = this.adViewCache.get(adConfigData.partnerPosId);
        OppoExpressFeedAd adImpl;
        if (provider instanceof OppoExpressFeedAd) {
            adImpl = (OppoExpressFeedAd) provider;
        } else {
            adImpl = new OppoExpressFeedAd(activity);
            this.adViewCache.put(adConfigData.partnerPosId, adImpl);
        }
        // count is forwarded unchanged, along with resetAdHeight.
        adImpl.loadExpressListAd(activity, fromId, count, adConfigData, resetAdHeight, listener, adPosition);
    }

    /**
     * Reached for partner type 7 only; it inits the SDK, then reuses or replaces the cached
     * OppoExpressInterAd.
     */
    private void loadExpressInterAd(Activity activity, AdConfigData adConfigData, String fromId, JJAdManager.AdDisplayListener displayListener, AdPosition positionId) {
        init(activity, adConfigData.partnerAppId);
        AdProvider provider = adViewCache.get(adConfigData.partnerPosId);
        OppoExpressInterAd adImpl;
        if (provider instanceof OppoExpressInterAd) {
            adImpl = (OppoExpressInterAd) provider;
        } else {
            adImpl = new OppoExpressInterAd(activity);
            adViewCache.put(adConfigData.partnerPosId, adImpl);
        }
        adImpl.loadExpressInterAd(activity, fromId, adConfigData, displayListener, positionId);
    }

    @Override
    public void loadSplashAd(Activity activity, String fromId, ViewGroup adContainer, AdConfigData data, final JJAdManager.LoadSplashListener splashListener, boolean isPreLoad, AdPosition adPosition) {
        // No Activity check here because the parameter is already an Activity; failures go through
        // notifySplashFailed with that activity.
        if (!isConfigValid(data)) {
            notifySplashFailed(activity, splashListener, "e102");
        } else if (this.oppoSdkSupported) {
            AdProvider provider = this.adViewCache.get(data.partnerPosId);
            init(activity, data.partnerAppId);
            OppoSplashAd adImpl;
            if (provider instanceof OppoSplashAd) {
                adImpl = (OppoSplashAd) provider;
            } else {
                adImpl = new OppoSplashAd();
                this.adViewCache.put(data.partnerPosId, adImpl);
            }
            // isPreLoad goes to the splash provider unchanged.
            adImpl.loadSplashAd(activity, fromId, data, adContainer, splashListener, isPreLoad, adPosition);

        } else {
            notifySplashFailed(activity, splashListener, "e100");
        }
    }

    @Override
    public void showSplashEye(Activity activity, AdConfigData adConfigData) {
        AdLog.debug("OPPOAdManager", "showSplashEyeView.." + adConfigData);
        return;
    }

    @Override
    public void loadRewardAd(Context context, final String fromId, AdConfigData data, JJAdManager.AdInteractionListener adInteractionListener, boolean isPreLoad) {
        AdLog.debug("OPPOAdManager", "showRewardAd -> TT");
        if (!(context instanceof Activity)) {
            notifyRewardFailed(adInteractionListener, "e101", data);
            return;
        }
        Activity activity = (Activity) context;
        if (!isConfigValid(data)) {
            notifyRewardFailed(adInteractionListener, "e102", data);
        } else if (this.oppoSdkSupported) {
            // Only partner type 6 loads a reward video; other types fail with e102.
            if (data.getPartnerType() == 6) {
                loadRewardAd(activity, fromId, data, adInteractionListener, isPreLoad);
            } else {
                notifyRewardFailed(adInteractionListener, "e102", data);
            }
        } else {
            notifyRewardFailed(adInteractionListener, "e100", data);
        }
    }

    private void loadRewardAd(Activity activity, String fromId, AdConfigData adConfigData, JJAdManager.AdInteractionListener adInteractionListener, boolean isPreLoad) {
        this.init(activity, adConfigData.partnerAppId);
        AdProvider provider = this.adViewCache.get(adConfigData.partnerPosId);
        OppoRewardVideoAd adImpl;
        if (provider instanceof OppoRewardVideoAd) {
            adImpl = (OppoRewardVideoAd) provider;
        } else {
            adImpl = new OppoRewardVideoAd();
            this.adViewCache.put(adConfigData.partnerPosId, adImpl);
        }
        // isPreLoad is handed through to showRewardAd.
        adImpl.showRewardAd(activity, fromId, adConfigData, adInteractionListener, isPreLoad);

    }

    @Override
    public void destroy(String adId) {
        AdLog.debug("OPPOAdManager", "onDestroy adId= " + adId);

        List<AdConfigData> configList = AdConfigParser.getConfigMap().get(adId);
        if (configList == null) return;
        for (AdConfigData data : configList) {
            AdProvider nativeAd = adViewCache.get(data.partnerPosId);
            // The provider is destroyed and then dropped from the cache, so the next load for that
            // position builds a fresh one.
            if (nativeAd != null) {
                nativeAd.onDestroy();
                adViewCache.remove(data.partnerPosId);
            }
        }
    }
}
