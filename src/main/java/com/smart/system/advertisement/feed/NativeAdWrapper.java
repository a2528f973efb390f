/*
 * Renders a self-drawn native ad from the ByteDance SDK in a fixed banner layout and reports its
 * lifecycle. bindNativeAd loads the ad's first image with AQuery, wires the dislike image to close
 * reporting and gives download-type ads a shared download listener. It also registers this view
 * with the SDK, so click, creative-click and show callbacks report events and reach the caller's
 * listener. The download listener and startDownload share the canDownload flag, which limits how
 * often a download start is reported.
 */
package com.smart.system.advertisement.feed;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.androidquery.AQuery;
import com.bytedance.sdk.openadsdk.TTAdConstant;
import com.bytedance.sdk.openadsdk.TTAppDownloadListener;
import com.bytedance.sdk.openadsdk.TTImage;
import com.bytedance.sdk.openadsdk.TTNativeAd;
import com.smart.system.advertisement.AdBaseView;
import com.smart.system.advertisement.JJAdManager;
import com.smart.system.advertisement.R;
import com.smart.system.advertisement.config.AdConfigData;
import com.smart.system.advertisement.log.AdLog;
import com.smart.system.advertisement.report.AdReporter;
import com.smart.system.advertisement.statistics.UploadStatisticsManager;

import java.util.ArrayList;
import java.util.List;

public class NativeAdWrapper extends AdBaseView {
    private static final String TAG = NativeAdWrapper.class.getSimpleName();
    /**
     * Gates the start-of-download report: startDownload clears it and a pause or failure sets it
     * again, so one active stretch reports once.
     */
    private boolean canDownload = true;
    /**
     * AQuery bound to this view, used to find the image view by id and load the image into it.
     */
    private AQuery query;
    private ImageView dislikeImage;



    public NativeAdWrapper(Context context, AdConfigData adConfigData, String fromId) {
        this(context, null);
        this.mAdConfigData = adConfigData;
        this.mFromId = fromId;
    }


    public NativeAdWrapper(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NativeAdWrapper(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public NativeAdWrapper(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        // The AQuery and the dislike image lookup need the inflated children, so they come after
        // the inflate.
        LayoutInflater.from(getContext()).inflate(R.layout.tt_native_banner, this, true);
        query = new AQuery(this);
        dislikeImage = (ImageView) findViewById(R.id.img_native_dislike);
    }

    /**
     * Precondition: ad is non-null. Calling again replaces the dislike click handler and registers
     * this view with the new ad, while the same downloadListener instance is reused.
     */
    public void bindNativeAd(TTNativeAd ad, JJAdManager.AdDisplayListener bannerAdCallback) {
        AdLog.debug(TAG,"广告" + ad.getTitle());
        // The dislike image only reports, notifies and uploads; it does not remove this view or
        // clear its content itself.
        dislikeImage.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                AdReporter.reportClose(getContext(), mAdConfigData, mFromId);
                if (bannerAdCallback != null) {
                    bannerAdCallback.onAdDismissed();
                }
                UploadStatisticsManager.getInstance(getContext()).uploadIfNeeded();
            }
        });
        List<TTImage> imageList = ad.getImageList();
        // Only the first image is shown, and only if the list is non-empty and the SDK marks it
        // valid; otherwise the image view keeps what it had.
        if (imageList != null && !imageList.isEmpty()) {
            TTImage image = imageList.get(0);
            if (image != null && image.isValid()) {

                // AQuery loads the URL into iv_native_image with memory cache off and file cache
                // on.
                query.id(R.id.iv_native_image).image(image.getImageUrl(), false, true);
            }
        }
        ad.getIcon();

