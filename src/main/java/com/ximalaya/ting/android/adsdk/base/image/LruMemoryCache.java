/*
 * Implements the loader's MemoryCache over a SizedLruCache sized from the heap limit, and routes
 * get, contains and put to it.
 */
package com.ximalaya.ting.android.adsdk.base.image;

import android.graphics.drawable.Drawable;
import android.util.LruCache;

import androidx.annotation.Nullable;

final class LruMemoryCache implements ImageLoader.MemoryCache {
    private LruCache<String, Drawable> cache;

    public LruMemoryCache() {
        createCache();
    }

    private void createCache() {
        // Sizes are in KB to match SizedLruCache.sizeOf. A 256 MB heap gives 262144/16 = 16384 KB,
        // so the 32768 KB floor applies; a 1 GB heap gives 65536 KB.
        int memClass = (int) (Runtime.getRuntime().maxMemory() / 1024);
        int cacheSize = Math.max(memClass / 16, 32 * 1024); // 单位KB，等效于32MB
        cache = new SizedLruCache(this, cacheSize);
    }

    @Nullable
    @Override
    public final Drawable get(String key) {
        return cache.get(key);
    }

    @Override
    public final boolean contains(String key) {
        // Implemented as a get, so on android.util.LruCache it also marks the entry as recently
        // used.
        return cache.get(key) != null;
    }

    @Override
    public final void put(String key, Drawable drawable) {
        if (drawable == null) {
            return;
        }
        cache.put(key, drawable);
    }

}
