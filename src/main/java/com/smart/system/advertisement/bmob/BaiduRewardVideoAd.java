/*
 * Loads and plays a Baidu rewarded video, acting as the listener of its own RewardVideoAd.
 * showRewardAd resets per-show state and calls fetchRewardAd, which either shows a ready ad or
 * builds a new RewardVideoAd and loads it. onVideoDownloadSuccess then reports the load and, when
 * autoShow is set, plays the ad. During playback, the SDK callbacks report exposure, clicks, close
 * and completion and forward them to the AdInteractionListener. A main-looper message shows a
 * custom window view 10 seconds after show() unless onAdShow, a failure or onDestroy cancels it
 * first.
 */
package com.smart.system.advertisement.bmob;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import androidx.annotation.NonNull;

import com.baidu.mobads.sdk.api.RewardVideoAd;
import com.smart.system.advertisement.AdProvider;
import com.smart.system.advertisement.JJAdManager;
import com.smart.system.advertisement.util.net.NetworkUtils;
import com.smart.system.advertisement.config.AdConfigData;
import com.smart.system.advertisement.log.AdLog;
import com.smart.system.advertisement.report.AdReporter;
import com.smart.system.advertisement.window.AdWindowManager;

public class BaiduRewardVideoAd extends AdProvider implements RewardVideoAd.RewardVideoAdListener {

    private static final String TAG = "BMobRewardAd";

    /**
     * Message id for the delayed custom-view display.
     */
    private static final int MSG_SHOW_CUSTOM_VIEW = 1000;

