/*
 * Renders a feed ad as a vertical picture card whose height follows the cover's aspect ratio.
 * renderAd reuses or inflates the card, then hides the bottom bar, mark, title and button and
 * cancels any pending hide task and running animations left from an earlier ad. It binds the
 * source label, mark, title, action button and close button, and lays the title out differently
 * when there is no button text. With autoHide set, the bar slides in and a HideBottomTask posted
 * on the main-thread handler later fades the title and its background. The cover load resizes the
 * card and, for wider covers, sets a blurred copy as background.
 */
package com.ximalaya.ting.android.adsdk.adapter.base.feed;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ximalaya.ting.android.adsdk.XmAdSdk;
import com.ximalaya.ting.android.adsdk.adapter.base.AdItem;
import com.ximalaya.ting.android.adsdk.base.util.BlurUtil;
import com.ximalaya.ting.android.adsdk.base.util.AdCommonUtils;
import com.ximalaya.ting.android.adsdk.base.util.DeviceUtils;
import com.ximalaya.ting.android.adsdk.base.util.FactoryInstaller;
import com.ximalaya.ting.android.adsdk.base.util.ResourceHelper;
import com.ximalaya.ting.android.adsdk.bridge.inner.selfconfig.IImageSource;
import com.ximalaya.ting.android.adsdk.external.INativeAd;
import com.ximalaya.ting.android.adsdk.external.XmNativeAdContainer;
import com.ximalaya.ting.android.adsdk.external.feedad.IExpressFeedAd;
import com.ximalaya.ting.android.adsdk.external.feedad.IFeedAd;
import com.ximalaya.ting.android.adsdk.helper.AdErrorChecker;
import com.ximalaya.ting.android.adsdk.helper.AnimationUtils2;
import com.ximalaya.ting.android.adsdk.model.FeedAd;
import com.ximalaya.ting.android.adsdk.splash.AdSourceFromView;

import java.util.ArrayList;
import java.util.List;

public final class VerticalPictureFeedView extends BaseFeedAdapter {

    private XmNativeAdContainer adContainer;

    /**
     * Package-visible, and reported by getClickableViews as the card's only click target.
     */
    ViewGroup rootLayout;

    RelativeLayout coverContainer;

    ImageView coverImage;

    /**
     * Package-visible so HideBottomTask and HideBottomCallback can fade and hide the title through
     * their owner reference.
     */
    TextView titleView;

    private View bottomContainer;

    private ImageView markImage;

    private AdActionBtnViewForSDK actionButton;

    private ImageView closeButton;

    private AdSourceFromView sourceFromView;
    /**
     * Background behind the title; the hide task fades it together with titleView and then sets it
     * gone.
     */
    View bottomBackground;

    /**
     * Bound to the main looper, so the delayed hide task runs on the UI thread, where the views
     * may be touched.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    /**
     * When false, renderAd shows the bottom bar at once; when true, it slides the bar in and
     * schedules the timed hide.
     */
    private boolean autoHide = false;

    /**
     * Hide task posted for the current ad, kept so the next render can cancel it; null when
     * nothing is pending.
     */
    private Runnable hideTask;

