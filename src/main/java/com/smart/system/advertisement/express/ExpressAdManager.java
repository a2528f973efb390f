/*
 * Routes banner and feed requests for this ad source to per-position loaders and reports failure
 * at once for interstitial, splash and reward requests. Each banner or feed call first runs init,
 * which starts the ad SDK once with the app id and lock-screen flag, and only when the probe in
 * the constructor found the SDK class. A loader is then fetched or created in cachedAds, keyed by
 * the config's partnerPosId. The pause, resume and destroy calls look up every config for a
 * position id in AdConfigParser's map and forward to the cached loader under each partnerPosId.
 */
package com.smart.system.advertisement.express;

import android.app.Activity;
import android.content.Context;
import android.view.ViewGroup;

import com.smart.jjadsdk.JJADConfig;
import com.smart.jjadsdk.JJAdSDk;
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

/**
 * Process-wide singleton; the loaders it caches outlive single requests, so later lifecycle calls
 * reach the same objects that loaded the ads.
 */
public class ExpressAdManager extends AdManagerBase {
    /**
     * Volatile so the double-checked locking in getInstance publishes a fully built instance to
     * other threads.
     */
    private static volatile ExpressAdManager instance;
    /**
     * Set once JJAdSDk.init has run, so later init calls skip re-initialising the SDK.
     */
    private boolean sdkInitialized = false;
    /**
     * Fixed in the constructor by checkSdkAvailable; when false, banner and feed requests fail
     * with an ERROR_CONFIG report and no SDK call.
     */
    private boolean sdkSupported;
    /**
     * One loader per partnerPosId, shared by lifecycle calls and later loads. Because this is a
     * WeakHashMap, an entry can be dropped once its key string is no longer strongly referenced
     * elsewhere.
     */
    private Map<String, AdProvider> cachedAds = new WeakHashMap<>();

    private ExpressAdManager() {
        sdkSupported = checkSdkAvailable();
        AdLog.debug("JJOwneAdManager", "mIsSupportTTSdk = " + sdkSupported);
    }

    /**
     * The first null check avoids locking once the instance exists. The second, inside the lock,
     * stops two threads that both saw null from each building an instance.
     */
    public static ExpressAdManager getInstance() {
        if (instance == null) {
            synchronized (ExpressAdManager.class) {
                if (instance == null) {
                    instance = new ExpressAdManager();
                }
            }
        }
        return instance;
    }


    /**
     * Returns the instance without creating it, so the result is null until getInstance has been
     * called.
     */
    public static ExpressAdManager peekInstance() {
        return instance;
    }

    /**
     * A position id can map to several configs. Each config whose partnerPosId has a cached loader
     * gets onResume; a missing list or a missing loader is skipped silently.
     */
    @Override
    public void resume(String adPosId) {
        AdLog.debug("JJOwneAdManager", adPosId + "");
        List<AdConfigData> configDatas = AdConfigParser.getConfigMap().get(adPosId);
        if (configDatas == null) return;
        for (AdConfigData adConfigData : configDatas) {
            AdProvider provider = cachedAds.get(adConfigData.partnerPosId);
            if (provider != null) {
                provider.onResume();
            }
        }
    }

    /**
     * This manager loads no interstitials; it fails the listener straight away so the caller can
     * move on.
     */
    @Override
    public void loadInterstitialAd(Context context, String sourceId, AdConfigData configData, JJAdManager.AdDisplayListener displayListener, AdPosition adPosition) {
        AdLog.debug("JJOwneAdManager", "getInterstitialAdView -> TT");
        notifyInterstitialFailed(displayListener, "", configData);
    }

    /**
     * Same lookup as resume, forwarding onPause to each cached loader.
     */
    @Override
    public void pause(String adPosId) {
        AdLog.debug("JJOwneAdManager", adPosId + "");
        List<AdConfigData> configDatas = AdConfigParser.getConfigMap().get(adPosId);
        if (configDatas == null) return;
        for (AdConfigData adConfigData : configDatas) {
            AdProvider provider = cachedAds.get(adConfigData.partnerPosId);
            if (provider != null) {
                provider.onPause();
            }
        }
    }



