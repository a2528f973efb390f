// Stand-in for the JJ ad SDK (com.smart.jjadsdk): no ad server is reached; see stubs.ads.StandInAd.
package com.smart.jjadsdk;

import android.content.Context;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import stubs.ads.StandInAd;

/** Loads one template ad built from the slot; loads after destroy are still answered. */
public class JJAdNative {
    public static final int ERROR_NOT_INIT = 1001;
    public static final int ERROR_NO_SLOT = 1002;

    JJAdNative() {
    }

    public void loadJJExpressBannerAd(JJAdSlot slot, Context context, JJExpressAdListener listener) {
        load(slot, context, listener);
    }

    public void loadJJExpressFeedAd(JJAdSlot slot, Context context, JJExpressAdListener listener) {
        load(slot, context, listener);
    }

    private void load(final JJAdSlot slot, final Context context, final JJExpressAdListener listener) {
        StandInAd.post(new Runnable() {
            @Override
            public void run() {
                if (!JJAdSDk.isInited()) {
                    listener.onError(ERROR_NOT_INIT, "sdk not initialized");
                    return;
                }
                if (slot == null || TextUtils.isEmpty(slot.getSlotSid())) {
                    listener.onError(ERROR_NO_SLOT, "slot id is empty");
                    return;
                }
                List<JJExpressAd> ads = new ArrayList<>();
                ads.add(new JJExpressAd(context, slot));
                listener.onJJExpressAdLoaded(ads);
            }
        });
    }

    /** Releases what the loads hold; the stand-in holds nothing. */
    public void destroy() {
    }

    public interface JJExpressAdListener {
        void onError(int code, String msg);

        void onJJExpressAdLoaded(List<JJExpressAd> ads);
    }
}
