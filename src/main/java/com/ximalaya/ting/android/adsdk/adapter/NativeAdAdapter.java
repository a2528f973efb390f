/*
 * Adapts one FeedAd to the external native-ad interface: it exposes the ad's text and image
 * fields, chooses a display mode, builds and caches a video view, and reports show and click
 * events. bindAdToView is the entry point. It stores the interaction listener, hooks the
 * container's visibility callbacks to report shows, registers a download task listener with the
 * shared download manager, and attaches touch and click handlers. Download events reach the
 * listener through notifyStatusChanged only when the event's key matches this ad's download key,
 * and getAPPStatus and getProgress query the same manager by that key. Player callbacks mark
 * playback as started, and click handling uses that to save video progress and set the report's
 * show type.
 */
package com.ximalaya.ting.android.adsdk.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ximalaya.ting.android.adsdk.adapter.base.AdItem;
import com.ximalaya.ting.android.adsdk.base.util.AdCommonUtils;
import com.ximalaya.ting.android.adsdk.base.util.ClickDebouncer;
import com.ximalaya.ting.android.adsdk.base.util.NetworkType;
import com.ximalaya.ting.android.adsdk.base.video.PlayerCallback;
import com.ximalaya.ting.android.adsdk.base.video.VideoPlayOptions;
import com.ximalaya.ting.android.adsdk.bridge.inner.download.IDownloadTaskListener;
import com.ximalaya.ting.android.adsdk.bridge.inner.download.IDownloadTaskListenerAdapter;
import com.ximalaya.ting.android.adsdk.bridge.inner.model.SDKAdReportModel;
import com.ximalaya.ting.android.adsdk.bridge.inner.selfconfig.IImageSource;
import com.ximalaya.ting.android.adsdk.bridge.model.AdDownUpPositionModel;
import com.ximalaya.ting.android.adsdk.bridge.viewcheck.IViewFullStatusListener;
import com.ximalaya.ting.android.adsdk.XmAdSdk;
import com.ximalaya.ting.android.adsdk.download.util.PackageHelper;
import com.ximalaya.ting.android.adsdk.download.task.XmDownloadTaskManager;
import com.ximalaya.ting.android.adsdk.external.INativeAd;
import com.ximalaya.ting.android.adsdk.external.INativeAdVideoListener;
import com.ximalaya.ting.android.adsdk.external.XmNativeAdContainer;
import com.ximalaya.ting.android.adsdk.external.XmVideoOption;
import com.ximalaya.ting.android.adsdk.external.bean.XmDownloadInfo;
import com.ximalaya.ting.android.adsdk.helper.AdTypeUtils;
import com.ximalaya.ting.android.adsdk.helper.ClickTouchBinder;
import com.ximalaya.ting.android.adsdk.helper.VideoEndHelper;
import com.ximalaya.ting.android.adsdk.model.FeedAd;
import com.ximalaya.ting.android.adsdk.model.report.ReportBuilderCallback;
import com.ximalaya.ting.android.adsdk.model.report.ReportBuilderHandler;
import com.ximalaya.ting.android.adsdk.data.VideoInfo;
import com.ximalaya.ting.android.adsdk.videoui.AdVideoView;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Most getters below return null or a default value when getData() returns null, so they can be
 * called before data is present.
 */
public final class NativeAdAdapter extends AdItem<FeedAd> {

    /**
     * Built lazily on the first getOtherInfo call that has data and never rebuilt, so later
     * changes to the ad are not reflected in it.
     */
    private Map<String, Object> otherInfo;
    /**
     * Created only when a new video view is built; a reused view is reloaded with this same
     * object.
     */
    private VideoPlayOptions videoConfig;
    /**
     * Held weakly, so the adapter does not keep the view alive; once it is collected, getAdView
     * builds a new one, and clicks pass a null view to recordVideoProgress, which then returns
     * without saving.
     */
    private WeakReference<AdVideoView> videoViewRef;
    /**
     * Written by the touch binder of every bound view, so a click reports the most recent up
     * position from any of them; it is null until the first touch.
     */
    private AdDownUpPositionModel downUpPosition;
    /**
     * Assigned in bindAdToView; until then notifyStatusChanged returns at once and download events
     * are dropped.
     */
    private INativeAd.IAdInteractionListener adInteractionListener;

