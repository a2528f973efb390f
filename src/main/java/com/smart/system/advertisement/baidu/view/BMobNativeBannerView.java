/*
 * Renders one native ad from the ad SDK's NativeResponse as a banner. The constructor inflates a
 * fixed layout and looks up its child views. render then fills the title, description, icon and
 * two logos, wires clicks and exposure tracking, and returns this view, or null when the style
 * code or the images rule it out. Clicks, exposure and the optional close button each report
 * through AdReporter and notify the AdDisplayListener. A caller-owned Handler and message code
 * passed to render are remembered so that onDestroy and onDetachedFromWindow can cancel that
 * pending message.
 */
package com.smart.system.advertisement.baidu.view;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.Button;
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

import java.util.List;

public class BMobNativeBannerView extends AdBaseView {
    /**
     * Internal style codes produced by mapStyleType; of these, only STYLE_4 makes render give up.
     */
    public final int STYLE_0 = 0;
    public final int STYLE_1 = 1;
    public final int STYLE_2 = 2;
    public final int STYLE_3 = 3;
    public final int STYLE_4 = 4;

    /**
     * The message code and Handler come from the caller through render. They are kept only so that
     * detaching or destroying the view can remove pending messages with this code, and the Handler
     * is nulled afterwards so that removal runs at most once.
     */
    private int messageWhat =0;
    private Handler handler;
    private View rootView;
    /**
     * Receives dismiss, click and exposure callbacks; onDestroy clears it, so every use checks for
     * null.
     */
    private JJAdManager.AdDisplayListener adListener;

    /**
     * Found once in the main constructor, so these are usable as soon as the view exists, before
     * render.
     */
    public ViewGroup adContainer;
    public TextView titleView;
    public TextView descView;
    public ImageView iconView;
    private Button clickButton;
    public ImageView logoView1;
    public ImageView logoView2;
    public ImageButton closeButton;

    /**
     * The chained constructors build the views and set close-button visibility from the config
     * before the fields below are assigned. The close listener therefore reads mAdConfigData and
     * mFromId only when clicked, by which time they hold these values.
     */
    public BMobNativeBannerView(Context context, AdConfigData mAdConfigData, String mFromId, JJAdManager.AdDisplayListener adListener) {
        this(context,null, mAdConfigData);
        this.mAdConfigData = mAdConfigData;
        this.mFromId = mFromId;
        this.adListener = adListener;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        AdLog.debug("BMobNativeBannerView", "onAttachedToWindow");
    }

    /**
     * Tears down in this order: it cancels the caller's pending message, removes every child view,
     * then drops the listener and click callback, so no later callback reaches the caller.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if(handler!=null){
            handler.removeMessages(messageWhat);
            handler = null;
        }

        removeAllViews();
        adListener = null;
        setOnMyClickListener(null);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Cancels the pending message when the view leaves the window and nulls the Handler, so a
        // later onDestroy skips the removal.
        super.onDetachedFromWindow();
        AdLog.debug("BMobNativeBannerView", "onDetachedFromWindow");
        if (handler != null) {
            AdLog.debug("BMobNativeBannerView", "onDetachedFromWindow  removeMessagge");
            handler.removeMessages(messageWhat);
            handler = null;
        }
    }

    /**
     * Sizes the icon as a square whose side is height in dp converted to pixels; viewWidth only
     * serves in the guard. For example, height 60 gives a 60dp by 60dp icon, while a zero or
     * negative width or height leaves the inflated size.
     */
    public void resetLayoutParams(int viewWidth,int height) {
       AdLog.debug("BMobNativeBannerView","resetParams....viewWidth="+viewWidth+"height="+height);
        if (viewWidth <= 0 || height <= 0)
            return;
        // The cast assumes the icon's parent in the layout is a RelativeLayout.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)iconView.getLayoutParams();
        params.height = DensityUtils.dp2px(getContext(),height);
        params.width = DensityUtils.dp2px(getContext(),height);
        iconView.setLayoutParams(params);
    }

