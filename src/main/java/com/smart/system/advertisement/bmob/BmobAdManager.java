/*
 * Adapts the Baidu mobads SDK to the app's generic ad manager, mapping banner, feed, interstitial,
 * splash and reward requests onto Baidu provider classes. Each request follows the same path:
 * reject a null context, lazily initialise the SDK with the config's partnerAppId, require both
 * init success and a supported SDK version, check the config through isConfigValid, then choose a
 * provider by getPartnerType. Providers are cached per partnerPosId and reused only when the
 * cached object is the expected class. Lifecycle calls translate a config key into its
 * AdConfigData list through AdConfigParser and act on every cached provider for those position
 * ids.
 */
package com.smart.system.advertisement.bmob;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.ViewGroup;

import com.baidu.mobads.sdk.api.AdSettings;
import com.baidu.mobads.sdk.api.BDAdConfig;
import com.baidu.mobads.sdk.api.MobadsPermissionSettings;
import com.smart.system.advertisement.AdPosition;
import com.smart.system.advertisement.AdProvider;
import com.smart.system.advertisement.AdRequest;
import com.smart.system.advertisement.JJAdManager;
import com.smart.system.advertisement.config.AdConfigData;
import com.smart.system.advertisement.config.AdConfigParser;
import com.smart.system.advertisement.log.AdLog;
import com.smart.system.advertisement.manager.AdManagerBase;
import com.smart.system.advertisement.util.app.AppInstallChecker;

import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

public class BmobAdManager extends AdManagerBase
{
    private static final String TAG = "";

    /**
     * Set once the SDK builder and permission calls finish; it never returns to false.
     */
    private boolean mInit = false;
    /**
     * Computed once inside initBmobSdk and never refreshed, so an unsupported SDK version makes
     * every later request fail at the init check.
     */
    private boolean mIsSupportVersion = false;
    /**
     * Result of the class probe run in the constructor; when false, initBmobSdk returns before
     * setting mInit.
     */
    private boolean mIsSupportBmobSdk = false;

    /**
     * volatile makes the double-checked locking in getInstance publish a fully constructed
     * instance.
     */
    private static volatile BmobAdManager sAdManager = null;
    /**
     * Passed to the SDK builder on the first successful initialisation only; assigning it later
     * has no effect on the SDK.
     */
    protected String appName;
    /**
     * Caches providers by partnerPosId. Because the map is weakly keyed, an entry can be dropped
     * once no other strong reference to its key String remains, and the next request for that
     * position then creates a new provider.
     */
    private Map<String, AdProvider> mAdInstances = new WeakHashMap<>();

    private BmobAdManager()
    {
        mIsSupportBmobSdk = isBmobSdkAvailable();
        AdLog.debug(TAG,""+mIsSupportBmobSdk);
    }

    /**
     * The unsynchronized null test avoids locking after creation, and the inner test stops two
     * racing threads from each constructing a manager.
     */
    public static BmobAdManager getInstance()
    {
        if (sAdManager == null)
        {
            synchronized (BmobAdManager.class)
            {
                if (sAdManager == null)
                {
                    sAdManager = new BmobAdManager();
                }
            }
        }

        return sAdManager;
    }


    /**
     * Returns null until getInstance has run, and never triggers construction itself.
     */
    public static BmobAdManager peekInstance()
    {
        return sAdManager;
    }

    /**
     * Only the first call that initialises the SDK has its partnerAppId applied; later calls with
     * a different id are ignored because mInit is already true.
     */
    @Override
    public void init(Context context, AdConfigData pni)
    {
        // BMOB, SDK初始化
        initBmobSdk(context,pni.partnerAppId);
    }

