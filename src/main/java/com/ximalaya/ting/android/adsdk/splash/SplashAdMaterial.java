/*
 * Holds the loaded resources for one splash ad (cover and static bitmaps, drawables, an animated
 * drawable, video and backup files) together with two flags saying whether the ad is local and
 * whether any material was loaded. The constructor enforces that an ad with no material can be
 * neither local nor delay-extended, and throws SplashAdException otherwise. Resource fields start
 * null and are filled after construction.
 */
package com.ximalaya.ting.android.adsdk.splash;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.ximalaya.ting.android.adsdk.bridge.view.AdFrameSequenceDrawable;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public final class SplashAdMaterial {

    public  boolean                isLocal;
    public  boolean                hasMaterial;
    public  Bitmap                 coverImage;
    public  Bitmap                 staticImage;
    public  Drawable               drawable;
    public  AdFrameSequenceDrawable animatedDrawable;
    public  File                   videoFile;
    public  File                   backupFile;
    /**
     * Per-instance cache keyed by string, empty on construction.
     */
    public Map<String, Drawable> drawableCache = new HashMap<>();

    public SplashAdMaterial(
            boolean isLocal, boolean hasMaterial, boolean isAddDelay) throws SplashAdException {
        this.isLocal = isLocal;
        this.hasMaterial = hasMaterial;
        // The local check runs first, so an ad that is both local and delay-extended but has no
        // material gets the local-ad message.
        if (!hasMaterial && isLocal) {
            throw new SplashAdException("本地广告必须有物料数据可以展示");
        }

        if (!hasMaterial && isAddDelay) {
            throw new SplashAdException("超时顺延的广告必须有物料数据可以展示");
        }
    }

    /**
     * Recycles each bitmap and nulls its field, so later null checks treat it as absent; a
     * recycled bitmap must not be drawn again.
     */
    private void recycleBitmaps() {
        if (staticImage != null) {
            staticImage.recycle();
            staticImage = null;
        }

        if (coverImage != null) {
            coverImage.recycle();
            coverImage = null;
        }
    }

    private boolean hasMaterialFlag() {
        return hasMaterial;
    }

    private boolean isLocalFlag() {
        return isLocal;
    }

}
