/*
 * Binds a splash ad's material into an inflated GIF layout by overriding the BaseSplashAdComponent
 * hooks. It prefers the animated drawable and falls back to the static image. It reports state 1
 * for an animated bind and 0 for a static one through forwardAdState. The same state object is
 * mutated and returned on every bind.
 */
package com.ximalaya.ting.android.adsdk.splash;

import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;

import com.ximalaya.ting.android.adsdk.XmAdSdk;
import com.ximalaya.ting.android.adsdk.base.log.Logger2;
import com.ximalaya.ting.android.adsdk.base.util.FactoryInstaller;
import com.ximalaya.ting.android.adsdk.base.util.ResourceHelper;
import com.ximalaya.ting.android.adsdk.model.FeedAd;

public final class SplashGifRenderer extends BaseSplashAdComponent {
    /**
     * Written only when adModel is non-null, so a bind with a null model keeps the value from the
     * previous bind.
     */
    boolean isSpecialType = false;
    /**
     * One instance is reused for every bind, so each caller receives this same object.
     */
    private SplashAdState state = new SplashAdState();

    public SplashGifRenderer(@NonNull ForwardingSplashController controller) {
        super(controller);
    }

    @Override
    SplashViewHolder createHolder(View view) {
        return new SplashGifHolder(view);
    }

    @Override
    View createView(ViewGroup container) {
        // The layout is resolved by name at runtime from the SDK context. It is inflated without
        // attaching (false), leaving the caller to add it to the container.
        return FactoryInstaller.wrapInflater(LayoutInflater.from(container.getContext())).inflate(
                ResourceHelper.getLayoutId(XmAdSdk.InstanceHolder.getInstance().context, "xm_ad_host_splash_gif_layout"), container, false);
    }

    @Override
    SplashAdState bindAdMaterial(SplashViewHolder holder, FeedAd adModel, SplashAdMaterial material) {
        // The cast assumes the holder was built by createHolder above.
        SplashGifHolder gifHolder = (SplashGifHolder) holder;
        if (adModel != null) {
            // show style 5 keeps the image view's size instead of fitting it to the first frame
            isSpecialType = adModel.showStyle == 5;
        }
        Logger2.writeToFile("loadGif 10 = " + material.animatedDrawable);
        // When neither the animated drawable nor the static image is present, nothing is forwarded
        // and the returned state keeps whatever values it last held.
        if (material.animatedDrawable != null) {
            if (!isSpecialType) {
                // The first frame's width and height size the image view to the GIF's aspect
                // ratio. Style 5 skips this and keeps the view's own size.
                Bitmap bitmap = material.animatedDrawable.getFirstFrame();
                if (bitmap != null) {
                    fitViewToAspectRatio(bitmap.getWidth(), bitmap.getHeight(), gifHolder.adImage);
                }
            }
            // FIT_XY stretches every frame to the view bounds. For styles other than 5, those
            // bounds were just fitted to the frame's ratio, so nothing is distorted.
            material.animatedDrawable.setScaleType(ImageView.ScaleType.FIT_XY);
            gifHolder.adImage.setImageDrawable(material.animatedDrawable);
            state.state = 1;
            forwardAdState(adModel, state);
        } else if (material.staticImage != null) {
            setBitmap(material.staticImage, adModel, gifHolder.adImage);
            state.state = 0;
            forwardAdState(adModel, state);
        }
        return state;
    }

    static final class SplashGifHolder extends SplashViewHolder {
        ImageView adImage;

        SplashGifHolder(View itemView) {
            super(itemView);
            // The view ID is looked up by resource name rather than through a generated R
            // constant.
            adImage = (ImageView) itemView.findViewById(ResourceHelper.getId(itemView.getContext(), "host_ad_img"));
        }
    }
}
