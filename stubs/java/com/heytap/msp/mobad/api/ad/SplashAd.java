// Stand-in for the OPPO (heytap) ad SDK (com.heytap.msp.mobad.api): no ad network; see stubs.ads.StandInAd.
package com.heytap.msp.mobad.api.ad;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.heytap.msp.mobad.api.MobAdManager;
import com.heytap.msp.mobad.api.listener.ISplashAdListener;
import com.heytap.msp.mobad.api.params.NativeAdError;
import com.heytap.msp.mobad.api.params.SplashAdParams;

import stubs.ads.StandInAd;

/**
 * A splash that loads once made and shows over the whole activity for SHOW_MS, then is dismissed;
 * its close control dismisses it at once.
 */
public class SplashAd {
    static final long SHOW_MS = 5000;

    private final Activity activity;
    private final String posId;
    private final ISplashAdListener listener;
    private View view;
    private boolean done;
    private final Runnable timeOver = new Runnable() {
        @Override
        public void run() {
            dismiss();
        }
    };

    /**
     * The params are ignored here, so no fetch timeout applies and no pre-load page is shown
     * before the splash.
     */
    public SplashAd(Activity activity, String posId, ISplashAdListener listener, SplashAdParams params) {
        this.activity = activity;
        this.posId = posId;
        this.listener = listener;
        StandInAd.post(new Runnable() {
            @Override
            public void run() {
                show();
            }
        });
    }

    private void show() {
        if (done) {
            return;
        }
        NativeAdError error = MobAdManager.getInstance().checkLoad(posId);
        if (error == null && activity.isFinishing()) {
            error = new NativeAdError(MobAdManager.ERROR_NOT_READY, "activity is finishing");
        }
        if (error != null) {
            done = true;
            listener.onAdFailed(error.getCode(), error.getMsg());
            return;
        }
        view = StandInAd.view(activity, StandInAd.title("OPPO", posId), -1, -1, new Runnable() {
            @Override
            public void run() {
                // The transport data is always an empty string, and this stub never calls the
                // no-argument onAdShow.
                listener.onAdShow("");
                StandInAd.postDelayed(timeOver, SHOW_MS);
            }
        }, new Runnable() {
            @Override
            public void run() {
                listener.onAdClick();
            }
        }, new Runnable() {
            @Override
            public void run() {
                dismiss();
            }
        });
        ((ViewGroup) activity.findViewById(android.R.id.content)).addView(view);
    }

    private void dismiss() {
        if (done) {
            return;
        }
        done = true;
        StandInAd.cancel(timeOver);
        removeView();
        listener.onAdDismissed();
    }

    private void removeView() {
        if (view != null && view.getParent() != null) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
    }

    public void destroyAd() {
        done = true;
        StandInAd.cancel(timeOver);
        removeView();
    }
}