    /**
     * These forward player events to the external video listener. onStart also sets
     * videoStarted, which later decides the click report's show type and whether progress is
     * saved.
     */
    private final PlayerCallback videoStateListener = new PlayerCallback() {

        @Override
        public final void onComplete() {
            // Each callback reads the listener at call time, so a listener set after the view was
            // built still receives events, and a null listener simply drops them.
            INativeAdVideoListener videoListener = NativeAdAdapter.this.videoListener;
            if (videoListener != null) {
                videoListener.onVideoAdComplete(NativeAdAdapter.this);

            }
        }

        @Override
        public final void onError() {
            INativeAdVideoListener videoListener = NativeAdAdapter.this.videoListener;
            if (videoListener != null) {
                videoListener.onVideoError(NativeAdAdapter.this);

            }
        }

        @Override
        public final void onProgress(int curPos, int duration) {
            INativeAdVideoListener videoListener = NativeAdAdapter.this.videoListener;
            if (videoListener != null) {
                videoListener.onProgressUpdate(NativeAdAdapter.this, curPos,
                        duration);
            }
        }

        @Override
        public final void onStart() {
            NativeAdAdapter.this.videoStarted = true;
            INativeAdVideoListener videoListener = NativeAdAdapter.this.videoListener;
            if (videoListener != null) {
                videoListener.onVideoAdStartPlay(NativeAdAdapter.this);

            }
        }

        @Override
        public final void onRenderingStart() {
            INativeAdVideoListener videoListener = NativeAdAdapter.this.videoListener;
            if (videoListener != null) {
                videoListener.onRendingStart(NativeAdAdapter.this);

            }
        }

        @Override
        public final void onPause() {
            INativeAdVideoListener videoListener = NativeAdAdapter.this.videoListener;
            if (videoListener != null) {
                videoListener.onVideoAdPaused(NativeAdAdapter.this);

            }
        }

        @Override
        public final void onResume() {
            INativeAdVideoListener videoListener = NativeAdAdapter.this.videoListener;
            if (videoListener != null) {
                videoListener.onVideoAdContinuePlay(NativeAdAdapter.this);

            }
        }
    };

    /**
     * adModel is assigned here as well as passed to super; the methods below read both adModel
     * directly and getData().
     */
    public NativeAdAdapter(FeedAd ad) {
        super(ad);
        this.adModel = ad;
    }

    /**
     * Only the download listener is unregistered here; the video view and the container's status
     * listener are left as they are.
     */
    @Override
    public final void destroy() {
        XmDownloadTaskManager.getInstance().removeTaskListener(downloadTaskListener);
    }

    /**
     * pause and resume are empty in this adapter.
     */
    @Override
    public final void pause() {

    }

    @Override
    public final void resume() {

    }

