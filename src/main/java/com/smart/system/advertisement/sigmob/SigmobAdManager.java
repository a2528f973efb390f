/*
 * Routes Sigmob ad requests for the app's ad positions. The interstitial, splash and reward paths
 * check the context where needed, the config, and whether the Sigmob SDK classes are present. They
 * then either report a failure code through the base-class notify helpers or initialize the SDK
 * and delegate to a provider object. Providers are cached in adViews, keyed by the config's
 * partner position id, and reused when the cached one has the right type. pause, resume and
 * destroy map an app position id to its config list through AdConfigParser and forward the call to
 * each cached provider.
 */
package com.smart.system.advertisement.sigmob;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.view.ViewGroup;

import com.sigmob.windad.WindAdOptions;
import com.sigmob.windad.WindAds;
import com.smart.system.advertisement.AdPosition;
import com.smart.system.advertisement.AdProvider;
import com.smart.system.advertisement.JJAdManager;
import com.smart.system.advertisement.manager.AdManagerBase;
import com.smart.system.advertisement.config.AdConfigData;
import com.smart.system.advertisement.config.AdConfigParser;
import com.smart.system.advertisement.log.AdLog;

import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

public class SigmobAdManager extends AdManagerBase {
    //快速单例对象
    private static volatile SigmobAdManager instance;
    //sdk 初始化结果
    private boolean sdkInitialized = false;
    //是否支持Sigmob广告
    private boolean sdkSupported = false;
    /**
     * WeakHashMap holds the partner-id keys weakly, so an entry can disappear once no other strong
     * reference to that key string remains. The provider values are held strongly while their
     * entry exists.
     */
    private Map<String, AdProvider> adViews = new WeakHashMap<>();

    /**
     * The SDK probe runs once here, and its result in sdkSupported gates every later load on this
     * singleton.
     */
    private SigmobAdManager() {
        //检测是否支持Sigmob广告
        sdkSupported = isSigmobSdkAvailable();
        AdLog.debug("SigmobAdManager", "mIsSupportTTSdk = " + sdkSupported);
    }

    /**
     * Double-checked locking on a volatile field: the unlocked check skips the lock once an
     * instance exists, and the second check inside the lock stops two threads that both saw null
     * from each creating one.
     */
    public static SigmobAdManager getInstance() {
        if (instance == null) {
            synchronized (SigmobAdManager.class) {
                if (instance == null) {
                    instance = new SigmobAdManager();
                }
            }
        }
        return instance;
    }

    /**
     * Returns the instance without creating it, so this is null until getInstance has run once.
     */
    public static SigmobAdManager peekInstance() {
        return instance;
    }

    @Override
    public void pause(String posId) {
        AdLog.debug("SigmobAdManager", "onPause adId= " + posId);
        // A position without a config list has nothing to pause.
        List<AdConfigData> configList = AdConfigParser.getConfigMap().get(posId);
        if (configList == null) return;
        // Several configs can share one app position. Each is looked up by its own partner
        // position id, and configs with no cached provider are skipped.
        for (AdConfigData mAdConfigData : configList) {
            AdProvider mAdProvider = adViews.get(mAdConfigData.partnerPosId);
            if (mAdProvider != null) {
                mAdProvider.onPause();
            }
        }
    }

    @Override
    public void loadInterstitialAd(Context context, String posId, AdConfigData mAdConfigData, JJAdManager.AdDisplayListener listener, AdPosition position) {
        AdLog.debug("SigmobAdManager", "getInterstitialAdView -> ");

        // Interstitials require an Activity; any other context fails with e101 before the config
        // is examined.
        if (!(context instanceof Activity)) {
            notifyInterstitialFailed(listener, "e101", mAdConfigData);
            return;
        }
        Activity activity = (Activity) context;
        // Checks run in this order: config validity, SDK presence, then partner type, and the
        // first failing check picks the code. An invalid config or a partner type other than 7
        // gives e102; a missing SDK gives e100.
        if (isConfigValid(mAdConfigData)) {
            if (sdkSupported) {
                if (mAdConfigData.getPartnerType() == 7) {
                    showInterstitial(activity, mAdConfigData, posId, listener, position);
                } else {
                    notifyInterstitialFailed(listener, "e102", mAdConfigData);
                }
            } else {
                notifyInterstitialFailed(listener, "e100", mAdConfigData);
            }
        } else {
            notifyInterstitialFailed(listener, "e102", mAdConfigData);
        }
    }

