/*
 * Loads template-rendered feed ads from the GDT SDK, wraps each returned NativeExpressADView in an
 * ExpressAdView, renders it and hands the wrappers to deliverAdViews, while reporting request,
 * load, exposure, click and close events through AdReporter. loadAd builds the NativeExpressAD
 * with an anonymous listener, applies video options and starts the request timer before loadAD, so
 * the load callbacks can report getRequestCost. adItems keeps every wrapper created so onDestroy
 * can release them. viewItems maps each SDK view to its wrapper so a close event from the SDK
 * reaches the listener and feed of the right view. Video ads also get the shared mediaListener,
 * which only logs playback state.
 */
package com.smart.system.advertisement.gdt;

import android.app.Activity;
import android.content.Context;

import com.qq.e.ads.cfg.VideoOption;
import com.qq.e.ads.nativ.ADSize;
import com.qq.e.ads.nativ.NativeExpressAD;
import com.qq.e.ads.nativ.NativeExpressADView;
import com.qq.e.ads.nativ.NativeExpressMediaListener;
import com.qq.e.comm.pi.AdData;
import com.qq.e.comm.util.AdError;
import com.qq.e.comm.util.GDTLogger;
import com.smart.system.advertisement.AdBaseView;
import com.smart.system.advertisement.AdPosition;
import com.smart.system.advertisement.AdProvider;
import com.smart.system.advertisement.AdRequest;
import com.smart.system.advertisement.JJAdManager;
import com.smart.system.advertisement.config.AdConfigData;
import com.smart.system.advertisement.nativeview.ExpressAdView;
import com.smart.system.advertisement.log.AdLog;
import com.smart.system.advertisement.report.AdReporter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 广点通模板信息流广告
 *
 */

public class ExpressFeedAd extends AdProvider {
    /**
     * Tag passed to every AdLog.debug call in this class.
     */
    private static final String logTag = "c";

    /**
     * A new loader is created on each loadAd call and replaces the previous one, while wrappers
     * from earlier loads stay in adItems.
     */
    private NativeExpressAD nativeExpressAd;
    /**
     * Every ExpressAdView built by any load; it is only appended to, so onDestroy reaches the
     * views of all earlier loads too.
     */
    private List<ExpressAdView> adItems = new ArrayList<ExpressAdView>();
    /**
     * Lookup from an SDK view to the wrapper built for it, filled in onADLoaded and read in
     * onADClosed; a view missing from it makes the close callback skip the listener and feed
     * notifications.
     */
    private HashMap<NativeExpressADView, ExpressAdView> viewItems = new HashMap<>();

    /**
     * Pause and resume only log; the ad views get no lifecycle calls here.
     */
    @Override
    public void onPause() {
        AdLog.debug(logTag, "onPause ->");
    }

    /**
     * Forwards destruction to every wrapper created by any load so far.
     */
    @Override
    public void onDestroy() {
        AdLog.debug(logTag, "onDestroy ->");
        for (ExpressAdView adView : adItems) {
            adView.onDestroy();
        }
    }

    @Override
    public void onResume() {
        AdLog.debug(logTag, "onResume ->");
    }

