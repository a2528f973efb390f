/*
 * Receives a thumbnail load's result: a bitmap, or notice that none is available.
 */
package com.ximalaya.ting.android.adsdk.videoui;

import android.graphics.Bitmap;

interface ThumbnailCallback {
    void onThumbnailReady(Bitmap bitmap);

    void onNoThumbnail();
}
