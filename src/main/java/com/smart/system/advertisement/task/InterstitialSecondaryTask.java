package com.smart.system.advertisement.task;

import android.content.Context;

import com.smart.system.advertisement.AdPosition;
import com.smart.system.advertisement.JJAdManager;
import com.smart.system.advertisement.config.AdConfigData;

import java.util.List;

/**
 * Interstitial ad, strategy 2 (serial): highest weight first.
 */
public class InterstitialSecondaryTask extends InterstitialPrimaryTask {
    /**
     * Only a show constructor: this serial variant has no preload form.
     */
    public InterstitialSecondaryTask(Context context, String userId, String posId, JJAdManager.AdEventListener listener, AdPosition adPosition) {
        super(context, userId, posId, listener, adPosition);
    }

    /**
     * Sorted in place, highest weight first; ties keep their order.
     */
    @Override
    public void sortAdsByWeight(List<AdConfigData> sources) {
        WeightOrder.sort(sources);
    }
}
