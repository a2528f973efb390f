/*
 * Renders one unified native feed ad from the platform SDK. The five-argument constructor inflates
 * the layout and colors it for a dark or light theme, renderAd fills the poster, text or
 * three-image block by pattern type, and bindAd registers clickable views and forwards exposure
 * and click events to the reporter. bindVideoAd attaches the media view for video ads and times
 * each play segment. recordVideoStart and reportVideoStats share videoBeginTime and networkType,
 * so a segment is reported only after a start or resume recorded its begin time.
 * updateDownloadButton keeps the button label in step with the ad's app status.
 */
package com.smart.system.advertisement.nativeview;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxStatus;
import com.androidquery.callback.BitmapAjaxCallback;
import com.qq.e.ads.cfg.VideoOption;
import com.qq.e.ads.nativ.MediaView;
import com.qq.e.ads.nativ.NativeADEventListener;
import com.qq.e.ads.nativ.NativeADMediaListener;
import com.qq.e.ads.nativ.NativeUnifiedADData;
import com.qq.e.ads.nativ.widget.NativeAdContainer;
import com.qq.e.comm.util.AdError;
import com.smart.system.advertisement.R;
import com.smart.system.advertisement.util.net.NetworkUtils;
import com.smart.system.advertisement.config.AdConfigData;
import com.smart.system.advertisement.log.AdLog;
import com.smart.system.advertisement.report.AdReporter;

import java.util.ArrayList;
import java.util.List;

public class NativeFeedAdView extends BaseNativeAdView {
    private static final String TAG = NativeFeedAdView.class.getSimpleName();

    private NativeAdContainer nativeAdContainer;
    private FrameLayout customContainer;
    private ViewGroup adInfoContainer;
    private MediaView mediaView;
    private ImageView posterImage;
    private TextView descText;
    private TextView threeImgDesc;
    protected AQuery aQuery;
    private Button downloadButton;
    /**
     * Read only in the constructor to pick colors; later changes have no effect.
     */
    private boolean darkTheme = false;
    private ViewGroup threeImgContainer;
    /**
     * Network kind captured at segment start: 1 on Wi-Fi, 2 otherwise, 0 before any start.
     */
    private int networkType = 0;
    /**
     * Elapsed-realtime start of the current play segment, or -1 when no segment is open; -1 makes
     * reportVideoStats skip the report.
     */
    private long videoBeginTime = -1;

    public NativeFeedAdView(Context context, AdConfigData configData, String fromId, boolean isDarkTheme) {
        // Inflation and theming run in the chained constructor before config and source id are
        // set, so they cannot depend on them.
        this(context, null, isDarkTheme);
        this.mAdConfigData = configData;
        this.mFromId = fromId;
    }

    public VideoOption getVideoOption() {
        // Builds a fresh option on each call; bindVideoAd passes it when binding the media view.
        VideoOption.Builder builder = new VideoOption.Builder();
        builder.setAutoPlayPolicy(0);
        builder.setAutoPlayMuted(true); // 自动播放时为静音
        builder.setNeedCoverImage(true); // 控制是否需要自带的封面图
        builder.setNeedProgressBar(true); // 控制是否需要视频自带的进度条
        builder.setEnableDetailPage(true);
        builder.setEnableUserControl(false);// 是否启用自带控制条的暂停继续播放按钮
        return builder.build();
    }

    public MediaView getmMediaView() {
        return mediaView;
    }

    @Override
    public void bindAd(Context context, final NativeUnifiedADData mAd) {
        // The SDK receives only the custom container and the download button as clickable views.
        List<View> clickableViews = new ArrayList<>();

        clickableViews.add(customContainer);
        clickableViews.add(downloadButton);

        mAd.bindAdToView(context, nativeAdContainer, null, clickableViews);

        mAd.setNativeAdEventListener(new NativeADEventListener() {
            @Override
            public void onADExposed() {
                AdLog.debug(TAG, "onADExposed: ");
                // Reads mAdConfigData and mFromId when the event fires, so they are null if the
                // view was built without the config constructor.
                AdReporter.reportExposure(context, mAdConfigData, mFromId);
            }

            @Override
            public void onADStatusChanged() {
                AdLog.debug(TAG, "onADStatusChanged: ");
                // Keeps the label in step with the app status the SDK now reports.
                updateDownloadButton(mAd);
            }

            @Override
            public void onADError(AdError adError) {
                AdLog.debug(TAG, "onADError error code :" + adError.getErrorCode() + "  error msg: " + adError.getErrorMsg());
            }

            @Override
            public void onADClicked() {
                AdLog.debug(TAG, "onADClicked:  clickUrl: " + (String) NativeUnifiedADData.ext.get("clickUrl"));
                AdReporter.reportClick(context, mAdConfigData, mFromId);
            }
        });
    }

    public void showVideoView() {
        // Swaps the poster for the media view; bindVideoAd calls it for the video pattern before
        // binding.
        posterImage.setVisibility(GONE);
        mediaView.setVisibility(VISIBLE);
    }

