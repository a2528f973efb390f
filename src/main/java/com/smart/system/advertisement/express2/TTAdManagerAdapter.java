/*
 * Sends ad requests for the TTAdSdk library to provider objects, one kind per ad format. Every
 * load and preload entry point runs the same gate before any loading. The config must pass
 * isConfigValid, the SDK classes must be present (checked once in the constructor),
 * TTSdkHelper.init must have succeeded, and the SDK version must pass a check. Any failure is
 * reported to the caller's listener instead. Requests that pass are routed by the config's partner
 * type to a provider that is looked up in adViews by partnerPosId, or created and stored there, so
 * a preload and a later load for the same position share one object. pause, resume and destroy
 * find the configs registered under a key in AdConfigParser and pass the lifecycle call on to the
 * cached providers.
 */
package com.smart.system.advertisement.express2;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.ViewGroup;

import com.smart.system.advertisement.AdPosition;
import com.smart.system.advertisement.AdProvider;
import com.smart.system.advertisement.AdRequest;
import com.smart.system.advertisement.JJAdManager;
import com.smart.system.advertisement.manager.AdManagerBase;
import com.smart.system.advertisement.config.AdConfigData;
import com.smart.system.advertisement.config.AdConfigParser;
import com.smart.system.advertisement.log.AdLog;
import com.smart.system.advertisement.util.app.AppInstallChecker;

import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

public class TTAdManagerAdapter extends AdManagerBase {

    private static final String TAG = "TTAdManager";

    /**
     * Volatile so that the double-checked locking in getInstance never hands another thread a
     * reference to a half-built adapter.
     */
    private static volatile TTAdManagerAdapter instance = null;
    /**
     * Fixed once in the constructor; when false, every load and preload path reports failure
     * without calling TTSdkHelper, and showSplashEye does nothing.
     */
    private boolean supported = false;
    /**
     * Cache of providers keyed by partnerPosId, holding one provider per position at a time: if a
     * request needs a different provider class than the one stored, the instanceof test fails and
     * the new object replaces the old entry. WeakHashMap holds its keys weakly, so an entry can
     * vanish once nothing else references the key string, and the next request then builds a new
     * provider.
     */
    private Map<String, AdProvider> adViews = new WeakHashMap<>();

    /**
     * Private so that instances come only from getInstance; the SDK presence check therefore runs
     * once per instance.
     */
    private TTAdManagerAdapter() {
        supported = checkTtSdkPresent();
        AdLog.debug(TAG, "mIsSupportTTSdk = " + supported);
    }

    public static TTAdManagerAdapter getInstance() {
        if (instance == null) {
            synchronized (TTAdManagerAdapter.class) {
                if (instance == null) {
                    instance = new TTAdManagerAdapter();
                }
            }
        }
        return instance;
    }

    /**
     * Unlike getInstance it never creates the adapter, so it returns null until getInstance has
     * run at least once.
     */
    public static TTAdManagerAdapter peekInstance() {
        return instance;
    }


    @Override
    public void preLoadInterstitialAd(Context context, AdRequest adRequest, int i) {
        if (isConfigValid(adRequest.getAdConfigData())) {
            if (supported) {
                // TTSdkHelper.init runs the SDK start only on its first call in the process; later
                // calls return at once, so initialized reflects that first attempt whatever
                // arguments are passed now.
                TTSdkHelper.init(context.getApplicationContext(), adRequest.getAdConfigData().partnerAppId, appName);
                if (!TTSdkHelper.initialized || !isSdkVersionSupported()) {
                    if (adRequest.getLoadListener() != null) {
                        adRequest.getLoadListener().onAdResult(false, adRequest.getAdConfigData(), "0", "illegal data");
                    }
                    return;
                }

                if (adRequest.getAdConfigData().getPartnerType() == 7) {
                    // This second init call is a no-op, because the call above has already set
                    // TTSdkHelper's started flag.
                    TTSdkHelper.init(context, adRequest.getAdConfigData().partnerAppId, appName);
                    ExpressInterstitialAd interstitialAd;
                    AdProvider adProvider = adViews.get(adRequest.getAdConfigData().partnerPosId);
                    if (adProvider instanceof ExpressInterstitialAd) {
                        interstitialAd = (ExpressInterstitialAd) adProvider;
                    } else {
                        interstitialAd = new ExpressInterstitialAd(context);
                        adViews.put(adRequest.getAdConfigData().partnerPosId, interstitialAd);
                    }
                    interstitialAd.preLoad(context, adRequest);
                } else {
                    if (adRequest.getLoadListener() != null) {
                        adRequest.getLoadListener().onAdResult(false, adRequest.getAdConfigData(), "0", "illegal data");
                    }
                }
            } else if (adRequest.getLoadListener() != null) {
                adRequest.getLoadListener().onAdResult(false, adRequest.getAdConfigData(), "0", "illegal data");
            }
        } else if (adRequest.getLoadListener() != null) {
            adRequest.getLoadListener().onAdResult(false, adRequest.getAdConfigData(), "0", "illegal data");
        }
    }

