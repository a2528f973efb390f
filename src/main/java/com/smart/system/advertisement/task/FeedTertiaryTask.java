package com.smart.system.advertisement.task;

import android.content.Context;

import com.smart.system.advertisement.AdPosition;
import com.smart.system.advertisement.JJAdManager;

/**
 * Feed ads, strategy 3 (parallel): every source is asked at once and the first to load is used.
 */
public class FeedTertiaryTask extends FeedPrimaryTask {
    public FeedTertiaryTask(Context context, String userId, String posId, int count, boolean hasVideo, JJAdManager.ADUnifiedListener listener, AdPosition adPosition) {
        // Only the show listener is set and preloading is off. The final true makes the task
        // parallel.
        super(context, userId, posId, count, hasVideo, listener, null, adPosition, false, true);
    }
}