    /**
     * Reports every failure through the AdRequest's load listener, when one is set, with the
     * arguments (false, config, "0", "config error"); "" + 0 produces the string "0". A null
     * listener makes each failure silent.
     */
    @Override
    public void preLoadFeedAd(Context context, AdRequest adRequest, int retryTimes)
    {
        AdLog.debug(TAG, "preLoadFeedAdView -> TT");
        if (context == null)
        {
            if (adRequest.getLoadListener() != null)
            {
                adRequest.getLoadListener().onAdResult(false, adRequest.getAdConfigData(), "" + 0, "config error");
            }
            return;
        }
        // BMOB, SDK初始化
        initBmobSdk( context, adRequest.getAdConfigData().partnerAppId);

        // This check also catches an unavailable SDK, because initBmobSdk leaves mInit false in
        // that case.
        if (!mInit || !mIsSupportVersion)
        {
            if (adRequest.getLoadListener() != null)
            {
                adRequest.getLoadListener().onAdResult(false, adRequest.getAdConfigData(), "" + 0, "config error");
            }
            return;
        }

        if(isConfigValid(adRequest.getAdConfigData()))
        {
            if(mIsSupportBmobSdk)
            {
                int type = adRequest.getAdConfigData().getPartnerType();
                // Partner type 3 preloads through BaiduNativeBannerCreator and type 2 through
                // BaiduExpressFeedAd; any other type fails. The retryTimes value is handed on to
                // the dispatch helpers.
                if (type == 3)
                {
                    dispatchNativeFeedPreload(context, adRequest, retryTimes);
                }
                else if (type == 2)
                {
                    dispatchFeedPreload(context, adRequest, retryTimes);
                }
                else
                {
                    if (adRequest.getLoadListener() != null)
                    {
                        adRequest.getLoadListener().onAdResult(false, adRequest.getAdConfigData(), "" + 0, "config error");
                    }
                }
            }
            else
            {
                if (adRequest.getLoadListener() != null)
                {
                    adRequest.getLoadListener().onAdResult(false, adRequest.getAdConfigData(), "" + 0, "config error");
                }
            }
        }
        else
        {
            if (adRequest.getLoadListener() != null)
            {
                adRequest.getLoadListener().onAdResult(false, adRequest.getAdConfigData(), "" + 0, "config error");
            }
        }


    }

    /**
     * Unlike the feed preload, there is no null-context check here. Failures go to the display
     * listener's onAdFinished, and the not-initialised case uses the message "not init" instead of
     * "config error".
     */
    @Override
    public void preLoadBannerAd(Context context, AdRequest adRequest, int retryTimes)
    {
        // BMOB, SDK初始化
        initBmobSdk(context, adRequest.getAdConfigData().partnerAppId);

        if (!mInit || !mIsSupportVersion)
        {
            if (adRequest.getDisplayListener() != null)
            {
                adRequest.getDisplayListener().onAdFinished(false, adRequest.getAdConfigData(), "" + 0, "not init");
            }
            return;
        }

        if(isConfigValid(adRequest.getAdConfigData()))
        {
            if(mIsSupportBmobSdk)
            {
                int type = adRequest.getAdConfigData().getPartnerType();
                // Only partner type 3 is preloaded, into a BaiduNativeBannerAd cached under the
                // same posId that dispatchBannerExpressAd later looks up, so a later type 3 banner
                // load can reuse the preloaded instance.
                if (type == 3)
                {
                    AdProvider provider = mAdInstances.get(adRequest.getAdConfigData().partnerPosId);
                    BaiduNativeBannerAd bannerAd;
                    if (provider instanceof BaiduNativeBannerAd)
                    {
                        bannerAd = (BaiduNativeBannerAd) provider;
                    }
                    else
                    {
                        bannerAd = new BaiduNativeBannerAd();
                        mAdInstances.put(adRequest.getAdConfigData().partnerPosId, bannerAd);
                    }

                    bannerAd.preLoad(context, adRequest);
                }
                else
                {
                    if (adRequest.getDisplayListener() != null)
                    {
                        adRequest.getDisplayListener().onAdFinished(false, adRequest.getAdConfigData(), "" + 0, "config error");
                    }
                }
            }
            else
            {
                if (adRequest.getDisplayListener() != null)
                {
                    adRequest.getDisplayListener().onAdFinished(false, adRequest.getAdConfigData(), "" + 0, "config error");
                }
            }
        }
        else
        {
            if (adRequest.getDisplayListener() != null)
            {
                adRequest.getDisplayListener().onAdFinished(false, adRequest.getAdConfigData(), "" + 0, "config error");
            }
        }
    }

