// Stand-in for the Pangle ad SDK (com.bytedance.sdk.openadsdk): no ad network; see stubs.ads.StandInAd.
package com.bytedance.sdk.openadsdk;

import android.app.Activity;

import java.util.function.LongConsumer;

import stubs.ads.StandInAd;

/**
 * A reward video: shown over the activity, it plays for a few seconds (see StandInAd.showRewardVideo):
 * at its end complete and reward verified; a tap is a bar click; its close control closes it. Each ad
 * shows once.
 */
public class TTRewardVideoAd {
    private final AdSlot slot;
    private RewardAdInteractionListener listener;
    private boolean shown;

    TTRewardVideoAd(AdSlot slot) {
        this.slot = slot;
    }

    /** 0: a plain reward video. */
    public int getRewardVideoAdType() {
        return 0;
    }

    public void setRewardAdInteractionListener(RewardAdInteractionListener listener) {
        this.listener = listener;
    }

    public void setRewardPlayAgainInteractionListener(RewardAdInteractionListener listener) {
    }

    public void setDownloadListener(TTAppDownloadListener listener) {
    }

    public void showRewardVideoAd(Activity activity, TTAdConstant.RitScenes scene, String customScene) {
        if (shown) {
            return;
        }
        shown = true;
        boolean ok = StandInAd.showRewardVideo(activity, StandInAd.title("TT", slot.getCodeId()), new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onAdShow();
                }
            }
        }, new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onAdVideoBarClick();
                }
            }
        }, new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onVideoComplete();
                    // The reward amount is always 0 here; the real SDK passes the amount set for
                    // the slot.
                    listener.onRewardVerify(true, 0, "", 0, "");
                }
            }
        }, new LongConsumer() {
            @Override
            public void accept(long playedMs) {
                if (listener != null) {
                    listener.onAdClose();
                }
            }
        });
        if (!ok && listener != null) {
            listener.onVideoError();
        }
    }

    public interface RewardAdInteractionListener {
        void onAdShow();

        void onAdVideoBarClick();

        void onAdClose();

        void onVideoComplete();

        void onVideoError();

        void onRewardVerify(boolean rewardVerify, int rewardAmount, String rewardName, int errorCode, String errorMsg);

        void onSkippedVideo();
    }
}
