/*
 * Caches loaded ads per DSP position id so that a later request for the same position can reuse
 * one instead of loading again. GDTSplashAd instances go to one map and all other cacheable ads to
 * another. Each map entry is a stack capped at five ads, with the newest on top. A lookup tries
 * the splash map first, then the normal map, and returns the top ad only while it is younger than
 * the configured cache time; an expired top ad clears that whole stack. Each public method is
 * synchronized on the instance, so the two maps are only touched under that lock.
 */
package com.ximalaya.ting.android.adsdk.aggregationsdk;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.ximalaya.ting.android.adsdk.adapter.GDTSplashAd;
import com.ximalaya.ting.android.adsdk.adapter.base.BaseAd;
import com.ximalaya.ting.android.adsdk.adapter.base.NonCacheableAd;
import com.ximalaya.ting.android.adsdk.base.log.Logger2;
import com.ximalaya.ting.android.adsdk.config.JsonConfigStore;
import com.ximalaya.ting.android.adsdk.model.FeedAd;

import java.util.HashMap;
import java.util.Map;
import java.util.Stack;

/**
 * 广告缓存管理器
 */
public final class AdCacheManager {
    private static final boolean ENABLED = true;
    private static final int DEFAULT_CACHE_TIME = 15;
    private static final int MAX_CACHE_SIZE = 5;

    /**
     * Keyed by adModel.dspPositionId. Each stack holds ads in push order, so peek returns the most
     * recently cached one.
     */
    private final Map<String, Stack<BaseAd>> normalCache = new HashMap<>();
    private final Map<String, Stack<BaseAd>> splashCache = new HashMap<>();

    @NonNull
    private static AdCacheManager getInstance() {
        return AdCacheManager.Holder.getInstance();
    }

    /**
     * 缓存时间，单位：毫秒
     *
     * @return 缓存时间
     */
    private static int getCacheTimeMillis() {
        // The config value is read as minutes and converted to milliseconds; the default of 15
        // gives 15 * 60 * 1000 = 900000 ms.
        return JsonConfigStore.ConfigInstanceHolder.getInstance().getInt("adCacheTime", DEFAULT_CACHE_TIME) * 60 * 1000;
    }

    /**
     * 清空开屏广告
     */
    private synchronized void clearSplashCache() {
        splashCache.clear();
    }

    public synchronized void cacheAd(BaseAd ad) {
        if (!ENABLED) {
            return;
        }
        if (ad instanceof NonCacheableAd) {
            // 此广告不需要缓存
            return;
        }

        if ((Object) ad instanceof GDTSplashAd) {
            pushToCache(splashCache, ad);
        } else {
            // 非开屏广告
            pushToCache(normalCache, ad);
        }
    }

    public synchronized void removeAd(BaseAd ad) {
        // Only ads that pushToCache flagged as cached are looked up. Both maps are tried because
        // this method does not check which map holds the ad.
        if (ad == null || !ad.cached) {
            return;
        }

        removeFromCache(splashCache, ad);
        removeFromCache(normalCache, ad);
    }

    private static void removeFromCache(Map<String, Stack<BaseAd>> cache, BaseAd ad) {
        String idKey = ad.adModel != null ? ad.adModel.dspPositionId : null;
        Logger2.writeToFile("xinle CacheDspAdManager : removeFromCache " + idKey);
        if (TextUtils.isEmpty(idKey)) {
            return;
        }
        Stack<BaseAd> stack = cache.get(idKey);
        if (stack == null || stack.empty()) {
            return;
        }

        // Stack.remove(Object) drops the first equal element; an ad that is not present leaves the
        // stack unchanged.
        stack.remove(ad);
    }

    private static void pushToCache(Map<String, Stack<BaseAd>> cache, BaseAd ad) {
        Logger2.writeToFile("xinle CacheDspAdManager : push " + ad);
        if (ad == null) {
            return;
        }

        String idKey = ad.adModel != null ? ad.adModel.dspPositionId : null;
        if (idKey == null) {
            return;
        }
        Stack<BaseAd> stack = cache.get(idKey);

        if (stack == null) {
            stack = new Stack<>();
        }

        if (stack.contains(ad)) {
            // 放入相同的广告，不处理
            Logger2.writeToFile("CacheDspAdManager : 缓存中有此广告 ");
            return;
        }

        // peekCachedAd compares this timestamp against the cache time to decide whether the ad has
        // expired.
        ad.cacheTime = System.currentTimeMillis();
        ad.cached = true;

        stack.push(ad);
        Logger2.writeToFile("xinle CacheDspAdManager : 缓存的数量是 " + stack.size() + "   " + (ad.adModel != null ? ad.adModel.dspPositionId : null) + "  " + ad);
        // At most 5 per position id. The oldest ad (bottom of the stack) is dropped and no longer
        // marked cached.
        while (stack.size() > MAX_CACHE_SIZE) {
            BaseAd oldest = stack.remove(0);
            oldest.cached = false;
        }

        // Needed when the stack was created above; for a stack that was already in the map this
        // put changes nothing.
        cache.put(idKey, stack);
    }

    // get cache
    public synchronized BaseAd getCachedAd(FeedAd feedAd) {
        if (!ENABLED) {
            return null;
        }
        if (feedAd == null) {
            return null;
        }
        BaseAd peeked = peekCachedAd(splashCache, feedAd);
        if (peeked != null) {
            return peeked;
        }
        return peekCachedAd(normalCache, feedAd);
    }

    private static BaseAd peekCachedAd(Map<String, Stack<BaseAd>> cache, FeedAd feedAd) {
        Stack<BaseAd> stack = cache.get(feedAd.dspPositionId);
        if (stack == null || stack.empty()) {
            return null;
        }
        // Only the newest ad is checked for age. Ads beneath it were pushed earlier and so carry
        // earlier timestamps, which is why an expired top ad clears the whole stack.
        BaseAd e = stack.peek();
        if (e == null) {
            return null;
        }
        if (System.currentTimeMillis() - e.cacheTime > getCacheTimeMillis()) {
            stack.clear();
            return null;
        }
        // The cached ad takes the caller's feedAd as its model, so a later removeAd looks it up by
        // this request's dspPositionId. Peeking does not take the ad out of the stack.
        e.adModel = feedAd;
        Logger2.writeToFile("xinle CacheDspAdManager : 有缓存 " + e + "   " + feedAd.dspPositionId);
        return e;
    }

    /**
     * 单例
     */
    public static final class Holder {
        /**
         * Created once, when Holder is first loaded.
         */
        private static final AdCacheManager INSTANCE = new AdCacheManager();

        private Holder() {
        }

        public static AdCacheManager getInstance() {
            return INSTANCE;
        }
    }

}