    @Override
    public final void renderAd(ViewGroup parent, IExpressFeedAd.IExpressAdInteractionListener adInteractionListener,
                               IFeedAd object, FeedAd feedAd, AdItem adListBean) {
        // Finding the card's container id in the parent means a card from an earlier render is
        // kept; otherwise a new one is inflated and replaces the parent's children.
        View existingView = parent.findViewById(ResourceHelper.getId(context, "xm_ad_recommend_vertical_picture_lay"));
        View rootView = existingView;
        if (rootView == null) {
            rootView = FactoryInstaller.wrapInflater(LayoutInflater.from(context)).inflate(
                ResourceHelper.getLayoutId(context, "xm_ad_recommend_vertical_picture"), null, false);
            parent.removeAllViews();
            parent.addView(rootView);
        }
        adContainer = rootView.findViewById(ResourceHelper.getId(context, "xm_ad_recommend_vertical_picture_lay"));
        rootLayout = rootView.findViewById(ResourceHelper.getId(context, "xm_ad_main_ad_root_lay"));
        coverContainer = rootView.findViewById(ResourceHelper.getId(context, "xm_ad_main_ad_cover_container"));
        // The cover container is reset to full width and wrapped height on every render, because
        // the image callback below fixes a pixel height for the previous cover that would
        // otherwise carry over to the next ad.
        ViewGroup.LayoutParams layoutParams = coverContainer.getLayoutParams();
        layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        coverContainer.setLayoutParams(layoutParams);

        markImage = rootView.findViewById(ResourceHelper.getId(context, "xm_ad_main_ad_mark"));
        coverImage = rootView.findViewById(ResourceHelper.getId(context, "xm_ad_main_ad_cover"));
        titleView = rootView.findViewById(ResourceHelper.getId(context, "xm_ad_main_ad_title"));
        actionButton = rootView.findViewById(ResourceHelper.getId(context, "xm_ad_main_action_btn"));
        closeButton = rootView.findViewById(ResourceHelper.getId(context, "xm_ad_main_ad_close"));
        sourceFromView = rootView.findViewById(ResourceHelper.getId(context, "xm_ad_main_ad_source_from"));
        bottomContainer = rootView.findViewById(ResourceHelper.getId(context, "xm_ad_main_ad_bottom_container"));
        bottomBackground = rootView.findViewById(ResourceHelper.getId(context, "xm_ad_main_ad_bottom_container_bg"));

        // All bottom-bar views start hidden, so each branch below only has to show what the new ad
        // needs.
        markImage.setVisibility(View.INVISIBLE);
        bottomContainer.setVisibility(View.GONE);
        bottomBackground.setVisibility(View.GONE);
        titleView.setVisibility(View.INVISIBLE);
        actionButton.setVisibility(View.GONE);
        // A hide task left from the previous ad is cancelled, and running fades or slides are
        // cleared, before any new ones start; otherwise the old task could fade out the new ad's
        // title.
        handler.removeCallbacks(hideTask);
        clearViewAnimation(bottomContainer);
        clearViewAnimation(bottomBackground);
        clearViewAnimation(titleView);
        hideTask = null;

        // Ads for which hasAdType is true get no source label; otherwise a successful source
        // binding hides the mark, overriding the INVISIBLE state set above.
        if (AdErrorChecker.hasAdType(feedAd)) {
            sourceFromView.setVisibility(View.GONE);
        } else {
            if (sourceFromView.bindAdWithState(feedAd, "home_biserial_feed")) {
                markImage.setVisibility(View.GONE);
            }
        }

        // Without an item there is nothing to bind, so the card falls back to the default cover
        // background and no image is loaded.
        if (adListBean != null) {
            adListBean.setAdMark(markImage, -1);
            actionButton.bindAd(feedAd, adListBean);
            setCloseClickListener(closeButton, adInteractionListener, object, feedAd, null);

            // An empty or null title leaves the title view INVISIBLE, so it still takes its space
            // in the layout.
            boolean emptyTitle = TextUtils.isEmpty(adListBean.getTitle());
            if (!emptyTitle) {
                titleView.setVisibility(View.VISIBLE);
                titleView.setText(adListBean.getTitle());
            } else {
                titleView.setVisibility(View.INVISIBLE);
            }

            // The title's rules are rewritten both ways because the LayoutParams persist across
            // renders of a reused card. With no button text, the title sits on the parent's
            // bottom, left of the close button, and the close button gets an 8dp bottom margin.
            // With button text, the title moves above the button, the bottom and left rules are
            // dropped, and the margin becomes 10dp.
            boolean emptyButton = TextUtils.isEmpty(adListBean.getButtonText());
            RelativeLayout.LayoutParams titleLayoutParams = (RelativeLayout.LayoutParams) titleView.getLayoutParams();
            RelativeLayout.LayoutParams closeLayoutParams = (RelativeLayout.LayoutParams) closeButton.getLayoutParams();
            if (emptyButton) {
                actionButton.setVisibility(View.GONE);
                titleLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                titleLayoutParams.addRule(RelativeLayout.LEFT_OF, closeButton.getId());
                titleLayoutParams.removeRule(RelativeLayout.ABOVE);
                closeLayoutParams.bottomMargin = AdCommonUtils.dpToPx(context, 8.0f);
            } else {
                actionButton.setVisibility(View.VISIBLE);
                titleLayoutParams.removeRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                titleLayoutParams.removeRule(RelativeLayout.LEFT_OF);
                titleLayoutParams.addRule(RelativeLayout.ABOVE, actionButton.getId());
                closeLayoutParams.bottomMargin = AdCommonUtils.dpToPx(context, 10.0f);
            }
            titleView.setLayoutParams(titleLayoutParams);
            closeButton.setLayoutParams(closeLayoutParams);

            // There are three display modes. Without autoHide, the bar and its background appear
            // at once. With autoHide and some title or button text, the background shows, the bar
            // slides in and the hide task is set to fire 8000 ms later. With autoHide but neither
            // text, the bar shows with no background and no hide task.
            if (!autoHide) {
                bottomBackground.setVisibility(View.VISIBLE);
                bottomContainer.setVisibility(View.VISIBLE);
                bindActionButton(adListBean);
            } else if (!emptyTitle || !emptyButton) {
                bottomBackground.setVisibility(View.VISIBLE);
                // The task is stored in hideTask before it is posted, so the next render's
                // removeCallbacks can cancel it.
                hideTask = new HideBottomTask(this);
                handler.postDelayed(hideTask, 8000);
                // The slide-in callback does nothing, so the bar's final state is left to the
                // animation itself and to the later hide task.
                AnimationUtils2.slideInView(bottomContainer, new NoOpAnimationCallback(this));
                bindActionButton(adListBean);
            } else {
                bottomContainer.setVisibility(View.VISIBLE);
                bindActionButton(adListBean);
            }
        } else {
            coverContainer.setBackgroundResource(ResourceHelper.getDrawableId(context, "xm_ad_default_cover"));
            coverImage.setImageDrawable(null);
            return;
        }

        // A reused view that already shows this cover keeps its image
        if (existingView == null || adListBean == null || AdErrorChecker.hasAdType(feedAd)
            || coverImage.getDrawable() == null || !isShowingUrl(coverImage, adListBean.getCover())) {
            // The reload conditions are a fresh inflation, hasAdType, an empty cover view or a
            // different cover URL; the placeholder background goes up and the old image is cleared
            // before the request.
            final IImageSource imageSource = XmAdSdk.InstanceHolder.getInstance().getImageSource();
            coverContainer.setBackgroundResource(ResourceHelper.getDrawableId(context, "xm_ad_default_cover"));
            coverImage.setImageDrawable(null);
            // The requested URL is stored on the image view before loading, so the view already
            // names the new cover while the request is in flight.
            coverImage.setTag(ResourceHelper.getId(context, "xm_ad_img_showing_url"), adListBean.getCover());
            final String requestedCover = adListBean.getCover();
            // The options ask the image source to show the error drawable on failure and to target
            // the screen's width and height.
            IImageSource.Options.Builder builder = new IImageSource.Options.Builder();
            IImageSource.Options options
                = builder.errorResId(ResourceHelper.getDrawableId(context, "xm_ad_error_bg")).targetWidth(DeviceUtils.getScreenWidth(context))
                    .targetHeight(DeviceUtils.getScreenHeight(context)).build();
            imageSource.displayImage(adListBean.getCover(), coverImage, options, new IImageSource.ISourceDisplayCallBack() {
                @Override
                public void onResponse(String url, Drawable drawable) {
                    // A load for an ad this card no longer shows is ignored.
                    if (!isCurrentRequest(coverImage, requestedCover)) {
                        return;
                    }
                    // A failed load shows the error background on the container and leaves the
                    // sizes as they were reset above.
                    if (drawable == null) {
                        coverContainer.setBackgroundResource(ResourceHelper.getDrawableId(context, "xm_ad_error_bg"));
                        return;
                    }
                    // A parent width of 0 means the parent has not been measured yet. In that
                    // case, as for a drawable that is not a bitmap, no resize or blur happens and
                    // the container keeps the default cover background.
                    int parentWidth = parent.getMeasuredWidth();
                    if (drawable instanceof BitmapDrawable && parentWidth != 0) {
                        // The placeholder background is removed before resizing; shorter covers
                        // get the blurred copy later, while tall ones keep no background.
                        coverContainer.setBackgroundDrawable(null);
                        final Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
                        // The card height follows the cover's height-to-width ratio at the
                        // parent's width and is set on both the image and its container. For
                        // example, a 600x400 cover in a 720px parent gives a ratio of 0.667 and a
                        // height of 480px. A 600x900 cover gives a ratio of 1.5, which is at least
                        // 1.4, so the method returns after resizing to 1080px.
                        float ratio = bitmap.getHeight() * 1.0f / bitmap.getWidth();
                        int layoutHeight = (int)(parentWidth * ratio);
                        ViewGroup.LayoutParams imgParams = coverImage.getLayoutParams();
                        imgParams.height = layoutHeight;
                        coverImage.setLayoutParams(imgParams);
                        ViewGroup.LayoutParams containParams = coverContainer.getLayoutParams();
                        containParams.height = layoutHeight;
                        coverContainer.setLayoutParams(containParams);
                        // Tall covers fill the container, so no blurred background is needed
                        if (1.4 <= ratio) {
                            return;
                        }
                        // Blurring runs off the main thread; onPostExecute runs on the main thread
                        // and applies the result only if the cover view still expects the same
                        // URL.
                        new AsyncTask() {
                            @Override
                            protected Bitmap doInBackground(Object[] params) {
                                return createBlurredBitmap();
                            }

                            @Override
                            protected void onPostExecute(Object result) {
                                Bitmap blurredBitmap = (Bitmap) result;
                                if (blurredBitmap != null && isCurrentRequest(coverImage, requestedCover)) {
                                    coverContainer.setBackgroundDrawable(new BitmapDrawable(blurredBitmap));
                                }
                            }

                            private Bitmap createBlurredBitmap() {
                                return BlurUtil.blurBitmapWithRadius(context, bitmap, 30);
                            }
                        }.execute();
                    }
                }
            });

        }
    }

