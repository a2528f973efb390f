/*
 * Callbacks a long splash ad page sends to its host: goto and item clicks with the touch position,
 * mute toggles, first display and cached image lookup.
 */
package com.ximalaya.ting.android.adsdk.splash.longaditem;

import android.graphics.drawable.Drawable;

import com.ximalaya.ting.android.adsdk.bridge.model.AdDownUpPositionModel;

public interface LongAdEventListener {
    public void onGotoClick();

    public void onItemClick(int position, AdDownUpPositionModel touchPosition);

    public Drawable getCachedDrawable(String url);

    public void onMuteToggle();

    public void onFirstShow();
}
