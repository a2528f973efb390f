/*
 * A single shared instance that sends banner and feed requests to the JadYunSdk ad library and
 * fails every other ad format at once through a failure callback. Each load checks, in order, that
 * the context is an Activity and that the com.jingdong.app.mall package is installed. It then
 * initializes the SDK once, validates the config, and picks a native or template provider by
 * partner type. Providers are cached in partnerAds by partner position id and reused when a later
 * request for that id asks for the same kind. pause, resume and destroy map an ad id to its config
 * list and forward the call to each cached provider, and destroy also evicts the provider.
 */
package com.smart.system.advertisement.jd;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.view.ViewGroup;

import com.jd.ad.sdk.JadYunSdk;
import com.jd.ad.sdk.JadYunSdkConfig;
import com.smart.system.advertisement.AdPosition;
import com.smart.system.advertisement.AdProvider;
import com.smart.system.advertisement.JJAdManager;
import com.smart.system.advertisement.manager.AdManagerBase;
import com.smart.system.advertisement.config.AdConfigData;
import com.smart.system.advertisement.config.AdConfigParser;
import com.smart.system.advertisement.log.AdLog;
import com.smart.system.advertisement.util.app.AppInstallChecker;

import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

public class JdAdProvider extends AdManagerBase {
    /**
     * volatile is needed for the double-checked locking in getInstance, so other threads never see
     * a partly built instance.
     */
    private static volatile JdAdProvider instance;

    /**
     * Set once in the constructor by probing for the SDK class, so the code can run when the SDK
     * is not packaged.
     */
    private boolean jdSdkSupported;//是否支持京东sdk
    /**
     * Becomes true only after JadYunSdk.init returns, is changed only under initJdSdk's lock, and
     * is never reset.
     */
    private boolean initialized;

    //key:数据源id {@link AdConfigData#getPartnerPosId()}
    private Map<String, AdProvider> partnerAds = new WeakHashMap<>();

    /**
     * The unsynchronized first check keeps the common path lock-free, and the second check inside
     * the lock stops two threads from both constructing an instance.
     */
    public static JdAdProvider getInstance() {
        if (instance == null) {
            synchronized (JdAdProvider.class) {
                if (instance == null) {
                    instance = new JdAdProvider();
                }
            }
        }
        return instance;
    }

    /**
     * Returns the instance without creating it, so it is null until getInstance has run once.
     */
    public static JdAdProvider peekInstance() {
        return instance;
    }

    private JdAdProvider(){
        this.jdSdkSupported = isJdSdkSupported();
        AdLog.debug("JDAdManager", "mIsSupportJDSdk = " + jdSdkSupported);
    }

    /**
     * Only performs the one-time SDK init with the config's partner app id, the same step every
     * banner and feed load repeats.
     */
    @Override
    public void init(Context context, AdConfigData adConfigData) {
        initJdSdk(context, adConfigData.partnerAppId);
    }

    @Override
    public void pause(String adId) {
        AdLog.debug("JDAdManager", "onPause adId= " + adId);
        // Returns at once if adId has no entry in the config map; the same holds for onResume and
        // onDestroy.
        List<AdConfigData> configList = AdConfigParser.getConfigMap().get(adId);
        if (configList == null) return;
        for (AdConfigData adConfigData : configList) {
            AdProvider ad = partnerAds.get(adConfigData.partnerPosId);
            if (ad != null) {
                ad.onPause();
            }
        }
    }

    @Override
    public void resume(String adId) {
        AdLog.debug("JDAdManager", "onResume adId= " + adId);
        List<AdConfigData> configList = AdConfigParser.getConfigMap().get(adId);
        if (configList == null) return;
        for (AdConfigData adConfigData : configList) {
            AdProvider ad = partnerAds.get(adConfigData.partnerPosId);
            if (ad != null) {
                ad.onResume();
            }
        }
    }

    @Override
    public void destroy(String adId) {
        AdLog.debug("JDAdManager", "onDestroy adId= " + adId);
        List<AdConfigData> configList = AdConfigParser.getConfigMap().get(adId);
        if (configList == null) return;
        // Removing the entry after onDestroy makes the next load for that position build a fresh
        // provider instead of reusing a released one.
        for (AdConfigData adConfigData : configList) {
            AdProvider ad = partnerAds.get(adConfigData.partnerPosId);
            if (ad != null) {
                ad.onDestroy();
                partnerAds.remove(adConfigData.partnerPosId);
            }
        }
    }

    /**
     * Class.forName throws ClassNotFoundException when the SDK class is absent, and this is caught
     * and turned into false; the stack trace is printed and nothing is rethrown.
     */
    private boolean isJdSdkSupported() {
        boolean isSupport;
        try {
            Class.forName("com.jd.ad.sdk.JadYunSdk");
            isSupport = true;
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
            isSupport = false;
        }
        return isSupport;
    }

