/*
 * Shows a small ad-source badge whose form depends on the ad's inScreenSource: with 1 it renders
 * materialProvideSource as text, and with 2 it treats that value as an image address.
 * bindAdWithState is the entry point. It pulls the two fields from the FeedAd and hands them to
 * applyAdSource, which creates a TextView or ImageView child on demand and hides the other one.
 * The bind state string decides the styling. In image mode it also decides whether the image
 * becomes a leading icon next to the text or is shown in the ImageView. Image results come back
 * through callbacks from the SDK's image source, and those callbacks adjust the children.
 */
package com.ximalaya.ting.android.adsdk.splash;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ximalaya.ting.android.adsdk.base.util.AdCommonUtils;
import com.ximalaya.ting.android.adsdk.base.util.ResourceHelper;
import com.ximalaya.ting.android.adsdk.bridge.inner.selfconfig.IImageSource;
import com.ximalaya.ting.android.adsdk.XmAdSdk;
import com.ximalaya.ting.android.adsdk.model.FeedAd;

public class AdSourceFromView extends FrameLayout {

    /**
     * Created on first need by ensureTextView and reused after that; its padding and the
     * background are fixed by the bind state passed at creation time.
     */
    private TextView textView;
    /**
     * Created once by ensureImageView with an 8dp height; its width is later set from the loaded
     * image's aspect ratio.
     */
    private ImageView imageView;

    public AdSourceFromView(@NonNull Context context) {
        super(context);
    }

    /**
     * Binds with a null state, so neither the "loading" branch nor the "find_native" branch
     * applies.
     */
    private boolean bindAd(FeedAd feedAd) {
        return bindAdWithState(feedAd, null);
    }

    /**
     * Returns true only when the state is "loading" and the ad has a non-empty material source; a
     * null ad hides the whole view and returns false.
     */
    public final boolean bindAdWithState(FeedAd feedAd, String bindAdState) {
        if(feedAd == null){
            setVisibility(GONE);
            return false;
        }
        String materialProvideSource = feedAd.materialProvideSource;
        int inScreenSource = feedAd.inScreenSource;
        return applyAdSource(materialProvideSource, inScreenSource, bindAdState);
    }

    public AdSourceFromView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Configures the TextView only on the first call, so later calls with another state keep the
     * original padding and background. The colour is a translucent white, and setTextSize without
     * a unit means sp.
     */
    private void ensureTextView(String bindAdState){
        if(textView == null){
            textView = new TextView(getContext());
            textView.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
            textView.setTextColor(Color.parseColor("#66ffffff"));
            textView.setTextSize(8);
            textView.setPadding(0, 0, 0, 0);
            // "loading" and "find_native" both get 2dp padding on every side; find_native uses the
            // top-left corner background, and loading uses a faint translucent fill.
            if("loading".equals(bindAdState) || "find_native".equals(bindAdState)){
                int padding = AdCommonUtils.dpToPx(getContext(), 2);
                textView.setPadding(padding, padding, padding, padding);
                if ("find_native".equals(bindAdState)) {
                    setBackgroundResource(ResourceHelper.getDrawableId(getContext(), "xm_ad_source_from_top_left_corner"));
                }else{
                    setBackgroundColor(Color.parseColor("#0d000000"));
                }
            }else{
                // Any other state, including null, gets no padding and the bottom-right corner
                // background.
                int padding = AdCommonUtils.dpToPx(getContext(), 0);
                textView.setPadding(padding, padding, padding, padding);
                setBackgroundResource(ResourceHelper.getDrawableId(getContext(), "xm_ad_source_from_bottom_right_corner"));
            }
            // Starts with no leading icon; the download callback in the loading path may add one
            // later.
            textView.setCompoundDrawables(null, null, null, null);
            textView.setCompoundDrawablePadding(0);
            addView(textView);
        }
    }

