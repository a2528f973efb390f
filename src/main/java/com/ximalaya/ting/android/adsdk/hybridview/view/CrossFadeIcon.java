/*
 * Stacks two ImageViews in a FrameLayout and cross-fades between them. The low layer shows an icon
 * and an optional background; the high layer shows an icon drawn on top. setCrossFadePercentage
 * turns a 0–100 value into two alphas that add up to 0xff, so at 0 only the low layer shows and at
 * 100 only the high layer. Icons come either from XML attributes, resolved by name through
 * StyleableUtil, or from the resource setters. Each drawable is mutated before its alpha is
 * changed, so the change does not affect other users of the same resource.
 */
package com.ximalaya.ting.android.adsdk.hybridview.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

public class CrossFadeIcon extends FrameLayout {
    /**
     * Bottom layer; its icon and background share the low alpha.
     */
    protected ImageView lowLayerView;
    /**
     * Top layer. It stays GONE until an alpha is first applied to it.
     */
    protected ImageView highLayerView;


    /**
     * The drawables are kept so their alpha can be set again on every fade step.
     */
    protected Drawable lowLayerIcon;
    protected Drawable highLayerIcon;
    protected Drawable lowLayerBackground;

    // 0-100, share of the high layer
    protected int fadePercent = 0;

    public CrossFadeIcon(Context context) {
        super(context);
        initLayers(context, null);
    }

    public CrossFadeIcon(Context context, AttributeSet attrs) {
        super(context, attrs);
        initLayers(context, attrs);
    }

    public CrossFadeIcon(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initLayers(context, attrs);
    }



    /**
     * The low layer is added first and the high layer second, so the high layer draws on top.
     */
    private void initLayers(Context context, AttributeSet attrs) {
        lowLayerView = new ImageView(context);
        lowLayerView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        FrameLayout.LayoutParams lowParams =
                new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        lowParams.gravity = Gravity.CENTER;
        lowLayerView.setLayoutParams(lowParams);

        addView(lowLayerView);

        highLayerView = new ImageView(context);
        highLayerView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        FrameLayout.LayoutParams highParams =
                new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        highParams.gravity = Gravity.CENTER;
        highLayerView.setLayoutParams(highParams);

        addView(highLayerView);
        highLayerView.setVisibility(View.GONE);

        // With no attributes, or in the layout editor, both layers stay empty.
        if (attrs == null) return;
        if (isInEditMode()) return;


        TypedArray a = context.obtainStyledAttributes(attrs,
                StyleableUtil.getStyleableArray(getContext(), "CrossFadeIcon"));
        // -1 stands for an attribute that was not set; only attributes that were set load a
        // drawable.
        int lowResId = a.getResourceId(StyleableUtil.getStyleableId(getContext(), "CrossFadeIcon_lowLayerIcon"), -1);
        int highResId = a.getResourceId(StyleableUtil.getStyleableId(getContext(), "CrossFadeIcon_highLayerIcon"), -1);
        int lowLayerBackgroundId = a.getResourceId(StyleableUtil.getStyleableId(getContext(), "CrossFadeIcon_lowLayerBackground"), -1);
        if (lowResId != -1) {
            lowLayerIcon = context.getResources().getDrawable(lowResId).mutate();
            lowLayerIcon.setAlpha(0xff);
            lowLayerView.setImageDrawable(lowLayerIcon);
        }
        if (highResId != -1) {
            highLayerIcon = context.getResources().getDrawable(highResId).mutate();
            // The high icon starts fully transparent. The same call also makes the high layer
            // visible.
            applyHighLayerAlpha(0);
            highLayerView.setImageDrawable(highLayerIcon);
        }

        if(lowLayerBackgroundId != -1){
            lowLayerBackground = context.getResources().getDrawable(lowLayerBackgroundId).mutate();
            lowLayerBackground.setAlpha(0xff);
            lowLayerView.setBackgroundDrawable(lowLayerBackground);

        }
        // The TypedArray is recycled only on this path; both early returns above happen before it
        // is obtained.
        a.recycle();

    }
    /**
     * Drops the low background and puts a transparent color in its place.
     */
    private void clearLowLayerBackground(){
        lowLayerBackground = null;
        lowLayerView.setBackgroundColor(Color.parseColor("#00ffffff"));
        lowLayerView.invalidate();
    }


