// Stand-in for the GroMore mediation SDK (com.bytedance.msdk): no ad network; see stubs.ads.StandInAd.
package com.bytedance.msdk.api;

import stubs.ads.StandInAd;

/** The dislike choice of an ad: showing it picks the first reason. */
public class TTAdDislike {
    private TTDislikeCallback callback;

    public void setDislikeCallback(TTDislikeCallback callback) {
        this.callback = callback;
    }

    /**
     * No dialog here: reason 0 is always picked, unlike the real SDK.
     */
    public void showDislikeDialog() {
        if (callback != null) {
            callback.onShow();
            StandInAd.post(new Runnable() {
                @Override
                public void run() {
                    callback.onSelected(0, "Not interested");
                }
            });
        }
    }
}