    /**
     * For every non-empty source this returns willStartLoading, whatever inScreenSource is; values
     * other than 1 and 2 leave the children and the visibility unchanged.
     */
    private boolean applyAdSource(String materialProvideSource, int inScreenSource, String bindAdState){
        boolean willStartLoading = "loading".equals(bindAdState);
        // An empty or null source hides the badge and reports false, even in the loading state.
        if(TextUtils.isEmpty(materialProvideSource)){
            setVisibility(GONE);
            return false;
        }else if(inScreenSource == 1){
            if(imageView != null) {
                imageView.setVisibility(GONE);
            }
            ensureTextView(bindAdState);
            textView.setText(materialProvideSource);
            textView.setVisibility(VISIBLE);
            setVisibility(VISIBLE);
        }else if(inScreenSource == 2){
            // In the loading state the image is fetched and placed as a left icon beside the text
            // "广告" instead of in the ImageView; nothing happens if the SDK has no image source.
            if(willStartLoading){
                IImageSource imageSource = XmAdSdk.getInstance().getImageSource();
                if (imageSource != null) {
                    imageSource.downloadImage(materialProvideSource, new IImageSource.ISourceDisplayCallBack() {
                        @Override
                        public void onResponse(String tag, Drawable drawable) {
                            // The TextView may not exist yet, so it is created inside the callback
                            // before it is used.
                            ensureTextView(bindAdState);
                            if(drawable != null){
                                int padding = AdCommonUtils.dpToPx(getContext(), 1);
                                // Scales the icon to an 8dp height, keeps its aspect ratio and
                                // shifts it right by 1dp. For example, at density 2 a 40x20
                                // drawable gives padding 2, height 16 and right = 40/20*16 + 2 =
                                // 34, so the bounds are (2, 0, 34, 16).
                                drawable.setBounds(padding, 0, (int)(1.0f * drawable.getMinimumWidth() / drawable.getMinimumHeight() * AdCommonUtils.dpToPx(getContext(), 8) + padding), AdCommonUtils.dpToPx(getContext(), 8));
                                // The gap between icon and text is twice the 1dp offset.
                                textView.setCompoundDrawablePadding(padding * 2);
                                textView.setCompoundDrawables(drawable, null, null, null);
                            }
                            textView.setText("广告");
                            textView.setVisibility(VISIBLE);
                        }
                    }, false);
                }
            }else{
                // Display mode hides the text child and shows the image in the ImageView.
                if(textView != null) {
                    textView.setVisibility(GONE);
                }
                ensureImageView(bindAdState);
                IImageSource imageSource = XmAdSdk.getInstance().getImageSource();
                if (imageSource != null) {
                    imageSource.displayImage(materialProvideSource, imageView, null, new IImageSource.ISourceDisplayCallBack() {
                        @Override
                        public void onResponse(String tag, Drawable drawable) {
                            // A failed load hides the whole badge, not just the image.
                            if (drawable == null) {
                                setVisibility(GONE);
                                return;
                            }
                            int height = AdCommonUtils.dpToPx(getContext(), 8);
                            // The width follows the aspect ratio at the fixed 8dp height: at
                            // density 2 a 60x20 image gives height 16 and width 60/20*16 = 48.
                            // With a zero intrinsic height the resize is skipped and the
                            // wrap-content width stays.
                            if (drawable.getIntrinsicHeight() != 0) {
                                int width = (int) (1.0f * drawable.getIntrinsicWidth() / drawable.getIntrinsicHeight() * height);
                                ViewGroup.LayoutParams params = imageView.getLayoutParams();
                                if (params != null) {
                                    params.width = width;
                                    imageView.setLayoutParams(params);
                                }
                            }
                        }
                    });
                }
            }
            // The badge is shown right away; the display callback can still hide it if the
            // drawable comes back null.
            setVisibility(VISIBLE);
        }
        return willStartLoading;
    }

    /**
     * Unlike ensureTextView, this picks the background on every call, so the background follows
     * the latest state even when the ImageView already exists.
     */
    private void ensureImageView(String bindAdState){
        boolean isFindNative = "find_native".equals(bindAdState);
        if(imageView == null){
            imageView = new ImageView(getContext());
            imageView.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT,
                    AdCommonUtils.dpToPx(getContext(), 8)));
            addView(imageView);
        }
        if(!isFindNative) {
            setBackgroundResource(ResourceHelper.getDrawableId(getContext(), "xm_ad_source_from_bottom_right_corner"));
        }else{
            setBackgroundResource(ResourceHelper.getDrawableId(getContext(), "xm_ad_source_from_top_left_corner"));
        }
        // The params created above are FrameLayout.LayoutParams, which extend MarginLayoutParams,
        // so this branch applies to them. find_native gets a 2dp top margin and a 4dp left margin;
        // other states get no top margin and a left margin of 2 pixels, not converted from dp.
        if(imageView.getLayoutParams() instanceof MarginLayoutParams){
            ((MarginLayoutParams)imageView.getLayoutParams()).topMargin = isFindNative ? AdCommonUtils.dpToPx(getContext(), 2) : 0;
            ((MarginLayoutParams)imageView.getLayoutParams()).leftMargin = isFindNative ? AdCommonUtils.dpToPx(getContext(), 4) : 2;
        }
    }

    public AdSourceFromView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
