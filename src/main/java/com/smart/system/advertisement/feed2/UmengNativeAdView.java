/*
 * View that shows one Umeng native ad as a title beside an image in a fixed layout, with an
 * optional dislike button. The constructors inflate the layout and find the child views, and the
 * config constructor also stores the config and source id and sets the title color. renderFeedView
 * fills the views from the ad, registers the ad's event listener for click and exposure reports,
 * binds nativeLayout for clicks and wires the dislike button. onDestroy releases the ad, clears
 * the children and removes the view from its parent.
 */
package com.smart.system.advertisement.feed2;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.smart.system.advertisement.AdBaseView;
import com.smart.system.advertisement.JJAdManager;
import com.smart.system.advertisement.R;
import com.smart.system.advertisement.config.AdConfigData;
import com.smart.system.advertisement.log.AdLog;
import com.smart.system.advertisement.report.AdReporter;
import com.smart.system.advertisement.statistics.UploadStatisticsManager;
import com.smart.system.advertisement.util.display.DensityUtils;
import com.smart.system.advertisement.util.screen.ScreenUtils;
import com.umeng.union.UMNativeAD;
import com.umeng.union.widget.UMNativeLayout;

import java.util.ArrayList;
import java.util.List;

public class UmengNativeAdView extends AdBaseView<UMNativeAD> {

    private static final String TAG = UmengNativeAdView.class.getSimpleName();

    private UMNativeAD nativeAd;
    private TextView titleView;
    private UMNativeLayout nativeLayout;
    private ImageView sourceIconView;
    private ImageView imageView;
    private ImageView dislikeView;

    public UmengNativeAdView(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public UmengNativeAdView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public UmengNativeAdView(Context context, AdConfigData adConfigData, String fromId,boolean isBlackTheme) {
        // Chains through the three- and four-argument constructors, so the layout is inflated and
        // titleView is found before its color is set below.
        this(context, null);
        this.mAdConfigData = adConfigData;
        this.mFromId = fromId;
        if(isBlackTheme){
            titleView.setTextColor(context.getResources().getColor(R.color.blackThemefeedTitleColorBlack));
        }else{
            titleView.setTextColor(context.getResources().getColor(R.color.feedTitleColorBlack));
        }
    }

    public UmengNativeAdView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        // Attaches the layout to this view; the lookups below expect these ids in it, and
        // nativeLayout is the container later passed to bindView.
        LayoutInflater.from(context).inflate(R.layout.smart_umad_banner_item_righttext_leftimage, this, true);
        nativeLayout = findViewById(R.id.um_leftmage_banner);
        titleView = findViewById(R.id.cards_item_leftText_rightImage_title);
        sourceIconView = findViewById(R.id.smart_ad_source_icon);
        imageView = findViewById(R.id.cards_item_leftText_rightImage_image);
        dislikeView = findViewById(R.id.iv_listitem_dislike);
    }

    @Override
    public void destoryViewAddScreenFailed() {
        onDestroy();
    }

    @Override
    public void onDestroy() {
        AdLog.debug(TAG, "onDestroy");
        if (dislikeView != null) {
            dislikeView.setOnClickListener(null);
            dislikeView = null;
        }

        if(imageView != null){
            imageView = null;
        }

        // nativeAd is still null if renderFeedView never ran, so the SDK object is only destroyed
        // after a render.
        if (nativeAd != null) {
            nativeAd.destroy();
        }

        setOnClickListener(null);
        removeAllViews();

        // Detaching here means a dislike click or a screen-add failure also removes the view from
        // its container.
        if (getParent() instanceof ViewGroup) {
            ((ViewGroup) getParent()).removeView(this);
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
    }

    /**
     * Needs mAdConfigData set by the config constructor and a dislikeView not yet cleared by
     * onDestroy; returns this so calls can be chained.
     */
    public UmengNativeAdView renderFeedView(UMNativeAD ad, JJAdManager.AdDisplayListener displayListener) {
        nativeAd = ad;
        AdLog.debug(TAG, "renderFeedView" + ad.getContent());
        // The dislike button is shown only for ad type 6 and hidden for every other type.
        if(mAdConfigData.adType == 6){
            dislikeView.setVisibility(View.VISIBLE);
        } else {
            dislikeView.setVisibility(View.GONE);
        }

        // Prefers content over title: an ad with content A and title B shows A, and with both
        // empty the title keeps the layout's text.
        if (!TextUtils.isEmpty(ad.getContent())) {
            AdLog.debug(TAG, "renderFeedView" + ad.getContent());
            titleView.setText(ad.getContent());
        } else if (!TextUtils.isEmpty(ad.getTitle())) {
            AdLog.debug(TAG, "renderFeedView" + ad.getTitle());
            titleView.setText(ad.getTitle());
        }

        // Rounds the image corners by 3 dp after CenterInside scaling.
        RequestOptions options = new RequestOptions().transform(new RoundedCornerTransform(getContext(), 3));
        Math.round((getMinScreenWidth(getContext()) - DensityUtils.dp2px(getContext(), 10)) * 0.56);

        if (!TextUtils.isEmpty(ad.getImageUrl())) {
            AdLog.debug(TAG, "renderFeedView2222" + ad.getImageUrl());
            Glide.with(getContext()).load(ad.getImageUrl()).apply(options).into(imageView);
        }

        //可点击view列表
        List<View> clickViewList = new ArrayList<>();
        // nativeLayout is the only view passed to bindView as clickable.
        clickViewList.add(nativeLayout);

        //设置广告监听器
        ad.setAdEventListener(new UMNativeAD.ADEventListener() {
            @Override
            public void onError(int errorCode, String errorMsg) {
                AdLog.debug(TAG, "code:" + errorCode + " msg:" + errorMsg);
            }

            @Override
            public void onClicked(View view) {
                AdLog.debug(TAG, "广告点击成功");
                AdReporter.reportClick(getContext(), mAdConfigData, mFromId);
                DensityUtils.onAdClicked(getContext());
            }

            @Override
            public void onExposed() {
                AdLog.debug(TAG, "广告曝光成功");
                AdReporter.reportExposure(getContext(), mAdConfigData, mFromId);
            }
        });
        //创建绑定到广告单元
        ad.bindView(getContext(), nativeLayout, clickViewList);


        // Null is checked only before the dismiss callback and the dislike report; the statistics
        // upload and onDestroy run either way.
        dislikeView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                AdLog.debug(TAG, "dislike  click");
                if (displayListener != null) {
                    displayListener.onAdDismissed();
                    AdReporter.reportDislike(getContext(), mAdConfigData, mFromId);
                }
                UploadStatisticsManager.getInstance(getContext()).uploadIfNeeded();
                onDestroy();
            }
        });


        return this;

    }

    /**
     * Uses the shorter screen side so the value is the same in portrait and landscape; for
     * example, 1080 by 2340 gives 1080.
     */
    private int getMinScreenWidth(Context context) {
        int min = Math.min(ScreenUtils.getScreenWidth(context), ScreenUtils.getScreenHeight(context));
        AdLog.debug(TAG, "min width = " + min);
        return min;
    }

}
