/*
 * Loads and plays a rewarded video ad through the SDK's TTAdNative, passing playback, click,
 * reward and download events to a JJAdManager.AdInteractionListener and to AdReporter.
 * showRewardAd stores the activity, position id, config and listener and resets the per-show
 * flags, then fetchRewardAd starts a load, allowing one in flight at a time through the requesting
 * flag. The load callback attaches interaction, play-again and download listeners to the returned
 * ad. Once the video is cached and isShowQuikcly was passed, showAd plays it and schedules a
 * custom overlay view ten seconds later; that view is removed when the ad shows, when loading
 * fails or in onDestroy.
 */
package com.smart.system.advertisement.express2;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import androidx.annotation.NonNull;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdConstant;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAppDownloadListener;
import com.bytedance.sdk.openadsdk.TTRewardVideoAd;
import com.smart.system.advertisement.AdProvider;
import com.smart.system.advertisement.JJAdManager;
import com.smart.system.advertisement.config.AdConfigData;
import com.smart.system.advertisement.log.AdLog;
import com.smart.system.advertisement.report.AdReporter;
import com.smart.system.advertisement.util.net.NetworkUtils;
import com.smart.system.advertisement.window.AdWindowManager;

import java.util.Locale;

/**
 * 此类是穿山甲SDK的封装，调用者可直接使用
 *
 */
public class TTRewardAdManager extends AdProvider {
    private static final String TAG = "TTRewardAd";
    /**
     * What code for the delayed overlay message; removeCustomView cancels pending messages by this
     * code.
     */
    private static final int MSG_SHOW_CUSTOM_VIEW = 1000;

    private TTAdNative adNative;
    private Context context;
    private String adPosId;
    private AdConfigData adConfig;
    private JJAdManager.AdInteractionListener listener;
    private TTRewardVideoAd rewardVideoAd;
    /**
     * adClosed and videoCompleted together make each show send exactly one reportVideo call,
     * whichever of close or completion arrives first; showRewardAd resets both.
     */
    private boolean adClosed = false;
    private boolean videoCompleted = false;
    /**
     * Set just before the load call and cleared in onError, onRewardVideoAdLoad and
     * onRewardVideoCached; while it is true, further fetches are dropped without notifying the
     * listener.
     */
    private boolean requesting = false;
    /**
     * Only onRewardVideoCached sets this, and onRewardVideoAdLoad clears it for each new ad;
     * showAd refuses to play until it is true.
     */
    private boolean adCached = false;
    /**
     * Makes only the first onDownloadActive progress event of a download report a start; onIdle
     * clears it, so a download that goes idle and resumes is reported again.
     */
    private boolean downloadActiveShown = false;
    /**
     * Set by onDestroy and cleared by showRewardAd; showAd returns early while it is set, so a
     * video cached after teardown is not played.
     */
    private boolean destroyed = false;
    /**
     * Bound to the main looper, so showCustomView always runs on the UI thread whichever thread
     * scheduled it; it uses the context field as it is when the message fires.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(@NonNull Message msg) {
            switch (msg.what) {
            case MSG_SHOW_CUSTOM_VIEW:
                AdLog.debug(TAG, "MSG_SHOW_CUSTOM_VIEW ->");
                AdWindowManager.getInstance().showCustomView(context);
                break;
            }
        }
    };

    /**
     * Only the native loader is created here; the context field stays null until showRewardAd sets
     * it.
     */
    public TTRewardAdManager(Context context) {
        adNative = TTSdkHelper.getAdManager().createAdNative(context);
    }

    /**
     * Cancels the pending overlay message before removing the view, so an already-scheduled show
     * cannot re-add the overlay after it was taken down.
     */
    private void removeCustomView() {
        AdLog.debug(TAG, "removeCustomViewIfNeed ->");
        if (handler != null) {
            handler.removeMessages(MSG_SHOW_CUSTOM_VIEW);
        }

        AdWindowManager.getInstance().removeCustomView(context);
    }

