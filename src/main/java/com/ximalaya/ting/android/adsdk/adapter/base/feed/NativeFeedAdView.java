/*
 * Renders one image or video feed ad into a host ViewGroup from a layout looked up by resource
 * name, and reuses that layout when the container already holds it. renderAd drives the flow: it
 * binds the child views and returns early if the same ad object already shows its video. Otherwise
 * it resets visibility, cancels the pending title-hide task and running animations, builds the
 * muted looping ad view, mark, action button and close handler, and lets applyAdContent place the
 * title and button. A main-thread Handler and HideTitleTask with HideTitleCallback share the
 * package-visible titleView and bottomBg fields to fade the bottom strip out after a delay.
 */
package com.ximalaya.ting.android.adsdk.adapter.base.feed;

import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ximalaya.ting.android.adsdk.adapter.base.AdItem;
import com.ximalaya.ting.android.adsdk.base.util.AdCommonUtils;
import com.ximalaya.ting.android.adsdk.base.util.FactoryInstaller;
import com.ximalaya.ting.android.adsdk.base.util.ResourceHelper;
import com.ximalaya.ting.android.adsdk.base.video.VideoSizeListener;
import com.ximalaya.ting.android.adsdk.external.INativeAd;
import com.ximalaya.ting.android.adsdk.external.XmNativeAdContainer;
import com.ximalaya.ting.android.adsdk.external.XmVideoOption;
import com.ximalaya.ting.android.adsdk.external.feedad.IExpressFeedAd;
import com.ximalaya.ting.android.adsdk.external.feedad.IFeedAd;
import com.ximalaya.ting.android.adsdk.helper.AdErrorChecker;
import com.ximalaya.ting.android.adsdk.helper.AnimationUtils2;
import com.ximalaya.ting.android.adsdk.model.FeedAd;
import com.ximalaya.ting.android.adsdk.splash.AdSourceFromView;
import com.ximalaya.ting.android.adsdk.videoui.AdVideoView;

import java.util.ArrayList;
import java.util.List;

/**
 * 纯广告
 * 视频、图片信息流
 */
public final class NativeFeedAdView extends BaseFeedAdapter {
    /**
     * Bound to the main looper, so the delayed title-hide task runs on the UI thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Picks the applyAdContent branch: false shows the bottom strip at once and leaves it, true
     * slides it in and fades the title and background after 8 seconds.
     */
    private boolean hideTitleDelayed = false;
    /**
     * The ad rendered last, compared by reference in renderAd to decide whether the current views
     * can be kept.
     */
    private IFeedAd boundAd;
    ViewGroup rootLayout;
    RelativeLayout coverContainer;
    FrameLayout videoContainer;
    private ImageView coverImage;
    private ImageView adMark;
    /**
     * titleView and bottomBg are package-visible because HideTitleTask and HideTitleCallback read
     * them to fade and then hide the bottom strip.
     */
    TextView titleView;
    private AdActionBtnViewForSDK actionButton;
    View bottomBg;
    private View bottomContainer;
    private AdSourceFromView sourceFrom;
    private ImageView closeButton;
    /**
     * The posted HideTitleTask, or null; it is kept so renderAd can remove it from the handler
     * before it rebinds, and a fade meant for the previous ad cannot fire.
     */
    private Runnable hideTitleTask;

    /**
     * Set only by bindViews, so it stays null until renderAd has run.
     */
    private XmNativeAdContainer adContainer;


    @Override
    public final XmNativeAdContainer getAdContainer() {
        return adContainer;
    }

    /**
     * Only refreshes the action button's state; the title, cover and video are left as they are.
     */
    @Override
    public final void bindNativeAd(INativeAd nativeAd) {
        bindActionButton(nativeAd);

    }

    private static FrameLayout getVideoContainer(NativeFeedAdView view) {
        return view.videoContainer;
    }

    /** Whether the container already plays this ad's video (an ad with a video cover). */
    private boolean isVideoAlreadyShown(FrameLayout videoContainer, String videoCover) {
        // All three must hold. An ad with an empty videoCover therefore never counts as shown and
        // is always rendered again.
        return videoContainer != null && videoContainer.getChildCount() > 0 && !TextUtils.isEmpty(videoCover);
    }

    private static RelativeLayout getCoverContainer(NativeFeedAdView view) {
        return view.coverContainer;
    }

    private static ViewGroup getRootLayout(NativeFeedAdView view) {
        return view.rootLayout;
    }

    private static View getBottomBg(NativeFeedAdView view) {
        return view.bottomBg;
    }

    private static TextView getTitleView(NativeFeedAdView view) {
        return view.titleView;
    }

