/*
 * Renders a feed ad as a horizontal picture card. renderAd reuses the card already inside the
 * parent or inflates a fresh one, binds the mark, source label, title, close button and action
 * button, then loads the cover through the SDK's image source. When the bitmap arrives, a blurred
 * copy is built on a background task and set as the card background, but only after checking that
 * the card still expects the same cover. bindNativeAd later refreshes only the action button
 * state, and getClickableViews reports the root layout as the click target.
 */
package com.ximalaya.ting.android.adsdk.adapter.base.feed;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ximalaya.ting.android.adsdk.XmAdSdk;
import com.ximalaya.ting.android.adsdk.adapter.base.AdItem;
import com.ximalaya.ting.android.adsdk.base.util.BlurUtil;
import com.ximalaya.ting.android.adsdk.base.util.FactoryInstaller;
import com.ximalaya.ting.android.adsdk.base.util.ResourceHelper;
import com.ximalaya.ting.android.adsdk.bridge.inner.selfconfig.IImageSource;
import com.ximalaya.ting.android.adsdk.external.INativeAd;
import com.ximalaya.ting.android.adsdk.external.XmNativeAdContainer;
import com.ximalaya.ting.android.adsdk.external.feedad.IExpressFeedAd;
import com.ximalaya.ting.android.adsdk.external.feedad.IFeedAd;
import com.ximalaya.ting.android.adsdk.helper.AdErrorChecker;
import com.ximalaya.ting.android.adsdk.model.FeedAd;
import com.ximalaya.ting.android.adsdk.splash.AdSourceFromView;

import java.util.ArrayList;
import java.util.List;

public final class HorizontalPictureFeedView extends BaseFeedAdapter {

    private XmNativeAdContainer adContainer;

    ViewGroup rootLayout;

    View backgroundContainer;

    private ImageView markImage;

    private ImageView coverImage;

    private TextView titleView;

    private AdActionBtnViewForSDK actionButton;

    private ImageView closeButton;

    private AdSourceFromView sourceFromView;

