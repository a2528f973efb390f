/*
 * Shows a template native ad inside the same frame layout that the banner view uses. render stores
 * the ad and the load listener, puts the ad's view into the container and asks the ad to render.
 * handleAdClose takes the ad that closed; when it matches the stored one, it reports the close
 * through the listener, asks the operate listener to remove the view, and then runs onDestroy.
 * onDestroy detaches this view, drops the listener and destroys the stored native ad.
 */
package com.smart.system.advertisement.express.banner;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.heytap.msp.mobad.api.params.INativeTempletAdView;
import com.smart.system.advertisement.AdBaseView;
import com.smart.system.advertisement.JJAdManager;
import com.smart.system.advertisement.R;
import com.smart.system.advertisement.config.AdConfigData;
import com.smart.system.advertisement.log.AdLog;

/**
 * 用于模板广告展示的广告展示组件
 */
public class ExpressTempletAdView extends AdBaseView {
    private static final String TAG = ExpressTempletAdView.class.getSimpleName();
    boolean renderPending = false;
    private INativeTempletAdView nativeAd;
    private ViewGroup container;
    boolean attached = false;
    boolean destroyed = false;
    private boolean enabled = true;
    private Context context;
    private JJAdManager.AdLoadListener feedListener;

    public ExpressTempletAdView(Context context, AdConfigData adConfigData, String fromAdId) {
        this(context, null);
        this.context = context;
        mAdConfigData = adConfigData;
        mFromId = fromAdId;
    }

    /**
     * The listener and ad are stored even when the ad is null or the container is missing, so a
     * later handleAdClose or onDestroy acts on whatever was passed last. The container is emptied
     * before the ad view is added, so only one ad view is shown at a time.
     */
    public ExpressTempletAdView render(JJAdManager.AdLoadListener feedListener,INativeTempletAdView nativeAd) {
        renderPending = false;
        this.nativeAd = nativeAd;
        this.feedListener = feedListener;
        if (container != null && nativeAd != null) {
            AdLog.debug(TAG, "renderAdView");
            container.removeAllViews();
            container.addView(nativeAd.getAdView());
            nativeAd.render();
        }
        setPartnerAd(null);
        return this;
    }

    @Override
    public void onDestroy() {
        AdLog.debug(TAG, "onDestroy");
        destroyed = true;
        setOnClickListener(null);
        removeAllViews();
        if (getParent() instanceof ViewGroup) {
            ((ViewGroup) getParent()).removeView(this);
        }
        // Because the listener is dropped here, a close reported after destruction no longer
        // reaches onAdClose.
        feedListener = null;
        if(nativeAd != null) {
            nativeAd.destroy();
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
    }

    public ExpressTempletAdView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ExpressTempletAdView(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    /**
     * With attachToRoot true, inflate returns this view, so the frame lookup searches the layout
     * that was just added as a child.
     */
    public ExpressTempletAdView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        Context themedContext = context;
        LayoutInflater layoutInflater = LayoutInflater.from(themedContext);
        View rootView = layoutInflater.inflate(R.layout.jj_express_banner_ad_view, this, true);
        FrameLayout frameLayout = rootView.findViewById(R.id.iv_listitem_express);
        container = frameLayout;
    }

    public void handleAdClose(INativeTempletAdView adView) {
        // This is a reference comparison: a close from any ad other than the one last passed to
        // render is ignored, so callbacks from a replaced ad do nothing.
        if(adView == nativeAd){
            if(feedListener != null){
                // Reports through onAdClose and then clears the listener, so the callback fires
                // at most once per rendered ad.
                feedListener.onAdClose(ExpressTempletAdView.this);
                feedListener = null;
            }

            // The operate listener comes from the base class and is notified only when one is set.
            // This happens before onDestroy detaches the view.
            if(getFeedViewOperateListener() != null) {
                getFeedViewOperateListener().onRemoveView();
            }
            onDestroy();
        }
    }
}
