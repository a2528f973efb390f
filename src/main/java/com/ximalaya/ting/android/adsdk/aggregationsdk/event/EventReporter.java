/*
 * Sends a collection of ad display records to the behaviour endpoint in a single gzip POST. Each
 * record becomes a TraceSpan of type "AD" that carries the record itself as its props and gets a
 * timestamp. The spans go into one SpanBatch, which is serialized to JSON and passed as the "body"
 * parameter.
 */
package com.ximalaya.ting.android.adsdk.aggregationsdk.event;

import com.ximalaya.ting.android.adsdk.base.http.ApiClient;
import com.ximalaya.ting.android.adsdk.base.util.AdCommonUtils;
import com.ximalaya.ting.android.adsdk.config.model.AdDisplayInfo;
import com.ximalaya.ting.android.adsdk.config.model.AdLogInfo;
import com.ximalaya.ting.android.adsdk.trace.span.SpanBatch;
import com.ximalaya.ting.android.adsdk.trace.span.TraceSpan;
import com.ximalaya.ting.android.adsdk.net.ApiUrls;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;

/**
 * Description: 实时上报广告事件
 */
public final class EventReporter {

    public static void report(Collection<AdDisplayInfo> en){
        // An empty collection returns early, so no empty batch is posted.
        if (AdCommonUtils.isCollectionEmpty(en)) {
            return;
        }
        List<TraceSpan> spans = new ArrayList<>();
        for (AdLogInfo des : en) {
            TraceSpan span = new TraceSpan();
            span.type = "AD";
            span.props = des;
            // A null element fails this test and falls to the else branch, which stamps it with
            // the current time.
            if (des instanceof AdDisplayInfo) {
                long time = ((AdDisplayInfo) des).recordTime;
                // A recordTime of 0 or less counts as not recorded. For example, recordTime 0
                // gives the current time, while recordTime 1500 keeps 1500.
                if (time > 0) {
                    span.ts = time;
                } else {
                    span.ts = System.currentTimeMillis();
                }
            }else {
                span.ts = System.currentTimeMillis();
            }
            spans.add(span);
        }
        SpanBatch batch = new SpanBatch();
        batch.events = spans;
        // Failures while building the URL, serializing or dispatching are caught and printed, so
        // the method never throws to its caller and the batch is simply dropped.
        try {
            String url = ApiUrls.getInstance().getBehaviorUrl() + "api/v1/adRealTime";
            String params = batch.toJSON().toString();
            HashMap<String, String> map = new HashMap<>();
            map.put("body", params);
            ApiClient.getInstance().dispatchRequest(
                    url, map, null, null, null, "post_gzip");
        }catch (Exception e){
            e.printStackTrace();
        }
    }
}
