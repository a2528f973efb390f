/*
 * Central entry object of the ad SDK, reached through getInstance. init records host domains, app
 * id, oaid and the application context, registers the network, screen and install receivers, and
 * primes AdConfigRequester and the upload statistics. Each ad request method checks that init ran,
 * asks AdConfigRequester for config, clears daily exposure stats when the day has changed, reads
 * the strategy value (adPloy) of the first config entry for the position, and runs the matching
 * task object. The lifecycle methods look up the config entries for each given ad id and forward
 * the event to the manager that AdManagerFactory returns for each entry. init must run before any
 * request or lifecycle call, and deinit or onAppDestroy undo the receiver registration.
 */
package com.smart.system.advertisement;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.text.TextUtils;
import android.view.ViewGroup;

import com.smart.system.advertisement.common.host.AdHostConfig;
import com.smart.system.advertisement.core.network.NetworkMonitor2;
import com.smart.system.advertisement.stats.exposure.AdExposureStats;
import com.smart.system.advertisement.core.store.ConfigTimeStore;
import com.smart.system.advertisement.common.receiver.ReceiverManager;
import com.smart.system.advertisement.common.screen.ScreenStatusReceiver;
import com.smart.system.advertisement.common.util.AppInfoUtils;
import com.smart.system.advertisement.config.AdConfigData;
import com.smart.system.advertisement.config.AdConfigParser;
import com.smart.system.advertisement.config.AdConfigRequester;
import com.smart.system.advertisement.log.AdLog;
import com.smart.system.advertisement.manager.AdManagerBase;
import com.smart.system.advertisement.manager.AdManagerFactory;
import com.smart.system.advertisement.statistics.UploadStatisticsManager;
import com.smart.system.advertisement.task.AppLifecycle;
import com.smart.system.advertisement.task.BaseAdListener;
import com.smart.system.advertisement.task.BannerPrimaryTask;
import com.smart.system.advertisement.task.BannerSecondaryTask;
import com.smart.system.advertisement.task.BannerTertiaryTask;
import com.smart.system.advertisement.task.DrawAdTask;
import com.smart.system.advertisement.task.FeedPrimaryTask;
import com.smart.system.advertisement.task.FeedSecondaryTask;
import com.smart.system.advertisement.task.FeedTertiaryTask;
import com.smart.system.advertisement.task.GroupSplashTask;
import com.smart.system.advertisement.task.InterstitialPrimaryTask;
import com.smart.system.advertisement.task.InterstitialSecondaryTask;
import com.smart.system.advertisement.task.RewardPrimaryTask;
import com.smart.system.advertisement.task.RewardSecondaryTask;
import com.smart.system.advertisement.task.SortedGroupSplashTask;

import java.util.List;
import java.util.TimeZone;

/**
 * A single instance per process, created lazily by getInstance. All calls share its fields, which
 * are plain fields read and written without locks.
 */
public class JJAdManager {

    private static final String TAG = "JJAdManager";

    /**
     * The lint suppression covers the static reference holding mContext, which init fills with the
     * application context rather than the caller's context.
     */
    @SuppressLint("StaticFieldLeak")
    private static volatile JJAdManager sInstance;

    /**
     * Filled from AppInfoUtils in init and handed to UploadStatisticsManager there; deinit resets
     * it to an empty string.
     */
    public String mAppId = "";

    /**
     * Kept so unregisterReceiver can remove the same instance that registerScreenStatusReceiver
     * registered; it is null before registration and after a successful unregistration.
     */
    private ScreenStatusReceiver mScreenStatusReceiver;

    /**
     * Copied from the showWhenLock argument of init; it is public and is not read anywhere in this
     * class.
     */
    public boolean mShowPageWhenScreenLock = false;

    /**
     * Guard for every ad request and lifecycle method, which log and return without calling any
     * listener while it is false. init sets it and deinit clears it.
     */
    private boolean mIsInit = false;

    /**
     * Set only by init, where the shorter overloads pass false, and exposed through
     * supportMultiProcess.
     */
    private boolean mSupportMultiProcess = false;

    /**
     * Written only by setDebugModel after init; nothing in this class reads it.
     */
    public boolean mIsDebug = false;

    /**
     * The application context captured by init, later used by onAppDestroy to unregister receivers
     * and by onDestroy to upload statistics.
     */
    private Context mContext;

    /**
     * Empty until init stores its oaid argument, where the shorter overloads pass an empty string;
     * setmOaid can replace it at any time.
     */
    private String mOaid = "";

    private JJAdManager() {
    }

    /*
     * 清空保存的短时间内多次显示广告时的选择的数据
     */
    private void clearExposureStatsIfNewDay(Context context){
        // Runs before each ad request, so the stats are reset at most once per calendar day, on
        // the first request after the date changes.
        long currentTImeStamp = System.currentTimeMillis();
        long lastTimeStamp = AdExposureStats.getInstance(context.getApplicationContext()).getLastExposureTime();
        // The comparison uses the device's current default time zone. For example, a last exposure
        // at 23:50 and a request at 00:10 the next local day count as different days, so the stats
        // are cleared.
        boolean isSameDay = AdExposureStats.isSameDay(currentTImeStamp, lastTimeStamp, TimeZone.getDefault());
        if(!isSameDay){
            AdExposureStats.getInstance(context.getApplicationContext()).clear();
            // The stored time is moved to now, so later requests on the same day find isSameDay
            // true and keep the stats.
            AdExposureStats.getInstance(context.getApplicationContext()).setLastExposureTime(System.currentTimeMillis());
        }
    }

