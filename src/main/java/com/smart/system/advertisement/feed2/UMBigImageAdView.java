/*
 * Shows one Umeng native ad as a card with a title, a large image with rounded corners and a
 * dislike icon. The four-argument constructor inflates the layout and finds the child views, and
 * the config constructor then stores the config and position id and picks a night or day title
 * color. renderAd fills in the title and image, has the ad report clicks and exposures, binds the
 * whole card as the clickable area and makes dislike close, report and destroy the card. onDestroy
 * releases the ad, drops the listeners, empties the card and detaches it from its parent.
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

public class UMBigImageAdView extends AdBaseView<UMNativeAD> {

	private static final String TAG = UMBigImageAdView.class.getSimpleName();
	//广告布局图
	private UMNativeLayout adLayout;
	private TextView titleView; // 广告标题显示
	// 广告图片显示
	private ImageView imageView;
	private ImageView dislikeView; // 关闭广告图标

	private ImageView sourceView; // 广告下载源
	private UMNativeAD nativeAd;

	/**
	 * titleView can be used here because the chained constructor has already inflated the layout
	 * and looked it up.
	 */
	public UMBigImageAdView(Context context, AdConfigData mAdConfigData, String mFromId, boolean isNight) {
		this(context, null);
		this.mAdConfigData = mAdConfigData;
		this.mFromId = mFromId;
		if(isNight){
			titleView.setTextColor(context.getResources().getColor(R.color.blackThemefeedTitleColorBlack));
		}else{
			titleView.setTextColor(context.getResources().getColor(R.color.feedTitleColorBlack));
		}
	}

	public UMBigImageAdView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public UMBigImageAdView(Context context, AttributeSet attrs, int defStyleAttr) {
		this(context, attrs, defStyleAttr, 0);
	}

	public UMBigImageAdView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
		// attachToRoot true makes this view the parent of the inflated card, so the findViewById
		// calls below search inside it.
		LayoutInflater.from(context).inflate(R.layout.smart_umad_card_item_title_bigimage, this, true);
		adLayout = findViewById(R.id.card_item_title_bigImage_background_layout);
		titleView = (TextView) findViewById(R.id.cards_item_title_bigImage_Title);
		sourceView = (ImageView) findViewById(R.id.cards_item_bottom_source);
		imageView = (ImageView) findViewById(R.id.cards_item_title_bigImage_Image);
		dislikeView = (ImageView) findViewById(R.id.iv_listitem_dislike);
	}

	/**
	 * 当广告添加到屏幕失败时 需要释放广告，包括View
	 */
	@Override
	public void destoryViewAddScreenFailed() {
		// A card that failed to reach the screen releases exactly what a normal destroy releases.
		onDestroy();
	}

	@Override
	public void onDestroy() {
		AdLog.debug(TAG, "onDestroy");
		// The listeners are dropped before the children are removed, so no click reaches an ad
		// that has been released.
		if (dislikeView != null) {
			dislikeView.setOnClickListener(null);
			dislikeView = null;
		}
		if (imageView != null) {
			imageView = null;
		}
		// nativeAd is set only in renderAd, so a card destroyed before rendering skips releasing
		// the ad.
		if (nativeAd != null) {
			nativeAd.destroy();
		}
		setOnClickListener(null);
		removeAllViews();
		// The view removes itself from the ViewGroup that holds it; the check is needed because
		// getParent returns a ViewParent that might not be a ViewGroup.
		if (getParent() instanceof ViewGroup) {
			((ViewGroup) getParent()).removeView(this);
		}
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
	}

	/**
	 *
	 * 信息流单图加载广告
	 * nativeAd 广告对象
	 * listener  广告加载接口
	 */
	public UMBigImageAdView renderAd(final UMNativeAD nativeAd, JJAdManager.AdLoadListener listener){
		this.nativeAd = nativeAd;
		AdLog.debug(TAG, "renderFeedView"+ nativeAd.getContent());
		// The content text takes priority over the title; if both are empty, titleView keeps
		// whatever text the layout gave it.
		if(!TextUtils.isEmpty(nativeAd.getContent())) {
			AdLog.debug(TAG, "renderFeedView"+ nativeAd.getContent());
			titleView.setText(nativeAd.getContent());
		} else if (!TextUtils.isEmpty(nativeAd.getTitle())) {
			AdLog.debug(TAG, "renderFeedView"+ nativeAd.getTitle());
			titleView.setText(nativeAd.getTitle());
		}

		RequestOptions optimizationOptions = new RequestOptions();
		int radius = 3;
		optimizationOptions.transform(new RoundedCornerTransform(getContext(), radius));
		float mImageHeight = getMinScreenWidth(getContext()) -DensityUtils.dp2px(getContext(),2 * 5);
		double mRatio = 0.56;
		long finalH = Math.round(mImageHeight * mRatio);
		// With an empty image URL nothing is loaded and the ImageView keeps its layout content.
		if (!TextUtils.isEmpty(nativeAd.getImageUrl())) {
			AdLog.debug(TAG, "renderFeedView2222" + nativeAd.getImageUrl());
			Glide.with(getContext())
					.load(nativeAd.getImageUrl())
					.apply(optimizationOptions)
					.into(imageView);
		}

		// Only the card's root layout is registered as a click target, so a tap anywhere on the
		// card counts as an ad click.
		List<View> clickViews = new ArrayList<>();
		clickViews.add(adLayout);
		// Set before bindView; a click reports with the stored config and position id and then
		// calls DensityUtils.onAdClicked, an exposure reports an exposure, and an error is only
		// logged.
		nativeAd.setAdEventListener(new UMNativeAD.ADEventListener() {
			@Override
			public void onError(int code, String msg) {
				AdLog.debug(TAG, "code:" + code + " msg:" + msg);
			}

			// 广告点击回调
			@Override
			public void onClicked(View view) {
				AdLog.debug(TAG, "广告点击成功");
				AdReporter.reportClick(getContext(), mAdConfigData, mFromId);
				DensityUtils.onAdClicked(getContext());
			}

			// 广告曝光回调
			@Override
			public void onExposed() {
				AdLog.debug(TAG, "广告曝光成功");
				AdReporter.reportExposure(getContext(), mAdConfigData, mFromId);
			}

		});
		nativeAd.bindView(getContext(), adLayout, clickViews);


		// The dislike is reported only when a load listener exists; the operate listener is asked
		// to remove the card, a statistics upload is checked and the card is then destroyed.
		dislikeView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				AdLog.debug(TAG, "dislike  click");
				if (listener != null) {
					listener.onAdClose(UMBigImageAdView.this);
					AdReporter.reportDislike(getContext(), mAdConfigData, mFromId);
				}
				if (getFeedViewOperateListener() !=null){
					getFeedViewOperateListener().onRemoveView();
				}
				UploadStatisticsManager.getInstance(getContext()).uploadIfNeeded();
				// Destroy runs last because it clears this click listener and removes the card
				// from its parent.
				UMBigImageAdView.this.onDestroy();
			}
		});

		return this;
	}

	/**
	 * Takes the smaller screen side so that portrait and landscape agree; for example, 1080x1920
	 * and 1920x1080 both return 1080.
	 */
	private int getMinScreenWidth(Context context){
		int width = ScreenUtils.getScreenWidth(context);
		int height = ScreenUtils.getScreenHeight(context);
		int min = Math.min(width, height);
		AdLog.debug(TAG, "min width = " + min);
		return min;
	}
}
