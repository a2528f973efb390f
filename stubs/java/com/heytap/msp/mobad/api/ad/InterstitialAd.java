// Stand-in for the OPPO (heytap) ad SDK (com.heytap.msp.mobad.api): no ad network; see stubs.ads.StandInAd.
package com.heytap.msp.mobad.api.ad;

import android.app.Activity;

import com.heytap.msp.mobad.api.MobAdManager;
import com.heytap.msp.mobad.api.listener.IInterstitialAdListener;
import com.heytap.msp.mobad.api.params.NativeAdError;

import stubs.ads.StandInAd;

/** An interstitial shown over the activity once it is ready; its close control closes it. */
public class InterstitialAd {
    private final Activity activity;
    private final String posId;
    private IInterstitialAdListener listener;
    private boolean ready;
    private boolean destroyed;

    public InterstitialAd(Activity activity, String posId) {
        this.activity = activity;
        this.posId = posId;
    }

    public void setAdListener(IInterstitialAdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        StandInAd.post(new Runnable() {
            @Override
            public void run() {
                if (destroyed || listener == null) {
                    return;
                }
                // This stub makes no network request here; the ad is ready as soon as the SDK has
                // an app id and the pos id is not empty.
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
        if (!ready || destroyed || listener == null) {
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
