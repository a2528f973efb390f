/*
 * Wraps one template (express) banner ad from the ByteDance open ad SDK in an inflated layout that
 * holds an ad container, a close row and a close button. bindExpressAd is the entry point: it
 * attaches the SDK's dislike and download callbacks, moves the SDK view into the container and
 * wires click and close handling. Closing from either the close button or the SDK dislike flow
 * goes through closeAd, which empties the container, reports the close and tells the caller's
 * listener. The download callbacks share the isDownloading, downloadReady and clicked flags so
 * each download stage is reported only under set conditions, and onDestroy releases the SDK ad and
 * detaches this view.
 */
package com.smart.system.advertisement.feed;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.bytedance.sdk.openadsdk.DislikeInfo;
import com.bytedance.sdk.openadsdk.FilterWord;
import com.bytedance.sdk.openadsdk.PersonalizationPrompt;
import com.bytedance.sdk.openadsdk.TTAdConstant;
import com.bytedance.sdk.openadsdk.TTAdDislike;
import com.bytedance.sdk.openadsdk.TTAppDownloadListener;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.smart.system.advertisement.AdBaseView;
import com.smart.system.advertisement.JJAdManager;
import com.smart.system.advertisement.R;
import com.smart.system.advertisement.config.AdConfigData;
import com.smart.system.advertisement.log.AdLog;
import com.smart.system.advertisement.report.AdReporter;
import com.smart.system.advertisement.statistics.UploadStatisticsManager;

public class ExpressBannerAdView extends AdBaseView {


    private static String TAG = ExpressBannerAdView.class.getSimpleName();
    private FrameLayout adContainer;
    private LinearLayout clearLayout;
    private ImageButton closeButton;
    private DislikeListener dislikeListener;


    /**
     * The ad currently shown; set by bindExpressAd and destroyed only in onDestroy.
     */
    private TTNativeExpressAd expressAd;



    /**
     * The chained constructor inflates the layout first, so the child views exist before the
     * config and source id used by every report call are stored.
     */
    public ExpressBannerAdView(Context context, AdConfigData adConfigData, String fromId) {
        this(context, null);
        this.mAdConfigData = adConfigData;
        this.mFromId = fromId;
    }


    @Override
    public void onDestroy() {
        // Teardown order: the SDK ad is destroyed, the click listener is dropped, children are
        // removed, and then this view removes itself from its parent when that parent is a
        // ViewGroup.
        AdLog.debug(TAG, "onDestroy");
        if (null != expressAd) {
            expressAd.destroy();
        }
        setOnClickListener(null);
        removeAllViews();
        if (getParent() instanceof ViewGroup) {
            ((ViewGroup) getParent()).removeView(ExpressBannerAdView.this);
        }
    }

    public void setMdisLikeLinstener(DislikeListener dislikeListener) {
        this.dislikeListener = dislikeListener;
    }

    public ExpressBannerAdView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ExpressBannerAdView(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    /**
     * Inflates tt_banner_layout with attachToRoot true, so the returned view is this view and the
     * three children are found inside it; every other constructor ends here.
     */
    public ExpressBannerAdView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        View v = LayoutInflater.from(getContext()).inflate(R.layout.tt_banner_layout, this, true);
        adContainer = v.findViewById(R.id.ad_container);
        clearLayout = v.findViewById(R.id.clear_layout);
        closeButton = v.findViewById(R.id.close_button);
    }

    /**
     * Flags shared by the download listener and the click listener: isDownloading marks that an
     * active download was seen, downloadReady gates the start report, and clicked marks that this
     * view was clicked.
     */
    boolean isDownloading = false;
    private boolean downloadReady = true;
    boolean clicked = false;

