/*
 * Routes GDT banner, feed and splash load requests to per-placement SDK wrappers and relays pause,
 * resume and destroy to them. Each load first runs init, which calls GDTAdSdk.init once when the
 * SDK class is present; it then checks the config and its partner type and reports any refusal
 * through a notify*Failed call with an error code. Wrappers are cached in adsByPosId by partner
 * placement id and reused when the cached one has the needed type. Interstitial, draw and reward
 * requests always fail at once. Lifecycle calls map an app position id to its configs through
 * AdConfigParser and act on each cached wrapper.
 */
package com.smart.system.advertisement.gdt;

import android.app.Activity;
import android.content.Context;
import android.view.ViewGroup;

import com.qq.e.comm.managers.GDTADManager;
import com.qq.e.comm.managers.GDTAdSdk;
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

public final class GdtAdManager extends AdManagerBase {

    /**
     * volatile makes the double-checked locking in getInstance publish a fully constructed manager
     * to other threads.
     */
    private static volatile GdtAdManager instance = null;

    /**
     * Fixed at construction by probing for the SDK class; when false, init never runs and every
     * load fails.
     */
    private boolean supported = false;
    /**
     * Set once by the first init of a supported SDK and never reset, so later init calls skip
     * GDTAdSdk.init.
     */
    private boolean initialized = false;
    /**
     * Wrapper per partner placement id. As a WeakHashMap it holds keys weakly, so an entry can
     * vanish once its key string is otherwise unreachable, and the next load then builds a new
     * wrapper.
     */
    private Map<String, AdProvider> adsByPosId;
    private Map<AdProvider, String> posIdByAd;

    private GdtAdManager() {
        supported = isSdkAvailable();
        adsByPosId = new WeakHashMap<>();
        posIdByAd = new WeakHashMap<>();
        AdLog.debug("GDTAdManager", "mIsSupportGDTSdk = " + supported);
    }

    public static GdtAdManager getInstance() {
        if (instance == null) {
            synchronized (GdtAdManager.class) {
                if (instance == null) {
                    instance = new GdtAdManager();
                }
            }
        }
        return instance;
    }

    /**
     * Returns null until getInstance has run once; it never creates the manager.
     */
    public static GdtAdManager peekInstance() {
        return instance;
    }

    @Override
    public void pause(String posId) {
        AdLog.debug("GDTAdManager", "onPause adId= " + posId);
        Map<String, List<AdConfigData>> configMap = AdConfigParser.getConfigMap();
        // A posId with no config entry has nothing to pause; resume and destroy return the same
        // way.
        List<AdConfigData> configList = configMap.get(posId);
        if (configList == null) return;
        // Several configs can share a position id; each one's partner placement id is looked up,
        // and ids with no cached wrapper are skipped.
        for (AdConfigData config : configList) {
            AdProvider ad = adsByPosId.get(config.partnerPosId);
            if (ad != null) {
                ad.onPause();
            }
        }
    }

    @Override
    public void loadInterstitialAd(Context context, String posId, AdConfigData config, JJAdManager.AdDisplayListener listener, AdPosition adPosition) {
        // Interstitials are not served here; the listener always gets e103.
        notifyInterstitialFailed(listener, "e103", config);
    }

    @Override
    public void loadBannerAd(Context context, String posId, AdConfigData config, JJAdManager.AdDisplayListener listener, AdPosition adPosition) {
        AdLog.debug("GDTAdManager", "getBannerAdView -> TC");
        //判断输入参数
        if (!(context instanceof Activity)) {
            // Banners need an Activity to build the SDK view, so any other context fails with
            // e101.
            notifyBannerFailed(listener, "e101", config);
            return;
        }
        Activity activity = (Activity) context;
        this.init(activity, config.partnerAppId);
        // When the SDK class is missing, init leaves initialized false, so the request ends here
        // with e103.
        if (!initialized) {
            notifyBannerFailed(listener, "e103", config);
            return;
        }

        if (isConfigValid(config)) {
            if (supported) {
                // Only partner type 4 is loaded as a banner; a valid config of any other type,
                // such as 3, fails with e102.
                if (config.getPartnerType() == 4) {
                    loadBanner(activity, posId, config, listener);
                } else {
                    notifyBannerFailed(listener, "e102", config);
                }
            } else {
                notifyBannerFailed(listener, "e100", config);
            }
        } else {
            notifyBannerFailed(listener, "e102", config);
        }
    }

    @Override
    public void resume(String posId) {
        AdLog.debug("GDTAdManager", "onResume adId= " + posId);
        Map<String, List<AdConfigData>> configMap = AdConfigParser.getConfigMap();
        List<AdConfigData> configList = configMap.get(posId);
        if (configList == null) return;
        for (AdConfigData config : configList) {
            AdProvider ad = adsByPosId.get(config.partnerPosId);
            if (ad != null) {
                ad.onResume();
            }
        }
    }

    @Override
    public void loadFeedAd(Context context, String posId, AdConfigData config, int count, boolean isExpressNative, JJAdManager.AdLoadListener listener, AdPosition adPosition) {
        AdLog.debug("GDTAdManager", "getFeedAdView -> TC");
        // Unlike banners, feeds accept any Context.
        this.init(context, config.partnerAppId);
        if (!initialized) {
            notifyFeedFailed(listener, "e103", config);
            return;
        }
        if (isConfigValid(config)) {
            if (supported) {
                // Partner type 3 loads a native feed and type 2 a template feed; any other type
                // fails with e102.
                if (config.getPartnerType() == 3) {
                    loadNativeFeed(posId, config.adId, count, isExpressNative, listener, context, config);
                } else if (config.getPartnerType() == 2) {
                    loadTemplateFeed(posId, config.adId, count, isExpressNative, listener, context, config);
                } else {
                    notifyFeedFailed(listener, "e102", config);
                }
            } else {
                notifyFeedFailed(listener, "e100", config);
            }
        } else {
            notifyFeedFailed(listener, "e102", config);
        }
    }