    /**
     * Probes for the SDK entry class by name. A ClassNotFoundException is printed and turns into
     * false.
     */
    private boolean isSigmobSdkAvailable() {
        try {
            Class<?> aClass = Class.forName("com.sigmob.windad.WindAds");
            return true;
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        return false;
    }

    @Override
    public void init(Context context, AdConfigData mAdConfigData) {
        // Initialization happens once for the singleton. Later calls return here, so the SDK keeps
        // the partnerAppId of the first config that reached init.
        if (sdkInitialized) {
            return;
        }

        WindAds wsa = WindAds.sharedAds();
        String appKey = "";
        try {
            // Reads the key from the manifest meta-data entry sigmob.app_key. If the application
            // has no meta-data bundle, metaData is null and the call throws; the catch below turns
            // that into an empty key.
            appKey = context.getPackageManager().getApplicationInfo(context.getApplicationInfo().packageName, PackageManager.GET_META_DATA).metaData.getString("sigmob.app_key");
        }catch (Exception e){
            e.printStackTrace();
            AdLog.debug("SigmobAdManager","app_key...="+e.getMessage());
            appKey = "";
        }
        AdLog.debug("SigmobAdManager","app_key="+appKey);


        // getString returns null when the entry is absent, so the key is also coerced to an empty
        // string here.
        wsa.startWithOptions(context, new WindAdOptions(mAdConfigData.partnerAppId, appKey == null ? "" : appKey, false));
        // The flag is set only after startWithOptions returns, so an exception thrown there leaves
        // the manager uninitialized and the next call tries again.
        sdkInitialized = true;
    }

    @Override
    public void resume(String posId) {
        AdLog.debug("SigmobAdManager", "onResume adId= " + posId);
        List<AdConfigData> configList = AdConfigParser.getConfigMap().get(posId);
        if (configList == null) return;
        for (AdConfigData mAdConfigData : configList) {
            AdProvider mAdProvider = adViews.get(mAdConfigData.partnerPosId);
            if (mAdProvider != null) {
                mAdProvider.onResume();
            }
        }
    }

    @Override
    public void loadBannerAd(Context context, String posId, AdConfigData mAdConfigData, JJAdManager.AdDisplayListener listener, AdPosition position) {
        // Banner, feed and draw requests are not served through Sigmob here. Each reports failure
        // straight away: e100 for banner and feed, e102 for draw.
        AdLog.debug("SigmobAdManager", "getBannerAdView -> ");
        notifyBannerFailed(listener, "e100", mAdConfigData);
    }

    @Override
    public void loadFeedAd(Context context, String posId, AdConfigData adConfig, int count, boolean isPreLoad, JJAdManager.AdLoadListener listener, AdPosition position) {
        AdLog.debug("SigmobAdManager", "getFeedAdView ->T");
        notifyFeedFailed(listener, "e100", adConfig);
    }

    @Override
    public void loadDrawAd(Context context, String posId, AdConfigData adConfig, int count, JJAdManager.DrawAdEventListener listener, AdPosition position) {
        notifyDrawFailed(listener, "e102", adConfig);
    }

    private void showInterstitial(Activity context, AdConfigData mAdConfigData, String posId,JJAdManager.AdDisplayListener listener, AdPosition position) {
        //初始化 SDK
        init(context, mAdConfigData);
        //获取当前存储的广告对象
        AdProvider existingProvider = adViews.get(mAdConfigData.partnerPosId);
        InterstitialAd2 interstitialAd;

        // The cached provider is reused only if it is an InterstitialAd2. Otherwise a new one is
        // created, and the put replaces whatever was stored under that partner id.
        if (existingProvider instanceof InterstitialAd2) {
            interstitialAd = (InterstitialAd2) existingProvider;
        } else {
            interstitialAd = new InterstitialAd2(context);
            adViews.put(mAdConfigData.partnerPosId, interstitialAd);
        }
        // Whether reused or new, the provider receives the current context, listener and position
        // on every load.
        interstitialAd.loadAd(context,posId, mAdConfigData, listener,position);
    }

    @Override
    public void loadSplashAd(Activity activity, String posId, ViewGroup viewGroup, AdConfigData mAdConfigData, final JJAdManager.LoadSplashListener loadSplashListener, boolean isDisableAutoHideAd, AdPosition position) {
        // Unlike the interstitial path, there is no Activity or partner-type check here. Only
        // config validity (e102) and SDK presence (e100) are tested, and failures go through
        // notifySplashFailed with the activity.
        if (isConfigValid(mAdConfigData)) {
            if (sdkSupported) {
                AdProvider existingProvider = adViews.get(mAdConfigData.partnerPosId);
                SigmobSplashView splashView;
                //初始化 SDK
                init(activity, mAdConfigData);
                if (existingProvider instanceof SigmobSplashView) {
                    splashView = (SigmobSplashView) existingProvider;
                } else {
                    splashView = new SigmobSplashView(activity);
                    adViews.put(mAdConfigData.partnerPosId, splashView);
                }
                //调用开屏加载的方法，传入自身开屏广告参数后，进行加载
                splashView.loadSplashAd(activity,posId, mAdConfigData, viewGroup, loadSplashListener, isDisableAutoHideAd);
            } else {
                notifySplashFailed(activity, loadSplashListener, "e100");
            }
        } else {
            notifySplashFailed(activity, loadSplashListener, "e102");

        }

    }

    @Override
    public void showSplashEye(Activity activity, AdConfigData adConfigData) {
        // Only logs the call; no further splash view is shown on this path.
        AdLog.debug("SigmobAdManager", "showSplashEyeView.." + adConfigData);
    }

    @Override
    public void loadRewardAd(Context context, String posId, AdConfigData mAdConfigData, JJAdManager.AdInteractionListener listener, boolean verify) {
        //打印请求日志
        AdLog.debug("SigmobAdManager", "showRewardAd -> TT");
        //判断 上下文 对象正确性
        if (!(context instanceof Activity)) {
            notifyRewardFailed(listener, "e101", mAdConfigData);
            return;
        }

        Activity activity = (Activity) context;

        if (isConfigValid(mAdConfigData)) {
            if (sdkSupported) {
                // Reward video proceeds only for partner type 6. Any other type fails with e102,
                // the same code as an invalid config.
                if (mAdConfigData.getPartnerType() == 6) {
                    showRewardVideo(activity, posId, mAdConfigData, listener, verify);
                } else {
                    notifyRewardFailed(listener, "e102", mAdConfigData);
                }
            } else {
                notifyRewardFailed(listener, "e100", mAdConfigData);
            }
        } else {
            notifyRewardFailed(listener, "e102", mAdConfigData);
        }
    }

    /**
     * Uses the same reuse-or-create pattern as showInterstitial, keyed by partner position id. The
     * verify flag is passed through unchanged.
     */
    private void showRewardVideo(Activity activity, String posId, AdConfigData mAdConfigData, JJAdManager.AdInteractionListener listener, boolean verify) {
        //初始化 SDK
        init(activity, mAdConfigData);
        //获取当前存储的广告对象
        AdProvider existingProvider = adViews.get(mAdConfigData.partnerPosId);
        RewardVideoAd2 rewardVideoAd;

        if (existingProvider instanceof RewardVideoAd2) {
            rewardVideoAd = (RewardVideoAd2) existingProvider;
        } else {
            rewardVideoAd = new RewardVideoAd2(activity);
            adViews.put(mAdConfigData.partnerPosId, rewardVideoAd);
        }
        rewardVideoAd.showRewardAd(activity, posId, mAdConfigData, listener, verify);
    }

    @Override
    public void destroy(String posId) {
        AdLog.debug("SigmobAdManager", "onDestroy adId= " + posId);
        List<AdConfigData> configList = AdConfigParser.getConfigMap().get(posId);
        if (configList == null) return;
        for (AdConfigData mAdConfigData : configList) {
            AdProvider mAdProvider = adViews.get(mAdConfigData.partnerPosId);
            if (mAdProvider != null) {
                // The provider is destroyed and then removed, so the next load for this partner id
                // builds a fresh one instead of reusing a destroyed object.
                mAdProvider.onDestroy();
                adViews.remove(mAdConfigData.partnerPosId);
            }
        }
    }
}