    @Override
    public void preLoadDrawAd(Context context, AdRequest adRequest, int i) {
        if (isConfigValid(adRequest.getAdConfigData()) && supported) {
            TTSdkHelper.init(context.getApplicationContext(), adRequest.getAdConfigData().partnerAppId, appName);
            if (!TTSdkHelper.initialized || !isSdkVersionSupported()) {
                if (adRequest.getDrawListener() != null) {
                    adRequest.getDrawListener().preLoadedAd(false, adRequest.getAdConfigData(), "0", "illegal data");
                }
                return;
            }

            if (adRequest.getAdConfigData().getPartnerType() == 2) {
                TTExpressDrawAd drawAd;
                AdProvider adProvider = adViews.get(adRequest.getAdConfigData().partnerPosId);
                if (adProvider instanceof TTExpressDrawAd) {
                    drawAd = (TTExpressDrawAd) adProvider;
                } else {
                    drawAd = new TTExpressDrawAd(context);
                    adViews.put(adRequest.getAdConfigData().partnerPosId, drawAd);
                }
                drawAd.preLoad(context, adRequest);
                return;
            }
        }

        // Reached for every case the draw preload couldn't handle; the failure goes to preLoadedAd
        // on the draw listener, not to the load listener.
        if (adRequest.getDrawListener() != null) {
            adRequest.getDrawListener().preLoadedAd(false, adRequest.getAdConfigData(), "0", "illegal data");
        }
    }

    @Override
    public void loadInterstitialAd(final Context context, String adId, AdConfigData adConfigData, JJAdManager.AdDisplayListener adDisplayListener,AdPosition position) {
        AdLog.debug(TAG, "getInterstitialAdView -> TT");
        if (!(context instanceof Activity)) {
            notifyInterstitialFailed(adDisplayListener, "", adConfigData);
            return;
        }

        final Activity activity = (Activity) context;
        if (isConfigValid(adConfigData)) {
            if (supported) {
                TTSdkHelper.init(context.getApplicationContext(), adConfigData.partnerAppId, appName);
                if (!TTSdkHelper.initialized || !isSdkVersionSupported()) {
                    notifyInterstitialFailed(adDisplayListener, "", adConfigData);
                    return;
                }
                
                if (adConfigData.getPartnerType() == 3) {
                    showInteractionAd(activity, adConfigData, adId, adDisplayListener);
                } else if (adConfigData.getPartnerType() == 2) {
                    showExpressInterstitial(activity, adConfigData, adId, adDisplayListener,position);
                } else if ((adConfigData.getPartnerType() == 4)) {
                    showExpressBanner2Inter(activity, adConfigData, adId, adDisplayListener,position);
                } else if ((adConfigData.getPartnerType() == 7)) {
                    showFullscreenAd(activity, adConfigData, adId, adDisplayListener,position);
                } else {
                    notifyInterstitialFailed(adDisplayListener, "", adConfigData);
                }
            } else {
                notifyInterstitialFailed(adDisplayListener, "", adConfigData);
            }
        } else {
            notifyInterstitialFailed(adDisplayListener, "", adConfigData);
        }
    }

    @Override
    public void init(Context context, AdConfigData adConfigData) {
        TTSdkHelper.init(context.getApplicationContext(), adConfigData.partnerAppId, appName);
    }

