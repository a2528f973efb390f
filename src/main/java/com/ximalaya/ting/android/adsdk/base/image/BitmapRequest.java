/*
 * Describes an HTTP image request that carries the URL, bitmap config, scale type and cache key
 * used for decoding and caching. ImageLoader.createRequest builds it with ARGB_8888 and the URL as
 * the cache key.
 */
package com.ximalaya.ting.android.adsdk.base.image;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.ximalaya.ting.android.adsdk.bridge.httpclient.XmHttpRequest;

public final class BitmapRequest extends XmHttpRequest {
    public final Bitmap.Config config;
    public final int width;
    public final int height;
    public final ImageView.ScaleType scaleType;
    public String cacheKey;
    public boolean animated;

    public BitmapRequest(String requestUrl,
                         ImageView.ScaleType scaleType,
                         Bitmap.Config config, String cacheKey) {
        super(requestUrl);
        this.config = config;
        this.width = 0;
        this.height = 0;
        this.scaleType = scaleType;
        this.cacheKey = cacheKey;
    }

    /**
     * Width and height are final and the only constructor sets both to 0, so this returns false
     * for every instance.
     */
    public final boolean hasFixedSize() {
        return width != 0 || height != 0;
    }
}