    @Override
    public final void bindAdToView(@NonNull
                                   ViewGroup adContainer,
                                   @NonNull
                                   List<View> clickViewList,
                                   @Nullable
                                   List<View> creativeViewList,
                                   FrameLayout.LayoutParams layoutParams,
                                   final INativeAd.IAdInteractionListener listener) {
        // super runs first, before the container cast below, so its binding is already done even
        // if that cast fails.
        super.bindAdToView(adContainer, clickViewList, creativeViewList, layoutParams, listener);

        // Kept so download task events can be forwarded through notifyStatusChanged.
        adInteractionListener = listener;
        // set view status listener
        ((XmNativeAdContainer) adContainer).setViewStatusListener(new IViewFullStatusListener() {
            @Override
            public final void onViewShow(View view) {
                FeedAd feedAd = NativeAdAdapter.this.getData();
                // The show report is sent only when canRecordToShow is set, but onAdShow is called
                // on every show callback either way.
                if ((feedAd != null) && feedAd.canRecordToShow) {
                    reportShow((ReportBuilderHandler) null);
                }
                if (listener != null) {
                    listener.onAdShow(NativeAdAdapter.this);
                }
            }

            @Override
            public final void onDetachFromWindow() {
                // Detaching unregisters the download listener; it is registered again only by
                // another bindAdToView call.
                XmDownloadTaskManager.getInstance().removeTaskListener(downloadTaskListener);
            }
        });

        // Registration is wrapped so that a failure inside the manager does not stop the click
        // binding below.
        try {
            XmDownloadTaskManager.getInstance().addTaskListener(downloadTaskListener);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // bind click listener
        if (!AdCommonUtils.isCollectionEmpty(clickViewList)) {
            for (View view : clickViewList) {
                if (view != null) {
                    bindClickListener(view, listener, 1);
                }
            }
        }

        // bind creative listener
        if (!AdCommonUtils.isCollectionEmpty(creativeViewList)) {
            for (View view : creativeViewList) {
                if (view != null) {
                    bindClickListener(view, listener, 2);
                }
            }
        }
    }

    /**
     * Attaches a touch binder that stores the up position in downUpPosition, then sets a click
     * listener, which replaces any OnClickListener the view already had.
     */
    private void bindClickListener(View view, final INativeAd.IAdInteractionListener clickListener, final int position) {
        ClickTouchBinder.bindTouchListener(view, new ClickTouchBinder.TouchCallback() {
            @Override
            public final void onDownPercent(float xpercent, float ypercent) {

            }

            @Override
            public final void onUpPosition(AdDownUpPositionModel adDownUpPositionModel) {
                downUpPosition = adDownUpPositionModel;
            }
        });
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                // Clicks the debouncer rejects do nothing at all: no progress save, no report and
                // no callback.
                if (ClickDebouncer.getInstance().isNewClick(view)) {
                    // Progress is saved only after playback has started; recordVideoProgress
                    // itself returns without change when the view is gone or the ad does not allow
                    // continued play.
                    if (NativeAdAdapter.this.videoStarted) {
                        AdVideoView videoView = null;
                        if (videoViewRef != null) {
                            videoView = videoViewRef.get();
                        }
                        recordVideoProgress(adModel, videoView);
                    }
                    // downUpPosition may still be null here if the view was clicked without a
                    // recorded touch.
                    reportClick(downUpPosition, new ReportBuilderCallback() {
                        @Override
                        public void onBuildReport(SDKAdReportModel.Builder builder) {
                            // The click report records show type 2 once playback has been started
                            // at least once, and 0 otherwise.
                            builder.showType(NativeAdAdapter.this.videoStarted ? 2 : 0);
                        }
                    }, (2 == position));
                    if (clickListener != null) {
                        clickListener.onAdClicked(view, NativeAdAdapter.this, (2 == position));
                    }
                }
            }
        });
    }

    @Override
    public final int getProgress() {
        // Returns 0 when the ad has no download key or the manager has no task for it; otherwise
        // it returns the task's progress value unchanged.
        String packageName = PackageHelper.getDownloadKey(adModel);
        if (TextUtils.isEmpty(packageName)) {
            return 0;
        }
        XmDownloadInfo xmDownloadInfo = XmDownloadTaskManager.getInstance().getDownloadInfoByOnlyKey(
                packageName);
        if (xmDownloadInfo == null) {
            return 0;
        }
        return xmDownloadInfo.progress;
    }

    @Override
    public final int getAPPStatus() {
        int status = queryDownloadStatus();

        // Status 1 (no key, no task or an unlisted state) is upgraded to 2 when the package is
        // already installed.
        if (status == 1 && adModel != null
                && PackageHelper.isAppInstalled(XmAdSdk.InstanceHolder.getInstance().context, adModel.appPackageName)) {
            return 2;
        }
        return status;
    }

    // maps the download task status to the ad's app status
    private int queryDownloadStatus() {
        // Codes: 1 means nothing is known, 4 started or downloading, 5 finished, 6 error, 7
        // stopped, 8 deleted and 2 installed. For example, a task in DOWNLOADING maps to 4, and
        // getAPPStatus returns that 4 unchanged.
        String packageName = PackageHelper.getDownloadKey(adModel);
        if (TextUtils.isEmpty(packageName)) {
            return 1;
        } else {
            XmDownloadInfo xmDownloadInfo = XmDownloadTaskManager.getInstance().getDownloadInfoByOnlyKey(
                    packageName);
            if (xmDownloadInfo == null) {
                return 1;
            } else {
                // Any status not listed falls to the default and yields 1, which getAPPStatus may
                // still turn into 2.
                switch (xmDownloadInfo.status) {
                    case XmDownloadInfo.Status.STARTED:
                    case XmDownloadInfo.Status.DOWNLOADING:
                        return 4;
                    case XmDownloadInfo.Status.FINISHED:
                        return 5;
                    case XmDownloadInfo.Status.STOPPED:
                        return 7;
                    case XmDownloadInfo.Status.ERROR:
                        return 6;
                    case XmDownloadInfo.Status.DELETE:
                        return 8;
                    case XmDownloadInfo.Status.INSTALLED:
                        return 2;
                    default:
                        return 1;
                }
            }
        }
    }

    /**
     * Every callback forwards to notifyStatusChanged without filtering; matching against this ad's
     * key is done there.
     */
    private final IDownloadTaskListener downloadTaskListener = new IDownloadTaskListenerAdapter() {
        @Override
        public final void onInstallSuccess(XmDownloadInfo downloadInfo) {
            notifyStatusChanged(downloadInfo);
        }

        @Override
        public final void onInstallBegin(XmDownloadInfo downloadInfo) {
            notifyStatusChanged(downloadInfo);
        }

        @Override
        public final void onSuccess(XmDownloadInfo downloadInfo) {
            notifyStatusChanged(downloadInfo);
        }

        @Override
        public final void onError(XmDownloadInfo downloadInfo) {
            notifyStatusChanged(downloadInfo);
        }

        @Override
        public final void onRemove(XmDownloadInfo downloadInfo) {
            notifyStatusChanged(downloadInfo);
        }

        @Override
        public final void onProgress(XmDownloadInfo downloadInfo) {
            notifyStatusChanged(downloadInfo);
        }

        @Override
        public final void onPause(XmDownloadInfo downloadInfo) {
            notifyStatusChanged(downloadInfo);
        }

        @Override
        public final void onStart(XmDownloadInfo downloadInfo, boolean isQuickStart) {
            notifyStatusChanged(downloadInfo);
        }
    };

    /**
     * Only the adapter is passed on, not downloadInfo, so the listener has to read the new state
     * through getAPPStatus and getProgress.
     */
    private void notifyStatusChanged(@Nullable XmDownloadInfo downloadInfo) {
        if (adInteractionListener == null) {
            return;
        }
        FeedAd feedAd = adModel;
        // For example, with this ad's key "k1", an event whose onlyKey is "k1" fires the callback,
        // while "k2" or a null downloadInfo is ignored.
        boolean shouldTrigger = downloadInfo != null && feedAd != null
                && TextUtils.equals(PackageHelper.getDownloadKey(feedAd), downloadInfo.onlyKey());
        if (shouldTrigger) {
            adInteractionListener.onADStatusChanged(this);
        }
    }


    @Override
    public final View getAdView(Context context, XmVideoOption config) {
        // Only ads in video mode get a view; every other mode returns null.
        if (getData() == null || getImageMode() != ITEM_VIEW_TYPE_VIDEO) {
            return null;
        }

        AdVideoView videoView = null;
        if (videoViewRef != null) {
            videoView = videoViewRef.get();
        }
        // The reused view is removed from its old parent so the caller can add it elsewhere, then
        // reloaded with the stored videoConfig; the config argument is not applied on this path.
        if (videoView != null) {
            if (videoView.getParent() instanceof ViewGroup) {
                ((ViewGroup) videoView.getParent()).removeView(videoView);
            }
            videoView.loadAd(adModel, videoConfig);
            return videoView;
        }

        videoView = new AdVideoView(context);
        videoConfig = new VideoPlayOptions(getData().videoCover);
        // Without a config, videoConfig keeps only what its constructor set from the video cover,
        // and the first-frame fallback below is skipped.
        if (config != null) {
            // Policy 2 never autoplays and policy 0 autoplays only off a mobile network; any other
            // value always autoplays. Trace: policy 0 on mobile gives 0 != 2 true and (false || 0
            // != 0) false, so autoPlay is false, while policy 1 on mobile gives (false || true)
            // and so true.
            int autoPlayPolicy = config.getAutoPlayPolicy();
            videoConfig.autoPlay = autoPlayPolicy != 2
                    && (!NetworkType.isMobileNetwork(XmAdSdk.InstanceHolder.getInstance().context)
                    || autoPlayPolicy != 0);
            videoConfig.measureSizeByVideoSize = config.isMeasureSizeByVideoSize();
            videoConfig.renderHeight = config.getRenderHeight();
            videoConfig.renderWidth = config.getRenderWidth();
            // The seek bar takes precedence with type 2, a plain progress bar gives 1, and with
            // neither the constructor's default is kept.
            if (config.isNeedShowSeekBar()) {
                videoConfig.progressBarType = 2;
            } else if (config.isNeedProgressBar()) {
                videoConfig.progressBarType = 1;
            }
            videoConfig.looper = config.isPlayLooper();
            // A muted config maps to volume 0 and any other to full volume 1.
            videoConfig.volume = config.isPlayMute() ? 0.0F : 1.0F;
            videoConfig.needRender = config.isNeedRender();
            videoConfig.renderHeight = config.getRenderHeight();
            videoConfig.renderWidth = config.getRenderWidth();
            videoConfig.clickToPause = config.isVideoClickToPause() ? 1 : 0;
            videoConfig.needRender = config.isNeedRender();
            videoConfig.firstFrame = config.getFirstFrame();
            videoConfig.showEnd = config.isShowEnd();
            videoConfig.showLoading = config.isShowLoading();
            // fall back to the ad's own first frame, then its cover
            if (TextUtils.isEmpty(videoConfig.firstFrame) && adModel != null) {
                if (TextUtils.isEmpty(adModel.videoFirstFrame)) {
                    videoConfig.firstFrame = adModel.cover;
                } else {
                    videoConfig.firstFrame = adModel.videoFirstFrame;
                }
            }
            // End-card info is filled only when the config asks for the end to be shown and the ad
            // is present.
            if (config.isShowEnd() && adModel != null) {
                VideoEndHelper.fillEndInfo(videoConfig, adModel);
            }
            videoConfig.showFirstFrameDefaultResource = config.isShowFirstFrameDefaultResource();
        }
        videoView.loadAd(adModel, videoConfig);
        videoView.setVideoStateChangeCallback(videoStateListener);
        // Stored weakly; later calls return this same view for as long as it is alive.
        videoViewRef = new WeakReference<>(videoView);
        return videoView;
    }

    @Override
    public final void setAdMark(ImageView imageView, int errorRes) {
        if (imageView == null) {
            return;
        }

        final ViewGroup.LayoutParams layoutParams = imageView.getLayoutParams();
        // The height is forced to 14dp before the type check, so the view takes that height even
        // when it ends up hidden.
        layoutParams.height = AdCommonUtils.dpToPx(imageView.getContext(), 14.0F);
        imageView.setLayoutParams(layoutParams);

        // INVISIBLE rather than GONE, so the mark still takes its layout space for operation-type
        // ads.
        if (getData() == null || AdTypeUtils.isOperationType(getData())) {
            imageView.setVisibility(View.INVISIBLE);
            return;
        }

        imageView.setVisibility(View.VISIBLE);
        // The drawable is cleared first, so a reused ImageView shows no earlier image while the
        // new mark loads.
        imageView.setImageDrawable(null);

        IImageSource imageSource = XmAdSdk.InstanceHolder.getInstance().getImageSource();
        // Without an image source, the mark stays visible but empty.
        if (imageSource != null) {
            IImageSource.Options options = new IImageSource.Options.Builder()
                    .defaultImageSource(errorRes)
                    .build();
            imageSource.displayImage(getData().adMark, imageView, options, null);
        }
    }

    @Override
    public final String getCover() {
        return getData() != null ? getData().cover : null;
    }

    @Override
    public final String getButtonText() {
        if (getData() != null) {
            // The click title is preferred, and buttonText is used only when the click title is
            // empty.
            return TextUtils.isEmpty(getData().getClickTitle()) ? getData().buttonText : getData().getClickTitle();
        }
        return null;
    }

    @Override
    public final String getTitle() {
        return getData() != null ? getData().name : null;
    }

    @Override
    public final String getDesc() {
        return getData() != null ? getData().description : null;
    }

    @Override
    public final String getIcon() {
        return getData() != null ? getData().logo : null;
    }

    @Override
    public final int getImageMode() {
        // Styles 16, 17 and 18 map to fixed modes. Styles 7019, 2821, 23806 and 23804 are always
        // video, and any other style is video only outside the main app package and with a
        // non-empty videoCover. For example, style 100 with a videoCover in another app gives
        // VIDEO, while the same ad in the main app gives NORMAL.
        FeedAd feedAd = getData();
        if (feedAd == null) {
            return ITEM_VIEW_TYPE_NORMAL;
        }
        final int adStyle = feedAd.showStyle;
        if (adStyle == 16) {
            return ITEM_VIEW_TYPE_NORMAL;
        }

        if (adStyle == 17) {
            return ITEM_VIEW_TYPE_GROUP_PIC_AD;
        }

        if (adStyle == 18) {
            return ITEM_VIEW_TYPE_SMALL_PIC_AD;
        }

        if (adStyle != 7019 && adStyle != 2821 && adStyle != 23806 && adStyle != 23804
                && (AdCommonUtils.isMainAppPackage(XmAdSdk.InstanceHolder.getInstance().context)
                || TextUtils.isEmpty(feedAd.videoCover))) {
            return ITEM_VIEW_TYPE_NORMAL;
        }

        return ITEM_VIEW_TYPE_VIDEO;
    }

    @Override
    public final int getMediationType() {
        // This adapter always reports mediation type 3.
        return 3;
    }

    @Override
    public final boolean isAppAd() {
        final FeedAd feedAd = getData();
        // An ad counts as an app ad when its link type is 2 or its click type is 18, and it also
        // has a non-empty realLink.
        return feedAd != null && (feedAd.linkType == 2 || feedAd.getClickType() == 18)
                && !TextUtils.isEmpty(feedAd.realLink);
    }

    @Override
    public final Map<String, Object> getOtherInfo() {
        // The same mutable map is returned on every call, so changes a caller makes to it persist.
        if (otherInfo != null) {
            return otherInfo;
        }

        // No data returns null without caching anything, so a later call can still build the map.
        if (getData() == null) { return null; }

        otherInfo = new HashMap<>();
        String cover = getData().cover;
        if (!TextUtils.isEmpty(cover)) {
            // Group image keys are set only when the cover splits on commas into at least three
            // parts, and parts beyond the third are dropped; for example "a,b" adds none and
            // "a,b,c,d" adds a, b and c.
            String[] groupCover = cover.split(",");
            if (groupCover.length >= 3) {
                otherInfo.put("groupImageList_1", groupCover[0]);
                otherInfo.put("groupImageList_2", groupCover[1]);
                otherInfo.put("groupImageList_3", groupCover[2]);
            }
        }
        otherInfo.put("renderConfig_isNeedRender", getData().needRender);
        otherInfo.put("renderConfig_RenderWidth", getData().renderWidth);
        otherInfo.put("renderConfig_RenderHeight", getData().renderHeight);
        otherInfo.put("sourceFromConfig_InScreenSource", getData().inScreenSource);
        otherInfo.put("sourceFromConfig_MaterialProvideSource", getData().materialProvideSource);
        otherInfo.put("adTags", getData().tags);
        otherInfo.put("need_show_progress", getData().needDownloadProgressBar);
        otherInfo.put("adUserType", getData().adUserType);
        otherInfo.put("videoFirstFrame", getData().videoFirstFrame);
        otherInfo.put("landing_page_url", getData().realLink);

        return otherInfo;
    }

    /**
     * Saves a resume point into ad.webVideoModel only when the ad allows continued play, has a
     * videoCover, and the view has a control reporting a non-negative position; in every other
     * case the ad is left unchanged.
     */
    public static void recordVideoProgress(FeedAd ad, AdVideoView videoView) {
        if (ad == null) {
            return;
        }
        if (!ad.continuePlay || TextUtils.isEmpty(ad.videoCover)) {
            return;
        }
        if (videoView == null || videoView.getAdVideoControl() == null
                || videoView.getAdVideoControl().getCurPos() < 0) {
            return;
        }
        int videoPostion = videoView.getAdVideoControl().getCurPos();
        // A position less than 1000 before the end resets to 0, so the video restarts. For
        // example, with duration 30000 a position of 29500 leaves a gap of 500 and becomes 0,
        // while 20000 is kept.
        if (videoView.getAdVideoControl().getDuration() - videoPostion < 1000) {
            videoPostion = 0;
        }
        // The muted state is saved as a flag that is true only when the control's volume is
        // exactly 0.
        ad.webVideoModel = new VideoInfo(ad.videoCover, videoPostion,
                videoView.getAdVideoControl().getVolume() == 0.0f);
    }
}