    @Override
    public void preLoadBannerAd(Context context, AdRequest adRequest, int i) {
        if (isConfigValid(adRequest.getAdConfigData())) {
            if (supported) {
                TTSdkHelper.init(context.getApplicationContext(), adRequest.getAdConfigData().partnerAppId, appName);
                if (!TTSdkHelper.initialized || !isSdkVersionSupported()) {
                    if (adRequest.getLoadListener() != null) {
                        adRequest.getLoadListener().onAdResult(false, adRequest.getAdConfigData(), "0", "illegal data");
                    }
                    return;
                }

                if (adRequest.getAdConfigData().getPartnerType() == 2) {
                    TTExpressBannerAd bannerAd;
                    AdProvider adProvider = adViews.get(adRequest.getAdConfigData().partnerPosId);
                    if (adProvider instanceof TTExpressBannerAd) {
                        bannerAd = (TTExpressBannerAd) adProvider;
                    } else {
                        bannerAd = new TTExpressBannerAd(context);
                        adViews.put(adRequest.getAdConfigData().partnerPosId, bannerAd);
                    }
                    bannerAd.preLoad(context, adRequest);
                } else {
                    if (adRequest.getLoadListener() != null) {
                        adRequest.getLoadListener().onAdResult(false, adRequest.getAdConfigData(), "0", "illegal data");
                    }
                }
            } else if (adRequest.getLoadListener() != null) {
                adRequest.getLoadListener().onAdResult(false, adRequest.getAdConfigData(), "0", "illegal data");
            }
        } else if (adRequest.getLoadListener() != null) {
            adRequest.getLoadListener().onAdResult(false, adRequest.getAdConfigData(), "0", "illegal data");
        }
    }

    /**
     * Gets the version from the SDK's manager and requires it to be non-empty and accepted by
     * AppInstallChecker. getAdManager throws SecurityException if init was never attempted; that
     * exception, like any other, is caught here and leaves the version empty, so the method
     * returns false rather than throwing.
     */
    private boolean isSdkVersionSupported() {
        String sdkVersion = "";
        try {
            sdkVersion = TTSdkHelper.getAdManager().getSDKVersion();
        } catch (Exception e) {
        }

        AdLog.debug(TAG, "isSupportSDKVersion..." + sdkVersion);
        if (!TextUtils.isEmpty(sdkVersion) && AppInstallChecker.isVersionSupported(sdkVersion, "")) {
            AdLog.debug(TAG, "isSupportSDKVersion..11111." + sdkVersion);
            return true;
        }
        AdLog.debug(TAG, "isSupportSDKVersion   unsupportSDK..." + sdkVersion);
        return false;
    }

    /**
     * Stores its ExpressInterstitialAd in the same cache slot preLoadInterstitialAd fills, so an
     * ad already preloaded for this partnerPosId is reused rather than fetched again.
     */
    private void showFullscreenAd(final Activity activity, final AdConfigData adConfigData, String adId, JJAdManager.AdDisplayListener adDisplayListener, AdPosition position) {
        TTSdkHelper.init(activity, adConfigData.partnerAppId, appName);
        AdProvider adProvider = adViews.get(adConfigData.partnerPosId);
        ExpressInterstitialAd interstitialAd;
        if (adProvider instanceof ExpressInterstitialAd) {
            interstitialAd = (ExpressInterstitialAd) adProvider;
        } else {
            interstitialAd = new ExpressInterstitialAd(activity);
            adViews.put(adConfigData.partnerPosId, interstitialAd);
        }
        interstitialAd.loadAd(activity, adId, adConfigData, adDisplayListener,position);
    }

    /**
     * Partner type 2 interstitials use their own ExpressInterAd class, so a type-2 banner cached
     * at the same partnerPosId would be replaced by this one.
     */
    private void showExpressInterstitial(final Activity activity, final AdConfigData adConfigData, String adId, JJAdManager.AdDisplayListener adDisplayListener, AdPosition position) {
        TTSdkHelper.init(activity, adConfigData.partnerAppId, appName);
        AdProvider adProvider = adViews.get(adConfigData.partnerPosId);
        ExpressInterAd expressInterAd;
        if (adProvider instanceof ExpressInterAd) {
            expressInterAd = (ExpressInterAd) adProvider;
        } else {
            expressInterAd = new ExpressInterAd(activity);
            adViews.put(adConfigData.partnerPosId, expressInterAd);
        }
        expressInterAd.loadExpressInterAd(activity, adId, adConfigData, adDisplayListener,position);
    }

