package com.ximalaya.ting.android.adsdk.splash;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.ximalaya.ting.android.adsdk.bridge.model.AdDownUpPositionModel;
import com.ximalaya.ting.android.adsdk.external.fragment.IFragmentManager;
import com.ximalaya.ting.android.adsdk.model.FeedAd;
import com.ximalaya.ting.android.adsdk.model.report.ReportBuilderCallback;

/**
 * Wraps a possibly null delegate so components can call it without null checks. Calls are dropped
 * when there is no delegate, and getters return null.
 */
public final class ForwardingSplashController implements SplashController {
    private final SplashController delegate;
    private final ProgressListener progressListener;

    public ForwardingSplashController(SplashController delegate, ProgressListener listener) {
        this.delegate = delegate;
        progressListener = listener;
    }

    @Override
    public final void onStart() {
        if (delegate != null) {
            delegate.onStart();
        }
    }

    @Override
    public final boolean isAdShowing() {
        if (delegate != null) {
            return delegate.isAdShowing();
        }
        return false;
    }

    @Override
    public final void onEnd() {
        if (delegate != null) {
            delegate.onEnd();
        }
    }

    @Override
    public final void hideAd() {
        if (hintView != null) {
            hintView.setVisibility(View.GONE);
        }
        if (delegate != null) {
            delegate.hideAd();
        }
    }

    private View hintView;

    /** The hint that a component shows over the ad; it goes with the ad when the ad is hidden. */
    public final void bindHintView(View hintView) {
        this.hintView = hintView;
    }

    @Override
    public final IFragmentManager getFragmentManager() {
        // Exceptions from the delegate are printed and turned into null.
        try {
            if (delegate != null) {
                return delegate.getFragmentManager();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public final Activity getActivity() {
        if (delegate != null) {
            return delegate.getActivity();
        }
        return null;
    }

    @Override
    public final void onResume() {
        if (delegate != null) {
            delegate.onResume();
        }
    }

    @Override
    public final int[] getLocation() {
        if (delegate != null) {
            return delegate.getLocation();
        }
        return null;
    }

    @Override
    public final void onPause() {
        if (delegate != null) {
            delegate.onPause();
        }
    }

    @Override
    public final void onStop() {
        if (delegate != null) {
            delegate.onStop();
        }
    }

    @Override
    public final void onDestroy() {
        if (delegate != null) {
            delegate.onDestroy();
        }
    }

    @Override
    public final ViewGroup getRootLayout() {
        if (delegate != null) {
            return delegate.getRootLayout();
        }
        return null;
    }

    @Override
    public final ViewGroup getContainer() {
        if (delegate != null) {
            return delegate.getContainer();
        }
        return null;
    }

    @Override
    public final void showPositionAnimation(
            AdDownUpPositionModel adDownUpPositionModel,
            boolean isUp,
            ReportBuilderCallback callback) {
        if (delegate != null) {
            delegate.showPositionAnimation(adDownUpPositionModel, isUp, callback);
        }
    }

    @Override
    public final void setInteractionEnabled(boolean isInteractionEnabled) {
        if (delegate != null) {
            delegate.setInteractionEnabled(isInteractionEnabled);
        }
    }

    /**
     * The listener is told first, then the delegate; either may be null.
     */
    @Override
    public final void updateProgress(int vSize) {
        if (progressListener != null) {
            progressListener.onProgress(vSize);
        }
        if (delegate != null) {
            delegate.updateProgress(vSize);
        }
    }

    @Override
    public final void setTimeLeft(int timeLeftSeconds) {
        if (delegate != null) {
            delegate.setTimeLeft(timeLeftSeconds);
        }
    }

    @Override
    public final void onAdLoaded(FeedAd adModel, SplashAdState splashAdState) {
        if (delegate != null) {
            delegate.onAdLoaded(adModel, splashAdState);
        }
    }

    @Override
    public final void setSkippable(boolean skippable) {
        if (delegate != null) {
            delegate.setSkippable(skippable);
        }
    }

    @Override
    public final void changeColor(String color) {
        if (delegate != null) {
            delegate.changeColor(color);
        }
    }

    @Override
    public final void addOverlayView(View overlayView) {
        if (delegate != null) {
            delegate.addOverlayView(overlayView);
        }
    }

    /**
     * Extra observer for updateProgress values, called before the delegate.
     */
    public static interface ProgressListener {
        void onProgress(int progressValue);
    }
}
