/*
 * Shows a JD native banner ad. The constructor inflates jd_banner_ad into this view and caches its
 * children, and render fills them from the first material item of a loaded ad. render sizes the
 * icon from the position, loads the first image URL into the icon with Glide, detaches this view
 * from any old parent and calls register. register hands the click and close views to the SDK,
 * whose callbacks report clicks, exposures and closes to AdReporter and forward them to the
 * display listener.
 */
package com.smart.system.advertisement.jdnative.view;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.jd.ad.sdk.core.an.JadMaterialData;
import com.jd.ad.sdk.core.an.JadNativeAd;
import com.jd.ad.sdk.core.an.JadNativeAdInteractionListener;
import com.smart.system.advertisement.AdBaseView;
import com.smart.system.advertisement.AdPosition;
import com.smart.system.advertisement.JJAdManager;
import com.smart.system.advertisement.R;
import com.smart.system.advertisement.config.AdConfigData;
import com.smart.system.advertisement.log.AdLog;
import com.smart.system.advertisement.report.AdReporter;
import com.smart.system.advertisement.util.display.DensityUtils;

import java.util.ArrayList;
import java.util.List;

/**
 *  京东信息流banner广告View
 */

public class JdNativeBannerView extends AdBaseView {

    private ViewGroup layout;

    private TextView title;

    private TextView desc;

    private ImageView logo;

    private ImageView icon;

    private ImageView source;

    private ImageButton closeButton;

    /**
     * For use from code: chains to the XML-style constructors that inflate the layout, then stores
     * the config and source id.
     */
    public JdNativeBannerView(Context context, AdConfigData configData, String fromId) {
        this(context, null);
        this.mAdConfigData = configData;
        this.mFromId = fromId;
    }

    /**
     * Only the icon is resized, into a square whose side is viewHeight dp converted to pixels.
     * viewWidth takes part only in the guard, so a 300x80 position gives an 80 dp square. A
     * non-positive dimension keeps the layout's own size.
     */
    public void resetParams(int viewWidth, int viewHeight) {
        AdLog.debug("JDNativeBannerView", "resetParams....viewWidth=" + viewWidth + "height=" + viewHeight);
        if (viewWidth <= 0 || viewHeight <= 0) {
            return;
        }

        RelativeLayout.LayoutParams layoutParamsIcon = (RelativeLayout.LayoutParams) icon.getLayoutParams();
        layoutParamsIcon.height = DensityUtils.dp2px(getContext(), viewHeight);
        layoutParamsIcon.width = DensityUtils.dp2px(getContext(), viewHeight);
        icon.setLayoutParams(layoutParamsIcon);
    }

    public JdNativeBannerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public JdNativeBannerView(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }


