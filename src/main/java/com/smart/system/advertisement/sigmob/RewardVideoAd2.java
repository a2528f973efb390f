/*
 * Loads a Sigmob rewarded video and plays it once it has loaded. It reports request, load,
 * exposure, video progress and clicks through AdReporter, and passes events to an
 * AdInteractionListener. showRewardAd saves the activity, placement, config and listener in fields
 * and resets the per-show flags. fetchRewardAd then checks the network, any request in flight and
 * the activity before creating a WindRewardedVideoAd and starting its load. Every SDK callback
 * posts to the main looper and reads the shared fields, so the callbacks follow the latest
 * showRewardAd call. A main-thread handler shows a custom window ten seconds after show unless
 * playback start, a preload or play error, or onDestroy removes it first.
 */
package com.smart.system.advertisement.sigmob;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import androidx.annotation.NonNull;

import com.sigmob.windad.WindAdError;
import com.sigmob.windad.rewardedVideo.WindRewardAdRequest;
import com.sigmob.windad.rewardedVideo.WindRewardInfo;
import com.sigmob.windad.rewardedVideo.WindRewardedVideoAd;
import com.sigmob.windad.rewardedVideo.WindRewardedVideoAdListener;
import com.smart.system.advertisement.AdProvider;
import com.smart.system.advertisement.JJAdManager;
import com.smart.system.advertisement.config.AdConfigData;
import com.smart.system.advertisement.log.AdLog;
import com.smart.system.advertisement.report.AdReporter;
import com.smart.system.advertisement.util.net.NetworkUtils;
import com.smart.system.advertisement.window.AdWindowManager;

import java.util.HashMap;

/**
 * desc:激励视频广告
 */
public class RewardVideoAd2 extends AdProvider {

    private static final String TAG = "d";

    private WindRewardedVideoAd rewardedVideoAd;
    private boolean pendingReward = false;
    private boolean completed = false;
    private boolean requesting = false;
    private boolean paused = false;
    private boolean muted = false;
    private boolean destroyed = false;
    /**
     * context, placement, config and listener are set by showRewardAd and read by the handler and
     * the SDK callbacks, so a second call also changes where the callbacks of a load still in
     * flight report.
     */
    private Context context;
    private String placement;
    private AdConfigData config;
    /**
     * onDestroy sets listener to null, which is why every callback checks it before use; reports
     * still go out through the stored context.
     */
    private JJAdManager.AdInteractionListener listener;

