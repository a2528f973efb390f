package com.smart.system.advertisement.task;

import android.content.Context;

import com.smart.system.advertisement.AdPosition;
import com.smart.system.advertisement.JJAdManager;
import com.smart.system.advertisement.config.AdConfigData;

import java.util.List;

/**
 * Banner ad, strategy 2 (serial): the sources are tried one after another, highest weight first.
 */
public class BannerSecondaryTask extends BannerPrimaryTask {
    public BannerSecondaryTask(Context context, String userId, String posId, JJAdManager.AdEventListener listener, AdPosition adPosition) {
        super(context, userId, posId, listener, adPosition);
    }

    public BannerSecondaryTask(Context context, String userId, String posId, JJAdManager.PreLoadAdEventListener listener, AdPosition adPosition, boolean preLoad) {
        super(context, userId, posId, listener, adPosition, preLoad);
    }

    /**
     * Sorts the list in place, highest weight first. Collections.sort is stable, so sources of
     * equal weight keep the order they came in.
     */
    @Override
    public void sortAdsByWeight(List<AdConfigData> sources) {
        WeightOrder.sort(sources);
    }
}
