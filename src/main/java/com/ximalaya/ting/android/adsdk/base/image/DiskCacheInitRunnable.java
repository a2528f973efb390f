/*
 * Builds the DiskImageCache on the TaskManager thread chosen by CacheProvider.initDiskCache and
 * publishes it through CacheProvider's diskCache field, so opening the cache directory stays off
 * the caller's thread.
 */
package com.ximalaya.ting.android.adsdk.base.image;

import android.content.Context;

public final class DiskCacheInitRunnable implements Runnable {
    final CacheProvider cacheProvider;

    final Context context;

    public DiskCacheInitRunnable(CacheProvider cacheProvider, Context context) {
        this.cacheProvider = cacheProvider;
        this.context = context;
    }

    @Override
    public final void run() {
        this.cacheProvider.diskCache = new DiskImageCache(this.context);
    }
}
