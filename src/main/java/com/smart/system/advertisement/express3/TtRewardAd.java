/*
 * Loads a mediated rewarded video through TTMediationAdSdk and can show it as soon as it is
 * cached, passing each stage to a JJAdManager.AdInteractionListener and to AdReporter.
 * showRewardAd stores the activity, position, config and listener in fields, resets the per-show
 * flags and calls fetchRewardAd. fetchRewardAd checks the network, any load already in flight and
 * the activity state, then either loads at once or registers configCallback so the load starts
 * once the SDK config arrives. loadRewardAd destroys any earlier ad, builds a new TTRewardAd and
 * slot, and its load callback clears the loading flag, reports the result and attaches the show
 * listener. The close and completion callbacks share closed and videoCompleted so that each show
 * reports a close only once.
 */
package com.smart.system.advertisement.express3;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import androidx.annotation.NonNull;

import com.bytedance.msdk.api.AdError;
import com.bytedance.msdk.api.AdSlot;
import com.bytedance.msdk.api.TTMediationAdSdk;
import com.bytedance.msdk.api.TTSettingConfigCallback;
import com.bytedance.msdk.api.TTVideoOption;
import com.bytedance.msdk.api.reward.RewardItem;
import com.bytedance.msdk.api.reward.TTRewardAd;
import com.bytedance.msdk.api.reward.TTRewardedAdListener;
import com.bytedance.msdk.api.reward.TTRewardedAdLoadCallback;
import com.smart.system.advertisement.AdProvider;
import com.smart.system.advertisement.JJAdManager;
import com.smart.system.advertisement.config.AdConfigData;
import com.smart.system.advertisement.util.net.NetworkUtils;
import com.smart.system.advertisement.log.AdLog;
import com.smart.system.advertisement.report.AdReporter;
import com.smart.system.advertisement.statistics.UploadStatisticsManager;
import com.smart.system.advertisement.window.AdWindowManager;

public class TtRewardAd extends AdProvider {
    private static final String TAG = "TTGroRewardAd";
    /**
     * Message code posted to handler to show the custom window view; removeCustomView removes any
     * pending message with this code.
     */
    private static final int MSG_SHOW_CUSTOM_VIEW = 1000;

    /**
     * The callbacks read this as TtRewardAd.this.activity; onDestroy sets it to null, and after
     * that the callbacks stop reporting.
     */
    private Activity activity;
    private String positionId;
    private AdConfigData config;
    private JJAdManager.AdInteractionListener callback;

    private TTRewardAd rewardAd;
    private boolean closed = false;             // 广告已经关闭
    private boolean videoCompleted = false;     // 广告播放完成
    /**
     * Set by fetchRewardAd before a load starts and cleared by every load outcome and every early
     * failure in loadRewardAd; while it is true, further fetchRewardAd calls return without doing
     * anything.
     */
    private boolean loading = false;            // 是否在加载广告
    /**
     * Kept so that the deferred load in configCallback and the retry after a show failure use the
     * same show-or-preload mode as the original request.
     */
    private boolean showOnLoad = true;          // 加载广告以后是否显示出来
    private boolean paused = false;
    private boolean skipped = false;
    private boolean destroyed = false;          // 是否销毁

    /**
     * The context is ignored; all state arrives through showRewardAd.
     */
    public TtRewardAd(Context context) {
    }

    /**
     * Registered only when the SDK config is not yet loaded; configLoad then starts the load from
     * the stored fields, and onDestroy unregisters it so a late config cannot start a load.
     */
    private TTSettingConfigCallback configCallback = new TTSettingConfigCallback() {
        @Override
        public void configLoad() {
            //在config 回调中加载广告
            AdLog.debug(TAG, "load ad 在config 回调中加载广告");
            if (activity == null) {
                return;
            }

            loadRewardAd(activity, config, showOnLoad);
        }
    };

    @Override
    public void onDestroy() {
        AdLog.debug(TAG, "onDestroy ->");
        destroyed = true;
        TTMediationAdSdk.unregisterConfigCallback(configCallback);

        if (rewardAd != null) {
            rewardAd.destroy();
        }
        callback = null;

        removeCustomView();

        UploadStatisticsManager.getInstance(activity.getApplicationContext()).uploadIfNeeded();
        activity = null;
    }

