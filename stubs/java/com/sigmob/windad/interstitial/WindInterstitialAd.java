// Stand-in for the Sigmob ad SDK (com.sigmob.windad): no ad network; see stubs.ads.StandInAd.
package com.sigmob.windad.interstitial;

import android.app.Activity;

import com.sigmob.windad.WindAdError;
import com.sigmob.windad.WindAds;

import java.util.HashMap;

import stubs.ads.StandInAd;

/** An interstitial shown over the activity once; its close control ends the play and closes it. */
public class WindInterstitialAd {
    private final Activity activity;
    private final WindInterstitialAdRequest request;
    private WindInterstitialAdListener listener;
    private boolean ready;
    private boolean destroyed;

    public WindInterstitialAd(Activity activity, WindInterstitialAdRequest request) {
        this.activity = activity;
        this.request = request;
    }

    public void setWindInterstitialAdListener(WindInterstitialAdListener listener) {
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
                    listener.onInterstitialAdPreLoadFail(id);
                    listener.onInterstitialAdLoadError(error, id);
                    return;
                }
                ready = true;
                listener.onInterstitialAdPreLoadSuccess(id);
                listener.onInterstitialAdLoadSuccess(id);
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
                listener.onInterstitialAdPlayError(new WindAdError(WindAdError.ERROR_NOT_READY, "not ready"), id);
            }
            return;
        }
        ready = false;
        boolean shown = StandInAd.showFullScreen(activity, StandInAd.title("Sigmob", id), new Runnable() {
            @Override
            public void run() {
                listener.onInterstitialAdPlayStart(id);
            }
        }, new Runnable() {
            @Override
            public void run() {
                listener.onInterstitialAdClicked(id);
            }
        }, new Runnable() {
            @Override
            public void run() {
                listener.onInterstitialAdPlayEnd(id);
                listener.onInterstitialAdClosed(id);
            }
        });
        if (!shown) {
            listener.onInterstitialAdPlayError(new WindAdError(WindAdError.ERROR_NOT_READY, "no activity to show in"), id);
        }
    }

    public void destroy() {
        destroyed = true;
    }
}
