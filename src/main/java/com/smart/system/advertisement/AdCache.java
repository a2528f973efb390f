package com.smart.system.advertisement;

import android.os.SystemClock;

import com.smart.system.advertisement.config.AdConfigData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * Loaded ads kept for later, per partner position id, each until its time runs out. When a
 * source's config caps the count ("mcc"), the oldest entries make room.
 */
public final class AdCache {
    /**
     * Keyed by partner position id; put appends at the end, so each list runs oldest first.
     */
    private static final Map<String, LinkedList<CacheEntry<?>>> ENTRIES = new HashMap<>();

    private AdCache() {
    }

    /** One cached ad and the time it expires; onTimeout runs when an expired entry is dropped. */
    public static class CacheEntry<T> {
        private final T ad;
        private final String key;
        private final long expireAt;

        public CacheEntry(T ad, String key, long duration) {
            this.ad = ad;
            this.key = key;
            // elapsedRealtime keeps counting in deep sleep and ignores wall-clock changes, so a
            // changed clock does not move the expiry.
            this.expireAt = SystemClock.elapsedRealtime() + duration;
        }

        public T getAd() {
            return ad;
        }

        public String getKey() {
            return key;
        }

        public boolean isExpired() {
            return SystemClock.elapsedRealtime() >= expireAt;
        }

        public void onTimeout() {
        }

        /** Takes this entry out of the cache. */
        public void remove() {
            // Locks the class, the same monitor the static synchronized methods hold, so a removal
            // cannot interleave with put or take.
            synchronized (AdCache.class) {
                LinkedList<CacheEntry<?>> list = ENTRIES.get(key);
                if (list != null) {
                    list.remove(this);
                }
            }
        }
    }

    public static synchronized void put(CacheEntry<?> entry, AdConfigData config) {
        LinkedList<CacheEntry<?>> list = ENTRIES.get(entry.getKey());
        if (list == null) {
            list = new LinkedList<>();
            ENTRIES.put(entry.getKey(), list);
        }
        list.add(entry);
        // No config, or a cap of 0 or less, means no cap. With a cap of 2 and a third put, the
        // oldest entry is dropped and told onTimeout.
        int max = config == null ? 0 : config.maxCahceCount;
        while (max > 0 && list.size() > max) {
            list.removeFirst().onTimeout();
        }
    }

    /** Takes up to count unexpired ads, oldest first; expired entries met on the way are dropped. */
    @SuppressWarnings("unchecked")
    public static synchronized <T> List<T> take(String key, int count) {
        List<T> ads = new ArrayList<>();
        LinkedList<CacheEntry<?>> list = ENTRIES.get(key);
        if (list == null) {
            return ads;
        }
        // Every visited entry is removed, expired or not; later entries stay. A count of 0 or less
        // takes nothing.
        for (Iterator<CacheEntry<?>> it = list.iterator(); it.hasNext() && ads.size() < count; ) {
            CacheEntry<?> entry = it.next();
            it.remove();
            if (entry.isExpired()) {
                entry.onTimeout();
            } else {
                ads.add((T) entry.getAd());
            }
        }
        return ads;
    }
}