    /**
     * Delay of 10000 ms, so the overlay appears ten seconds after showAd unless onAdShow, a load
     * error or onDestroy cancels it first.
     */
    private void scheduleCustomView() {
        AdLog.debug(TAG, "showCustomViewIfNeed ->");
        if (handler != null) {
            handler.sendEmptyMessageDelayed(MSG_SHOW_CUSTOM_VIEW, 10000);
        }
    }

    @Override
    public void onResume() {
        AdLog.debug(TAG, "onResume ->");
    }


    @Override
    public void onPause() {
        AdLog.debug(TAG, "onPause ->");
    }

    /**
     * Clears the ad, loader and listener; SDK callbacks that still arrive check listener for null
     * and so notify nobody, and the destroyed flag keeps showAd from playing.
     */
    @Override
    public void onDestroy() {
        AdLog.debug(TAG, "onDestroy ->");
        destroyed = true;
        if (rewardVideoAd != null) {
            rewardVideoAd = null;
        }
        adNative = null;
        listener = null;
        removeCustomView();
    }

    /**
     * 显示激励视频
     *
     * @param activity      Activity
     * @param adPosId       广告位ID
     * @param adConfig      广告配置信息
     * @param adInteractionListener  广告交互对象
     * @param isShowQuikcly 视频缓存完成后是否立即显示
     */
    public void showRewardAd(final Activity activity, String adPosId, @NonNull AdConfigData adConfig,
                             final JJAdManager.AdInteractionListener adInteractionListener, final boolean isShowQuikcly) {
        // Fields are set before fetching because the SDK callbacks read the fields rather than
        // these parameters. Resetting the flags starts the close/complete de-duplication fresh,
        // and clearing destroyed lets a torn-down manager be reused, with adNative recreated if
        // onDestroy dropped it.
        AdLog.debug(TAG, "showRewardAd ->isShowQuikcly" + isShowQuikcly);
        this.context = activity;
        this.adPosId = adPosId;
        this.adConfig = adConfig;
        this.listener = adInteractionListener;
        adClosed = false;
        videoCompleted = false;
        destroyed = false;
        if (adNative == null) {
            adNative = TTSdkHelper.getAdManager().createAdNative(activity);
        }

        {
            fetchRewardAd(activity, adConfig, isShowQuikcly);

        }
    }

