/*
 * Builds and fills a banner view for a Baidu native ad. The constructors inflate the layout into
 * this view, look up its child views and wire the close button; the four-argument constructor also
 * stores the config, source id and listener that every close, click and exposure report reads.
 * renderAd then maps the response's style, fills title, main image and both logos through Glide,
 * makes the whole view a click target, registers adContainer with the SDK for exposure tracking,
 * and detaches the view from any earlier parent before returning it, or returns null when the
 * response cannot be shown.
 */
package com.smart.system.advertisement.baidu.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.mobads.sdk.api.NativeResponse;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.smart.system.advertisement.AdBaseView;
import com.smart.system.advertisement.JJAdManager;
import com.smart.system.advertisement.R;
import com.smart.system.advertisement.config.AdConfigData;
import com.smart.system.advertisement.log.AdLog;
import com.smart.system.advertisement.report.AdReporter;

import java.util.List;

public class BaiduNativeBannerView extends AdBaseView {

    /**
     * 自定义的容器View
     */
    public ViewGroup adContainer;
    /**
     * 广告主标题
     */
    public TextView titleView;
    /**
     * 推广方的logo
     */
    public ImageView adLogoView;
    /**
     * 百度logo
     */
    public ImageView baiduLogoView;
    /**
     * 广告主图片（如果有）
     */
    public ImageView imageView;
    /**
     * 关闭广告按钮
     */
    public ImageButton closeButton;

    /**
     * Values returned by mapStyleType; renderAd only tests for STYLE_UNSUPPORTED and fills the
     * same views for every other style.
     */
    public final int STYLE_SINGLE_IMAGE = 0;
    public final int STYLE_DOUBLE_IMAGE = 1;
    public final int STYLE_TRIPLE_IMAGE = 2;
    public final int STYLE_VIDEO = 3;
    public final int STYLE_UNSUPPORTED = 4;
    /**
     * Set only by the four-argument constructor, so it is null when the view is inflated from XML;
     * every callback checks it before use.
     */
    private JJAdManager.AdDisplayListener eventListener;

