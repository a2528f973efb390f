/*
 * Routes ad requests to the Baidu video ad SDK, but every load method (banner, feed, interstitial,
 * draw, splash, reward) immediately reports failure through the base class's notify helpers. A
 * single instance is created lazily. Its constructor probes once for the SDK class, and that
 * result decides whether init may call BDADSDK.init. The pause, resume and destroy calls forward
 * to whatever AdProvider is stored under the given key in a weakly keyed map.
 */
package com.smart.system.advertisement.baidu;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.view.ViewGroup;

import com.baidu.video.adsdk.BDADSDK;
import com.smart.system.advertisement.AdPosition;
import com.smart.system.advertisement.AdProvider;
import com.smart.system.advertisement.JJAdManager;
import com.smart.system.advertisement.config.AdConfigData;
import com.smart.system.advertisement.log.AdLog;
import com.smart.system.advertisement.manager.AdManagerBase;

import java.util.Map;
import java.util.WeakHashMap;

public class BaiduAdManager extends AdManagerBase
{
    private static final String TAG = "BdAdManager";

    private boolean mInit;
    /**
     * Computed once in the constructor; when false, initBdSdk returns early and mInit stays false.
     */
    private boolean mIsSupportBdSdk = false;

    /**
     * volatile is required for the double-checked locking in getInstance, so another thread never
     * sees a reference to a partly constructed manager.
     */
    private static volatile BaiduAdManager sAdManager = null;

    /**
     * WeakHashMap holds its String keys weakly, so an entry can disappear on its own once no other
     * strong reference to that key object remains.
     */
    private Map<String, AdProvider> mAdInstances = new WeakHashMap<>();

    private BaiduAdManager()
    {
        mIsSupportBdSdk = isBdSdkAvailable();
        AdLog.debug(TAG, "mIsSupportBdSdk = " + mIsSupportBdSdk);
    }

    /**
     * Double-checked locking: the unsynchronized null test skips the lock after the first
     * creation, and the second test inside the lock stops two racing threads from each building an
     * instance.
     */
    public static BaiduAdManager getInstance()
    {
        if (sAdManager == null)
        {
            synchronized (BaiduAdManager.class)
            {
                if (sAdManager == null)
                {
                    sAdManager = new BaiduAdManager();
                }
            }
        }

        return sAdManager;
    }

    /**
     * Returns the instance only if getInstance already made one, otherwise null; it never runs the
     * constructor or its class probe.
     */
    public static BaiduAdManager peekInstance()
    {
        return sAdManager;
    }


    /**
     * The config argument is ignored; initialisation depends only on the context.
     */
    @Override
    public void init(Context context, AdConfigData config)
    {
        // 百度Sdk初始化
        initBdSdk(context);
    }

    @Override
    public void loadBannerAd(Context context, String key, AdConfigData adData, JJAdManager.AdDisplayListener callback, AdPosition adPos)
    {
        AdLog.debug(TAG, "getBannerAdView -> BD");
        notifyBannerFailed(callback, "", adData);
    }

    @Override
    public void loadFeedAd(Context context, String key, AdConfigData adData, int adNum, boolean expressAd, JJAdManager.AdLoadListener callback, AdPosition adPos)
    {
        AdLog.debug(TAG, "getFeedAdView -> BD");
        notifyFeedFailed(callback, "", adData);
    }

    @Override
    public void loadInterstitialAd(Context context, String key, AdConfigData adData, JJAdManager.AdDisplayListener callback, AdPosition adPos)
    {
        AdLog.debug(TAG, "getInterstitialAdView -> BD");
        notifyBannerFailed(callback, "", adData);
    }

    @Override
    public void loadDrawAd(Context context, String key, AdConfigData adData, int count, JJAdManager.DrawAdEventListener callback, AdPosition adPos)
    {
       notifyDrawFailed(callback, "", adData);
    }

    @Override
    public void loadSplashAd(Activity activity, String key, ViewGroup container, AdConfigData adData, JJAdManager.LoadSplashListener callback, boolean canSkip, AdPosition adPos)
    {
        notifySplashFailed(activity, callback, "");
    }

    @Override
    public void loadRewardAd(Context context, String key, AdConfigData adData, JJAdManager.AdInteractionListener callback, boolean showLoadingView)
    {
        AdLog.debug(TAG, "showRewardAd -> BD");
        notifyRewardFailed(callback, "", adData);
    }

    @Override
    public void pause(String key)
    {
        AdLog.debug(TAG, "" + key);
        // A key with no stored provider makes pause a silent no-op, and resume and destroy behave
        // the same way.
        AdProvider provider = mAdInstances.get(key);
        if (provider != null)
           provider.onPause();

    }



    @Override
    public void resume(String key)
    {
        AdLog.debug(TAG, "" + key);
        AdProvider provider = mAdInstances.get(key);
        if (provider != null)
            provider.onResume();
    }



    @Override
    public void destroy(String key)
    {
        AdLog.debug(TAG, "" + key);
        AdProvider provider = mAdInstances.get(key);
        if (provider != null)
        {
            provider.onDestroy();
            // Removing the entry after onDestroy means a later pause or resume on the same key
            // finds nothing and does nothing.
            mAdInstances.remove(key);
        }


    }

    /**
     * 初始化 百度Sdk
     * @param context
     */
    private synchronized void initBdSdk(Context context)
    {
        // synchronized keeps two threads from both seeing mInit as false and calling BDADSDK.init
        // twice.
        if(!mIsSupportBdSdk)
        {
            AdLog.debug(TAG, "bd init unsupported.");
            return;
        }
        if (!mInit)
        {
            // The cast needs the application context to be an Application. mInit is set only after
            // init returns, so if init throws, mInit stays false and the next call tries again.
            BDADSDK.init((Application)context.getApplicationContext());
            mInit = true;
            AdLog.debug(TAG, "init bd sdk, verson= " );
        }
        AdLog.debug(TAG, "" + mInit);
    }

    /**
     * Returns true only if Class.forName resolves the named class. A ClassNotFoundException is
     * printed and yields false, while other throwables from class loading propagate out of the
     * constructor.
     */
    private boolean isBdSdkAvailable()
    {
        boolean isAvailable = false;
        String className = "";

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