    /**
     * Precondition: ad is non-null, since its view is read for the log before anything else, and
     * this view's context must be an Activity, because bindDislike casts it for the default
     * dislike callback.
     */
    public void bindExpressAd(boolean showClearButton, TTNativeExpressAd ad, JJAdManager.AdDisplayListener bannerAdCallback) {
        AdLog.debug(TAG, "bannerView.getWidth()=" + ad.getExpressAdView().getWidth());
        expressAd = ad;
        // showDislikeDialog is passed as false, so the SDK's default dislike callback is the path
        // used here.
        bindDislike(getContext(), ad, false, mAdConfigData, mFromId, bannerAdCallback);
        bindDownloadListener(mAdConfigData, ad, mFromId, bannerAdCallback);

        // Any earlier ad view is taken out of the container before the new one goes in; the old
        // SDK ad itself is not destroyed here.
        adContainer.removeAllViews();
        View adView = expressAd.getExpressAdView();
        // A view that already has a parent cannot be added again, so the SDK view is detached
        // first.
        if (adView.getParent() != null) {
            removeFromParent(adView);
        }
        adContainer.addView(adView);
        if (showClearButton) {
            closeButton.setVisibility(VISIBLE);
            clearLayout.setVisibility(VISIBLE);
            // The cast holds only while clearLayout sits inside a RelativeLayout in the layout
            // file; the row is stretched to full width with a 10 pixel top margin. When
            // showClearButton is false, the visibility from the layout file is left as is.
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) clearLayout.getLayoutParams();
            params.width = RelativeLayout.LayoutParams.MATCH_PARENT;
            params.setMargins(0, 10, 0, 0);
            clearLayout.setLayoutParams(params);
        }
        // A click here sets clicked, which later decides whether onInstalled reports, and reports
        // a click.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                AdLog.debug(TAG, "bmob ad click ->");
                clicked = true;
                AdReporter.reportClick(getContext(), mAdConfigData, mFromId);
            }
        });
        // The close button takes the same closeAd path as a dislike selection.
        closeButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                closeAd(getContext(), mAdConfigData, mFromId, bannerAdCallback);
            }
        });
    }

    /**
     * 设置广告的不喜欢
     *
     * @param showDislikeDialog 是否展示网返弹框
     * @param ad                广告
     */
    private void bindDislike(final Context context, final TTNativeExpressAd ad, boolean showDislikeDialog, final AdConfigData data, final String fromId, final JJAdManager.AdDisplayListener bannerAdCallback) {
        // With the custom dialog chosen, a dialog is set only when the SDK offers at least one
        // filter word; either way the method returns without registering the default callback.
        if (showDislikeDialog) {
            DislikeInfo dislikeInfo = ad.getDislikeInfo();
            if (dislikeInfo != null && dislikeInfo.getFilterWords() != null && !dislikeInfo.getFilterWords().isEmpty()) {
                DislikeDialog dislikeDialog = new DislikeDialog(context, dislikeInfo);
                dislikeDialog.setDislikeItemClickListener(new DislikeDialog.DislikeItemClickListener() {
                    @Override
                    public void onItemClick(FilterWord option) {
                        AdLog.debug(TAG, "onItemClick -> " + option.getName());
                        //用户选择不喜欢原因后，移除广告展示
                        closeAd(context, data, fromId, bannerAdCallback);
                    }
                });
                dislikeDialog.setPersonalizationClickListener(new DislikeDialog.PersonalizationClickListener() {
                    @Override
                    public void onPersonalizationClick(PersonalizationPrompt Prompt) {
                        AdLog.debug(TAG, "onItemClick -> 点击了为什么看到此广告");
                    }
                });
                ad.setDislikeDialog(dislikeDialog);
            }
            return;
        }


        //use default dislike
        ad.setDislikeCallback((Activity) context, new TTAdDislike.DislikeInteractionCallback() {
            @Override
            public void onShow() {

            }

            // Any selected dislike reason closes the ad; enforce only adds a log line saying the
            // SDK closed the view itself.
            @Override
            public void onSelected(int position, String value, boolean enforce) {
                AdLog.debug(TAG, "onSelected -> ");
                closeAd(context, data, fromId, bannerAdCallback);

                if (enforce) {
                    AdLog.debug(TAG,"模版Banner 穿山甲sdk强制将view关闭了");
                }
            }

            @Override
            public void onCancel() {
                AdLog.debug(TAG,"点击取消");
            }
        });
        AdLog.debug(TAG, "bindDislike --> no available dislike");
    }

    /**
     * The container is emptied before reporting and notifying, so the listener sees an already
     * cleared banner; the statistics upload runs last and decides by itself whether to send.
     */
    private void closeAd(Context context, AdConfigData data, String fromId, JJAdManager.AdDisplayListener bannerAdCallback) {
        clearAd();
        AdReporter.reportClose(context, data, fromId);
        if (bannerAdCallback != null) {
            bannerAdCallback.onAdDismissed();
        }
        UploadStatisticsManager.getInstance(context).uploadIfNeeded();
    }

    private void bindDownloadListener(AdConfigData data, TTNativeExpressAd ad, String fromId, JJAdManager.AdDisplayListener bannerAdCallback) {
        // Only download-type ads get a listener; other interaction types return with none set.
        if (ad.getInteractionType() != TTAdConstant.INTERACTION_TYPE_DOWNLOAD) {
            return;
        }

        ad.setDownloadListener(new TTAppDownloadListener() {

            @Override
            public void onDownloadActive(long totalBytes, long currBytes, String fileName, String appName) {
                AdLog.debug(TAG, "下载中，点击暂停" + fileName + appName);
                // Example: active, active, paused, active reports code 1 twice, once on the first
                // active call and once after the pause re-armed downloadReady; the second active
                // call is skipped because startDownload cleared the flag.
                isDownloading = true;
                if (downloadReady) {
                    AdLog.debug(TAG, "onDownloadActive -->");
                    startDownload(getContext(), data, fromId, appName);
                }
            }

            @Override
            public void onDownloadPaused(long totalBytes, long currBytes, String fileName, String appName) {
                AdLog.debug(TAG, "下载暂停，点击继续" + fileName + appName);
                // Pause and failure both re-arm the start report and clear isDownloading, so a
                // resumed or retried download reports code 1 again.
                downloadReady = true;
                isDownloading = false;
            }

            @Override
            public void onDownloadFailed(long totalBytes, long currBytes, String fileName, String appName) {
                AdLog.debug(TAG, "下载失败，点击重新下载" + fileName + appName);
                downloadReady = true;
                isDownloading = false;
            }

            @Override
            public void onDownloadFinished(long totalBytes, String fileName, String appName) {
                AdLog.debug(TAG, "点击安装" + fileName + appName);
                // Code 2 is reported only if an active callback came after the last pause, failure
                // or finish; a finish without one reports nothing.
                if (isDownloading) {
                    AdReporter.reportDownload(getContext(), data, fromId, 2, appName);
                }
                isDownloading = false;
            }

            @Override
            public void onInstalled(String fileName, String appName) {
                AdLog.debug(TAG, "安装完成，点击图片打开" + fileName + appName);
                // Code 3 needs an earlier click on this view; clicked is never reset here, so it
                // stays true for later installs.
                if (clicked) {
                    AdReporter.reportDownload(getContext(), data, fromId, 3, appName);
                }
            }

            @Override
            public void onIdle() {
                AdLog.debug(TAG, "点击开始下载");
                AdLog.debug(TAG, "onIdle -->");
            }

        });
    }

    private void startDownload(Context context, AdConfigData data, String fromId, String appName) {
        // downloadReady is cleared before the report, so repeated active callbacks report only
        // once per stretch.
        downloadReady = false;
        AdReporter.reportDownload(context, data, fromId, 1, appName);
    }


    /**
     * Empties the container and drops the dislike listener but keeps expressAd alive; only
     * onDestroy destroys it.
     */
    public void clearAd() {
        if (adContainer != null) {
            adContainer.removeAllViews();
        }
        if (dislikeListener != null) {
            dislikeListener = null;
        }
    }

    public interface DislikeListener {

    }
}
