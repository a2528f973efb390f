// Stand-in for the Sigmob ad SDK (com.sigmob.windad): no ad network; see stubs.ads.StandInAd.
package com.sigmob.windad.Splash;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.sigmob.windad.WindAdError;
import com.sigmob.windad.WindAds;

import stubs.ads.StandInAd;

/**
 * A splash shown in the given container, or over the whole activity when there is none, for SHOW_MS;
 * its close control skips. Unless auto-hide is disabled, it takes its view away when it closes.
 */
public class WindSplashAD {
    static final long SHOW_MS = 5000;

    private final Activity activity;
    private final WindSplashAdRequest request;
    private final WindSplashADListener listener;
    private boolean ready;
    private boolean closed;
    private View view;
    private final Runnable timeOver = new Runnable() {
        @Override
        public void run() {
            close();
        }
    };

    public WindSplashAD(Activity activity, WindSplashAdRequest request, WindSplashADListener listener) {
        this.activity = activity;
        this.request = request;
        this.listener = listener;
        StandInAd.post(new Runnable() {
            @Override
            public void run() {
                load(false, null);
            }
        });
    }

    private void load(boolean show, ViewGroup container) {
        if (ready || closed) {
            if (show) {
                showAd(container);
            }
            return;
        }
        WindAdError error = WindAds.sharedAds().checkLoad(request.getPlacementId());
        if (error != null) {
            closed = true;
            listener.onSplashAdFailToLoad(error, request.getPlacementId());
            return;
        }
        ready = true;
        if (show) {
            showAd(container);
        } else {
            listener.onSplashAdSuccessLoad();
        }
    }

    public boolean isReady() {
        return ready && view == null && !closed;
    }

    public void loadAdAndShow(final ViewGroup container) {
        StandInAd.post(new Runnable() {
            @Override
            public void run() {
                load(true, container);
            }
        });
    }

    public void showAd(ViewGroup container) {
        if (!isReady()) {
            return;
        }
        ViewGroup target = container != null ? container : (ViewGroup) activity.findViewById(android.R.id.content);
        view = StandInAd.view(activity, StandInAd.title("Sigmob", request.getPlacementId()), -1, -1, new Runnable() {
            @Override
            public void run() {
                listener.onSplashAdSuccessPresent();
                StandInAd.postDelayed(timeOver, SHOW_MS);
            }
        }, new Runnable() {
            @Override
            public void run() {
                listener.onSplashAdClicked();
            }
        }, new Runnable() {
            @Override
            public void run() {
                close();
            }
        });
        target.addView(view);
    }

    private void close() {
        if (closed) {
            return;
        }
        closed = true;
        StandInAd.cancel(timeOver);
        if (!request.isDisableAutoHideAd() && view != null && view.getParent() != null) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        listener.onSplashClosed();
    }
}
