package com.ximalaya.ting.android.opensdk.ad;

import androidx.annotation.NonNull;

import com.ximalaya.ting.android.opensdk.player.advertis.XmAdsRecord;

/**
 * Holds the fields of one ad report and turns them into an XmAdsRecord. Instances come from the
 * Builder, whose constructor requires the log type and position name. Fields the builder never
 * sets keep Java defaults: 0 for the ints, false for the flag and null for the keyword array.
 */
public class AdReportModel {

    private String logType;//日志类型

    private String positionName; //广告位名称

    private int categoryId; //频道ID（分类ID）

    private int subcategoryId; //频道二级ID（子分类ID）

    private int[] keywordId;

    private int showPlace;

    private int showType; //广告类型

    private int frames;

    private int position;//广告位

    private int sourceType;//广告来源

    private boolean isProductManagerStyle;

    public static Builder newBuilder(@NonNull String logType, @NonNull String positionName) {
        return new Builder(logType, positionName);
    }

    /**
     * Builds a fresh record on each call. Only log type, position name, show type, category,
     * frames, subcategory, the first keyword id and the position go into it. The showPlace field,
     * sourceType and isProductManagerStyle are not copied, so changing them here has no effect on
     * the record. With a null or empty keyword array, the record's keyword id is left as the
     * record itself sets it.
     */
    public XmAdsRecord createAdCollectData() {
        XmAdsRecord adsRecord = new XmAdsRecord();
        adsRecord.setLogType(getLogType());
        adsRecord.setPositionName(getPositionName());
        adsRecord.setShowType(getShowType());
        adsRecord.setCategoryId(getCategoryId());
        adsRecord.setFrames(getFrames());
        adsRecord.setSubcategoryId(getSubcategoryId());
        // only the first keyword id is reported
        if (getKeywordId() != null && getKeywordId().length > 0)
            adsRecord.setKeywordId(getKeywordId()[0]);
        // the record's show place is taken from the position
        adsRecord.setShowPlace(getPosition());
        return adsRecord;
    }

    public int getCategoryId() {
        return categoryId;
    }

    public int getFrames() {
        return frames;
    }

    public int[] getKeywordId() {
        return keywordId;
    }

    public String getLogType() {
        return logType;
    }

    public int getPosition() {
        return position;
    }

    public String getPositionName() {
        return positionName;
    }

    public int getShowPlace() {
        return showPlace;
    }

    public int getShowType() {
        return showType;
    }

    public int getSourceType() {
        return sourceType;
    }

    public int getSubcategoryId() {
        return subcategoryId;
    }

    public boolean isProductManagerStyle() {
        return isProductManagerStyle;
    }

    public void setCategoryId(int categoryId) {
        this.categoryId = categoryId;
    }

    public void setFrames(int frames) {
        this.frames = frames;
    }

    /**
     * Stores the caller's array itself, not a copy, so later writes to that array change what
     * createAdCollectData reports.
     */
    public void setKeywordId(int[] keywordId) {
        this.keywordId = keywordId;
    }

