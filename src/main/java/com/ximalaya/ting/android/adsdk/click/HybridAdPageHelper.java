/*
 * Builds the web page used for an ad jump and tracks how that page loads. createHybridFragment
 * first asks the host's self-config for a fragment, unless disabled, and otherwise creates a
 * HybridWebFragment from the jump. It attaches a one-shot start observer that puts a 16:9 video
 * header above the page when the jump carries a video URL. It then attaches the page-load state
 * from createPageLoadState. That state holds one WebPageTracker, which every load callback updates
 * and reports through, and which owns the poll task between load start and close. showTopVideo and
 * attachTopVideo build the same video header directly on a given fragment.
 */
package com.ximalaya.ting.android.adsdk.click;

import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;

import com.ximalaya.ting.android.adsdk.base.util.FactoryInstaller;
import com.ximalaya.ting.android.adsdk.base.util.ResourceHelper;
import com.ximalaya.ting.android.adsdk.base.video.VideoPlayOptions;
import com.ximalaya.ting.android.adsdk.bridge.importsdk.IPageMonitor;
import com.ximalaya.ting.android.adsdk.bridge.inner.model.AdSDKAdapterModel;
import com.ximalaya.ting.android.adsdk.bridge.inner.model.AdSDKAdapterWebVideoModel;
import com.ximalaya.ting.android.adsdk.bridge.inner.selfconfig.IHybridFragment;
import com.ximalaya.ting.android.adsdk.bridge.inner.selfconfig.IXmSelfConfig;
import com.ximalaya.ting.android.adsdk.bridge.inner.selfconfig.SimpleJumpModel;
import com.ximalaya.ting.android.adsdk.bridge.task.TaskManager;
import com.ximalaya.ting.android.adsdk.XmAdSdk;
import com.ximalaya.ting.android.adsdk.download.manager.AdDownloadManager;
import com.ximalaya.ting.android.adsdk.download.task.XmDownloadTaskManager;
import com.ximalaya.ting.android.adsdk.external.fragment.StateEventObserverAdapter;
import com.ximalaya.ting.android.adsdk.hybridhost.HybridWebFragment;
import com.ximalaya.ting.android.adsdk.hybridhost.WebPageTracker;
import com.ximalaya.ting.android.adsdk.hybridhost.PollTask;
import com.ximalaya.ting.android.adsdk.model.jump.ParcelableJump;
import com.ximalaya.ting.android.adsdk.videoui.AdVideoView;
import com.ximalaya.ting.android.adsdk.view.RatioCornerRelativeLayout;

public final class HybridAdPageHelper {
    private HybridAdPageHelper() {
    }