    /*
     * 获取JjAdManager对象
     */
    public static JJAdManager getInstance() {
        // This first check skips the lock once the instance exists. Because the field is volatile,
        // a thread that sees a non-null value also sees a fully built object.
        if (sInstance == null) {
            synchronized (JJAdManager.class) {
                // A second check inside the lock stops two threads that both passed the first
                // check from each creating an instance.
                if (sInstance == null) {
                    sInstance = new JJAdManager();
                }
            }
        }
        return sInstance;
    }

    /**
     * 判断 Activity 是否Destroy
     *
     * @param activity
     * @return true:已销毁
     */
    public static boolean isDestroy(Activity activity) {
        // Returns true for a null activity, for one that is finishing, and, on API 17 and above
        // where isDestroyed exists, for one that is destroyed. On older devices only the finishing
        // state is checked.
        if (activity == null || activity.isFinishing() || (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && activity.isDestroyed())) {
            AdLog.info(TAG, "activity is isDestroy" + activity);
            return true;
        }
        return false;
    }

    private void registerScreenStatusReceiver(Context context) {
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        filter.addAction(Intent.ACTION_SCREEN_ON);
        // Each call creates a new receiver and overwrites the field, which holds only the most
        // recently registered one.
        mScreenStatusReceiver = new ScreenStatusReceiver();
        context.registerReceiver(mScreenStatusReceiver, filter);
    }

    /**
     * 注册接收器
     *
     * @param context 注册期间的Context, 建议使用ApplicationContext
     */
    private void registerReceiver(Context context) {
        // All three registrations share one try block, so if the network monitor throws, the
        // screen and install receivers are not registered either. The error is only logged.
        try {
            // 网络监听接收器
            NetworkMonitor2.getInstance().register(context.getApplicationContext());
            // 屏幕亮灭监听接收器
            registerScreenStatusReceiver(context.getApplicationContext());
            // 程序安装监听接收器
            ReceiverManager.getInstance(context).register(context);
        } catch (Exception e) {
            AdLog.error(TAG, "register receiver error:" + e);
        }
    }

    /**
     * 反注册接收器
     *
     * @param context 反注册期间的Context
     */
    private void unregisterReceiver(Context context) {
        // Returns quietly on null. onAppDestroy passes mContext, which stays null unless init has
        // run.
        if (context == null) {
            return;
        }

        try {
            // 反注册屏幕亮灭监听接收器
            if (mScreenStatusReceiver != null) {
                // If this call throws, the field is not cleared and the network monitor is not
                // unregistered, because both come after it in the same try block.
                context.unregisterReceiver(mScreenStatusReceiver);
                // Clearing the field makes a second unregister call skip the screen receiver.
                mScreenStatusReceiver = null;
            }
            // 反注册网络监听接收器
            NetworkMonitor2.getInstance().unregister(context);

        } catch (Exception e) {
            AdLog.error(TAG, "unregister receiver error:" + e);
        }
    }

    public void deinit(Context context){
        AdLog.info(TAG, "deinit -->");
        // Clearing the flag makes the request and lifecycle methods return early again, and it
        // lets a later init call run in full once more.
        mIsInit = false;
        mAppId = "";
        /* deinit处重置参数状态 */
        unregisterReceiver(context);
    }
    /**
     * 广告事件监听器类，用于监听广告流程的关键事件，请客户协助实现该回调接口
     */
    public interface AdEventListener extends BaseAdListener {

        /**
         * 广告加载成功后的回调
         * @param view 广告的展示view
         */
        void onAdLoaded(AdBaseView view);

        /**
         * 广告被点击时回调
         */
        void onAdClick();

        /**
         * 广告展示时回调
         */
        void onADExposure();

        /**
         * 广告关闭时回调
         */
        void onAdClose();

        /**
         * 广告关闭时回调
         */
        void onADDismissed();

        /**
         * 广告失败回调
         */
        void onError();
    }

    /**
     * 开屏广告事件回调
     */
    public interface LoadSplashListener {
        /**
         * 广告开屏关闭回调
         *
         */
        void onAdClose();

        /**
         * 跳过广告时回调，广告跳过也会回调onADDismissed。
         *
         */
        void onAdSkip();

        void onAdClick();

        /**
         * 广告开屏关闭回调
         *
         */
        void onADDismissed();

        /**
         * 广告开屏加载失败回调
         *
         */
        void onError(String errorType, String errorMsg);

        /**
         * 自身媒体专用，最长拉取时间，到了该时间，需要app自身的跳转
         */
        void onGlobalTimeout();

        /**
         * 自身媒体专用，单次拉取时间
         *
         */
        void onTimeout();

        /**
         * 广告开屏加载成功后的回调
         *
         */
        void onAdLoaded();


