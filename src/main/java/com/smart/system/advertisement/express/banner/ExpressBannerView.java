/*
 * Hosts an already-built banner ad view inside a frame taken from the jj_express_banner_ad_view
 * layout. Construction inflates that layout into this view and keeps its FrameLayout as the
 * container. setAdView swaps the container's content for the given view, and onDestroy empties
 * this view and detaches it from its parent.
 */
package com.smart.system.advertisement.express.banner;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.smart.system.advertisement.AdBaseView;
import com.smart.system.advertisement.R;
import com.smart.system.advertisement.config.AdConfigData;
import com.smart.system.advertisement.log.AdLog;

public class ExpressBannerView extends AdBaseView {
    private static final String TAG = ExpressBannerView.class.getSimpleName();
    boolean renderPending = false;
    private ViewGroup container;
    boolean attached = false;
    boolean destroyed = false;
    private boolean enabled = true;
    private Context context;

    /**
     * Chains through the AttributeSet constructors first, so the layout is inflated and container
     * is set before the config and source id are stored.
     */
    public ExpressBannerView(Context context, AdConfigData adConfigData, String fromAdId) {
        this(context, null);
        this.context = context;
        mAdConfigData = adConfigData;
        mFromId = fromAdId;
    }

    /**
     * renderPending is cleared even when nothing is added. A null adView or a missing container
     * leaves the current content in place. Returns this so calls can be chained.
     */
    public ExpressBannerView setAdView(View adView) {
        renderPending = false;
        if (container != null && adView != null) {
            container.removeAllViews();
            container.addView(adView);
        }
        return this;
    }

    @Override
    public void onDestroy() {
        AdLog.debug(TAG, "onDestroy");
        destroyed = true;
        setOnClickListener(null);
        removeAllViews();
        // Removal happens only when the parent is a ViewGroup; with any other parent the view
        // stays where it is.
        if (getParent() instanceof ViewGroup) {
            ((ViewGroup) getParent()).removeView(this);
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
    }

    public ExpressBannerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ExpressBannerView(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public ExpressBannerView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        Context themedContext = context;
        LayoutInflater layoutInflater = LayoutInflater.from(themedContext);
        // With attachToRoot true, inflate returns this view itself, so the findViewById below
        // searches the layout just added as its child.
        View rootView = layoutInflater.inflate(R.layout.jj_express_banner_ad_view, this, true);
        FrameLayout frameLayout = rootView.findViewById(R.id.iv_listitem_express);
        container = frameLayout;
    }
}