    /**
     * Makes the high layer visible even at alpha 0, and reads highLayerIcon, so that icon must
     * already be set.
     */
    private void applyHighLayerAlpha(int alpha) {
        highLayerView.setVisibility(View.VISIBLE);
        highLayerIcon.setAlpha(alpha);
        highLayerView.setImageDrawable(highLayerIcon);
        highLayerView.invalidate();
        lowLayerView.invalidate();
    }

    // returns 0-0xff, 0xff is totally visible
    private int getHighLayerAlpha() {
        // For example, fadePercent 40 gives 0.4 × 255 = 102, and the low layer then gets 153.
        float percentage = fadePercent / 100.0f;
        int alpha = (int) (percentage * 0xff);

        // Clamping covers values stored unchecked by setFadePercent. For example, 150 gives 382,
        // which is cut to 255, and -10 gives 0.
        alpha = Math.min(alpha, 0xff);
        alpha = Math.max(0, alpha);

        return alpha;
    }

    private void refreshHighLayerAlpha() {
        applyHighLayerAlpha(getHighLayerAlpha());
    }

    // returns 0-255, 255 is totally opaque
    protected int getLowLayerAlpha() {
        int hiAlpha = getHighLayerAlpha();
        int alpha = 0xff - hiAlpha;

        return alpha;
    }

    // updates cross-fade icon, 0-100 valid range, 100 to use high layer
    public void setCrossFadePercentage(int percentage) {
        // Clamped before storing: -5 becomes 0 and 130 becomes 100.
        percentage = Math.max(0, percentage);
        percentage = Math.min(percentage, 100);
        fadePercent = percentage;

        // The low alpha is computed once. The high layer receives 0xff minus that value, which is
        // the same as getHighLayerAlpha.
        int lowAlpha = getLowLayerAlpha();
        if (lowLayerIcon != null) {
            lowLayerIcon.setAlpha(lowAlpha);
            lowLayerView.setImageDrawable(lowLayerIcon);
            lowLayerView.invalidate();
        }
        if (lowLayerBackground != null) {
            lowLayerBackground.setAlpha(lowAlpha);
            lowLayerView.setBackgroundDrawable(lowLayerBackground);
        }

        // The high layer is updated only when an icon exists, because applyHighLayerAlpha reads
        // that icon.
        if (highLayerIcon != null) {
            applyHighLayerAlpha(0xff - lowAlpha);
        }
    }

    public void setHighLayerIconResId(int resId) {
        // The new icon takes the current fadePercent at once.
        highLayerIcon = getContext().getResources().getDrawable(resId).mutate();
        refreshHighLayerAlpha();
    }

    public void setFadePercent(int fadePercent){
        // Stores the value without clamping or redrawing. It takes effect on the next fade refresh
        // or icon set, where getHighLayerAlpha clamps it.
        this.fadePercent = fadePercent;
    }

    public void setLowLayerIconBackground(int resId){
        // The background is shown at full opacity whatever the current fade is, until the next
        // setCrossFadePercentage.
        lowLayerBackground = getContext().getResources().getDrawable(resId).mutate();
        lowLayerBackground.setAlpha(0xff);
        lowLayerView.setBackgroundDrawable(lowLayerBackground);
    }


    public void setLowLayerIconResId(int resId) {
        lowLayerIcon = getContext().getResources().getDrawable(resId).mutate();

        // Unlike the background setter, the new low icon follows the current fadePercent.
        lowLayerIcon.setAlpha(getLowLayerAlpha());
        lowLayerView.setImageDrawable(lowLayerIcon);
        lowLayerView.invalidate();
    }
}