    public NativeFeedAdView(Context context, AttributeSet attrs, boolean isDarkTheme) {
        this(context, attrs, 0, isDarkTheme);
    }

    public void bindVideoAd(final NativeUnifiedADData data) {
        // pattern type 2 is a video ad
        if (data.getAdPatternType() == 2) {
            // Hiding the poster before binding also makes a later poster image callback from
            // renderAd drop its bitmap.
            showVideoView();
            VideoOption videoOption = getVideoOption();
            // The listener only logs most events; start, resume, pause, completion and stop drive
            // the timing.
            data.bindMediaView(getmMediaView(), videoOption, new NativeADMediaListener() {
                @Override
                public void onVideoInit() {
                    AdLog.debug(TAG, "onVideoInit: ");
                }

                @Override
                public void onVideoLoading() {
                    AdLog.debug(TAG, "onVideoLoading: ");
                }

                @Override
                public void onVideoReady() {
                    AdLog.debug(TAG, "onVideoReady: duration:" + data.getVideoDuration());
                }

                @Override
                public void onVideoStart() {
                    AdLog.debug(TAG, "onVideoStart: duration:" + data.getVideoDuration());
                    // Start and resume both open a segment; pause, completion and stop close it
                    // and report its length.
                    recordVideoStart(getContext());
                }

                @Override
                public void onVideoLoaded(int videoDuration) {
                    AdLog.debug(TAG, "onVideoLoaded: ");
                }

                @Override
                public void onVideoPause() {
                    AdLog.debug(TAG, "onVideoPause: ");
                    // Example: started at 10,000 ms and paused at 25,000 ms reports 15,000 ms and
                    // resets the start to -1.
                    reportVideoStats(getContext(), mAdConfigData, mFromId);
                }

                @Override
                public void onVideoResume() {
                    AdLog.debug(TAG, "onVideoResume: ");
                    recordVideoStart(getContext());
                }

                @Override
                public void onVideoCompleted() {
                    AdLog.debug(TAG, "onVideoCompleted: ");
                    reportVideoStats(getContext(), mAdConfigData, mFromId);
                }

                @Override
                public void onVideoError(AdError adError) {
                    AdLog.debug(TAG, "onVideoError: ");
                }

                @Override
                public void onVideoStop() {
                    AdLog.debug(TAG, "onVideoStop");
                    // A stop right after a pause finds the start reset to -1 and reports nothing,
                    // so a segment is never counted twice.
                    reportVideoStats(getContext(), mAdConfigData, mFromId);
                }

                @Override
                public void onVideoClicked() {
                    AdLog.debug(TAG, "onVideoClicked");
                }
            });
        }
    }

    public NativeFeedAdView(Context context, AttributeSet attrs, int defStyleAttr, boolean isDarkTheme) {
        this(context, attrs, defStyleAttr, 0, isDarkTheme);
    }

