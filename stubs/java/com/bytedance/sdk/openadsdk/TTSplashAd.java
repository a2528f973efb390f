// Stand-in for the Pangle ad SDK (com.bytedance.sdk.openadsdk): no ad network; see stubs.ads.StandInAd.
package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.os.SystemClock;
import android.view.View;

import stubs.ads.StandInAd;

/**
 * A splash: its view shows the slot's title for SHOW_MS, then the time is over; its close control
 * skips. With a click-eye listener, the splash reports that it supports the small window and starts
 * that animation when it ends. Once the host's animation is done, the view is the small window: it
 * stays until its close control or a tap (the click) closes it, and only then does the listener hear
 * onSplashClickEyeAnimationFinish.
 */
public class TTSplashAd {
    static final long SHOW_MS = 5000;
    /** Size of the small window in dp. */
    private static final int[] CLICK_EYE_SIZE_DP = {100, 178};

    private final View view;
    private AdInteractionListener listener;
    private ISplashClickEyeListener clickEyeListener;
    private boolean ended;
    private boolean eyeShown;
    private final Runnable timeOver = new Runnable() {
        @Override
        public void run() {
            end(false);
        }
    };

    TTSplashAd(Context context, AdSlot slot) {
        view = StandInAd.view(context, StandInAd.title("TT", slot.getCodeId()), -1, -1, new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onAdShow(view, TTAdConstant.INTERACTION_TYPE_LANDING_PAGE);
                }
                StandInAd.postDelayed(timeOver, SHOW_MS);
            }
        }, new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onAdClicked(view, TTAdConstant.INTERACTION_TYPE_LANDING_PAGE);
                }
                closeEye();
            }
        }, new Runnable() {
            @Override
            public void run() {
                if (eyeShown) {
                    closeEye();
                } else {
                    end(true);
                }
            }
        });
    }

    public View getSplashView() {
        return view;
    }

    public void setSplashInteractionListener(AdInteractionListener listener) {
        this.listener = listener;
    }

    public void setSplashClickEyeListener(final ISplashClickEyeListener listener) {
        this.clickEyeListener = listener;
        if (listener != null) {
            StandInAd.post(new Runnable() {
                @Override
                public void run() {
                    listener.isSupportSplashClickEye(true);
                }
            });
        }
    }

    public int[] getSplashClickEyeSizeToDp() {
        return CLICK_EYE_SIZE_DP.clone();
    }

    /** The host's small-window animation is done: the view now is the small window. */
    public void splashClickEyeAnimationFinish() {
        eyeShown = true;
    }

    /** The small window is closed (its close control) or tapped. */
    private void closeEye() {
        if (eyeShown) {
            eyeShown = false;
            if (clickEyeListener != null) {
                clickEyeListener.onSplashClickEyeAnimationFinish();
            }
        }
    }

    private void end(boolean skipped) {
        if (ended) {
            return;
        }
        ended = true;
        StandInAd.cancel(timeOver);
        if (clickEyeListener != null) {
            clickEyeListener.onSplashClickEyeAnimationStart();
        }
        if (listener != null) {
            if (skipped) {
                listener.onAdSkip();
            } else {
                listener.onAdTimeOver();
            }
        }
    }

    public interface AdInteractionListener {
        void onAdClicked(View view, int type);

        void onAdShow(View view, int type);

        void onAdSkip();

        void onAdTimeOver();
    }
}
