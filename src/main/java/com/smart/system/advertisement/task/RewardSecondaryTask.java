package com.smart.system.advertisement.task;

import android.content.Context;

import com.smart.system.advertisement.JJAdManager;
import com.smart.system.advertisement.config.AdConfigData;

import java.util.List;

/**
 * Reward video for the strategies other than 4: highest weight first.
 */
public class RewardSecondaryTask extends RewardPrimaryTask {
    /**
     * Same events as the primary task; only the order in which sources are tried changes.
     */
    public RewardSecondaryTask(Context context, String userId, String posId, JJAdManager.LoadRewardListener listener, boolean show) {
        super(context, userId, posId, listener, show);
    }

    /**
     * Sorted in place, highest weight first.
     */
    @Override
    public void sortAdsByWeight(List<AdConfigData> sources) {
        WeightOrder.sort(sources);
    }
}
