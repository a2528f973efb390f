// Stand-in for the OPPO (heytap) ad SDK (com.heytap.msp.mobad.api): no ad network; see stubs.ads.StandInAd.
package com.heytap.msp.mobad.api.ad;

import android.app.Activity;

import com.heytap.msp.mobad.api.MobAdManager;
import com.heytap.msp.mobad.api.listener.IRewardVideoAdListener;
import com.heytap.msp.mobad.api.params.NativeAdError;
import com.heytap.msp.mobad.api.params.RewardVideoAdParams;

import java.util.function.LongConsumer;

import stubs.ads.StandInAd;

/**
 * A reward video shown over the activity once it is ready; it plays for a few seconds (see
 * StandInAd.showRewardVideo): at its end complete and rewarded; its close control closes it.
 */
public class RewardVideoAd {
    private final Activity activity;
    private final String posId;
    private final IRewardVideoAdListener listener;
    private boolean ready;
    private boolean destroyed;

    public RewardVideoAd(Activity activity, String posId, IRewardVideoAdListener listener) {
        this.activity = activity;
        this.posId = posId;
        this.listener = listener;
    }

    /**
     * The params, with their fetch timeout, are ignored here because nothing is fetched, so no
     * timeout can fire.
     */
    public void loadAd(RewardVideoAdParams params) {
        StandInAd.post(new Runnable() {
            @Override
            public void run() {
                if (destroyed) {
                    return;
                }
                NativeAdError error = MobAdManager.getInstance().checkLoad(posId);
                if (error != null) {
                    listener.onAdFailed(error.getCode(), error.getMsg());
                    return;
                }
                ready = true;
                listener.onAdSuccess();
            }
        });
    }

    public boolean isReady() {
        return ready && !destroyed;
    }

    public void showAd() {
        if (!isReady()) {
            return;
        }
        ready = false;
        boolean shown = StandInAd.showRewardVideo(activity, StandInAd.title("OPPO", posId), new Runnable() {
            @Override
            public void run() {
                listener.onVideoPlayStart();
            }
        }, new Runnable() {
            @Override
            public void run() {
                // A fixed 0 is passed as the click position, however much of the video has played.
                listener.onAdClick(0);
            }
        }, new Runnable() {
            @Override
            public void run() {
                listener.onVideoPlayComplete();
                listener.onReward();
            }
        }, new LongConsumer() {
            @Override
            public void accept(long playedMs) {
                listener.onVideoPlayClose(playedMs);
            }
        });
        if (!shown) {
            listener.onVideoPlayError("no activity to show in");
        }
    }

    public void destroyAd() {
        destroyed = true;
    }
}
