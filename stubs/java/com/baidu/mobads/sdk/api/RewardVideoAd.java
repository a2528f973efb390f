// Stand-in for the Baidu mobads SDK (com.baidu.mobads.sdk.api): no ad network; see stubs.ads.StandInAd.
package com.baidu.mobads.sdk.api;

import android.content.Context;
import android.text.TextUtils;

import java.util.function.LongConsumer;

import stubs.ads.StandInAd;

/**
 * A reward video: load makes it ready; show puts a full-screen view over the activity that plays for a
 * few seconds (see StandInAd.showRewardVideo): at its end completion and reward; its close control
 * closes with the share played. Without an activity it can't show.
 */
public class RewardVideoAd {
    private final Context context;
    private final String adPlaceId;
    private final RewardVideoAdListener listener;
    private boolean ready;

    public RewardVideoAd(Context context, String adPlaceId, RewardVideoAdListener listener, boolean useSurfaceView) {
        this.context = context;
        this.adPlaceId = adPlaceId;
        this.listener = listener;
    }

    public void load() {
        StandInAd.post(new Runnable() {
            @Override
            public void run() {
                if (TextUtils.isEmpty(adPlaceId)) {
                    listener.onAdFailed("no ad place id");
                    return;
                }
                // Ready at once with no video fetched; the download success that follows reports
                // no download.
                ready = true;
                listener.onAdLoaded();
                listener.onVideoDownloadSuccess();
            }
        });
    }

    public boolean isReady() {
        return ready;
    }

    public void show() {
        if (!ready) {
            return;
        }
        ready = false;
        boolean shown = StandInAd.showRewardVideo(context, StandInAd.title("Baidu", adPlaceId), new Runnable() {
            @Override
            public void run() {
                listener.onAdShow();
            }
        }, new Runnable() {
            @Override
            public void run() {
                listener.onAdClick();
            }
        }, new Runnable() {
            @Override
            public void run() {
                listener.playCompletion();
                listener.onRewardVerify(true);
            }
        }, new LongConsumer() {
            @Override
            public void accept(long playedMs) {
                listener.onAdClose(playedMs / (float) StandInAd.REWARD_PLAY_MS);
            }
        });
        if (!shown) {
            listener.onAdFailed("no activity to show in");
        }
    }

    public interface RewardVideoAdListener {
        void onAdShow();

        void onAdClick();

        void onAdClose(float playScale);

        void onAdFailed(String reason);

        void onVideoDownloadSuccess();

        void onVideoDownloadFailed();

        void playCompletion();

        void onAdSkip(float playScale);

        void onRewardVerify(boolean rewardVerify);

        void onAdLoaded();
    }
}
