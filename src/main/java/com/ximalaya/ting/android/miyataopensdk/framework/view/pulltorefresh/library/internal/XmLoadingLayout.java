/*
 * Header view for pull-to-refresh that shows either a fixed image or a looping Lottie animation
 * tinted with one color. The base layout's pull, refreshing and reset callbacks drive it: pulling
 * scrubs the animation by the fractional part of the pull scale, refreshing loops it, and reset
 * stops it. The animation asset is loaded lazily on first use, and the tint stored in mViewColor
 * is re-applied both at once and whenever the composition finishes loading. A static layout id
 * chosen before construction can swap the default header layout for every later instance.
 */
package com.ximalaya.ting.android.miyataopensdk.framework.view.pulltorefresh.library.internal;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.airbnb.lottie.LottieComposition;
import com.airbnb.lottie.LottieOnCompositionLoadedListener;
import com.airbnb.lottie.LottieProperty;
import com.airbnb.lottie.model.KeyPath;
import com.airbnb.lottie.value.LottieValueCallback;
import com.ximalaya.ting.android.miyataopensdk.R;
import com.ximalaya.ting.android.miyataopensdk.framework.view.pulltorefresh.library.PullToRefreshBase;

public class XmLoadingLayout extends LoadingLayout {

    /**
     * Shared by all instances; 0 means use the default header layout, and only layouts built after
     * a change pick up the new id.
     */
    private static int verticalLayoutId = 0;

    /**
     * Guards the asset load so the folder, JSON and listener are set once per instance;
     * setAllViewColor also only tints when this is true.
     */
    private boolean isSetAnimationSource = false;

    /**
     * Last drawable passed to onLoadingDrawableSet; when non-null it makes the pull and refreshing
     * states show the static image instead of the animation.
     */
    private Drawable mDrawable;
    private IRefreshPullProportion mIRefreshPullProportion;
    /**
     * Tint color read by every color filter, including the composition listeners, which read it
     * when they run and so use the latest value.
     */
    private int mViewColor;

    public XmLoadingLayout(Context context, PullToRefreshBase.Mode mode, PullToRefreshBase.Orientation scrollDirection, TypedArray attrs) {
        super(context, mode, scrollDirection, attrs);
        // At this point no animation source is set yet, so only mViewColor and the text color
        // change; the tint reaches the animation once setAnimationSource runs.
        setAllViewColor(Color.BLACK);
    }

    /**
     * Returns null when the progress view is a different type, so each caller must check before
     * use.
     */
    private LottieAnimationView getAnimationView() {
        if (mHeaderProgress instanceof LottieAnimationView) {
            return (LottieAnimationView) mHeaderProgress;
        }
        return null;
    }

    /**
     * Loads the Lottie asset and applies the SRC_IN tint to every layer via the "**" key path.
     */
    private void setAnimationSource(final LottieAnimationView animationView) {
        if (!isSetAnimationSource && animationView != null) {
            isSetAnimationSource = true;
            animationView.setImageAssetsFolder("host_loading/");
            animationView.setAnimation("host_loading/loading.json");
            // The composition may still be loading when this returns, so the same tint is applied
            // again once it is ready.
            animationView.addLottieOnCompositionLoadedListener( (LottieComposition composition)-> {
                PorterDuffColorFilter porterDuffColorFilter
                        = new PorterDuffColorFilter(mViewColor, PorterDuff.Mode.SRC_IN);
                // A null callback is set first to clear any earlier COLOR_FILTER callback before
                // the new one is added.
                animationView.addValueCallback(
                        new KeyPath("**"),
                        LottieProperty.COLOR_FILTER,
                        (LottieValueCallback<ColorFilter>) null);
                animationView.addValueCallback(
                        new KeyPath("**"),
                        LottieProperty.COLOR_FILTER,
                        new LottieValueCallback<>(porterDuffColorFilter));
                animationView.invalidate();
            });

            // Applied right away as well, for the case where the composition is already available.
            PorterDuffColorFilter porterDuffColorFilter
                    = new PorterDuffColorFilter(mViewColor, PorterDuff.Mode.SRC_IN);
            animationView.addValueCallback(
                    new KeyPath("**"),
                    LottieProperty.COLOR_FILTER,
                    (LottieValueCallback<ColorFilter>) null);
            animationView.addValueCallback(
                    new KeyPath("**"),
                    LottieProperty.COLOR_FILTER,
                    new LottieValueCallback<>(porterDuffColorFilter));
            animationView.invalidate();
        }
    }

    /**
     * With checkAdapter true, the layout is inflated once to check that it contains the four views
     * the header needs; a null lookup throws, and a view of another type fails its cast.
     */
    public static void setVerticalLayoutId(Context context, int id, boolean checkAdapter) {
        verticalLayoutId = id;
        if (id != 0 && checkAdapter) {
            LayoutInflater inflater = LayoutInflater.from(context);
            View headerView = inflater.inflate(id, null);
            View flInner = headerView.findViewById(R.id.fl_inner);
            ImageView headerImage = (ImageView) headerView.findViewById(R.id.pull_to_refresh_image);
            LottieAnimationView headerProgress = (LottieAnimationView) headerView.findViewById(R.id.pull_to_refresh_progress);
            TextView headerText = (TextView) headerView.findViewById(R.id.pull_to_refresh_text);
            if (flInner == null || headerImage == null || headerProgress == null
                    || headerText == null) {
                throw new RuntimeException("XmLoadingLayout.java 布局文件中的控件不正确");
            }
        }

    }

    @Override
    protected int getDefaultDrawableResId() {
        return 0;
    }

    @Override
    protected int getVerticalLayoutId() {
        // Falls back to the built-in header layout while no custom id has been set.
        return verticalLayoutId == 0 ? R.layout.ptr_refresh_header_lay : verticalLayoutId;
    }