        /**
         * 返回app自身的开屏关闭回调
         * @return 需要跳转的Intent
         */
        Intent getSplashCloseIntent();

        /**
         * 广告展示回调
         */
        void onADExposure();

        /**
         * 穿山甲点击回调
         */
        void onTTAdClick();

    }

    /**
     * 广告事件监听器类，客户使用获取广告接口时需同时实现该类
     */
    public interface ADUnifiedListener extends BaseAdListener {
        void loadAdSuccess(List<AdBaseView> adList);

        void removeView(AdBaseView adBaseView);
    }

    public interface LoadRewardListener {

        void onLoaded();

        void onError(String msg);

        void onShowed();

        void onClicked();

        void onRewarded();

        void onClosed();

        void onVideoComplete();

        void onDownloadStarted(String appName);
        void onDownloadFinished(String appName, String fileName);
        void onInstalled(String appName, String fileName);

    }

    public interface AdLoadListener extends BaseAdListener {
        /**
         * 广告数据加载成功回调
         * @param adConfigData 广告的参数数据
         * @param code 结果码
         * @param msg 结果信息
         */
        void onAdResult(boolean isSuccess, AdConfigData adConfigData, String code, String msg);

        /**
         * 广告数据加载回调
         * @param adViews 广告的视图容器
         * @param adConfigData 广告的参数数据
         * @param code 结果码
         * @param msg 结果信息
         */
        void onAdsLoaded(List<AdBaseView> adViews, AdConfigData adConfigData, String code, String msg);

        /**
         * 广告视图被关闭回调
         * @param adView 广告的视图容器
         */
        void onAdClose(AdBaseView adView);
    }

    public interface AdDisplayListener extends BaseAdListener {
        void onAdClick();

        void onAdLoaded(AdBaseView adView);

        void onAdFinished(boolean isSuccess, AdConfigData adConfigData, String code, String msg);

        void onAdFailed(AdConfigData adConfigData, String code, String msg);

        void onAdExposure();

        void onAdExpired();

        void onAdDismissed();
    }

    /**
     * 绘制广告事件监听器类，客户使用绘制广告接口时需要实现该类
     */
    public interface DrawAdEventListener extends BaseAdListener {

        /**
         * 绘制广告加载成功回调
         * @param adBaseView 广告的视图容器
         */
        void onAdLoaded(AdBaseView adBaseView);

        /**
         * 绘制广告加载失败回调
         */
        void onError(AdConfigData configData, String posId, String adPosId);

        /**
         * 绘制广告被点击时回调
         */
        void onAdClick();

        /**
         * 绘制广告展示回调
         */
        void onADExposure();

        /**
         * 预加载绘制广告回调
         */
        void preLoadedAd(boolean success, AdConfigData configData, String posId, String adId);

    }

    /**
     * Carries only a success flag. The preload methods below call preLoadedAd(false) directly for
     * strategy values they do not preload.
     */
    public interface PreLoadAdEventListener extends BaseAdListener{
        void preLoadedAd(boolean isSuccess);
    }

    /**
     * 广告服务事件监听器类，用户监听广告在插屏广告被点击/跳过/展示/步骤完成时回调
     */
    public interface AdInteractionListener {

        void onAdStart();

        /**
         * 广告失败回调
         */
        void onAdError(int code, String message, AdConfigData configData);

        /**
         * 广告加载成功回调
         */
        void onAdLoaded(AdConfigData configData);

        /**
         * 应用开始下载回调
         */
        void onDownloadStart(String appName);

        void onDownloadFinish(String appName, String fileName);

        /**
         * 广告被关闭回调
         */
        void onAdClosed();

        void onInstalled(String appName, String fileName);

        /**
         * 广告视频回调完成
         */
        void onAdVideoComplete();

        /**
         * 广告被点击回调
         */
        void onAdClick();

        /**
         * 奖励验证通过回调
         * */
        void onRewardVerify();
    }

    /**
     * 加载自渲染广告，回调带出视图供外部展示,没有广告被展示和点击事件
     *
     * @param context  上下文
     * @param userId   账户参数
     * @param position 广告所在位置参数
     */
    public void getBannerAdView(Context context, String userId, String position, AdEventListener listener) {
        // The shorter overload builds a 0 by 0 AdPosition and delegates. The other overloads here
        // that take no AdPosition do the same.
        getBannerAdView(context, userId, position, listener, new AdPosition.Builder().setWidth(0).setHeight(0).build());
    }

    public void getBannerAdView(Context context, String userId, String position, AdEventListener listener, AdPosition adPosition) {
        // Before init, the request is dropped with only a log line, and the listener is never
        // called.
        if (!mIsInit) {
            AdLog.info(TAG, "Please initialize Smart AD SDK first.");
            return;
        }
        AdLog.info(TAG, "getBannerAdView id = " + position);
        // A config request is made on every ad call, before the config map is read below. The map
        // may still hold data from an earlier parse.
        AdConfigRequester.getInstance().requestConfig(context);
        clearExposureStatsIfNewDay(context);
        // The value 4 is used when the position has no config list or an empty one. Only the first
        // entry's getAdPloy is consulted.
        int adPloy = 4;
        List<AdConfigData> adConfigDatas = AdConfigParser.getConfigMap().get(position);
        if (adConfigDatas != null && adConfigDatas.size() > 0) {
            adPloy = adConfigDatas.get(0).getAdPloy();
        }
        // For example, if the first entry for the position reports 2, BannerSecondaryTask runs; if
        // it reports 3, BannerTertiaryTask runs; 4, a missing config or any other value runs
        // BannerPrimaryTask.
        if (adPloy == 2) {
            new BannerSecondaryTask(context, userId, position, listener, adPosition).run();
        } else if (adPloy == 3) {
            new BannerTertiaryTask(context, userId, position, listener, adPosition).run();
        } else {
            new BannerPrimaryTask(context, userId, position, listener, adPosition).run();
        }
    }