    @Override
    public void loadBannerAd(Context context, String key, AdConfigData adData, JJAdManager.AdDisplayListener callback, AdPosition adPosition)
    {
        AdLog.debug(TAG, "getBannerAdView -> BMOB");

        if (context == null)
        {
            notifyBannerFailed(callback, "", adData);
            return;
        }

        // BMOB, SDK初始化
        initBmobSdk(context, adData.partnerAppId);

        if (!mInit || !mIsSupportVersion)
        {
            notifyBannerFailed(callback, "", adData);
            return;
        }

        if(isConfigValid(adData))
        {
            if(mIsSupportBmobSdk)
            {
                int type = adData.getPartnerType();
                // Type 4 shows a BaiduBannerAd and type 3 a BaiduNativeBannerAd; every other type,
                // and every earlier failed check, reports through notifyBannerFailed.
                if (type == 4)
                {
                    dispatchBannerAd(context, key, adData, callback, adPosition);
                }
                else if (type == 3)
                {
                    dispatchBannerExpressAd(context, key, adData, callback, adPosition);
                }
                else
                {
                    notifyBannerFailed(callback, "", adData);
                }
            }
            else
            {
                notifyBannerFailed(callback, "", adData);
            }
        }
        else
        {
            notifyBannerFailed(callback, "", adData);
        }
    }

    /**
     * Reuses the cached provider only if it is already a BaiduBannerAd. For example, if posId "A"
     * holds a BaiduNativeBannerAd from a type 3 request, a type 4 request for "A" fails the
     * instanceof test, and a new BaiduBannerAd replaces the cached one.
     */
    private void dispatchBannerAd(Context context, String adKey, AdConfigData adData, JJAdManager.AdDisplayListener callback, AdPosition adPosition)
    {
        AdProvider provider = mAdInstances.get(adData.partnerPosId);
        BaiduBannerAd bannerAd ;
        if (provider instanceof BaiduBannerAd)
        {
            bannerAd = (BaiduBannerAd) provider;
        }
        else
        {
            bannerAd = new BaiduBannerAd();
            mAdInstances.put(adData.partnerPosId, bannerAd);
        }
        bannerAd.showBannerView(context, adKey, adData, callback, adPosition);
    }

    /**
     * Same cache-or-create rule as dispatchBannerAd, but for BaiduNativeBannerAd, and the instance
     * is shared with preLoadBannerAd for the same posId.
     */
    private void dispatchBannerExpressAd(Context context, String adKey, AdConfigData adData, JJAdManager.AdDisplayListener callback, AdPosition adPosition)
    {
        AdProvider provider = mAdInstances.get(adData.partnerPosId);
        BaiduNativeBannerAd bannerAd;
        if (provider instanceof BaiduNativeBannerAd)
        {
            bannerAd = (BaiduNativeBannerAd) provider;
        }
        else
        {
            bannerAd = new BaiduNativeBannerAd();
            mAdInstances.put(adData.partnerPosId, bannerAd);
        }
        bannerAd.showBanner(context, adKey, adData, callback, adPosition);
    }

    @Override
    public void loadInterstitialAd(Context context, String key, AdConfigData adData, JJAdManager.AdDisplayListener callback, AdPosition adPosition)
    {
        AdLog.debug(TAG, "getInterstitialAdView -> BMOB");
        if (context == null)
        {
            notifyInterstitialFailed(callback,  "", adData);
            return;
        }

        initBmobSdk(context,adData.partnerAppId);
        if (!mInit || !mIsSupportVersion)
        {
            notifyInterstitialFailed(callback, "", adData);
            return;
        }
        if(isConfigValid(adData))
        {
            if(mIsSupportBmobSdk)
            {
                int type = adData.getPartnerType();
                // Type 3 goes to dispatchInterstitialAd and type 7 to dispatchActivityAd; both use
                // BaiduNativeInterAd, so the two types share one cached instance per posId.
                if (type == 3)
                {
                    dispatchInterstitialAd(context, key, adData, callback);
                }
                else if(type == 7)
                {
                    // For type 7 the context must be an Activity, otherwise this cast throws
                    // ClassCastException. The adPosition argument is not forwarded to
                    // showNativeInterView.
                    dispatchActivityAd((Activity)context,adData,key,callback,adPosition);
                }
                else
                {
                    notifyInterstitialFailed(callback, "", adData);
                }
            }
            else
            {
                notifyInterstitialFailed(callback, "", adData);
            }
        }
        else
        {
            notifyInterstitialFailed(callback, "", adData);
        }
    }

    //播放激励广告
    private void dispatchRewardAd(Context context, String adKey, AdConfigData adData, JJAdManager.AdInteractionListener callback, boolean autoShow) {
        // Cache-or-create for BaiduRewardVideoAd. The showLoadingView flag from loadRewardAd
        // arrives here as autoShow and is passed on unchanged.
        AdProvider provider = mAdInstances.get(adData.partnerPosId);
        BaiduRewardVideoAd rewardAd ;
        if(provider instanceof BaiduRewardVideoAd)
        {
            rewardAd = (BaiduRewardVideoAd) provider;
        }
        else
        {
            rewardAd = new BaiduRewardVideoAd();
            mAdInstances.put(adData.partnerPosId, rewardAd);
        }
        rewardAd.showRewardAd(context, adKey, adData, callback, autoShow);
    }

