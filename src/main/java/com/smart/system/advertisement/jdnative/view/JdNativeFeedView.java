/*
 * Shows a JD native feed ad built from the jd_feed_ad layout. render puts the title (or the
 * description when the title is empty), the first image and the SDK logo into the cached child
 * views, then detaches this view from any old parent and registers it with the SDK. SDK callbacks
 * report clicks, exposures and closes to AdReporter. Only a close from the close button reaches
 * the load listener and the operate listener.
 */
package com.smart.system.advertisement.jdnative.view;

import android.app.Activity;
import android.content.Context;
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

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.jd.ad.sdk.core.an.JadMaterialData;
import com.jd.ad.sdk.core.an.JadNativeAd;
import com.jd.ad.sdk.core.an.JadNativeAdInteractionListener;
import com.smart.system.advertisement.AdBaseView;
import com.smart.system.advertisement.AdPosition;
import com.smart.system.advertisement.JJAdManager;
import com.smart.system.advertisement.R;
import com.smart.system.advertisement.config.AdConfigData;
import com.smart.system.advertisement.log.AdLog;
import com.smart.system.advertisement.report.AdReporter;
import com.smart.system.advertisement.util.display.DensityUtils;

import java.util.ArrayList;
import java.util.List;

/**
 *  京东信息流Feed广告View
 */

public class JdNativeFeedView extends AdBaseView {

	private ViewGroup layout;

	private TextView title;
	private ImageView image;

	private ImageView logo;

	private ImageButton closeButton;
	private Button clickButton;


	/**
	 * Chains to the inflating constructors, then stores the config and source id used by the
	 * reports in register.
	 */
	public JdNativeFeedView(Context context, AdConfigData configData, String fromId) {
		this(context, null);
		this.mAdConfigData = configData;
		this.mFromId = fromId;
	}

	/**
	 * Sizes the image to the full position width at a 16:9 ratio; viewHeight only takes part in
	 * the guard. If dp2px turns 360 dp into 1080 px, the image is 1080 px wide and 1080 * 9 / 16 =
	 * 607 px tall, because integer division drops the .5.
	 */
	public void resetParams(int viewWidth, int viewHeight) {
		AdLog.debug("JDNativeFeedView", "resetParams....viewWidth=" + viewWidth + "height=" + viewHeight);
		if (viewWidth <= 0 || viewHeight <= 0) {
			return;
		}

		RelativeLayout.LayoutParams layoutParamsImg = (RelativeLayout.LayoutParams) image.getLayoutParams();
		layoutParamsImg.height = DensityUtils.dp2px(getContext(), viewWidth) * 9 / 16;
		layoutParamsImg.width = DensityUtils.dp2px(getContext(), viewWidth);
		image.setLayoutParams(layoutParamsImg);
	}

	public JdNativeFeedView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public JdNativeFeedView(Context context, AttributeSet attrs, int defStyleAttr) {
		this(context, attrs, defStyleAttr, 0);
	}


