/*
 * Holds the type, mode, status, timestamp and FeedAd of one report as a value object filled from a
 * nested Builder. Every member, including newBuilder(), build() and all accessors, is private. So
 * only code inside ReportParams and its Builder can create or read an instance. The constructor
 * copies each Builder field once, and the setters on ReportParams can change them afterwards.
 */
package com.ximalaya.ting.android.adsdk.aggregationsdk.report;

import com.ximalaya.ting.android.adsdk.model.FeedAd;

public final class ReportParams {

    /**
     * The -1 default is overwritten by the constructor with builder.type, which is 0 unless
     * setType was called on the builder.
     */
    private int type = -1;
    private int mode;
    private int status;
    private long timestamp;
    private FeedAd adModel;

    private static Builder newBuilder() {
        return new Builder();
    }

    private FeedAd getAdModel() {
        return adModel;
    }

    private long getTimestamp() {
        return timestamp;
    }

    /**
     * The instance takes the builder's values at this moment; later builder setter calls do not
     * change it.
     */
    private ReportParams(Builder builder) {
        timestamp = builder.timestamp;
        adModel = builder.adModel;
        type = builder.type;
        mode = builder.mode;
        status = builder.status;
    }

    private void setAdModel(FeedAd adModel) {
        this.adModel = adModel;
    }

    private void setMode(int mode) {
        this.mode = mode;
    }

    private void setStatus(int status) {
        this.status = status;
    }

    private void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    private void setType(int type) {
        this.type = type;
    }

    private int getType() {
        return this.type;
    }

    private int getMode() {
        return mode;
    }

    private int getStatus() {
        return status;
    }

    /**
     * Each setter returns the same builder, so calls can be chained before build().
     */
    public final static class Builder {
        private int flags;
        long timestamp;
        int type;
        int mode;
        int status;
        FeedAd adModel;

        private Builder() {

        }

        private Builder setFlags(int flags) {
            this.flags = flags;
            return this;
        }

        private Builder setMode(int mode) {
            this.mode = mode;
            return this;
        }

        private Builder setType(int type) {
            this.type = type;
            return this;
        }

        private Builder setStatus(int status) {
            this.status = status;
            return this;
        }

        private Builder setAdModel(FeedAd adModel) {
            this.adModel = adModel;
            return this;
        }

        private Builder setTimestamp(long timestamp) {
            this.timestamp = timestamp;
            return this;
        }

        private ReportParams build() {
            return new ReportParams(this);
        }

    }

}
