/*
 * Holds a list of trace spans and converts it to and from a JSON object whose single "events"
 * array carries the serialized spans.
 */
package com.ximalaya.ting.android.adsdk.trace.span;

import androidx.annotation.CallSuper;

import com.ximalaya.ting.android.adsdk.base.JsonSerializable;
import com.ximalaya.ting.android.adsdk.base.util.AdCommonUtils;

import java.util.List;

import org.json.JSONObject;

public final class SpanBatch implements JsonSerializable {
    public List<TraceSpan> events;

    @Override
    @CallSuper
    public final void fromJSON(JSONObject json) throws Exception {
        // A missing "events" key gives null from optJSONArray, which is passed to jsonToObjects
        // unchanged.
        events = AdCommonUtils.jsonToObjects(json.optJSONArray("events"), TraceSpan.class);
    }

    @Override
    @CallSuper
    public final JSONObject toJSON() throws Exception {
        JSONObject json = new JSONObject();
        json.put("events", AdCommonUtils.toJsonArray(events));
        return json;
    }
}