    public void setLogType(String logType) {
        this.logType = logType;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public void setPositionName(String positionName) {
        this.positionName = positionName;
    }

    public void setProductManagerStyle(boolean productManagerStyle) {
        isProductManagerStyle = productManagerStyle;
    }

    public void setShowPlace(int showPlace) {
        this.showPlace = showPlace;
    }

    public void setShowType(int showType) {
        this.showType = showType;
    }

    public void setSourceType(int sourceType) {
        this.sourceType = sourceType;
    }

    public void setSubcategoryId(int subcategoryId) {
        this.subcategoryId = subcategoryId;
    }

    /**
     * Copies every builder field through the public setters. Because keywordId is copied by
     * reference, all models built from one builder share the same array.
     */
    private AdReportModel(Builder builder) {
        setLogType(builder.logType);
        setPositionName(builder.positionName);
        setCategoryId(builder.categoryId);
        setSubcategoryId(builder.subcategoryId);
        setKeywordId(builder.keywordId);
        setShowPlace(builder.showPlace);
        setShowType(builder.showType);
        setFrames(builder.frames);
        setPosition(builder.position);
        setSourceType(builder.sourceType);
        setProductManagerStyle(builder.isProductManagerStyle);
    }

    /**
     * {@code AdReportModel} builder static inner class.
     */
    public static final class Builder {
        /**
         * The builder starts with the two required strings and Java defaults for everything else.
         */
        private String logType;

        private String positionName;

        private int categoryId;

        private int subcategoryId;

        private int[] keywordId;

        private int showPlace;

        private int showType;

        private int frames;

        private int position;

        private int sourceType;

        private boolean isProductManagerStyle;

        public Builder(@NonNull String logType, @NonNull String positionName) {
            this.logType = logType;
            this.positionName = positionName;
        }

        /**
         * Returns a {@code AdReportModel} built from the parameters previously set.
         *
         * @return a {@code AdReportModel} built with parameters of this
         * {@code AdReportModel.Builder}
         */
        public AdReportModel build() {
            // Each call returns a new model from the current builder state. One builder can be
            // changed and built again, and models built earlier keep their own copied values,
            // except the shared keyword array.
            return new AdReportModel(this);
        }

        /**
         * Sets the {@code categoryId} and returns a reference to this Builder so that the methods can be chained together.
         * 频道ID（分类ID）
         *
         * @param val the {@code categoryId} to set
         * @return a reference to this Builder
         */
        public Builder categoryId(int val) {
            categoryId = val;
            return this;
        }

        /**
         * Sets the {@code frames} and returns a reference to this Builder so that the methods can be chained together.
         *
         * @param val the {@code frames} to set
         * @return a reference to this Builder
         */
        public Builder frames(int val) {
            frames = val;
            return this;
        }

        /**
         * Sets the {@code isProductManagerStyle} and returns a reference to this Builder so that the methods can be chained together.
         *
         * @param val the {@code isProductManagerStyle} to set
         * @return a reference to this Builder
         */
        public Builder isProductManagerStyle(boolean val) {
            isProductManagerStyle = val;
            return this;
        }

        /**
         * Sets the {@code keywordId} and returns a reference to this Builder so that the methods can be chained together.
         *
         * @param val the {@code keywordId} to set
         * @return a reference to this Builder
         */
        public Builder keywordId(int[] val) {
            // Keeps the reference as given. Only element 0 is used when the record is created.
            keywordId = val;
            return this;
        }

        /**
         * Sets the {@code logType} and returns a reference to this Builder so that the methods can be chained together.
         *
         * @param val 日志类型
         * @return a reference to this Builder
         */
        public Builder logType(String val) {
            logType = val;
            return this;
        }

        /**
         * This value is what createAdCollectData writes as the record's show place.
         */
        public Builder position(int val) {
            position = val;
            return this;
        }


        /**
         * Sets the {@code positionName} and returns a reference to this Builder so that the methods can be chained together.
         *
         * @param val the {@code positionName} to set
         * @return a reference to this Builder
         */
        public Builder positionName(String val) {
            positionName = val;
            return this;
        }

        /**
         * Sets the {@code showPlace} and returns a reference to this Builder so that the methods can be chained together.
         *
         * @param val the {@code showPlace} to set
         * @return a reference to this Builder
         */
        public Builder showPlace(int val) {
            // This value is kept on the model but never reaches the XmAdsRecord. The record's show
            // place comes from position(...) instead.
            showPlace = val;
            return this;
        }

        /**
         * Sets the {@code showType} and returns a reference to this Builder so that the methods can be chained together.
         * 广告类型
         *
         * @param val the {@code showType} to set
         * @return a reference to this Builder
         */
        public Builder showType(int val) {
            showType = val;
            return this;
        }

        /**
         * Sets the {@code subcategoryId} and returns a reference to this Builder so that the methods can be chained together.
         * 频道二级ID（子分类ID）
         *
         * @param val the {@code subcategoryId} to set
         * @return a reference to this Builder
         */
        public Builder subcategoryId(int val) {
            subcategoryId = val;
            return this;
        }
    }
}
