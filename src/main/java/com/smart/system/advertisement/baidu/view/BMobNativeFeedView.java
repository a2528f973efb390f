/*
 * Renders one native ad from the ad SDK's NativeResponse inside a feed. The constructor only
 * inflates a layout that holds three alternative containers. render picks one of them by the
 * config's adType (13, 12, or any other value), makes it visible and looks up its child views. It
 * then sizes the image, fills text and images, wires clicks, close and exposure reporting, and
 * returns this view detached from any old parent, or null when the style or images rule it out.
 * mAdConfigData must be set before render, which the public constructor does.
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.mobads.sdk.api.NativeResponse;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.smart.system.advertisement.AdBaseView;
import com.smart.system.advertisement.AdPosition;
import com.smart.system.advertisement.JJAdManager;
import com.smart.system.advertisement.R;
import com.smart.system.advertisement.util.display.DensityUtils;
import com.smart.system.advertisement.config.AdConfigData;
import com.smart.system.advertisement.log.AdLog;
import com.smart.system.advertisement.report.AdReporter;
import com.smart.system.advertisement.widget.BackgroundImageTransformation;

import java.util.List;

public class BMobNativeFeedView extends AdBaseView {
    /**
     * Internal style codes from mapStyleType; STYLE_0 to STYLE_3 render, while STYLE_4 and
     * unmapped codes do not.
     */
    public final int STYLE_0 = 0;
    public final int STYLE_1 = 1;
    public final int STYLE_2 = 2;
    public final int STYLE_3 = 3;
    public final int STYLE_4 = 4;

    private View rootView;
    /**
     * Looked up in render from whichever container adType selects. Views the chosen container
     * lacks stay null, which is why render null-checks descView, imageBgView, adLabelView,
     * brandNameView and the two logos.
     */
    private ViewGroup adContainer;
    private TextView titleView;
    private TextView descView;
    private ImageView imageView;
    private ImageView logo1View;
    private ImageView logo2View;
    private ImageView imageBgView;
    private TextView adLabelView;
    private ImageButton closeButton;
    private TextView brandNameView;

    /**
     * Notified only when the close button is tapped; clicks and exposure are reported but not
     * passed on.
     */
    private JJAdManager.AdLoadListener adListener;

    /**
     * Chains to the two-argument constructor with no attributes, which inflates the layout. The
     * config, source id and listener are then stored for render and the click handlers.
     */
    public BMobNativeFeedView(Context context, AdConfigData mAdConfigData, String mFromId, JJAdManager.AdLoadListener adListener) {
        this(context, null);
        this.mAdConfigData = mAdConfigData;
        this.mFromId = mFromId;
        this.adListener = adListener;
    }

    /**
     * For adType 12 and 13 the image keeps its layout size; otherwise it becomes viewWidth dp wide
     * with a 16:9 height. The integer math multiplies before dividing: if dp2px gives 641 px, the
     * height is 641*9/16 = 5769/16 = 360 px. Zero or negative sizes leave the image unchanged, and
     * height is used only in that guard.
     */
    public void resetLayoutParams(int viewWidth,int height) {
        AdLog.debug("BMobNativeFeedView","resetParams....viewWidth="+viewWidth+"height="+height);
        if (viewWidth <= 0 || height <= 0) return;

        int adType = mAdConfigData.adType;
        if (adType == 13 || adType == 12) {
            // 这两种布局不调整图片尺寸
        } else {
            // Assumes the image's parent is a RelativeLayout, and that render has already looked
            // up imageView.
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)imageView.getLayoutParams();
            params.height = DensityUtils.dp2px(getContext(),viewWidth) * 9/16;
            params.width = DensityUtils.dp2px(getContext(),viewWidth);
            imageView.setLayoutParams(params);
        }
    }

    public BMobNativeFeedView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BMobNativeFeedView(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    /**
     * Inflates and attaches the feed layout. Child lookup waits until render, since which
     * container is used depends on the config.
     */
    public BMobNativeFeedView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        rootView = LayoutInflater.from(getContext()).inflate(R.layout.bmob_feed_ad,this,true);
    }

    /**
     * Builds the view for one response and returns this, or null for STYLE_4, an unmapped style,
     * or a response with no image URL at all. The chosen container is made visible and the image
     * is sized before those checks, so those changes remain even when null is returned.
     */
    public BMobNativeFeedView render(final NativeResponse response, AdPosition adPosition) {
        AdLog.debug("BMobNativeFeedView", "bmob title = "+response.getTitle());
        String title;
        // Needs mAdConfigData to be non-null, so render must follow the public constructor.
        int adType = mAdConfigData.adType;
        if (adType == 13) {
            // adType 13 uses the vertical-image container, which has no description, brand name,
            // logo images or close button.
            adContainer =  rootView.findViewById(R.id.bmob_ad_vertical_image);
            adContainer.setVisibility(VISIBLE);
            titleView = rootView.findViewById(R.id.vertical_title);

            imageView = rootView.findViewById(R.id.vertical_img);
            imageBgView = rootView.findViewById(R.id.vertical_img_bg);
            adLabelView = rootView.findViewById(R.id.vertical_logo1);

        } else if (adType == 12) {
            // adType 12 uses the left-image container, the only one with description and
            // brand-name views.
            adContainer =  rootView.findViewById(R.id.bmob_ad_leftimage);
            adContainer.setVisibility(VISIBLE);
            titleView = rootView.findViewById(R.id.ad_title);
            descView = rootView.findViewById(R.id.ad_desc);
            imageView = rootView.findViewById(R.id.img_active);
            imageBgView = rootView.findViewById(R.id.img_bg);
            adLabelView = rootView.findViewById(R.id.left_logo1);
            brandNameView = rootView.findViewById(R.id.left_logo2);

        } else {
            // Any other adType uses the big-image container, the only one with logo images and a
            // close button.
            adContainer = rootView.findViewById(R.id.bmob_ad_bigimage);
            adContainer.setVisibility(VISIBLE);
            titleView = rootView.findViewById(R.id.native_title);
            imageView = rootView.findViewById(R.id.native_image);
            logo1View = rootView.findViewById(R.id.native_logo1);
            logo2View = rootView.findViewById(R.id.native_logo2);

            closeButton = rootView.findViewById(R.id.native_close);
            closeButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    AdLog.debug("BMobNativeFeedView", "onClick -> close ad");
                    // Closing empties and hides this view, reports the close, and then hands this
                    // view to onAdClose.
                    removeAllViews();
                    setVisibility(GONE);
                    AdReporter.reportClose(getContext(), mAdConfigData, mFromId);

                    if (null != adListener) {
                        adListener.onAdClose(BMobNativeFeedView.this);
                    }
                }
            });
        }

        setPartnerAd(response);

        // Sizing runs after the lookup above because it uses the imageView found there.
        resetLayoutParams(adPosition.getWidth(),adPosition.getHeight());

        // Images bypass Glide's disk cache.
        RequestOptions requestOptions = new RequestOptions().
                diskCacheStrategy(DiskCacheStrategy.NONE);
        int styleType = mapStyleType(response);
        if (styleType == STYLE_0 || styleType == STYLE_1 || styleType == STYLE_2 || styleType == STYLE_3) {
            title = response.getTitle();
            // Title and description fall back on each other: with an empty title and the
            // description "Sale", both views show "Sale".
            if (TextUtils.isEmpty(title)) {
                title = response.getDesc();
            }
            titleView.setText(title);

            AdLog.debug("BMobNativeFeedView", "bmob desc = "+response.getDesc());
            String desc = response.getDesc();
            if (TextUtils.isEmpty(desc)) {
                desc = response.getTitle();
            }
            if (descView != null)
                descView.setText(desc);

            // The main image comes from the image URL, else from the first multi-picture URL. With
            // neither, render returns null before any click or exposure handling is registered.
            String url = response.getImageUrl();
            List<String> imgList = null;
            if (!TextUtils.isEmpty(url)) {
                Glide.with(getContext().getApplicationContext()).load(url).apply(requestOptions).into(imageView);

                // The background view exists for adType 12 and 13. It loads the same URL through
                // BackgroundImageTransformation, using the view's context rather than the
                // application context.
                if (imageBgView != null) {
                    Glide.with(getContext()).load(url).apply(RequestOptions.bitmapTransform(new BackgroundImageTransformation(getContext())))
                            .into(imageBgView);
                }
            } else {
                imgList = response.getMultiPicUrls();
                if (imgList.isEmpty()) {
                    AdLog.debug("BMobNativeFeedView", "render fail Missing Key Info.");
                    return null;
                }
                url = imgList.get(0);
                Glide.with(getContext().getApplicationContext()).load(url).apply(requestOptions).into(imageView);
                if (imageBgView != null) {
                    Glide.with(getContext()).load(url).apply(RequestOptions.bitmapTransform(new BackgroundImageTransformation(getContext()))).into(imageBgView);
                }
            }

            AdLog.debug("BMobNativeFeedView", "bmob title = "+url);
            AdLog.debug("BMobNativeFeedView", "bmob title = "+response.getAdLogoUrl());
            AdLog.debug("BMobNativeFeedView", "bmob title = "+response.getBrandName());
            if (adLabelView != null){
                // The label text is fixed. Tapping it, like tapping the brand name or either logo,
                // only calls the SDK's unionLogoClick.
                adLabelView.setText("广告");
                adLabelView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AdLog.debug("BMobNativeFeedView", "bmob logo1 click ->");
                        response.unionLogoClick();

                    }
                });
            }
            if (brandNameView != null) {
                String brandName = response.getBrandName();
                // The brand name is hidden when empty, but its text is set with the bullet prefix
                // either way.
                if (TextUtils.isEmpty(brandName)) {
                    brandNameView.setVisibility(View.GONE);
                }else{
                    brandNameView.setVisibility(View.VISIBLE);
                }
                brandNameView.setText(" • "+ brandName);
                brandNameView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AdLog.debug("BMobNativeFeedView", "bmob logo2 click ->");
                        response.unionLogoClick();

                    }
                });
            }
            if (logo1View != null) {
                // Logo images load from the response's logo URLs with the same cache-free options.
                Glide.with(getContext().getApplicationContext()).load(response.getAdLogoUrl()).apply(requestOptions).into(logo1View);
                logo1View.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AdLog.debug("BMobNativeFeedView", "bmob logo1 click ->");
                        response.unionLogoClick();

                    }
                });
            }
            if (logo2View != null) {
                Glide.with(getContext().getApplicationContext()).load(response.getBaiduLogoUrl()).apply(requestOptions).into(logo2View);
                logo2View.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AdLog.debug("BMobNativeFeedView", "bmob logo2 click ->");
                        response.unionLogoClick();

                    }
                });
            }


            //bmob信息流，整体点击
            this.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    AdLog.debug("BMobNativeFeedView", "bmob ad click ->");
                    // The SDK handles the whole-view click before it is reported; adListener is
                    // not told about clicks.
                    response.handleClick(v);
                    AdReporter.reportClick(getContext(), mAdConfigData, mFromId);
                }
            });

            // Exposure is tracked on the chosen container, and only onADExposed reports; the other
            // callbacks log or do nothing.
            response.registerViewForInteraction(adContainer, new NativeResponse.AdInteractionListener() {
                @Override
                public void onADExposed() {
                    AdLog.debug("BMobNativeFeedView", "onADExposed ->");
                    AdReporter.reportExposure(getContext(), mAdConfigData, mFromId);
                }

                @Override
                public void onADExposureFailed(int i) {
                }

                @Override
                public void onADStatusChanged() {
                    AdLog.debug("BMobNativeFeedView", "onADStatusChanged ->");
                }

                @Override
                public void onAdClick() {
                    AdLog.debug("BMobNativeFeedView", "onAdClick ->");
                }

                @Override
                public void onAdUnionClick() {
                    AdLog.debug("BMobNativeFeedView", "onADUnionClick ->");
                }
            });

            // Privacy and permission events are only logged.
            response.setAdPrivacyListener(new NativeResponse.AdPrivacyListener() {
                @Override
                public void onADPermissionClose() {
                    AdLog.debug("BMobNativeFeedView", "onADPermissionClose ->");
                }

                @Override
                public void onADPermissionShow() {
                    AdLog.debug("BMobNativeFeedView", "onADPermissionShow ->");
                }

                @Override
                public void onADPrivacyClick() {
                    AdLog.debug("BMobNativeFeedView", "onADPrivacyClick ->");
                }
            });

            // Always detaches the view from its current parent, since the caller cannot add a view
            // that still has a parent to another ViewGroup.
            ViewParent parent = getParent();
            if (parent instanceof ViewGroup) {
                ((ViewGroup) parent).removeView(this);
                AdLog.debug("BMobNativeFeedView", "remove old view");
            }
            AdLog.debug("BMobNativeFeedView", "render add feed");
            return this;
        } else if (styleType == STYLE_4) {
            AdLog.debug("BMobNativeFeedView", "render fail Not Support Now.");
            return null;
        } else {
            AdLog.debug("BMobNativeFeedView", "render fail Unknown Style.");
            return null;
        }
    }

    /**
     * Maps the SDK style code: 28 to 30 become STYLE_0, 35 and 36 STYLE_1, 33 STYLE_2, 34 STYLE_3,
     * 37 STYLE_4, and anything else -1. For example, 29 gives STYLE_0 and so renders, while 37
     * gives STYLE_4 and makes render return null.
     */
    private int mapStyleType(NativeResponse nrAd) {
        int styleType = nrAd.getStyleType();
        AdLog.debug("BMobNativeFeedView", "getStyleType= " + styleType);
        int myType = -1;
        switch (styleType) {
            case 28:
            case 29:
            case 30:
                myType = STYLE_0;
                break;
            case 33:
                myType = STYLE_2;
                break;
            case 34:
                myType = STYLE_3;
                break;
            case 35:
            case 36:
                myType = STYLE_1;
                break;
            case 37:
                myType = STYLE_4;
                break;
            default:
                break;
        }
        AdLog.debug("BMobNativeFeedView", "myType= " + myType);
        return myType;
    }
}