    @Override
    public final void renderAd(ViewGroup parent, IExpressFeedAd.IExpressAdInteractionListener adInteractionListener,
                               IFeedAd object, FeedAd feedAd, AdItem adListBean) {
        // Finding the card's own container id inside the parent means the parent already holds a
        // card from an earlier render, which is kept rather than inflated again.
        View existingView = parent.findViewById(ResourceHelper.getId(context, "xm_ad_recommend_horizontal_picture_lay"));
        View rootView = existingView;
        // Only a fresh inflation clears the parent first, so whatever it held before is replaced
        // by exactly one card.
        if (rootView == null) {
            rootView = FactoryInstaller.wrapInflater(LayoutInflater.from(context)).inflate(
                ResourceHelper.getLayoutId(context, "xm_ad_recommend_horizontal_picture"), null, false);
            parent.removeAllViews();
            parent.addView(rootView);
        }
        // Every view is looked up again on each render because the card may be a reused one whose
        // views this instance has not seen yet.
        adContainer = rootView.findViewById(ResourceHelper.getId(context, "xm_ad_recommend_horizontal_picture_lay"));
        rootLayout = rootView.findViewById(ResourceHelper.getId(context, "xm_ad_main_ad_root_lay"));
        backgroundContainer = rootView.findViewById(ResourceHelper.getId(context, "xm_ad_main_ad_bg_container"));
        markImage = rootView.findViewById(ResourceHelper.getId(context, "xm_ad_main_ad_mark"));
        coverImage = rootView.findViewById(ResourceHelper.getId(context, "xm_ad_main_ad_cover"));
        titleView = rootView.findViewById(ResourceHelper.getId(context, "xm_ad_main_ad_title"));
        actionButton = rootView.findViewById(ResourceHelper.getId(context, "xm_ad_main_action_btn"));
        closeButton = rootView.findViewById(ResourceHelper.getId(context, "xm_ad_main_ad_close"));
        sourceFromView = rootView.findViewById(ResourceHelper.getId(context, "xm_ad_main_ad_source_from"));

        // The mark is bound first; a successful source binding below may then hide it, so in that
        // case the two never show together.
        adListBean.setAdMark(markImage, -1);
        // Ads for which hasAdType is true show no source label at all.
        if (AdErrorChecker.hasAdType(feedAd)) {
            sourceFromView.setVisibility(View.GONE);
        } else {
            if (sourceFromView.bindAdWithState(feedAd, "home_biserial_feed")) {
                markImage.setVisibility(View.GONE);
            }
        }
        titleView.setText(adListBean.getTitle());
        actionButton.bindAd(feedAd, adListBean);

        // Close and action button wiring runs on every render, including reuse, so the listener
        // and the button state follow the ad being shown now.
        setCloseClickListener(closeButton, adInteractionListener, object, feedAd, null);
        bindActionButton(adListBean);

        // A reused view that already shows this cover keeps its image
        if (existingView == null || adListBean == null || AdErrorChecker.hasAdType(feedAd)
            || coverImage.getDrawable() == null || !isShowingUrl(coverImage, adListBean.getCover())) {
            // A reload happens when the card was just inflated, when hasAdType is true, when the
            // cover view holds no drawable, or when it shows a different URL; the placeholder goes
            // up and the old image is cleared before the request.
            final IImageSource imageSource = XmAdSdk.InstanceHolder.getInstance().getImageSource();
            coverImage.setImageDrawable(null);
            backgroundContainer.setBackgroundResource(ResourceHelper.getDrawableId(context, "xm_ad_default_cover"));
            // The requested URL is tagged on the image view before the load starts, so the view
            // already names the new cover while the request is in flight.
            coverImage.setTag(ResourceHelper.getId(context, "xm_ad_img_showing_url"), adListBean.getCover());
            // Final copies pin the URL and the views of this render, because the fields may be
            // reassigned by a later render before the response arrives.
            final String requestedCover = adListBean.getCover();
            final ImageView requestCoverImage = coverImage;
            final View requestBackground = backgroundContainer;
            imageSource.displayImage(adListBean.getCover(), coverImage, null, new IImageSource.ISourceDisplayCallBack() {
                @Override
                public void onResponse(String url, Drawable drawable) {
                    // A response for a cover this view no longer expects is dropped, so a slow
                    // load cannot overwrite a newer ad.
                    if (!isCurrentRequest(requestCoverImage, requestedCover)) {
                        return;
                    }
                    // A failed load swaps the placeholder for the error background and skips the
                    // blur.
                    if (drawable == null) {
                        requestBackground.setBackgroundResource(ResourceHelper.getDrawableId(context, "xm_ad_error_bg"));
                        return;
                    }
                    // Only bitmap drawables get a blurred background; any other drawable leaves
                    // the default cover background in place.
                    if (drawable instanceof BitmapDrawable) {
                        final Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
                        // The placeholder is removed as soon as the image is in, before the
                        // blurred copy is ready.
                        requestBackground.setBackgroundDrawable(null);
                        // Blurring runs off the main thread; onPostExecute applies the result on
                        // the main thread only after checking again that the card still expects
                        // the same cover, since the blur may finish after the card has been
                        // rebound.
                        new AsyncTask() {
                            @Override
                            protected Bitmap doInBackground(Object[] params) {
                                return createBlurredBitmap();
                            }

                            @Override
                            protected void onPostExecute(Object result) {
                                Bitmap blurredBitmap = (Bitmap) result;
                                if (blurredBitmap != null && isCurrentRequest(requestCoverImage, requestedCover)) {
                                    requestBackground.setBackgroundDrawable(new BitmapDrawable(blurredBitmap));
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
     * The whole root layout is the click target; a new list is built on each call.
     */
    @Override
    public final List<View> getClickableViews() {
        return new ArrayList<View>() {
            {
                add(rootLayout);
            }
        };
    }

    private void bindViews(View view) {
        adContainer = view.findViewById(ResourceHelper.getId(context, "xm_ad_recommend_horizontal_picture_lay"));
        rootLayout = view.findViewById(ResourceHelper.getId(context, "xm_ad_main_ad_root_lay"));
        backgroundContainer = view.findViewById(ResourceHelper.getId(context, "xm_ad_main_ad_bg_container"));
        markImage = view.findViewById(ResourceHelper.getId(context, "xm_ad_main_ad_mark"));
        coverImage = view.findViewById(ResourceHelper.getId(context, "xm_ad_main_ad_cover"));
        titleView = view.findViewById(ResourceHelper.getId(context, "xm_ad_main_ad_title"));
        actionButton = view.findViewById(ResourceHelper.getId(context, "xm_ad_main_action_btn"));

        closeButton = view.findViewById(ResourceHelper.getId(context, "xm_ad_main_ad_close"));
        sourceFromView = view.findViewById(ResourceHelper.getId(context, "xm_ad_main_ad_source_from"));
    }

    /**
     * Returns the container found in the last renderAd; it is null before any render.
     */
    @Override
    public final XmNativeAdContainer getAdContainer() {
        return adContainer;
    }

    /**
     * Refreshes the action button from the given ad without rebinding any other view; renderAd
     * must have run first so that actionButton is set.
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
}