    @Override
    public void onPause() {
        AdLog.debug(TAG, "onPause ->");

    }

    @Override
    public void onResume() {
        AdLog.debug(TAG, "onResume ->");

    }

    /**
     * Resets the per-show flags so close and completion reporting start fresh. With showOnLoad
     * false the ad is only loaded and cached; nothing is shown and loaded is reported through
     * onAdLoaded.
     */
    public void showRewardAd(Activity activity, String positionId, AdConfigData config, JJAdManager.AdInteractionListener callback, boolean showOnLoad) {
        AdLog.debug(TAG, "showRewardAd ->");

        // Calling this again replaces the activity and listener that the callbacks of any earlier
        // ad also read, because all of them go through these fields.
        this.activity = activity;
        this.positionId = positionId;
        this.config = config;
        this.callback = callback;
        closed = false;
        videoCompleted = false;
        destroyed = false;
        this.showOnLoad = showOnLoad;

        fetchRewardAd(activity, config, showOnLoad);
    }

    /**
     * Bound to the main looper, so showCustomView runs on the UI thread whichever thread sends the
     * message; it reads the activity field when the message is delivered, not when it was sent.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(@NonNull Message msg) {
            if(msg.what == MSG_SHOW_CUSTOM_VIEW) {
                AdLog.debug(TAG, "MSG_SHOW_CUSTOM_VIEW ->");
                AdWindowManager.getInstance().showCustomView(activity);
            }
        }
    };

    private void removeCustomView() {
        AdLog.debug(TAG, "removeCustomViewIfNeed ->");
        // Pending messages are removed before the view so that a queued show cannot add the view
        // back after it has been removed.
        handler.removeMessages(MSG_SHOW_CUSTOM_VIEW);
        AdWindowManager.getInstance().removeCustomView(activity);

    }

    private void fetchRewardAd(Activity activity, AdConfigData config, boolean showOnLoad) {
        AdLog.debug(TAG, "fetchRewardAd ->");

        // The network check runs before loading is set, so this failure leaves loading false and
        // reports error code 0 to the listener.
        if (!NetworkUtils.isNetworkAvailable(activity)) {
            AdLog.debug(TAG, "fetchRewardAd -> net disconnect");
            if (callback != null) {
                callback.onAdError(0, "network disconnect!", config);
            }
            return;
        }

        // 如果正在加载广告，则不处理直接返回。
        if (loading) {
            AdLog.debug(TAG, "ad is requesting.");
            return;
        }
        // When JJAdManager.isDestroy reports the activity, the error goes to the listener and no
        // load starts.
        if (JJAdManager.isDestroy(activity)) {
            if (callback != null) {
                callback.onAdError(0, "isDestory", config);
            }
            return;
        }

        // Set before the branch, so the wait for the SDK config also counts as loading; a second
        // call during that wait returns at the check above.
        loading = true;

        if (TTMediationAdSdk.configLoadSuccess()) {
            AdLog.info(TAG, "load ad 当前config配置存在，直接加载广告");
            loadRewardAd(activity, config, showOnLoad);
        } else {
            // When the config is missing, the load is deferred to configCallback.configLoad, which
            // calls loadRewardAd with the stored fields.
            AdLog.debug(TAG, "load ad 当前config配置不存在，正在请求config配置....");
            //设置sdk配置信息请求回调
            TTMediationAdSdk.registerConfigCallback(configCallback);
        }
        AdLog.debug(TAG, "tt load ->");
    }

    /**
     * 加载激励视频广告
     *
     * @param activity
     */
    private void loadRewardAd(Activity activity, AdConfigData config, boolean show) {
        // The checks are repeated because this also runs later, from the config callback or after
        // a show failure, when the network or activity may have changed; loading is cleared here
        // because the caller set it.
        if (!NetworkUtils.isNetworkAvailable(activity)) {
            AdLog.debug(TAG, "fetchRewardAd -> net disconnect");
            loading = false;
            if (callback != null) {
                callback.onAdError(0, "network disconnect!", config);
            }
            return;
        }
        if (JJAdManager.isDestroy(activity)) {
            loading = false;
            if (callback != null) {
                callback.onAdError(0, "isDestory", config);
            }
            return;
        }
        // 上报开始请求广告
        if (!show) {
            AdReporter.reportRequest(activity,config, positionId, 1);
        } else {
            AdReporter.reportRequest(activity,config, positionId, 3);
        }
        // Every load plays the video muted with the app volume at 0.
        TTVideoOption videoOption = new TTVideoOption.Builder()
                .setMuted(true)
                .setAdmobAppVolume(0f)
                .build();
        // Destroys the previous instance before replacing it, so the field holds only one
        // TTRewardAd at a time.
        releaseAd();
        rewardAd = new TTRewardAd(activity, config.partnerPosId);

        // The reward name, amount, user id and orientation are the same fixed values for every
        // load.
        AdSlot.Builder builder = new AdSlot.Builder()
                .setTTVideoOption(videoOption)
                .setRewardName("金币")      /* 奖励的名称 */
                .setRewardAmount(3)          /* 给用户的奖励数量 */
                .setUserID("user123")       /* 用户id */
                .setOrientation(1);

        AdSlot adSlot = builder.build();

        TTRewardedAdLoadCallback loadCallback = new TTRewardedAdLoadCallback() {

            @Override
            public void onRewardVideoLoadFail(AdError adError) {
                AdLog.debug(TAG, "load RewardVideo ad error : " + adError.code + ", " + adError.message);
                if (rewardAd != null) {
                    AdLog.debug(TAG, "reward ad loadinfos: " + rewardAd.getAdLoadInfoList());
                }
                // Cleared before the listener is notified, so a listener that retries at once is
                // not blocked by the loading check.
                loading = false;

                if (callback != null) {
                    callback.onAdError(adError.code, adError.message, config);
                }
                // After onDestroy the listener has already been dropped, and this return also
                // skips the load-result report.
                if (TtRewardAd.this.activity == null) {
                    return;
                }
                if (!show) {
                    AdReporter.reportLoadResult(activity, config, positionId, false, String.valueOf(adError.code), adError.message, getRequestCost(),true,1);
                } else {
                    AdReporter.reportLoadResult(activity, config, positionId, false, String.valueOf(adError.code), adError.message, getRequestCost());
                }
            }

            @Override
            public void onRewardVideoCached() {
                // loading is cleared on every cached callback, but success is reported and
                // onAdLoaded sent only when the ad reports isReady.
                loading = false;
                AdLog.debug(TAG, "onRewardVideoCached....缓存成功" + rewardAd.isReady());

                if (rewardAd != null && rewardAd.isReady()) {
                    // 上报广告请求成功
                    if (!show){
                        AdReporter.reportLoadResult(TtRewardAd.this.activity, TtRewardAd.this.config, TtRewardAd.this.positionId, true, "0", "success", getRequestCost(),true,1);
                    }else {
                        AdReporter.reportLoadResult(TtRewardAd.this.activity, TtRewardAd.this.config, TtRewardAd.this.positionId, true, 0, "success", getRequestCost());
                    }

                    if (callback != null) {
                        callback.onAdLoaded(config);
                    }
                    // For a preload the method stops here, and the cached ad stays in rewardAd
                    // until a later load or onDestroy destroys it.
                    if (!show) {
                        return;
                    }
                    // The ad is shown with the activity that was passed to loadRewardAd.
                    rewardAd.showRewardAd(activity,
                            new com.bytedance.msdk.api.reward.TTRewardedAdListener() {
                                @Override
                                public void onRewardClick() {
                                    AdLog.debug(TAG, "onRewardClick ->");
                                    // After onDestroy clicks are neither reported nor forwarded.
                                    if (TtRewardAd.this.activity == null) {
                                        return;
                                    }
                                    AdReporter.reportClick(TtRewardAd.this.activity, TtRewardAd.this.config, positionId);
                                    if (callback != null) {
                                        callback.onAdClick();
                                    }
                                }

                                @Override
                                public void onRewardVerify(RewardItem rewardItem) {
                                    AdLog.debug(TAG, "onRewardVerify -> rewardVerify= " + rewardItem.rewardVerify());

                                    // Only a verified reward reaches the listener; an unverified
                                    // one is just logged.
                                    if (rewardItem.rewardVerify()) {
                                        if (callback != null) {
                                            callback.onRewardVerify();
                                        }
                                        ;
                                    }
                                }

                                @Override
                                public void onRewardedAdShow() {
                                    AdLog.debug(TAG, "onRewardedAdShow");
                                    if (TtRewardAd.this.activity == null) {
                                        return;
                                    }
                                    // Exposure is reported before the listener gets onAdStart.
                                    AdReporter.markShowStart();
                                    AdReporter.reportExposure(TtRewardAd.this.activity, TtRewardAd.this.config, positionId);
                                    if (callback != null) {
                                        callback.onAdStart();
                                    }
                                    ;
                                }

                                @Override
                                public void onRewardedAdClosed() {
                                    AdLog.debug(TAG, "onAdClose ->");
                                    // closed is set before videoCompleted is checked. Example: the
                                    // user closes mid-video, so closed is true and videoCompleted
                                    // false, close type 2 is reported, and a later onVideoComplete
                                    // sees closed and skips its report. After a full play,
                                    // onVideoComplete has already reported type 1, so this
                                    // returns.
                                    closed = true;
                                    if (callback != null) {
                                        callback.onAdClosed();
                                    }
                                    ;

                                    if (videoCompleted) {
                                        AdLog.debug(TAG, "no statistical 1");
                                        return;
                                    }


                                    if (TtRewardAd.this.activity == null) {
                                        return;
                                    }
                                    AdReporter.reportClose(TtRewardAd.this.activity, TtRewardAd.this.config, positionId, 2);

                                }

                                @Override
                                public void onVideoComplete() {
                                    AdLog.debug(TAG, "onVideoComplete ->");
                                    // videoCompleted is set first so a later close callback knows
                                    // that completion already sent the close report.
                                    videoCompleted = true;
                                    if (callback != null) {
                                        callback.onAdVideoComplete();
                                    }
                                    ;
                                    if (closed) {
                                        AdLog.debug(TAG, "no statistical 2");
                                        return;
                                    }
                                    if (TtRewardAd.this.activity == null) {
                                        return;
                                    }
                                    AdReporter.reportClose(TtRewardAd.this.activity, TtRewardAd.this.config, positionId, 1);
                                }

                                @Override
                                public void onVideoError() {
                                    AdLog.debug(TAG, "onVideoError ->");
                                }

                                @Override
                                public void onRewardedAdShowFail(AdError error) {
                                    AdLog.debug(TAG, "onRewardedAdShowFail");
                                    if (TtRewardAd.this.activity == null) {
                                        return;
                                    }
                                    // 展示失败时重新加载广告
                                    loadRewardAd(TtRewardAd.this.activity, TtRewardAd.this.config, showOnLoad);
                                }

                                @Override
                                public void onSkippedVideo() {
                                    AdLog.debug(TAG, "onSkippedVideo ->");
                                }


                            }
                    );
                    AdLog.debug(TAG, "adNetworkPlatformId: " + rewardAd.getAdNetworkPlatformId() + "   adNetworkRitId：" + rewardAd.getAdNetworkRitId() + "   preEcpm: " + rewardAd.getPreEcpm());
                }
            }

            @Override
            public void onRewardVideoAdLoad() {
                // This callback only clears loading and logs; reporting and showing wait for
                // onRewardVideoCached.
                loading = false;
                AdLog.debug(TAG, "load RewardVideo ad success !" + rewardAd.isReady());
                if (rewardAd != null) {
                    Log.d(TAG, "reward ad loadinfos: " + rewardAd.getAdLoadInfoList());
                }
            }
        };

        // 加载广告
        rewardAd.loadRewardAd(adSlot, loadCallback);

    }



    /** Drops the ad of an earlier load before a new one starts. */
    private void releaseAd() {
        if (rewardAd != null) {
            rewardAd.destroy();
            rewardAd = null;
        }
    }
}
