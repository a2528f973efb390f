/*
 * Wraps a platform express ad view. The four-argument constructor inflates a layout with a
 * container and a hidden close button, showExpressAd places the ad in the container and remembers
 * it, and render and onDestroy forward to that remembered view. render and onDestroy do nothing
 * until showExpressAd has been called, and callers show or hide the close button themselves
 * through the public field or its getter.
 */
package com.smart.system.advertisement.nativeview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;

import com.qq.e.ads.nativ.NativeExpressADView;
import com.smart.system.advertisement.R;
import com.smart.system.advertisement.config.AdConfigData;

public class ExpressAdView extends BaseNativeAdView {

    private FrameLayout adContainer;

    public ImageButton closeButton;

    /**
     * Last ad passed to showExpressAd; read by render and onDestroy.
     */
    private NativeExpressADView expressAdView;

    public ExpressAdView(Context context, AdConfigData configData, String fromId) {
        this(context, null);
        this.mAdConfigData = configData;
        this.mFromId = fromId;
    }

    public void showExpressAd(NativeExpressADView nativeExpressADView) {
        // Clears any earlier ad so the container holds only the new one.
        if (adContainer.getChildCount() > 0) {
            adContainer.removeAllViews();
        }
        adContainer.addView(nativeExpressADView);
        adContainer.setVisibility(View.VISIBLE);
        expressAdView = nativeExpressADView;
    }

    public ImageButton getClose_button() {
        return closeButton;
    }

    @Override
    public void onDestroy() {
        if (null != expressAdView) {
            expressAdView.destroy();
        }
    }

    public ExpressAdView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ExpressAdView(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public ExpressAdView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);

        LayoutInflater.from(getContext()).inflate(R.layout.gdt_native_express, this, true);

        adContainer = (FrameLayout) findViewById(R.id.ad_container);
        closeButton = (ImageButton) findViewById(R.id.close_button);
        // Starts hidden; nothing in this class makes it visible again.
        closeButton.setVisibility(GONE);
    }

    @Override
    public void render() {
        if (null != expressAdView) {
            expressAdView.render();
        }
    }
}
