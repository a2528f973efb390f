/*
 * Renders a feed ad that promotes an album into a host container. renderAd inflates the album
 * layout or reuses it, looks up its views into fields and resets the optional score,
 * subscriber-count and tag views. It then fills the cover, corner mark, avatar, texts and click
 * handlers from the ad's album info. The view fields are shared state that renderAd writes and
 * that getClickableViews, alignNameView and openAlbumOrClick read, so those helpers only work
 * after a render. Subscriber counts are shortened by formatCount. The avatar and name open a page
 * for the album info's uid, or fall back to a click on the root layout.
 */
package com.ximalaya.ting.android.adsdk.adapter.base.feed;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ximalaya.ting.android.adsdk.XmAdSdk;
import com.ximalaya.ting.android.adsdk.adapter.base.AdItem;
import com.ximalaya.ting.android.adsdk.base.util.DeviceUtils;
import com.ximalaya.ting.android.adsdk.base.util.FactoryInstaller;
import com.ximalaya.ting.android.adsdk.base.util.ResourceHelper;
import com.ximalaya.ting.android.adsdk.bridge.inner.selfconfig.IImageSource;
import com.ximalaya.ting.android.adsdk.click.AdClickHandler;
import com.ximalaya.ting.android.adsdk.dpcallback.DpCallbackDispatcher;
import com.ximalaya.ting.android.adsdk.external.INativeAd;
import com.ximalaya.ting.android.adsdk.external.XmNativeAdContainer;
import com.ximalaya.ting.android.adsdk.external.feedad.IAlbumAdInfo;
import com.ximalaya.ting.android.adsdk.external.feedad.IExpressFeedAd;
import com.ximalaya.ting.android.adsdk.external.feedad.IFeedAd;
import com.ximalaya.ting.android.adsdk.helper.AdModelConverter;
import com.ximalaya.ting.android.adsdk.model.FeedAd;

import java.util.ArrayList;
import java.util.List;

public final class AlbumFeedAdapter extends BaseFeedAdapter {

    /**
     * Ad container found inside the rendered layout and returned by getAdContainer; it is null
     * until renderAd has run.
     */
    private XmNativeAdContainer container;

    /**
     * Root of the ad layout: the only view returned by getClickableViews, and the fallback click
     * target in openAlbumOrClick.
     */
    ViewGroup rootLayout;
    private ImageView anchorTagView;
    private ImageView coverView;
    private ImageView anchorImageView;
    private TextView anchorNameView;
    private TextView collectNumView;
    private TextView titleView;
    private TextView recommendDescView;
    private TextView scoreView;
    private ImageView closeView;
    private ImageView markView;


    @Override
    public void bindNativeAd(INativeAd iNativeAd) {
    }


    /**
     * Shortens a count to at most one decimal, truncating rather than rounding. Below 10000 it is
     * printed as is, below 10^8 it is expressed in tenths of 万, and otherwise in tenths of 亿. For
     * example, 12345 / 1000 = 12 tenths gives 1.2万, 19999 gives 1.9万, and 150000000 / 10^7 = 15
     * gives 1.5亿.
     */
    private static String formatCount(long count){
        if (count < 10000) {
            return String.valueOf(count);
        }
        // count / 10000 < 10000 holds up to 99999999, so that value still ends as 9999.9万.
        if (count / 10000 < 10000) {
            return formatWithUnit(count / 1000, "万");
        }
        return formatWithUnit(count / 10000 / 1000, "亿");
    }

    /**
     * Takes a count in tenths of the unit and puts a decimal point before its last digit, or drops
     * that digit when it is zero: 10 gives 1万 and 123 gives 12.3万. formatCount always passes at
     * least 10, so the part before the point is never empty.
     */
    private static String formatWithUnit(long count, String unit){
        if (count % 10 == 0) {
            return String.valueOf(count/10) + unit;
        } else {
            String countStr = String.valueOf(count);
            return countStr.substring(0, countStr.length() - 1)
                    + "." + countStr.substring(countStr.length() - 1, countStr.length()) + unit;
        }
    }

    /**
     * Hides the three views that renderAd shows only when the album info has data for them.
     */
    private void hideOptionalViews() {
        scoreView.setVisibility(View.GONE);
        collectNumView.setVisibility(View.GONE);
        recommendDescView.setVisibility(View.GONE);
    }


    @Override
    public XmNativeAdContainer getAdContainer() {
        return container;
    }

    /**
     * Builds a new list on each call through an anonymous ArrayList subclass whose initializer
     * adds the root layout; that entry is null before renderAd has set the field.
     */
    @Override
    public List<View> getClickableViews() {
        return new ArrayList<View>(){
            {
                add(rootLayout);
            }
        };
    }