    @Override
    public void loadBannerAd(final Context context, String adId, AdConfigData adConfigData, JJAdManager.AdDisplayListener adDisplayListener, AdPosition position) {
        AdLog.debug(TAG, "getBannerAdView -> TT");
        if (!(context instanceof Activity)) {
            notifyBannerFailed(adDisplayListener, "", adConfigData);
            return;
        }

        final Activity activity = (Activity) context;
        if (isConfigValid(adConfigData)) {
            if (supported) {
                TTSdkHelper.init(activity.getApplicationContext(), adConfigData.partnerAppId, appName);
                if (!TTSdkHelper.initialized || !isSdkVersionSupported()) {
                    notifyBannerFailed(adDisplayListener, "", adConfigData);
                    return;
                }

                if (adConfigData.getPartnerType() == 4) {
                    notifyBannerFailed(adDisplayListener, "", adConfigData);
                } else if (adConfigData.getPartnerType() == 2) {
                    showExpressBanner(activity, adConfigData, adId, adDisplayListener, position,false);
                } else if (adConfigData.getPartnerType() == 3) {
                    showNativeBanner(adDisplayListener, adId, activity, adConfigData);
                } else {
                    notifyBannerFailed(adDisplayListener, "", adConfigData);
                }
            } else {
                notifyBannerFailed(adDisplayListener, "", adConfigData);
            }
        } else {
            notifyBannerFailed(adDisplayListener, "", adConfigData);
        }
    }

    @Override
    public void pause(String key) {
        AdLog.debug(TAG, "" + key);
        List<AdConfigData> adConfigDatas = AdConfigParser.getConfigMap().get(key);
        if (adConfigDatas == null) return;
        for (AdConfigData adConfigData : adConfigDatas) {
            AdProvider adProvider = adViews.get(adConfigData.partnerPosId);
            if (adProvider != null) {
                adProvider.onPause();
            }
        }
    }

    /**
     * Doesn't call TTSdkHelper.init itself and relies on loadDrawAd having done so; num is passed
     * on as the number of ads requested.
     */
    private void showDrawAdInternal(Context context, String adId, AdConfigData adConfigData, int num, JJAdManager.DrawAdEventListener drawAdEventListener, AdPosition position) {
        AdProvider adProvider = adViews.get(adConfigData.partnerPosId);
        TTExpressDrawAd drawAd;
        if (adProvider instanceof TTExpressDrawAd) {
            drawAd = (TTExpressDrawAd) adProvider;
        } else {
            drawAd = new TTExpressDrawAd(context);
            adViews.put(adConfigData.partnerPosId, drawAd);
        }
        drawAd.loadAd(context, adId, num, adConfigData, drawAdEventListener, position);
    }

    /**
     * Tests with reflection for the SDK's entry class, so the adapter still loads when the SDK is
     * not bundled; on a miss the stack trace is printed and false is returned.
     */
    private boolean checkTtSdkPresent() {
        try {
            Class.forName("com.bytedance.sdk.openadsdk.TTAdSdk");
            return true;
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }

        return false;
    }

    @Override
    public void preLoadFeedAd(Context context, AdRequest adRequest, int retryTimes) {
        AdLog.debug(TAG, "preLoadFeedAdView -> TT");
        if (isConfigValid(adRequest.getAdConfigData())) {
            if (supported) {
                TTSdkHelper.init(context.getApplicationContext(), adRequest.getAdConfigData().partnerAppId, appName);
                if (!TTSdkHelper.initialized || !isSdkVersionSupported()) {
                    if (adRequest.getLoadListener() != null) {
                        adRequest.getLoadListener().onAdResult(false, adRequest.getAdConfigData(), "0", "illegal data");
                    }
                    return;
                }

                if (adRequest.getAdConfigData().getPartnerType() == 2) {
                    AdLog.debug(TAG, "EXPRESS ->");
                    TTExpressFeedAdLoader feedAdLoader;
                    AdProvider adProvider = adViews.get(adRequest.getAdConfigData().partnerPosId);
                    if (adProvider instanceof TTExpressFeedAdLoader) {
                        feedAdLoader = (TTExpressFeedAdLoader) adProvider;
                    } else {
                        feedAdLoader = new TTExpressFeedAdLoader(context);
                        adViews.put(adRequest.getAdConfigData().partnerPosId, feedAdLoader);
                    }
                    feedAdLoader.preLoad(context, adRequest);
                } else if (adRequest.getAdConfigData().getPartnerType() == 3) {
                    AdLog.debug(TAG, "NATIVE ->");
                    TTFeedAdLoader feedAdLoader;
                    AdProvider adProvider = adViews.get(adRequest.getAdConfigData().partnerPosId);
                    if (adProvider instanceof TTFeedAdLoader) {
                        feedAdLoader = (TTFeedAdLoader) adProvider;
                    } else {
                        feedAdLoader = new TTFeedAdLoader(context);
                        adViews.put(adRequest.getAdConfigData().partnerPosId, feedAdLoader);
                    }
                    feedAdLoader.preLoad(context, adRequest);
                } else {
                    if (adRequest.getLoadListener() != null) {
                        adRequest.getLoadListener().onAdResult(false, adRequest.getAdConfigData(), "0", "illegal data");
                    }
                }
            } else if (adRequest.getLoadListener() != null) {
                adRequest.getLoadListener().onAdResult(false, adRequest.getAdConfigData(), "0", "illegal data");
            }
        } else if (adRequest.getLoadListener() != null) {
            adRequest.getLoadListener().onAdResult(false, adRequest.getAdConfigData(), "0", "illegal data");
        }
    }