    // Checks whether the SDK class can be loaded
    private boolean checkSdkAvailable() {
        // Loading succeeds only if the named class is on the classpath. ClassNotFoundException
        // turns into false, and other throwables from the class loader are not caught here.
        try {
            Class.forName("");
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * Safe to call before every load: it does nothing when the SDK is unsupported, and after the
     * first success it only logs.
     */
    @Override
    public void init(Context context, AdConfigData adConfigData) {
        if (sdkSupported) {
            if (!sdkInitialized) {
                // The app id comes from whichever config triggers the first init. Later configs
                // with a different partnerAppId do not re-initialise the SDK.
                JJADConfig config = new JJADConfig.Builder()
                        .setAppId(adConfigData.partnerAppId)
                        .setShowWhenLocked(JJAdManager.getInstance().mShowPageWhenScreenLock)
                        .build();
                JJAdSDk.init(config);
                sdkInitialized = true;
                AdLog.debug("JJOwneAdManager", "initSdkIfNeed ");
            }
            AdLog.debug("JJOwneAdManager", "initSdkIfNeed " + sdkInitialized);
        }
    }

    /**
     * Banners need an Activity. Any other Context fails at once, without init or a load report.
     */
    @Override
    public void loadBannerAd(Context context, String adPosId, AdConfigData configData, JJAdManager.AdDisplayListener displayListener, AdPosition adPosition) {
        AdLog.debug("JJOwneAdManager", "getBannerAdView -> TT");
        if (!(context instanceof Activity)) {
            notifyBannerFailed(displayListener, "", configData);
            return;
        }
        init(context, configData);
        Activity activity = (Activity) context;
        // Both SDK support and isConfigValid must hold. Otherwise one ERROR_CONFIG load result is
        // reported before the listener is told of failure.
        if (sdkSupported && isConfigValid(configData)) {
            loadBannerAd(activity, configData, adPosId, displayListener, adPosition, false);
        } else {
            AdReporter.reportLoadResult(context, configData, adPosId, false, 0, "ERROR_CONFIG", 0);
            notifyBannerFailed(displayListener, "", configData);
        }
    }

    /**
     * Reuses the cached loader only if it is an ExpressBannerLoader. A feed loader under the same
     * partnerPosId is replaced in the map, and the old one gets no onDestroy.
     */
    private void loadBannerAd(Activity activity, AdConfigData adConfigData, String adPosId, JJAdManager.AdDisplayListener listener, AdPosition adPosition, boolean layoutHSAD) {
        ExpressBannerLoader provider;
        AdProvider adProvider = cachedAds.get(adConfigData.partnerPosId);
        if (adProvider instanceof ExpressBannerLoader) {
            provider = (ExpressBannerLoader) adProvider;
        } else {
            provider = new ExpressBannerLoader();
            cachedAds.put(adConfigData.partnerPosId, provider);
        }
        // Always requests one ad with isExpress false; the layoutHSAD argument is not passed on.
        provider.loadBannerAd(activity, adPosId, 1, adConfigData,false, listener, adPosition);
    }

    /**
     * Unlike banners, any Context is accepted and isConfigValid is not checked; only SDK support
     * decides between loading and the ERROR_CONFIG failure path.
     */
    @Override
    public void loadFeedAd(Context context, String adPosId, AdConfigData configData, int adCount, boolean isExpress, JJAdManager.AdLoadListener loadListener, AdPosition adPosition) {
        AdLog.debug("JJOwneAdManager", "getFeedAdView ->");
        init(context, configData);
        if (sdkSupported) {
            AdLog.debug("JJOwneAdManager", "EXPRESS ->");
            loadFeedAd(context, configData, adPosId, configData.adId, adCount, isExpress, loadListener, adPosition);
        } else {
            AdReporter.reportLoadResult(context, configData, adPosId, false, 0, "ERROR_CONFIG", 0);
            notifyFeedFailed(loadListener, "", configData);
        }
    }

    /**
     * Mirror of the banner helper: a cached loader of another type under the same partnerPosId is
     * replaced by a new ExpressFeedLoader.
     */
    private void loadFeedAd(Context context, AdConfigData adConfigData, String adPosId, String adsId, int adCount, boolean isExpress, JJAdManager.AdLoadListener loadListener, AdPosition adPosition) {
        ExpressFeedLoader provider;
        AdProvider adProvider = cachedAds.get(adConfigData.partnerPosId);
        if (adProvider instanceof ExpressFeedLoader) {
            provider = (ExpressFeedLoader) adProvider;
        } else {
            provider = new ExpressFeedLoader();
            cachedAds.put(adConfigData.partnerPosId, provider);
        }

        provider.loadFeedAd(context, adPosId, adCount, adConfigData, isExpress, loadListener, adPosition);
    }

    /**
     * Splash ads are not served here; failure is reported immediately with the host Activity.
     */
    @Override
    public void loadSplashAd(Activity host, String sourceId, ViewGroup adContainer, AdConfigData configData, JJAdManager.LoadSplashListener loadSplashListener, boolean isExpress, AdPosition adPosition) {
        notifySplashFailed(host, loadSplashListener, "");
    }

    /**
     * Reward ads are not served here either; the interaction listener gets an immediate failure.
     */
    @Override
    public void loadRewardAd(Context context, String adPosId, AdConfigData configData, JJAdManager.AdInteractionListener adInteractionListener, boolean vertical) {
        AdLog.debug("JJOwneAdManager", "showRewardAd -> TT");
        notifyRewardFailed(adInteractionListener, "", configData);
    }

    /**
     * Unlike pause and resume, each loader found is destroyed and then removed. A later load for
     * the same partnerPosId therefore builds a fresh loader.
     */
    @Override
    public void destroy(String adId) {
        AdLog.debug("JJOwneAdManager", adId + "");
        List<AdConfigData> configDatas = AdConfigParser.getConfigMap().get(adId);
        if (configDatas == null) return;
        for (AdConfigData adConfigData : configDatas) {
            AdProvider provider = cachedAds.get(adConfigData.partnerPosId);
            if (provider != null) {
                provider.onDestroy();
                cachedAds.remove(adConfigData.partnerPosId);
            }
        }
    }


}
