// Stand-in for the GroMore mediation SDK (com.bytedance.msdk): no ad network; see stubs.ads.StandInAd.
package com.bytedance.msdk.api.nativeAd;

import android.content.Context;

import com.bytedance.msdk.api.AdError;
import com.bytedance.msdk.api.AdSlot;
import com.bytedance.msdk.api.TTMediationAdSdk;

import java.util.ArrayList;
import java.util.List;

import stubs.ads.StandInAd;

/** Loads the slot's native or express ads (by the slot's style); fails before the SDK is initialized. */
public class TTUnifiedNativeAd {
    private final Context context;
    private final String adUnitId;
    private final List<String> loadInfos = new ArrayList<>();
    private boolean destroyed;

    public TTUnifiedNativeAd(Context context, String adUnitId) {
        this.context = context;
        this.adUnitId = adUnitId;
    }

    public void loadAd(final AdSlot slot, final TTNativeAdLoadCallback callback) {
        StandInAd.post(new Runnable() {
            @Override
            public void run() {
                if (destroyed) {
                    return;
                }
                AdError error = TTMediationAdSdk.checkReady(adUnitId);
                loadInfos.add(adUnitId + ":" + (error == null ? "loaded" : error.message));
                if (error != null) {
                    callback.onAdLoadedFial(error);
                    return;
                }
                List<TTNativeAd> ads = new ArrayList<>();
                // Always exactly max(1, getAdCount()) ads, so 3 for a count of 3 and 1 for a count
                // of 0; a real fill may return fewer.
                for (int i = 0; i < Math.max(1, slot.getAdCount()); i++) {
                    ads.add(new TTNativeAd(context, adUnitId, slot));
                }
                callback.onAdLoaded(ads);
            }
        });
    }

    public List<String> getAdLoadInfoList() {
        return loadInfos;
    }

    public void destroy() {
        destroyed = true;
    }
}
