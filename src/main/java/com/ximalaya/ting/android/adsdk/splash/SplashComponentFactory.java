package com.ximalaya.ting.android.adsdk.splash;

import com.ximalaya.ting.android.adsdk.model.FeedAd;

public final class SplashComponentFactory {
    /**
     * Picks the component for showStyle; any unlisted style, including unknown ones, falls back to
     * a static image. A null ad gives null.
     */
    static BaseSplashAdComponent create(FeedAd adModel, ForwardingSplashController controller) {
        if (adModel == null) {
            return null;
        }
        switch (adModel.showStyle) {
            case 5:
            case 6:
                return new SplashVideoPresenter(controller);
            case 9:
                return new SplashGifRenderer(controller);
            case 10:
                return new SplashNormalVideoComponent(controller);
            case 29:
                return new SplashLongAdRenderer(controller);
            case 35:
                return new SplashWebAdComponent(controller);
            case 38:
                return new UnitedSplashAd(controller);
            default:
                return new SplashStaticImageComponent(controller);
        }
    }
}
