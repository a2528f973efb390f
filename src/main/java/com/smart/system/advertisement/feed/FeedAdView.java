/*
 * Renders one feed ad from the ad SDK into an inflated list-item layout and tracks its clicks,
 * exposure, downloads and video watch time. A constructor inflates the layout and looks up its
 * child views. showAd then fills those views according to the ad's image mode and, for the modes
 * it supports, calls bindData and bindDislikeListener, returning this view or null. bindData
 * registers the view with the SDK for click and show callbacks and, for download ads, installs a
 * listener that rewrites the creative button from progress events. Flags such as clicked,
 * installed and reportable are shared between these callbacks and decide which reports go to
 * AdReporter, while onDestroy tears the view down when called directly, after a dislike or after a
 * failed screen add.
 */
package com.smart.system.advertisement.feed;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.bytedance.sdk.openadsdk.TTAdConstant;
import com.bytedance.sdk.openadsdk.TTAppDownloadListener;
import com.bytedance.sdk.openadsdk.TTFeedAd;
import com.bytedance.sdk.openadsdk.TTImage;
import com.bytedance.sdk.openadsdk.TTNativeAd;
import com.smart.system.advertisement.AdBaseView;
import com.smart.system.advertisement.JJAdManager;
import com.smart.system.advertisement.R;
import com.smart.system.advertisement.config.AdConfigData;
import com.smart.system.advertisement.util.display.DensityUtils;
import com.smart.system.advertisement.util.net.NetworkUtils;
import com.smart.system.advertisement.log.AdLog;
import com.smart.system.advertisement.report.AdReporter;
import com.smart.system.advertisement.statistics.UploadStatisticsManager;

import java.util.ArrayList;
import java.util.List;

/**
 * mAdConfigData and mFromId come from AdBaseView and are passed unchanged to every AdReporter call
 * made here.
 */
public class FeedAdView extends AdBaseView<TTFeedAd> {
    private static final String TAG = FeedAdView.class.getSimpleName();
    /**
     * Bound to this view in the constructor, so aQuery.id(...) resolves image views inside this
     * layout and loads URLs into them.
     */
    private AQuery aQuery;

    private Button creativeButton;
    private TextView titleView;
    private TextView descView;
    private TextView sourceView;
    private LinearLayout imageGroup;
    private ImageView imageView;
    private FrameLayout videoContainer;
    private ImageView dislikeView;
    private RelativeLayout creativeLayout;
    /**
     * Set when the SDK reports the app downloaded or installed, and cleared on active, paused or
     * failed downloads; a click while it is true calls notifyAdDownloaded.
     */
    boolean installed = false;
    boolean dataBound = false;
    /**
     * Set by either click callback and never cleared; the later download reports and the
     * download-finished notification fire only once it is true.
     */
    boolean clicked = false;
    boolean downloading = false;
    boolean destroyed = false;
    /**
     * Guards the stage-1 download report: cleared when that report is sent, set again on pause or
     * failure.
     */
    private boolean reportable = true;
    private boolean nightMode = false;

    /**
     * 1 on Wi-Fi and 2 otherwise, captured at each video start or resume and sent with the next
     * duration report.
     */
    private int networkType = 0;
    /**
     * Elapsed-realtime start of the current video play span in milliseconds; -1 means no span is
     * open.
     */
    private long showBeginTime = -1;


    /**
     * The chained constructor inflates the layout first, so the text views and creative row
     * already exist when the night or day colors are applied here.
     */
    public FeedAdView(Context context, AdConfigData adConfigData, String fromId, boolean nightMode) {
        this(context, null);
        mAdConfigData = adConfigData;
        mFromId = fromId;
        this.nightMode = nightMode;

        if (nightMode) {
            titleView.setTextColor(context.getResources().getColor(R.color.blackThemefeedTitleColorBlack));
            descView.setTextColor(context.getResources().getColor(R.color.blackThemefeedDescribColor));
            creativeLayout.setBackgroundColor(context.getResources().getColor(R.color.blackThemefeedCreateBgColorBlack));
        } else {
            titleView.setTextColor(context.getResources().getColor(R.color.feedTitleColorBlack));
            descView.setTextColor(context.getResources().getColor(R.color.feedDescribColorBlack));
            creativeLayout.setBackgroundColor(context.getResources().getColor(R.color.feedCreateBgColorBlack));
        }
    }