    @Override
    public void loadDrawAd(Context context, String posId, AdConfigData config, int count, JJAdManager.DrawAdEventListener listener, AdPosition adPosition) {
        // Draw ads always fail with e102.
        notifyDrawFailed(listener, "e102", config);
    }

    /**
     * Probes for the SDK class by name, so the manager works without the SDK on the classpath and
     * reports it as unsupported.
     */
    private boolean isSdkAvailable() {
        try {
            Class.forName("com.qq.e.comm.managers.GDTAdSdk");
            return true;
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * synchronized so concurrent first loads call GDTAdSdk.init only once; the app id of that
     * first call is kept and app ids passed later are ignored.
     */
    private synchronized void init(Context context, String appId) {
        if (supported) {
            if (!initialized) {
                GDTAdSdk.init(context, appId);
                initialized = true;
                AdLog.debug("GDTAdManager", "init gdt sdk, verson= ");
            }
            AdLog.debug("GDTAdManager", String.format("gdt -> mInit= %b, isInitialized= %b", initialized, GDTADManager.getInstance().isInitialized()));
        } else {
            AdLog.debug("GDTAdManager", "gdt init unsupported");
        }
    }

    /**
     * Reuses the cached wrapper only when it is a GdtBannerAd; otherwise a new one replaces
     * whatever the map held under that placement id, such as a NativeFeedAd.
     */
    private void loadBanner(final Activity activity, String posId, final AdConfigData config, final JJAdManager.AdDisplayListener listener) {
        GdtBannerAd ad = null;
        AdProvider tmp = adsByPosId.get(config.partnerPosId);
        if (tmp instanceof GdtBannerAd) {
            ad = (GdtBannerAd) tmp;
        } else {
            ad = new GdtBannerAd();
            adsByPosId.put(config.partnerPosId, ad);
        }
        ad.loadAd(activity, posId, config, listener, null, false);
    }

    /**
     * Same reuse rule as loadBanner, for NativeFeedAd.
     */
    private void loadNativeFeed(String posId, String from, int count, boolean isExpressNative, JJAdManager.AdLoadListener listener, Context context, AdConfigData config) {
        NativeFeedAd ad = null;
        AdProvider tmp = adsByPosId.get(config.partnerPosId);
        if (tmp instanceof NativeFeedAd) {
            ad = (NativeFeedAd) tmp;
        } else {
            ad = new NativeFeedAd();
            adsByPosId.put(config.partnerPosId, ad);
        }
        ad.loadAd(context, posId, count, config, isExpressNative, listener, null);
    }

    /**
     * Same reuse rule, for ExpressFeedAd.
     */
    private void loadTemplateFeed(String posId, String from, int count, boolean isExpressNative, JJAdManager.AdLoadListener listener, Context context, AdConfigData config) {
        ExpressFeedAd ad = null;
        AdProvider tmp = adsByPosId.get(config.partnerPosId);
        if (tmp instanceof ExpressFeedAd) {
            ad = (ExpressFeedAd) tmp;
        } else {
            ad = new ExpressFeedAd();
            adsByPosId.put(config.partnerPosId, ad);
        }
        ad.loadAd(context, posId, count, config, isExpressNative, listener, null);
    }

    @Override
    public void init(Context application, AdConfigData config) {
        init(application, config.partnerAppId);
    }

    @Override
    public void loadSplashAd(Activity activity, String posId, ViewGroup adContainer, AdConfigData config,
                           final JJAdManager.LoadSplashListener loadSplashListener, boolean isSkipAd, AdPosition adPosition) {
        init(activity, config.partnerAppId);
        // Splash also requires the SDK's own isInitialized to be true, a check that banner and
        // feed loads do not make.
        if (!initialized || !GDTADManager.getInstance().isInitialized()) {
            notifySplashFailed(activity, loadSplashListener, "e103");
            return;
        }

        if (isConfigValid(config)) {
            if (supported) {
                SplashAd2 splashAd = null;
                AdProvider tmp = adsByPosId.get(config.partnerPosId);
                if (tmp instanceof SplashAd2) {
                    splashAd = (SplashAd2) tmp;
                } else {
                    splashAd = new SplashAd2();
                    adsByPosId.put(config.partnerPosId, splashAd);
                }
                splashAd.loadSplashAd(activity, posId, adContainer, config, loadSplashListener, isSkipAd);
            } else {
                notifySplashFailed(activity, loadSplashListener, "e100");
            }
        } else {
            notifySplashFailed(activity, loadSplashListener, "e102");
        }
    }

    @Override
    public void loadRewardAd(Context context, String posId, AdConfigData config, JJAdManager.AdInteractionListener adInteractionListener, boolean isFullVideo) {
        // Reward and full-screen video requests always fail with e100.
        notifyRewardFailed(adInteractionListener, "e100", config);
    }

    @Override
    public void destroy(String posId) {
        AdLog.debug("GDTAdManager", "onDestroy adId= " + posId);
        Map<String, List<AdConfigData>> configMap = AdConfigParser.getConfigMap();
        List<AdConfigData> configList = configMap.get(posId);
        if (configList == null) return;
        for (AdConfigData config : configList) {
            AdProvider ad = adsByPosId.get(config.partnerPosId);
            if (ad != null) {
                // The wrapper is destroyed and then dropped from the cache, so a later load for
                // this placement id builds a new one.
                ad.onDestroy();
                adsByPosId.remove(config.partnerPosId);
            }
        }
    }
}
