/*
 * Runs one feed-ad source for an AdTask, either loading ads for display or preloading them, and
 * maps the source's results onto the app's listeners. loadAd chooses the manager call from the
 * preLoad flag and hands it a fresh LoadCallback. That callback reports each outcome through
 * notifyAdFailed or notifyAdLoaded, and tells the app only when notifyAdLoaded returns true.
 * onGroupFailed gives the app its failure signal. The public constructors set only one of the two
 * listeners, matching the mode.
 */
package com.smart.system.advertisement.task;

import android.content.Context;

import com.smart.system.advertisement.AdBaseView;
import com.smart.system.advertisement.AdPosition;
import com.smart.system.advertisement.AdRequest;
import com.smart.system.advertisement.JJAdManager;
import com.smart.system.advertisement.config.AdConfigData;
import com.smart.system.advertisement.manager.AdManagerBase;

import java.util.List;

/**
 * Feed ads, strategy 1: the sources are tried in priority order. Also used to preload feed ads.
 */
public class FeedPrimaryTask extends AdTask {
    protected final int count;
    protected final boolean hasVideo;
    protected final JJAdManager.ADUnifiedListener listener;
    protected final JJAdManager.PreLoadAdEventListener preLoadListener;
    protected final AdPosition adPosition;
    protected final boolean preLoad;

    public FeedPrimaryTask(Context context, String userId, String posId, int count, boolean hasVideo, JJAdManager.ADUnifiedListener listener, AdPosition adPosition) {
        // Display mode: there is no preload listener, preLoad is false and the task is sequential
        // (parallel false).
        this(context, userId, posId, count, hasVideo, listener, null, adPosition, false, false);
    }

    public FeedPrimaryTask(Context context, String userId, String posId, int count, boolean hasVideo, JJAdManager.PreLoadAdEventListener listener, AdPosition adPosition, boolean preLoad) {
        // The caller's preLoad flag decides the mode, and only the preload listener is set.
        this(context, userId, posId, count, hasVideo, null, listener, adPosition, preLoad, false);
    }

    /**
     * Protected so that subclasses can choose parallel, which both public constructors fix to
     * false.
     */
    protected FeedPrimaryTask(Context context, String userId, String posId, int count, boolean hasVideo, JJAdManager.ADUnifiedListener listener,
                              JJAdManager.PreLoadAdEventListener preLoadListener, AdPosition adPosition, boolean preLoad, boolean parallel) {
        super(context, userId, posId, parallel);
        this.count = count;
        this.hasVideo = hasVideo;
        this.listener = listener;
        this.preLoadListener = preLoadListener;
        this.adPosition = adPosition;
        this.preLoad = preLoad;
    }

    @Override
    public void loadAd(Context context, String posId, AdConfigData config, AdManagerBase manager) {
        // A new callback per source attempt, so its results belong to this call only.
        LoadCallback callback = new LoadCallback();
        if (preLoad) {
            // The preload request carries config, position id, count, position and callback;
            // hasVideo is not part of it.
            AdRequest request = new AdRequest.AdRequestBuilder().setAdConfigData(config).setPosId(posId).setCount(count)
                    .setAdPosition(adPosition).setLoadListener(callback).build();
            manager.preLoadFeedAd(context, request, 0);
        } else {
            manager.loadFeedAd(context, posId, config, count, hasVideo, callback, adPosition);
        }
    }

    @Override
    public void onGroupFailed(String lastErrorMsg) {
        // In display mode, failure is signalled as loadAdSuccess(null) rather than a separate
        // error call, and lastErrorMsg is not passed on.
        if (preLoad) {
            if (preLoadListener != null) {
                preLoadListener.preLoadedAd(false);
            }
        } else if (listener != null) {
            listener.loadAdSuccess(null);
        }
    }

    /** Turns one source's callbacks into the app's listener calls. */
    private class LoadCallback implements JJAdManager.AdLoadListener {
        @Override
        public void onAdResult(boolean isSuccess, AdConfigData adConfigData, String code, String msg) {
            // A preload reports through onAdResult; on failure, code and message are joined as
            // "code:msg" for notifyAdFailed.
            if (!isSuccess) {
                notifyAdFailed(code + ":" + msg);
            } else if (notifyAdLoaded() && preLoadListener != null) {
                preLoadListener.preLoadedAd(true);
            }
        }

        @Override
        public void onAdsLoaded(List<AdBaseView> adViews, AdConfigData adConfigData, String code, String msg) {
            // A null or empty list is reported through notifyAdFailed just like an error, so a
            // source that answers with no ads is not taken.
            if (adViews == null || adViews.isEmpty()) {
                notifyAdFailed(code + ":" + msg);
            } else if (notifyAdLoaded() && listener != null) {
                listener.loadAdSuccess(adViews);
            }
        }

        /** The ad view was closed by the user and is to be removed. */
        @Override
        public void onAdClose(AdBaseView adView) {
            // The view's own operate listener removes it first; the app listener is still told,
            // even when adView is null.
            if (adView != null && adView.getFeedViewOperateListener() != null) {
                adView.getFeedViewOperateListener().onRemoveView();
            }
            if (listener != null) {
                listener.removeView(adView);
            }
        }
    }
}