    /**
     * One TTExpressBannerAd class serves both plain banners and banner-as-interstitial, selected
     * by the flag. Both uses share the cache slot for the position, so one object can serve both
     * calls.
     */
    private void showExpressBanner(Activity activity, AdConfigData adConfigData, String adId, JJAdManager.AdDisplayListener adDisplayListener, AdPosition position, boolean isExpressBanner2Inter) {
        AdProvider adProvider = adViews.get(adConfigData.partnerPosId);
        TTExpressBannerAd bannerAd;
        if (adProvider instanceof TTExpressBannerAd) {
            bannerAd = (TTExpressBannerAd) adProvider;
        } else {
            bannerAd = new TTExpressBannerAd(activity);
            adViews.put(adConfigData.partnerPosId, bannerAd);
        }
        bannerAd.loadAd(activity, adId, adConfigData, adDisplayListener,position,isExpressBanner2Inter);
    }

    /**
     * Native (type 3) banners use BannerAd2, cached per position like the other providers.
     */
    private void showNativeBanner(JJAdManager.AdDisplayListener adDisplayListener, final String adId, final Activity activity, final AdConfigData adConfigData) {
        TTSdkHelper.init(activity.getApplicationContext(), adConfigData.partnerAppId, appName);
        AdProvider adProvider = adViews.get(adConfigData.partnerPosId);
        BannerAd2 bannerAd2;
        if (adProvider instanceof BannerAd2) {
            bannerAd2 = (BannerAd2) adProvider;
        } else {
            bannerAd2 = new BannerAd2(activity);
            adViews.put(adConfigData.partnerPosId, bannerAd2);
        }
        bannerAd2.loadBannerAd(activity, adId, adConfigData, adDisplayListener);
    }

    @Override
    public void loadFeedAd(final Context context, String adId, AdConfigData adConfigData, int count,
                           boolean forceRefresh, JJAdManager.AdLoadListener feedListener, AdPosition position) {
        AdLog.debug(TAG, "getFeedAdView -> TT");
        if (!(context instanceof Activity)) {
            notifyFeedFailed(feedListener, "", adConfigData);
            return;
        }

        final Activity activity = (Activity) context;
        if (isConfigValid(adConfigData)) {
            if (supported) {
                TTSdkHelper.init(activity.getApplicationContext(), adConfigData.partnerAppId, appName);
                if (!TTSdkHelper.initialized || !isSdkVersionSupported()) {
                    notifyFeedFailed(feedListener, "", adConfigData);
                    return;
                }

                if (adConfigData.getPartnerType() == 2) {
                    AdLog.debug(TAG, "EXPRESS ->");
                    showExpressFeed(activity, adConfigData, adId, adConfigData.adId, count, forceRefresh, feedListener, position);
                } else if (adConfigData.getPartnerType() == 3) {
                    AdLog.debug(TAG, "NATIVE ->");
                    showNativeFeed(activity, adConfigData, adId, adConfigData.adId, count, forceRefresh, feedListener);
                } else {
                    notifyFeedFailed(feedListener, "", adConfigData);
                }
            } else {
                notifyFeedFailed(feedListener, "", adConfigData);
            }
        } else {
            notifyFeedFailed(feedListener, "", adConfigData);
        }
    }

    @Override
    public void resume(String key) {
        AdLog.debug(TAG, "" + key);
        List<AdConfigData> adConfigDatas = AdConfigParser.getConfigMap().get(key);
        if (adConfigDatas == null) return;
        for (AdConfigData adConfigData : adConfigDatas) {
            AdProvider adProvider = adViews.get(adConfigData.partnerPosId);
            if (adProvider != null) {
                adProvider.onResume();
            }
        }
    }

