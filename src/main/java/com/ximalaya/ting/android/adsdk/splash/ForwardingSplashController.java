/*
 * Wraps a SplashController delegate that may be null. Each interface method forwards to the
 * delegate when there is one, and otherwise does nothing or returns false or null. Two calls add
 * behaviour of their own: setLogoAreaHeight first notifies an optional ProgressListener, and
 * hideAd first hides a bound hint view. getFragmentManager swallows exceptions from the delegate.
 */
package com.ximalaya.ting.android.adsdk.splash;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.ximalaya.ting.android.adsdk.bridge.model.AdDownUpPositionModel;
import com.ximalaya.ting.android.adsdk.external.fragment.IFragmentManager;
import com.ximalaya.ting.android.adsdk.model.FeedAd;
import com.ximalaya.ting.android.adsdk.model.report.ReportBuilderCallback;

public final class ForwardingSplashController implements SplashController {
    /**
     * May be null; every method checks it before forwarding.
     */
    private final SplashController delegate;
    /**
     * May be null. When set, it receives every setLogoAreaHeight value.
     */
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
        // Reports the ad as not showing when there is no delegate.
        if (delegate != null) {
            return delegate.isAdShowing();
        }
        return false;
    }

    @Override
    public final void restartAdCountDown() {
        if (delegate != null) {
            delegate.restartAdCountDown();
        }
    }

    @Override
    public final void hideAd() {
        // The hint is hidden even when there is no delegate, and before the delegate hides the ad.
        if (hintView != null) {
            hintView.setVisibility(View.GONE);
        }
        if (delegate != null) {
            delegate.hideAd();
        }
    }

    /**
     * Set only through bindHintView. While it is null, hideAd has no hint to hide.
     */
    private View hintView;

    /** The hint that a component shows over the ad; it goes with the ad when the ad is hidden. */
    public final void bindHintView(View hintView) {
        this.hintView = hintView;
    }

    @Override
    public final IFragmentManager getFragmentManager() {
        // Any exception from the delegate is printed and swallowed, so the caller gets null, just
        // as it would with no delegate.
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
    public final void skipAd() {
        if (delegate != null) {
            delegate.skipAd();
        }
    }

    @Override
    public final int[] getUnitZoomRect() {
        // Null without a delegate, so callers must handle a missing rect.
        if (delegate != null) {
            return delegate.getUnitZoomRect();
        }
        return null;
    }

    @Override
    public final void notifyUnitedAnimationBegin() {
        if (delegate != null) {
            delegate.notifyUnitedAnimationBegin();
        }
    }

    @Override
    public final void notifyUnitedAnimationEnd() {
        if (delegate != null) {
            delegate.notifyUnitedAnimationEnd();
        }
    }

    @Override
    public final void releaseViews() {
        if (delegate != null) {
            delegate.releaseViews();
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
    public final void handleClick(
            AdDownUpPositionModel adDownUpPositionModel,
            boolean downUp,
            ReportBuilderCallback callback) {
        if (delegate != null) {
            delegate.handleClick(adDownUpPositionModel, downUp, callback);
        }
    }

    @Override
    public final void setMarkViewsVisible(boolean visible) {
        if (delegate != null) {
            delegate.setMarkViewsVisible(visible);
        }
    }

    @Override
    public final void setLogoAreaHeight(int heightPx) {
        // The listener gets the value before the delegate, and both get the same pixel value. The
        // layout methods of BaseSplashAdComponent report their logo heights through here.
        if (progressListener != null) {
            progressListener.onProgress(heightPx);
        }
        if (delegate != null) {
            delegate.setLogoAreaHeight(heightPx);
        }
    }

    @Override
    public final void setSlideDistance(int distance) {
        if (delegate != null) {
            delegate.setSlideDistance(distance);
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
    public final void openHybridPage(String url) {
        if (delegate != null) {
            delegate.openHybridPage(url);
        }
    }

    @Override
    public final void interceptTouchesOver(View overlayView) {
        if (delegate != null) {
            delegate.interceptTouchesOver(overlayView);
        }
    }

    /**
     * Extra observer for setLogoAreaHeight values, called before the delegate.
     */
    public static interface ProgressListener {
        void onProgress(int progressValue);
    }
}
