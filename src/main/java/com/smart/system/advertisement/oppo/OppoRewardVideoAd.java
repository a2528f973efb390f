/*
 * Loads a rewarded video through the SDK's RewardVideoAd and either shows it at once or only
 * reports it as loaded, depending on isShowQuikcly. A loading flag blocks overlapping requests
 * until a success, failure, reward, completion or close callback clears it. The rewarded and
 * video_completed flags are shared by the reward and completion callbacks, so only the first of
 * those two reports a close: reason 1 when completion comes first, 2 when reward comes first. A
 * user close always reports reason 6. Events also go to the caller's AdInteractionListener, and
 * onDestroy releases the SDK ad.
 */
package com.smart.system.advertisement.oppo;

import android.app.Activity;

import com.heytap.msp.mobad.api.ad.RewardVideoAd;
import com.heytap.msp.mobad.api.listener.IRewardVideoAdListener;
import com.heytap.msp.mobad.api.params.RewardVideoAdParams;
import com.smart.system.advertisement.AdProvider;
import com.smart.system.advertisement.JJAdManager;
import com.smart.system.advertisement.config.AdConfigData;
import com.smart.system.advertisement.config.AdConfigParser;
import com.smart.system.advertisement.log.AdLog;
import com.smart.system.advertisement.report.AdReporter;

/**
 * OPPO激励视频广告
 */
public class OppoRewardVideoAd extends AdProvider{

    private RewardVideoAd rewardAd;
    /**
     * Set by the reward callback and by user close; the completion callback reads it to decide
     * whether a close still needs reporting.
     */
    private boolean rewarded = false;
    /**
     * Set on video completion; the reward callback reads it for the same decision.
     */
    private boolean video_completed = false;
    /**
     * True from the start of a request until a callback clears it; while true, showRewardAd
     * returns without doing anything.
     */
    private boolean loading = false;

