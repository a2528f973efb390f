// Stand-in for the JD ad SDK (com.jd.ad.sdk): no ad network; see stubs.ads.StandInAd.
package com.jd.ad.sdk.imp;

import android.app.Activity;
import android.view.View;

import com.jd.ad.sdk.JadYunSdk;
import com.jd.ad.sdk.model.error.JadError;
import com.jd.ad.sdk.work.JadPlacementParams;

import stubs.ads.StandInAd;

/**
 * A template ad (banner or feed): loadAd loads and renders a view of the asked size (dp) naming the
 * placement, with a close control unless it is hidden.
 */
public abstract class JadTemplateAd {
    private final Activity activity;
    private final JadPlacementParams params;
    private final JadListener listener;
    private boolean destroyed;

    protected JadTemplateAd(Activity activity, JadPlacementParams params, JadListener listener) {
        this.activity = activity;
        this.params = params;
        this.listener = listener;
    }

    public void loadAd() {
        StandInAd.post(new Runnable() {
            @Override
            public void run() {
                if (destroyed) {
                    return;
                }
                // A load fails only when the SDK has no app id or the placement id is empty;
                // otherwise every load succeeds, and no-fill errors never occur.
                JadError error = JadYunSdk.checkLoad(params == null ? null : params.getPlacementId());
                if (error != null) {
                    listener.onAdLoadFailed(error.getCode(), error.getMessage());
                    return;
                }
                // Load success and render success come in the same posted task, so rendering here
                // never waits and never fails.
                listener.onAdLoadSuccess();
                int w = params.getWidth() > 0 ? StandInAd.dp(activity, params.getWidth()) : -1;
                int h = params.getHeight() > 0 ? StandInAd.dp(activity, params.getHeight()) : -2;
                View view = StandInAd.view(activity, StandInAd.title("JD", params.getPlacementId()), w, h,
                        new Runnable() {
                            @Override
                            public void run() {
                                if (!destroyed) {
                                    listener.onAdExposure();
                                }
                            }
                        }, new Runnable() {
                            @Override
                            public void run() {
                                listener.onAdClicked();
                            }
                        }, params.isCloseHide() ? null : new Runnable() {
                            @Override
                            public void run() {
                                listener.onAdDismissed();
                            }
                        });
                listener.onAdRenderSuccess(view);
            }
        });
    }

    public void destroy() {
        destroyed = true;
    }
}
