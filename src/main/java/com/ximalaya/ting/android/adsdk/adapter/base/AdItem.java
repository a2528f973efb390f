/*
 * Wraps raw ad data of type T as a native ad that forwards video playback events to an optional
 * INativeAdVideoListener and prepares a container when the ad is bound to views. Binding records
 * whether creative views were supplied, strips one marker ImageView tagged with ImageLayoutParams
 * and clears the container's view status listener. hasCustomClickViews reports that record, and
 * BaseAd.reportClick uses it to choose the click type. reportShow adds a show type to the caller's
 * report handler, passes the show to BaseAd, then notifies AdEventDispatcher.
 */
package com.ximalaya.ting.android.adsdk.adapter.base;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.CallSuper;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ximalaya.ting.android.adsdk.XmAdSdk;
import com.ximalaya.ting.android.adsdk.adapter.base.listener.AdEventDispatcher;
import com.ximalaya.ting.android.adsdk.base.util.AdCommonUtils;
import com.ximalaya.ting.android.adsdk.bridge.inner.model.SDKAdReportModel;
import com.ximalaya.ting.android.adsdk.external.INativeAd;
import com.ximalaya.ting.android.adsdk.external.INativeAdVideoListener;
import com.ximalaya.ting.android.adsdk.external.XmNativeAdContainer;
import com.ximalaya.ting.android.adsdk.helper.DebugAssert;
import com.ximalaya.ting.android.adsdk.model.report.ReportBuilderHandler;

import java.util.List;

public abstract class AdItem<T> extends BaseAd<T> implements INativeAd {

    /**
     * Becomes true the first time a bind passes non-empty creative views and is never set back to
     * false in this class, so it stays true for later binds.
     */
    private boolean extraClickViews; //是否有额外的点击区域


    /**
     * May be null; each private video callback below checks it before forwarding, so events with
     * no listener are dropped.
     */
    public INativeAdVideoListener videoListener;



    /**
     * Zero means not yet computed; getIconPadding and getIconSize fill these lazily, and a
     * positive value set from outside is used as is.
     */
    public int iconPadding = 0;
    public int iconSize = 0;

    /**
     * Set by onVideoStart and not cleared anywhere in this class.
     */
    public boolean videoStarted;

    private void onProgressUpdate(int currentPosition, int duration) {
        if (videoListener != null) {
            videoListener.onProgressUpdate(this, currentPosition, duration);
        }
    }

    private void onVideoStart() {
        videoStarted = true;
        if (videoListener != null) {
            videoListener.onVideoAdStartPlay(this);
        }
    }

    private void onRenderingStart() {
        if (videoListener != null) {
            videoListener.onRendingStart(this);
        }
    }

    private void onVideoPaused() {
        if (videoListener != null) {
            videoListener.onVideoAdPaused(this);
        }
    }

    private void onVideoContinuePlay() {
        if (videoListener != null) {
            videoListener.onVideoAdContinuePlay(this);
        }
    }

    private void onVideoComplete() {
        if (videoListener != null) {
            videoListener.onVideoAdComplete(this);
        }
    }

    private void onVideoError() {
        if (videoListener != null) {
            videoListener.onVideoError(this);
        }
    }

    public AdItem(T data) {
        super(data);
    }

    /**
     * Returns the cached padding when positive; otherwise converts 12dp to pixels with the SDK's
     * context and stores the result, so the conversion normally runs once.
     */
    private int getIconPadding() {
        if (iconPadding > 0) {
            return iconPadding;
        }
        return iconPadding = AdCommonUtils.dpToPx(XmAdSdk.InstanceHolder.getInstance().context, 12.0F);
    }

    private int getIconSize() {
        if (iconSize > 0) {
            return iconSize;
        }
        return iconSize = AdCommonUtils.dpToPx(XmAdSdk.InstanceHolder.getInstance().context, 40.0F);
    }


    @Override
    public final boolean hasCustomClickViews() {
        return extraClickViews;
    }

    /**
     * Passes null creative views, so binding through this overload never sets extraClickViews.
     */
    @Override
    @CallSuper
    public void bindAdToView(
            @NonNull ViewGroup container,
            @NonNull List<View> clickViews,
            @Nullable FrameLayout.LayoutParams marketParams,
            IAdInteractionListener clickListener) {
        bindAdToView(container, clickViews, null, marketParams, clickListener);
    }

    @Override
    public void setVideoAdListener(INativeAdVideoListener videoListener) {
        this.videoListener = videoListener;
    }