    /**
     * Teardown used when adding the view to the screen fails; it performs exactly the same steps
     * as onDestroy.
     */
    @Override
    public void destoryViewAddScreenFailed() {
        onDestroy();
    }

    /**
     * Marks the view destroyed, drops listeners and references to child views, empties the layout
     * and detaches this view from its parent when that parent is a ViewGroup. The download
     * callbacks check creativeButton for null because this method clears it while SDK events may
     * still arrive.
     */
    @Override
    public void onDestroy() {
        AdLog.debug(TAG, "onDestroy");
        destroyed = true;
        if (creativeButton != null) {
            creativeButton.setOnClickListener(null);
            creativeButton = null;
        }
        if (videoContainer != null) {
            videoContainer.removeAllViews();
            videoContainer = null;
        }
        if (dislikeView != null) {
            dislikeView.setOnClickListener(null);
            dislikeView = null;
        }

        if (imageView != null) {
            imageView = null;
        }

        this.setOnClickListener(null);
        removeAllViews();
        if (getParent() instanceof ViewGroup) {
            ((ViewGroup) getParent()).removeView(this);
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
    }

    /**
     * Returns this view when the ad was bound, or null for image modes 2 and 16 and any mode other
     * than 3, 4 or 5, so callers must handle null. setPartnerAd runs before the mode check, so it
     * receives the ad even when null is returned.
     */
    public FeedAdView showAd(TTFeedAd ad, JJAdManager.AdLoadListener adLoadListener, int feedPosType) {
        AdLog.debug(TAG, "showAdView.." + ad.getImageMode() + "titile=" + ad.getTitle());
        AdLog.debug(TAG, "showAdView.." + ad.getImageMode() + "des=" + ad.getDescription());
        AdLog.debug(TAG, "showAdView.." + ad.getImageMode() + "des=" + ad.getSource());
        // Cleared on each showAd call; only the download listener's finished or installed events
        // set it again.
        installed = false;
        setPartnerAd(ad);

        // For feedPosType 9 the description and creative row are hidden; any other value shows
        // them.
        if (isCloseType(feedPosType)) {
            descView.setVisibility(GONE);
            creativeLayout.setVisibility(GONE);

        } else {
            descView.setVisibility(VISIBLE);
            creativeLayout.setVisibility(VISIBLE);
        }

        if (ad.getImageMode() == 2) {
            return null;
        } else if (ad.getImageMode() == 3) {//单图广告
            titleView.setText(ad.getTitle());
            descView.setText(ad.getDescription());
            sourceView.setText(ad.getSource() != null ? ad.getSource() : "广告来源");

            // Only the first image is used, and the image view is made visible only when that
            // image is valid; otherwise its visibility stays as the layout left it.
            if (ad.getImageList() != null && !ad.getImageList().isEmpty()) {
                TTImage image = ad.getImageList().get(0);
                AdLog.debug(TAG, "showAdView.." + ad.getImageMode() + "image.getImageUrl()=" + image.getImageUrl());
                if (image != null && image.isValid()) {
                    aQuery.id(R.id.iv_listitem_image).image(image.getImageUrl(), false, true);
                    imageView.setVisibility(VISIBLE);
                }

            }

            imageGroup.setVisibility(GONE);
            videoContainer.setVisibility(GONE);
        } else if (ad.getImageMode() == 4) {//组图广告
            titleView.setText(ad.getTitle());
            descView.setText(ad.getDescription());
            sourceView.setText(ad.getSource() != null ? ad.getSource() : "广告来源");

            ad.getIcon();

            imageView.setVisibility(GONE);
            videoContainer.setVisibility(GONE);

            // With fewer than three images nothing is loaded and the group's visibility is not
            // changed here.
            if (ad.getImageList() != null && ad.getImageList().size() >= 3) {//三张图
                TTImage image1 = ad.getImageList().get(0);
                TTImage image2 = ad.getImageList().get(1);
                TTImage image3 = ad.getImageList().get(2);
                if (image1 != null && image1.isValid()) {
                    aQuery.id(R.id.iv_listitem_image1).image(image1.getImageUrl(), false, true);
                }
                if (image2 != null && image2.isValid()) {
                    aQuery.id(R.id.iv_listitem_image2).image(image2.getImageUrl(), false, true);
                }
                if (image3 != null && image3.isValid()) {
                    aQuery.id(R.id.iv_listitem_image3).image(image3.getImageUrl(), false, true);
                }
                imageGroup.setVisibility(VISIBLE);
            }
        } else if (ad.getImageMode() == 5) {//视频广告
            titleView.setText(ad.getTitle());
            descView.setText(ad.getDescription());
            sourceView.setText(ad.getSource() != null ? ad.getSource() : "广告来源");

            ad.getIcon();

            imageView.setVisibility(GONE);
            imageGroup.setVisibility(GONE);
            videoContainer.setVisibility(VISIBLE);

            // Start and resume open a timing span; pause and completion close it and report the
            // elapsed time, so each uninterrupted play segment is reported on its own. Example:
            // start at 10000 ms and pause at 13500 ms reports 3500 ms, and a resume then opens a
            // new span.
            ad.setVideoAdListener(new TTFeedAd.VideoAdListener() {

                @Override
                public void onVideoLoad(TTFeedAd ad) {
                    ///视频素材加载完成
                    if (ad != null) {
                        AdLog.debug(TAG, "onVideoLoad" + ad.getTitle());
                    }
                }

                @Override
                public void onVideoError(int errorCode, int extraCode) {
                    ///视频出错
                    AdLog.debug(TAG, "onVideoError" + errorCode + "extraCode" + extraCode);
                }

                @Override
                public void onVideoAdStartPlay(TTFeedAd ad) {
                    ///视频播放开始
                    if (ad != null) {
                        AdLog.debug(TAG, "onVideoAdStartPlay" + ad.getTitle());
                    }
                    markVideoShowBegin();

                }

                @Override
                public void onVideoAdPaused(TTFeedAd ad) {
                    ///视频暂停
                    if (ad != null) {
                        AdLog.debug(TAG, "onVideoAdPaused" + ad.getTitle());
                    }
                    reportVideoShowTime(getContext(), mAdConfigData, mFromId);
                }

                @Override
                public void onVideoAdContinuePlay(TTFeedAd ad) {
                    //视频继续播放
                    if (ad != null) {
                        AdLog.debug(TAG, "onVideoAdContinuePlay" + ad.getTitle());
                    }
                    markVideoShowBegin();
                }

                @Override
                public void onProgressUpdate(long l, long l1) {
                    ///视频播放进度

                }

                @Override
                public void onVideoAdComplete(TTFeedAd ad) {
                    ///视频播放完成
                    if (ad != null) {
                        AdLog.debug(TAG, "onVideoAdComplete" + ad.getTitle());
                    }
                    reportVideoShowTime(getContext(), mAdConfigData, mFromId);

                }
            });

            // The SDK's video view is added only when it has no parent, because Android refuses to
            // add a view that already has one. The container is emptied first so it holds at most
            // one video view.
            if (videoContainer != null) {
                View videoIpmlView = ad.getAdView();
                if (videoIpmlView != null) {
                    if (videoIpmlView.getParent() == null) {
                        videoContainer.removeAllViews();
                        videoContainer.addView(videoIpmlView);
                    }
                }
            }


        } else if (ad.getImageMode() == 16) {
            return null;
        } else {
            AdLog.debug(TAG, "图片展示样式错误");
            return null;
        }

        // Only the three supported modes reach here: SDK interaction registration first, then the
        // dislike handler on the dislike icon.
        bindData(ad, adLoadListener);
        bindDislikeListener(dislikeView, ad, adLoadListener);
        return this;
    }


    public FeedAdView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FeedAdView(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    /**
     * Inflates the layout with attachToRoot true so its views become children of this view and
     * findViewById can resolve them; every other constructor ends here.
     */
    public FeedAdView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        LayoutInflater.from(context).inflate(R.layout.tt_feed_ad, this, true);
        aQuery = new AQuery(this);
        creativeButton = findViewById(R.id.btn_listitem_creative);
        titleView = findViewById(R.id.tv_listitem_ad_title);
        descView = findViewById(R.id.tv_listitem_ad_desc);
        sourceView = findViewById(R.id.tv_listitem_ad_source);
        imageGroup = findViewById(R.id.layout_image_group);
        imageView = findViewById(R.id.iv_listitem_image);
        videoContainer = findViewById(R.id.iv_listitem_video);
        dislikeView = findViewById(R.id.iv_listitem_dislike);
        creativeLayout = findViewById(R.id.ad_title_creative_btn_layout);
    }

    /**
     * Registers the whole view as the click area and the creative button as the creative area with
     * the SDK. Both click callbacks set clicked, report a click and, if the app is already
     * downloaded or installed, call notifyAdDownloaded. onAdShow reports exposure, and each
     * callback does nothing when the SDK passes a null ad.
     */
    private void bindData(TTFeedAd ad, final JJAdManager.AdLoadListener adLoadListener) {
        AdLog.debug(TAG, "bindData");
        dataBound = true;
        List<View> clickViewList = new ArrayList<>();
        clickViewList.add(FeedAdView.this);
        List<View> creativeViewList = new ArrayList<>();
        creativeViewList.add(creativeButton);

        ad.registerViewForInteraction(this, clickViewList, creativeViewList, new TTNativeAd.AdInteractionListener() {
            @Override
            public void onAdClicked(View view, TTNativeAd ad) {
                if (ad != null) {
                    AdLog.debug(TAG, "广告" + ad.getTitle() + "被点击");
                    clicked = true;
                    if (installed) {
                        DensityUtils.notifyAdDownloaded(getContext());
                    }

                    AdReporter.reportClick(getContext(), mAdConfigData, mFromId);
                }
            }

            @Override
            public void onAdCreativeClick(View view, TTNativeAd ad) {
                if (ad != null) {
                    AdLog.debug(TAG, "广告" + ad.getTitle() + "被创意按钮被点击");
                    AdReporter.reportClick(getContext(), mAdConfigData, mFromId);
                    clicked = true;
                    if (installed) {
                        DensityUtils.notifyAdDownloaded(getContext());
                    }
                }
            }

            @Override
            public void onAdShow(TTNativeAd ad) {
                if (ad != null) {
                    AdReporter.reportExposure(getContext(), mAdConfigData, mFromId);
                    AdLog.debug(TAG, "广告" + ad.getTitle() + "展示");
                }
            }
        });
        // A download ad installs the download listener, which later rewrites the button text with
        // progress and state. Any type other than these four hides the button.
        final int interactionType = ad.getInteractionType();
        switch (interactionType) {
            case TTAdConstant.INTERACTION_TYPE_DOWNLOAD:
                creativeButton.setVisibility(VISIBLE);
                bindDownloadListener(ad);
                break;
            case TTAdConstant.INTERACTION_TYPE_DIAL:
                creativeButton.setVisibility(VISIBLE);
                creativeButton.setText("立即拨打");
                break;
            case TTAdConstant.INTERACTION_TYPE_LANDING_PAGE:
            case TTAdConstant.INTERACTION_TYPE_BROWSER:
                creativeButton.setVisibility(VISIBLE);
                creativeButton.setText("查看详情");
                break;
            default:
                creativeButton.setVisibility(GONE);
                AdLog.debug(TAG, "交互类型异常");
        }
    }


    /**
     * Turns SDK download events into button text and report stages: 1 when a download becomes
     * active, 2 when it finishes and 3 when the app is installed, each sent only after a click on
     * this ad.
     */
    private void bindDownloadListener(TTFeedAd ad) {
        ad.setDownloadListener(new TTAppDownloadListener() {
            @SuppressLint("SetTextI18n")
            @Override
            public void onDownloadActive(long totalBytes, long currBytes, String fileName, String appName) {
                // The first active event after a click sends stage 1 and clears reportable, so
                // later progress events skip it; a pause or failure sets reportable again, so the
                // next active run reports once more.
                if (clicked && reportable) {
                    AdLog.debug(TAG, "onDownloadActive --> ");
                    reportDownloadActive(fileName, appName);
                }

                downloading = true;
                installed = false;
                dataBound = true;
                if (creativeButton != null) {
                    // Multiplying before dividing keeps the long arithmetic from truncating to 0:
                    // currBytes 512 of totalBytes 2048 gives 51200 / 2048 = 25, shown as 25%. A
                    // non-positive total shows 0% and never divides.
                    if (totalBytes <= 0L) {
                        creativeButton.setText("0%");
                    } else {
                        creativeButton.setText((currBytes * 100 / totalBytes) + "%");
                    }
                }
            }

            @SuppressLint("SetTextI18n")
            @Override
            public void onDownloadPaused(long totalBytes, long currBytes, String fileName, String appName) {
                installed = false;
                dataBound = false;
                downloading = false;
                AdLog.debug(TAG, "onDownloadPaused");
                reportable = true;
                if (creativeButton != null) {
                    if (totalBytes <= 0L) {
                        creativeButton.setText("0%");
                    } else {
                        creativeButton.setText((currBytes * 100 / totalBytes) + "%");
                    }
                }
            }

            @Override
            public void onDownloadFailed(long totalBytes, long currBytes, String fileName, String appName) {
                installed = false;
                dataBound = false;
                downloading = false;
                AdLog.debug(TAG, "onDownloadFailed --> ");

                reportable = true;
                if (creativeButton != null) {
                    creativeButton.setText("重新下载");
                }
            }

            // Sets installed, so a later click on the ad also triggers notifyAdDownloaded.
            @Override
            public void onDownloadFinished(long totalBytes, String fileName, String appName) {
                AdLog.debug(TAG, "onDownloadFinished");
                installed = true;
                downloading = false;
                if (creativeButton != null) {
                    creativeButton.setText("点击安装");
                }
                if (clicked) {
                    DensityUtils.notifyAdDownloaded(getContext());
                }

                if (clicked) {
                    AdReporter.reportDownload(getContext(), mAdConfigData, mFromId, 2, appName);
                }

            }

            @Override
            public void onInstalled(String fileName, String appName) {
                installed = true;
                if (creativeButton != null) {
                    creativeButton.setText("点击打开");
                }
                AdLog.debug(TAG, "onInstalled --> ");
                if (clicked) {
                    AdReporter.reportDownload(getContext(), mAdConfigData, mFromId, 3, appName);
                }
            }

            @Override
            public void onIdle() {
                if (creativeButton != null) {
                    creativeButton.setText("开始下载");
                }
            }
        });
    }


    /**
     * Clears reportable before sending, so repeated onDownloadActive progress events do not send
     * stage 1 again until a pause or failure resets it.
     */
    private void reportDownloadActive(String fileName, String appName) {
        reportable = false;
        AdReporter.reportDownload(getContext(), mAdConfigData, mFromId, 1, appName);
    }


    /**
     * On dislike the owner listener and the feed operate listener are told first, pending
     * statistics are uploaded if needed, and onDestroy runs last, after both listeners have been
     * given this view.
     */
    private void bindDislikeListener(View dislike, TTFeedAd ad, final JJAdManager.AdLoadListener adLoadListener) {
        dislike.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                AdLog.debug(TAG, "dislike  click");
                if (creativeButton != null) {
                    creativeButton = null;
                }
                if (adLoadListener != null) {
                    // The owner is told through onAdClose with this view, followed by the dislike
                    // report. Both happen only when a listener was supplied.
                    adLoadListener.onAdClose(FeedAdView.this);
                    AdReporter.reportDislike(getContext(), mAdConfigData, mFromId);
                }

                if (getFeedViewOperateListener() != null) {
                    getFeedViewOperateListener().onRemoveView();
                }


                UploadStatisticsManager.getInstance(getContext()).uploadIfNeeded();

                downloading = false;
                onDestroy();
            }
        });
    }

    /**
     * Opens a timing span using the monotonic elapsed clock, which is unaffected by wall-clock
     * changes, and records the network type, 1 for Wi-Fi and 2 otherwise.
     */
    public void markVideoShowBegin() {
        showBeginTime = SystemClock.elapsedRealtime();
        networkType = NetworkUtils.isWifi(getContext()) ? 1 : 2;
    }

    /**
     * Closes the span opened by markVideoShowBegin and reports its length in milliseconds with the
     * captured network type; with no open span (-1) it only logs. Resetting to -1 afterwards means
     * a completion right after a pause does not report the same span twice.
     */
    public void reportVideoShowTime(Context context, AdConfigData adConfigData, String mFromId) {
        if (showBeginTime == -1) {
            AdLog.debug("AdStatictis", "VIDEO AD showBeginTime INVALID.");
            return;
        }

        long showEndTime = SystemClock.elapsedRealtime();
        long duration = showEndTime - showBeginTime;

        AdReporter.reportVideo(context, adConfigData, mFromId, networkType, duration);
        showBeginTime = -1;
    }

    /**
     * True only for feedPosType 9; every other value keeps the description and creative row
     * visible.
     */
    private boolean isCloseType(int feedPosType) {
        if (feedPosType == 9) {
            return true;
        }
        return false;
    }

}
