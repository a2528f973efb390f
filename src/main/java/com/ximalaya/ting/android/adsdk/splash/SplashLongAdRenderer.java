/*
 * Renders the long splash ad. When material is ready and a fragment manager exists, it sorts
 * bootUps by order and fills a vertical pager with SplashLongAdPagerAdapter. It then wires event
 * and page-change listeners that read and write this renderer's flags and state. Otherwise it
 * shows the static image with an optional countdown hint. Static helpers map a carousel entry's
 * type to a report show type and gather preload URLs for long-style ads.
 */
package com.ximalaya.ting.android.adsdk.splash;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.ximalaya.ting.android.adsdk.XmAdSdk;
import com.ximalaya.ting.android.adsdk.base.util.AdCommonUtils;
import com.ximalaya.ting.android.adsdk.base.util.FactoryInstaller;
import com.ximalaya.ting.android.adsdk.base.util.ResourceHelper;
import com.ximalaya.ting.android.adsdk.bridge.importsdk.IVerticalViewPager;
import com.ximalaya.ting.android.adsdk.external.ISplashAd.IShowStyle;
import com.ximalaya.ting.android.adsdk.model.FeedAd;
import com.ximalaya.ting.android.adsdk.data.CarouselAd;
import com.ximalaya.ting.android.adsdk.preload.model.AdPreloadMaterialModel;
import com.ximalaya.ting.android.adsdk.splash.longaditem.SplashLongAdPagerAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class SplashLongAdRenderer extends BaseSplashAdComponent {
    /**
     * Set by the page change listener to true while the pager's scroll state is 1 and false
     * otherwise.
     */
    boolean isScrolling = false;
    /**
     * The page change listener clears this on the first overscroll at the last page, so that
     * landing click fires at most once per renderer.
     */
    boolean isFirstShow = true;
    /**
     * True when the selected page is the last entry in bootUps.
     */
    boolean isLastPage = false;
    /**
     * Shared with SplashLongAdEventListener, which forwards it on the first page show. It is
     * reused across binds.
     */
    SplashAdState state = new SplashAdState();

    public SplashLongAdRenderer(@NonNull ForwardingSplashController controller) {
        super(controller);
    }

    @Override
    SplashViewHolder createHolder(View view) {
        return new SplashLongAdHolder(view);
    }

    @Override
    View createView(ViewGroup container) {
        return FactoryInstaller.wrapInflater(LayoutInflater.from(container.getContext())).inflate(
                ResourceHelper.getLayoutId(XmAdSdk.InstanceHolder.getInstance().context, "xm_ad_host_splash_long_ad_layout"), container, false);
    }

    @Override
    SplashAdState bindAdMaterial(SplashViewHolder holder, FeedAd adModel, SplashAdMaterial material) {
        SplashLongAdHolder longAdHolder = (SplashLongAdHolder) holder;
        // The pager path needs both loaded material and a fragment manager for its page fragments.
        // If the static image is also absent, the state comes back unchanged and nothing is
        // forwarded.
        if (material.hasMaterial && controller.getFragmentManager() != null) {
            // Sorting in place before the adapter is built means the adapter and getShowType both
            // read the same ordered list, so page i matches bootUps.get(i).
            sortAds(adModel);
            // Only one neighbouring page is kept alive at first. The page change listener raises
            // the limit to bootUps.size() after the first real swipe.
            longAdHolder.viewPager.setOffscreenPageLimit(1);
            SplashLongAdPagerAdapter adapter = new SplashLongAdPagerAdapter(controller.getFragmentManager(), adModel,
                    new SplashLongAdEventListener(this, adModel, longAdHolder, material));
            longAdHolder.viewPager.setAdapter(adapter);

            longAdHolder.viewPager.addOnPageChangeListenerDelegate(
                    new SplashLongAdPageChangeListener(this, longAdHolder, adModel));
            longAdHolder.viewPager.setVisibility(View.VISIBLE);
            // Requires bootUps to have at least one entry. A first entry of type 0 or 1 gives 2;
            // any other type gives 0.
            state.state = getShowTypeOf(adModel.bootUps.get(0));
            state.lastState = 0;
            // The pager path does not call forwardAdState. The event listener forwards this state
            // when the first page shows.
            state.finished = true;
        } else if (material.staticImage != null) {
            setBitmap(material.staticImage, adModel, longAdHolder.adImage);
            // Static-image fallback reports state 3.
            state.state = 3;
            // The countdown hint is added only when jumpModeType is zero or below.
            if (adModel.jumpModeType <= 0) {
                // A ViewStub can be inflated only once, so a later bind reuses the container kept
                // from the first inflation.
                if (longAdHolder.hintContainer == null) {
                    longAdHolder.hintContainer = (ViewGroup) longAdHolder.hintStub.inflate();
                }
                longAdHolder.hintText = longAdHolder.hintContainer.findViewById(ResourceHelper.getId(XmAdSdk.InstanceHolder.getInstance().context, "host_ad_img_hint"));
                if (adModel.aroundTouchSize != null) {
                    if (adModel.aroundTouchSize.vertical > 0) {
                        // Top and bottom padding grow the touch area by the vertical value
                        // converted from dp, for example 10 dp on each side when vertical is 10.
                        longAdHolder.hintContainer.setPadding(0, AdCommonUtils.dpToPx(XmAdSdk.InstanceHolder.getInstance().context, adModel.aroundTouchSize.vertical), 0, AdCommonUtils.dpToPx(XmAdSdk.InstanceHolder.getInstance().context, adModel.aroundTouchSize.vertical));
                    }
                    ViewGroup.LayoutParams layoutParams = longAdHolder.hintContainer.getLayoutParams();
                    if (layoutParams instanceof RelativeLayout.LayoutParams) {
                        ((RelativeLayout.LayoutParams) layoutParams).bottomMargin = ((RelativeLayout.LayoutParams) layoutParams).bottomMargin - adModel.aroundTouchSize.vertical;
                        longAdHolder.hintContainer.setLayoutParams(layoutParams);
                    }
                }

                // The skip listener makes a tap on the countdown call handleClick with no position
                // and no report callback.
                SplashViewUtils.bindCountdownView(longAdHolder.hintContainer, longAdHolder.hintText, adModel, new SplashLongAdSkipClickListener(this), adModel.buttonText);
            }
            // Unlike the pager path, the static path forwards its state immediately.
            forwardAdState(adModel, state);
        }
        return state;
    }

    /**
     * Performs the same steps as bindAdMaterial, but takes the holder already typed. The comments
     * there apply here too.
     */
    private SplashAdState bindLongAdView(SplashLongAdHolder holder, FeedAd adModel, SplashAdMaterial material) {
        if (material.hasMaterial && controller.getFragmentManager() != null) {
            sortAds(adModel);
            holder.viewPager.setOffscreenPageLimit(1);
            SplashLongAdPagerAdapter adapter = new SplashLongAdPagerAdapter(controller.getFragmentManager(), adModel,
                    new SplashLongAdEventListener(this, adModel, holder, material));
            holder.viewPager.setAdapter(adapter);
            holder.viewPager.addOnPageChangeListenerDelegate(
                    new SplashLongAdPageChangeListener(this, holder, adModel));
            holder.viewPager.setVisibility(View.VISIBLE);
            state.state = getShowTypeOf(adModel.bootUps.get(0));
            state.lastState = 0;
            state.finished = true;
        } else if (material.staticImage != null) {
            setBitmap(material.staticImage, adModel, holder.adImage);
            state.state = 3;
            if (adModel.jumpModeType <= 0) {
                if (holder.hintContainer == null) {
                    holder.hintContainer = (ViewGroup) holder.hintStub.inflate();
                }
                holder.hintText = holder.hintContainer.findViewById(ResourceHelper.getId(XmAdSdk.InstanceHolder.getInstance().context, "host_ad_img_hint"));
                if (adModel.aroundTouchSize != null) {
                    if (adModel.aroundTouchSize.vertical > 0) {
                        holder.hintContainer.setPadding(0, AdCommonUtils.dpToPx(XmAdSdk.InstanceHolder.getInstance().context, adModel.aroundTouchSize.vertical), 0, AdCommonUtils.dpToPx(XmAdSdk.InstanceHolder.getInstance().context, adModel.aroundTouchSize.vertical));
                    }
                    ViewGroup.LayoutParams layoutParams = holder.hintContainer.getLayoutParams();
                    if (layoutParams instanceof RelativeLayout.LayoutParams) {
                        ((RelativeLayout.LayoutParams) layoutParams).bottomMargin = ((RelativeLayout.LayoutParams) layoutParams).bottomMargin - adModel.aroundTouchSize.vertical;
                        holder.hintContainer.setLayoutParams(layoutParams);
                    }
                }

                SplashViewUtils.bindCountdownView(holder.hintContainer, holder.hintText, adModel, new SplashLongAdSkipClickListener(this), adModel.buttonText);
            }
            forwardAdState(adModel, state);
        }
        return state;
    }


    /**
     * Null entries and any type other than 0 or 1 map to 0; types 0 and 1 map to 2.
     */
    private static int getShowTypeOf(CarouselAd ad) {
        if (ad != null) {
            if (ad.type == 0 || ad.type == 1) {
                return 2;
            } else {
                return 0;
            }
        }
        return 0;
    }

    /**
     * The sort is in place on the model's own list. A null model or an empty list is left
     * untouched.
     */
    private void sortAds(FeedAd adModel) {
        if (adModel != null && !AdCommonUtils.isCollectionEmpty(adModel.bootUps)) {
            Collections.sort(adModel.bootUps, new CarouselOrderComparator(this));
        }
    }

    /**
     * An index past the end returns 0. Example: with three entries, index 3 gives 0, and index 1
     * of type 0 gives 2.
     */
    static int getShowType(FeedAd adModel, int index) {
        if (adModel.bootUps.size() > index) {
            CarouselAd model = adModel.bootUps.get(index);
            if (model != null) {
                if (model.type == 0 || model.type == 1) {
                    return 2;
                } else {
                    return 0;
                }
            }
            return 0;
        } else {
            return 0;
        }
    }

    /**
     * hintContainer stays null until the static path first inflates hintStub. hintText is looked
     * up again on each static bind.
     */
    static final class SplashLongAdHolder extends SplashViewHolder {
        ImageView adImage;
        IVerticalViewPager viewPager;
        ViewStub hintStub;
        ViewGroup hintContainer;
        TextView hintText;

        SplashLongAdHolder(View itemView) {
            super(itemView);
            adImage = itemView.findViewById(ResourceHelper.getId(itemView.getContext(), "host_ad_img"));
            viewPager = itemView.findViewById(ResourceHelper.getId(itemView.getContext(), "xm_ad_host_vertical_viewpager"));
            hintStub = itemView.findViewById(ResourceHelper.getId(itemView.getContext(), "host_ad_img_hint_stub"));
        }
    }

    /**
     * Returns a preload model only for the long welcome show style and null for any other style.
     * When bootUps is empty, imgUrls and videoUrls are left unset.
     */
    public static AdPreloadMaterialModel buildReport(FeedAd adModel) {
        if (adModel != null && adModel.showStyle == IShowStyle.IMG_SHOW_TYPE_WELCOME_LONG) {
            AdPreloadMaterialModel model = new AdPreloadMaterialModel();
            model.adId = adModel.getAdid();
            model.startAt = adModel.startAt;
            model.endAt = adModel.endAt;
            List<CarouselAd> carouselAdList = adModel.bootUps;
            if (!AdCommonUtils.isCollectionEmpty(carouselAdList)) {
                List<String> imgUrls = new ArrayList<>();
                List<String> videoUrls = new ArrayList<>();
                // Example: one entry with a cover and two carouselCovers plus another with only a
                // videoCover gives three image URLs and one video URL. Null entries and empty
                // strings are skipped.
                for (CarouselAd carouselAd : carouselAdList) {
                    if (carouselAd == null) {
                        continue;
                    }
                    if (!TextUtils.isEmpty(carouselAd.cover)) {
                        imgUrls.add(carouselAd.cover);
                    }
                    if (!AdCommonUtils.isCollectionEmpty(carouselAd.carouselCovers)) {
                        // carouselCovers entries are added as they are, without the empty-string
                        // check applied to cover.
                        imgUrls.addAll(carouselAd.carouselCovers);
                    }
                    if (!TextUtils.isEmpty(carouselAd.videoCover)) {
                        videoUrls.add(carouselAd.videoCover);
                    }
                }
                model.imgUrls = imgUrls;
                model.videoUrls = videoUrls;
            }
            return model;
        }
        return null;
    }
}