    /**
     * Requests loadCount ads for config.partnerPosId; the result arrives later through the
     * listener, which answers either through deliverAdViews on success or with onAdsLoaded(null,
     * ...) and the SDK error on failure. callback may be null, and each direct call on it is
     * null-checked.
     */
    public void loadAd(final Context context, final String sceneId, int loadCount, final AdConfigData config,
                  final boolean isCache, final JJAdManager.AdLoadListener callback, final AdPosition position) {
        // A finished or destroyed Activity gets no request: the callback receives a null list with
        // code "0" and message "isDestory", and nothing is reported to AdReporter.
        if (context instanceof Activity && JJAdManager.isDestroy((Activity) context)) {
            if (callback != null) {
                callback.onAdsLoaded(null, config, "0", "isDestory");
            }
            return;
        }
        // Full width, with the height left to the SDK's template.
        ADSize adSize = new ADSize(ADSize.FULL_WIDTH, ADSize.AUTO_HEIGHT);
        AdLog.debug(logTag, "GDTFeedExpressAd ->");
        nativeExpressAd = new NativeExpressAD(context, adSize, config.partnerPosId, new NativeExpressAD.NativeExpressADListener() {

            // For each SDK view this builds a wrapper bound to the same config and scene, attaches
            // the media listener to video ads, renders it, and records it in adItems, adList and
            // viewItems. Success is reported once for the whole batch, then the list is delivered
            // with a request carrying this call's position and callback. An empty result still
            // reports success and delivers an empty adList.
            @Override
            public void onADLoaded(List<NativeExpressADView> nativeExpressADViewList) {
                AdLog.debug(logTag, "onADLoaded: " + nativeExpressADViewList.size());
                List<AdBaseView> adList = new ArrayList<>();
                for (int i = 0; i < nativeExpressADViewList.size(); i++) {
                    ExpressAdView adView = new ExpressAdView(context, config, sceneId);
                    NativeExpressADView nativeExpressADView = nativeExpressADViewList.get(i);
                    GDTLogger.i("ad load[" + i + "]: " + describeAd(nativeExpressADView));
                    // 2 为视频广告
                    if (nativeExpressADView.getBoundData().getAdPatternType() == 2) {
                        // Playback events of video ads go to mediaListener, which only logs them.
                        nativeExpressADView.setMediaListener(mediaListener);
                    }
                    // The SDK view is handed to the wrapper before render is called; the wrapper
                    // is recorded even if rendering later fails.
                    adView.showExpressAd(nativeExpressADView);
                    adView.render();
                    adItems.add(adView);
                    AdLog.debug(logTag, i + ": eCPM = " + nativeExpressADView.getBoundData().getECPM());
                    adList.add(adView);
                    viewItems.put(nativeExpressADView, adView);
                }
                // Load cost is measured from the markRequestStart call in loadAd.
                AdReporter.reportLoadResult(context, config, sceneId, true, "0", "success", getRequestCost());
                AdRequest request = new AdRequest.AdRequestBuilder()
                        .setAdConfigData(config)
                        .setPosId(sceneId)
                        .setAdPosition(position)
                        .setLoadListener(callback)
                        .build();

                deliverAdViews(context, request, false, adList, false, false);
            }

            // Render outcome is only logged, so a view that failed to render stays in the
            // delivered list.
            @Override
            public void onRenderFail(NativeExpressADView adView) {
                AdLog.debug(logTag, "onRenderFail: " + adView.toString());
            }

            @Override
            public void onRenderSuccess(NativeExpressADView adView) {
                AdLog.debug(logTag, "onRenderSuccess: " + adView.toString() + ", adInfo: " + describeAd(adView));
            }

            // Exposure and click reports use the config and scene of the load, not the individual
            // view, so all views from one load report the same way.
            @Override
            public void onADExposure(NativeExpressADView adView) {
                AdLog.debug(logTag, "onADExposure: " + adView.toString());
                AdReporter.reportExposure(context, config, sceneId);
            }

            @Override
            public void onADClicked(NativeExpressADView adView) {
                AdLog.debug(logTag, "onADClicked: " + adView.toString());
                AdReporter.reportClick(context, config, sceneId);
            }

            // Reports the close, then looks up the wrapper in viewItems; when found, the load
            // callback gets onAdClose and the wrapper's feed operate listener, if set, is asked to
            // remove the view.
            @Override
            public void onADClosed(NativeExpressADView adView) {
                AdLog.debug(logTag, "onADClosed: " + adView.toString());
                AdReporter.reportClose(context, config, sceneId);
                AdBaseView closedView = viewItems.get(adView);
                if (closedView != null) {
                    if (null != callback) {
                        callback.onAdClose(closedView);
                    }
                }
                if (null != closedView && null != closedView.getFeedViewOperateListener()) {
                    closedView.getFeedViewOperateListener().onRemoveView();
                }
            }

            @Override
            public void onADLeftApplication(NativeExpressADView adView) {
                AdLog.debug(logTag, "onADLeftApplication: " + adView.toString());
            }

            @Override
            public void onADOpenOverlay(NativeExpressADView adView) {
                AdLog.debug(logTag, "onADOpenOverlay: " + adView.toString());
            }

            // A failed load passes the SDK error code, as a decimal string, and its message both
            // to AdReporter and to the callback with a null list.
            @Override
            public void onNoAD(AdError error) {
                AdLog.debug(logTag, String.format("onNoAD, error code: %d, error msg: %s", error.getErrorCode(),
                        error.getErrorMsg()));
                AdReporter.reportLoadResult(context, config, sceneId, false, String.valueOf(error.getErrorCode()),
                        error.getErrorMsg(), getRequestCost());
                if (callback != null) {
                    callback.onAdsLoaded(null, config, String.valueOf(error.getErrorCode()), error.getErrorMsg());
                }
            }

            // Overlay and leave-application events are only logged.
            @Override
            public void onADCloseOverlay(NativeExpressADView adView) {
                AdLog.debug(logTag, "onADCloseOverlay");
            }
        });

        // Videos start muted; these options are set on the loader before loadAD is called.
        VideoOption option = new VideoOption.Builder().setAutoPlayPolicy(0)
                .setAutoPlayMuted(true).build();
        nativeExpressAd.setVideoOption(option);
        nativeExpressAd.setMaxVideoDuration(3000);
        // Starts the timer that getRequestCost measures in the load callbacks, so it must run
        // before loadAD.
        markRequestStart();
        // The request is reported before loadAD starts the SDK request.
        AdReporter.reportRequest(context, config, sceneId, 3);
        if (null != nativeExpressAd) {
            nativeExpressAd.loadAD(loadCount);
        }
    }

