// Stand-in for the Baidu mobads SDK (com.baidu.mobads.sdk.api): no ad network; see stubs.ads.StandInAd.
package com.baidu.mobads.sdk.api;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import stubs.ads.StandInAd;

/**
 * A splash: loadAndShow puts the slot's view into the container, which is shown for SHOW_MS and
 * then dismissed; its close control (skip) dismisses it at once.
 */
public class SplashAd {
    static final long SHOW_MS = 5000;

    private final Context context;
    private final String adPlaceId;
    private final SplashInteractionListener listener;
    private View view;
    private boolean done;
    private final Runnable timeOver = new Runnable() {
        @Override
        public void run() {
            dismiss();
        }
    };

    public SplashAd(Context context, String adPlaceId, SplashInteractionListener listener) {
        this.context = context;
        this.adPlaceId = adPlaceId;
        this.listener = listener;
    }

    public void loadAndShow(final ViewGroup container) {
        StandInAd.post(new Runnable() {
            @Override
            public void run() {
                if (done) {
                    return;
                }
                if (TextUtils.isEmpty(adPlaceId) || container == null) {
                    done = true;
                    listener.onAdFailed("no ad place id or container");
                    return;
                }
                listener.onADLoaded();
                // A local placeholder view stands in for the splash creative the SDK would fetch.
                view = StandInAd.view(context, StandInAd.title("Baidu", adPlaceId), -1, -1, new Runnable() {
                    @Override
                    public void run() {
                        listener.onAdPresent();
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
                container.addView(view);
            }
        });
    }

    private void dismiss() {
        if (!done) {
            done = true;
            StandInAd.cancel(timeOver);
            listener.onAdDismissed();
        }
    }

    public void destroy() {
        done = true;
        StandInAd.cancel(timeOver);
        if (view != null && view.getParent() != null) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
    }

    public interface SplashInteractionListener {
        void onADLoaded();

        void onAdFailed(String reason);

        void onAdPresent();

        void onAdClick();

        void onAdDismissed();
    }
}
