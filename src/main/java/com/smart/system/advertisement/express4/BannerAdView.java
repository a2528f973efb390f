/*
 * Shows a banner ad inside an inflated layout. The constructor inflates the layout and looks up
 * the container, the clear layout and the close button. showBannerView swaps the given view into
 * the container and can show the close controls. It also installs a click listener that reports
 * clicks with the config data and source id that the three-argument constructor stores. onDestroy
 * releases the express ad if there is one, drops the click listener and the children, and detaches
 * this view, while clearAdView only empties the container and drops the dislike listener.
 */
package com.smart.system.advertisement.express4;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.smart.system.advertisement.AdBaseView;
import com.smart.system.advertisement.R;
import com.smart.system.advertisement.config.AdConfigData;
import com.smart.system.advertisement.log.AdLog;
import com.smart.system.advertisement.report.AdReporter;

public class BannerAdView extends AdBaseView {
    private static String TAG = BannerAdView.class.getSimpleName();
    private FrameLayout adContainer;
    private LinearLayout clearLayout;
    private ImageButton closeButton;
    private DislikeListener dislikeListener;
    private TTNativeExpressAd expressAd;
    boolean isShown = false;
    private boolean closable = true;
    //广告点击
    boolean clicked = false;

    /**
     * Chains to the inflating constructor first, so the layout exists before the config and source
     * id are stored; this is the only constructor that assigns them.
     */
    public BannerAdView(Context context, AdConfigData adInfo, String fromId) {
        this(context, null);
        this.mAdConfigData = adInfo;
        this.mFromId = fromId;
    }


    public BannerAdView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BannerAdView(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public BannerAdView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        LayoutInflater from = LayoutInflater.from(getContext());
        // With attachToRoot true the layout becomes a child of this view, and the three lookups
        // below search it; showBannerView assumes all three are found.
        View view = from.inflate(R.layout.tt_banner_layout, this, true);
        adContainer = view.findViewById(R.id.ad_container);
        clearLayout = view.findViewById(R.id.clear_layout);
        closeButton = view.findViewById(R.id.close_button);
    }

    @Override
    public void onDestroy() {
        AdLog.debug(TAG, "onDestroy");
        // The ad is destroyed before the listener and children are dropped; a view that never
        // received an ad skips this step.
        if (expressAd != null) {
            expressAd.destroy();
        }
        setOnClickListener(null);
        removeAllViews();
        // Detaching happens only when the parent is a ViewGroup, so a view without a parent is
        // left as it is.
        if (getParent() instanceof ViewGroup) {
            ((ViewGroup) getParent()).removeView(BannerAdView.this);
        }
    }

    public void clearAdView() {
        if (adContainer != null) {
            adContainer.removeAllViews();
        }
        dislikeListener = null;
    }

    public interface DislikeListener {
    }

    public void setMdisLikeLinstener(DislikeListener listener) {
        dislikeListener = listener;
    }


    public void showBannerView(View view, boolean closable) {
        AdLog.debug(TAG, "bannerView.getWidth()=" );
        // Clearing first makes repeated calls replace the ad instead of stacking views; addView
        // still throws if the given view already has a parent.
        adContainer.removeAllViews();
        adContainer.addView(view);
        if (closable) {
            closeButton.setVisibility(View.VISIBLE);
            clearLayout.setVisibility(View.VISIBLE);
            // The cast requires clear_layout to sit in a RelativeLayout, or it throws
            // ClassCastException.
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) clearLayout.getLayoutParams();
            // The width is the MATCH_PARENT constant, so it does not depend on screen density.
            layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            // setMargins takes pixels, so this is a 10 px top margin on every screen density.
            layoutParams.setMargins(0, 10, 0, 0);
            clearLayout.setLayoutParams(layoutParams);
        }

        // Every click sets clicked and reports again, so three taps produce three click reports.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                AdLog.debug(TAG, "bmob ad click ->");
                clicked = true;
                AdReporter.reportClick(getContext(), mAdConfigData, mFromId);

            }
        });

        closeButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

    }
}
