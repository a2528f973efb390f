/*
 * Clips the image to a rounded rectangle that follows the view's current size. It does this by
 * installing an outline provider and turning on outline clipping once, in the constructor.
 */
package com.ximalaya.ting.android.miyataopensdk.framework.view.image;

import android.content.Context;
import android.graphics.Outline;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewOutlineProvider;

import android.widget.ImageView;

/**
 * An image with rounded corners (6% of its smaller side), clipped through its outline.
 */
public class RoundImageView extends ImageView {

    public RoundImageView(Context context) {
        this(context, null);
    }

    public RoundImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOutlineProvider(new ViewOutlineProvider() {
            @Override
            public void getOutline(View view, Outline outline) {
                int w = view.getWidth();
                int h = view.getHeight();
                // The radius is worked out from the current size each time the outline is queried.
                // For example, a 200x100 view gets a 6px corner radius.
                outline.setRoundRect(0, 0, w, h, Math.min(w, h) * 0.06f);
            }
        });
        setClipToOutline(true);
    }
}