    /**
     * Shared by every video ad from any load. Init, loading, cached, ready, start, pause and
     * complete read the ad's VideoPlayer property and log its state; error and page open or close
     * log only their name, so nothing here changes playback or reporting.
     */
    private NativeExpressMediaListener mediaListener = new NativeExpressMediaListener() {
        @Override
        public void onVideoInit(NativeExpressADView adView) {
            AdData adData = adView.getBoundData();
            AdData.VideoPlayer videoPlayer = (AdData.VideoPlayer) adData.getProperty(AdData.VideoPlayer.class);
            AdLog.debug(logTag, "onVideoInit: " + describeVideo(videoPlayer));
        }

        @Override
        public void onVideoLoading(NativeExpressADView adView) {
            AdData adData = adView.getBoundData();
            AdData.VideoPlayer videoPlayer = (AdData.VideoPlayer) adData.getProperty(AdData.VideoPlayer.class);
            AdLog.debug(logTag, "onVideoLoading: " + describeVideo(videoPlayer));
        }

        @Override
        public void onVideoCached(NativeExpressADView adView) {
            AdData adData = adView.getBoundData();
            AdData.VideoPlayer videoPlayer = (AdData.VideoPlayer) adData.getProperty(AdData.VideoPlayer.class);
            AdLog.debug(logTag, "onVideoCached: " + describeVideo(videoPlayer));
        }

        @Override
        public void onVideoReady(NativeExpressADView adView, long videoDuration) {
            AdData adData = adView.getBoundData();
            AdData.VideoPlayer videoPlayer = (AdData.VideoPlayer) adData.getProperty(AdData.VideoPlayer.class);
            AdLog.debug(logTag, "onVideoReady: " + describeVideo(videoPlayer));
        }

        @Override
        public void onVideoStart(NativeExpressADView adView) {
            AdData adData = adView.getBoundData();
            AdData.VideoPlayer videoPlayer = (AdData.VideoPlayer) adData.getProperty(AdData.VideoPlayer.class);
            AdLog.debug(logTag, "onVideoStart: " + describeVideo(videoPlayer));
        }

        @Override
        public void onVideoPause(NativeExpressADView adView) {
            AdData adData = adView.getBoundData();
            AdData.VideoPlayer videoPlayer = (AdData.VideoPlayer) adData.getProperty(AdData.VideoPlayer.class);
            AdLog.debug(logTag, "onVideoPause: " + describeVideo(videoPlayer));
        }

        @Override
        public void onVideoComplete(NativeExpressADView adView) {
            AdData adData = adView.getBoundData();
            AdData.VideoPlayer videoPlayer = (AdData.VideoPlayer) adData.getProperty(AdData.VideoPlayer.class);
            AdLog.debug(logTag, "onVideoComplete: " + describeVideo(videoPlayer));
        }

        // The AdError is not included in the log line.
        @Override
        public void onVideoError(NativeExpressADView adView, AdError error) {
            AdLog.debug(logTag, "onVideoError");
        }

        @Override
        public void onVideoPageOpen(NativeExpressADView adView) {
            AdLog.debug(logTag, "onVideoPageOpen");
        }

        @Override
        public void onVideoPageClose(NativeExpressADView adView) {
            AdLog.debug(logTag, "onVideoPageClose");
        }
    };

    /**
     * Formats the player as "state:S,duration:D,position:P"; returns null when the ad has no
     * VideoPlayer property, which then shows up as "null" in the log line.
     */
    private String describeVideo(AdData.VideoPlayer vp) {
        if (vp != null) {
            StringBuilder sb = new StringBuilder();
            sb.append("state:").append(vp.getVideoState()).append(",");
            sb.append("duration:").append(vp.getDuration()).append(",");
            sb.append("position:").append(vp.getCurrentPosition());
            return sb.toString();
        }
        return null;
    }

    /**
     * Builds "title:T,desc:D,patternType:N" from the bound data, returning null when the view has
     * none.
     */
    private String describeAd(NativeExpressADView ad) {
        String adBasicInfo = null;
        AdData adData = ad.getBoundData();
        if (adData != null) {
            StringBuilder builder = new StringBuilder();
            builder.append("title:").append(adData.getTitle()).append(",");
            builder.append("desc:").append(adData.getDesc()).append(",");
            builder.append("patternType:").append(adData.getAdPatternType());
            // For video ads the text from describeVideo is appended, and it reads "null" when
            // there is no player.
            if (adData.getAdPatternType() == 2) {
                builder.append(", video info: ");
                AdData.VideoPlayer videoPlayer = (AdData.VideoPlayer) adData.getProperty(AdData.VideoPlayer.class);
                String videoInfo = describeVideo(videoPlayer);
                builder.append(videoInfo);
            }
            adBasicInfo = builder.toString();
        }

        return adBasicInfo;
    }
}
