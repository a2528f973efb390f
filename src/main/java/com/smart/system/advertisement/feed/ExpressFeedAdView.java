/*
 * Shows one ByteDance SDK template ad filling an inflated container. bindAd swaps in a new ad and
 * destroys the one it replaces, and onDestroy runs the base teardown and then destroys whichever
 * ad is current.
 */
package com.smart.system.advertisement.feed;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.smart.system.advertisement.AdBaseView;
import com.smart.system.advertisement.R;
import com.smart.system.advertisement.config.AdConfigData;

public class ExpressFeedAdView extends AdBaseView {
    private static final String TAG = FeedAdView2.class.getSimpleName();


    /**
     * Holds the SDK view; found in the four-argument constructor.
     */
    private FrameLayout adContainer;

    /**
     * The current ad; replaced by bindAd and destroyed by onDestroy.
     */
    private TTNativeExpressAd expressAd;


    /**
     * The chained constructor inflates the layout before the config and source id are stored.
     */
    public ExpressFeedAdView(Context context, AdConfigData adConfigData, String fromId) {
        this(context, null);
        this.mAdConfigData = adConfigData;
        this.mFromId = fromId;
    }


    /**
     * Precondition: ad is non-null. The SDK view is detached from any earlier parent, because
     * addView throws for a child that already has one. The previous ad's view is removed from the
     * container first, and a previous ad other than this one is destroyed.
     */
    public void bindAd(TTNativeExpressAd ad) {
        if (expressAd != null) {
            adContainer.removeView(expressAd.getExpressAdView());
            if (expressAd != ad) {
                expressAd.destroy();
            }
        }
        expressAd = ad;
        if (expressAd.getExpressAdView().getParent() != null) {
            ((ViewGroup)expressAd.getExpressAdView().getParent()).removeView(expressAd.getExpressAdView());
        }
        FrameLayout.LayoutParams layoutParams;
        // Full-size params make the SDK view fill the container.
        layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        adContainer.addView(expressAd.getExpressAdView(), layoutParams);
    }


    @Override
    public void onDestroy() {
        // Base teardown runs first, then the current ad is destroyed; if no ad was ever bound
        // nothing more happens.
        super.onDestroy();
        if (null != expressAd) {
            expressAd.destroy();
        }
    }

    public ExpressFeedAdView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ExpressFeedAdView(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public ExpressFeedAdView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        // Inflated with attachToRoot true, so inter_ad_view is found among this view's own
        // children.
        LayoutInflater.from(getContext()).inflate(R.layout.tt_express_inter_ad_view, this, true);
        adContainer = findViewById(R.id.inter_ad_view);
    }
}
