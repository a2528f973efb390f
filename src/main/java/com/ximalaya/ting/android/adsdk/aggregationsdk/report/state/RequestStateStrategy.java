/*
 * Tracks material-status entries for non-group ad responses and logs them once per response as an
 * adMaterialStatus record. onAdEvent opens a RequestGroup per responseId with the number of
 * entries to wait for. onAdState and onAdRange add at most one entry per ad object and then try to
 * flush, either at once or after three seconds on a background task. A flush needs the group to
 * still be registered and to hold its expected count, and it unregisters the group. Failed
 * requests bypass groups and are logged directly.
 */
package com.ximalaya.ting.android.adsdk.aggregationsdk.report.state;

import android.text.TextUtils;
import android.util.Log;

import com.ximalaya.ting.android.adsdk.XmAdSdk;
import com.ximalaya.ting.android.adsdk.adapter.base.listener.AdEventListener;
import com.ximalaya.ting.android.adsdk.aggregationsdk.report.AdLogHelper;
import com.ximalaya.ting.android.adsdk.base.log.Logger2;
import com.ximalaya.ting.android.adsdk.base.util.AdCommonUtils;
import com.ximalaya.ting.android.adsdk.bridge.importsdk.IXmLogger;
import com.ximalaya.ting.android.adsdk.bridge.task.TaskManager;
import com.ximalaya.ting.android.adsdk.helper.AdErrorChecker;
import com.ximalaya.ting.android.adsdk.model.AdResponse;
import com.ximalaya.ting.android.adsdk.model.FeedAd;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class RequestStateStrategy extends AdLogHelper implements AdEventListener {
    /**
     * Open groups by responseId. It is a concurrent map because delayed flushes remove entries
     * from a background task.
     */
    final Map<Long, RequestGroup> states = new ConcurrentHashMap<>();

    @Override
    public final void onAdState(FeedAd ad, boolean isComplete, boolean fillAd) {
        if (ad == null) {
            return;
        }
        int status = StatusCodes.STATUS_REQUESTED;
        if (isComplete) {
            status = StatusCodes.STATUS_CALLBACK;
            // A completed callback replaces the response's group with a fresh one that expects one
            // entry and is timed from now. The callback entry added next therefore lets it flush
            // immediately.
            states.put(ad.responseId, new RequestGroup(ad.responseId, 1, System.currentTimeMillis()));
        } else if (fillAd) {
            status = StatusCodes.STATUS_REQUEST_BACK;
        }
        updateState(ad, status, 0, false);
    }

    @Override
    public final void onAdRequestFailed(long startTime, String slotId) {
        // A placeholder ad carries the fake ad id and the slot, so the failure serialises like any
        // other entry.
        final FeedAd ad = new FeedAd();
        ad.adId = StatusCodes.FAKE_AD_ID;
        if (slotId != null) {
            try {
                // A slot id that is not a number leaves positionId at its default, and the slot
                // string is still logged.
                ad.positionId = Integer.parseInt(slotId);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        ad.slotId = slotId;
        ad.adType = 0;
        // useTime is the time elapsed since startTime.
        final StateEntry stateEntry = new StateEntry(System.currentTimeMillis() - startTime, StatusCodes.ERROR_CODE_5001, ad);
        String s = StateRecordFacade.toJson(new ArrayList<StateEntry>() {
            {
                add(stateEntry);
            }
        });
        // Skipped when toJson returns null.
        if (!TextUtils.isEmpty(s)) {
            final IXmLogger logger = AdLogHelper.createBaseLogger("adMaterialStatus");
            logger.put("positionId", slotId);
            logger.put("data", s);
            logger.put("slotId", slotId);
            AdLogHelper.sendLog(logger);
        }
    }

    @Override
    public final void onAdProgress(FeedAd ad, int status) {
        onAdRange(ad, status, 0);
    }

    @Override
    public final void onAdRange(FeedAd ad, int status, int backStatus) {
        updateState(ad, status, backStatus, true);
    }

    @Override
    public final void onAdEvent(long startTime, AdResponse adResponse, boolean isGroupAd) {
        if (adResponse != null && !AdCommonUtils.isCollectionEmpty(adResponse.slotAds) &&
                !AdCommonUtils.isCollectionEmpty(adResponse.slotAds.get(0).ads)) {
            List<FeedAd> feedAds = adResponse.slotAds.get(0).ads;
            // Expected count: if the first ad has an ad type, every typed ad is counted. For
            // example, three ads of which the first and one other are typed give 2. Otherwise a
            // single entry is awaited.
            int count = 1;
            if (!AdCommonUtils.isCollectionEmpty(adResponse.slotAds.get(0).ads)) {
                if (AdErrorChecker.hasAdType(feedAds.get(0))) {
                    count = 0;
                    for (FeedAd ad : feedAds) {
                        if (AdErrorChecker.hasAdType(ad)) {
                            count++;
                        }
                    }
                }
                states.put(adResponse.responseId, new RequestGroup(adResponse.responseId, count, startTime));
            }
        }
    }

    private void updateState(FeedAd _ad, int status, int backStatus, boolean delayed) {
        if (XmAdSdk.InstanceHolder.getInstance().isDebug()) {
            Logger2.log("RequestStateRecordStrategy.updateState   " + _ad + "   " + delayed + "   " + Log.getStackTraceString(new Throwable()));
        }
        final FeedAd ad = _ad;
        // With no registered group the update is dropped, and only non-preview ads log an error
        // about it.
        final RequestGroup group = states.get(_ad.responseId);
        if (group != null) {
            List<StateEntry> entries = group.entries;
            boolean contains = false;
            for (StateEntry entry : entries) {
                // Matching is by object identity, so two distinct FeedAd objects with the same id
                // each get an entry.
                if (entry != null && entry.ad == ad) {
                    contains = true;
                    break;
                }
            }
            if (!contains) {
                // useTime counts from the group's start time. For example, a start of 5000 and an
                // update at 5400 give 400.
                final StateEntry stateEntry = new StateEntry(System.currentTimeMillis() - group.startTime, status, ad);
                stateEntry.backStatus = backStatus;
                entries.add(stateEntry);
            }

            Runnable runnable = new Runnable() {
                @Override
                public final void run() {
                    flushGroup(RequestStateStrategy.this, ad, group);
                }
            };
            // Range and progress updates wait 3 s so that more entries can arrive before the count
            // check. A group still short of its count is not logged by that task.
            if (delayed) {
                TaskManager.getInstance().postBackgroundDelay(runnable, 3000L);
            } else {
                runnable.run();
            }
            return;
        }
        if (!_ad.previewAd) {
            Logger2.error("XMADLOG", "此responseId没有获取到相关的状态,确认下是否在请求的时候添加了onAdRequestBack");
        }
    }

    private void flushGroup(FeedAd ad, RequestGroup group) {
        // Returns if the group is empty, no longer registered, or short of its expected count; a
        // count of 2 with one entry waits.
        if (group == null ||
                AdCommonUtils.isCollectionEmpty(group.entries) ||
                !states.containsKey(ad.responseId) ||
                group.count > group.entries.size()) {
            return;
        }
        states.remove(ad.responseId);
        String s = StateRecordFacade.toJson(group.entries);
        final IXmLogger logger = AdLogHelper.createBaseLogger("adMaterialStatus");
        logger.put("positionName", ad.positionName);
        logger.put("positionId", ad.getShowTimeText());
        logger.put("responseId", ad.responseId + "");
        logger.put("slotId", ad.slotId + "");
        logger.put("data", s);
        AdLogHelper.sendLog(logger);
    }

    /**
     * Applies the same checks and logging as the instance flushGroup, and is reached from the
     * runnable built in updateState.
     */
    private static void flushGroup(RequestStateStrategy _this, FeedAd ad, RequestGroup group) {
        if (group == null ||
                AdCommonUtils.isCollectionEmpty(group.entries) ||
                !_this.states.containsKey(ad.responseId) ||
                group.count > group.entries.size()) {
            return;
        }
        // Removing the group before logging makes any later scheduled flush for this response
        // return without sending.
        _this.states.remove(ad.responseId);
        String s = StateRecordFacade.toJson(group.entries);
        final IXmLogger logger = AdLogHelper.createBaseLogger("adMaterialStatus");
        logger.put("positionName", ad.positionName);
        logger.put("positionId", ad.getShowTimeText());
        logger.put("responseId", ad.responseId + "");
        logger.put("slotId", ad.slotId + "");
        logger.put("data", s);
        AdLogHelper.sendLog(logger);
    }
}