    /**
     * synchronized so concurrent first loads cannot run JadYunSdk.init twice. Once initialized is
     * true, later calls only log, so a different partnerAppId on a later call has no effect.
     */
    private synchronized void initJdSdk(Context context, String partnerAppId) {
        if (jdSdkSupported) {
            if (!this.initialized) {
                //SDK初始化
                JadYunSdk.init((Application) context.getApplicationContext(), new JadYunSdkConfig.Builder()
                        .setAppId(partnerAppId)
                        .setEnableLog(false)
                        .build());
                this.initialized = true;
                AdLog.debug("JDAdManager", "init jd sdk, version= " + JadYunSdk.getSDKVersion());
            }
            AdLog.debug("JDAdManager", "jd -> mInit= " + this.initialized);
        } else {
            AdLog.debug("JDAdManager", "jd init unsupported.");
        }
    }

    /**
     * The first failing check ends the call with a failure callback. A non-Activity context gives
     * e101, a missing com.jingdong.app.mall package gives "app uninstalled", and an uninitialized
     * SDK gives e103. A config rejected by the base class's isConfigValid, or a partner type other
     * than 3 (native) or 2 (template), gives e102.
     */
    @Override
    public void loadBannerAd(final Context context, final String adId, final AdConfigData adConfigData, final JJAdManager.AdDisplayListener adDisplayListener, AdPosition adPosition) {
        AdLog.debug("JDAdManager", "getBannerAdView -> JD");
        // The providers build SDK views on an Activity, so the cast below happens only after this
        // check.
        if (!(context instanceof Activity)) {
            notifyBannerFailed(adDisplayListener, "e101", adConfigData);
            return;
        }
        if (!AppInstallChecker.isAppInstalled(context, "com.jingdong.app.mall")) {
            notifyBannerFailed(adDisplayListener, "app uninstalled", adConfigData);
            return;
        }

        Activity activity = (Activity) context;

        // Init is attempted on every load, so a provider that never received an init call still
        // gets the SDK set up before its first request.
        initJdSdk(activity, adConfigData.partnerAppId);
        //初始化失败不请求广告
        if (!initialized) {
            notifyBannerFailed(adDisplayListener, "e103", adConfigData);
            return;
        }
        boolean isSupport = isConfigValid(adConfigData);
        if (isSupport) {
            if (jdSdkSupported) {
                if (adConfigData.getPartnerType() == 3) {
                    //原生广告
                    showNativeBannerAd(activity, adId, adConfigData, adDisplayListener, adPosition);
                } else if (adConfigData.getPartnerType() == 2) {
                    //模版广告
                    showExpressBannerAd(activity, adId, adConfigData, adDisplayListener, adPosition);
                } else {
                    notifyBannerFailed(adDisplayListener, "e102", adConfigData);
                }
            } else {
                notifyBannerFailed(adDisplayListener, "e100", adConfigData);
            }
        } else {
            notifyBannerFailed(adDisplayListener, "e102", adConfigData);
        }
    }

    /**
     * Uses the same check order and error codes as loadBannerAd, but reports through
     * notifyFeedFailed and passes count on to the feed providers.
     */
    @Override
    public void loadFeedAd(final Context context, final String adId, final AdConfigData adConfigData, final int count, boolean fillBitmap, final JJAdManager.AdLoadListener adLoadListener, AdPosition adPosition) {
        AdLog.debug("JDAdManager", "getFeedAdView -> JD");
        if (!(context instanceof Activity)) {
            AdLog.debug("JDAdManager", "g11111111");
            notifyFeedFailed(adLoadListener, "e101", adConfigData);
            return;
        }
        if (!AppInstallChecker.isAppInstalled(context, "com.jingdong.app.mall")) {
            notifyFeedFailed(adLoadListener, "app uninstalled", adConfigData);
            return;
        }
        Activity activity = (Activity) context;

        initJdSdk(activity, adConfigData.partnerAppId);
        //初始化失败不请求广告
        if (!initialized) {
            AdLog.debug("JDAdManager", "g22222");
            notifyFeedFailed(adLoadListener, "e103", adConfigData);
            return;
        }
        boolean isSupport = isConfigValid(adConfigData);
        if (isSupport) {
            if (jdSdkSupported) {
                if (adConfigData.getPartnerType() == 3) {
                    //原生广告
                    showNativeFeedAd(activity, adId, adConfigData, count, adLoadListener, adPosition);
                } else if (adConfigData.getPartnerType() == 2) {
                    //模版广告
                    showExpressFeedAd(activity, adId, adConfigData, count, adLoadListener, adPosition);
                } else {
                    notifyFeedFailed(adLoadListener, "e102", adConfigData);
                }
            } else {
                notifyFeedFailed(adLoadListener, "e100", adConfigData);
            }
        } else {
            notifyFeedFailed(adLoadListener, "e102", adConfigData);
        }
    }

