/*
 * An android.util.LruCache that measures each entry as the drawable's pixel memory in kilobytes,
 * so the maxSize it receives is a KB budget. Frame-sequence drawables are measured by their first
 * frame.
 */
package com.ximalaya.ting.android.adsdk.base.image;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.LruCache;

import com.ximalaya.ting.android.adsdk.bridge.view.AdFrameSequenceDrawable;

final class SizedLruCache extends LruCache {
    final LruMemoryCache owner;

    SizedLruCache(LruMemoryCache owner, int maxSize) {
        super(maxSize);
        this.owner = owner;
    }

    @Override
    protected final int sizeOf(Object key, Object item) {
        return drawableSize((Drawable) item);
    }

    private static int drawableSize(Drawable drawable){
        if (drawable instanceof BitmapDrawable) {
            Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
            // A 100x100 ARGB_8888 bitmap has 400 row bytes, and 400 * 100 / 1024 = 39 KB. Integer
            // division makes images under 1 KB count as 0.
            return bitmap.getRowBytes() * bitmap.getHeight() / 1024;
        } else if (drawable instanceof AdFrameSequenceDrawable) {
            Bitmap bitmap = ((AdFrameSequenceDrawable) drawable).getFirstFrame();
            if (bitmap != null){
                return bitmap.getRowBytes() * bitmap.getHeight() / 1024;
            }
        }
        return drawable.getIntrinsicWidth() * drawable.getIntrinsicWidth() / 1024;
    }
}
