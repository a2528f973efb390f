/*
 * Wraps the rastermill frame-sequence drawable and re-exposes first-frame access and scale type as
 * overrides that forward straight to the base class, so code in this package can reach them
 * through this one type.
 */
package com.ximalaya.ting.android.adsdk.bridge.view;

import android.graphics.Bitmap;
import android.support.rastermill.FrameSequence;
import android.support.rastermill.FrameSequenceDrawable;
import android.widget.ImageView;

public class AdFrameSequenceDrawable extends FrameSequenceDrawable {
    public AdFrameSequenceDrawable(FrameSequence frameSeq) {
        super(frameSeq);
    }

    public AdFrameSequenceDrawable(FrameSequence frameSeq, BitmapProvider bitmapProvider) {
        super(frameSeq, bitmapProvider);
    }

    @Override
    public Bitmap getFirstFrame() {
        return super.getFirstFrame();
    }

    @Override
    public void setScaleType(ImageView.ScaleType scaleType) {
        super.setScaleType(scaleType);
    }
}
