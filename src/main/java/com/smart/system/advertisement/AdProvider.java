package com.smart.system.advertisement;

import android.content.Context;
import android.os.SystemClock;

import com.smart.system.advertisement.config.AdConfigData;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The wrapper of one vendor ad (or one kind of ad) for a partner position. A provider that loads
 * through the shared template implements loadAds, onAdsLoaded and putCache: ads are served from
 * AdCache first, a preload puts them in the cache and reports the result, and a background refill
 * after a failed load (retryLoad) fills the cache silently.
 *
 * @param <T> the vendor's ad type
 */
public abstract class AdProvider<T> {
    /** A preload or refill is under way. */
    protected boolean loading;
    private long requestStart;

    public void onPause() {
    }

    public void onResume() {
    }

    public void onDestroy() {
    }

    public void markRequestStart() {
        requestStart = SystemClock.elapsedRealtime();
    }

    /** Milliseconds since markRequestStart. */
    public long getRequestCost() {
        return requestStart == 0 ? 0 : SystemClock.elapsedRealtime() - requestStart;
    }

    /** How long a cached ad stays usable. */
    public long getCacheExpireTime() {
        return 30 * 60 * 1000L;
    }

    /**
     * Requests count ads. preload: a requested preload, whose result goes to the request's
     * listener; prefetch: a silent refill of the cache.
     */
    public void loadAds(AdRequest request, Context context, int count, boolean preload, boolean prefetch) {
    }

    public void onAdsLoaded(List<T> ads, Context context, AdRequest request, boolean fromNetwork, boolean preload, boolean prefetch) {
    }

    public void putCache(AdConfigData config, T ad) {
    }

    public void preLoad(Context context, AdRequest request) {
        loading = true;
        loadAds(request, context, Math.max(1, request.getCount()), true, false);
    }

    /** Serves the request from the cache; false when nothing usable is cached. */
    public boolean loadFromCache(Context context, int count, AdConfigData config, AdRequest request) {
        List<T> ads = AdCache.take(config.partnerPosId, Math.max(1, count));
        if (ads.isEmpty()) {
            return false;
        }
        onAdsLoaded(ads, context, request, false, false, false);
        return true;
    }

    /** After a failed load, refills the cache in the background when the source caches ads. */
    public void retryLoad(Context context, AdRequest request, boolean loading) {
        AdConfigData config = request.getAdConfigData();
        if (!loading && config != null && config.cacheSwitch) {
            this.loading = true;
            loadAds(request, context, 1, false, true);
        }
    }

    public void deliverAd(Context context, AdRequest request, boolean preload, AdBaseView view, T ad, boolean prefetch, boolean destroyed) {
        List<AdBaseView> views = view == null ? Collections.<AdBaseView>emptyList() : Collections.singletonList(view);
        deliverAdViews(context, request, preload, views, prefetch, destroyed);
    }

    /** Hands loaded views, or a preload's success, to the request's listener. */
    public void deliverAdViews(Context context, AdRequest request, boolean preload, List<AdBaseView> views, boolean prefetch, boolean destroyed) {
        AdConfigData config = request.getAdConfigData();
        if (preload || prefetch) {
            loading = false;
        }
        if (preload) {
            if (request.getDisplayListener() != null) {
                request.getDisplayListener().onAdFinished(true, config, "0", "success");
            }
            if (request.getLoadListener() != null) {
                request.getLoadListener().onAdResult(true, config, "0", "success");
            }
            if (request.getDrawListener() != null) {
                request.getDrawListener().preLoadedAd(true, config, "0", "success");
            }
        } else if (!prefetch && !destroyed && views != null && !views.isEmpty()) {
            if (request.getDisplayListener() != null) {
                request.getDisplayListener().onAdLoaded(views.get(0));
            }
            if (request.getLoadListener() != null) {
                request.getLoadListener().onAdsLoaded(new ArrayList<>(views), config, "0", "success");
            }
            if (request.getDrawListener() != null) {
                request.getDrawListener().onAdLoaded(views.get(0));
            }
        }
    }
}
