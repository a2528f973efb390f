/*
 * Chooses the splash component class from the ad's showStyle and builds it around the given
 * controller. A null ad returns null.
 */
package com.ximalaya.ting.android.adsdk.splash;

import com.ximalaya.ting.android.adsdk.external.ISplashAd.IShowStyle;
import com.ximalaya.ting.android.adsdk.model.FeedAd;

public final class SplashComponentFactory {
    static BaseSplashAdComponent create(FeedAd adModel, ForwardingSplashController controller) {
        if (adModel == null) {
            return null;
        }
        // Styles 5 and 6 share the video presenter, 9 uses the GIF renderer and 10 the normal
        // video component. Any style without a case, including unknown values, gets the static
        // image component.
        switch (adModel.showStyle) {
            case 5:
            case 6:
                return new SplashVideoPresenter(controller);
            case 9:
                return new SplashGifRenderer(controller);
            case 10:
                return new SplashNormalVideoComponent(controller);
            case IShowStyle.IMG_SHOW_TYPE_WELCOME_LONG:
                return new SplashLongAdRenderer(controller);
            case IShowStyle.IMG_SHOW_TYPE_WEB_AD:
                return new SplashWebAdComponent(controller);
            case IShowStyle.IMG_SHOW_TYPE_UNITED_SCREEN:
                return new UnitedSplashAd(controller);
            default:
                return new SplashStaticImageComponent(controller);
        }
    }
}