    /**
     * Uses the same strategy lookup as getBannerAdView, but passes a trailing true to the task
     * constructor and reports to a PreLoadAdEventListener.
     */
    public void preLoadBannerAdView(Context context, String userId, String position, PreLoadAdEventListener preLoadAdEventListener, AdPosition adPosition){
        if (!mIsInit) {
            AdLog.info(TAG, "Please initialize Smart AD SDK first.");
            return;
        }
        AdLog.info(TAG, "getBannerAdView id = " + position);
        AdConfigRequester.getInstance().requestConfig(context);
        clearExposureStatsIfNewDay(context);
        int adPloy = 4;
        List<AdConfigData> adConfigDatas = AdConfigParser.getConfigMap().get(position);
        if (adConfigDatas != null && adConfigDatas.size() > 0) {
            adPloy = adConfigDatas.get(0).getAdPloy();
        }
        if (adPloy == 2) {
            new BannerSecondaryTask(context, userId, position, preLoadAdEventListener, adPosition, true).run();
        } else if(adPloy == 3){
            if(null != preLoadAdEventListener){
                preLoadAdEventListener.preLoadedAd(false);
            }
        }else{
            new BannerPrimaryTask(context, userId, position, preLoadAdEventListener, adPosition, true).run();
        }
    }

    /**
     * Only the default strategy is preloaded. Values 2 and 3 both report false at once, and every
     * other value, including the default 4, runs InterstitialPrimaryTask with the trailing true.
     */
    public void preLoadInterstitalAdView(Context context, String userId, String position, PreLoadAdEventListener preLoadAdEventListener, AdPosition adPosition){
        if (!mIsInit) {
            AdLog.info(TAG, "Please initialize Smart AD SDK first.");
            return;
        }
        AdLog.info(TAG, "getBannerAdView id = " + position);
        AdConfigRequester.getInstance().requestConfig(context);
        clearExposureStatsIfNewDay(context);
        int adPloy = 4;
        List<AdConfigData> adConfigDatas = AdConfigParser.getConfigMap().get(position);
        if (adConfigDatas != null && adConfigDatas.size() > 0) {
            adPloy = adConfigDatas.get(0).getAdPloy();
        }
        // A null listener is allowed here, and the call then simply does nothing.
        if (adPloy == 2) {
            if(null != preLoadAdEventListener){
                preLoadAdEventListener.preLoadedAd(false);
            }
        } else if(adPloy == 3){
            if(null != preLoadAdEventListener){
                preLoadAdEventListener.preLoadedAd(false);
            }
        }else{
            new InterstitialPrimaryTask(context, userId, position, preLoadAdEventListener, adPosition, true).run();
        }
    }

    /**
     * The feed preload always passes hasVideo as false. Strategy 2 uses FeedSecondaryTask, 3
     * reports failure at once, and any other value uses FeedPrimaryTask.
     */
    public void preLoadFeedAd(Context context, String userId, String position, int count, PreLoadAdEventListener preLoadAdEventListener, AdPosition adPosition) {
        if (!mIsInit) {
            AdLog.info(TAG, "Please initialize Smart AD SDK first.");
            return;
        }
        AdLog.info(TAG, "preLoadFeedAd id =" + position);
        AdConfigRequester.getInstance().requestConfig(context);
        clearExposureStatsIfNewDay(context);
        int adPloy = 4;
        List<AdConfigData> adConfigDatas = AdConfigParser.getConfigMap().get(position);
        if (adConfigDatas != null && adConfigDatas.size() > 0) {
            adPloy = adConfigDatas.get(0).getAdPloy();
        }
        if (adPloy == 2) {
            new FeedSecondaryTask(context, userId, position, count, false, preLoadAdEventListener, adPosition, true).run();
        } else if(adPloy == 3){
            if(null != preLoadAdEventListener){
                preLoadAdEventListener.preLoadedAd(false);
            }
        }else{
            new FeedPrimaryTask(context, userId, position, count, false, preLoadAdEventListener, adPosition, true).run();
        }
    }