    public BMobNativeBannerView(Context context, AttributeSet attrs,AdConfigData adConfigData) {
        this(context, attrs, 0 ,adConfigData);
    }

    public BMobNativeBannerView(Context context, AttributeSet attrs, int defStyleAttr, AdConfigData adConfigData) {
        this(context, attrs, defStyleAttr, 0, adConfigData);
    }

    /**
     * Inflates the layout, attaches it to this view and looks up every child; the close button is
     * shown only when shouldShowClose accepts the config.
     */
    public BMobNativeBannerView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes, AdConfigData adConfigData) {
        super(context, attrs, defStyleAttr, defStyleRes);
        rootView = LayoutInflater.from(getContext()).inflate(R.layout.bmob_banner_ad,this,true);

        adContainer = rootView.findViewById(R.id.native_layout);
        titleView = rootView.findViewById(R.id.native_title);
        descView = rootView.findViewById(R.id.native_desc);
        iconView = rootView.findViewById(R.id.native_icon);
        logoView1 = rootView.findViewById(R.id.native_logo1);
        logoView2 = rootView.findViewById(R.id.native_logo2);
        clickButton = rootView.findViewById(R.id.native_click);
        closeButton = rootView.findViewById(R.id.native_close);
        if(shouldShowClose(adConfigData)) {
            closeButton.setVisibility(VISIBLE);
            closeButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    AdLog.debug("BMobNativeBannerView", "onClick -> close ad");
                    // Runs at click time, so it sees the config and source id that the public
                    // constructor stored after this listener was created.
                    AdReporter.reportClose(getContext(), mAdConfigData, mFromId);
                    if (null != adListener) {
                        adListener.onAdDismissed();
                    }
                    // Runs after notifying the listener, because onDestroy nulls adListener.
                    onDestroy();
                }
            });
        } else{
            closeButton.setVisibility(GONE);
        }
    }

    /**
     * Returns this when the ad can be shown and null otherwise. The Handler, the message code and
     * the icon size are applied before any check, so they stay in place even when null is
     * returned. When removeLastParent is true, the view is detached from its current parent so the
     * caller can add it elsewhere.
     */
    public BMobNativeBannerView render(final NativeResponse response, AdPosition adPosition, boolean removeLastParent, Handler handler, int messageWhat) {
        AdLog.debug("BMobNativeBannerView", "render ad" + adPosition.getWidth());
        this.handler = handler;
        this.messageWhat = messageWhat;
        resetLayoutParams(adPosition.getWidth(),adPosition.getHeight());

        int styleType = mapStyleType(response);
        // Only STYLE_4 stops rendering; unmapped codes yield -1 and continue like the others.
        if (styleType == STYLE_4) {
            AdLog.debug("BMobNativeBannerView", "render fail Unknown Style.");
           return null;
        }

        // Images are center-cropped and never stored in Glide's disk cache.
        RequestOptions requestOptions = new RequestOptions().centerCrop()
                .diskCacheStrategy(DiskCacheStrategy.NONE);
        String title = response.getTitle();
        titleView.setText(title);
        String desc = response.getDesc();
        descView.setText(desc);
        AdLog.debug("BMobNativeBannerView","render..title="+title);
        // The icon comes from the icon URL, else from the first multi-picture URL. With neither,
        // render returns null after only the text has been bound.
        String url = response.getIconUrl();
        if (!TextUtils.isEmpty(url)) {
            // Loading with the application context ties the request to the app's lifecycle rather
            // than to an Activity's.
            Glide.with(this.getContext().getApplicationContext()).load(url).apply(requestOptions).into(iconView);
        } else {
            List<String> imgList = response.getMultiPicUrls();
            if (imgList.isEmpty()) {
                AdLog.debug("BMobNativeBannerView", "render fail Missing Key Info.");
                return null;
            }
            url = imgList.get(0);
            Glide.with(this.getContext().getApplicationContext()).load(url).apply(requestOptions).into(iconView);
        }
        // Both logo images load from the response's own logo URLs with the same options.
        Glide.with(this.getContext().getApplicationContext()).load(response.getAdLogoUrl()).apply(requestOptions).into(logoView1);
        Glide.with(this.getContext().getApplicationContext()).load(response.getBaiduLogoUrl()).apply(requestOptions).into(logoView2);
        //整体点击
        this.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                AdLog.debug("BMobNativeBannerView", "bmob ad click ->");
                // The SDK handles the click first, then the click is reported and the listener
                // notified.
                response.handleClick(v);
                AdReporter.reportClick(getContext(), mAdConfigData, mFromId);
                if (null != adListener) {
                    adListener.onAdClick();
                }
            }
        });
        // Tapping either logo only forwards to the SDK's unionLogoClick; it is neither reported
        // nor passed to adListener.
        logoView1.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                AdLog.debug("BMobNativeBannerView", "bmob logo1 click ->");
                response.unionLogoClick();
            }
        });
        logoView2.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                AdLog.debug("BMobNativeBannerView", "bmob logo2 click ->");
                response.unionLogoClick();
            }
        });

        // Exposure is tracked on the inner container. Only onADExposed reports and notifies; the
        // other callbacks just log or do nothing.
        response.registerViewForInteraction(adContainer, new NativeResponse.AdInteractionListener() {
            @Override
            public void onADExposed() {
                AdLog.debug("BMobNativeBannerView", "onADExposed ->");
                AdReporter.reportExposure(getContext(), mAdConfigData, mFromId);
                if (null != adListener) {
                    adListener.onAdExposure();
                }
            }

            @Override
            public void onADExposureFailed(int i) {
            }

            @Override
            public void onADStatusChanged() {
                AdLog.debug("BMobNativeBannerView", "onADStatusChanged ->");
            }

            @Override
            public void onAdClick() {
                AdLog.debug("BMobNativeBannerView", "onAdClick ->");
            }

            @Override
            public void onAdUnionClick() {
                AdLog.debug("BMobNativeBannerView", "onADUnionClick ->");
            }

        });

        // Privacy and permission events are only logged.
        response.setAdPrivacyListener(new NativeResponse.AdPrivacyListener() {
            @Override
            public void onADPermissionClose() {
                AdLog.debug("BMobNativeBannerView", "onADPermissionClose ->");
            }

            @Override
            public void onADPermissionShow() {
                AdLog.debug("BMobNativeBannerView", "onADPermissionShow ->");
            }

            @Override
            public void onADPrivacyClick() {
                AdLog.debug("BMobNativeBannerView", "onADPrivacyClick ->");
            }
        });
        // Detaching matters because a view that still has a parent cannot be added to another
        // ViewGroup.
        ViewParent parent = getParent();
        if (removeLastParent && parent instanceof ViewGroup) {
            ((ViewGroup) parent).removeView(this);
            AdLog.debug("BMobNativeBannerView", "remove old view");
        }
        AdLog.debug("BMobNativeBannerView", "render add banner");
        return this;
    }

    /**
     * Maps the SDK style code: 28 to 30 become STYLE_0, 35 and 36 STYLE_1, 33 STYLE_2, 34 STYLE_3,
     * 37 STYLE_4, and anything else -1. For example, 36 gives STYLE_1 and 31 gives -1.
     */
    private int mapStyleType(NativeResponse nrAd) {
        int styleType = nrAd.getStyleType();
        AdLog.debug("BMobNativeBannerView", "getStyleType= " + styleType);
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
        AdLog.debug("BMobNativeBannerView", "myType= " + myType);
        return myType;
    }

    /**
     * True only for a non-null config whose adType is 6; a null config hides the close button.
     */
    private boolean shouldShowClose(AdConfigData data) {
        if (data == null)
            return false;
        if (data.adType == 6)
            return true;
        else
            return false;
    }
}
