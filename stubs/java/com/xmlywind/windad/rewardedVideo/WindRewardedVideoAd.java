/*
 * Stand-in for the reward-video ad SDK (an ad service isn't rebuilt): a plain ad that loads at once
 * once the SDK is set up, and when shown "plays" to its end on the main thread, then closes with a
 * completed reward. Without set-up it fails to load, as an unconfigured SDK would.
 */
package com.xmlywind.windad.rewardedVideo;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.xmlywind.windad.WindAdError;
import com.xmlywind.windad.WindAds;

import java.util.HashMap;

public class WindRewardedVideoAd {
    private final Handler main = new Handler(Looper.getMainLooper());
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
        main.post(() -> {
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
        main.post(() -> {
            if (listener == null) return;
            listener.onVideoAdPlayStart(id);
            listener.onVideoAdPlayEnd(id);
            listener.onVideoAdClosed(new WindRewardInfo(true), id);
        });
    }
}