    /**
     * DrawAdTask is used whatever the strategy value is.
     */
    public void preLoadDrawAd(Context context, String userId, String position, int count, DrawAdEventListener listener, AdPosition adPosition){
        if (!mIsInit) {
            AdLog.info(TAG, "Please initialize Smart AD SDK first.");
            return;
        }
        AdLog.info(TAG, "preLoadFeedAd id =" + position);
        AdConfigRequester.getInstance().requestConfig(context);
        clearExposureStatsIfNewDay(context);
        List<AdConfigData> adConfigDatas = AdConfigParser.getConfigMap().get(position);
        if (adConfigDatas != null && adConfigDatas.size() > 0) {
            adConfigDatas.get(0).getAdPloy();
        }
        // Preloading and getDrawAdView build the same task and differ only in the final flag, true
        // here and false there.
        new DrawAdTask(context, userId, position, count, listener, adPosition, true).run();
    }


    public void getDrawAdView(Context context, String userId, String position, int count, DrawAdEventListener listener, AdPosition adPosition) {
        if (!mIsInit) {
            AdLog.info(TAG, "Please initialize Smart AD SDK first.");
            return;
        }

        AdConfigRequester.getInstance().requestConfig(context);
        clearExposureStatsIfNewDay(context);
        List<AdConfigData> adConfigDatas = AdConfigParser.getConfigMap().get(position);
        if (adConfigDatas != null && adConfigDatas.size() > 0) {
            adConfigDatas.get(0).getAdPloy();
        }

        // This call makes no log entry before the task runs, unlike the other request methods.
        new DrawAdTask(context, userId, position, count, listener, adPosition, false).run();
    }

    /**
     * 获取Feed自渲染View,回调带出视图供外部展示,有广告被展示和点击事件
     *
     * @param context  上下文
     * @param userId   账户参数
     * @param position 广告所在位置参数
     * @param count    请求广告的个数
     * @param listener 广告事件回调监听
     */
    public void getFeedAdView(Context context, String userId, String position, int count, ADUnifiedListener listener) {
        // hasVideo defaults to false. The next overload then adds a 0 by 0 AdPosition.
        getFeedAdView(context, userId, position, count, false, listener);
    }

    public void getFeedAdView(Context context, String userId, String position, int count, boolean hasVideo, ADUnifiedListener listener) {
        // All feed requests end in the full overload below, so the init check and the strategy
        // choice live in one place.
        getFeedAdView(context, userId, position, count, hasVideo, listener, new AdPosition.Builder().setWidth(0).setHeight(0).build());
    }


    /**
     * count is passed unchanged to whichever task runs; this method does not check its range.
     */
    public void getFeedAdView(Context context, String userId, String position, int count, boolean hasVideo, ADUnifiedListener listener, AdPosition adPosition) {
        if (!mIsInit) {
            AdLog.info(TAG, "Please initialize Smart AD SDK first.");
            return;
        }
        AdLog.info(TAG, String.format("getFeedAdView id = %s，blackTheme = %b", position, hasVideo));
        AdConfigRequester.getInstance().requestConfig(context);
        clearExposureStatsIfNewDay(context);
        int adPloy = 4;
        List<AdConfigData> adConfigDatas = AdConfigParser.getConfigMap().get(position);
        if (adConfigDatas != null && adConfigDatas.size() > 0) {
            adPloy = adConfigDatas.get(0).getAdPloy();
        }
        // The choice works as for banners: 2 selects FeedSecondaryTask, 3 selects
        // FeedTertiaryTask, and any other value, including the default 4, selects FeedPrimaryTask.
        if (adPloy == 2) {
            new FeedSecondaryTask(context, userId, position, count, hasVideo, listener, adPosition).run();
        } else if (adPloy == 3) {
            new FeedTertiaryTask(context, userId, position, count, hasVideo, listener, adPosition).run();
        } else {
            new FeedPrimaryTask(context, userId, position, count, hasVideo, listener, adPosition).run();
        }
    }

    /**
     * 获取插屏广告View,回调带出视图供外部展示,有广告被展示和点击事件
     *
     * @param context  上下文
     * @param userId   账户参数
     * @param position 广告所在位置参数
     * @param listener 广告展示事件回调监听
     */
    public void getInterstitialAd(Context context, String userId, String position, AdEventListener listener) {
        // Delegates with a 0 by 0 AdPosition.
        getInterstitialAd(context, userId, position, listener, new AdPosition.Builder().setWidth(0).setHeight(0).build());
    }

    public void getInterstitialAd(Context context, String userId, String position, AdEventListener listener, AdPosition adPosition) {
        if (!mIsInit) {
            AdLog.info(TAG, "Please initialize Smart AD SDK first.");
            return;
        }

        AdLog.info(TAG, "getInterstitialAd id = " + position);
        AdConfigRequester.getInstance().requestConfig(context);
        clearExposureStatsIfNewDay(context);
        int adPloy = 4;
        List<AdConfigData> adConfigDatas = AdConfigParser.getConfigMap().get(position);
        if (adConfigDatas != null && adConfigDatas.size() > 0) {
            adPloy = adConfigDatas.get(0).getAdPloy();
        }
        // Interstitials have only two tasks. Strategy 3 selects InterstitialSecondaryTask, while
        // 2, 4 and any other value select InterstitialPrimaryTask.
        if (adPloy == 3) {
            new InterstitialSecondaryTask(context, userId, position, listener, adPosition).run();
        } else {
            new InterstitialPrimaryTask(context, userId, position, listener, adPosition).run();
        }
    }

