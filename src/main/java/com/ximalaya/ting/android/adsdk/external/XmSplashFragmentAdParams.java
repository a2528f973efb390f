package com.ximalaya.ting.android.adsdk.external;

import android.graphics.drawable.Drawable;

/**
 * Splash params for getSplashAdFragment, carrying the logo drawables.
 */
public class XmSplashFragmentAdParams extends XmSplashAdParams{

    /**
     * Both drawables are fixed at construction.
     */
    private final Drawable canScaleBottomLogoDrawable, logoDrawable;
    /**
     * These shadow the parent's fields; the parent's own getters and setters are overridden to use
     * them, so the parent's fields stay unused.
     */
    private boolean hotLoad2;
    private boolean fullStyle2;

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
        return fullStyle2;
    }

    @Override
    public boolean isHotLoad() {
        return hotLoad2;
    }

    @Override
    public void setFullStyle(boolean fullStyle) {
        this.fullStyle2 = fullStyle;
    }

    @Override
    public void setHotLoad(boolean hotLoad) {
        this.hotLoad2 = hotLoad;
    }
}