    private Context context;
    private AdConfigData adConfig;
    private String placeName;
    private JJAdManager.AdInteractionListener rewardListener;
    private int loadCount;
    /**
     * closeReported and playCompleted let close and completion share one video report per show.
     * Whichever callback comes first reports (close with 2, completion with 1), and the other
     * skips; showRewardAd resets both flags.
     */
    private boolean closeReported = false;
    private boolean playCompleted = false;
    /**
     * Set while a load is in flight; fetchRewardAd ignores new requests until a show, failure or
     * download callback clears it.
     */
    private boolean requesting = false;
    /**
     * False means preload only: the ad is loaded but not shown, and load reports use the extended
     * form with code 1.
     */
    private boolean autoShow = true;

    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(@NonNull Message msg) {
            if (msg.what == MSG_SHOW_CUSTOM_VIEW) {
                AdLog.debug(TAG, "MSG_SHOW_CUSTOM_VIEW ->");
                // Uses the stored context, which is whatever the last showRewardAd call passed.
                AdWindowManager.getInstance().showCustomView(context);
            }
        }
    };

    /**
     * Replaced by every new load in fetchRewardAd; a ready instance is reused by the next
     * auto-show call.
     */
    public RewardVideoAd rewardVideoAd;

    private void showAd(){
        if (rewardVideoAd != null) {
            rewardVideoAd.show();
            // For example, show() at t=0 queues the custom view for t=10 s, and an onAdShow at t=2
            // s cancels it.
            scheduleCustomView();
        }
    }

    private void scheduleCustomView() {
        AdLog.debug(TAG, "showCustomViewIfNeed ->");
        handler.sendEmptyMessageDelayed(MSG_SHOW_CUSTOM_VIEW,10 * 1000);
    }

    private void removeCustomView() {
        AdLog.debug(TAG, "removeCustomViewIfNeed ->");
        // Removes both a pending display and a view already on screen.
        handler.removeMessages(MSG_SHOW_CUSTOM_VIEW);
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
        if (rewardVideoAd != null) {
            rewardVideoAd = null;
        }
        rewardListener = null;
        // Also cancels a queued custom-view display, so it cannot appear after destruction.
        removeCustomView();
    }

    @Override
    public void onAdLoaded() {

    }

    @Override
    public void onAdShow() {
        AdLog.debug(TAG, "onAdShow ->");
        // Showing ends the request, so the next fetch can proceed.
        requesting = false;
        AdReporter.markShowStart();
        AdReporter.reportExposure(context,adConfig, placeName);
        if (rewardListener != null) {
            rewardListener.onAdStart();
        }
        // The ad is on screen, so the delayed custom view is cancelled or removed.
        removeCustomView();
    }

    @Override
    public void onAdClick() {
        AdLog.debug(TAG, "onAdClick ->");

        AdReporter.reportClick(context,adConfig,placeName);
        if(rewardListener != null){
            rewardListener.onAdClick();
        }
    }

    @Override
    public void onAdClose(float playScale) {
        //跳出
        AdLog.debug(TAG, "onAdClose -> " + playScale);
        closeReported = true;

        if(rewardListener != null) {
            rewardListener.onAdClosed();
        }

        // If playback completed first, playCompletion has already reported, so close only forwards
        // the event.
        if (playCompleted) {
            AdLog.debug(TAG, "no statistical close");
            return;
        }

        AdReporter.reportVideo(context,adConfig,placeName,2);
    }

    @Override
    public void onAdFailed(String reason) {
        AdLog.debug(TAG, "onAdFailed -> reason= " + reason);
          requesting = false;
        // Preload failures use the extended report with code 1; auto-show failures use the plain
        // form.
        if (!autoShow) {
            AdReporter.reportLoadResult(context,adConfig,placeName,false,
                String.valueOf(0),
                reason,getRequestCost(),true,1);
        } else {
            AdReporter.reportLoadResult(context,adConfig,placeName,false,
                String.valueOf(0),
                reason,getRequestCost());
        }

        if(rewardListener!=null){
            rewardListener.onAdError(0,reason,adConfig);
        }
        removeCustomView();
    }

    @Override
    public void onAdSkip(float playScale) {
        //点击跳过
        AdLog.debug(TAG, "onAdSkip ->");

    }

    @Override
    public void onRewardVerify(boolean rewardVerify) {
        //激励验证，广告奖励的发放状态
        AdLog.debug(TAG, "onRewardVerify ->" + rewardVerify);
        // A false verification is only logged; the listener hears nothing.
        if (rewardVerify) {
            if(rewardListener!=null){
                rewardListener.onRewardVerify();
            }
        }
    }

    @Override
    public void onVideoDownloadSuccess() {
        // 视频下载成功
        if (!autoShow) {
            AdReporter.reportLoadResult(context,adConfig,placeName,true,
                "0",
                "success",getRequestCost() ,true,1);
        } else {
            AdReporter.reportLoadResult(context,adConfig,placeName,true,0,
                "success",getRequestCost());
        }

        if (rewardListener != null) {
            rewardListener.onAdLoaded(adConfig);
        }

        // In preload mode the ad stays loaded until a later showRewardAd call with autoShow finds
        // it ready.
        if (autoShow) {
            showAd();
        }
        AdLog.debug(TAG, "onVideoDownloadSuccess -> isReady=" + (rewardVideoAd != null ? rewardVideoAd.isReady() : false));
        requesting = false;
    }


    @Override
    public void onVideoDownloadFailed() {
        // 视频下载失败
        AdLog.debug(TAG, "onVideoDownloadFailed -> ->");
        // Only the flag is reset; no report or listener call is made.
        requesting = false;
    }

    @Override
    public void playCompletion() {
        AdLog.debug(TAG, "playCompletion ->");
        playCompleted = true;
        if (rewardListener != null) {
            rewardListener.onAdVideoComplete();
        }
        if (closeReported) {
            AdLog.debug(TAG, "no statistical 2");
            return;
        }
        AdReporter.reportVideo(context,adConfig,placeName,1);
    }


    /**
     * Each call overwrites the stored context, placement, listener and mode, so callbacks from an
     * earlier load report with the latest values.
     */
    public void showRewardAd(Context context,
            String placeName,
            AdConfigData adConfigData,
            JJAdManager.AdInteractionListener rewardListener , boolean autoShow) {
        AdLog.debug(TAG, "showRewardAd ->");
        this.context = context;
        this.placeName = placeName;
        this.adConfig = adConfigData;
        this.rewardListener = rewardListener;
        closeReported = false;
        playCompleted = false;
        this.autoShow = autoShow;

        fetchRewardAd(context, adConfigData);
    }

    /**
     * 加载激励视频广告
     */
    private void fetchRewardAd(Context context,
            AdConfigData adConfigData) {

        AdLog.debug(TAG, "fetchRewardAd ->");

        // An offline request fails at once with code 0 and sends no request report.
        if (!NetworkUtils.isNetworkAvailable(context)) {
            AdLog.debug(TAG, "fetchRewardAd -> net disconnect");
            if (rewardListener != null) {
                rewardListener.onAdError(0,"network disconnect!",adConfigData);
            }
            return;
        }

        // The destroyed check applies only when context is an Activity.
        if (context instanceof Activity && JJAdManager.isDestroy((Activity)context)) {
            if (rewardListener != null) {
                rewardListener.onAdError(0,"isDestory",adConfigData);
            }
            return ;
        }

        // A call made during an in-flight load is dropped; its listener and mode are already
        // stored, so the running load reports to them.
        if (requesting) {
            AdLog.debug(TAG, "ad is requesting.");
            return;
        }

        requesting = true;
        loadCount = 0;

        // Request report code 1 for a preload and 3 for an auto-show.
        if (!autoShow) {
            AdReporter.reportRequest(context, adConfigData, placeName,1);
        } else {
            AdReporter.reportRequest(context,adConfigData,placeName, 3);
        }
        // A ready ad is shown without loading, while a preload call always starts a new load that
        // replaces any ready ad.
        if (autoShow && (rewardVideoAd != null && rewardVideoAd.isReady())) {
            //ad is loaded
            AdLog.debug(TAG, "showAd for ready");
            requesting = false;
            showAd();
            return;
        }

        markRequestStart();
        // The listener is this object, so every SDK callback lands in the methods above.
        rewardVideoAd = new RewardVideoAd(context, adConfigData.partnerPosId, this,true);
        rewardVideoAd.load();
        AdLog.debug(TAG, "bmob load & show ->");
    }
}
