// Stand-in for the GroMore mediation SDK (com.bytedance.msdk): no ad network; see stubs.ads.StandInAd.
package com.bytedance.msdk.api.interstitial;

import android.app.Activity;

import com.bytedance.msdk.api.AdError;
import com.bytedance.msdk.api.AdSlot;
import com.bytedance.msdk.api.TTMediationAdSdk;

import java.util.ArrayList;
import java.util.List;

import stubs.ads.StandInAd;

/** An interstitial: shown over the activity once; its close control closes it. */
public class TTInterstitialAd {
    private final Activity activity;
    private final String adUnitId;
    private final List<String> loadInfos = new ArrayList<>();
    private TTInterstitialAdListener listener;
    private boolean ready;
    private boolean destroyed;

    public TTInterstitialAd(Activity activity, String adUnitId) {
        this.activity = activity;
        this.adUnitId = adUnitId;
    }

    /**
     * The slot is ignored here; any slot loads the same local interstitial.
     */
    public void loadAd(AdSlot slot, final TTInterstitialAdLoadCallback callback) {
        StandInAd.post(new Runnable() {
            @Override
            public void run() {
                if (destroyed) {
                    return;
                }
                AdError error = TTMediationAdSdk.checkReady(adUnitId);
                loadInfos.add(adUnitId + ":" + (error == null ? "loaded" : error.message));
                if (error != null) {
                    callback.onInterstitialLoadFail(error);
                    return;
                }
                ready = true;
                callback.onInterstitialLoad();
            }
        });
    }

    public boolean isReady() {
        return ready && !destroyed;
    }

    public void setTTAdInterstitialListener(TTInterstitialAdListener listener) {
        this.listener = listener;
    }

    public void showAd(Activity activity) {
        if (!isReady()) {
            if (listener != null) {
                listener.onInterstitialShowFail(new AdError(AdError.ERROR_CODE_SHOW_FAIL, "not ready"));
            }
            return;
        }
        ready = false;
        // Only show, click and close are reported; onAdOpened and onAdLeftApplication are never
        // called in this stub.
        boolean shown = StandInAd.showFullScreen(activity, StandInAd.title("GroMore", adUnitId), new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onInterstitialShow();
                }
            }
        }, new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onInterstitialAdClick();
                }
            }
        }, new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onInterstitialClosed();
                }
            }
        });
        if (!shown && listener != null) {
            listener.onInterstitialShowFail(new AdError(AdError.ERROR_CODE_SHOW_FAIL, "no activity to show in"));
        }
    }

    public List<String> getAdLoadInfoList() {
        return loadInfos;
    }

    /**
     * These getters give a fixed platform id, a fixed eCPM and the GroMore unit id here, not the
     * values of the network that filled the ad.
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