    /**
     * Bound to the main looper when the object is built; message 1000 opens the custom window for
     * the current context.
     */
    private Handler customViewHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(@NonNull Message msg) {
            if (msg.what == 1000) {
                AdLog.debug(TAG, "MSG_SHOW_CUSTOM_VIEW ->");
                AdWindowManager.getInstance().showCustomView(context);
            }
        }
    };


    /**
     * The context argument is not kept; context comes from showRewardAd.
     */
    public RewardVideoAd2(Context context) {
    }

    private void showCustomView() {
        AdLog.debug(TAG, "showCustomViewIfNeed ->");
        // Queues message 1000 for 10 * 1000 ms, that is 10 s after show; two calls queue two
        // messages, and removeCustomView clears both.
        customViewHandler.sendEmptyMessageDelayed(1000, 10 * 1000);
    }

    private void removeCustomView() {
        AdLog.debug(TAG, "removeCustomViewIfNeed ->");
        // Pending messages are dropped before the window is removed, so a queued message cannot
        // reopen it afterwards.
        customViewHandler.removeMessages(1000);
        AdWindowManager.getInstance().removeCustomView(context);
    }

    @Override
    public void onResume() {
        AdLog.debug(TAG, "onResume ->");
    }

    @Override
    public void onPause() {
        AdLog.debug(TAG, "onPause ->");
    }

    @Override
    public void onDestroy() {
        AdLog.debug(TAG, "onDestroy ->");

        destroyed = true;
        // requesting is cleared so that a later showRewardAd can fetch again even if no callback
        // arrived.
        requesting = false;

        if (rewardedVideoAd != null) {
            rewardedVideoAd.destroy();
            rewardedVideoAd = null;
        }
        listener = null;
        removeCustomView();
    }

    /**
     * The fields are assigned before fetchRewardAd because its early returns call listener and the
     * callbacks read context, placement and config. destroyed is reset so that a load success
     * after an earlier onDestroy can show the ad again.
     */
    public void showRewardAd(Activity activity, String placement, AdConfigData adConfig, JJAdManager.AdInteractionListener listener, boolean muted) {
        AdLog.debug(TAG, "showRewardAd ->");

        this.context = activity;
        this.placement = placement;
        this.config = adConfig;
        this.listener = listener;

        this.pendingReward = false;
        this.completed = false;
        destroyed = false;

        fetchRewardAd(activity, adConfig, muted);
    }

    /**
     * 激励视频广告 加载方法
     */
    private void fetchRewardAd(final Activity activity, final AdConfigData adConfig, boolean muted) {
        AdLog.debug(TAG, "fetchRewardAd ->");
        // The network check comes first, so an offline call reports onAdError(0, ...) even while a
        // request is in flight; none of the early returns calls AdReporter or sets requesting.
        if (!NetworkUtils.isNetworkAvailable(activity)) {
            AdLog.debug(TAG, "fetchRewardAd -> net disconnect");
            if (listener != null) {
                listener.onAdError(0, "network disconnect!", adConfig);
            }
            return;
        }
        // A call while a request is in flight returns silently, without any listener call.
        if (requesting) {
            AdLog.debug(TAG, "ad is requesting.");
            return;
        }
        if (JJAdManager.isDestroy(activity)) {
            String errMsg = "isDestory";
            if (listener != null) {
                listener.onAdError(0, errMsg, adConfig);
            }
            return;
        }
        requesting = true;

        //开始请求计时
        markRequestStart();

        HashMap<String, Object> options = new HashMap<>();

        // The request is reported before the SDK ad exists, so each fetch that passes the checks
        // yields exactly one request report.
        AdReporter.reportRequest(activity, adConfig, placement, 3);
        // Each fetch replaces rewardedVideoAd; callbacks act on the field, not on the instance
        // they were registered with.
        rewardedVideoAd = new WindRewardedVideoAd(activity, new WindRewardAdRequest(adConfig.partnerPosId, null, options));
        rewardedVideoAd.setWindRewardedVideoAdListener(new WindRewardedVideoAdListener() {
            @Override
            public void onVideoAdLoadSuccess(final String placementId) {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        AdLog.debug(TAG, "onVideoAdLoadSuccess");
                        // Here requesting is cleared on the main thread inside the posted task, so
                        // a new fetch stays blocked until this task runs.
                        requesting = false;
                        AdReporter.reportLoadResult(context, config, placement, true, 0, "succ", getRequestCost());
                        if (listener != null) {
                            listener.onAdLoaded(adConfig);
                        }
                        // The load is still reported and onAdLoaded still fires after onDestroy,
                        // but the ad is not shown.
                        if (destroyed) {
                            return;
                        }

                        HashMap<String, String> oReward = new HashMap<>();
                        try {
                            if (rewardedVideoAd != null && rewardedVideoAd.isReady()) {
                                rewardedVideoAd.show(activity, oReward);
                                // The 10 s window timer starts only when show is actually called;
                                // if the ad is not ready, nothing is shown and no timer runs.
                                showCustomView();
                            }
                        } catch (Exception e) {
                            // If show throws, showCustomView is skipped and the error is only
                            // logged.
                            AdLog.debug(TAG, "onVideoAdLoadSuccess play error=" + e.getMessage());

                        }
                    }
                });
            }

            @Override
            public void onVideoAdPreLoadSuccess(final String placementId) {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        // Preload success only clears requesting; reporting and playback wait for
                        // onVideoAdLoadSuccess.
                        requesting = false;
                        AdLog.debug(TAG, "onVideoAdPreLoadSuccess");
                    }
                });
            }

            /**
             * 激励视频请求广告失败  --  广告物料返回失败
             */
            @Override
            public void onVideoAdLoadError(final WindAdError windAdError, final String placementId) {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        AdLog.debug(TAG, "onVideoAdLoadError() called with: error = [" + windAdError + "], placementId = [" + placementId + "]");
                        requesting = false;
                        if (listener != null) {
                            // The listener hears the SDK error before the failed load is reported,
                            // with the error code as an int.
                            listener.onAdError(windAdError.getErrorCode(), windAdError.getMessage(), adConfig);
                        }
                        AdReporter.reportLoadResult(context, config, placement, false, windAdError.getErrorCode(), windAdError.getMessage(), getRequestCost());
                    }
                });
            }

            @Override
            public void onVideoAdPreLoadFail(final String placementId) {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        AdLog.debug(TAG, "onVideoAdPreLoadFail");
                        // The listener gets 100000 as an int and the report gets it as the string
                        // "100000".
                        removeCustomView();
                        requesting = false;
                        if (listener != null) {
                            listener.onAdError(100000, "onVideoAdPreLoadFail", adConfig);
                        }
                        AdReporter.reportLoadResult(context, config, placement, false, "100000", "onVideoAdPreLoadFail", getRequestCost());
                    }
                });
            }

            @Override
            public void onVideoAdPlayStart(final String placementId) {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        AdLog.debug(TAG, "onVideoAdPlayStart");
                        // Play start cancels the window timer. With show at 0 s and play start at
                        // 3 s, the queued message is removed and the window never appears; if play
                        // start never comes, the window opens at 10 s.
                        removeCustomView();
                        requesting = false;
                        AdReporter.markShowStart();
                        AdReporter.reportExposure(context, config, placement);
                        if (listener != null) {
                            listener.onAdStart();
                        }
                    }
                });
            }

            @Override
            public void onVideoAdPlayEnd(final String placementId) {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        AdLog.debug(TAG, "onVideoAdPlayEnd");
                        if (listener != null) {
                            listener.onAdVideoComplete();
                        }
                        // Play end is reported with 1, and close is reported with 2 in the same
                        // reportVideo call.
                        AdReporter.reportVideo(context, config, placement, 1);
                    }
                });
            }

            @Override
            public void onVideoAdPlayError(final WindAdError windAdError, final String placementId) {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        // A play error only removes the window and clears requesting; the listener
                        // is not told, and nothing is reported.
                        removeCustomView();
                        AdLog.debug(TAG, "onVideoAdPlayError() called with: error = [" + windAdError + "], placementId = [" + placementId + "]");
                        requesting = false;
                    }
                });
            }

            @Override
            public void onVideoAdClicked(final String placementId) {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        AdLog.debug(TAG, "onVideoAdClicked");
                        // The click is reported before the listener's onAdClick.
                        AdReporter.reportClick(context, config, placement);
                        if (listener != null) {
                            listener.onAdClick();
                        }
                    }
                });
            }

            @Override
            public void onVideoAdClosed(final WindRewardInfo windRewardInfo, final String placementId) {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        AdLog.debug(TAG, "onVideoAdClosed..info=" + windRewardInfo);
                        // A completed reward is passed on as onRewardVerify, and it always comes
                        // before onAdClosed. windRewardInfo is used without a null check.
                        if (windRewardInfo.isComplete() && listener != null) {
                            listener.onRewardVerify();
                        }
                        if (listener != null) {
                            listener.onAdClosed();
                        }
                        // The close report follows both listener calls.
                        AdReporter.reportVideo(context, config, placement, 2);
                    }
                });

            }


        });

        // The listener is attached before loadAd starts the request, so no callback is lost.
        if (rewardedVideoAd != null) {
            rewardedVideoAd.loadAd();
        }

        AdLog.debug(TAG, " load ->");
    }
}
