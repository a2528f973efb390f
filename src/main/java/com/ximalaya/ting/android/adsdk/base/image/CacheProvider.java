/*
 * Serves image drawables by URL from one shared two-level cache: an in-memory LRU level that is
 * checked first, with a disk level behind it. The disk level stays null until initDiskCache's
 * background task assigns it. Until then every lookup and write touches memory only.
 */
package com.ximalaya.ting.android.adsdk.base.image;

import android.content.Context;
import android.graphics.drawable.Drawable;

import androidx.annotation.Nullable;

import com.ximalaya.ting.android.adsdk.bridge.task.TaskManager;

public final class CacheProvider implements ImageLoader.MemoryCache {
    @Nullable
    public DiskImageCache diskCache;
    private final LruMemoryCache memoryCache = new LruMemoryCache();

    private CacheProvider() {
    }

    public static final class SingletonHolder {
        private static final CacheProvider INSTANCE = new CacheProvider();

        private SingletonHolder() {
        }

        public static CacheProvider getInstance() {
            return INSTANCE;
        }
    }

    public static CacheProvider getInstance() {
        return SingletonHolder.getInstance();
    }

    // The disk cache is created on a background task.
    public void initDiskCache(Context context) {
        // Returns at once; calls made before the task assigns diskCache skip the disk level.
        TaskManager.getInstance().runMaxPriority(new DiskCacheInitRunnable(this, context));
    }

    @Nullable
    private DiskImageCache getDiskCache() {
        return this.diskCache;
    }

    @Override
    public final boolean contains(String url) {
        boolean result = this.memoryCache.contains(url);
        if (!result && getDiskCache() != null) {
            result = getDiskCache().contains(url);
        }
        return result;
    }

    @Override
    @Nullable
    public final Drawable get(String url) {
        Drawable result = this.memoryCache.get(url);
        if (result == null && getDiskCache() != null) {
            result = getDiskCache().get(url);
            // Copying a disk hit into memory lets the next get for the same URL skip the file read
            // and decode.
            this.memoryCache.put(url, result);
        }
        return result;
    }

    @Override
    public final void put(String url, Drawable drawable) {
        // Memory is written first, so get sees the entry even when the disk level is absent or its
        // write fails.
        this.memoryCache.put(url, drawable);
        if (getDiskCache() != null) {
            getDiskCache().put(url, drawable);
        }
    }
}