    @Override
    public void renderAd(ViewGroup container, IExpressFeedAd.IExpressAdInteractionListener listener,
                         IFeedAd iFeedAd, FeedAd adItem, AdItem adWrapper) {
        // Looks for the ad layout already inside the container, so a container reused for another
        // ad keeps its views instead of inflating again.
        View inflatView = container.findViewById(ResourceHelper.getId(context, "xm_ad_recommend_anchor_lay"));
        if(null == inflatView) {
            //触发加载进来
            View child = FactoryInstaller.wrapInflater(LayoutInflater.from(context)).inflate(ResourceHelper.getLayoutId(context, "xm_ad_recommend_anchor"), null, false);
            // The layout was inflated without a parent; removing the container's other children
            // first leaves it holding only this layout.
            container.removeAllViews();
            container.addView(child);
            inflatView = child;
        }

        // Views are looked up from whichever layout was found or inflated, and the fields keep
        // pointing at them for the helper methods and click handlers.
        this.container = (XmNativeAdContainer) inflatView.findViewById(ResourceHelper.getId(context, "xm_ad_recommend_anchor_lay"));
        rootLayout = (ViewGroup) inflatView.findViewById(ResourceHelper.getId(context, "xm_ad_main_ad_root_lay"));
        anchorTagView = (ImageView)inflatView.findViewById(ResourceHelper.getId(context, "xm_ad_main_ad_anchor_tag"));
        markView = (ImageView) inflatView.findViewById(ResourceHelper.getId(context, "xm_ad_main_ad_mark"));
        coverView = (ImageView)inflatView.findViewById(ResourceHelper.getId(context, "xm_ad_main_ad_cover"));
        anchorImageView = (ImageView)inflatView.findViewById(ResourceHelper.getId(context, "xm_ad_main_ad_anchor_image"));
        anchorNameView = (TextView) inflatView.findViewById(ResourceHelper.getId(context, "xm_ad_main_ad_anchor_name"));
        collectNumView = (TextView) inflatView.findViewById(ResourceHelper.getId(context, "xm_ad_main_ad_collect_num"));
        titleView = (TextView) inflatView.findViewById(ResourceHelper.getId(context, "xm_ad_main_ad_title"));
        recommendDescView = (TextView) inflatView.findViewById(ResourceHelper.getId(context, "xm_ad_main_ad_recommend_desc"));
        scoreView = (TextView) inflatView.findViewById(ResourceHelper.getId(context, "xm_ad_main_ad_anchor_score"));
        closeView = (ImageView) inflatView.findViewById(ResourceHelper.getId(context, "xm_ad_main_ad_close"));

        // Reset before binding because a reused layout may still show the previous ad's score,
        // count or tags; each is made visible again below only when its data is non-empty.
        scoreView.setVisibility(View.GONE);
        collectNumView.setVisibility(View.GONE);
        recommendDescView.setVisibility(View.GONE);
        IImageSource imageSource = XmAdSdk.InstanceHolder.getInstance().getImageSource();
        // Without an image source the method stops here, so no texts, ad mark or click listeners
        // are set for this ad.
        if (imageSource == null) return;
        // The album info must be non-null, since its getters are called below without a check.
        final IAlbumAdInfo albumInfo = adItem.getAlbumAdInfo();
        // Cover requests are sized to half the screen width in both directions, with a default and
        // an error drawable.
        IImageSource.Options options = new IImageSource.Options.Builder()
                .defaultImageSource(ResourceHelper.getDrawableId(context, "xm_ad_host_default_album"))
                .errorResId(ResourceHelper.getDrawableId(context, "xm_ad_error_bg"))
                .targetWidth(DeviceUtils.getScreenWidth(context) / 2)
                .targetHeight(DeviceUtils.getScreenWidth(context) / 2)
                .build();
        imageSource.displayImage(albumInfo.getCover(), coverView, options, null);
        imageSource.displayImage(albumInfo.getAlbumCornerMark(), anchorTagView, null, null);//角标
        // The avatar gets its own default drawable and no target size.
        IImageSource.Options avatarOptions = new IImageSource.Options.Builder()
                .defaultImageSource(ResourceHelper.getDrawableId(context, "xm_ad_host_default_avatar_210"))
                .build();
        imageSource.displayImage(albumInfo.getBroadcasterAvata(), anchorImageView, avatarOptions, null);

        adWrapper.setAdMark(markView, -1);

        // Name and title are set without a check, so an empty value replaces any text left from a
        // previous ad.
        anchorNameView.setText(albumInfo.getBroadcasterName());
        titleView.setText(albumInfo.getTitle());

        if(!TextUtils.isEmpty(albumInfo.getRecommendTags())){
            recommendDescView.setVisibility(View.VISIBLE);
            recommendDescView.setText(albumInfo.getRecommendTags());
        }

        if(!TextUtils.isEmpty(albumInfo.getEvaluateScore())){
            scoreView.setText(albumInfo.getEvaluateScore());
            scoreView.setVisibility(View.VISIBLE);
        }

        // The name's alignment follows whether the count string is non-empty, not whether it
        // parses: a non-numeric string leaves the count view hidden while the name is still placed
        // to its left.
        if(!TextUtils.isEmpty(albumInfo.getSubscribleCount())){
            try {
                // Long.parseLong throws NumberFormatException on text such as "1.2万"; that
                // exception is caught and printed, and the count view stays hidden.
                long subscribleCount = Long.parseLong(albumInfo.getSubscribleCount());
                collectNumView.setVisibility(View.VISIBLE);
                collectNumView.setText(formatCount(subscribleCount));
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
            alignNameView(true);
        } else {
            alignNameView(false);
        }
        // The close button goes through the shared close flow in BaseFeedAdapter, with no extra
        // callback.
        setCloseClickListener(closeView, listener, iFeedAd, adItem, null);

        // The avatar and name views use the same handler, which opens the page for the uid or,
        // without a uid, forwards to the root layout's click.
        anchorImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openAlbumOrClick(albumInfo, adItem);
            }
        });
        anchorNameView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openAlbumOrClick(albumInfo, adItem);
            }
        });

    }

    /**
     * Switches the name view between sitting left of the count view and aligning to the parent's
     * right edge. Each branch removes the other rule because the layout params persist across
     * renders of the same view.
     */
    private void alignNameView(boolean alignLeft) {
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) anchorNameView.getLayoutParams();
        if (alignLeft) {
            params.removeRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            params.addRule(RelativeLayout.LEFT_OF, collectNumView.getId());
        } else {
            params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            params.removeRule(RelativeLayout.LEFT_OF);
        }
        anchorNameView.setLayoutParams(params);
    }

    /**
     * With a non-empty uid, opens a hybrid page whose URI carries that uid, passing the ad
     * converted to an ad model, and then tells DpCallbackDispatcher about the click. Otherwise it
     * calls callOnClick on the root layout, which runs the root's click listener if one is
     * attached.
     */
    private void openAlbumOrClick(IAlbumAdInfo albumInfo, FeedAd ad){
        final String uid = albumInfo.getUid();
        if (!TextUtils.isEmpty(uid)) {
            AdClickHandler.openHybridPage("iting://open?msg_type=12&uid="+uid, AdModelConverter.toAdModel(ad));
            DpCallbackDispatcher.SingletonHolder.getInstance().notifyAnchorInfoClick(ad, uid);
        } else {
            rootLayout.callOnClick();
        }
    }

    /**
     * Looks up the same views as renderAd into the fields and hides the three optional views,
     * without inflating anything or binding any data.
     */
    private void bindViews(View inflatView){
        this.container = (XmNativeAdContainer) inflatView.findViewById(ResourceHelper.getId(context, "xm_ad_recommend_anchor_lay"));
        rootLayout = (ViewGroup) inflatView.findViewById(ResourceHelper.getId(context, "xm_ad_main_ad_root_lay"));
        anchorTagView = (ImageView)inflatView.findViewById(ResourceHelper.getId(context, "xm_ad_main_ad_anchor_tag"));
        markView = (ImageView) inflatView.findViewById(ResourceHelper.getId(context, "xm_ad_main_ad_mark"));
        coverView = (ImageView)inflatView.findViewById(ResourceHelper.getId(context, "xm_ad_main_ad_cover"));
        anchorImageView = (ImageView)inflatView.findViewById(ResourceHelper.getId(context, "xm_ad_main_ad_anchor_image"));
        anchorNameView = (TextView) inflatView.findViewById(ResourceHelper.getId(context, "xm_ad_main_ad_anchor_name"));
        collectNumView = (TextView) inflatView.findViewById(ResourceHelper.getId(context, "xm_ad_main_ad_collect_num"));
        titleView = (TextView) inflatView.findViewById(ResourceHelper.getId(context, "xm_ad_main_ad_title"));
        recommendDescView = (TextView) inflatView.findViewById(ResourceHelper.getId(context, "xm_ad_main_ad_recommend_desc"));
        scoreView = (TextView) inflatView.findViewById(ResourceHelper.getId(context, "xm_ad_main_ad_anchor_score"));
        closeView = (ImageView) inflatView.findViewById(ResourceHelper.getId(context, "xm_ad_main_ad_close"));

        scoreView.setVisibility(View.GONE);
        collectNumView.setVisibility(View.GONE);
        recommendDescView.setVisibility(View.GONE);
    }
}
