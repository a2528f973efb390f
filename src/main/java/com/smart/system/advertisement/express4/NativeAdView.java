/*
 * Wraps a template native ad. renderAdView inflates the express layout into this view and records
 * the ad. bindExpressView then registers a dislike callback when the ad offers one, and moves the
 * ad's express view into the container. Choosing a dislike reason runs the close path: the render
 * listener and the feed listener are notified, the close is reported, statistics are uploaded if
 * needed, and onDestroy marks the view destroyed, destroys and clears the ad, and detaches the
 * view. The dislike registration needs an Activity context, which only the three-argument
 * constructor supplies.
 */
package com.smart.system.advertisement.express4;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;

import com.bytedance.msdk.api.TTDislikeCallback;
import com.bytedance.msdk.api.nativeAd.TTNativeAd;
import com.smart.system.advertisement.AdBaseView;
import com.smart.system.advertisement.JJAdManager;
import com.smart.system.advertisement.R;
import com.smart.system.advertisement.config.AdConfigData;
import com.smart.system.advertisement.log.AdLog;
import com.smart.system.advertisement.report.AdReporter;
import com.smart.system.advertisement.statistics.UploadStatisticsManager;

/**
 * 穿山甲原生模板广告
 */
public class NativeAdView extends AdBaseView<TTNativeAd> {
    private static final String TAG = NativeAdView.class.getSimpleName();
    private TTNativeAd nativeAd;
    private ViewGroup expressContainer;
    boolean hasRendered = false;
    boolean adClicked = false;
    boolean destroyed = false;
    private boolean closeEnabled = true;

    /**
     * Assigned only by the three-argument constructor, and later cast to Activity when a dislike
     * callback is registered.
     */
    private Context activityContext;

    /**
     * activityContext is assigned after chaining, so the other constructors leave it null.
     */
    public NativeAdView(Context context, AdConfigData adInfo, String fromId) {
        this(context, null);
        this.activityContext = context;
        this.mAdConfigData = adInfo;
        this.mFromId = fromId;
    }

    public NativeAdView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NativeAdView(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public NativeAdView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * The close is reported while mAdConfigData and mFromId are still in place, and teardown runs
     * last.
     */
    private void handleAdClose() {
        AdLog.debug(TAG, "handleAdClose ->");
        AdReporter.reportClose(getContext(), mAdConfigData, mFromId);
        UploadStatisticsManager.getInstance(getContext()).uploadIfNeeded();
        onDestroy();
    }

    @Override
    public void onDestroy() {
        AdLog.debug(TAG, "onDestroy");
        destroyed = true;
        if(nativeAd != null){
            nativeAd.destroy();
            // Clearing the field makes a second onDestroy call skip destroy, for example when a
            // caller destroys the view again after handleAdClose.
            nativeAd = null;
        }
        setOnClickListener(null);
        removeAllViews();
        if (getParent() instanceof ViewGroup) {
            ((ViewGroup) getParent()).removeView(NativeAdView.this);
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
    }

    /**
     * Returns this for chaining; the cast below requires the layout's iv_listitem_express to be a
     * FrameLayout.
     */
    public NativeAdView renderAdView(TTNativeAd nativeAd, JJAdManager.AdLoadListener renderListener) {
        hasRendered = false;
        setPartnerAd(nativeAd);
        this.nativeAd = nativeAd;
        AdLog.debug(TAG, "renderAdView --> adType=");
        LayoutInflater.from(getContext()).inflate(R.layout.listitem_ad_native_express, this, true);
        expressContainer = (FrameLayout) findViewById(R.id.iv_listitem_express);
        bindExpressView(expressContainer, nativeAd, renderListener);
        return this;
    }

    /**
     * 模板渲染方式，绑定view
     */
    private void bindExpressView(ViewGroup expressAdView, @NonNull TTNativeAd nativeExpressAd, JJAdManager.AdLoadListener renderListener) {
        try {
            AdLog.debug(TAG, "dislike has = " + nativeExpressAd.hasDislike());
            // The callback is registered only when the ad reports that it supports dislike;
            // otherwise the ad has no close path here.
            if (nativeExpressAd.hasDislike()) {
                // A context that is not an Activity makes this cast throw ClassCastException,
                // which the catch below swallows, so the express view is never attached.
                nativeExpressAd.setDislikeCallback((Activity) activityContext, new TTDislikeCallback() {
                    @Override
                    public void onShow() {

                    }

                    @Override
                    public void onSelected(int position, String value) {
                        AdLog.debug(TAG, "点击 " + value);
                        //用户选择不喜欢原因后，移除广告展示
                        if(renderListener != null){
                            // After a dislike choice the listener still gets onAdClose with this
                            // view, then the feed listener removes it, then the close is reported
                            // and the view is destroyed, in that order.
                            renderListener.onAdClose(NativeAdView.this);
                        }
                        if (getFeedViewOperateListener() != null) {
                            getFeedViewOperateListener().onRemoveView();
                        }
                        handleAdClose();
                    }

                    @Override
                    public void onCancel() {
                        AdLog.debug(TAG, "dislike 点击了取消");
                    }

                    @Override
                    public void onRefuse() {

                    }
                });
            }

            // A null container returns after the dislike registration, so the callback stays
            // registered even though nothing is shown.
            if(null == expressAdView) return;
            View nativeExpressView = nativeExpressAd.getExpressView();
            if (nativeExpressView != null) {
                // The express view may already be attached elsewhere, for example when an ad is
                // reused; detaching it first stops addView from throwing IllegalStateException.
                removeFromParent(nativeExpressView);
                // The ad fills the container's width and takes only the height its content needs.
                FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
                expressAdView.removeAllViews();
                expressAdView.addView(nativeExpressView, layoutParams);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Does nothing for a null view, or for one whose parent is not a ViewGroup.
     */
    public static void removeFromParent(View view) {
        if (view != null) {
            ViewParent parent = view.getParent();
            if (parent instanceof ViewGroup) {
                ((ViewGroup) parent).removeView(view);
            }
        }
    }
}
