// Stand-in for the OPPO (heytap) ad SDK (com.heytap.msp.mobad.api): no ad network; see stubs.ads.StandInAd.
package com.heytap.msp.mobad.api.ad;

import android.app.Activity;

import com.heytap.msp.mobad.api.MobAdManager;
import com.heytap.msp.mobad.api.listener.IInterstitialVideoAdListener;
import com.heytap.msp.mobad.api.params.NativeAdError;

import stubs.ads.StandInAd;

/** A video interstitial shown over the activity once it is ready; its close control ends the (instant) play. */
public class InterstitialVideoAd {
    private final Activity activity;
    private final String posId;
    private final IInterstitialVideoAdListener listener;
    private boolean ready;
    private boolean destroyed;

    public InterstitialVideoAd(Activity activity, String posId, IInterstitialVideoAdListener listener) {
        this.activity = activity;
        this.posId = posId;
        this.listener = listener;
    }

    public void loadAd() {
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
                listener.onAdReady();
            }
        });
    }

    public void showAd() {
        if (!ready || destroyed) {
            return;
        }
        ready = false;
        boolean shown = StandInAd.showFullScreen(activity, StandInAd.title("OPPO", posId), new Runnable() {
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
                listener.onVideoPlayComplete();
                listener.onAdClose();
            }
        });
        if (!shown) {
            listener.onAdFailed(MobAdManager.ERROR_NOT_READY, "no activity to show in");
        }
    }

    public void destroyAd() {
        destroyed = true;
    }
}
