// Stand-in for the GroMore mediation SDK (com.bytedance.msdk): no ad network; see stubs.ads.StandInAd.
package com.bytedance.msdk.api.splash;

import android.app.Activity;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;

import com.bytedance.msdk.adapter.pangle.PangleNetworkRequestInfo;
import com.bytedance.msdk.api.AdError;
import com.bytedance.msdk.api.AdSlot;
import com.bytedance.msdk.api.TTMediationAdSdk;

import java.util.ArrayList;
import java.util.List;

import stubs.ads.StandInAd;

/**
 * A splash: showAd puts the slot's view into the container for SHOW_MS, then it is dismissed; its
 * close control skips. Before the SDK is initialized it can load only with a fallback Pangle request.
 * When it ends with a small-window listener set, the small window starts.
 */
public class TTSplashAd {
    static final long SHOW_MS = 5000;

    private final Activity activity;
    private final String adUnitId;
    private final List<String> loadInfos = new ArrayList<>();
    private TTSplashAdListener listener;
    private TTSplashMinWindowListener minWindowListener;
    private boolean loaded;
    private boolean ended;
    private boolean destroyed;
    private final Runnable timeOver = new Runnable() {
        @Override
        public void run() {
            end(false);
        }
    };

    public TTSplashAd(Activity activity, String adUnitId) {
        this.activity = activity;
        this.adUnitId = adUnitId;
    }

    public void setTTAdSplashListener(TTSplashAdListener listener) {
        this.listener = listener;
    }

    /**
     * timeoutMs is ignored here, so the load never times out.
     */
    public void loadAd(AdSlot slot, final PangleNetworkRequestInfo fallback, final TTSplashAdLoadCallback callback,
                       int timeoutMs) {
        StandInAd.post(new Runnable() {
            @Override
            public void run() {
                if (destroyed) {
                    return;
                }
                AdError error = TTMediationAdSdk.checkReady(adUnitId);
                // A not-initialized error is dropped whenever a fallback request is given; any
                // other error still fails the load.
                if (error != null && error.code == AdError.ERROR_CODE_NOT_INIT && fallback != null) {
                    error = null;
                }
                loadInfos.add(adUnitId + ":" + (error == null ? "loaded" : error.message));
                if (error != null) {
                    callback.onSplashAdLoadFail(error);
                    return;
                }
                loaded = true;
                callback.onSplashAdLoadSuccess();
            }
        });
    }

    public void showAd(ViewGroup container) {
        if (!loaded || destroyed || container == null) {
            if (listener != null) {
                listener.onAdShowFail(new AdError(AdError.ERROR_CODE_SHOW_FAIL, "not loaded"));
            }
            return;
        }
        View view = StandInAd.view(activity, StandInAd.title("GroMore", adUnitId), -1, -1, new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onAdShow();
                }
                // The SHOW_MS timer starts with onAdShow, so a view that is never shown is never
                // dismissed by time.
                StandInAd.postDelayed(timeOver, SHOW_MS);
            }
        }, new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onAdClicked();
                }
            }
        }, new Runnable() {
            @Override
            public void run() {
                end(true);
            }
        });
        container.addView(view);
    }

    private void end(boolean skipped) {
        if (ended || destroyed) {
            return;
        }
        ended = true;
        StandInAd.cancel(timeOver);
        if (minWindowListener != null) {
            minWindowListener.onMinWindowStart();
        }
        if (listener != null) {
            if (skipped) {
                listener.onAdSkip();
            } else {
                listener.onAdDismiss();
            }
        }
    }

    public void setMinWindowListener(TTSplashMinWindowListener listener) {
        this.minWindowListener = listener;
    }

    /** The host's small-window animation is done. */
    public void splashMinWindowAnimationFinish() {
        if (minWindowListener != null) {
            minWindowListener.onMinWindowPlayFinish();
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
        StandInAd.cancel(timeOver);
    }
}