    /**
     * 显示OPPO激励视频广告
     *
     * @param activity              上下文
     * @param posId                 广告位ID
     * @param config                广告配置信息
     * @param rewardAdInteractionListener 激励视频播放过程监听
     * @param isShowQuikcly         是否立即加载并展现广告
     */
    public void showRewardAd(final Activity activity, final String posId, final AdConfigData config,
                             final JJAdManager.AdInteractionListener rewardAdInteractionListener, final boolean isShowQuikcly) {

        AdLog.debug("OppoRewardVideoAd", "showRewardAd ->isShowQuikcly" + isShowQuikcly);

        // A call made during an outstanding request is dropped silently, and the listener receives
        // neither an error nor a load event.
        if (loading) {
            AdLog.debug("OppoRewardVideoAd", "ad is requesting.");
            return;
        }

        // This check comes after the loading guard, so onAdError(0, "isDestory") is sent only when
        // no request is pending; loading stays false on this path.
        if (JJAdManager.isDestroy(activity)) {
            if (rewardAdInteractionListener != null) {
                rewardAdInteractionListener.onAdError(0, "isDestory", config);
            }
            return;
        }

        loading = true;
        markRequestStart();

        // Request type 1 marks load-only and 3 marks show-immediately; the same split picks the
        // reportLoadResult variant on success and failure.
        if (!isShowQuikcly) {
            AdReporter.reportRequest(activity, config, posId, 1);
        } else {
            AdReporter.reportRequest(activity, config, posId, 3);
        }

        rewardAd = new RewardVideoAd(activity, config.partnerPosId, new IRewardVideoAdListener() {
            @Override
            public void onAdSuccess() {
                AdLog.debug("OppoRewardVideoAd", "onAdSuccess ->");
                loading = false;
                if (!isShowQuikcly) {
                    // The load-only path uses the longer overload with string code "0" and the
                    // extra arguments true and 1; the show path passes int 0.
                    AdReporter.reportLoadResult(activity, config, posId, true, "0", "success", getRequestCost(), true, 1);
                } else {
                    AdReporter.reportLoadResult(activity, config, posId, true, 0, "success", getRequestCost());
                }
                if (rewardAdInteractionListener != null) {
                    rewardAdInteractionListener.onAdLoaded(config);
                }
                // In load-only mode nothing here calls showAd, so the video is only cached by the
                // SDK; isReady keeps showAd from running before the video is available.
                if (isShowQuikcly) {
                    //如果已经缓存了广告，则展现之
                    if (rewardAd.isReady()) {
                        rewardAd.showAd();
                    }
                }
            }

            @Override
            public void onAdFailed(String s) {
            }

            @Override
            public void onAdFailed(int code, String message) {
                // loading is cleared before the listener is called, so the listener can start a
                // new request from inside onAdError.
                loading = false;
                if (rewardAdInteractionListener != null) {
                    rewardAdInteractionListener.onAdError(code, message, config);
                }
                if (!isShowQuikcly) {
                    AdReporter.reportLoadResult(activity, config, posId, false, String.valueOf(code), message, getRequestCost(), true, 1);
                } else {
                    AdReporter.reportLoadResult(activity, config, posId, false, String.valueOf(code), message, getRequestCost());
                }
            }

            @Override
            public void onAdClick(long l) {
            }

            @Override
            public void onReward(Object... rewardVerify) {
                AdLog.debug("OppoRewardVideoAd", "onRewardVerify -> rewardVerify= ");

                if (rewardAdInteractionListener != null) {
                    rewardAdInteractionListener.onRewardVerify();
                }

                // The listener gets onAdClosed at reward time, and onVideoPlayClose calls it again
                // if the user closes later.
                rewarded = true;
                loading = false;
                if (rewardAdInteractionListener != null)
                    rewardAdInteractionListener.onAdClosed();
                // Trace: reward then completion reports one close with reason 2 here, and
                // completion only logs; completion then reward reports reason 1 there, and this
                // branch only logs.
                if (video_completed) {
                    AdLog.debug("OppoRewardVideoAd", "no statistical 1");
                } else {
                    //视频未播放完毕时上报
                    AdReporter.reportClose(activity, config, posId, 2);
                }
            }

            @Override
            public void onVideoPlayError(String msg) {
                AdLog.debug("OppoRewardVideoAd", "onVideoPlayError ->");
            }

            @Override
            public void onVideoPlayStart() {
                // Exposure is tied to the start of playback, with markShowStart called just before
                // the exposure report.
                AdReporter.markShowStart();
                AdReporter.reportExposure(activity, config, posId);
                if (rewardAdInteractionListener != null)
                    rewardAdInteractionListener.onAdStart();
            }

            @Override
            public void onVideoPlayComplete() {
                AdLog.debug("OppoRewardVideoAd", "onVideoComplete ->");
                video_completed = true;
                loading = false;
                if (rewardAdInteractionListener != null)
                    rewardAdInteractionListener.onAdVideoComplete();
                if (rewarded) {
                    AdLog.debug("OppoRewardVideoAd", "no statistical 2");
                } else {
                    AdReporter.reportClose(activity, config, posId, 1);
                }
            }

            @Override
            public void onVideoPlayClose(long l) {
                AdLog.debug("OppoRewardVideoAd", "onVideoPlayClose ->");
                // Setting rewarded here means a completion arriving after the close reports no
                // further close.
                rewarded = true;
                loading = false;
                if (rewardAdInteractionListener != null)
                    rewardAdInteractionListener.onAdClosed();
                AdReporter.reportClose(activity,config,posId, 6);
            }

            @Override
            public void onLandingPageOpen() {
                AdLog.debug("OppoRewardVideoAd", "onLandingPageOpen ->");
            }

            @Override
            public void onLandingPageClose() {
                AdLog.debug("OppoRewardVideoAd", "onLandingPageClose ->");
            }

        });
        // The fetch timeout comes from the shared AdConfigParser.fetchTimeout, the same value the
        // splash loader uses.
        RewardVideoAdParams rewardVideoAdParams = new RewardVideoAdParams
                .Builder()
                .setFetchTimeout(AdConfigParser.fetchTimeout)
                .build();
        rewardAd.loadAd(rewardVideoAdParams);
    }

    @Override
    public void onResume() {
        //页面恢复
    }

    @Override
    public void onPause() {
        //页面暂停
    }

    @Override
    public void onDestroy() {
        //页面销毁
        if (rewardAd != null) {
            // Only the most recent SDK ad is released; the loading, rewarded and video_completed
            // flags are left unchanged.
            rewardAd.destroyAd();
        }
    }
}