    /**
     * Shares the BaiduNativeBannerCreator cache entry with dispatchNativeFeedAd, so a preload and
     * a later type 3 feed load for the same posId work on the same object.
     */
    private void dispatchNativeFeedPreload(Context context, AdRequest request, int retry)
    {
        AdProvider provider = mAdInstances.get(request.getAdConfigData().partnerPosId);
        BaiduNativeBannerCreator creator;
        if (provider instanceof BaiduNativeBannerCreator)
        {
            creator = (BaiduNativeBannerCreator) provider;
        }
        else
        {
            creator = new BaiduNativeBannerCreator();
            mAdInstances.put(request.getAdConfigData().partnerPosId, creator);
        }
        creator.preLoad(context, request );
    }

    /**
     * Shares the BaiduExpressFeedAd cache entry with dispatchFeedAd, so a type 2 preload and a
     * later type 2 load for one posId reach the same instance.
     */
    private void dispatchFeedPreload(Context context, AdRequest request, int retry)
    {
        AdProvider provider = mAdInstances.get(request.getAdConfigData().partnerPosId);
        BaiduExpressFeedAd feedAd;
        if (provider instanceof BaiduExpressFeedAd)
        {
            feedAd = (BaiduExpressFeedAd) provider;
        }
        else
        {
            feedAd = new BaiduExpressFeedAd();
            mAdInstances.put(request.getAdConfigData().partnerPosId, feedAd);
        }
        feedAd.preLoad(context, request);
    }

    private void dispatchFeedAd(Context context, String adKey, AdConfigData adData, int retry, JJAdManager.AdLoadListener callback,  AdPosition adPosition)
    {
        AdProvider provider = mAdInstances.get(adData.partnerPosId);
        BaiduExpressFeedAd feedAd ;
        if (provider instanceof BaiduExpressFeedAd)
        {
            feedAd = (BaiduExpressFeedAd) provider;
        }
        else
        {
            feedAd = new BaiduExpressFeedAd();
            mAdInstances.put(adData.partnerPosId, feedAd);
        }
        // The value received as retry, which loadFeedAd fills with adNum, is forwarded to
        // showExpressView in the same position.
        feedAd.showExpressView(context, adKey, adData, retry, callback, adPosition);
    }

    private void dispatchNativeFeedAd(Context context, String adKey, AdConfigData adData, int retry, JJAdManager.AdLoadListener callback,  AdPosition adPosition)
    {
        AdProvider provider = mAdInstances.get(adData.partnerPosId);
        BaiduNativeBannerCreator bannerAd ;
        if (provider instanceof BaiduNativeBannerCreator)
        {
            bannerAd = (BaiduNativeBannerCreator) provider;
        }
        else
        {
            bannerAd = new BaiduNativeBannerCreator();
            mAdInstances.put(adData.partnerPosId, bannerAd);
        }
        bannerAd.showExpressView(context, adKey, adData, retry, callback, adPosition);
    }

    /**
     * Takes an Activity, not a Context, and is reached only from the type 7 branch after the cast
     * in loadInterstitialAd.
     */
    private void dispatchActivityAd(Activity activity, AdConfigData adData, String adKey, JJAdManager.AdDisplayListener callback, AdPosition adPosition)
    {
        AdProvider provider = mAdInstances.get(adData.partnerPosId);
        BaiduNativeInterAd interAd ;
        if (provider instanceof BaiduNativeInterAd)
        {
            interAd = (BaiduNativeInterAd) provider;
        }
        else
        {
            interAd = new BaiduNativeInterAd();
            mAdInstances.put(adData.partnerPosId, interAd);
        }
        interAd.showNativeInterView( activity, adKey, adData,callback);
    }

    private void dispatchInterstitialAd(Context context, String adKey, AdConfigData adData, JJAdManager.AdDisplayListener callback)
    {
        AdProvider provider = mAdInstances.get(adData.partnerPosId);
        BaiduNativeInterAd interAd ;
        if (provider instanceof BaiduNativeInterAd)
        {
            interAd = (BaiduNativeInterAd) provider;
        }
        else
        {
            interAd = new BaiduNativeInterAd();
            mAdInstances.put(adData.partnerPosId, interAd);
        }
        interAd.showNativeInterView(context, adKey, adData, callback);
    }