    /**
     * Defaults supportMultiProcess to false and continues through the longer overloads.
     */
    public void init(Context context, boolean showWhenLock) {
        init(context, showWhenLock, false);
    }

    public void init(Context context, boolean showWhenLock, boolean supportMultiProcess) {
        // Uses an empty oaid and needRequest true.
        init(context, showWhenLock, supportMultiProcess, "", true);
    }

    public void init(Context context, boolean showWhenLock, boolean supportMultiProcess, String oaid) {
        // Keeps the given oaid and sets needRequest to true.
        init(context, showWhenLock, supportMultiProcess, oaid, true);
    }

    /**
     * The log tag is set and the call is logged on every invocation, even when the early return
     * below skips the rest.
     */
    public void init(Context context, boolean showWhenLock, boolean supportMultiProcess, String oaid, boolean needRequest) {
        AdLog.setTag("Smart_Advertisement_Sdk");
        AdLog.info(TAG, "init showWhenLock: " + showWhenLock);
        // A repeated call is ignored, so the arguments of later calls, including a new
        // showWhenLock or oaid, do not take effect until deinit clears the flag.
        if (mIsInit) {
            return;
        }
        // The flag is set before any setup step, so if a step below throws, later init calls still
        // return early.
        mIsInit = true;
        mSupportMultiProcess = supportMultiProcess;
        mOaid = oaid;

        // A JVM system property with this key takes priority; otherwise the host comes from the
        // string resource. The test host below follows the same rule.
        AdHostConfig.hostDomain = System.getProperty("smart.ads.host", context.getString(R.string.smart_ads_host_domain));
        AdHostConfig.hostDomainTest = System.getProperty("smart.ads.host.test", context.getString(R.string.smart_ads_host_domain_test));

        // The app id is read before the statistics manager is initialised with it at the end of
        // this method.
        mAppId = AppInfoUtils.getAppId(context);
        // Only the application context is kept, so the singleton does not hold on to an Activity
        // passed as context.
        mContext = context.getApplicationContext();
        mShowPageWhenScreenLock = showWhenLock;
        // The caller's context is passed here; registerReceiver converts it to the application
        // context for the network and screen receivers.
        registerReceiver(context);
        AdConfigRequester.getInstance().register();
        // The flag is set before this method's own requestConfig call below.
        AdConfigRequester.getInstance().setNeedRequest(needRequest);
        AdConfigRequester.getInstance().requestConfig(context.getApplicationContext());
        // The config time store is reset after the first config request has been issued.
        ConfigTimeStore.getInstance(context.getApplicationContext()).reset();
        // Statistics are initialised last and get the app id read above.
        UploadStatisticsManager.getInstance(context).init(mAppId);
    }

    /**
     * 在尚无已保存配置时解析传入的广告配置数据
     */
    public void initConfigData(Context context, String json) {
        // The parse is a fallback that runs only when no config JSON is stored yet.
        // TextUtils.isEmpty treats both null and an empty string as missing.
        String preConfig = ConfigTimeStore.getInstance(context.getApplicationContext()).getConfigJson();
        if(TextUtils.isEmpty(preConfig)){
            try {
                AdConfigParser.parseConfig(json);
            }catch (Exception e){
                AdLog.info(TAG, "initConfigData --exception=" + e.getMessage());
            }
        }
    }

    /**
     * Unlike deinit, this leaves mIsInit and mAppId unchanged, so later calls still pass the init
     * check.
     */
    public void onAppDestroy() {
        if (!mIsInit) {
            AdLog.info(TAG, "Please initialize Smart AD SDK first.");
            return;
        }

        // mContext is the application context that init used for the network and screen receivers,
        // so the same context is used to unregister them.
        unregisterReceiver(mContext);

        //释放下
        AdManagerFactory.getInstance().release();
    }

    /**
     * 调用{@link Activity#onWindowFocusChanged}时调用该方法
     * 需要app集成在调用该方法时提供当前Activity是否有焦点
     */
    public void onWindowFocusChanged(boolean hasFocus, List<String> adIdList) {
        // For each ad id, every config entry gets a manager lookup, but only entries with
        // partnerType 1 receive the focus change. A null list or an id with no config does
        // nothing.
        if (!mIsInit) {
            AdLog.info(TAG, "Please initialize Smart AD SDK first.");
            return;
        }

        // When adIdList is null, nothing is notified.
        if (adIdList != null) {
            for (String adId : adIdList) {
                AdLog.info(TAG, "onPause adId= " + adId);
                List<AdConfigData> adConfigDatas = AdConfigParser.getConfigMap().get(adId);
                if (adConfigDatas != null) {
                    for (AdConfigData adConfigData : adConfigDatas) {
                        // The manager is looked up before the partnerType filter, so the lookup
                        // also happens for entries that are skipped.
                        AdManagerBase adManagerBase = AdManagerFactory.getInstance().getManager(adConfigData);
                        // 只通知 partnerType 为 1 的广告商
                        if (adConfigData.partnerType != 1) {
                            continue;
                        }
                        if (adManagerBase != null) {
                            adManagerBase.onWindowFocusChanged(hasFocus, adId);
                        }
                    }
                }
            }
        }
    }
    /**
     * 通知广告SDK应用被暂停, Activity切换到后台时调用该接口
     */
    public void onPause(List<String> adIdList) {
        if (!mIsInit) {
            AdLog.info(TAG, "Please initialize Smart AD SDK first.");
            return;
        }
        // The lifecycle state is set even when adIdList is null or empty, before any manager is
        // notified.
        AppLifecycle.getInstance().setState(AppLifecycle.LifecyclePhase.PAUSE);
        if (adIdList != null) {
            for (String adId : adIdList) {
                AdLog.info(TAG, "onPause adId= " + adId);
                // 按广告位id，通知其下所有广告商
                List<AdConfigData> adConfigDatas = AdConfigParser.getConfigMap().get(adId);
                if (adConfigDatas != null) {
                    for (AdConfigData adConfigData : adConfigDatas) {
                        // Each config entry under the id is handled, so an id served by several
                        // entries gets one pause call per entry that has a manager.
                        AdManagerBase adManagerBase = AdManagerFactory.getInstance().getManager(adConfigData);
                        if (adManagerBase != null) {
                            adManagerBase.pause(adId);
                        }
                    }
                }
            }
        }
    }

