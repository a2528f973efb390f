/*
 * Stand-in for the reward-video ad SDK (an ad service isn't rebuilt): a plain ad that loads at once
 * once the SDK is set up; shown, it plays full screen over the activity for a few seconds on the main
 * looper's clock (see stubs.ads.StandInAd.showRewardVideo), and its close control closes it with a
 * completed reward only when played to the end. Without set-up it fails to load, as an unconfigured
 * SDK would.
 */
package com.xmlywind.windad.rewardedVideo;

import android.app.Activity;

import com.xmlywind.windad.WindAdError;
import com.xmlywind.windad.WindAds;

import java.util.HashMap;

import stubs.ads.StandInAd;

public class WindRewardedVideoAd {
    private final WindRewardAdRequest request;
    private WindRewardedVideoAdListener listener;
    private boolean ready;

    public WindRewardedVideoAd(Activity activity, WindRewardAdRequest request) {
        this.request = request;
    }

    public void setWindRewardedVideoAdListener(WindRewardedVideoAdListener listener) {
        this.listener = listener;
    }

    public boolean isReady() {
        return ready;
    }

    public void loadAd() {
        final String id = request.getPlacementId();
        StandInAd.post(() -> {
            if (!WindAds.sharedAds().isStarted()) {
                if (listener != null) listener.onVideoAdLoadError(new WindAdError(600, "ad SDK not started"), id);
                return;
            }
            ready = true;
            if (listener != null) {
                listener.onVideoAdLoadSuccess(id);
                listener.onVideoAdPreLoadSuccess(id);
            }
        });
    }

    public void show(Activity activity, HashMap<String, String> options) {
        final String id = request.getPlacementId();
        if (!ready) {
            if (listener != null) listener.onVideoAdPlayError(new WindAdError(601, "no ad loaded"), id);
            return;
        }
        ready = false;
        boolean shown = StandInAd.showRewardVideo(activity, StandInAd.title("Wind", id),
                () -> { if (listener != null) listener.onVideoAdPlayStart(id); },
                () -> { if (listener != null) listener.onVideoAdClicked(id); },
                () -> { if (listener != null) listener.onVideoAdPlayEnd(id); },
                playedMs -> { if (listener != null) listener.onVideoAdClosed(new WindRewardInfo(playedMs >= StandInAd.REWARD_PLAY_MS), id); });
        if (!shown && listener != null) {
            listener.onVideoAdPlayError(new WindAdError(601, "no activity to show in"), id);
        }
    }
}
