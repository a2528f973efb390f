// Stand-in for the Sigmob ad SDK (com.sigmob.windad): no ad network; see stubs.ads.StandInAd.
package com.sigmob.windad.rewardedVideo;

import android.app.Activity;

import com.sigmob.windad.WindAdError;
import com.sigmob.windad.WindAds;

import java.util.HashMap;
import java.util.function.LongConsumer;

import stubs.ads.StandInAd;

/**
 * A reward video shown over the activity once; it plays for a few seconds (see StandInAd.showRewardVideo),
 * and its close control closes it, complete only when played to the end.
 */
public class WindRewardedVideoAd {
    private final Activity activity;
    private final WindRewardAdRequest request;
    private WindRewardedVideoAdListener listener;
    private boolean ready;
    private boolean destroyed;

    public WindRewardedVideoAd(Activity activity, WindRewardAdRequest request) {
        this.activity = activity;
        this.request = request;
    }

    public void setWindRewardedVideoAdListener(WindRewardedVideoAdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        StandInAd.post(new Runnable() {
            @Override
            public void run() {
                if (destroyed || listener == null) {
                    return;
                }
                String id = request.getPlacementId();
                WindAdError error = WindAds.sharedAds().checkLoad(id);
                if (error != null) {
                    listener.onVideoAdPreLoadFail(id);
                    listener.onVideoAdLoadError(error, id);
                    return;
                }
                ready = true;
                listener.onVideoAdPreLoadSuccess(id);
                listener.onVideoAdLoadSuccess(id);
            }
        });
    }

    public boolean isReady() {
        return ready && !destroyed;
    }

    public void show(Activity activity, HashMap<String, String> options) {
        final String id = request.getPlacementId();
        if (!isReady()) {
            if (listener != null) {
                listener.onVideoAdPlayError(new WindAdError(WindAdError.ERROR_NOT_READY, "not ready"), id);
            }
            return;
        }
        ready = false;
        boolean shown = StandInAd.showRewardVideo(activity, StandInAd.title("Sigmob", id), new Runnable() {
            @Override
            public void run() {
                listener.onVideoAdPlayStart(id);
            }
        }, new Runnable() {
            @Override
            public void run() {
                listener.onVideoAdClicked(id);
            }
        }, new Runnable() {
            @Override
            public void run() {
                listener.onVideoAdPlayEnd(id);
            }
        }, new LongConsumer() {
            @Override
            public void accept(long playedMs) {
                listener.onVideoAdClosed(new WindRewardInfo(playedMs >= StandInAd.REWARD_PLAY_MS), id);
            }
        });
        if (!shown) {
            listener.onVideoAdPlayError(new WindAdError(WindAdError.ERROR_NOT_READY, "no activity to show in"), id);
        }
    }

    public void destroy() {
        destroyed = true;
    }
}