    @CallSuper
    @Override
    public void bindAdToView(
            @NonNull ViewGroup container,
            @NonNull List<View> clickViews,
            @Nullable List<View> creativeViews,
            @Nullable FrameLayout.LayoutParams marketParams,
            @Nullable IAdInteractionListener clickListener
    ) {
        // Preconditions: a non-null container that is an XmNativeAdContainer and a non-null list
        // holding at least one click view.
        DebugAssert.checkNotNull(container, "container不能为null");
        DebugAssert.checkNotNull(clickViews, "clickViews不能为null");
        DebugAssert.checkTrue(clickViews.size() > 0, "clickViews数量必须大于等于1");
        DebugAssert.checkTrue(container instanceof XmNativeAdContainer, "container 必须继承于XmNativeAdContainer");


        // A null or empty list leaves the flag as it was.
        if (!AdCommonUtils.isCollectionEmpty(creativeViews)) {
            extraClickViews = true;
        }
        //移除广告标识
        if (container != null) {
            try {
                int childCount = container.getChildCount();
                if (childCount != 0) {
                    // Scans from the last child backward and removes only the first ImageView
                    // found whose layout params are ImageLayoutParams, then stops, so at most one
                    // marker is removed per bind.
                    for (int i = childCount - 1; i >= 0; i--) {
                        View childAt = container.getChildAt(i);
                        if (childAt instanceof ImageView) {
                            if (childAt.getLayoutParams() instanceof AdItem.ImageLayoutParams) {

                                container.removeView(childAt);
                                break;
                            }
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        // Clears any earlier status listener; a subclass that calls super must register its own
        // listener after this call, or it is wiped.
        if (container instanceof XmNativeAdContainer) {
            ((XmNativeAdContainer) container).setViewStatusListener(null);
        }
    }

    /**
     * Same backward scan as in bindAdToView: removes at most one ImageView child carrying
     * ImageLayoutParams and prints and swallows any exception.
     */
    private static void removeAdMark(ViewGroup container) {
        //移除广告标识
        if (container != null) {
            try {
                int childCount = container.getChildCount();
                if (childCount != 0) {
                    for (int i = childCount - 1; i >= 0; i--) {
                        View childAt = container.getChildAt(i);
                        if (childAt instanceof ImageView) {
                            if (childAt.getLayoutParams() instanceof AdItem.ImageLayoutParams) {

                                container.removeView(childAt);
                                break;
                            }
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }


    /**
     * Returns before building any handler once the model's show was recorded; a null adModel falls
     * through to BaseAd, which asserts on it.
     */
    @Override
    public final void reportShow(ReportBuilderHandler handler) {
        if (adModel != null) {
            if (adModel.recordedToShow) {
                return;
            }
        }
        // The caller's handler runs first and the show-type handler second, so the show type set
        // here overrides any the caller set.
        ReportBuilderHandler combinedReportCallback = new CombinedReportCallback(handler, new ReportBuilderHandler() {

            @Override
            public void handleBuildReport(SDKAdReportModel.Builder builder) {
                // A subclass whose getImageMode returns ITEM_VIEW_TYPE_VIDEO reports show type 2;
                // any other mode reports 0.
                builder.showType(getImageMode() == ITEM_VIEW_TYPE_VIDEO ? 2 : 0);
            }
        });

        super.reportShow(combinedReportCallback);
        // BaseAd.reportShow has just set recordedToShow, so a repeated call returns early at the
        // top and does not dispatch this state again.
        AdEventDispatcher.SingletonHolder.getInstance().onAdState(adModel, false, false);
    }

    /**
     * Runs two report handlers in order on the same builder; either one may be null and is then
     * skipped.
     */
    static final class CombinedReportCallback implements ReportBuilderHandler {
        private final ReportBuilderHandler first;
        private final ReportBuilderHandler second;

        public CombinedReportCallback(ReportBuilderHandler first, ReportBuilderHandler second) {
            this.first = first;
            this.second = second;
        }

        @Override
        public void handleBuildReport(SDKAdReportModel.Builder builder) {
            if (first != null) {
                first.handleBuildReport(builder);
            }
            if (second != null) {
                second.handleBuildReport(builder);
            }
        }
    }

    /**
     * Returning true makes BaseAd.reportShow mark the report as product-manager style unless the
     * model has that style disabled.
     */
    @Override
    protected final boolean isDirectAd() {
        return true;
    }

    @Override
    public int getImageMode() {
        return 0;
    }

    /**
     * Its type marks the ad-mark image inside a container; the constructors are private, so only
     * code in AdItem can create one.
     */
    public static final class ImageLayoutParams extends FrameLayout.LayoutParams {

        private ImageLayoutParams(int width, int height) {
            super(width, height);
        }

        private ImageLayoutParams(@NonNull ViewGroup.LayoutParams source) {
            super(source);
        }
    }


}
