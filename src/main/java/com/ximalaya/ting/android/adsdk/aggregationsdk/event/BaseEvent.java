/*
 * Plain holder for the tracing identifiers of one reported event: view, parent span, span and
 * trace ids, a sequence number, a timestamp and a type. Its getters and setters are private, so
 * code outside the class cannot read or set these fields through them.
 */
package com.ximalaya.ting.android.adsdk.aggregationsdk.event;

/**
 * Description: 单次上报事件对象
 */
public final class BaseEvent {
    private String viewId;
    private String parentSpanId;
    private int seqId;
    private String spanId;
    private String traceId;
    private long ts;
    private String type;

    /**
     * Joins all seven fields in declaration order. Unset strings print as "null" and unset numbers
     * as 0, so a fresh instance gives "BaseEvent [viewId=null, parentSpanId=null, seqId=0,
     * spanId=null, traceId=null, ts=0, type=null]".
     */
    @Override
    public final String toString() {
        return "BaseEvent [viewId=" + viewId + ", parentSpanId=" + parentSpanId + ", seqId="
                + seqId + ", spanId=" + spanId + ", traceId=" + traceId + ", ts=" + ts + ", type="
                + type  + "]";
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

    private String getType() {
        return type;
    }

    private void setType(String type) {
        this.type = type;
    }

    private void setSeqId(int seqId) {
        this.seqId = seqId;
    }

    private void setTs(long ts) {
        this.ts = ts;
    }
}
