package com.ximalaya.ting.android.miyataopensdk.view.banner.transformer;

import android.graphics.Rect;

/**
 * Contract for objects that take a clipping rectangle via setClipBound.
 */
public interface Clipable {
    void setClipBound(Rect rect);
}
