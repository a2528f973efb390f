/*
 * Hosts one externally supplied ad view inside an inflated banner layout and decides whether its
 * close button shows. Constructors chain down to the four-argument one, which inflates the layout
 * and looks up the container and button; setAdView then swaps the child and sets the close
 * button's visibility from the ad config.
 */
package com.smart.system.advertisement.nativeview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;

import com.smart.system.advertisement.AdBaseView;
import com.smart.system.advertisement.R;
import com.smart.system.advertisement.config.AdConfigData;

public class BannerAdView extends AdBaseView {
    private FrameLayout adContainer;
    private ImageButton closeButton;

    /**
     * Chains to the inflating constructor first, so config and source id are set only after the
     * layout exists.
     */
    public BannerAdView(Context context, AdConfigData configData, String fromId) {
        this(context, null);
        this.mAdConfigData = configData;
        this.mFromId = fromId;
    }


    /**
     * Returns false when no config was given, as with the AttributeSet constructors, so the close
     * button then stays hidden.
     */
    private boolean isVideoAd() {
        if (mAdConfigData == null) {
            return false;
        }
        return mAdConfigData.adType == 6;
    }

    public void setAdView(View adView) {
        adContainer.removeAllViews();
        adContainer.addView(adView);
        if (isVideoAd()) {
            closeButton.setVisibility(View.VISIBLE);
        } else {
            closeButton.setVisibility(View.GONE);
        }
    }

    public BannerAdView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BannerAdView(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public BannerAdView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);

        LayoutInflater.from(getContext()).inflate(R.layout.tt_banner_layout, this, true);

        adContainer = (FrameLayout) findViewById(R.id.ad_container);
        closeButton = findViewById(R.id.close_button);

    }
}