    /**
     * Loads a native feed list through the cached TTFeedAdLoader; the AdPosition is not passed to
     * this loader, unlike the express path.
     */
    private void showNativeFeed(Activity activity, AdConfigData adConfigData, String adId, String adCode, int count,
                                boolean forceRefresh, JJAdManager.AdLoadListener feedListener) {
        TTSdkHelper.init(activity, adConfigData.partnerAppId, appName);
        AdProvider adProvider = adViews.get(adConfigData.partnerPosId);
        TTFeedAdLoader feedAdLoader;
        if (adProvider instanceof TTFeedAdLoader) {
            feedAdLoader = (TTFeedAdLoader) adProvider;
        } else {
            feedAdLoader = new TTFeedAdLoader(activity);
            adViews.put(adConfigData.partnerPosId, feedAdLoader);
        }
        feedAdLoader.loadListAd(activity, adId, count, adConfigData, forceRefresh, feedListener);
    }

    /**
     * Loads an express feed list through the cached TTExpressFeedAdLoader, passing the AdPosition
     * on.
     */
    private void showExpressFeed(Activity activity, AdConfigData adConfigData, String adId, String adCode, int count,
                                 boolean forceRefresh, JJAdManager.AdLoadListener feedListener, AdPosition position) {
        TTSdkHelper.init(activity, adConfigData.partnerAppId, appName);
        AdProvider adProvider = adViews.get(adConfigData.partnerPosId);
        TTExpressFeedAdLoader feedAdLoader;
        if (adProvider instanceof TTExpressFeedAdLoader) {
            feedAdLoader = (TTExpressFeedAdLoader) adProvider;
        } else {
            feedAdLoader = new TTExpressFeedAdLoader(activity);
            adViews.put(adConfigData.partnerPosId, feedAdLoader);
        }
        feedAdLoader.loadExpressListAd(activity, adId, count, adConfigData, forceRefresh, feedListener, position);
    }

    /**
     * Maps partner type 4 interstitial requests onto the banner loader with the
     * banner-as-interstitial flag set to true.
     */
    private void showExpressBanner2Inter(final Activity activity, final AdConfigData adConfigData, String adId, JJAdManager.AdDisplayListener adDisplayListener,AdPosition position) {
        AdLog.debug(TAG, "showTTExpressBanner2InterAd ->");
        showExpressBanner(activity,adConfigData,adId,adDisplayListener,position,true);
    }

    /**
     * Partner type 3 interstitials go through InteractionAd, which takes no AdPosition.
     */
    private void showInteractionAd(final Activity activity, final AdConfigData adConfigData, String adId, JJAdManager.AdDisplayListener adDisplayListener) {
        TTSdkHelper.init(activity, adConfigData.partnerAppId, appName);
        AdProvider adProvider = adViews.get(adConfigData.partnerPosId);
        InteractionAd interactionAd;
        if (adProvider instanceof InteractionAd) {
            interactionAd = (InteractionAd) adProvider;
        } else {
            interactionAd = new InteractionAd(activity);
            adViews.put(adConfigData.partnerPosId, interactionAd);
        }
        interactionAd.loadInteractionAd(adId, activity, adConfigData, adDisplayListener);
    }

    @Override
    public void loadSplashAd(Activity activity, String adId, ViewGroup appContainer, AdConfigData adConfigData, JJAdManager.LoadSplashListener loadSplashListener, boolean allowLoadAd, AdPosition position) {
        if (isConfigValid(adConfigData)) {
            if (supported) {
                TTSdkHelper.init(activity.getApplicationContext(), adConfigData.partnerAppId, appName);
                if (!TTSdkHelper.initialized || !isSdkVersionSupported()) {
                    notifySplashFailed(activity, loadSplashListener, "");
                    return;
                }

                AdProvider adProvider = adViews.get(adConfigData.partnerPosId);
                TTSdkHelper.init(activity, adConfigData.partnerAppId, appName);
                SplashAdapter splashAdapter;
                if (adProvider instanceof SplashAdapter) {
                    splashAdapter = (SplashAdapter) adProvider;
                } else {
                    splashAdapter = new SplashAdapter(activity);
                    adViews.put(adConfigData.partnerPosId, splashAdapter);
                }
                splashAdapter.loadSplashAd(activity, adId, adConfigData, appContainer, loadSplashListener, allowLoadAd,position);
            } else {
                notifySplashFailed(activity, loadSplashListener, "");
            }
        } else {
            notifySplashFailed(activity, loadSplashListener, "");
        }
    }

