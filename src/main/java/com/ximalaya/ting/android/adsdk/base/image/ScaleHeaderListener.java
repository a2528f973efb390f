/*
 * Called by the platform ImageDecoder once an image's size is known. It reads the BitmapRequest
 * from the response and, for fixed-size requests, sets a target size matching the request. Only
 * animated images that already fit the request keep their source size. Everything else is scaled,
 * which can enlarge smaller static images.
 */
package com.ximalaya.ting.android.adsdk.base.image;

import android.graphics.ImageDecoder;
import android.util.Size;
import android.widget.ImageView;

import androidx.annotation.NonNull;

import com.ximalaya.ting.android.adsdk.bridge.httpclient.XmHttpRequest;
import com.ximalaya.ting.android.adsdk.bridge.httpclient.XmHttpResponse;

final class ScaleHeaderListener implements ImageDecoder.OnHeaderDecodedListener {
    final XmHttpResponse response;

    ScaleHeaderListener(XmHttpResponse response) {
        this.response = response;
    }

    @Override
    public final void onHeaderDecoded(@NonNull ImageDecoder decoder, @NonNull ImageDecoder.ImageInfo imageInfo, @NonNull ImageDecoder.Source source) {
        // The allocator is set before the request checks, so it applies to every decode that uses
        // this listener.
        decoder.setAllocator(1);
        XmHttpRequest request = this.response.getRequest();
        if (!(request instanceof BitmapRequest)) {
            return;
        }
        BitmapRequest bitmapRequest = (BitmapRequest) request;
        if (bitmapRequest.hasFixedSize()) {
            Size size = imageInfo.getSize();
            boolean animated = bitmapRequest.animated;
            int outWidth = size.getWidth();
            int outHeight = size.getHeight();
            int reqWidth = bitmapRequest.width;
            int reqHeight = bitmapRequest.height;
            // A zero request dimension counts as unbounded, so an animated 300x200 source against
            // a 400x0 request is left unscaled.
            if ((animated && (reqWidth == 0 || outWidth <= reqWidth) && (reqHeight == 0 || outHeight <= reqHeight)) ? false : true) {
                int width = bitmapRequest.width;
                int height = bitmapRequest.height;
                float scale = 1.0f;
                // When one request dimension is non-positive, the image is scaled by the other
                // alone: a 0x100 request on an 800x600 source gives 100/600 and a 133x100 target.
                // With both set, CENTER_INSIDE takes the smaller ratio to fit inside and other
                // types take the larger to cover, so a 200x100 request gives 133x100 or 200x150.
                if (width > 0 || size.getHeight() <= 0) {
                    if (height <= 0 && size.getWidth() > 0) {
                        scale = (((float) width) * 1.0f) / ((float) size.getWidth());
                    } else if (size.getHeight() <= 0 || size.getWidth() <= 0) {
                        scale = 1.0f;
                    } else {
                        float widthRatio = (((float) width) * 1.0f) / ((float) size.getWidth());
                        float heightRatio = (((float) height) * 1.0f) / ((float) size.getHeight());
                        if (bitmapRequest.scaleType == ImageView.ScaleType.CENTER_INSIDE) {
                            scale = Math.min(widthRatio, heightRatio);
                        } else {
                            scale = Math.max(widthRatio, heightRatio);
                        }
                    }
                } else {
                    scale = (((float) height) * 1.0f) / ((float) size.getHeight());
                }
                if (scale != 1.0f) {
                    decoder.setTargetSize((int) (((float) size.getWidth()) * scale), (int) (((float) size.getHeight()) * scale));
                }
            }
        }
    }
}