    /**
     * Interstitial, splash, draw and reward are not served here. Each of these methods fails
     * immediately without touching the SDK: splash with e103 and no config, reward with e100, and
     * the others with e102.
     */
    @Override
    public void loadInterstitialAd(final Context context, final String adId, final AdConfigData adConfigData, final JJAdManager.AdDisplayListener adDisplayListener, AdPosition adPosition) {
        AdLog.debug("JDAdManager", "getInterstitialAdView -> JD");
        notifyInterstitialFailed(adDisplayListener, "e102", adConfigData);
    }

    @Override
    public void loadSplashAd(Activity activity, String adId, ViewGroup container, AdConfigData adConfigData, JJAdManager.LoadSplashListener loadSplashListener, boolean isFillBitmap, AdPosition adPosition) {
        notifySplashFailed(activity, loadSplashListener, "e103");
    }

    @Override
    public void loadDrawAd(Context context, String adId, AdConfigData adConfigData, int count, JJAdManager.DrawAdEventListener drawAdEventListener, AdPosition adPosition) {
        notifyDrawFailed(drawAdEventListener, "e102", adConfigData);
    }


    @Override
    public void loadRewardAd(Context context, String adId, AdConfigData adConfigData, JJAdManager.AdInteractionListener eventListener, boolean presetAdV2) {
        AdLog.debug("JDAdManager", "showRewardAd -> JD");
        notifyRewardFailed(eventListener, "e100", adConfigData);
    }

    /**
     * 京东原生信息流
     */
    private void showNativeFeedAd(Activity activity, String adId, AdConfigData adConfigData, int count, final JJAdManager.AdLoadListener adLoadListener, AdPosition adPosition) {
        // The cached provider is reused only when it has the matching class. Otherwise, including
        // when the position last served another kind, a new one replaces the map entry, so each
        // position id maps to at most one provider.
        AdProvider ad = partnerAds.get(adConfigData.partnerPosId);
        JdNativeFeedAd jdNativeFeedAd;
        if (ad instanceof JdNativeFeedAd) {
            jdNativeFeedAd = (JdNativeFeedAd) ad;
        } else {
            jdNativeFeedAd = new JdNativeFeedAd();
            partnerAds.put(adConfigData.partnerPosId, jdNativeFeedAd);
        }
        jdNativeFeedAd.show(activity, adId, adConfigData, adLoadListener, adPosition);
    }

    /**
     * 京东原生Banner
     */
    private void showNativeBannerAd(Activity activity, String adId, AdConfigData adConfigData, final JJAdManager.AdDisplayListener adDisplayListener, AdPosition adPosition) {
        // Same reuse-or-replace rule as showNativeFeedAd, applied to native banners.
        AdProvider ad = partnerAds.get(adConfigData.partnerPosId);
        JdNativeBannerAd jdNativeBannerAd;
        if (ad instanceof JdNativeBannerAd) {
            jdNativeBannerAd = (JdNativeBannerAd) ad;
        } else {
            jdNativeBannerAd = new JdNativeBannerAd();
            partnerAds.put(adConfigData.partnerPosId, jdNativeBannerAd);
        }
        jdNativeBannerAd.showNativeView(activity, adId, adConfigData, adDisplayListener, adPosition);
    }

    /**
     * 京东模版信息流
     */
    private void showExpressFeedAd(Activity activity, String adId, AdConfigData adConfigData, int count, final JJAdManager.AdLoadListener adLoadListener, AdPosition adPosition) {
        // Same reuse-or-replace rule, applied to template feed ads; count is passed through to
        // showFeedView.
        AdProvider ad = partnerAds.get(adConfigData.partnerPosId);
        JdExpressFeedAd jdExpressFeedAd;
        if (ad instanceof JdExpressFeedAd) {
            jdExpressFeedAd = (JdExpressFeedAd) ad;
        } else {
            jdExpressFeedAd = new JdExpressFeedAd();
            partnerAds.put(adConfigData.partnerPosId, jdExpressFeedAd);
        }
        jdExpressFeedAd.showFeedView(activity, adId, adConfigData, count, adLoadListener, adPosition);
    }

    /**
     * 京东模版Banner
     */
    private void showExpressBannerAd(Activity activity, String adId, AdConfigData adConfigData, final JJAdManager.AdDisplayListener adDisplayListener, AdPosition adPosition) {
        // Same reuse-or-replace rule, applied to template banners.
        AdProvider ad = partnerAds.get(adConfigData.partnerPosId);
        JdExpressBannerAd jdExpressBannerAd;
        if (ad instanceof JdExpressBannerAd) {
            jdExpressBannerAd = (JdExpressBannerAd) ad;
        } else {
            jdExpressBannerAd = new JdExpressBannerAd();
            partnerAds.put(adConfigData.partnerPosId, jdExpressBannerAd);
        }
        jdExpressBannerAd.showBanner(activity, adId, adConfigData, adDisplayListener, adPosition);
    }
}