    @Override
    protected int getHorizontalLayoutId() {
        return 0;
    }

    @Override
    protected void onLoadingDrawableSet(Drawable imageDrawable) {
        // Kept even when there is no image view, because pullToRefreshImpl and refreshingImpl test
        // it to choose between image and animation.
        mDrawable = imageDrawable;
        if (mHeaderImage != null) {
            mHeaderImage.setImageDrawable(imageDrawable);
        }
    }

    @Override
    protected void onPullImpl(float scaleOfLayout) {
        // The source is loaded lazily here, so the first pull triggers the asset load.
        final LottieAnimationView animationView = getAnimationView();
        if (animationView != null) {
            setAnimationSource(animationView);
            // Stops any running loop so the frame follows the finger instead of playing on its
            // own.
            animationView.cancelAnimation();
            float progress = scaleOfLayout;
            // Keeps only the fractional part, so the animation wraps as the pull grows: a scale of
            // 2.75 gives progress 0.75.
            progress = progress - ((int) progress);
            animationView.setProgress(progress);
        }
        // The raw, unwrapped scale is forwarded so the listener sees the full pull distance.
        if (mIRefreshPullProportion != null) {
            mIRefreshPullProportion.onPullProportionChange(scaleOfLayout);
        }
    }

    @Override
    protected void pullToRefreshImpl() {
        // The image and animation are made mutually exclusive: a set drawable shows the image,
        // otherwise the animation.
        if (getAnimationView() != null) {
            if (mDrawable != null) {
                if (mHeaderImage != null) {
                    mHeaderImage.setVisibility(View.VISIBLE);
                }
                getAnimationView().setVisibility(View.GONE);
            } else {
                if (mHeaderImage != null) {
                    mHeaderImage.setVisibility(View.GONE);
                }
                getAnimationView().setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    protected void refreshingImpl() {
        // The static image is used only when the base layout forces it and a drawable exists;
        // otherwise the animation loops.
        if (mForceUseRefreshImg && mDrawable != null) {
            if (getAnimationView() != null) {
                getAnimationView().setVisibility(View.GONE);
            }
            if (mHeaderImage != null) {
                mHeaderImage.setVisibility(View.VISIBLE);
            }
        } else {
            if (getAnimationView() != null) {
                getAnimationView().setVisibility(View.VISIBLE);
                setAnimationSource(getAnimationView());
                if (mHeaderImage != null) {
                    mHeaderImage.setVisibility(View.GONE);
                }
                // Looping is switched off again in resetImpl, so a later pull scrubs frames
                // instead of playing.
                getAnimationView().loop(true);
                getAnimationView().playAnimation();
            }
        }
    }

    @Override
    protected void releaseToRefreshImpl() {

    }

    @Override
    protected void resetImpl() {
        // Both views are quieted here; pullToRefreshImpl decides again which one to show on the
        // next pull.
        if (mHeaderImage != null) {
            mHeaderImage.setVisibility(View.GONE);
        }
        if (getAnimationView() != null) {
            getAnimationView().loop(false);
            getAnimationView().cancelAnimation();
        }
        if (mIRefreshPullProportion != null) {
            // Float.MIN_VALUE is the smallest positive float (about 1.4e-45), not zero, so the
            // listener gets a tiny positive value on reset.
            mIRefreshPullProportion.onPullProportionChange(Float.MIN_VALUE);
        }
    }

    @Override
    public void setAllViewColor(int color) {
        // Stored before the type check so the lazy load in setAnimationSource uses this color even
        // when the tint cannot be applied yet.
        mViewColor = color;
        if (mHeaderProgress instanceof LottieAnimationView) {
            // Before the source is set there is no composition to tint, so only the stored color
            // changes.
            if (isSetAnimationSource) {
                //只有set了source时,才能修改颜色
                ((LottieAnimationView) mHeaderProgress).addLottieOnCompositionLoadedListener(new LottieOnCompositionLoadedListener() {
                    @Override
                    public void onCompositionLoaded(LottieComposition composition) {
                        PorterDuffColorFilter porterDuffColorFilter
                                = new PorterDuffColorFilter(mViewColor, PorterDuff.Mode.SRC_IN);
                        ((LottieAnimationView) mHeaderProgress).addValueCallback(
                                new KeyPath("**"),
                                LottieProperty.COLOR_FILTER,
                                (LottieValueCallback<ColorFilter>) null);
                        ((LottieAnimationView) mHeaderProgress).addValueCallback(
                                new KeyPath("**"),
                                LottieProperty.COLOR_FILTER,
                                new LottieValueCallback<>(porterDuffColorFilter));
                        mHeaderProgress.invalidate();
                    }
                });
                // Applied immediately too, since the composition may already be loaded.
                PorterDuffColorFilter porterDuffColorFilter
                        = new PorterDuffColorFilter(mViewColor, PorterDuff.Mode.SRC_IN);
                ((LottieAnimationView) mHeaderProgress).addValueCallback(
                        new KeyPath("**"),
                        LottieProperty.COLOR_FILTER,
                        (LottieValueCallback<ColorFilter>) null);
                ((LottieAnimationView) mHeaderProgress).addValueCallback(
                        new KeyPath("**"),
                        LottieProperty.COLOR_FILTER,
                        new LottieValueCallback<>(porterDuffColorFilter));
                mHeaderProgress.invalidate();
            }
        }

        // Text is tinted on every call, whatever the progress view's type.
        setTextColor(color);
    }

    public void setIRefreshPullProportion(IRefreshPullProportion iRefreshPullProportion) {
        this.mIRefreshPullProportion = iRefreshPullProportion;
    }


}
