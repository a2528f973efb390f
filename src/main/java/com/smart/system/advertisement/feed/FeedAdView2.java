/*
 * Shows a Pangle native ad as an interstitial: a poster image with a close button. It loads the
 * ad's first valid image and registers the poster with the SDK for clicks and exposure. For
 * download-type ads it tracks download progress so it can report start, finish and install. The
 * constructors inflate the layout and look up posterView and closeButton, which show needs;
 * onDestroy nulls them, so show must not run after destroy. Boolean flags shared between the click
 * and download callbacks decide which reports, notifications and toasts fire. Closing reports the
 * close, notifies the listener, uploads statistics and destroys the view.
 */
package com.smart.system.advertisement.feed;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxStatus;
import com.androidquery.callback.BitmapAjaxCallback;
import com.bytedance.sdk.openadsdk.TTAdConstant;
import com.bytedance.sdk.openadsdk.TTAppDownloadListener;
import com.bytedance.sdk.openadsdk.TTImage;
import com.bytedance.sdk.openadsdk.TTNativeAd;
import com.smart.system.advertisement.AdBaseView;
import com.smart.system.advertisement.JJAdManager;
import com.smart.system.advertisement.R;
import com.smart.system.advertisement.config.AdConfigData;
import com.smart.system.advertisement.util.display.DensityUtils;
import com.smart.system.advertisement.common.util.ToastUtil;
import com.smart.system.advertisement.log.AdLog;
import com.smart.system.advertisement.report.AdReporter;
import com.smart.system.advertisement.statistics.UploadStatisticsManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 插屏样式的穿山甲原生广告视图
 */
public class FeedAdView2 extends AdBaseView {
    private static final String TAG = FeedAdView2.class.getSimpleName();
    private AQuery query;
    private ImageView posterView;
    private JJAdManager.AdDisplayListener adListener;
    /**
     * Set by the finish and install callbacks and cleared by the active, pause, failure callbacks
     * and by show; while true, a click calls notifyAdDownloaded.
     */
    boolean downloadFinished = false;
    /**
     * Set only in onDownloadActive, so a finish callback with no active callback since the last
     * finish shows no toast.
     */
    boolean downloadInProgress = false;  //下载进行中，区分是否显示下载完成提示
    /**
     * Never reset once true; after any click, a finished download triggers notifyAdDownloaded and
     * an install reports status 3.
     */
    boolean clicked = false;
    boolean destroyed = false;
    /**
     * Starts true so the first active callback reports status 1; pause and failure set it back so
     * a resumed download reports its start again.
     */
    boolean shouldReportStart = true;
    /**
     * Status 2 is reported at finish only if an active callback came after the last pause,
     * failure, finish or close.
     */
    boolean installReportPending = false;
    private ImageButton closeButton;

    /**
     * Removes children and detaches this view from its parent; statistics are uploaded here as
     * well as on close.
     */
    @Override
    public void onDestroy() {
        AdLog.debug(TAG, "onDestroy");
        destroyed = true;
        if (posterView != null) {
            posterView.setOnClickListener(null);
            posterView = null;
        }
        if (closeButton != null) {
            closeButton.setOnClickListener(null);
            closeButton = null;
        }
        downloadInProgress = false;
        downloadFinished = false;
        removeAllViews();
        if (getParent() instanceof ViewGroup) {
            ((ViewGroup) getParent()).removeView(this);
        }
        UploadStatisticsManager.getInstance(getContext()).uploadIfNeeded();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
    }

