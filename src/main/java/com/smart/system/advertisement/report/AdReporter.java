/*
 * Builds the value list for each ad event and passes it to StatisticsAgent under one of the event
 * ids below; report asks UploadStatisticsManager to send what has been stored. Every list starts
 * with the same four values and then the event's own values, so the argument order in each method
 * is the value order StatisticsAgent receives. The only shared state is sShowStart, written by
 * markShowStart and read by reportClose.
 */
package com.smart.system.advertisement.report;

import android.content.Context;

import com.smart.system.advertisement.config.AdConfigData;
import com.smart.system.advertisement.statistics.StatisticsAgent;
import com.smart.system.advertisement.statistics.UploadStatisticsManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Records each ad event through StatisticsAgent. Every event carries the position's ad id, the
 * source's partner name and position id, and the app's position id (fromId); some add more values.
 */
public final class AdReporter {
    /**
     * Each public report method records under exactly one of these ids.
     */
    public static final int EVENT_REQUEST = 1;
    public static final int EVENT_LOAD_RESULT = 2;
    public static final int EVENT_EXPOSURE = 3;
    public static final int EVENT_CLICK = 4;
    public static final int EVENT_CLOSE = 5;
    public static final int EVENT_DOWNLOAD = 6;
    public static final int EVENT_VIDEO = 7;
    public static final int EVENT_DISLIKE = 8;

    /**
     * Wall-clock ms of the latest markShowStart, 0 before the first; a close does not reset it, so
     * each close measures from the latest mark.
     */
    private static long sShowStart;

    private AdReporter() {
    }

    /**
     * A null context drops the event silently. The first four values are adId, partnerName,
     * partnerPosId and fromId; with no config the first three are "", and a null fromId or
     * partnerName becomes "null" through String.valueOf.
     */
    private static void event(Context context, int eventId, AdConfigData config, String fromId, String... extra) {
        if (context == null) {
            return;
        }
        List<String> values = new ArrayList<>();
        values.add(config == null ? "" : String.valueOf(config.adId));
        values.add(config == null ? "" : String.valueOf(config.partnerName));
        values.add(config == null ? "" : String.valueOf(config.partnerPosId));
        values.add(String.valueOf(fromId));
        values.addAll(Arrays.asList(extra));
        StatisticsAgent.onEvent(context, eventId, values);
    }

    /** type: 1 preload, 2 prefetch, 3 a request for display. */
    public static void reportRequest(Context context, AdConfigData config, String fromId, int type) {
        // For example, a display request gives [adId, partnerName, partnerPosId, fromId, "3"].
        event(context, EVENT_REQUEST, config, fromId, String.valueOf(type));
    }

    public static void reportLoadResult(Context context, AdConfigData config, String fromId, boolean success, Object code, String msg, long cost) {
        // The short form records a load that is not into the cache, with type 3.
        reportLoadResult(context, config, fromId, success, code, msg, cost, false, 3);
    }

    /** cp: the content provider the own SDK names for the loaded ad. */
    public static void reportLoadResult(Context context, AdConfigData config, String fromId, boolean success, Object code, String msg, long cost, String cp) {
        // This form always writes fromCache "0" and type "3", and it adds cp as an eleventh value,
        // one more than the other load-result forms.
        event(context, EVENT_LOAD_RESULT, config, fromId, success ? "1" : "0", String.valueOf(code), String.valueOf(msg), String.valueOf(cost), "0", "3", String.valueOf(cp));
    }

    /** fromCache and type tell a load into the cache (type 1 preload, 2 refill) from a shown one. */
    public static void reportLoadResult(Context context, AdConfigData config, String fromId, boolean success, Object code, String msg, long cost,
                                        boolean fromCache, int type) {
        // success becomes "1" or "0", and code may be any object turned into text; for example, an
        // int 0 becomes "0".
        event(context, EVENT_LOAD_RESULT, config, fromId, success ? "1" : "0", String.valueOf(code), String.valueOf(msg), String.valueOf(cost),
                fromCache ? "1" : "0", String.valueOf(type));
    }

    public static void reportExposure(Context context, AdConfigData config, String fromId) {
        event(context, EVENT_EXPOSURE, config, fromId);
    }

    public static void reportClick(Context context, AdConfigData config, String fromId) {
        event(context, EVENT_CLICK, config, fromId);
    }

    public static void reportClose(Context context, AdConfigData config, String fromId) {
        // Records reason 0 when the caller gives none.
        reportClose(context, config, fromId, 0);
    }

    /** reason: how the ad was closed, as the provider counts it; with the time since markShowStart. */
    public static void reportClose(Context context, AdConfigData config, String fromId, int reason) {
        // For example, a mark at t and a close at t + 5,000 ms records "5000"; with no mark yet it
        // records 0.
        long shown = sShowStart == 0 ? 0 : System.currentTimeMillis() - sShowStart;
        event(context, EVENT_CLOSE, config, fromId, String.valueOf(reason), String.valueOf(shown));
    }

    /** Marks the time a full-screen ad (splash, reward) starts showing. */
    public static void markShowStart() {
        sShowStart = System.currentTimeMillis();
    }

    public static void reportDislike(Context context, AdConfigData config, String fromId) {
        event(context, EVENT_DISLIKE, config, fromId);
    }

    public static void reportDownload(Context context, AdConfigData config, String fromId, int state, String appName) {
        event(context, EVENT_DOWNLOAD, config, fromId, String.valueOf(state), String.valueOf(appName));
    }

    public static void reportVideo(Context context, AdConfigData config, String fromId, int state) {
        // Play time is 0 when not given.
        reportVideo(context, config, fromId, state, 0);
    }

    public static void reportVideo(Context context, AdConfigData config, String fromId, int state, long playTime) {
        event(context, EVENT_VIDEO, config, fromId, String.valueOf(state), String.valueOf(playTime));
    }

    /** Uploads what has been recorded, when the upload conditions hold. */
    public static void report(Context context) {
        UploadStatisticsManager.getInstance(context).uploadIfNeeded();
    }
}