	public JdNativeFeedView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);

		LayoutInflater inflater = LayoutInflater.from(this.getContext());
		// With attachToRoot true, the layout's views become children of this view, so the lookups
		// below search its own tree.
		View adView = inflater.inflate(R.layout.jd_feed_ad, this, true);

		layout = adView.findViewById(R.id.native_layout);

		title = adView.findViewById(R.id.native_title);
		image = adView.findViewById(R.id.native_image);

		logo = adView.findViewById(R.id.native_logo);

		clickButton = adView.findViewById(R.id.native_click);
		closeButton = adView.findViewById(R.id.native_close);
	}

	/**
	 * Returns this view, or null if the ad is null, its first item has no images, or its first
	 * image URL is empty. Item 0 of the data list is read unchecked, so the list must be
	 * non-empty.
	 */
	public JdNativeFeedView render(JadNativeAd nativeAd, JJAdManager.AdLoadListener listener, AdPosition position) {
		AdLog.debug("JDNativeFeedView", "render ->");
		if (nativeAd == null) {
			AdLog.debug("JDNativeFeedView", "render fail Ad Null.");
			return null;
		}

		resetParams(position.getWidth(), position.getHeight());

		// fitCenter shows the whole image inside the bounds, and disk caching is turned off for
		// it.
		RequestOptions options = new RequestOptions()
				.fitCenter()
				.diskCacheStrategy(DiskCacheStrategy.NONE);

		JadMaterialData materialData = nativeAd.getDataList().get(0);//取第一条数据
		String titleValue = materialData.getAdTitle();
		String descrbe = materialData.getAdDescription();
		// An empty title falls back to the description, which may itself be empty or null.
		if (TextUtils.isEmpty(titleValue)) {
			titleValue = descrbe;
		}
		title.setText(titleValue);

		if (materialData.getAdImages() == null || materialData.getAdImages().isEmpty()) {
			AdLog.debug("JDNativeFeedView", "render images empty.");
			return null;
		}

		String imageUrl = materialData.getAdImages().get(0);//多图取一张
		if (TextUtils.isEmpty(imageUrl)) {
			AdLog.debug("JDNativeFeedView", "render imageUrl empty.");
			return null;
		}
		Glide.with(getContext().getApplicationContext()).load(imageUrl).apply(options).into(image);
		// The logo is set only after the image checks pass, so a view returned as null has no
		// logo.
		logo.setImageBitmap(JadNativeAd.getLogo());

		//移除旧的View
		ViewParent viewParent = getParent();
		// A view can have only one parent, so this view is detached from a previous container
		// before it is returned.
		if (viewParent instanceof ViewGroup) {
			((ViewGroup) viewParent).removeView(this);
			AdLog.debug("JDNativeFeedView", "remove old view");
		}

		//注册事件
		register((Activity) getContext(), nativeAd, listener);

		AdLog.debug("JDNativeFeedView", "render add feed");

		return this;
	}

	/**
	 * The layout and image are the click views, and the close button is the creative view. The
	 * cast in render means this view must be created with an Activity context.
	 */
	public void register(Activity mActivity,
							 JadNativeAd nativeAd,
							 final JJAdManager.AdLoadListener listener) {
		AdLog.debug("JDNativeFeedView", "register ->");

		List<View> clickViewList = new ArrayList<>();
		clickViewList.add(layout);
		clickViewList.add(image);

		List<View> creativeViewList = new ArrayList<>();
		creativeViewList.add(closeButton);

		nativeAd.registerNativeView(mActivity, this,
				clickViewList, creativeViewList, new JadNativeAdInteractionListener() {

					// Clicks and exposures are only reported; the load listener is not told about
					// them.
					@Override
					public void nativeAdDidClick(JadNativeAd jadNativeAd, View view) {
						//广告点击回调
						AdLog.debug("JDNativeFeedView", "nativeAdDidClick ->");
						AdReporter.reportClick(getContext(), mAdConfigData, mFromId);
					}

					@Override
					public void nativeAdBecomeVisible(JadNativeAd jadNativeAd) {
						//广告可视回调
						AdLog.debug("JDNativeFeedView", "nativeAdBecomeVisible ->");
						AdReporter.reportExposure(getContext(), mAdConfigData, mFromId);
					}

					@Override
					public void nativeAdDidClose(JadNativeAd jadNativeAd, View view) {
						//关闭广告
						AdLog.debug("JDNativeFeedView", "nativeAdDidClose -> view= " + view);
						// A close from native_close reports it, passes this view to onAdClose,
						// then asks the operate listener to remove the view.
						if (view != null && view.getId() == R.id.native_close) {
							AdReporter.reportClose(getContext(), mAdConfigData, mFromId);
							if (listener != null) {
								listener.onAdClose(JdNativeFeedView.this);
							}
							if (getFeedViewOperateListener() != null) {
								getFeedViewOperateListener().onRemoveView();
							}
						} else {
							// Close events from other views are only logged and leave the view in
							// place.
							AdLog.debug("JDNativeFeedView", "view is illegal");
						}
					}
				});
	}


}
