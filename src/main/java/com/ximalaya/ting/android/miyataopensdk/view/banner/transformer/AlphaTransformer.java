package com.ximalaya.ting.android.miyataopensdk.view.banner.transformer;

/**
 * Contract for computing an alpha from one float input.
 */
public interface AlphaTransformer {
    float getAlpha(float f);
}