    /**
     * Type 3 uses BaiduNativeBannerCreator and type 2 BaiduExpressFeedAd, with adNum forwarded in
     * the retry position; expressAd is not consulted.
     */
    @Override
    public void loadFeedAd(Context context, String key, AdConfigData adData, int adNum, boolean expressAd, JJAdManager.AdLoadListener callback, AdPosition adPosition)
    {
        AdLog.debug(TAG, "getFeedAdView -> BMOB");

        if (context == null)
        {
            notifyFeedFailed(callback, "", adData);
            return;
        }
        // BMOB, SDK初始化
        initBmobSdk(context, adData.partnerAppId);
        if (!mInit || !mIsSupportVersion)
        {
            notifyFeedFailed(callback, "", adData);
            return;
        }

        if(isConfigValid(adData))
        {
            if(mIsSupportBmobSdk)
            {
                int type = adData.getPartnerType();
                if (type == 3)
                {
                    dispatchNativeFeedAd(context, key, adData, adNum, callback, adPosition);
                }
                else if(type == 2)
                {
                    dispatchFeedAd(context, key, adData, adNum, callback, adPosition);
                }
                else
                {
                    notifyFeedFailed(callback, "",  adData);
                }
            }
            else
            {
                notifyFeedFailed(callback, "",  adData);
            }
        }
        else
        {
            notifyFeedFailed(callback, "",  adData);
        }
    }

    @Override
    public void loadDrawAd(Context context, String key, AdConfigData adData, int count, JJAdManager.DrawAdEventListener callback, AdPosition adPosition)
    {
        // Draw ads are not handled; every call reports failure at once, without initialising the
        // SDK.
        notifyDrawFailed(callback,"",adData);
    }



    /**
     * Splash ignores the partner type: any valid config goes to a cached or new BaiduSplashAd. A
     * null activity still reaches notifySplashFailed, with null as its activity argument.
     */
    @Override
    public void loadSplashAd(Activity activity, String key, ViewGroup container, AdConfigData adData, JJAdManager.LoadSplashListener callback, boolean isRealTime, AdPosition adPosition)
    {
        if (activity == null)
        {
            notifySplashFailed(activity, callback, "");
            return;
        }
        initBmobSdk(activity,adData.partnerAppId);
        if (!mInit || !mIsSupportVersion)
        {
            notifySplashFailed(activity,callback, "");
            return;
        }
        if(isConfigValid(adData))
        {
            if(mIsSupportBmobSdk)
            {
                AdProvider provider = mAdInstances.get(adData.partnerPosId);
                BaiduSplashAd splashAd;
                if(provider instanceof BaiduSplashAd)
                {
                    splashAd = (BaiduSplashAd) provider;
                }
                else
                {
                    splashAd = new BaiduSplashAd();
                    mAdInstances.put(adData.partnerPosId, splashAd);
                }
                splashAd.showSplash(activity, key, adData, container, callback, isRealTime, adPosition);
            }
            else
            {
                notifySplashFailed(activity, callback, "");
            }
        }
        else
        {
            notifySplashFailed(activity,callback, "");
        }
    }

    @Override
    public void loadRewardAd(Context context, String key, AdConfigData adData, JJAdManager.AdInteractionListener callback, boolean showLoadingView)
    {
        AdLog.debug(TAG, "showRewardAd -> BMOB");
        if (context == null)
        {
            notifyRewardFailed(callback, "", adData);
            return;
        }
        // BMOB, SDK初始化
        initBmobSdk(context, adData.partnerAppId);
        if (!mInit || !mIsSupportVersion)
        {
            notifyRewardFailed(callback, "", adData);
            return;
        }

        if(isConfigValid(adData))
        {
            if(mIsSupportBmobSdk)
            {
                int type = adData.getPartnerType();
                // Only partner type 6 is served; every other type fails.
                if (type == 6)
                {
                    dispatchRewardAd(context, key, adData, callback, showLoadingView);
                }
                else
                {
                    notifyRewardFailed(callback, "", adData);
                }
            }
            else
            {
                notifyRewardFailed(callback, "", adData);
            }
        }
        else
        {
            notifyRewardFailed(callback, "", adData);
        }
    }