    public FeedAdView2(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Stores the config and source id in fields inherited from AdBaseView; show takes its own
     * copies as arguments and reports with those.
     */
    public FeedAdView2(Context context, AdConfigData mAdConfigData, String mFromId) {
        this(context, null);
        this.mAdConfigData = mAdConfigData;
        this.mFromId = mFromId;
    }

    /**
     * 展示插屏广告
     */
    public void show(TTNativeAd ad, JJAdManager.AdDisplayListener callback, AdConfigData mAdConfigData, String mFromId) {
        // The ad must be non-null, since its title is read before any check.
        AdLog.debug(TAG, "showAdView callback: " + ad.getTitle());
        adListener = callback;
        posterView.setVisibility(VISIBLE);

        //原生广告使用的素材
        List<TTImage> images = ad.getImageList();
        boolean hasImage = images != null && !images.isEmpty();
        if (hasImage) {
            // Only the first image is used; if it is null or invalid the poster stays empty but is
            // still registered for clicks.
            TTImage image = ad.getImageList().get(0);
            if (image != null && image.isValid()) {
                AdLog.debug(TAG, "showAdView2222 " + image.getImageUrl());
                //显示Image
                query.id(R.id.img_poster).image(image.getImageUrl(), false, true, 0, 0, new BitmapAjaxCallback() {
                    @Override
                    protected void callback(String url, ImageView iv, Bitmap bm, AjaxStatus status) {
                        AdLog.debug(TAG, "renderAdUi callback: " + url);
                        // The bitmap is applied only while the image view is visible.
                        if (iv.getVisibility() == View.VISIBLE) {
                            iv.setImageBitmap(bm);
                        }
                    }
                });
            }
        }

        // Cleared before registering listeners so a flag left from an earlier ad cannot make a
        // click call notifyAdDownloaded.
        downloadFinished = false;
        registerClickListener(ad, mAdConfigData, mFromId);

        closeButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Order on close: hide, drop the poster reference, report close, notify dismissal,
                // upload statistics, then destroy.
                FeedAdView2.this.setVisibility(GONE);

                if (posterView != null) {
                    posterView = null;
                }
                //广告上报
                AdReporter.reportClose(getContext(), mAdConfigData, mFromId);
                if (callback != null) {
                    callback.onAdDismissed();
                }
                //立即日志上传统计
                UploadStatisticsManager.getInstance(getContext()).uploadIfNeeded();

                // Cleared so a download that finishes after the close does not report status 2.
                installReportPending = false;
                onDestroy();
            }
        });
    }

    public FeedAdView2(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    /**
     * Every constructor chains here, so this is the only place the layout is inflated and the
     * child views are found.
     */
    public FeedAdView2(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);

        AdLog.debug(TAG, "FeedAdView: ");
        LayoutInflater.from(context).inflate(R.layout.tt_native_inter_ad_view, this, true);
        query = new AQuery(this);
        posterView = findViewById(R.id.img_poster);
        closeButton = findViewById(R.id.close_button);
    }

    /**
     * 广告点击触发之后，开发者会接收到广告相关的回调事件
     */
    private void registerClickListener(TTNativeAd ad, AdConfigData mAdConfigData, String mFromId) {
        //可点击的view
        List<View> clickViewList = new ArrayList<>();
        // The poster is both the click view and the creative view, and both click callbacks report
        // and notify the same way.
        clickViewList.add(posterView);
        //触发创意广告的view
        List<View> creativeViewList = new ArrayList<>();
        creativeViewList.add(posterView);
        ad.registerViewForInteraction(FeedAdView2.this, clickViewList, creativeViewList,
                new TTNativeAd.AdInteractionListener() {
                    @Override
                    public void onAdClicked(View view, TTNativeAd ad) {
                        if (ad != null) {
                            AdLog.info(TAG, "广告" + ad.getTitle() + "被点击");
                            clicked = true;
                            //埋点上报
                            AdReporter.reportClick(getContext(), mAdConfigData, mFromId);
                            if (adListener != null) {
                                adListener.onAdClick();
                            }
                            // If the app was already downloaded when the user clicks, the click
                            // also calls notifyAdDownloaded.
                            if (downloadFinished) {
                                DensityUtils.notifyAdDownloaded(getContext());
                            }
                        }
                    }

                    @Override
                    public void onAdCreativeClick(View view, TTNativeAd ad) {
                        if (ad != null) {
                            AdLog.info(TAG, "广告" + ad.getTitle() + "被创意按钮被点击");
                            clicked = true;
                            //埋点上报
                            AdReporter.reportClick(getContext(), mAdConfigData, mFromId);
                            if (adListener != null) {
                                adListener.onAdClick();
                            }
                            if (downloadFinished) {
                                DensityUtils.notifyAdDownloaded(getContext());
                            }
                        }
                    }

                    @Override
                    public void onAdShow(TTNativeAd ad) {
                        if (ad != null) {
                            AdLog.info(TAG, "广告" + ad.getTitle() + "展示");
                            //上报广告展示数据
                            AdReporter.reportExposure(getContext(), mAdConfigData, mFromId);
                            if (adListener != null) {
                                adListener.onAdExposure();
                            }
                        }
                    }
                });
        //可选，下载监听设置
        if (ad.getInteractionType() == TTAdConstant.INTERACTION_TYPE_DOWNLOAD) {
            bindDownloadListener(ad, mFromId, mAdConfigData);
        }
    }

    /**
     * 下载监听器
     */
    private void bindDownloadListener(TTNativeAd ad, String mFromId, AdConfigData mAdConfigData) {
        ad.setDownloadListener(new TTAppDownloadListener() {
            @SuppressLint("SetTextI18n")
            @Override
            public void onDownloadActive(long totalBytes, long currBytes, String fileName, String appName) {
                downloadFinished = false;
                downloadInProgress = true;
                installReportPending = true;

                //下载中上报一次
                //广告第一次触发开始下载的上报
                if (shouldReportStart) {
                    AdReporter.reportDownload(getContext(), mAdConfigData, mFromId, 1, appName);
                }
                shouldReportStart = false;  //不再继续上报下载开始
                AdLog.info(TAG, "onDownloadActive" + appName);
            }

            @SuppressLint("SetTextI18n")
            @Override
            public void onDownloadPaused(long totalBytes, long currBytes, String fileName, String appName) {
                downloadFinished = false;
                shouldReportStart = true;
                installReportPending = false;
                AdLog.info(TAG, "onDownloadPaused" + appName);
            }

            @Override
            public void onDownloadFailed(long totalBytes, long currBytes, String fileName, String appName) {
                downloadFinished = false;
                shouldReportStart = true;  //下载失败后，重置变量
                installReportPending = false;
            }

            @Override
            public void onDownloadFinished(long totalBytes, String fileName, String appName) {
                AdLog.info(TAG, "onDownloadFinished" + appName);
                downloadFinished = true;
                // The toast appears only when an active callback came since the last finish.
                if (downloadInProgress) {
                    ToastUtil.showToast(getContext(), appName + getContext().getResources().getString(R.string.download_complete));
                }
                downloadInProgress = false;
                if (clicked) {
                    DensityUtils.notifyAdDownloaded(getContext());
                }
                //下载完成后安装未确定，上报状态2
                if (installReportPending) {
                    // Status 2 marks a completed download whose install has not yet been
                    // confirmed.
                    AdReporter.reportDownload(getContext(), mAdConfigData, mFromId, 2, appName);
                }
                installReportPending = false;
            }

            @Override
            public void onIdle() {
                AdLog.info(TAG, "onIdle");
            }

            @Override
            public void onInstalled(String fileName, String appName) {
                AdLog.info(TAG, "onInstalled" + appName);

                //安装完成
                downloadFinished = true;
                // Status 3 is reported only if the ad was clicked at some point while this
                // listener existed.
                if (clicked) {
                    AdReporter.reportDownload(getContext(), mAdConfigData, mFromId, 3, appName);
                }
            }
        });
    }
}