    /**
     * The root layout is the only click target; a new list is built on each call.
     */
    @Override
    public final List<View> getClickableViews() {
        return new ArrayList<View>() {
            {
                add(rootLayout);
            }
        };
    }

    /**
     * Stops the view's running animation. The listener is detached first so that clearing does not
     * deliver an end callback to the rebound view. A null view, or one with no animation, is left
     * untouched.
     */
    private static void clearViewAnimation(View view) {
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

    private void bindViews(View view) {
        adContainer = view.findViewById(ResourceHelper.getId(context, "xm_ad_recommend_vertical_picture_lay"));
        rootLayout = view.findViewById(ResourceHelper.getId(context, "xm_ad_main_ad_root_lay"));
        coverContainer = view.findViewById(ResourceHelper.getId(context, "xm_ad_main_ad_cover_container"));
        ViewGroup.LayoutParams layoutParams = coverContainer.getLayoutParams();
        layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        coverContainer.setLayoutParams(layoutParams);

        markImage = view.findViewById(ResourceHelper.getId(context, "xm_ad_main_ad_mark"));
        coverImage = view.findViewById(ResourceHelper.getId(context, "xm_ad_main_ad_cover"));
        titleView = view.findViewById(ResourceHelper.getId(context, "xm_ad_main_ad_title"));
        actionButton = view.findViewById(ResourceHelper.getId(context, "xm_ad_main_action_btn"));
        closeButton = view.findViewById(ResourceHelper.getId(context, "xm_ad_main_ad_close"));
        sourceFromView = view.findViewById(ResourceHelper.getId(context, "xm_ad_main_ad_source_from"));
        bottomContainer = view.findViewById(ResourceHelper.getId(context, "xm_ad_main_ad_bottom_container"));
        bottomBackground = view.findViewById(ResourceHelper.getId(context, "xm_ad_main_ad_bottom_container_bg"));

        markImage.setVisibility(View.INVISIBLE);
        bottomContainer.setVisibility(View.GONE);
        bottomBackground.setVisibility(View.GONE);
        titleView.setVisibility(View.INVISIBLE);
        actionButton.setVisibility(View.GONE);
        handler.removeCallbacks(hideTask);
        clearViewAnimation(bottomContainer);
        clearViewAnimation(bottomBackground);
        clearViewAnimation(titleView);
        hideTask = null;
    }

    /**
     * Null until renderAd has run.
     */
    @Override
    public final XmNativeAdContainer getAdContainer() {
        return adContainer;
    }

    /**
     * Refreshes only the action button state for the given ad; renderAd must have run first so
     * that actionButton is set.
     */
    @Override
    public final void bindNativeAd(INativeAd ad) {
        bindActionButton(ad);
    }

    /**
     * Both renderAd and bindNativeAd update the button state through this one method.
     */
    private void bindActionButton(INativeAd ad) {
        actionButton.updateAdStatus(ad);
    }

    private void resetViews() {
        markImage.setVisibility(View.INVISIBLE);
        bottomContainer.setVisibility(View.GONE);
        bottomBackground.setVisibility(View.GONE);
        titleView.setVisibility(View.INVISIBLE);
        actionButton.setVisibility(View.GONE);
        handler.removeCallbacks(hideTask);
        clearViewAnimation(bottomContainer);
        clearViewAnimation(bottomBackground);
        clearViewAnimation(titleView);
        hideTask = null;
    }

    private void hideTitle() {
        titleView.setVisibility(View.INVISIBLE);
        bottomBackground.setVisibility(View.GONE);
    }

    private void bindBottomInfo(AdItem adListBean) {
        boolean emptyTitle = TextUtils.isEmpty(adListBean.getTitle());
        if (!emptyTitle) {
            titleView.setVisibility(View.VISIBLE);
            titleView.setText(adListBean.getTitle());
        } else {
            titleView.setVisibility(View.INVISIBLE);
        }
        boolean emptyButton = TextUtils.isEmpty(adListBean.getButtonText());
        RelativeLayout.LayoutParams titleLayoutParams = (RelativeLayout.LayoutParams) titleView.getLayoutParams();
        RelativeLayout.LayoutParams closeLayoutParams = (RelativeLayout.LayoutParams) closeButton.getLayoutParams();
        if (emptyButton) {
            actionButton.setVisibility(View.GONE);
            titleLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            titleLayoutParams.addRule(RelativeLayout.LEFT_OF, closeButton.getId());
            titleLayoutParams.removeRule(RelativeLayout.ABOVE);
            closeLayoutParams.bottomMargin = AdCommonUtils.dpToPx(context, 8.0f);
        } else {
            actionButton.setVisibility(View.VISIBLE);
            titleLayoutParams.removeRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            titleLayoutParams.removeRule(RelativeLayout.LEFT_OF);
            titleLayoutParams.addRule(RelativeLayout.ABOVE, actionButton.getId());
            closeLayoutParams.bottomMargin = AdCommonUtils.dpToPx(context, 10.0f);
        }
        titleView.setLayoutParams(titleLayoutParams);
        closeButton.setLayoutParams(closeLayoutParams);
        if (!autoHide) {
            bottomBackground.setVisibility(View.VISIBLE);
            bottomContainer.setVisibility(View.VISIBLE);
            bindActionButton(adListBean);
            return;
        }
        if (emptyTitle && emptyButton) {
            bottomContainer.setVisibility(View.VISIBLE);
            bindActionButton(adListBean);
            return;
        }
        bottomBackground.setVisibility(View.VISIBLE);
        hideTask = new HideBottomTask(this);
        handler.postDelayed(hideTask, 8000);
        AnimationUtils2.slideInView(bottomContainer, new NoOpAnimationCallback(this));
        bindActionButton(adListBean);
    }

    private void updateTitleLayout(boolean emptyButton) {
        RelativeLayout.LayoutParams titleLayoutParams = (RelativeLayout.LayoutParams) titleView.getLayoutParams();
        RelativeLayout.LayoutParams closeLayoutParams = (RelativeLayout.LayoutParams) closeButton.getLayoutParams();
        if (emptyButton) {
            actionButton.setVisibility(View.GONE);
            titleLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            titleLayoutParams.addRule(RelativeLayout.LEFT_OF, closeButton.getId());
            titleLayoutParams.removeRule(RelativeLayout.ABOVE);
            closeLayoutParams.bottomMargin = AdCommonUtils.dpToPx(context, 8.0f);
        } else {
            actionButton.setVisibility(View.VISIBLE);
            titleLayoutParams.removeRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            titleLayoutParams.removeRule(RelativeLayout.LEFT_OF);
            titleLayoutParams.addRule(RelativeLayout.ABOVE, actionButton.getId());
            closeLayoutParams.bottomMargin = AdCommonUtils.dpToPx(context, 10.0f);
        }
        titleView.setLayoutParams(titleLayoutParams);
        closeButton.setLayoutParams(closeLayoutParams);
    }
}