    @Override
    public void pause(String key)
    {
        AdLog.debug(TAG, "" + key);
        // The key here is a config key, not a posId: one key can map to several configs, and each
        // one's cached provider is paused. A key missing from the config map returns at once.
        List<AdConfigData> configList = AdConfigParser.getConfigMap().get(key);
        if (configList == null) return;
        for(AdConfigData configData : configList)
        {
            AdProvider provider = mAdInstances.get(configData.partnerPosId);
            if (provider != null)
                provider.onPause();
        }
    }


    @Override
    public void resume(String key)
    {
        AdLog.debug(TAG, "" + key);
        List<AdConfigData> configList = AdConfigParser.getConfigMap().get(key);
        if (configList == null) return;
        // Mirrors pause, resuming every cached provider for the key's configs; configs with no
        // cached provider are skipped.
        for(AdConfigData configData : configList)
        {
            AdProvider provider = mAdInstances.get(configData.partnerPosId);
            if (provider != null)
                provider.onResume();
        }
    }

    @Override
    public void destroy(String key)
    {
        AdLog.debug(TAG, "" + key);
        List<AdConfigData> configList = AdConfigParser.getConfigMap().get(key);
        if (configList == null) return;

        for(AdConfigData configData : configList)
        {
            AdProvider provider = mAdInstances.get(configData.partnerPosId);
            if (provider != null)
            {
                provider.onDestroy();
                // Each destroyed provider is removed, so the next request for that posId builds a
                // fresh instance instead of reusing a destroyed one.
                mAdInstances.remove(configData.partnerPosId);
            }
        }
    }

    /**
     * 初始化 百度Sdk
     *
     * @param context
     */
    private synchronized void initBmobSdk(Context context, String appId)
    {
        // synchronized stops concurrent requests from building and initialising the SDK config
        // twice. Returning here before mInit is set is what makes callers fail their init check
        // when the SDK classes are absent.
        if (!mIsSupportBmobSdk)
        {
            AdLog.debug(TAG, "bmob init unsupported.");
            return;
        }

        if (!mInit)
        {

            // Uses the application context instead of the passed context, so the SDK does not hold
            // on to an Activity.
            BDAdConfig bdAdConfig = new BDAdConfig.Builder()
                    .setAppName(appName)
                    .setAppsid(appId)
                    .build(context.getApplicationContext());
            bdAdConfig.init();
            // These permission settings are applied once, after bdAdConfig.init, as part of
            // first-time initialisation.
            MobadsPermissionSettings.setPermissionReadDeviceID(true);
            MobadsPermissionSettings.setPermissionLocation(true);
            MobadsPermissionSettings.setPermissionStorage(true);
            MobadsPermissionSettings.setPermissionAppList(true);

            // The version check runs only here, inside the first successful initialisation.
            mIsSupportVersion = isSdkVersionSupported();

            // mInit becomes true even when the version is unsupported, so initialisation is never
            // retried; callers fail on mIsSupportVersion instead.
            mInit = true;
            AdLog.debug(TAG, "init bmob sdk, verson= 3.61");
        }

        AdLog.debug(TAG, "bmob -> mInit= " + mInit);
    }

    private boolean isSdkVersionSupported()
    {
        String version = "";
        try
        {
            // Catching Error as well as Exception covers linkage failures such as a missing method
            // in the SDK, which are not Exceptions.
            version = AdSettings.getSDKVersion();
        }
        catch(Exception | Error ignored)
        {
            // an SDK without version info counts as unsupported
        }
        AdLog.debug(TAG,"isSupportSDKVersion..." + version);
        String unsupportSDK = "";
        // Supported only when a non-empty version was read and
        // AppInstallChecker.isVersionSupported accepts it against unsupportSDK.
        if(!TextUtils.isEmpty(version) && AppInstallChecker.isVersionSupported(version, unsupportSDK))
        {
            AdLog.debug(TAG,"isSupportSDKVersion..11111." + version);
            return true;
        }
        AdLog.debug(TAG,"isSupportSDKVersion   unsupportSDK..."+version);
        return false;
    }

    /**
     * Probes MobadsPermissionSettings, the same class initBmobSdk calls directly, so a missing SDK
     * is found before any SDK call is made. ClassNotFoundException is printed and returns false;
     * other class-loading errors propagate out of the constructor.
     */
    private boolean isBmobSdkAvailable()
    {
        boolean isAvailable = false;
        String className = "com.baidu.mobads.sdk.api.MobadsPermissionSettings";

        try
        {
            Class.forName(className);
            isAvailable = true;
        }
        catch (ClassNotFoundException e)
        {
            e.printStackTrace();
        }

        return isAvailable;
    }
}
