// Stand-in for the JD ad SDK (com.jd.ad.sdk): no ad network; see stubs.ads.StandInAd.
package com.jd.ad.sdk;

import android.app.Activity;

import com.jd.ad.sdk.core.an.JadNativeAd;
import com.jd.ad.sdk.core.an.JadNativeAdCallback;
import com.jd.ad.sdk.model.JadNativeSlot;
import com.jd.ad.sdk.model.error.JadError;

import stubs.ads.StandInAd;

/** Loads native ads of one item named after the slot. */
public class JadNative {
    private static final JadNative INSTANCE = new JadNative();

    public static JadNative getInstance() {
        return INSTANCE;
    }

    /**
     * The activity is ignored, and banner and feed loads are alike: each yields one JadNativeAd
     * named after the placement.
     */
    public void loadBannerAd(Activity activity, JadNativeSlot slot, JadNativeAdCallback callback) {
        load(slot, callback);
    }

    public void loadFeedAd(Activity activity, JadNativeSlot slot, JadNativeAdCallback callback) {
        load(slot, callback);
    }

    private void load(final JadNativeSlot slot, final JadNativeAdCallback callback) {
        StandInAd.post(new Runnable() {
            @Override
            public void run() {
                JadError error = JadYunSdk.checkLoad(slot == null ? null : slot.getPlacementId());
                if (error != null) {
                    callback.nativeAdDidFail(null, error);
                    return;
                }
                callback.nativeAdDidLoad(new JadNativeAd(slot.getPlacementId()));
            }
        });
    }
}
