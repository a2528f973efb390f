/*
 * Serves a Vivo slot in the shared ad manager contract, answering every splash, feed, banner,
 * reward and interstitial load with the base class's failure notification. The feed path also
 * sends a failed load-result report. Pause, resume and destroy take an ad id, look up its configs
 * in AdConfigParser's map, and act on any AdProvider stored under each config's partnerPosId. One
 * lazily created instance is shared through getInstance.
 */
package com.smart.system.advertisement.vivo;

import android.app.Activity;
import android.content.Context;
import android.view.ViewGroup;

import com.smart.system.advertisement.AdPosition;
import com.smart.system.advertisement.AdProvider;
import com.smart.system.advertisement.JJAdManager;
import com.smart.system.advertisement.manager.AdManagerBase;
import com.smart.system.advertisement.config.AdConfigData;
import com.smart.system.advertisement.config.AdConfigParser;
import com.smart.system.advertisement.log.AdLog;
import com.smart.system.advertisement.report.AdReporter;

import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

public class VivoAdManager extends AdManagerBase {
    /**
     * volatile makes the instance written in getInstance fully visible to threads that read it
     * without taking the lock.
     */
    private volatile static VivoAdManager instance;
    private boolean supportsVivoSdk = false;

    /**
     * Keyed by partnerPosId. As a WeakHashMap it holds its keys weakly, so an entry can disappear
     * once no other strong reference to its key string remains.
     */
    private Map<String, AdProvider> adViews = new WeakHashMap<>();

    private VivoAdManager() {
        super();
        this.supportsVivoSdk = checkVivoSupport();
        AdLog.debug("VivoAdManager", "mIsSupportTTSdk = " + supportsVivoSdk);
    }

    public static VivoAdManager getInstance() {
        // Double-checked locking: the unlocked check avoids the lock once the instance exists, and
        // the second check inside the lock stops two threads that both saw null from each building
        // one.
        if (instance == null) {
            synchronized (VivoAdManager.class) {
                if (instance == null) {
                    instance = new VivoAdManager();
                }
            }
        }
        return instance;
    }

    /**
     * Returns the instance without creating it, so the result is null until getInstance has run.
     */
    public static VivoAdManager peekInstance() {
        return instance;
    }


    /**
     * 暂停单个adId的广告
     */
    @Override
    public void pause(String adId) {
        AdLog.debug("VivoAdManager", adId + "");
        // An ad id with no config list is ignored, and a config whose position has no stored
        // provider is skipped.
        List<AdConfigData> dataList = AdConfigParser.getConfigMap().get(adId);
        if (dataList == null) return;
        for (AdConfigData data : dataList) {
            AdProvider adProvider = adViews.get(data.partnerPosId);
            if (adProvider != null) {
                adProvider.onPause();
            }
        }
    }

    /**
     * 恢复单个adId的广告
     */
    @Override
    public void resume(String adId) {
        AdLog.debug("VivoAdManager", adId + "");
        // Same lookup as pause, with onResume called on each provider found.
        List<AdConfigData> dataList = AdConfigParser.getConfigMap().get(adId);
        if (dataList == null) return;
        for (AdConfigData data : dataList) {
            AdProvider adProvider = adViews.get(data.partnerPosId);
            if (adProvider != null) {
                adProvider.onResume();
            }
        }
    }

    /**
     * 删除单个adId的广告
     */
    @Override
    public void destroy(String adId) {
        AdLog.debug("VivoAdManager", adId + "");
        List<AdConfigData> dataList = AdConfigParser.getConfigMap().get(adId);
        if (dataList == null) return;
        for (AdConfigData data : dataList) {
            AdProvider adProvider = adViews.get(data.partnerPosId);
            if (adProvider != null) {
                // The provider is destroyed before its entry is removed, so later pause or resume
                // calls for this ad id no longer reach it.
                adProvider.onDestroy();
                adViews.remove(data.partnerPosId);
            }
        }
    }

    /**
     * 加载启动页广告
     */
    @Override
    public void loadSplashAd(Activity activity, String adId, final ViewGroup adContainer, AdConfigData config, final JJAdManager.LoadSplashListener listener, boolean showLogo, final AdPosition pos) {
        // Fails at once with an empty message and leaves the container untouched.
        notifySplashFailed(activity, listener, "");
    }

    @Override
    public void showSplashEye(Activity activity, AdConfigData data) {
        AdLog.debug("VivoAdManager", "showSplashEyeView.." + data);
    }

    /**
     * 加载信息流广告视图
     */
    @Override
    public void loadFeedAd(Context context, String adId, AdConfigData config, int count, boolean showLogo, JJAdManager.AdLoadListener callback, AdPosition pos) {
        AdLog.debug("VivoAdManager", "getFeedAdView -> TT");
        // Both the listener and the load-result report see a failure; the report carries "config
        // error" with zero in both numeric fields.
        notifyFeedFailed(callback, "", config);
        AdReporter.reportLoadResult(context, config, adId, false, 0, "config error", 0L);
    }


    /**
     * 加载横幅广告视图
     */
    @Override
    public void loadBannerAd(Context activity, String adId, AdConfigData config, JJAdManager.AdDisplayListener callback, AdPosition pos) {
        AdLog.debug("VivoAdManager", "getBannerAdView -> TT");
        notifyBannerFailed(callback, "", config);
    }

    /**
     * 加载视频贴片广告视图
     */
    @Override
    public void loadRewardAd(Context context, String adId, AdConfigData config, JJAdManager.AdInteractionListener callback, boolean isRewardAward) {
        AdLog.debug("VivoAdManager", "showRewardAd -> TT");
        notifyRewardFailed(callback, "", config);
    }

    /**
     * 加载插屏广告视图
     */
    @Override
    public void loadInterstitialAd(Context context, String adId, AdConfigData config, JJAdManager.AdDisplayListener callback, AdPosition pos) {
        AdLog.debug("VivoAdManager", "getInterstitialAdView -> TT");
        notifyInterstitialFailed(callback, "", config);
    }

    @Override
    public void init(Context context, AdConfigData config) {
        // Only the partner app id is read from the config, so a null config throws
        // NullPointerException here.
        init(context, config.partnerAppId);
    }

    private synchronized void init(Context context, String appId) {
    }

    private boolean checkVivoSupport() {
        return false;
    }
}