    public JdNativeBannerView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);

        LayoutInflater inflater = LayoutInflater.from(this.getContext());
        // Inflating with attachToRoot true adds the layout's views under this view, so the lookups
        // below search this view's own tree.
        View adView = inflater.inflate(R.layout.jd_banner_ad, this, true);

        layout = adView.findViewById(R.id.native_layout);

        title = adView.findViewById(R.id.native_title);
        desc = adView.findViewById(R.id.native_desc);

        icon = adView.findViewById(R.id.native_icon);
        logo = adView.findViewById(R.id.native_logo);
        closeButton = adView.findViewById(R.id.native_close);
        source = adView.findViewById(R.id.native_source);
    }

    /**
     * Returns this view when it is ready, or null when the ad, its image list or its first image
     * URL is missing. Item 0 of the data list is read without a size check, so the list must hold
     * at least one item.
     */
    public JdNativeBannerView render(JadNativeAd nativeAd, JJAdManager.AdDisplayListener listener, AdPosition position) {
        AdLog.debug("JDNativeBannerView", "render ->");
        if (nativeAd == null) {
            return null;
        }

        resetParams(position.getWidth(), position.getHeight());

        // centerCrop fills the icon bounds, and the NONE strategy skips Glide's disk cache for
        // this image.
        RequestOptions options = new RequestOptions()
                .centerCrop()
                .diskCacheStrategy(DiskCacheStrategy.NONE);


        if (closeButton != null) {
            // The close button is shown only for configs whose adType is 6; a null config hides
            // it.
            if (isCloseVisible(mAdConfigData)) {
                closeButton.setVisibility(VISIBLE);
            } else {
                closeButton.setVisibility(GONE);
            }
        }
        logo.setImageBitmap(JadNativeAd.getLogo());

        JadMaterialData materialData = nativeAd.getDataList().get(0);//取第一条数据
        title.setText(materialData.getAdTitle());
        desc.setText(materialData.getAdDescription());

        // Title and description are already set on this view when these checks return null.
        if (materialData.getAdImages() == null || materialData.getAdImages().isEmpty()) {
            AdLog.debug("JDNativeBannerView", "render images empty.");
            return null;
        }
        //多图取第一张
        String imageUrl = materialData.getAdImages().get(0);
        if (TextUtils.isEmpty(imageUrl)) {
            //取不到图片不展示
            AdLog.debug("JDNativeBannerView", "render imageUrl empty.");
            return null;
        }

        Glide.with(getContext().getApplicationContext()).load(imageUrl).apply(options).into(icon);

        //移除旧的View
        ViewParent viewParent = getParent();
        // A view can have only one parent, so this view is detached from any previous container
        // before it is returned.
        if (viewParent instanceof ViewGroup) {
            ((ViewGroup) viewParent).removeView(this);
            AdLog.debug("JDNativeBannerView", "remove old view");
        }

        //注册事件
        register((Activity) getContext(), nativeAd, listener);

        AdLog.debug("JDNativeBannerView", "render add banner");

        return this;
    }

    private boolean isCloseVisible(AdConfigData config) {
        if (config == null) {
            return false;
        }
        return config.adType == 6;
    }

    /**
     * The layout and icon are registered as click views and the close button as the creative view.
     * Each callback reports with this view's config and source id, then notifies displayListener
     * if it is non-null. The cast in render requires this view to be created with an Activity
     * context.
     */
    public void register(Activity mActivity, JadNativeAd nativeAd,
                         final JJAdManager.AdDisplayListener displayListener) {
        AdLog.debug("JDNativeBannerView", "register ->");

        List<View> clickViewList = new ArrayList<>();
        clickViewList.add(layout);
        clickViewList.add(icon);


        List<View> creativeViewList = new ArrayList<>();
        creativeViewList.add(closeButton);

        nativeAd.registerNativeView(mActivity, this, clickViewList, creativeViewList, new JadNativeAdInteractionListener() {
            @Override
            public void nativeAdDidClick(JadNativeAd jadNativeAd, View view) {
                //广告点击回调
                AdLog.debug("JDNativeBannerView", "nativeAdDidClick ->");
                AdReporter.reportClick(getContext(), mAdConfigData, mFromId);
                if (displayListener != null) {
                    displayListener.onAdClick();
                }
            }

            @Override
            public void nativeAdBecomeVisible(JadNativeAd jadNativeAd) {
                //广告可视回调
                AdLog.debug("JDNativeBannerView", "nativeAdBecomeVisible ->");
                AdReporter.reportExposure(getContext(), mAdConfigData, mFromId);
                if (displayListener != null) {
                    displayListener.onAdExposure();
                }
            }

            @Override
            public void nativeAdDidClose(JadNativeAd jadNativeAd, View view) {
                //关闭广告
                AdLog.debug("JDNativeBannerView", "nativeAdDidClose ->");
                // Only a close fired by the native_close button counts: that button is removed
                // from its parent, the close is reported and onAdDismissed is called, while the
                // banner itself stays attached. Close events from other views are only logged.
                if (view != null && view.getId() == R.id.native_close) {
                    if (view != null && view.getId() == R.id.native_close) {
                        ViewParent parent = view.getParent();
                        if (parent instanceof ViewGroup) {
                            ((ViewGroup) parent).removeView(view);
                        }
                    }
                    AdReporter.reportClose(getContext(), mAdConfigData, mFromId);
                    if (displayListener != null) {
                        displayListener.onAdDismissed();
                    }
                } else {
                    AdLog.debug("JDNativeBannerView", "view is illegal");
                }
            }
        });
    }

}
