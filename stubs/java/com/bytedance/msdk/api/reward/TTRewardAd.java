// Stand-in for the GroMore mediation SDK (com.bytedance.msdk): no ad network; see stubs.ads.StandInAd.
package com.bytedance.msdk.api.reward;

import android.app.Activity;

import com.bytedance.msdk.api.AdError;
import com.bytedance.msdk.api.AdSlot;
import com.bytedance.msdk.api.TTMediationAdSdk;

import java.util.ArrayList;
import java.util.List;
import java.util.function.LongConsumer;

import stubs.ads.StandInAd;

/**
 * A reward video: shown over the activity once, it plays for a few seconds (see
 * StandInAd.showRewardVideo): at its end complete and the slot's reward verified; its close control closes it.
 */
public class TTRewardAd {
    private final Activity activity;
    private final String adUnitId;
    private final List<String> loadInfos = new ArrayList<>();
    private AdSlot slot;
    private boolean ready;
    private boolean destroyed;

    public TTRewardAd(Activity activity, String adUnitId) {
        this.activity = activity;
        this.adUnitId = adUnitId;
    }

    public void loadRewardAd(final AdSlot slot, final TTRewardedAdLoadCallback callback) {
        this.slot = slot;
        StandInAd.post(new Runnable() {
            @Override
            public void run() {
                if (destroyed) {
                    return;
                }
                AdError error = TTMediationAdSdk.checkReady(adUnitId);
                loadInfos.add(adUnitId + ":" + (error == null ? "loaded" : error.message));
                if (error != null) {
                    callback.onRewardVideoLoadFail(error);
                    return;
                }
                ready = true;
                callback.onRewardVideoAdLoad();
                callback.onRewardVideoCached();
            }
        });
    }

    public boolean isReady() {
        return ready && !destroyed;
    }

    public void showRewardAd(Activity activity, final TTRewardedAdListener listener) {
        if (!isReady()) {
            listener.onRewardedAdShowFail(new AdError(AdError.ERROR_CODE_SHOW_FAIL, "not ready"));
            return;
        }
        ready = false;
        boolean shown = StandInAd.showRewardVideo(activity, StandInAd.title("GroMore", adUnitId), new Runnable() {
            @Override
            public void run() {
                listener.onRewardedAdShow();
            }
        }, new Runnable() {
            @Override
            public void run() {
                listener.onRewardClick();
            }
        }, new Runnable() {
            @Override
            public void run() {
                listener.onVideoComplete();
                // The reward is always verified here, with the slot's amount and name;
                // onSkippedVideo and onVideoError never come from this stub.
                listener.onRewardVerify(new RewardItem(true, slot.getRewardAmount(), slot.getRewardName()));
            }
        }, new LongConsumer() {
            @Override
            public void accept(long playedMs) {
                // The played time is ignored, so closing is reported the same whether or not the
                // video finished.
                listener.onRewardedAdClosed();
            }
        });
        if (!shown) {
            listener.onRewardedAdShowFail(new AdError(AdError.ERROR_CODE_SHOW_FAIL, "no activity to show in"));
        }
    }

    public List<String> getAdLoadInfoList() {
        return loadInfos;
    }

    /**
     * These getters give fixed values and the unit id here, not the values of the network that
     * filled the ad.
     */
    public int getAdNetworkPlatformId() {
        return 0;
    }

    public String getAdNetworkRitId() {
        return adUnitId;
    }

    public String getPreEcpm() {
        return "0";
    }

    public void destroy() {
        destroyed = true;
    }
}