    public BaiduNativeBannerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BaiduNativeBannerView(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public BaiduNativeBannerView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        // With attachToRoot true, inflate returns this view itself, so each findViewById below
        // searches the inflated children.
        View view = LayoutInflater.from(getContext()).inflate(R.layout.bmob_native_inter_ad, this, true);
        adContainer = (ViewGroup) view.findViewById(R.id.native_child);
        titleView = (TextView) view.findViewById(R.id.native_title);
        imageView = (ImageView) view.findViewById(R.id.native_image);
        adLogoView = (ImageView) view.findViewById(R.id.native_logo1);
        baiduLogoView = (ImageView) view.findViewById(R.id.native_logo2);
        closeButton = (ImageButton) view.findViewById(R.id.native_close);
        // Closing reports the close and tells the listener, but does not hide or remove the view;
        // that is left to the listener.
        closeButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                AdLog.debug("BMobNativeBannerView", "onClick -> ad close");
                AdReporter.reportClose(getContext(), mAdConfigData, mFromId);
                if (eventListener != null) {
                    eventListener.onAdDismissed();
                }
            }
        });

    }

    public BaiduNativeBannerView(Context context, AdConfigData mAdConfigData, String from, JJAdManager.AdDisplayListener listener) {
        // Chains to the inflating constructor first, so the child views exist before these fields
        // are set.
        this(context, null);
        this.mAdConfigData = mAdConfigData;
        this.mFromId = from;
        this.eventListener = listener;
    }

    /**
     * Returns one of the STYLE_ constants, or -1 for any style number not listed; for example
     * getStyleType 35 gives STYLE_DOUBLE_IMAGE (1), 37 gives STYLE_UNSUPPORTED (4), and 31 gives
     * -1.
     */
    private int mapStyleType(NativeResponse bdNativeAd) {
        int bdStyleType = bdNativeAd.getStyleType();
        AdLog.debug("BMobNativeBannerView", "getStyleType= " + bdStyleType);
        int myType;
        // maps Baidu style types to the local layout types
        switch (bdStyleType) {
            case 28:
            case 29:
            case 30:
                myType = STYLE_SINGLE_IMAGE;
                break;

            case 33:
                myType = STYLE_TRIPLE_IMAGE;
                break;

            case 34:
                myType = STYLE_VIDEO;
                break;

            case 35:
            case 36:
                myType = STYLE_DOUBLE_IMAGE;
                break;

            case 37:
                myType = STYLE_UNSUPPORTED;
                break;

            // -1 differs from STYLE_UNSUPPORTED, so renderAd still renders responses whose style
            // is not listed here.
            default:
                myType = -1;
                break;
        }
        AdLog.debug("BMobNativeBannerView", "myType= " + myType);
        return myType;
    }

    /**
     * Returns this when rendered, or null for a null response, style 37, or no image URL at all;
     * callers must check for null, and in the last case the title has already been set.
     */
    public BaiduNativeBannerView renderAd(final NativeResponse response) {
        if (response == null) {
            AdLog.debug("BMobNativeBannerView", "render fail Ad Null.");
            return null;
        }

        int type = mapStyleType(response);
        if (type == STYLE_UNSUPPORTED) {
            AdLog.debug("BMobNativeBannerView", "render fail Unknown Style.");
            return null;
        }

        // fitCenter scales each image to fit inside its ImageView keeping its aspect ratio, and
        // DiskCacheStrategy.NONE keeps the images out of Glide's disk cache, so each render
        // fetches them again unless they are still in memory.
        RequestOptions options = new RequestOptions()
                .fitCenter()
                .override(-1, -1)
                .diskCacheStrategy(DiskCacheStrategy.NONE);

        String titleText = response.getTitle();
        titleView.setText(titleText);
        String url = response.getImageUrl();
        if (!TextUtils.isEmpty(url)) {
            // The application context ties the Glide request to the application rather than to an
            // Activity's lifecycle.
            Glide.with(getContext().getApplicationContext())
                    .load(url)
                    .apply(options)
                    .into(imageView);
        } else {
            // With no single image URL, the first entry of the multi-picture list is shown
            // instead; an empty list ends the render with null.
            List<String> imageUrls = response.getMultiPicUrls();
            if (imageUrls.isEmpty()) {
                AdLog.debug("BMobNativeBannerView", "render fail Missing Key Info.");
                return null;
            }
            url = imageUrls.get(0);
            Glide.with(getContext().getApplicationContext())
                    .load(url)
                    .apply(options)
                    .into(imageView);
        }
        // The logo URLs are loaded without an emptiness check, unlike the main image.
        Glide.with(getContext().getApplicationContext())
                .load(response.getAdLogoUrl())
                .apply(options)
                .into(adLogoView);
        Glide.with(getContext().getApplicationContext())
                .load(response.getBaiduLogoUrl())
                .apply(options)
                .into(baiduLogoView);
        // The whole view is clickable: the SDK handles the click first, then the click is reported
        // and the listener's onAdClick is called.
        this.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                AdLog.debug("BMobNativeBannerView", "bmob ad click ->");
                response.handleClick(v);
                AdReporter.reportClick(getContext(), mAdConfigData, mFromId);
                if (eventListener != null) {
                    eventListener.onAdClick();
                }
            }
        });
        // Both logos call unionLogoClick, and neither reports a click nor notifies the listener.
        adLogoView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                AdLog.debug("BMobNativeBannerView", "bmob logo1 click ->");
                response.unionLogoClick();
            }
        });
        baiduLogoView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                AdLog.debug("BMobNativeBannerView", "bmob logo2 click ->");
                response.unionLogoClick();
            }
        });
        // Exposure is tracked on adContainer only; onADExposed is the one place that reports
        // exposure and calls onAdExposure.
        response.registerViewForInteraction(adContainer, new NativeResponse.AdInteractionListener() {
            // A failed exposure is neither reported nor passed to the listener.
            @Override
            public void onADExposureFailed(int reason) {
            }

            @Override
            public void onADExposed() {
                AdLog.debug("BMobNativeBannerView", "onADExposed ->");
                AdReporter.reportExposure(getContext(), mAdConfigData, mFromId);
                if (eventListener != null) {
                    eventListener.onAdExposure();
                }
            }

            @Override
            public void onADStatusChanged() {
                AdLog.debug("BMobNativeBannerView", "onADStatusChanged ->");
            }

            // The SDK's click callback only logs; the click is reported by this view's own click
            // listener, so the report and onAdClick happen once per click on this view.
            @Override
            public void onAdClick() {
                AdLog.debug("BMobNativeBannerView", "onAdClick ->");
            }

            @Override
            public void onAdUnionClick() {
                AdLog.debug("BMobNativeBannerView", "onADUnionClick ->");
            }
        });

        // The privacy and permission callbacks only log.
        response.setAdPrivacyListener(new NativeResponse.AdPrivacyListener() {
            @Override
            public void onADPrivacyClick() {
                AdLog.debug("BMobNativeBannerView", "onADPrivacyClick ->");
            }

            @Override
            public void onADPermissionShow() {
                AdLog.debug("BMobNativeBannerView", "onADPermissionShow ->");
            }

            @Override
            public void onADPermissionClose() {
                AdLog.debug("BMobNativeBannerView", "onADPermissionClose ->");
            }
        });

        // Detaches the view from any earlier parent so the caller can add it to a new container;
        // Android's addView throws IllegalStateException for a child that already has a parent.
        ViewParent parent = getParent();
        if (parent instanceof ViewGroup) {
            ((ViewGroup) parent).removeView(this);
            AdLog.debug("BMobNativeBannerView", "remove old view");
        }
        AdLog.debug("BMobNativeBannerView", "render add inter");
        return this;
    }
}