    /**
     * Gives the same end state as HideTitleCallback: the title keeps its space (INVISIBLE) and the
     * background leaves the layout (GONE).
     */
    private static void hideTitleAndBg(NativeFeedAdView view) {
        view.titleView.setVisibility(View.INVISIBLE);
        view.bottomBg.setVisibility(View.GONE);
    }

    /**
     * Looks up every child by resource name on each render, so the fields always point into the
     * layout that is now inside the container.
     */
    private void bindViews(View view) {
        adContainer = view.findViewById(ResourceHelper.getId(context, "xm_ad_recommend_vertical_video_lay"));
        rootLayout = view.findViewById(ResourceHelper.getId(context, "xm_ad_main_ad_root_lay"));
        coverContainer = view.findViewById(ResourceHelper.getId(context, "xm_ad_main_ad_cover_container"));
        // Forces the cover container to full width and content height; the video-size callback
        // later sets an explicit height.
        ViewGroup.LayoutParams layoutParams = coverContainer.getLayoutParams();
        layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        coverContainer.setLayoutParams(layoutParams);
        coverImage = view.findViewById(ResourceHelper.getId(context, "xm_ad_main_ad_cover"));
        adMark = view.findViewById(ResourceHelper.getId(context, "xm_ad_main_ad_mark"));
        titleView = view.findViewById(ResourceHelper.getId(context, "xm_ad_main_ad_title"));
        actionButton = view.findViewById(ResourceHelper.getId(context, "xm_ad_main_action_btn"));
        closeButton = view.findViewById(ResourceHelper.getId(context, "xm_ad_main_ad_close"));
        sourceFrom = view.findViewById(ResourceHelper.getId(context, "xm_ad_main_ad_source_from"));
        bottomContainer = view.findViewById(ResourceHelper.getId(context, "xm_ad_main_ad_bottom_container"));
        bottomBg = view.findViewById(ResourceHelper.getId(context, "xm_ad_main_ad_bottom_container_bg"));
        videoContainer = view.findViewById(ResourceHelper.getId(context, "xm_ad_main_ad_video_lay"));

    }

    /**
     * Runs last in renderAd, after every bottom view has been hidden. It decides the title text,
     * whether the button shows, how the title is anchored, and whether the bottom strip appears at
     * once or slides in.
     */
    private void applyAdContent(AdItem adItem) {
        boolean showTitle = !TextUtils.isEmpty(adItem.getTitle());
        if (showTitle) {
            titleView.setVisibility(View.VISIBLE);
            titleView.setText(adItem.getTitle());
        } else {
            titleView.setVisibility(View.INVISIBLE);
        }
        boolean hideButton = TextUtils.isEmpty(adItem.getButtonText());
        RelativeLayout.LayoutParams titleLayoutParams = ((RelativeLayout.LayoutParams) titleView.getLayoutParams());
        RelativeLayout.LayoutParams closeLayoutParams = (RelativeLayout.LayoutParams) closeButton.getLayoutParams();
        // Each branch adds some rules and removes others, because the LayoutParams are reused from
        // the previous ad and would otherwise keep stale anchors.
        if (hideButton) {
            actionButton.setVisibility(View.GONE);
            titleLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            titleLayoutParams.addRule(RelativeLayout.START_OF, closeButton.getId());
            titleLayoutParams.removeRule(RelativeLayout.ABOVE);
            closeLayoutParams.bottomMargin = AdCommonUtils.dpToPx(context, 8.0f);
        } else {
            actionButton.setVisibility(View.VISIBLE);
            titleLayoutParams.removeRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            titleLayoutParams.removeRule(RelativeLayout.START_OF);
            titleLayoutParams.addRule(RelativeLayout.ABOVE, this.actionButton.getId());
            closeLayoutParams.bottomMargin = AdCommonUtils.dpToPx(context, 10.0f);
        }
        // Setting the params again requests a new layout, so the changed rules and margin take
        // effect.
        titleView.setLayoutParams(titleLayoutParams);
        closeButton.setLayoutParams(closeLayoutParams);

        if (!hideTitleDelayed) {
            bottomBg.setVisibility(View.VISIBLE);
            bottomContainer.setVisibility(View.VISIBLE);
            bindActionButton(adItem);
        } else {
            // The strip slides in and the fade is scheduled only when there is a title or a button
            // to show; otherwise the container appears with no animation and no task is posted.
            if (showTitle || !hideButton) {
                bottomBg.setVisibility(View.VISIBLE);
                hideTitleTask = new HideTitleTask(this);
                // 8 * 1000 ms means that 8 seconds after render HideTitleTask fades out only the
                // background and the title.
                handler.postDelayed(hideTitleTask, 8 * 1000);
                AnimationUtils2.slideInView(bottomContainer, null);
                bindActionButton(adItem);
            } else {
                bottomContainer.setVisibility(View.VISIBLE);
                bindActionButton(adItem);
            }
        }
    }


