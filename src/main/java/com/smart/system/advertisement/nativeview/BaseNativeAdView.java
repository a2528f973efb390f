/*
 * Supplies no-op defaults for the native ad hooks that subclasses override, plus a stored button
 * listener they can read.
 */
package com.smart.system.advertisement.nativeview;

import android.content.Context;
import android.util.AttributeSet;

import com.qq.e.ads.nativ.MediaView;
import com.qq.e.ads.nativ.NativeUnifiedADData;
import com.smart.system.advertisement.AdBaseView;

public class BaseNativeAdView extends AdBaseView {

    /**
     * Held for subclasses; the interface declares no methods, so it carries no callbacks of its
     * own.
     */
    protected ButtonClickListener clickListener;

    public BaseNativeAdView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public interface ButtonClickListener {

    }

    public void setButtonClickInterface(ButtonClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public void bindAd(Context context, NativeUnifiedADData mAd) {
    }

    public void render() {
    }

    public void updateDownloadButton(NativeUnifiedADData mAd) {
    }

    public void renderAd(NativeUnifiedADData mAd, int templateStyle) {
    }

    public void showVideoView() {
    }

    /**
     * Returns null here; NativeFeedAdView overrides it to return its inflated media view.
     */
    public MediaView getmMediaView() {
        return null;
    }
}