    public NativeFeedAdView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes, boolean isDarkTheme) {
        super(context, attrs, defStyleAttr, defStyleRes);

        this.darkTheme = isDarkTheme;

        // Created on this view so its id lookups in renderAd search the layout inflated just
        // below.
        aQuery = new AQuery(this);

        LayoutInflater.from(getContext()).inflate(R.layout.gdt_native_feed_ad, this, true);

        downloadButton = findViewById(R.id.btn_download);
        nativeAdContainer = findViewById(R.id.native_ad_container);
        customContainer = findViewById(R.id.custom_container);
        mediaView = findViewById(R.id.gdt_media_view);

        posterImage = findViewById(R.id.img_poster);
        descText = findViewById(R.id.text_desc);
        threeImgDesc = findViewById(R.id.native_3img_desc);
        threeImgContainer = findViewById(R.id.native_3img_ad_container);
        adInfoContainer = findViewById(R.id.ad_info_container);

        // Colors are set once here; switching theme needs a new view.
        if (darkTheme) {
            downloadButton.setBackgroundResource(R.drawable.btn_bg_download_dark);
            downloadButton.setTextColor(context.getResources().getColor(R.color.blackThemefeedDescribColor));
            descText.setTextColor(context.getResources().getColor(R.color.blackThemefeedDescribColor));
            threeImgDesc.setTextColor(context.getResources().getColor(R.color.blackThemefeedDescribColor));
            nativeAdContainer.setBackgroundColor(context.getResources().getColor(R.color.blackThemefeedCreateBgColorBlack));
            mediaView.setBackgroundColor(context.getResources().getColor(R.color.blackThemefeedMediaViewBgColor));
        } else {
            downloadButton.setBackgroundResource(R.drawable.btn_bg_download_light);
            downloadButton.setTextColor(context.getResources().getColor(R.color.feedDescribColorBlack));
            descText.setTextColor(context.getResources().getColor(R.color.feedDescribColorBlack));
            threeImgDesc.setTextColor(context.getResources().getColor(R.color.feedDescribColorBlack));
            nativeAdContainer.setBackgroundColor(context.getResources().getColor(R.color.blackThemefeedDescribColor));
            mediaView.setBackgroundColor(context.getResources().getColor(R.color.feedMediaViewBgColor));
        }
    }

    @Override
    public void renderAd(NativeUnifiedADData ad, int templateStyle) {
        // Shown on every render; the special style hides only the button and the info block.
        nativeAdContainer.setVisibility(VISIBLE);
        if (isSpecialStyle(templateStyle)) {
            downloadButton.setVisibility(GONE);
            adInfoContainer.setVisibility(GONE);
        } else {
            downloadButton.setVisibility(VISIBLE);
            adInfoContainer.setVisibility(VISIBLE);
        }

        int pattern = ad.getAdPatternType();

        AdLog.debug(TAG, "renderAdUi: patternType = " + pattern);
        // Unlisted pattern types set only the visibilities above.
        switch (pattern) {
            case 1:
            case 2:
                // Loads the poster asynchronously for patterns 1 and 2; the callback runs later,
                // when the poster may already be hidden.
                aQuery.id(R.id.img_poster).image(ad.getImgUrl(), false, true, 0, 0, new BitmapAjaxCallback() {
                    @Override
                    protected void callback(String url, ImageView iv, Bitmap bm, AjaxStatus status) {
                        // Check if ImageView is shown currently
                        boolean isShown = iv.getVisibility() == VISIBLE;
                        AdLog.debug(TAG, String.format("renderAdUi callback iv shown= %b, this shown= %b, url= %s", isShown, getVisibility() == VISIBLE, url));
                        // A hidden poster, for example after showVideoView, keeps no bitmap.
                        if (isShown) {
                            iv.setImageBitmap(bm);
                        }
                    }
                });
                aQuery.id(R.id.text_desc).text(ad.getDesc());
                AdLog.debug(TAG, String.format("renderAdUi title= %s, desc= %s, icon= %s, img= %s", ad.getTitle(), ad.getDesc(), ad.getIconUrl(), ad.getImgUrl()));
                break;
            case 3:
                // Needs at least three image URLs; a shorter list throws IndexOutOfBoundsException
                // at the missing index.
                threeImgContainer.setVisibility(VISIBLE);
                aQuery.id(R.id.img_1).image(ad.getImgList().get(0), false, true);
                aQuery.id(R.id.img_2).image(ad.getImgList().get(1), false, true);
                aQuery.id(R.id.img_3).image(ad.getImgList().get(2), false, true);
                aQuery.id(R.id.native_3img_desc).text(ad.getDesc());
                AdLog.debug(TAG, String.format("renderAdUi111 title= %s, desc= %s, img1= %s, img2= %s, img3= %s", ad.getTitle(), ad.getDesc(), ad.getImgList().get(0), ad.getImgList().get(1), ad.getImgList().get(2)));

                break;
            case 4:
                // Clears the poster so an image from an earlier render does not remain; only the
                // description is shown.
                aQuery.id(R.id.img_poster).clear();
                aQuery.id(R.id.text_desc).text(ad.getDesc());
                AdLog.debug(TAG, String.format("renderAdUi222 title= %s, desc= %s, img= %s", ad.getTitle(), ad.getDesc(), ad.getImgUrl()));
                break;
        }
    }

    public void updateDownloadButton(NativeUnifiedADData ad) {

        // Non-app ads get the same label as the default case and skip the status switch.
        if (!ad.isAppAd()) {
            downloadButton.setText("浏览");
            return;
        }
        // Each known app status maps to a fixed label; unknown values fall back to the non-app
        // label.
        switch (ad.getAppStatus()) {
            case 0:
                downloadButton.setText("下载");
                break;
            case 1:
                downloadButton.setText("启动");
                break;
            case 2:
                downloadButton.setText("更新");
                break;
            case 4:
                // Shows the raw progress value with a percent sign, e.g. 37 becomes "37%".
                downloadButton.setText(ad.getProgress() + "%");
                break;
            case 8:
                downloadButton.setText("安装");
                break;
            case 16:
                downloadButton.setText("下载失败，重新下载");
                break;
            default:
                downloadButton.setText("浏览");
        }
    }

    public void recordVideoStart(Context context) {
        // Each start or resume overwrites any open segment, so a resume without an earlier pause
        // report restarts timing.
        videoBeginTime = SystemClock.elapsedRealtime();
        networkType = NetworkUtils.isWifi(context) ? 1 : 2;
    }

    public void reportVideoStats(Context context, AdConfigData mAdConfigData, String fromId) {
        // Covers reports that arrive before any start or after a segment was already reported.
        if (videoBeginTime == -1) {
            AdLog.debug("AdStatictis", "VIDEO AD showBeginTime INVALID.");
            return;
        }
        long videoEndTime = SystemClock.elapsedRealtime();
        AdReporter.reportVideo(context, mAdConfigData, fromId, networkType, (videoEndTime - videoBeginTime));
        // Resetting closes the segment so the next report needs a new start.
        videoBeginTime = -1;
    }

    private boolean isSpecialStyle(int templateStyle) {
        // Only template style 9 hides the download button and info container.
        if (templateStyle == 9) {
            return true;
        }
        return false;
    }
}
