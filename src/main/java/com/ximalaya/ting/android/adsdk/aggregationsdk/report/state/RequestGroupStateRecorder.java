/*
 * Collects material-status entries for group-ad responses, bucketed by each ad's curAdIndex, and
 * logs each bucket as one adMaterialStatus record. onAdEvent records the response's start time and
 * drops all pending buckets. onAdState and onAdRange then add entries timed against that start. A
 * delayed task on the UI thread removes a bucket and sends it. One process-wide instance is
 * reached through InstanceHolder, so every StateRecordFacade shares the same buckets and start
 * times.
 */
package com.ximalaya.ting.android.adsdk.aggregationsdk.report.state;

import android.util.Log;

import com.ximalaya.ting.android.adsdk.adapter.base.listener.AdEventListener;
import com.ximalaya.ting.android.adsdk.aggregationsdk.report.AdLogHelper;
import com.ximalaya.ting.android.adsdk.base.log.Logger2;
import com.ximalaya.ting.android.adsdk.bridge.importsdk.IXmLogger;
import com.ximalaya.ting.android.adsdk.bridge.task.TaskManager;
import com.ximalaya.ting.android.adsdk.helper.DebugAssert;
import com.ximalaya.ting.android.adsdk.model.AdResponse;
import com.ximalaya.ting.android.adsdk.model.FeedAd;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class RequestGroupStateRecorder extends AdLogHelper implements AdEventListener {
    public static final class InstanceHolder {
        private static final RequestGroupStateRecorder instance = new RequestGroupStateRecorder();

        private InstanceHolder() {
        }

        public static RequestGroupStateRecorder getInstance() {
            return instance;
        }
    }

    private static RequestGroupStateRecorder getInstance() {
        return InstanceHolder.getInstance();
    }

    /**
     * Pending entries per curAdIndex. A bucket disappears when it is flushed or when the next
     * response clears the map.
     */
    private Map<Integer, List<StateEntry>> groupedEntries = new HashMap<>();

    /**
     * Start time per responseId, used as the zero point for each entry's useTime. recordState
     * expects onAdEvent to have stored it first.
     */
    private Map<Long, Long> responseTimes = new HashMap<>();

    private void flushGroup(FeedAd ad, int index) {
        // The bucket is removed before logging, so a second scheduled flush for the same index
        // finds nothing and sends no duplicate record.
        final List<StateEntry> group = groupedEntries.remove(index);
        if (group == null) {
            return;
        }
        final String s = StateRecordFacade.toJson(group);

        final IXmLogger logger = AdLogHelper.createBaseLogger("adMaterialStatus");
        logger.put("positionName", ad.positionName);
        logger.put("positionId", ad.getShowTimeText());
        logger.put("responseId", ad.responseId + "");
        logger.put("slotId", ad.slotId + "");
        logger.put("data", s);

        AdLogHelper.sendLog(logger);
    }

    private RequestGroupStateRecorder() {
    }

    @Override
    public final void onAdEvent(long startTime, AdResponse adResponse, boolean isGroupAd) {
        // Clearing here discards any bucket whose delayed flush has not yet fired.
        groupedEntries.clear();
        if (adResponse != null) {
            responseTimes.put(adResponse.responseId, startTime);
        }
    }

    @Override
    public final void onAdState(FeedAd ad, boolean isComplete, boolean fillAd) {
        if (ad == null) {
            return;
        }
        recordState(ad, 1, 0, true);
    }

    /**
     * Adds at most one entry per ad id within an index group. When delayFlush is true, the group flush
     * is scheduled 1.5 s later on the UI thread.
     */
    private void recordState(FeedAd advertis, int status, int backStatus, boolean delayFlush) {
        DebugAssert.checkNotNull(advertis, "advertis 不能为null");
        DebugAssert.checkTrue(advertis.curAdIndex != 0, "广告的CurAdIndex不能为0");
        final int index = advertis.curAdIndex;
        boolean findInGroup = false;
        Logger2.log("RequestGroupStateRecordUtil : index=" + index + "  adStatus=" + status + "    " + advertis);
        List<StateEntry> group = groupedEntries.get(index);
        if (group != null) {
            for (StateEntry entry : group) {
                // Entries are matched by ad id within the bucket. A later status for an ad already
                // present is dropped, so the first recorded status is the one logged.
                if (entry != null && entry.adId == advertis.getAdid()) {
                    findInGroup = true;
                    break;
                }
            }
        } else {
            group = new ArrayList<>();
            groupedEntries.put(index, group);
        }

        DebugAssert.checkTrue(responseTimes.containsKey(advertis.responseId), "这里应该包含此responseId的");
        if (!findInGroup) {
            // useTime is milliseconds since the response started. For example, a start of 1000 and
            // a record at 1350 give 350.
            final StateEntry stateEntry = new StateEntry(System.currentTimeMillis() - responseTimes.get(advertis.responseId), status, advertis);
            stateEntry.backStatus = backStatus;
            group.add(stateEntry);
        }

        // Only onAdState asks for a flush here. Range and progress updates just accumulate until
        // that flush or logDelayed fires.
        if (delayFlush) {//需延迟
            TaskManager.getInstance().runOnUiThreadDelay(new Runnable() {
                final FeedAd ad = advertis;
                @Override
                public final void run() {
                    flushGroup(this.ad, index);
                }
            }, 1500);
        }
    }

    @Override
    public final void onAdProgress(FeedAd ad, int status) {
        onAdRange(ad, status, 0);
    }

    @Override
    public final void onAdRange(FeedAd advertis, int status, int backStatus) {
        if (Logger2.enabled) {
            Logger2.log("traceRecord 1 == " + advertis + "     " + Log.getStackTraceString(new Throwable()));
        }
        recordState(advertis, status, backStatus, false);
    }

    public final void logDelayed(FeedAd ad) {
        if (ad == null) {
            return;
        }
        TaskManager.getInstance().runOnUiThreadDelay(new Runnable() {
            @Override
            public final void run() {
                // curAdIndex is read when the task runs, 1.5 s later, not when logDelayed is
                // called.
                flushGroup(ad, ad.curAdIndex);
            }
        }, 1500);
    }

    @Override
    public final void onAdRequestFailed(long startTime, String slotId) {
        // do nothing
    }
}
