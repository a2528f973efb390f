/*
 * Reads the ad list JSON file written by AdListSaveTask and parses it into FeedAd objects,
 * returning null when the file text is empty or cannot be parsed.
 */
package com.ximalaya.ting.android.adsdk.aggregationsdk.error;

import android.text.TextUtils;

import com.ximalaya.ting.android.adsdk.base.util.AdCommonUtils;
import com.ximalaya.ting.android.adsdk.base.util.FileUtils;
import com.ximalaya.ting.android.adsdk.XmAdSdk;
import com.ximalaya.ting.android.adsdk.model.FeedAd;

import java.util.List;
import java.util.concurrent.Callable;

import org.json.JSONArray;

final class CachedAdListLoader implements Callable {

    private static List<FeedAd> loadCache() throws Exception {
        // An exception from reading the file is not caught here and passes to the caller of
        // call().
        String cache = FileUtils.readFileToString(AdListUtils.getCacheFilePath(XmAdSdk.getInstance().context));
        if (!TextUtils.isEmpty(cache)) {
            try {
                return AdCommonUtils.jsonToObjects(new JSONArray(cache), FeedAd.class);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    @Override
    public final Object call() throws Exception {
        return loadCache();
    }
}