    /**
     * 渲染广告视图
     *
     * @param container 根lay
     */
    @SuppressWarnings("all")
    @Override
    public final void renderAd(final ViewGroup container, IExpressFeedAd.IExpressAdInteractionListener listener, final IFeedAd ad, final FeedAd feedAd, final AdItem adItem) {
        // Starts true and turns false when the layout has to be inflated, since a freshly inflated
        // layout cannot already be showing this ad.
        boolean isSameAdItem = true;
        View rootView = container.findViewById(ResourceHelper.getId(context, "xm_ad_recommend_vertical_video_lay"));
        if (rootView == null) {
            // Inflated without a parent, then the container is emptied so this layout is its only
            // child.
            rootView = FactoryInstaller.wrapInflater(LayoutInflater.from(context)).inflate(ResourceHelper.getLayoutId(context, "xm_ad_recommend_vertical_video"), null, false);
            container.removeAllViews();
            container.addView(rootView);
            isSameAdItem = false;
        }

        // Must run before the reuse check, which reads videoContainer.
        bindViews(rootView);
        // Same container, same ad object and no ad-type error: if its video is already shown, the
        // current views are kept and nothing is reset.
        if (isSameAdItem && boundAd == ad && adItem != null && !AdErrorChecker.hasAdType(feedAd)) {
            //同一个广告对象,保持原样
            if (isVideoAlreadyShown(getVideoContainer(this), adItem.adModel.videoCover)) {
                return;
            }
        }
        // Stored before the reset, so a later call with the same object can take the early return.
        this.boundAd = ad;

        // Puts every view in a blank state so nothing from the previous ad stays on screen.
        NativeFeedAdView.this.coverImage.setVisibility(View.GONE);
        videoContainer.removeAllViews();
        adMark.setVisibility(View.INVISIBLE);
        bottomContainer.setVisibility(View.GONE);
        bottomBg.setVisibility(View.GONE);
        titleView.setVisibility(View.INVISIBLE);
        actionButton.setVisibility(View.GONE);

        // Cancels the pending fade and any running slide or fade animations; otherwise a fade
        // started for the old ad could hide the new ad's title.
        handler.removeCallbacks(hideTitleTask);
        clearAnimation(bottomContainer);
        clearAnimation(bottomBg);
        clearAnimation(titleView);
        hideTitleTask = null;

        // With an ad-type error the source label is hidden; otherwise, when bindAdWithState
        // returns true, the ad mark is hidden.
        if (AdErrorChecker.hasAdType(feedAd)) {
            sourceFrom.setVisibility(View.GONE);
        } else if (sourceFrom.bindAdWithState(feedAd, "home_biserial_feed")) {
            adMark.setVisibility(View.GONE);
        }


        // With no AdItem, only the default cover drawable shows; the title, button and bottom
        // strip stay hidden from the reset.
        if (adItem == null) {
            coverImage.setVisibility(View.VISIBLE);
            coverImage.setBackgroundResource(ResourceHelper.getDrawableId(context, "xm_ad_default_cover"));
            return;
        }



        ///video render
        final View adView;
        // Muted and looping, with no progress bar, end screen or loading indicator, showing a
        // default first frame; a render size of 9 by 16 asks for a portrait aspect.
        XmVideoOption videoOption = XmVideoOption.VideoOptionBuilder.newBuilder().playMute(true).playLooper(true).needProgressBar(false).showEnd(false).needRender(true).renderWidth(9).renderHeight(16).showLoading(false).showFirstFrameDefaultResource(true).build();
        adView = adItem.getAdView(context, videoOption);

        if (adView != null) {
            // The container was emptied above, so the ad view becomes its first child.
            videoContainer.addView(adView, 0);
            // Tags the container with the video cover. feedAd is dereferenced here, so it must be
            // non-null whenever adItem returns a view.
            videoContainer.setTag(ResourceHelper.getId(context, "xm_ad_img_showing_url"), feedAd.videoCover);
            if (adView instanceof AdVideoView) {
                ((AdVideoView) adView).setVideoSizeChangeCallBack(new VideoSizeListener() {
                    @Override
                    public void onVideoSizeChanged(MediaPlayer mediaPlayer, int width, int height) {
                        int w = container.getMeasuredWidth();
                        // Skips the resize when there is no player, a video dimension is zero or
                        // the container is not yet measured; this also avoids dividing by zero.
                        if (mediaPlayer != null && width != 0 && height != 0 && w != 0) {
                            // Scales the height to the container width and keeps the video's
                            // aspect. Example: a container 720 px wide and a 1080x1920 video give
                            // 1920 * (720 / 1080) = 1280 px.
                            int h = (int) (height * (w * 1.0f / width));
                            ViewGroup.LayoutParams layoutParams = videoContainer.getLayoutParams();
                            layoutParams.height = h;
                            videoContainer.setLayoutParams(layoutParams);

                            // The cover container gets the same height, so the cover and the video
                            // fill the same area.
                            ViewGroup.LayoutParams coverLayoutParams = coverContainer.getLayoutParams();
                            coverLayoutParams.height = h;
                            coverContainer.setLayoutParams(coverLayoutParams);
                        }
                    }
                });

            }
        }


        adItem.setAdMark(adMark, -1);


        actionButton.bindAd(feedAd, adItem);
        // When the ad is closed, the controller is marked finished if the ad view is an
        // AdVideoView; other ad views need nothing more.
        setCloseClickListener(closeButton, listener, ad, feedAd, new CloseCallback() {
            @Override
            public void onClose() {
                if (adView instanceof AdVideoView) {
                    ((AdVideoView) adView).controller.finished = true;
                }
            }
        });

        // Comes last because it decides which of the bottom views that were just hidden become
        // visible.
        applyAdContent(adItem);
    }

