/*
 * A Runnable that filters an ad list and then reports it through AdListUtils. The constructor
 * copies the list, so filterInvalid and reportAds work on the copy and later edits to the caller's
 * list do not affect the task.
 */
package com.ximalaya.ting.android.adsdk.aggregationsdk.imageload;

import com.ximalaya.ting.android.adsdk.aggregationsdk.error.AdListUtils;
import com.ximalaya.ting.android.adsdk.base.util.AdCommonUtils;
import com.ximalaya.ting.android.adsdk.model.FeedAd;

import java.util.ArrayList;
import java.util.List;

public final class PreloadTask implements Runnable {

    private final List<FeedAd> items;

    public PreloadTask(List<FeedAd> items) {
        this.items = new ArrayList<>(items);  //copy list
    }

    private void process() {
        // An empty copy skips both calls.
        if (!AdCommonUtils.isCollectionEmpty(items)) {
            AdListUtils.filterInvalid(items);
            // false is passed here, whereas MultiImageStrategy reports a single ad with true.
            AdListUtils.reportAds(items, false);
        }
    }

    @Override
    public void run() {
        process();
    }

}
