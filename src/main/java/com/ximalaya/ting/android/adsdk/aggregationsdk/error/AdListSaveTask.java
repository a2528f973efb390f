/*
 * Pings each new ad's tracking URLs, then merges the new ads with a list obtained from a future
 * and writes the result as a JSON array to the cache file path that CachedAdListLoader reads. Work
 * runs only when the new ad list is non-empty. Each stage catches its own exceptions, so a failed
 * ping or fetch does not stop the write.
 */
package com.ximalaya.ting.android.adsdk.aggregationsdk.error;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.ximalaya.ting.android.adsdk.base.http.ApiClient;
import com.ximalaya.ting.android.adsdk.base.util.AdCommonUtils;
import com.ximalaya.ting.android.adsdk.base.util.DeviceUtils;
import com.ximalaya.ting.android.adsdk.base.util.FileUtils;
import com.ximalaya.ting.android.adsdk.click.AdReportHelper;
import com.ximalaya.ting.android.adsdk.XmAdSdk;
import com.ximalaya.ting.android.adsdk.helper.AdErrorChecker;
import com.ximalaya.ting.android.adsdk.model.FeedAd;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Future;

import org.json.JSONArray;

final class AdListSaveTask implements Runnable {

    /**
     * New ads from the latest request; they form the start of the merged list.
     */
    private final List<FeedAd> ads;

    /**
     * Supplies the previously stored list; get() is called from run() and blocks until it
     * completes.
     */
    private final Future<List<FeedAd>> future;

    public AdListSaveTask(List<FeedAd> ads, Future<List<FeedAd>> cached) {
        this.ads = ads;
        this.future = cached;
    }

    /**
     * Treats the literal text "null" the same as null or an empty string, so such a cover never
     * counts as a match.
     */
    private static boolean isNullOrEmpty(String value) {
        return value == null || value.length() == 0 || value.equals("null");
    }

    /**
     * One header map is built per ad and reused for all of its URLs. If reading the user agent
     * throws, that ad's requests go out without the header. Requests use the "post_form" type with
     * no body.
     */
    private static void pingTrackingUrls(Context context, @Nullable List<FeedAd> list) {
        if (list == null) {
            return;
        }
        // Ads without loaded URLs are skipped, so later ads in the list are still
        // pinged.
        for (FeedAd ad : list) {
            List<String> trackingUrls = ad.loadedUrls;
            if (trackingUrls == null) {
                continue;
            }
            HashMap<String, String> headers = new HashMap<>();
            try {
                String userAgent = DeviceUtils.getUserAgent(context);
                headers.put("User-Agent", URLEncoder.encode(userAgent));
            } catch (Exception e) {
                e.printStackTrace();
            }
            for (String pingUrl : trackingUrls) {
                ApiClient.getInstance().dispatchRequest(pingUrl, null, headers, null, null, "post_form");
            }
        }
    }

    /**
     * Appends entries of the second list to the first and returns the first list, or a 50-item
     * view of it, so the first list must be non-null and modifiable. A candidate is kept only if
     * it is not null, not flagged by hasAdType, either matches a non-virtual entry of the first
     * list by ad id or by a non-empty cover or passes SplashAdLoadManager.isValidAd, and is not
     * already present.
     */
    @Nullable
    private static List<FeedAd> mergeAds(@Nullable List<FeedAd> cache, @Nullable List<FeedAd> fresh) {
        if (fresh != null) {
            for (FeedAd ad : fresh) {
                if (ad == null || AdErrorChecker.hasAdType(ad)) {
                    continue;
                }
                boolean isValid = false;
                for (FeedAd valid : cache) {
                    if (valid != null && !AdReportHelper.isVirtualAd(valid)) {
                        if (valid.getAdid() == ad.getAdid() ||
                                (TextUtils.equals(valid.cover, ad.cover) && !AdListSaveTask.isNullOrEmpty(ad.cover))) {
                            isValid = true;
                        }
                    }
                }
                // A candidate that matched an existing entry skips the isValidAd check.
                if (!isValid && !SplashAdLoadManager.isValidAd(ad)) {
                    continue;
                }
                boolean isSame = false;
                for (FeedAd cachedAd : cache) {
                    // Counts as already present when the reference is the same, or when ad id, ad
                    // type, cache flag and the four media URLs all agree.
                    if (cachedAd == ad || (cachedAd != null && ad != null &&
                            cachedAd.getAdid() == ad.getAdid() &&
                            cachedAd.adType == ad.adType &&
                            cachedAd.cache == ad.cache &&
                            TextUtils.equals(cachedAd.cover, ad.cover) &&
                            TextUtils.equals(cachedAd.bgCover, ad.bgCover) &&
                            TextUtils.equals(cachedAd.videoCover, ad.videoCover) &&
                            TextUtils.equals(cachedAd.dynamicImage, ad.dynamicImage))) {
                        isSame = true;
                    } else {
                        isSame = false;
                    }
                    if (isSame) {
                        break;
                    }
                }
                if (!isSame) {
                    cache.add(ad);
                }
            }
        }
        // Filtering runs after the merge, so entries from both lists are checked.
        AdListUtils.filterInvalid(cache);
        // Example: 30 new ads plus 25 accepted stored ads gives 55 entries; the first 50 are kept,
        // so every new ad survives and the last five appended stored ads are dropped.
        if (cache.size() > 50) {
            cache = cache.subList(0, 50);
        }
        return cache;
    }

    @Override
    public final void run() {

        if (!AdCommonUtils.isCollectionEmpty(ads)) {
            try {
                pingTrackingUrls(XmAdSdk.getInstance().context, ads);
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                List<FeedAd> cache = null;
                try {
                    // If the future fails or is interrupted, cache stays null and only the new ads
                    // are merged.
                    cache = future.get();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Both lists are copied, so the merge never changes the caller's lists; an empty
                // stored list is passed as null, so the merge loop is skipped.
                cache = mergeAds(new ArrayList<>(ads),
                        !AdCommonUtils.isCollectionEmpty(cache) ? new ArrayList<>(cache) : null);
                JSONArray jsonArray = AdCommonUtils.toJsonArray(cache);

                // No file is written when conversion gives null, leaving the previous file in
                // place.
                if (jsonArray != null) {
                    FileUtils.writeStringToFile(jsonArray.toString(),
                            AdListUtils.getCacheFilePath(XmAdSdk.getInstance().context));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
