/*
 * Shows one Umeng native ad as a card with a text title and a rounded image, and reports its
 * exposure, click and dislike events. The constructors inflate the card layout and look up its
 * child views. renderAd then fills those views from a UMNativeAD and registers SDK event callbacks
 * that call AdReporter with the config and source id held by the base class. It also binds the
 * layout so the SDK handles clicks. The dislike button and destoryViewAddScreenFailed both end in
 * onDestroy, which releases the ad and detaches the view from its parent.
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

/**
 * 场景说明：视图样式上，目前采用卡片的方式。
 */
public class UmengFeedView extends AdBaseView<UMNativeAD> {
    private static final String TAG = UmengFeedView.class.getSimpleName();
    private TextView titleView;       //标题
    private ImageView imageView;      //广告图片
    private ImageView dislikeView;    //不喜欢按钮
    private UMNativeLayout nativeLayout;
    /**
     * Stored by renderAd so that onDestroy can destroy the same ad object; until renderAd runs it
     * stays null, and onDestroy skips the destroy call.
     */
    private UMNativeAD nativeAd;
    /**
     * Chains to the two-argument constructor first, so the layout is inflated and titleView is
     * found before its colour is set here. It also sets the inherited config and source id that
     * every AdReporter call in renderAd passes on; the other constructors leave those two fields
     * unset.
     */
    public UmengFeedView(Context context,AdConfigData adConfigData,String fromId,boolean isDarkTheme) {
        this(context,null);
        mAdConfigData = adConfigData;
        mFromId = fromId;
        //区分黑夜经典主题
        if (isDarkTheme){
            titleView.setTextColor(context.getResources().getColor(R.color.blackThemefeedTitleColorBlack));
        }else{
            titleView.setTextColor(context.getResources().getColor(R.color.feedTitleColorBlack));
        }
    }
    @Override
    public void destoryViewAddScreenFailed() {
        // Runs the same teardown as onDestroy.
        onDestroy();
    }
    @Override
    public void onDestroy(){
        AdLog.debug(TAG, "onDestroy");
        //清理资源
        if(dislikeView!=null){
            dislikeView.setOnClickListener(null);
            dislikeView=null;
        }
        if(imageView!=null){
            imageView=null;
        }
        if(nativeAd!=null){
            nativeAd.destroy();
        }
        setOnClickListener(null);
        removeAllViews();
        // The instanceof test is false for a null parent, so a view that was never attached skips
        // this step.
        if (getParent() instanceof ViewGroup) {
            ((ViewGroup) getParent()).removeView(this);
        }
    }
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
    }

    public UmengFeedView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public UmengFeedView(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    /**
     * Every constructor ends here; the layout is inflated with this view as its root, so the ids
     * below are found among its own children.
     */
    public UmengFeedView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        //加载布局
        LayoutInflater.from(context).inflate(R.layout.smart_umad_cards_item_lefttext_rightimage, this, true);
        //初始化控件
        nativeLayout = findViewById(R.id.um_feed_lefttext);
        titleView = findViewById(R.id.cards_item_leftText_rightImage_title);
        imageView = findViewById(R.id.cards_item_leftText_rightImage_image);
        dislikeView = findViewById(R.id.iv_listitem_dislike);
    }

    /**
     * Must run after the constructor that sets the config and source id, because the callbacks
     * registered here report with them. Returns this so the caller can add the view directly.
     */
    public UmengFeedView renderAd(final UMNativeAD nativeAd, final JJAdManager.AdLoadListener adCallback) {
        this.nativeAd = nativeAd;
         //广告标题
        AdLog.debug(TAG, "renderFeedView" + nativeAd.getContent());
        // Content text is preferred over the title; when both are empty, the title view keeps
        // whatever text it already had.
        if(!TextUtils.isEmpty(nativeAd.getContent())){
            AdLog.debug(TAG, "renderFeedView" + nativeAd.getContent());
            titleView.setText(nativeAd.getContent());
        }else if(!TextUtils.isEmpty(nativeAd.getTitle())){
            AdLog.debug(TAG, "renderFeedView" + nativeAd.getTitle());
            titleView.setText(nativeAd.getTitle());
        }
        // RoundedCornerTransform, built with the value 3, is applied to the image this view loads.
        RequestOptions requestOptions = new RequestOptions().transform(new RoundedCornerTransform(getContext(), 3));
        int width = getScreenMinWidth(getContext());
        width = width - DensityUtils.dp2px(getContext(), 10);
        int height =  (int)Math.round(width * 0.56);
        //广告图片
        if(!TextUtils.isEmpty(nativeAd.getImageUrl())){
            AdLog.debug(TAG, "renderFeedView2222" +nativeAd.getImageUrl());
            Glide.with(getContext()).load(nativeAd.getImageUrl()).apply(requestOptions)
                    .into(imageView);
        }
        // Only the card root is passed to the SDK as the click area.
        List<View> clickViewList = new ArrayList<>();
        clickViewList.add(nativeLayout);
        //绑定数据到视图上，并处理点击事件的响应
        nativeAd.setAdEventListener(new UMNativeAD.ADEventListener() {
            @Override
            public void onExposed() {
                AdLog.debug(TAG, "广告曝光成功");
                // Exposure and click are reported with the inherited config and source id; errors
                // are only logged.
                AdReporter.reportExposure(getContext(), mAdConfigData, mFromId);
            }
            @Override
            public void onClicked(View view) {
                AdLog.debug(TAG, "广告点击成功");
                AdReporter.reportClick(getContext(), mAdConfigData, mFromId);
                // Besides the click report, DensityUtils.onAdClicked is called with the context.
                DensityUtils.onAdClicked(getContext());
            }
            @Override
            public void onError(int code, String message) {
                AdLog.debug(TAG, "code:" + code + " msg:" + message);
            }
        });
        nativeAd.bindView(getContext(),nativeLayout, clickViewList);
        //dislike按钮的事件，需要自己处理操作
        dislikeView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                AdLog.debug(TAG, "dislike  click");
                if (adCallback != null){
                    adCallback.onAdClose(UmengFeedView.this);
                    AdReporter.reportDislike(getContext(), mAdConfigData, mFromId);
                }
                if(getFeedViewOperateListener()!=null){
                    getFeedViewOperateListener().onRemoveView();
                }
                UploadStatisticsManager.getInstance(getContext()).uploadIfNeeded();
                onDestroy();
            }
        });
        return this;
    }
    /**
     * 获取屏幕更小的宽度
     */
    private int getScreenMinWidth(Context context) {
        // Taking the smaller of width and height gives the same value in portrait and landscape,
        // e.g. 1080 for a 1080x2340 screen in either orientation.
        int minW = Math.min(ScreenUtils.getScreenWidth(context),ScreenUtils.getScreenHeight(context));
        AdLog.debug(TAG, "min width = " + minW);
        return minW;
    }
}
