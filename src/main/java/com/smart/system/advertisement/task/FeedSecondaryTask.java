package com.smart.system.advertisement.task;

import android.content.Context;

import com.smart.system.advertisement.AdPosition;
import com.smart.system.advertisement.JJAdManager;
import com.smart.system.advertisement.config.AdConfigData;

import java.util.List;

/**
 * Feed ads, strategy 2 (serial): highest weight first.
 */
public class FeedSecondaryTask extends FeedPrimaryTask {
    public FeedSecondaryTask(Context context, String userId, String posId, int count, boolean hasVideo, JJAdManager.ADUnifiedListener listener, AdPosition adPosition) {
        super(context, userId, posId, count, hasVideo, listener, adPosition);
    }

    /**
     * This is the preload form; the weight order applies to preloading as well.
     */
    public FeedSecondaryTask(Context context, String userId, String posId, int count, boolean hasVideo, JJAdManager.PreLoadAdEventListener listener, AdPosition adPosition, boolean preLoad) {
        super(context, userId, posId, count, hasVideo, listener, adPosition, preLoad);
    }

    /**
     * Sorts in place by descending weight. Collections.sort is stable, so equal weights keep their
     * given order.
     */
    @Override
    public void sortAdsByWeight(List<AdConfigData> sources) {
        WeightOrder.sort(sources);
    }
}