    @SuppressLint("DefaultLocale")
    private void fetchRewardAd(final Activity activity, final @NonNull AdConfigData adConfig,  final boolean isShowQuikcly) {
        AdLog.debug(TAG, "fetchRewardAd ->" + isShowQuikcly);
        if(!NetworkUtils.isNetworkAvailable(activity)){
            AdLog.debug(TAG, "fetchRewardAd -> net disconnect");
            if(listener !=null){//防止为空报错
                listener.onAdError(0, "network disconnect!", adConfig);
            }
            return;
        }
        if (requesting) {
            AdLog.debug(TAG, "ad is requesting.");
            return;
        }

        if(JJAdManager.isDestroy(activity)){
                if(listener !=null){//防止为空报错
                    listener.onAdError(0, "isDestory", adConfig);
                }
                return;
        }
        // Set only after every early return, so a rejected call never leaves the flag stuck at
        // true.
        requesting = true;
        String partnerPosId = adConfig.partnerPosId;
        //step4:创建广告请求参数AdSlot,具体参数含义参考文档
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(partnerPosId)
                .setExpressViewAcceptedSize(500, 500)
                .setOrientation(TTAdConstant.VERTICAL)
                .build();

        // Starts the timer that getRequestCost reads in the load callbacks, so it must come
        // before the load call.
        markRequestStart();
        // The isShowQuikcly split used here also chooses which reportLoadResult overload the load
        // callbacks use.
        if (!isShowQuikcly) {
            AdReporter.reportRequest(activity, adConfig, adPosId, 1);
        } else {
            AdReporter.reportRequest(activity, adConfig, adPosId, 3);
        }


        //step5:请求广告
        adNative.loadRewardVideoAd(adSlot, new TTAdNative.RewardVideoAdListener() {
            @Override
            public void onError(int code, String message) {
                AdLog.debug(TAG, String.format("onError -> code= %d, msg= %s", code, message));
                requesting = false;
                if (listener != null) {
                    // Reads the fields, so a showRewardAd call made while this load is in flight
                    // replaces the listener, config and position id this callback reports to, even
                    // though that call's own fetch is dropped.
                    listener.onAdError(code, message, TTRewardAdManager.this.adConfig);
                }
                if (!isShowQuikcly) {
                    AdReporter.reportLoadResult(activity, adConfig, adPosId, false, String.valueOf(code), message,
                            getRequestCost(), true, 1);
                } else {
                    AdReporter.reportLoadResult(activity, adConfig, adPosId, false,String.valueOf(code), message,
                            getRequestCost());
                }

                // Cancels any overlay still pending from an earlier show, since no ad will play.
                removeCustomView();
            }

            @Override
            public void onRewardVideoAdLoad(TTRewardVideoAd rewardVideoAd) {
                requesting = false;
                // A newly loaded ad is not yet cached, so showAd must wait for
                // onRewardVideoCached.
                adCached = false;
                AdLog.debug(TAG, "onRewardVideoAdLoad -> 广告类型：" + getRewardTypeName(rewardVideoAd.getRewardVideoAdType()));
                // Kept on the manager so that showAd, called later from the cached callback, can
                // play it.
                TTRewardAdManager.this.rewardVideoAd = rewardVideoAd;
                TTRewardAdManager.this.rewardVideoAd.setRewardAdInteractionListener(new TTRewardVideoAd.RewardAdInteractionListener() {

                    @Override
                    public void onAdShow() {
                        AdLog.debug(TAG, "onAdShow ->");
                        // Marks the show start before the exposure report is sent.
                        AdReporter.markShowStart();//上报日志
                        AdReporter.reportExposure(context, TTRewardAdManager.this.adConfig, adPosId);
                        if (listener != null) {
                            listener.onAdStart();
                        }
                        //广告显示的时候，去掉自定义布局
                        removeCustomView();
                    }

                    @Override
                    public void onAdVideoBarClick() {
                        AdLog.debug(TAG, "onAdVideoBarClick ->");
                        AdReporter.reportClick(context, TTRewardAdManager.this.adConfig, adPosId);
                        if (listener != null) {
                            listener.onAdClick();
                        }
                    }

                    @Override
                    public void onAdClose() {
                        AdLog.debug(TAG, "onAdClose ->");
                        // Trace: when completion comes first, onVideoComplete reports 1 and this
                        // close sees videoCompleted and skips. When the close comes first, this
                        // reports 2 and the later completion sees adClosed and skips.
                        adClosed = true;
                        if (listener != null) {
                            listener.onAdClosed();
                        }
                        /**
                         * for double report
                         */
                        if (videoCompleted) {
                            AdLog.debug(TAG, "no statistical 1");
                            return;
                        }

                        AdReporter.reportVideo(context, TTRewardAdManager.this.adConfig, adPosId,
                                2);
                    }

                    //视频播放完成回调
                    @Override
                    public void onVideoComplete() {
                        AdLog.debug(TAG, "onVideoComplete ->");
                        // Set before the adClosed check so that a close arriving later skips its
                        // own report.
                        videoCompleted = true;
                        if (listener != null) {
                            listener.onAdVideoComplete();
                        }
                        /**
                         * for double report
                         */
                        if (adClosed) {
                            AdLog.debug(TAG, "no statistical 2");
                            return;
                        }

                        AdReporter.reportVideo(context, TTRewardAdManager.this.adConfig, adPosId,
                                1);
                    }

                    @Override
                    public void onVideoError() {
                        AdLog.debug(TAG, "onVideoError ->");
                    }

                    //视频播放完成后，奖励验证回调，rewardVerify：是否有效，rewardAmount：奖励梳理，rewardName：奖励名称
                    @Override
                    public void onRewardVerify(boolean rewardVerify, int rewardAmount, String rewardName, int errorCode, String errorMsg) {
                        AdLog.debug(TAG, "onRewardVerify -> rewardVerify= " + rewardVerify);
                        // The listener hears only verified rewards; the amount, name and error
                        // fields are logged nowhere on this path.
                        if (rewardVerify) {
                            if (listener != null) {
                                listener.onRewardVerify();
                            }
                        }
                    }

                    @Override
                    public void onSkippedVideo() {
                        AdLog.debug(TAG, "onSkippedVideo ->");
                    }
                });

                // Events from a replayed video are only logged, with no report and no listener
                // call, so replays never affect the per-show counts above.
                TTRewardAdManager.this.rewardVideoAd.setRewardPlayAgainInteractionListener(new TTRewardVideoAd.RewardAdInteractionListener() {
                    @Override
                    public void onAdShow() {
                        AdLog.debug(TAG, "onAdShow ->");
                    }

                    @Override
                    public void onAdVideoBarClick() {
                    }

                    @Override
                    public void onAdClose() {
                        AdLog.debug(TAG, "onAdClose ->");
                    }

                    @Override
                    public void onVideoComplete() {
                        AdLog.debug(TAG, "onVideoComplete ->");
                    }

                    @Override
                    public void onVideoError() {
                        AdLog.debug(TAG, "onVideoError ->");
                    }

                    @Override
                    public void onRewardVerify(boolean rewardVerify, int rewardAmount, String rewardName, int errorCode, String errorMsg) {
                        String tips = "rewardPlayAgain verify:" + rewardVerify
                                + " amount:" + rewardAmount +
                                " name:" + rewardName +
                                " errorCode:" + errorCode +
                                " errorMsg:" + errorMsg;
                        AdLog.debug(TAG, "onRewardVerify -> rewardVerify= " + tips);
                    }

                    @Override
                    public void onSkippedVideo() {
                        AdLog.debug(TAG, "onSkippedVideo ->");
                    }
                });

                TTRewardAdManager.this.rewardVideoAd.setDownloadListener(new TTAppDownloadListener() {
                    @SuppressLint("DefaultLocale")
                    @Override
                    public void onIdle() {
                        downloadActiveShown = false;
                    }

                    @SuppressLint("DefaultLocale")
                    @Override
                    public void onDownloadActive(long totalBytes, long currBytes, String fileName, String appName) {
                        AdLog.debug(TAG, String.format(Locale.US,"onDownloadActive -> total= %d, cur= %d, fileName= %s, appName= %s",
                                totalBytes, currBytes, fileName, appName));
                        AdLog.debug(TAG, "mHasShowDownloadActive= " + downloadActiveShown);
                        // Reports a download start and notifies the listener once; later progress
                        // events for the same download only log.
                        if (!downloadActiveShown) {
                            downloadActiveShown = true;
                            AdReporter.reportDownload(context, TTRewardAdManager.this.adConfig, adPosId,
                                    1, appName);
                            if (listener != null) {
                                listener.onDownloadStart(appName);
                            }
                        }
                    }

                    @SuppressLint("DefaultLocale")
                    @Override
                    public void onDownloadPaused(long totalBytes, long currBytes, String fileName, String appName) {
                        AdLog.debug(TAG, String.format(Locale.US,"onDownloadPaused -> total= %d, cur= %d, fileName= %s, appName= %s",
                                totalBytes, currBytes, fileName, appName));
                    }

                    @SuppressLint("DefaultLocale")
                    @Override
                    public void onDownloadFailed(long totalBytes, long currBytes, String fileName, String appName) {
                        AdLog.debug(TAG, String.format(Locale.US,"onDownloadFailed -> total= %d, cur= %d, fileName= %s, appName= %s",
                                totalBytes, currBytes, fileName, appName));
                    }

                    @SuppressLint("DefaultLocale")
                    @Override
                    public void onDownloadFinished(long totalBytes, String fileName, String appName) {
                        AdLog.debug(TAG, String.format(Locale.US,"onDownloadFinished -> total= %d, fileName= %s, appName= %s",
                                totalBytes, fileName, appName));
                        // Finish and install are reported on every callback, with no
                        // de-duplication flag.
                        AdReporter.reportDownload(context, TTRewardAdManager.this.adConfig, adPosId,
                                2, appName);
                        if (listener != null) {
                            listener.onDownloadFinish(appName, fileName);
                        }
                    }

                    @SuppressLint("DefaultLocale")
                    @Override
                    public void onInstalled(String fileName, String appName) {
                        AdLog.debug(TAG, String.format(Locale.US,"onInstalled -> fileName= %s, appName= %s",
                                fileName, appName));
                        AdReporter.reportDownload(context, TTRewardAdManager.this.adConfig, adPosId,
                                3, appName);
                        if (listener != null) {
                            listener.onInstalled(appName, fileName);
                        }
                    }
                });
                //视频预加载成功

                if (!isShowQuikcly) {
                    // Success is reported on load, before caching; the request cost timed from
                    // markRequestStart covers only the load.
                    AdReporter.reportLoadResult(context, TTRewardAdManager.this.adConfig, adPosId, true, "0",
                            "success", getRequestCost(), true, 1);
                } else {
                    AdReporter.reportLoadResult(context, TTRewardAdManager.this.adConfig, adPosId, true, 0,
                            "success", getRequestCost());
                }

                // Passes the adConfig parameter given to fetchRewardAd, unlike the reports, which
                // use the field.
                if (listener != null) {
                    listener.onAdLoaded(adConfig);
                }
            }


            @Override
            public void onRewardVideoCached() {
                AdLog.debug(TAG, "onRewardVideoCached ->" + isShowQuikcly);
                // The only place adCached becomes true; when isShowQuikcly is false the video is
                // cached but nothing in this class plays it.
                adCached = true;
                requesting = false;
                if (isShowQuikcly) {
                    AdLog.debug(TAG, "onRewardVideoCached ->showAd");
                    showAd(activity);
                }
            }

            // Only logs; the caching state and auto-show are handled in the no-argument overload.
            @Override
            public void onRewardVideoCached(TTRewardVideoAd t) {
                AdLog.debug(TAG, "onRewardVideoCached ->111111");
            }
        });
        AdLog.debug(TAG, "tt load ->");
    }

