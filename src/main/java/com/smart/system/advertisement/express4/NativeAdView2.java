/*
 * Hosts one mediation native ad inside this view and builds its layout from one of three inflated
 * templates, picked by the type that getAdType derives from the ad. renderAd is the entry point:
 * it takes ownership of the ad, stores the caller's handler and message id, and dispatches to
 * renderExpress, renderSmallPic or renderLargeVideo. Each render method reuses its own container
 * when it is already present and otherwise detaches the other two, so at most one container field
 * is non-null at a time. The non-express paths share bindViewHolder, which registers clickable
 * views and fills text, and all paths report clicks and exposures. closeAd and onDestroy tear the
 * view down and cancel the stored handler message.
 */
package com.smart.system.advertisement.express4;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.bumptech.glide.Glide;
import com.bytedance.msdk.api.AdError;
import com.bytedance.msdk.api.TTAdDislike;
import com.bytedance.msdk.api.TTDislikeCallback;
import com.bytedance.msdk.api.nativeAd.TTNativeAd;
import com.bytedance.msdk.api.nativeAd.TTNativeAdListener;
import com.bytedance.msdk.api.nativeAd.TTNativeExpressAdListener;
import com.bytedance.msdk.api.nativeAd.TTVideoListener;
import com.bytedance.msdk.api.nativeAd.TTViewBinder;
import com.smart.system.advertisement.AdBaseView;
import com.smart.system.advertisement.AdPosition;
import com.smart.system.advertisement.JJAdManager;
import com.smart.system.advertisement.R;
import com.smart.system.advertisement.config.AdConfigData;
import com.smart.system.advertisement.log.AdLog;
import com.smart.system.advertisement.report.AdReporter;
import com.smart.system.advertisement.statistics.UploadStatisticsManager;
import com.smart.system.advertisement.util.display.DensityUtils;
import com.smart.system.advertisement.util.screen.ScreenUtils;

import java.util.ArrayList;
import java.util.List;

public class NativeAdView2 extends AdBaseView {

    private final static String TAG = NativeAdView2.class.getSimpleName();

    /**
     * Only one of these three inflated roots is kept at a time; each render method nulls the other
     * two after attaching its own, and a non-null field means that layout can be rebound without
     * inflating it again.
     */
    private ViewGroup expressContainer;
    private ViewGroup smallPicContainer;
    private ViewGroup videoContainer;

    /**
     * The ad currently owned by this view; renderAd destroys the previous one before replacing it,
     * and onDestroy destroys it and clears the field.
     */
    private TTNativeAd nativeAd;

    /**
     * Set only by the three-argument constructor; it is used for Glide loads, dislike dialogs and
     * screen width, so instances built through the attribute constructors leave it null.
     */
    private Context context;

    /**
     * Reset to false at the start of every renderAd call.
     */
    boolean adRendered = false;
    /**
     * Set to true by the non-express click callback in bindViewHolder.
     */
    boolean adClicked = false;

    boolean destroyed = false;

    private boolean adEnabled = true;

    /**
     * Handler and message id passed to renderAd; they are kept so that pending messages with that
     * id can be removed when the view is destroyed or detached.
     */
    private Handler handler ;

    private int handlerMessage = 0;

    private int lastAdType = -1;

    /**
     * Delegates to the attribute constructor chain first, then stores the context, config and
     * source id that the reporting calls read later.
     */
    public NativeAdView2(Context context,
                         AdConfigData mAdConfigData,
                         String mFromId) {
        this(context, null);
        this.context = context;
        this.mAdConfigData = mAdConfigData;
        this.mFromId = mFromId;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        AdLog.debug(TAG, "onAttachedToWindow");
    }