        int interactionType = ad.getInteractionType();
        switch (interactionType) {
            case TTAdConstant.INTERACTION_TYPE_DOWNLOAD: {
                // The SDK gets an Activity for the download flow only when this view's context is
                // one; the listener is set either way.
                if (getContext() instanceof Activity) {
                    ad.setActivityForDownloadApp((Activity) getContext());
                }
                ad.setDownloadListener(downloadListener); // 注册下载监听器
                break;
            }
            // These types need no extra setup; any other value only logs.
            case TTAdConstant.INTERACTION_TYPE_BROWSER:
            case TTAdConstant.INTERACTION_TYPE_LANDING_PAGE:
            case TTAdConstant.INTERACTION_TYPE_DIAL: {
                break;
            }
            default: {
                AdLog.debug(TAG,"交互类型异常");
            }
        }

        // This whole view is both the click area and the creative area, so a tap anywhere on it
        // reaches the SDK; the dislike image is passed separately.
        List<View> clickViewList = new ArrayList<>();
        clickViewList.add(NativeAdWrapper.this);
        List<View> creativeViewList = new ArrayList<>();
        creativeViewList.add(NativeAdWrapper.this);
        ad.registerViewForInteraction(this, clickViewList, creativeViewList, dislikeImage, new TTNativeAd.AdInteractionListener() {
            @Override
            public void onAdClicked(View view, TTNativeAd ad) {
                if (ad != null) {
                    AdLog.debug(TAG,"广告" + ad.getTitle() + "被点击");
                    AdReporter.reportClick(getContext(), mAdConfigData, mFromId);
                }
            }

            @Override
            public void onAdCreativeClick(View view, TTNativeAd ad) {
                if (ad != null) {
                    AdLog.debug(TAG,"广告" + ad.getTitle() + "被创意按钮被点击");
                    AdReporter.reportClick(getContext(), mAdConfigData, mFromId);
                    if (bannerAdCallback != null) {
                        bannerAdCallback.onAdClick();
                    }
                }
            }

            @Override

            public void onAdShow(TTNativeAd ad) {
                if (ad != null) {
                    AdLog.debug(TAG,"广告" + ad.getTitle() + "展示");
                    AdReporter.reportExposure(getContext(), mAdConfigData, mFromId);
                    if (bannerAdCallback != null) {
                        bannerAdCallback.onAdExposure();
                    }
                }
            }
        });
    }

    /**
     * Created once per wrapper and shared by every bindNativeAd call, so canDownload carries over
     * between ads bound to the same view.
     */
    private final TTAppDownloadListener downloadListener = new TTAppDownloadListener() {
        @SuppressLint("SetTextI18n")
        @Override
        public void onDownloadActive(long totalBytes, long currBytes, String fileName, String appName) {
            // Example: active, active, failed, active reports code 1 twice, since the failure sets
            // canDownload again.
            if (canDownload) {
                AdLog.debug(TAG, "onDownloadActive -->");
                startDownload(getContext(), mAdConfigData, mFromId, appName);
            }
        }

        @SuppressLint("SetTextI18n")
        @Override
        public void onDownloadPaused(long totalBytes, long currBytes, String fileName, String appName) {
            AdLog.debug(TAG, "onDownloadPaused -->");
            canDownload = true;
        }

        @Override
        public void onDownloadFailed(long totalBytes, long currBytes, String fileName, String appName) {
            AdLog.debug(TAG, "onDownloadFailed -->");
            canDownload = true;
        }

        @Override
        public void onDownloadFinished(long totalBytes, String fileName, String appName) {
            AdLog.debug(TAG, "onDownloadFinished -->");
            // Unlike the start report, the finish and install reports have no gate, so each
            // callback reports code 2 or 3.
            AdReporter.reportDownload(getContext(), mAdConfigData, mFromId, 2, appName);
        }

        @Override
        public void onIdle() {
            AdLog.debug(TAG, "onIdle -->");
        }

        @Override
        public void onInstalled(String fileName, String appName) {
            AdLog.debug(TAG, "onInstalled -->");
            AdReporter.reportDownload(getContext(), mAdConfigData, mFromId, 3, appName);
        }
    };

    private void startDownload(Context context, AdConfigData data, String fromId, String appName) {
        // canDownload is cleared before reporting, so further active callbacks are skipped until a
        // pause or failure.
        canDownload = false;
        AdReporter.reportDownload(context, data, fromId, 1, appName);
    }
}
