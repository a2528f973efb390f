/*
 * Splash params for the fragment path, adding two logo drawables that are fixed at construction.
 * It declares its own hotLoad and fullStyle fields and overrides all four accessors, so values are
 * read and written there instead of in the parent's private fields.
 */
package com.ximalaya.ting.android.adsdk.external;

import android.graphics.drawable.Drawable;

public class XmSplashFragmentAdParams extends XmSplashAdParams{

    private final Drawable canScaleBottomLogoDrawable, logoDrawable;
    /**
     * Because these fields shadow the parent's, the parent's copies stay false. Values stay
     * consistent only while every access goes through the getters and setters.
     */
    private boolean hotLoad;
    private boolean fullStyle;

    public XmSplashFragmentAdParams(String slotId, Drawable bottomCanScaleLogoDrawable, Drawable logoDrawable) {
        super(slotId);
        this.canScaleBottomLogoDrawable = bottomCanScaleLogoDrawable;
        this.logoDrawable = logoDrawable;
    }

    public Drawable getCanScaleBottomLogoDrawable() {
        return canScaleBottomLogoDrawable;
    }

    public Drawable getLogoDrawable() {
        return logoDrawable;
    }

    @Override
    public boolean isFullStyle() {
        return fullStyle;
    }

    @Override
    public boolean isHotLoad() {
        return hotLoad;
    }

    @Override
    public void setFullStyle(boolean fullStyle) {
        this.fullStyle = fullStyle;
    }

    @Override
    public void setHotLoad(boolean hotLoad) {
        this.hotLoad = hotLoad;
    }
}