    /**
     * Plays only when the manager is not destroyed, an ad is held and it is cached; any missing
     * condition silently does nothing.
     */
    private void showAd(Activity activity) {
        AdLog.debug(TAG, "showAd ->" + destroyed);
        if (destroyed) {
            return;
        }

        if (rewardVideoAd != null && adCached) {
            // Shown under the GAME_GIFT_BONUS scene, with no custom scene name.
            rewardVideoAd.showRewardVideoAd(activity,
                    TTAdConstant.RitScenes.GAME_GIFT_BONUS, null);
            // The reference is cleared right after showing, so one loaded ad is played at most
            // once and the next show needs a new fetch.
            rewardVideoAd = null;
            // Since onAdShow cancels this message, the overlay appears only if the ad has not
            // reported showing within ten seconds.
            scheduleCustomView();
        }
    }


    /**
     * get rewardType
     *
     * @param type reward type
     * @return readable name of reward type
     */
    private String getRewardTypeName(int type) {
        // Used only to build the log line in onRewardVideoAdLoad; for example, type 2 gives the
        // pure playable label and any unlisted value falls to the unknown label with its number.
        switch (type) {
        case 1:
            return "Playable激励视频，type=" + type;
        case 2:
            return "纯Playable，type=" + type;
        case 0:
            return "普通激励视频，type=" + type;
        default:
            return "未知类型+type=" + type;
        }
    }
}