    @Override
    public void showSplashEye(final Activity activity, final AdConfigData adConfigData) {
        AdLog.debug(TAG, "showSplashEyeView.." + adConfigData);
        if (adConfigData.partnerName.equals("TT") && isConfigValid(adConfigData) && supported) {
            AdProvider adProvider = adViews.get(adConfigData.partnerPosId);
            TTSdkHelper.init(activity, adConfigData.partnerAppId, appName);
            SplashEyeAdapter splashEyeAdapter = new SplashEyeAdapter();
            splashEyeAdapter.initClickEye(activity);
        }
    }

    @Override
    public void loadRewardAd(final Context context, String adId, AdConfigData adConfigData, JJAdManager.AdInteractionListener adInteractionListener, boolean allowLoadAd) {
        AdLog.debug(TAG, "showRewardAd -> TT");
        if (!(context instanceof Activity)) {
            notifyRewardFailed(adInteractionListener, "", adConfigData);
            return;
        }

        final Activity activity = (Activity) context;
        if (isConfigValid(adConfigData)) {
            if (supported) {
                TTSdkHelper.init(activity.getApplicationContext(), adConfigData.partnerAppId, appName);
                if (!TTSdkHelper.initialized || !isSdkVersionSupported()) {
                    notifyRewardFailed(adInteractionListener, "", adConfigData);
                    return;
                }

                if (adConfigData.getPartnerType() == 6) {
                    showRewardInternal(activity, adId, adConfigData, adInteractionListener, allowLoadAd);
                } else {
                    notifyRewardFailed(adInteractionListener, "", adConfigData);
                }
            } else {
                notifyRewardFailed(adInteractionListener, "", adConfigData);
            }
        } else {
            notifyRewardFailed(adInteractionListener, "", adConfigData);
        }
    }

    @Override
    public void loadDrawAd(Context context, String adId, AdConfigData adConfigData, int count, JJAdManager.DrawAdEventListener drawAdEventListener, AdPosition position) {
        if (isConfigValid(adConfigData)) {
            if (supported) {
                TTSdkHelper.init(context.getApplicationContext(), adConfigData.partnerAppId, appName);
                if (!TTSdkHelper.initialized || !isSdkVersionSupported()) {
                    notifyDrawFailed(drawAdEventListener, "", adConfigData);
                    return;
                }

                if (adConfigData.getPartnerType() == 2) {
                    showDrawAdInternal(context, adId, adConfigData, count, drawAdEventListener, position);
                } else {
                    notifyDrawFailed(drawAdEventListener, "", adConfigData);
                }
            } else {
                notifyDrawFailed(drawAdEventListener, "", adConfigData);
            }
        } else {
            notifyDrawFailed(drawAdEventListener, "", adConfigData);
        }
    }

    /**
     * The cached TTRewardAdManager both loads and shows the reward ad, with allowLoadAd passed on.
     */
    private void showRewardInternal(final Activity activity, String adId, AdConfigData adConfigData, JJAdManager.AdInteractionListener adInteractionListener, boolean allowLoadAd) {
        TTSdkHelper.init(activity, adConfigData.partnerAppId, appName);
        AdProvider adProvider = adViews.get(adConfigData.partnerPosId);
        TTRewardAdManager rewardAdManager;
        if (adProvider instanceof TTRewardAdManager) {
            rewardAdManager = (TTRewardAdManager) adProvider;
        } else {
            rewardAdManager = new TTRewardAdManager(activity);
            adViews.put(adConfigData.partnerPosId, rewardAdManager);
        }
        rewardAdManager.showRewardAd(activity, adId, adConfigData, adInteractionListener, allowLoadAd);
    }

    @Override
    public void destroy(String key) {
        AdLog.debug(TAG, "" + key);
        List<AdConfigData> adConfigDatas = AdConfigParser.getConfigMap().get(key);
        if (adConfigDatas == null) return;
        for (AdConfigData adConfigData : adConfigDatas) {
            AdProvider adProvider = adViews.get(adConfigData.partnerPosId);
            if (adProvider != null) {
                adProvider.onDestroy();
                adViews.remove(adConfigData.partnerPosId);
            }
        }
    }
}