    /**
     * 统计发送信息
     */
    public void onDestroy(List<String> adIdList) {
        if (!mIsInit) {
            AdLog.info(TAG, "Please initialize Smart AD SDK first.");
            return;
        }

        // The state becomes DESTROY before the managers are told, as in onPause and onResume.
        AppLifecycle.getInstance().setState(AppLifecycle.LifecyclePhase.DESTROY);
        if (adIdList != null) {
            for (String adId : adIdList) {
                AdLog.info(TAG, "onDestroy adId= " + adId);
                // 按广告位id，通知其下所有广告商
                List<AdConfigData> adConfigDatas = AdConfigParser.getConfigMap().get(adId);
                if (adConfigDatas != null) {
                    for (AdConfigData adConfigData : adConfigDatas) {
                        AdManagerBase adManagerBase = AdManagerFactory.getInstance().getManager(adConfigData);
                        if (adManagerBase != null) {
                            adManagerBase.destroy(adId);
                        }
                    }
                }
            }
        }

        // After the managers are destroyed, statistics are uploaded through the stored application
        // context when it is set. The upload decision belongs to UploadStatisticsManager.
        if (mContext != null) {
            UploadStatisticsManager.getInstance(mContext).uploadIfNeeded();
        }

    }

    /**
     * 通知广告SDK应用恢复, Activity切换到前台时调用该接口
     */
    public void onResume(List<String> adIdList) {
        if (!mIsInit) {
            AdLog.info(TAG, "Please initialize Smart AD SDK first.");
            return;
        }

        // The state is set to RESUME first, then each manager for each config entry of each id
        // gets resume, in the same way onPause handles pause.
        AppLifecycle.getInstance().setState(AppLifecycle.LifecyclePhase.RESUME);
        if (adIdList != null) {
            for (String adId : adIdList) {
                AdLog.info(TAG, "onResume adId= " + adId);
                // 按广告位id，通知其下所有广告商
                List<AdConfigData> adConfigDatas = AdConfigParser.getConfigMap().get(adId);
                if (adConfigDatas != null) {
                    for (AdConfigData adConfigData : adConfigDatas) {
                        AdManagerBase adManagerBase = AdManagerFactory.getInstance().getManager(adConfigData);
                        if (adManagerBase != null) {
                            adManagerBase.resume(adId);
                        }
                    }
                }
            }
        }
    }

    /**
     * 是否开启debug模式, 默认为false
     *
     * @param debug debug模式, true为是，false为否
     */
    @Deprecated
    public void setDebugModel(boolean debug) {
        // A debug value set before init is dropped rather than stored.
        if (!mIsInit) {
            AdLog.info(TAG, "Please initialize Smart AD SDK first.");
            return;
        }
        mIsDebug = debug;
    }

    /**
     * 显示开屏广告
     *
     * @param activity     使用开屏广告的Activity
     * @param splashView   用于展示广告的容器视图
     * @param userId       账户参数
     * @param position     广告所在位置参数
     * @param listener     开屏广告监听器{@link LoadSplashListener}
     */
    public void showSplashAd(Activity activity, String userId, ViewGroup splashView, String position,
                             final LoadSplashListener listener) {
        // isFullScreen defaults to true.
        showSplashAd(activity, userId, splashView, position, listener, true);
    }

    /**
     * 显示开屏广告
     *
     * @param activity     使用开屏广告的Activity
     * @param splashView   用于展示广告的容器视图
     * @param userId       账户参数
     * @param position     广告所在位置参数
     * @param listener     开屏广告监听器{@link LoadSplashListener}
     * @param isFullScreen 是否全屏显示开屏；若为true，则广告高度为全屏，否则为全屏减状态栏和导航栏；
     */
    public void showSplashAd(Activity activity, String userId, ViewGroup splashView, String position,
                             final LoadSplashListener listener, boolean isFullScreen) {
        // Delegates with a 0 by 0 AdPosition.
        showSplashAd(activity, userId, splashView, position, listener, isFullScreen, new AdPosition.Builder().setWidth(0).setHeight(0).build());
    }