    /**
     * jump is read before any null check here, so callers must pass a non-null jump. The title is
     * hidden whenever webVideoModel is set, because the video header then takes the top of the
     * page. The same flag goes both to the jump and to the SimpleJumpModel handed to the host.
     */
    public static IHybridFragment createHybridFragment(final ParcelableJump jump, final boolean disableSelfConfig) {
        // 如果有视频, 移除title
        final boolean hasVideo;
        hasVideo = !(jump.webVideoModel == null);
        jump.setShowTitle(!hasVideo);

        IHybridFragment hybridFragment = null;
        // The host's fragment is used only when the SDK has a config, disableSelfConfig is false,
        // and getXmSelfConfig returns a fragment. Any null along that chain falls through to the
        // built-in HybridWebFragment.
        if (XmAdSdk.getInstance().config != null && !disableSelfConfig) {
            final SimpleJumpModel simpleJumpModel = ParcelableJump.toSimpleJumpModel(jump);
            simpleJumpModel.setShowTitle(!hasVideo);
            final IXmSelfConfig selfConfig = XmAdSdk.getInstance().config.getXmSelfConfig();
            if (selfConfig != null) {
                hybridFragment = selfConfig.getHybridFragment(simpleJumpModel);
            }
        }
        if (hybridFragment == null) {
            hybridFragment = new HybridWebFragment();
            final Bundle bundle = new Bundle();
            // The built-in fragment gets the whole ParcelableJump under the "jumpModel" key, so
            // the jump must stay Parcelable.
            bundle.putParcelable("jumpModel", jump);
            hybridFragment.setArguments(bundle);
        }
        if (hybridFragment != null) {
            final IHybridFragment finalHybridFragment = hybridFragment;
            // The video header is built on the first onStart rather than here, presumably once the
            // fragment's top view group can be used.
            hybridFragment.addObserver(new StateEventObserverAdapter() {
                @Override
                public void onStateChanged_onStart() {
                    if (jump != null && jump.webVideoModel != null &&
                            !TextUtils.isEmpty(jump.webVideoModel.getWebVideoUrl())) {
                        final AdSDKAdapterWebVideoModel webVideoModel = jump.webVideoModel;
                        final View videoTopLayView = FactoryInstaller.wrapInflater(LayoutInflater.from(XmAdSdk.getInstance().context)).inflate(ResourceHelper.getLayoutId(XmAdSdk.getInstance().context, "xm_ad_host_hybriy_top_video_lay"), null, false);
                        finalHybridFragment.getHybridTopViewGroup().addView(videoTopLayView);

                        videoTopLayView.findViewById(ResourceHelper.getId(XmAdSdk.getInstance().context, "host_ad_back")).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Back goes first to the fragment's own handling, such as web
                                // history. The fragment finishes only when onBackPressed returns
                                // false.
                                if (!finalHybridFragment.onBackPressed()) {
                                    finalHybridFragment.toFinish();
                                }
                            }
                        });

                        final RatioCornerRelativeLayout videoLay = videoTopLayView.findViewById(ResourceHelper.getId(XmAdSdk.getInstance().context, "host_ad_hybird_lay"));
                        videoLay.setRatio(16f / 9f);

                        final AdVideoView videoView = videoTopLayView.findViewById(ResourceHelper.getId(XmAdSdk.getInstance().context, "host_video_ad_view"));
                        final VideoPlayOptions videoPlayOptions = new VideoPlayOptions(webVideoModel.getWebVideoUrl());
                        // Playback resumes from the position saved in the web video model instead
                        // of starting at zero.
                        videoPlayOptions.startPosition = webVideoModel.getLastVideoPlayPosition();
                        videoPlayOptions.completed = false;
                        videoPlayOptions.showControls = true;
                        videoPlayOptions.fullScreen = true;
                        videoPlayOptions.interruptible = true;
                        videoPlayOptions.playMode = 2;
                        videoPlayOptions.progress = 1;
                        if (jump.adapterModel != null) {
                            // These fields are filled only when the options leave them empty. The
                            // download app logo and name are preferred, and the general logo and
                            // name are the fallback. For example, with no download app name,
                            // videoId becomes adapterModel.getName().
                            if (TextUtils.isEmpty(videoPlayOptions.sourceUrl)) {
                                String sourceUrl = jump.adapterModel.getDownloadAppLogo();
                                if (TextUtils.isEmpty(sourceUrl)) {
                                    sourceUrl = jump.adapterModel.getLogo();
                                }
                                videoPlayOptions.sourceUrl = sourceUrl;
                            }

                            if (TextUtils.isEmpty(videoPlayOptions.videoId)) {
                                String videoId = jump.adapterModel.getDownloadAppName();
                                if (TextUtils.isEmpty(videoId)) {
                                    videoId = jump.adapterModel.getName();
                                }
                                videoPlayOptions.videoId = videoId;
                            }

                            // An empty cache key is turned into null, so "" and null reach
                            // loadVideo the same way.
                            if (TextUtils.isEmpty(videoPlayOptions.cacheKey)) {
                                videoPlayOptions.cacheKey = null;
                            }
                        }
                        videoView.loadVideo(jump.adapterModel, videoPlayOptions);
                    } else if (jump != null) {
                        jump.webVideoModel = null;
                    }
                    // The observer removes itself after its first onStart. Without this, each
                    // restart of the fragment would inflate and add another video header.
                    finalHybridFragment.removeObserver(this);
                }
            });
        }
        // adapterModel is dereferenced without a null check, so the jump must carry one. The same
        // value becomes the tracker's landingPageResId.
        final long landingPageResId = jump.adapterModel.getLandingPageResId();
        // The page-load state is registered under the same landingPageResId that its tracker
        // reports.
        hybridFragment.setPageLoadState(landingPageResId, createPageLoadState(hybridFragment, landingPageResId, jump));
        return hybridFragment;
    }


    /**
     * Returns the load listener for one fragment. All callbacks share one WebPageTracker.
     * tracker.started is null until the first success or error, TRUE after a success and FALSE
     * after an error. The tracker is written only inside runnables handed to
     * TaskManager.runOnUiThreadAuto.
     */
    private static IHybridFragment.IPageLoadState createPageLoadState(final IHybridFragment fragment,
                                                                     final long landingPageResId,
                                                                     final ParcelableJump jump) {
        final IHybridFragment.IPageLoadState pageLoadState = new IHybridFragment.IPageLoadState() {

            // One tracker per page-load state holds the timing, outcome and navigation data for
            // this page, plus its poll task.
            final WebPageTracker tracker = new WebPageTracker();

            /*
             * 收到加载地址, 重置并开始页面加载计时
             */
            @Override
            public void onAdUrlLoadStart(final int pageType, final IPageMonitor.IWebView iWebView) {
                TaskManager.getInstance().runOnUiThreadAuto(new Runnable() {
                    @Override
                    public final void run() {
                        final AdSDKAdapterModel adapterModel = jump.adapterModel;
                        // startTime is the jump's timestamp, not the time of this callback, so
                        // timing counts from the jump.
                        final long clickTime = jump.timestamp;
                        tracker.adModel = adapterModel;
                        tracker.startTime = clickTime;
                        tracker.landingPageResId = landingPageResId;
                        // A new load start resets the page fields and poll task. started,
                        // currentUrl, timedOut and stopped are not reset, so their guards keep
                        // their values across later load starts.
                        tracker.pageType = pageType;
                        tracker.webView = iWebView;
                        // Any running poll task is cancelled before a new one starts, so at most
                        // one poll task per tracker is started by this method.
                        if (tracker.pollTimer != null) {
                            tracker.pollTimer.cancel();
                            tracker.pollTimer = null;
                        }
                        tracker.pollTimer = new PollTask(tracker);
                        tracker.pollTimer.start();
                    }
                });
            }


            @Override
            public void onAdUrlLoadSuccess(String url) {
                final String loadedUrl = url;
                TaskManager.getInstance().runOnUiThreadAuto(new Runnable() {
                    @Override
                    public final void run() {
                        // A success counts only while no outcome is recorded and the URL differs
                        // from tracker.currentUrl. It then records state 0 with its time and
                        // reports.
                        if (tracker.started != null) {
                            return;
                        }
                        final String currentUrl = loadedUrl;
                        if (TextUtils.equals(currentUrl, tracker.currentUrl)) {
                            return;
                        }
                        tracker.currentUrl = currentUrl;
                        tracker.started = Boolean.TRUE;
                        tracker.state = 0;
                        tracker.stateTime = System.currentTimeMillis();
                        tracker.report(false);
                    }
                });
            }


            @Override
            public void onAdUrlLoadFirstPaintSuccess() {
                TaskManager.getInstance().runOnUiThreadAuto(new Runnable() {
                    @Override
                    public final void run() {
                        // The timedOut flag makes only the first first-paint callback record
                        // finishTime and state 2 and report.
                        if (tracker.timedOut) {
                            return;
                        }
                        tracker.timedOut = true;
                        tracker.finishTime = System.currentTimeMillis();
                        tracker.state = 2;
                        tracker.report(false);
                    }
                });
            }


            @Override
            public void onAdUrlLoadError() {
                TaskManager.getInstance().runOnUiThreadAuto(new Runnable() {
                    @Override
                    public final void run() {
                        // An error is recorded only while no outcome exists, so a page that
                        // already succeeded is never reported as failed. Setting started to FALSE
                        // also blocks a later success.
                        if (tracker.started != null) {
                            return;
                        }
                        tracker.started = Boolean.FALSE;
                        tracker.state = 1;
                        tracker.stateTime = System.currentTimeMillis();
                        tracker.report(false);
                    }
                });
            }

            @Override
            public void onShouldOverrideUrlLoading(final String url) {
                final Uri uri = Uri.parse(url);
                // Navigations to the loopback host and non-http(s) schemes are ignored. For
                // example, a "tel:" link never reaches the tracker. The filtering runs on the
                // calling thread, and only the tracker update is posted.
                if (uri == null || "127.0.0.1".equals(uri.getHost())) {
                    return;
                }
                if (!"http".equalsIgnoreCase(uri.getScheme()) && !"https".equalsIgnoreCase(uri.getScheme())) {
                    return;
                }
                TaskManager.getInstance().runOnUiThreadAuto(new Runnable() {

                    @Override
                    public final void run() {
                        // Navigations are recorded only after the first success or error. Before
                        // that, they are dropped.
                        if (tracker.started != null) {
                            tracker.lastNavigatedUrl = url;
                            tracker.onUrlChanged(url);
                        }
                    }
                });
            }


            @Override
            public void onDownloadStart(final String url, String userAgent, String contentDisposition, String mimetype,
                                        long contentLength) {
                // Runs on the calling thread and needs a fragment that is still added and a
                // non-empty URL. The download URL becomes the ad's real link before the fragment
                // is bound to the ad for downloads.
                if (fragment != null && fragment.isAddedCompat() && !TextUtils.isEmpty(url)) {
                    if (jump != null && jump.adapterModel != null) {
                        jump.adapterModel.setRealLink(url);
                        AdDownloadManager.getInstance().bindFragment(fragment, jump.adapterModel);
                        // When the ad's download info has status 2, the method returns before
                        // starting a download action and before the second bind below.
                        if (XmDownloadTaskManager.getInstance().getOrCreateInfo(jump.adapterModel) != null
                                && XmDownloadTaskManager.getInstance().getOrCreateInfo(jump.adapterModel).status == 2) {
                            return;
                        }
                        XmDownloadTaskManager.getInstance().handleDownloadActionByAdModel(XmAdSdk.getInstance().context, jump.adapterModel, false);
                    }
                    // Reached after the download action, or when the jump or its adapterModel is
                    // null. In those cases it binds whatever adapterModel holds.
                    AdDownloadManager.getInstance().bindFragment(fragment, jump.adapterModel);
                }
            }

            @Override
            public void onWebClose() {
                TaskManager.getInstance().runOnUiThreadAuto(new Runnable() {
                    @Override
                    public final void run() {
                        // Close reports once with report(true), then stops the poll timer so
                        // it cannot fire after the page is gone.
                        if (tracker.stopped) {
                            return;
                        }
                        tracker.stopped = true;
                        tracker.state = 3;
                        tracker.report(true);
                        if (tracker.pollTimer != null) {
                            tracker.pollTimer.cancel();
                            tracker.pollTimer = null;
                        }
                    }
                });
            }
        };
        return pageLoadState;
    }

    /**
     * Builds the same 16:9 video header as the start observer in createHybridFragment, directly on
     * the given fragment. With no usable video URL, it clears jump.webVideoModel instead.
     */
    private static void showTopVideo(final ParcelableJump jump, final IHybridFragment fragment) {
        if (jump != null && jump.webVideoModel != null &&
                !TextUtils.isEmpty(jump.webVideoModel.getWebVideoUrl())) {
            final AdSDKAdapterWebVideoModel webVideoModel = jump.webVideoModel;
            final View videoTopLayView = FactoryInstaller.wrapInflater(LayoutInflater.from(XmAdSdk.getInstance().context)).inflate(ResourceHelper.getLayoutId(XmAdSdk.getInstance().context, "xm_ad_host_hybriy_top_video_lay"), null, false);
            fragment.getHybridTopViewGroup().addView(videoTopLayView);

            videoTopLayView.findViewById(ResourceHelper.getId(XmAdSdk.getInstance().context, "host_ad_back")).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!fragment.onBackPressed()) {
                        fragment.toFinish();
                    }
                }
            });

            final RatioCornerRelativeLayout videoLay = videoTopLayView.findViewById(ResourceHelper.getId(XmAdSdk.getInstance().context, "host_ad_hybird_lay"));
            videoLay.setRatio(16f / 9f);

            final AdVideoView videoView = videoTopLayView.findViewById(ResourceHelper.getId(XmAdSdk.getInstance().context, "host_video_ad_view"));
            final VideoPlayOptions videoPlayOptions = new VideoPlayOptions(webVideoModel.getWebVideoUrl());
            videoPlayOptions.startPosition = webVideoModel.getLastVideoPlayPosition();
            videoPlayOptions.completed = false;
            videoPlayOptions.showControls = true;
            videoPlayOptions.fullScreen = true;
            videoPlayOptions.interruptible = true;
            videoPlayOptions.playMode = 2;
            videoPlayOptions.progress = 1;
            if (jump.adapterModel != null) {
                if (TextUtils.isEmpty(videoPlayOptions.sourceUrl)) {
                    String sourceUrl = jump.adapterModel.getDownloadAppLogo();
                    if (TextUtils.isEmpty(sourceUrl)) {
                        sourceUrl = jump.adapterModel.getLogo();
                    }
                    videoPlayOptions.sourceUrl = sourceUrl;
                }

                if (TextUtils.isEmpty(videoPlayOptions.videoId)) {
                    String videoId = jump.adapterModel.getDownloadAppName();
                    if (TextUtils.isEmpty(videoId)) {
                        videoId = jump.adapterModel.getName();
                    }
                    videoPlayOptions.videoId = videoId;
                }

                if (TextUtils.isEmpty(videoPlayOptions.cacheKey)) {
                    videoPlayOptions.cacheKey = null;
                }
            }
            videoView.loadVideo(jump.adapterModel, videoPlayOptions);
        } else if (jump != null) {
            jump.webVideoModel = null;
        }
    }

    /**
     * Same header building as showTopVideo. It adds the video header to the fragment's top view
     * group, or clears jump.webVideoModel when the jump has no video URL.
     */
    private static void attachTopVideo(final ParcelableJump jump, final IHybridFragment fragment) {
        if (jump != null && jump.webVideoModel != null &&
                !TextUtils.isEmpty(jump.webVideoModel.getWebVideoUrl())) {
            final AdSDKAdapterWebVideoModel webVideoModel = jump.webVideoModel;
            final View videoTopLayView = FactoryInstaller.wrapInflater(LayoutInflater.from(XmAdSdk.getInstance().context)).inflate(ResourceHelper.getLayoutId(XmAdSdk.getInstance().context, "xm_ad_host_hybriy_top_video_lay"), null, false);
            fragment.getHybridTopViewGroup().addView(videoTopLayView);

            videoTopLayView.findViewById(ResourceHelper.getId(XmAdSdk.getInstance().context, "host_ad_back")).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!fragment.onBackPressed()) {
                        fragment.toFinish();
                    }
                }
            });

            final RatioCornerRelativeLayout videoLay = videoTopLayView.findViewById(ResourceHelper.getId(XmAdSdk.getInstance().context, "host_ad_hybird_lay"));
            videoLay.setRatio(16f / 9f);

            final AdVideoView videoView = videoTopLayView.findViewById(ResourceHelper.getId(XmAdSdk.getInstance().context, "host_video_ad_view"));
            final VideoPlayOptions videoPlayOptions = new VideoPlayOptions(webVideoModel.getWebVideoUrl());
            videoPlayOptions.startPosition = webVideoModel.getLastVideoPlayPosition();
            videoPlayOptions.completed = false;
            videoPlayOptions.showControls = true;
            videoPlayOptions.fullScreen = true;
            videoPlayOptions.interruptible = true;
            videoPlayOptions.playMode = 2;
            videoPlayOptions.progress = 1;
            if (jump.adapterModel != null) {
                if (TextUtils.isEmpty(videoPlayOptions.sourceUrl)) {
                    String sourceUrl = jump.adapterModel.getDownloadAppLogo();
                    if (TextUtils.isEmpty(sourceUrl)) {
                        sourceUrl = jump.adapterModel.getLogo();
                    }
                    videoPlayOptions.sourceUrl = sourceUrl;
                }

                if (TextUtils.isEmpty(videoPlayOptions.videoId)) {
                    String videoId = jump.adapterModel.getDownloadAppName();
                    if (TextUtils.isEmpty(videoId)) {
                        videoId = jump.adapterModel.getName();
                    }
                    videoPlayOptions.videoId = videoId;
                }

                if (TextUtils.isEmpty(videoPlayOptions.cacheKey)) {
                    videoPlayOptions.cacheKey = null;
                }
            }
            videoView.loadVideo(jump.adapterModel, videoPlayOptions);
        } else if (jump != null) {
            jump.webVideoModel = null;
        }
    }
}
