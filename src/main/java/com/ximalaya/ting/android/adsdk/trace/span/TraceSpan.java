/*
 * Holds one trace span for ad logging: trace, span, parent span and view ids, a sequence number, a
 * timestamp, a type and optional AdLogInfo properties. fromJSON and toJSON map these fields to
 * JSON keys of the same names and nest props as a child object. Both are marked @CallSuper, so
 * subclasses that extend the format must call them.
 */
package com.ximalaya.ting.android.adsdk.trace.span;

import androidx.annotation.CallSuper;

import com.ximalaya.ting.android.adsdk.base.JsonSerializable;
import com.ximalaya.ting.android.adsdk.base.util.AdCommonUtils;
import com.ximalaya.ting.android.adsdk.config.model.AdLogInfo;

import org.json.JSONObject;

public class TraceSpan implements JsonSerializable {
    /**
     * Optional; null means the span carries no props object.
     */
    public AdLogInfo props;
    private String parentSpanId;
    private String spanId;
    private String traceId;
    public long ts;
    public String type;
    private String viewId;
    private int seqId;


    public TraceSpan() {
    }

    @Override
    @CallSuper
    public void fromJSON(JSONObject json) throws Exception {
        viewId = AdCommonUtils.optJsonString(json, "viewId");
        parentSpanId = AdCommonUtils.optJsonString(json, "parentSpanId");
        // Missing numeric keys read as 0 through optInt and optLong.
        seqId = json.optInt("seqId");
        spanId = AdCommonUtils.optJsonString(json, "spanId");
        traceId = AdCommonUtils.optJsonString(json, "traceId");
        ts = json.optLong("ts");
        type = AdCommonUtils.optJsonString(json, "type");
        JSONObject jsonObject = json.optJSONObject("props");
        // props is replaced only when the JSON has an object under props; otherwise any existing
        // value is kept.
        if (jsonObject != null) {
            AdLogInfo logInfo = new AdLogInfo();
            logInfo.fromJSON(jsonObject);
            props = logInfo;
        }
    }

    @Override
    @CallSuper
    public JSONObject toJSON() throws Exception {
        JSONObject json = new JSONObject();
        // With Android's org.json, putting a null value removes the key, so unset string fields
        // are left out of the output.
        json.put("viewId", viewId);
        json.put("parentSpanId", parentSpanId);
        json.put("seqId", seqId);
        json.put("spanId", spanId);
        json.put("traceId", traceId);
        json.put("ts", ts);
        json.put("type", type);
        // props is nested only when present, matching fromJSON, which treats it as optional.
        if (props != null) {
            json.put("props", props.toJSON());
        }
        return json;
    }

    private AdLogInfo getProps() {
        return props;
    }

    private void setProps(AdLogInfo props) {
        this.props = props;
    }

    private String getViewId() {
        return viewId;
    }

    private void setViewId(String viewId) {
        this.viewId = viewId;
    }

    private String getParentSpanId() {
        return parentSpanId;
    }

    private void setParentSpanId(String parentSpanId) {
        this.parentSpanId = parentSpanId;
    }

    private int getSeqId() {
        return seqId;
    }

    private void setSeqId(int seqId) {
        this.seqId = seqId;
    }

    private String getSpanId() {
        return spanId;
    }

    private void setSpanId(String spanId) {
        this.spanId = spanId;
    }

    private String getTraceId() {
        return traceId;
    }

    private void setTraceId(String traceId) {
        this.traceId = traceId;
    }

    private long getTs() {
        return ts;
    }

    private void setTs(long ts) {
        this.ts = ts;
    }

    private String getType() {
        return type;
    }

    private void setType(String type) {
        this.type = type;
    }
}