    public void showSplashAd(Activity activity, String userId, ViewGroup splashView, String position,
                             final LoadSplashListener listener, boolean isFullScreen, AdPosition adPosition) {
        // Apart from the task choice, the flow is the same as the other requests: init check,
        // config request and daily exposure reset.
        if (!mIsInit) {
            AdLog.info(TAG, "Please initialize Smart AD SDK first.");
            return;
        }
        AdLog.info(TAG, "showSplashAd -> id = " + position);
        // The activity itself is passed as the context for the config request and the exposure
        // reset.
        AdConfigRequester.getInstance().requestConfig(activity);
        clearExposureStatsIfNewDay(activity);
        int adPloy = 4;
        List<AdConfigData> adConfigDatas = AdConfigParser.getConfigMap().get(position);
        if (adConfigDatas != null && adConfigDatas.size() > 0) {
            adPloy = adConfigDatas.get(0).getAdPloy();
        }

        // The default 4, used also when the position has no config, selects GroupSplashTask. Any
        // other value, such as 2 or 3, selects SortedGroupSplashTask.
        if (adPloy == 4) {
            new GroupSplashTask(activity, userId, splashView, position, listener, isFullScreen, adPosition).run();
        } else {
            new SortedGroupSplashTask(activity, userId, splashView, position, listener, isFullScreen, adPosition).run();
        }
    }

    /**
     * A value of 4, including the default for a missing config, selects RewardPrimaryTask, and any
     * other value selects RewardSecondaryTask. The trailing flag is true here and false in
     * loadRewardAd, which is otherwise identical.
     */
    public void showRewardAd(final Context context, String userId, String position, LoadRewardListener listener) {
        if (!mIsInit) {
            AdLog.info(TAG, "Please initialize Smart AD SDK first.");
            return;
        }
        AdLog.info(TAG, "showRewardAd -> id = " + position);
        AdConfigRequester.getInstance().requestConfig(context);
        clearExposureStatsIfNewDay(context);
        List<AdConfigData> adConfigDatas = AdConfigParser.getConfigMap().get(position);
        int adPolicy = 4;
        if (adConfigDatas != null && adConfigDatas.size() > 0) {
            adPolicy = adConfigDatas.get(0).getAdPloy();
        }
        // For example, a first entry reporting 2 runs RewardSecondaryTask with the flag true.
        if (adPolicy == 4) {
            new RewardPrimaryTask(context, userId, position, listener, true).run();
        } else {
            new RewardSecondaryTask(context, userId, position, listener, true).run();
        }
    }

    /**
     * Same strategy choice as showRewardAd, but the tasks receive false as their final flag.
     */
    public void loadRewardAd(final Context context, String userId, String position, LoadRewardListener listener) {
        if (!mIsInit) {
            AdLog.info(TAG, "Please initialize Smart AD SDK first.");
            return;
        }
        AdLog.info(TAG, "showRewardAd -> id = " + position);
        AdConfigRequester.getInstance().requestConfig(context);
        clearExposureStatsIfNewDay(context);
        List<AdConfigData> adConfigDatas = AdConfigParser.getConfigMap().get(position);
        int adPolicy = 4;
        if (adConfigDatas != null && adConfigDatas.size() > 0) {
            adPolicy = adConfigDatas.get(0).getAdPloy();
        }
        if (adPolicy == 4) {
            // The flag false is the only difference from the show path.
            new RewardPrimaryTask(context, userId, position, listener, false).run();
        } else {
            new RewardSecondaryTask(context, userId, position, listener, false).run();
        }
    }

    /**
     * Unlike the other request methods, this one does not reset the daily exposure stats.
     */
    public void showSplashEyeView(Activity activity, String position) {
        if (!mIsInit) {
            AdLog.info(TAG, "Please initialize Smart AD SDK first.");
            return;
        }
        AdLog.info(TAG, "showSplashEyeView -> id = " + position);
        // The config map is read right after the request, so the entries handled are whatever the
        // map holds at this point.
        AdConfigRequester.getInstance().requestConfig(activity);
        List<AdConfigData> adConfigDatas = AdConfigParser.getConfigMap().get(position);
        if (adConfigDatas != null) {
            for (AdConfigData data : adConfigDatas) {
                // This uses the getManager overload that also takes the activity, unlike the
                // lifecycle methods.
                AdManagerBase manager = AdManagerFactory.getInstance().getManager(activity, data);
                if (manager != null) {
                    manager.showSplashEye(activity, data);
                } else {
                    // The loop stops at the first entry that has no manager, so entries after it
                    // are never asked to show.
                    return;
                }
            }
        }
    }

    /**
     * Returns the oaid from init or setmOaid, which is an empty string if neither has set it.
     */
    public String getmOaid() {
        return mOaid;
    }

    /**
     * Replaces the oaid directly, with no init check.
     */
    public void setmOaid(String oaidStr) {
        mOaid = oaidStr;
    }

    /**
     * Reports the value given to init, or false when init has not run or was called through an
     * overload without this argument.
     */
    public boolean supportMultiProcess() {
        return mSupportMultiProcess;
    }

}
