/*
 * Long splash ad page that shows a cover image as its background and, once that image is set,
 * reveals an image carousel above it. initUi depends on the base class reading the ad models from
 * the arguments before it looks up its two views. The background comes either from the listener's
 * cache or from the shared image loader, and both paths end in onBackgroundLoaded. That method
 * shows the carousel and calls refreshIndicator to reveal the overlay. Carousel clicks go to the
 * listener with this page's position.
 */
package com.ximalaya.ting.android.adsdk.splash.longaditem;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.Nullable;

import com.ximalaya.ting.android.adsdk.base.util.AdCommonUtils;
import com.ximalaya.ting.android.adsdk.base.util.DeviceUtils;
import com.ximalaya.ting.android.adsdk.base.util.ResourceHelper;
import com.ximalaya.ting.android.adsdk.bridge.inner.selfconfig.IImageSource;
import com.ximalaya.ting.android.adsdk.bridge.model.AdDownUpPositionModel;
import com.ximalaya.ting.android.adsdk.XmAdSdk;
import com.ximalaya.ting.android.adsdk.splash.longaditem.view.SplashLongAdScrollPageView;

import java.util.ArrayList;
import java.util.List;

public class SplashLongAdBannerFragment extends SplashLongAdBaseFragment {

    @Nullable
    private SplashLongAdScrollPageView bannerView;

    @Nullable
    private ImageView backgroundView;

    @Override
    public int getContainerLayoutId() {
        return ResourceHelper.getLayoutId(getContext(), "xm_ad_host_splash_long_ad_banner_lay");
    }

    @Override
    public void initUi(Bundle savedInstanceState) {
        super.initUi(savedInstanceState);
        backgroundView = (ImageView) findViewById(ResourceHelper.getId(getContext(), "host_long_ad_bg"));
        bannerView = (SplashLongAdScrollPageView) findViewById(
                ResourceHelper.getId(getContext(), "host_long_ad_banner"));

        // Without the carousel model or either view, nothing below is set up.
        if (bootupModel == null || backgroundView == null || bannerView == null) {
            return;
        }

        backgroundView.setVisibility(View.VISIBLE);
        // The banner is invisible rather than gone, so it keeps its size. onBackgroundLoaded makes
        // it visible once the cover is shown.
        bannerView.setVisibility(View.INVISIBLE);

        IImageSource imageLoader = XmAdSdk.getInstance().getImageSource();
        Drawable drawable;
        // A drawable cached by the listener is used at once, and onBackgroundLoaded runs
        // synchronously. Otherwise the loader calls it when its response arrives.
        if (eventListener != null && (drawable = eventListener.getCachedDrawable(bootupModel.cover)) != null) {
            backgroundView.setImageDrawable(drawable);
            onBackgroundLoaded();
        } else {
            imageLoader.displayImage(bootupModel.cover, backgroundView, null, new IImageSource.ISourceDisplayCallBack() {
                @Override
                public final void onResponse(String url, Drawable bitmap) {
                    onBackgroundLoaded();
                }
            });
        }

        ViewGroup.LayoutParams lp = bannerView.getLayoutParams();
        if (lp != null) {
            lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
            // The carousel is sized to the full screen height, whatever height the layout gives
            // it.
            lp.height = DeviceUtils.getScreenHeight(getContext());
            bannerView.setLayoutParams(lp);
        }
        bannerView.setFiexSpeedTime(400);
        // With no carousel covers, the banner is neither bound nor given a click listener, and it
        // stays invisible.
        if (!AdCommonUtils.isCollectionEmpty(bootupModel.carouselCovers)) {
            SplashLongAdScrollPageView bannerView = this.bannerView;
            List<String> images = bootupModel.carouselCovers;
            LongAdEventListener listener = this.eventListener;
            if (AdCommonUtils.isCollectionEmpty(images)) {
                bannerView.setVisibility(View.GONE);
            } else {
                // One page an image, with the indicator, the page and click listeners and the
                // looping adapter, as the view binds them.
                bannerView.bindData(images, listener);
            }
            bannerView.setItemClick(new SplashLongAdScrollPageView.ItemClickListener() {
                @Override
                public final void onItemClick(AdDownUpPositionModel adUpDownPositionModel) {
                    if (eventListener != null) {
                        // Reports this page's position from the arguments, not the carousel index,
                        // together with the touch's down and up position.
                        eventListener.onItemClick(position, adUpDownPositionModel);
                    }
                }
            });
        }
    }

    private void onBackgroundLoaded() {
        // The carousel is shown only when there are covers. The overlay is refreshed in either
        // case.
        if (bootupModel != null && !AdCommonUtils.isCollectionEmpty(bootupModel.carouselCovers)) {
            bannerView.setVisibility(View.VISIBLE);
        }
        refreshIndicator();
    }

}