    @Override
    public void onDestroy() {
        // Teardown order: release the ad, drop the click listener and children, detach this view
        // from its parent, then cancel the pending handler message so it cannot fire after the
        // view is gone.
        AdLog.debug(TAG, "onDestroy");
        destroyed = true;
        if (nativeAd != null) {
            nativeAd.destroy();
            nativeAd = null;
        }

        setOnClickListener(null);
        removeAllViews();
        if (getParent() instanceof ViewGroup) {
            ((ViewGroup) getParent()).removeView(this);
        }

        if (handler != null) {
            handler.removeMessages(handlerMessage);
            handler = null;
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        AdLog.debug(TAG, "onDetachedFromWindow");
        // Detaching also cancels the stored message and drops the handler, so a later onDestroy
        // skips this step.
        if (handler != null) {
            AdLog.debug(TAG, "onDetachedFromWindow  removeMessagge");
            handler.removeMessages(handlerMessage);
            handler = null;
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
    }


    /**
     * Used by every dislike path: reports the close, asks the statistics manager to upload, then
     * runs the full onDestroy teardown.
     */
    private void closeAd() {
        AdLog.debug(TAG, "handleAdClose ->");
        AdReporter.reportClose(getContext(), mAdConfigData, mFromId);
        UploadStatisticsManager.getInstance(getContext()).uploadIfNeeded();
        onDestroy();
    }

    /**
     * Holds the views found in an inflated template so that bindViewHolder can fill and register
     * them; subclasses add the media views for each layout.
     */
    private static class AdViewHolder2 {
        TTViewBinder binder;
        ImageView iconView;
        ImageView dislikeView;
        Button actionButton;
        TextView titleView;
        TextView descView;
        TextView sourceView;
        RelativeLayout logoLayout;
    }

    private static class ThreeImageViewHolder extends AdViewHolder2 {
        ImageView mainImage;
        ImageView secondImage;
        ImageView thirdImage;
    }

    private static class SmallPicViewHolder extends AdViewHolder2 {
        ImageView imageView;
    }

    private static class VideoViewHolder extends AdViewHolder2 {
        FrameLayout mediaContainer;
    }


    public NativeAdView2(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NativeAdView2(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public NativeAdView2(Context context, AttributeSet attrs, int defStyleAttr,
                        int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * Returns this when a layout was chosen, and null for a null ad or for a type with no branch
     * (0 or 7 from getAdType); in the null-type case the new ad has already been stored in
     * nativeAd.
     */
    public NativeAdView2 renderAd(TTNativeAd tmp_ad, JJAdManager.AdDisplayListener callback, AdPosition mAdPosition, Handler handler, int messageId) {
        adRendered = false;
        if (tmp_ad == null) {
            AdLog.debug(TAG, "isAdModeMatch --> express ad null");
            return null;
        }

        // Destroys the ad from an earlier call before taking the new one, so only one ad is ever
        // held.
        if (nativeAd != null) {
            nativeAd.destroy();
            nativeAd = null;
        }

        nativeAd = tmp_ad;
        this.handler = handler;
        this.handlerMessage = messageId;
        int type = getAdType(tmp_ad);
        AdLog.debug(TAG, "renderAdView --> adType=" + type);
        // Type 6 comes only from an express ad; types 1, 2, 3 and 5 all share the small-picture
        // layout, and type 4 uses the video layout.
        if (type == 6) {
            renderExpress(NativeAdView2.this, tmp_ad, callback);
        } else if (type == 1) {
            renderSmallPic(NativeAdView2.this, tmp_ad, callback, mAdPosition);
        } else if (type == 3 || type == 2 || type == 5) {
            renderSmallPic(NativeAdView2.this, tmp_ad, callback, mAdPosition);
        } else if (type == 4) {
            renderLargeVideo(NativeAdView2.this, tmp_ad, callback, mAdPosition);
        } else {
            return null;
        }
        return this;
    }


    /**
     * Inflates the large-video template when needed, binds its views through a TTViewBinder that
     * names the media view, sizes the media area from the position height, attaches a video
     * listener that only logs, and finishes through bindViewHolder.
     */
    private void renderLargeVideo(ViewGroup container, @NonNull TTNativeAd ad, JJAdManager.AdDisplayListener callback, AdPosition mAdPosition) {
        // Inflates only when switching from another type or on first use; the other two containers
        // are detached from their parents and cleared so the view holds just this layout.
        if (videoContainer == null) {
            View adv = LayoutInflater.from(getContext()).inflate(R.layout.listitem_ad_large_video, this, false);

            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            removeFromParent(expressContainer);
            removeFromParent(smallPicContainer);
            container.removeAllViews();
            container.addView(adv, params);
            videoContainer = (ViewGroup) adv;
            expressContainer = null;
            smallPicContainer = null;
            AdLog.debug(TAG, "getSmallAdView inflateview");
        }


        VideoViewHolder viewHolder = new VideoViewHolder();

        viewHolder.titleView = videoContainer.findViewById(R.id.tv_listitem_ad_title);
        viewHolder.descView = videoContainer.findViewById(R.id.tv_listitem_ad_desc);
        viewHolder.sourceView = videoContainer.findViewById(R.id.tv_listitem_ad_source);
        viewHolder.mediaContainer = videoContainer.findViewById(R.id.iv_listitem_video);


        viewHolder.iconView = videoContainer.findViewById(R.id.iv_listitem_icon);
        viewHolder.dislikeView = videoContainer.findViewById(R.id.iv_listitem_dislike);
        viewHolder.actionButton = videoContainer.findViewById(R.id.btn_listitem_creative);
        viewHolder.logoLayout = videoContainer.findViewById(R.id.tt_ad_logo);

        TTViewBinder binder = new TTViewBinder.Builder(R.layout.listitem_ad_large_video)
                .sourceId(R.id.tv_listitem_ad_source)
                .decriptionTextId(R.id.tv_listitem_ad_desc)
                .mediaViewIdId(R.id.iv_listitem_video)
                .callToActionId(R.id.btn_listitem_creative)
                .logoLayoutId(R.id.tt_ad_logo)
                .iconImageId(R.id.iv_listitem_icon)
                .build();
        viewHolder.binder = binder;

        // With a positive position height the media area becomes that height less 10dp, with a 3:2
        // width; for 100dp at density 2 that gives 200 - 20 = 180px high and 180 * 3 / 2 = 270px
        // wide.
        if (mAdPosition.getHeight() > 0) {
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) viewHolder.mediaContainer.getLayoutParams();
            layoutParams.height = DensityUtils.dp2px(getContext(), mAdPosition.getHeight()) - DensityUtils.dp2px(getContext(), 10);
            layoutParams.width = layoutParams.height * 3 / 2;

            viewHolder.mediaContainer.setLayoutParams(layoutParams);
        }

        ad.setTTVideoListener(new TTVideoListener() {
            @Override
            public void onVideoCompleted() {
                AdLog.debug(TAG, "onVideoCompleted");
            }

            @Override
            public void onVideoError(AdError adError) {
                AdLog.debug(TAG, "onVideoError");
            }

            @Override
            public void onVideoPause() {
                AdLog.debug(TAG, "onVideoPause");
            }

            @Override
            public void onVideoResume() {
                AdLog.debug(TAG, "onVideoResume");
            }

            @Override
            public void onVideoStart() {
                AdLog.debug(TAG, "onVideoStart");
            }
        });

        // Unlike renderSmallPic, no image is loaded here; the media container is left to the
        // binder's mediaView id.
        bindViewHolder(videoContainer, viewHolder, ad, binder, callback);
    }


    /**
     * Maps the ad to the layout types used by renderAd: an express ad gives 6 before any image
     * mode is read, image modes 2, 3, 4, 5, 16 and 15 give 2, 3, 1, 4, 5 and 7, and any other mode
     * gives 0.
     */
    public int getAdType(TTNativeAd ad) {
        AdLog.debug(TAG, "getItemViewType " + ad.getAdImageMode() + "des=" + ad.getDescription());

        if (ad != null && ad.isExpressAd()) {
            return 6;
        }

        if (ad == null) {
            return 0;
        }

        if (ad.getAdImageMode() == 2) {
            return 2;
        }

        if (ad.getAdImageMode() == 3) {
            return 3;
        }

        if (ad.getAdImageMode() == 4) {
            return 1;
        }

        if (ad.getAdImageMode() == 5) {
            return 4;
        }

        if (ad.getAdImageMode() == 16) {
            return 5;
        }

        if (ad.getAdImageMode() == 15) {
            return 7;
        }

        return 0;
    }

    /**
     * Inflates the express template, attaches dislike, ad and video listeners, then calls render;
     * the rendered view is placed into the inner frame only later, when onRenderSuccess arrives.
     */
    private void renderExpress(ViewGroup container, @NonNull TTNativeAd ad, JJAdManager.AdDisplayListener callback) {

        try {
            AdLog.debug(TAG, "getExpressAdView ");

            // Same switching rule as the other paths: reuse an existing express container,
            // otherwise detach the other two layouts and clear this view before adding the new
            // one.
            if (expressContainer == null) {
                AdLog.debug(TAG, "getExpressAdView inflateView ");
                removeFromParent(smallPicContainer);
                removeFromParent(videoContainer);
                View adv = LayoutInflater.from(getContext()).inflate(R.layout.listitem_ad_native_express, this, false);
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                container.removeAllViews();
                smallPicContainer = null;
                videoContainer = null;
                container.addView(adv, params);
                expressContainer = (ViewGroup) adv;
            }


            // Captured as final so the asynchronous render callback can add the express view into
            // it.
            final FrameLayout expressFrame = expressContainer.findViewById(R.id.iv_listitem_express);

            //设置dislike弹窗
            AdLog.debug(TAG, "dislike has = " + ad.hasDislike());
            // The dislike callback is registered only when the ad reports one; choosing a reason
            // closes the ad, while cancel and refuse do nothing.
            if (ad.hasDislike()) {
                ad.setDislikeCallback((Activity) context, new TTDislikeCallback() {
                    @Override
                    public void onShow() {
                    }

                    @Override
                    public void onSelected(int position, String value) {
                        AdLog.debug(TAG, "点击 " + value);
                        //用户选择不喜欢原因后，移除广告展示
                        closeAd();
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
            // Render success, click and exposure arrive through this listener; clicks and
            // exposures are reported and forwarded to the optional display callback.
            ad.setTTNativeAdListener(new TTNativeExpressAdListener() {
                @Override
                public void onRenderSuccess(float width, float height) {
                    AdLog.debug(TAG, "onRenderSuccess" + width + ",height=" + height);
                    if (container != null) {
                        View expressView = ad.getExpressView();
                        //设置广告渲染宽高
                        int expressWidth = ViewGroup.LayoutParams.WRAP_CONTENT;
                        int expressHeight = ViewGroup.LayoutParams.WRAP_CONTENT;
                        // The pair -1 and -2 matches the platform MATCH_PARENT and WRAP_CONTENT
                        // values, and in that case the view fills the width and wraps its height.
                        if (width == -1 && height == -2) {
                            expressHeight = ViewGroup.LayoutParams.WRAP_CONTENT;
                            expressWidth = ViewGroup.LayoutParams.MATCH_PARENT;
                        } else {
                            // Otherwise the reported size is scaled to the screen width and keeps
                            // its ratio: for a 600x300 render on a 1080px screen the height
                            // becomes 1080 * 300 / 600 = 540.
                            expressWidth = ScreenUtils.getScreenWidth(context);
                            expressHeight = (int) (expressWidth * height / width);
                        }

                        // The express view is first removed from any earlier parent, since a view
                        // with a parent cannot be added again, then replaces whatever the frame
                        // held.
                        if (expressView != null) {
                            removeFromParent(expressView);
                            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(expressWidth, expressHeight);
                            expressFrame.removeAllViews();
                            expressFrame.addView(expressView, layoutParams);
                        }
                    }
                }

                @Override
                public void onRenderFail(View view, String errMsg, int errCode) {
                    AdLog.debug(TAG, "onRenderFail   code=" + errCode + ",msg=" + errMsg);
                }

                @Override
                public void onAdClick() {
                    AdLog.debug(TAG, "onAdClick");
                    AdReporter.reportClick(context, mAdConfigData, mFromId);
                    if (callback != null) {
                        callback.onAdClick();
                    }

                }

                @Override
                public void onAdShow() {
                    AdLog.debug(TAG, "onAdShow");
                    AdReporter.reportExposure(context, mAdConfigData, mFromId);
                    if (callback != null) {
                        callback.onAdExposure();
                    }
                }

            });

            ad.setTTVideoListener(new TTVideoListener() {
                @Override
                public void onVideoCompleted() {
                    AdLog.debug(TAG, "onVideoCompleted");
                }

                @Override
                public void onVideoError(AdError adError) {
                    AdLog.debug(TAG, "onVideoError");
                }

                @Override
                public void onVideoPause() {
                    AdLog.debug(TAG, "onVideoPause");
                }

                @Override
                public void onVideoResume() {
                    AdLog.debug(TAG, "onVideoResume");
                }

                @Override
                public void onVideoStart() {
                    AdLog.debug(TAG, "onVideoStart");
                }
            });
            // Starts the express render; layout happens in onRenderSuccess, and any exception from
            // this method is only printed.
            ad.render();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Inflates or reuses the small-picture template, binds it through a binder that names the main
     * image, sizes the image from the position height, registers the views, then loads the picture
     * with Glide.
     */
    private void renderSmallPic(ViewGroup container, @NonNull TTNativeAd ad, JJAdManager.AdDisplayListener callback, AdPosition mAdPosition) {

        if (smallPicContainer == null) {
            View adv = LayoutInflater.from(getContext()).inflate(R.layout.listitem_ad_small_pic, this, false);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            removeFromParent(expressContainer);
            removeFromParent(videoContainer);
            container.removeAllViews();
            container.addView(adv, params);
            smallPicContainer = (ViewGroup) adv;
            expressContainer = null;
            videoContainer = null;
            AdLog.debug(TAG, "getSmallAdView inflateview");
        }
        AdLog.debug(TAG, "getSmallAdView ");

        SmallPicViewHolder viewHolder = new SmallPicViewHolder();
        viewHolder.sourceView = smallPicContainer.findViewById(R.id.tv_listitem_ad_source);
        viewHolder.descView = smallPicContainer.findViewById(R.id.tv_listitem_ad_desc);
        viewHolder.imageView = smallPicContainer.findViewById(R.id.iv_listitem_image);
        viewHolder.iconView = smallPicContainer.findViewById(R.id.iv_listitem_icon);
        viewHolder.dislikeView = smallPicContainer.findViewById(R.id.iv_listitem_dislike);
        viewHolder.actionButton = smallPicContainer.findViewById(R.id.btn_listitem_creative);

        TTViewBinder binder = new TTViewBinder.Builder(R.layout.listitem_ad_small_pic)
                .sourceId(R.id.tv_listitem_ad_source)
                .decriptionTextId(R.id.tv_listitem_ad_desc)
                .mainImageId(R.id.iv_listitem_image)
                .logoLayoutId(R.id.tt_ad_logo)
                .callToActionId(R.id.btn_listitem_creative)
                .iconImageId(R.id.iv_listitem_icon)
                .build();
        // Uses the same sizing rule as the video path: position height minus 10dp, width 3/2 of
        // that height.
        if (mAdPosition.getHeight() > 0) {
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) viewHolder.imageView.getLayoutParams();
            layoutParams.height = DensityUtils.dp2px(getContext(), mAdPosition.getHeight()) - DensityUtils.dp2px(getContext(), 10);
            layoutParams.width = layoutParams.height * 3 / 2;
            viewHolder.imageView.setLayoutParams(layoutParams);
        }


        // Binding happens before the image load, so registration and text setup do not wait on the
        // picture.
        bindViewHolder(smallPicContainer, viewHolder, ad, binder, callback);

        // A single image URL is preferred; otherwise the first entry of the image list is used,
        // and only when that list has at least three entries, so with neither the image view is
        // left unchanged.
        if (ad.getImageUrl() != null) {
            Glide.with(context).load(ad.getImageUrl()).into(viewHolder.imageView);
        } else {
            if (ad.getImageList() != null && ad.getImageList().size() >= 3) {
                Glide.with(context).load(ad.getImageList().get(0)).into(viewHolder.imageView);
            }
        }
    }

    /**
     * Shared binding for the non-express layouts: it wires the dislike button, the click and
     * exposure listener, the clickable and creative views, the text fields, the icon and the
     * action button, then calls render.
     */
    private void bindViewHolder(View container, final AdViewHolder2 viewHolder, final TTNativeAd ad, TTViewBinder binder, JJAdManager.AdDisplayListener callback) {
        // The dislike view is always shown; when tapped it closes the ad at once if the ad has no
        // dislike support or the dialog comes back null, and otherwise closes only after a reason
        // is chosen in the dialog.
        viewHolder.dislikeView.setVisibility(View.VISIBLE);
        viewHolder.dislikeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ad.hasDislike()) {
                    TTAdDislike dislike = ad.getDislikeDialog((Activity) context);
                    if (dislike == null) {
                        closeAd();
                        return;
                    }
                    dislike.showDislikeDialog();
                    dislike.setDislikeCallback(new TTDislikeCallback() {
                        @Override
                        public void onShow() {
                        }

                        @Override
                        public void onSelected(int position, String value) {
                            AdLog.debug(TAG, "点击 " + value);
                            //用户选择不喜欢原因后，移除广告展示
                            closeAd();
                        }

                        @Override
                        public void onCancel() {
                            AdLog.debug(TAG, "dislike 点击了取消");
                        }

                        @Override
                        public void onRefuse() {

                        }
                    });
                } else {
                    closeAd();
                }
            }
        });
        //监听融合广告点击回调
        ad.setTTNativeAdListener(new TTNativeAdListener() {
            @Override
            public void onAdClick() {
                AdLog.debug(TAG, "onAdClicked -> ");
                AdReporter.reportClick(getContext(), mAdConfigData, mFromId);
                if (callback != null) {
                    callback.onAdClick();
                }
                // The click is recorded after reporting and forwarding to the callback.
                adClicked = true;
            }

            @Override
            public void onAdShow() {
                AdLog.debug(TAG, "onAdShow");
                AdReporter.reportExposure(getContext(), mAdConfigData, mFromId);
                if (callback != null) {
                    callback.onAdExposure();
                }
            }

        });

        //可选创意区域
        List<View> clickViews = new ArrayList<>();
        // The root container and the common text and icon views always go to the clickable list;
        // the media view added next depends on the holder's subclass.
        clickViews.add(container);
        clickViews.add(viewHolder.sourceView);
        clickViews.add(viewHolder.descView);
        clickViews.add(viewHolder.iconView);
        if (viewHolder instanceof SmallPicViewHolder) {
            clickViews.add(((SmallPicViewHolder) viewHolder).imageView);
        } else if (viewHolder instanceof VideoViewHolder) {
            clickViews.add(((VideoViewHolder) viewHolder).mediaContainer);
        } else if (viewHolder instanceof ThreeImageViewHolder) {
            ThreeImageViewHolder threeImageViewHolder = (ThreeImageViewHolder) viewHolder;
            clickViews.add(threeImageViewHolder.mainImage);
            clickViews.add(threeImageViewHolder.secondImage);
            clickViews.add(threeImageViewHolder.thirdImage);
        }

        //创意按钮 添加 可点击的view
        List<View> creativeViews = new ArrayList<>();
        creativeViews.add(viewHolder.actionButton);
        // Clickable views go in the first list and the action button in the creative list,
        // together with the binder that names the template's ids.
        ad.registerView((ViewGroup) container,
                clickViews,
                creativeViews,
                binder);

        // The description is set as returned; an empty source is shown as an empty string.
        viewHolder.descView.setText(ad.getDescription());
        viewHolder.sourceView.setText(TextUtils.isEmpty(ad.getSource()) ? "" : ad.getSource());

        String iconUrl = ad.getIconUrl();
        // The icon is loaded only when a URL is present, so a missing URL leaves the icon view as
        // inflated.
        if (iconUrl != null) {
            Glide.with(context).load(iconUrl).into(viewHolder.iconView);
        }

        Button button = viewHolder.actionButton;
        // Interaction types 2 and 3 share a label and 4 has its own, each falling back to fixed
        // text when the ad gives no action text; 5 always uses fixed text, and any other value
        // hides the button.
        switch (ad.getInteractionType()) {
            case 2:
            case 3:
                button.setVisibility(View.VISIBLE);
                button.setText(TextUtils.isEmpty(ad.getActionText()) ? "查看详情" : ad.getActionText());
                break;
            case 4:
                button.setVisibility(View.VISIBLE);
                button.setText(TextUtils.isEmpty(ad.getActionText()) ? "立即下载" : ad.getActionText());
                break;
            case 5:
                button.setVisibility(View.VISIBLE);
                button.setText("立即拨打");
                break;
            default:
                button.setVisibility(View.GONE);
                AdLog.debug(TAG, "交互类型异常");
                break;
        }

        // Render is called last, after registration and all view content are set.
        ad.render();
    }

    /**
     * Detaches a view from its parent when it has a ViewGroup parent; a null view or one with no
     * parent is ignored, which lets the render methods pass container fields that may be null.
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
