/*
 * Callback that receives a new color as a string.
 */
package com.ximalaya.ting.android.adsdk.splash;

import com.ximalaya.ting.android.adsdk.helper.AdSdkMarker;

public interface OnColorChangeListener extends AdSdkMarker {
    void onChangeColor(String color);
}