    @Override
    public final List<View> getClickableViews() {
        // Returns a new list on each call holding only rootLayout, so the whole card takes clicks;
        // the entry is null before the first render.
        return new ArrayList<View>() {
            {
                add(rootLayout);
            }
        };
    }

    /**
     * Called from bindNativeAd and from every branch of applyAdContent.
     */
    private void bindActionButton(INativeAd adItem) {
        actionButton.updateAdStatus(adItem);
    }


    /**
     * Null-safe. The listener is detached first, so the end callback that the cancel would trigger
     * never reaches it.
     */
    private static void clearAnimation(View view) {
        if (view == null) {
            return;
        }
        Animation animation = view.getAnimation();
        if (animation != null) {
            animation.setAnimationListener(null);
            view.clearAnimation();
            view.setAnimation(null);
        }
    }


    /**
     * Does the same reset that renderAd does inline: it hides the bottom views, empties the video
     * container, drops the pending hide task and clears animations.
     */
    private void resetViews() {
        coverImage.setVisibility(View.GONE);
        videoContainer.removeAllViews();
        adMark.setVisibility(View.INVISIBLE);
        bottomContainer.setVisibility(View.GONE);
        bottomBg.setVisibility(View.GONE);
        titleView.setVisibility(View.INVISIBLE);
        actionButton.setVisibility(View.GONE);

        handler.removeCallbacks(hideTitleTask);
        clearAnimation(bottomContainer);
        clearAnimation(bottomBg);
        clearAnimation(titleView);
        hideTitleTask = null;
    }

    /**
     * Same end state as HideTitleCallback: the title stays invisible but keeps its space, and the
     * background leaves the layout.
     */
    private void hideTitle() {
        titleView.setVisibility(View.INVISIBLE);
        bottomBg.setVisibility(View.GONE);
    }

    /**
     * Anchors like applyAdContent: without a button the title sits at the parent's bottom, at the
     * start of the close button, with an 8 dp close margin; with a button the title goes above it
     * and the margin is 10 dp.
     */
    private void layoutForButton(boolean hideButton) {
        //设置下间距
        //根据是否有按钮调整title位置
        RelativeLayout.LayoutParams titleLayoutParams = ((RelativeLayout.LayoutParams) titleView.getLayoutParams());
        RelativeLayout.LayoutParams closeLayoutParams = (RelativeLayout.LayoutParams) closeButton.getLayoutParams();
        if (hideButton) {
            actionButton.setVisibility(View.GONE);
            titleLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            titleLayoutParams.addRule(RelativeLayout.START_OF, closeButton.getId());
            titleLayoutParams.removeRule(RelativeLayout.ABOVE);
            closeLayoutParams.bottomMargin = AdCommonUtils.dpToPx(context, 8.0f);
        } else {
            actionButton.setVisibility(View.VISIBLE);
            titleLayoutParams.removeRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            titleLayoutParams.removeRule(RelativeLayout.START_OF);
            titleLayoutParams.addRule(RelativeLayout.ABOVE, actionButton.getId());
            closeLayoutParams.bottomMargin = AdCommonUtils.dpToPx(context, 10.0f);
        }
        titleView.setLayoutParams(titleLayoutParams);
        closeButton.setLayoutParams(closeLayoutParams);
    }


}
