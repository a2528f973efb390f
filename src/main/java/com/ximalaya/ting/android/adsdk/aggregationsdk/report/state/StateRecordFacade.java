/*
 * Routes ad lifecycle callbacks to one of two recorders. onAdEvent marks a group-ad response by
 * adding its responseId to a set and forwards it to the shared RequestGroupStateRecorder; other
 * responses go to this instance's RequestStateStrategy. Later per-ad calls pick the recorder by
 * checking that set, so onAdEvent must run for a response before its state updates. Responses
 * whose first slot has no ads are dropped there, so their later updates reach the strategy with no
 * group to join. Request failures always go to the strategy.
 */
package com.ximalaya.ting.android.adsdk.aggregationsdk.report.state;

import com.ximalaya.ting.android.adsdk.adapter.base.listener.AdEventListener;
import com.ximalaya.ting.android.adsdk.base.util.AdCommonUtils;
import com.ximalaya.ting.android.adsdk.model.AdResponse;
import com.ximalaya.ting.android.adsdk.model.FeedAd;

import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class StateRecordFacade implements AdEventListener {

    /**
     * Response ids announced as group ads by onAdEvent.
     */
    private final Set<Long> responseIds = new CopyOnWriteArraySet<>();

    /**
     * Each facade has its own strategy, while the group recorder is one instance shared by all
     * facades.
     */
    private final RequestStateStrategy strategy = new RequestStateStrategy();

    @Override
    public final void onAdState(FeedAd ad, boolean isComplete, boolean fillAd) {
        if (ad == null) {
            return;
        }

        if (responseIds.contains(ad.responseId)) {
            RequestGroupStateRecorder.InstanceHolder.getInstance().onAdState(ad, isComplete, fillAd);
        } else {
            strategy.onAdState(ad, isComplete, fillAd);
        }
    }

    @Override
    public final void onAdRequestFailed(long startTime, String slotId) {
        strategy.onAdRequestFailed(startTime, slotId);
    }

    @Override
    public final void onAdProgress(FeedAd ad, int status) {
        if (ad == null) {
            return;
        }
        if (responseIds.contains(ad.responseId)) {
            RequestGroupStateRecorder.InstanceHolder.getInstance().onAdRange(ad, status, 0);
        } else {
            strategy.onAdRange(ad, status, 0);
        }
    }

    @Override
    public final void onAdRange(FeedAd advertis, int status, int backStatus) {
        if (advertis == null) {
            return;
        }
        if (responseIds.contains(advertis.responseId)) {
            RequestGroupStateRecorder.InstanceHolder.getInstance().onAdRange(advertis, status, backStatus);
        } else {
            strategy.onAdRange(advertis, status, backStatus);
        }
    }

    @Override
    public final void onAdEvent(long startTime, AdResponse adResponse, boolean isGroupAd) {
        if (adResponse == null ||
                AdCommonUtils.isCollectionEmpty(adResponse.slotAds) ||
                AdCommonUtils.isCollectionEmpty(adResponse.slotAds.get(0).ads)) {
            return;
        }
        if (isGroupAd) {
            responseIds.add(adResponse.responseId);
            RequestGroupStateRecorder.InstanceHolder.getInstance().onAdEvent(startTime, adResponse, true);
        } else {
            strategy.onAdEvent(startTime, adResponse, false);
        }
    }

    /**
     * Returns null if JSON building fails. Callers then log a null data field, or in onAdRequestFailed
     * skip the log.
     */
    public static String toJson(List<StateEntry> group) {
        try {
            final JSONArray arr = new JSONArray();
            // Builds one object per entry, in list order, with the six fields below. An empty list
            // gives "[]".
            for (StateEntry entry : group) {
                final JSONObject obj = new JSONObject();
                obj.put("sdkType", entry.sdkType);
                obj.put("adid", entry.adId);
                obj.put("dspPositionId", entry.dspPositionId);
                obj.put("useTime", entry.useTime);
                obj.put("status", entry.status);
                obj.put("backStatus", entry.backStatus);
                arr.put(obj);
            }
            return arr.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }
}
