/*
 * Carries an ad request's settings, built with the nested Builder. Builder setters return the
 * builder so calls can be chained, and build copies all six fields into a new instance. Unset
 * fields default to an empty fromId, zero sizes and count, a null adId and false for the theme.
 */
package com.smart.system.advertisement;

import android.view.ViewGroup;

public class AdPosition {
    /**
     * These alias the LayoutParams WRAP_CONTENT and MATCH_PARENT values, so callers can pass them
     * as sizes.
     */
    public static final int AUTO_HEIGHT = ViewGroup.LayoutParams.WRAP_CONTENT;
    public static final int FULL_WIDTH = ViewGroup.LayoutParams.MATCH_PARENT;
    private String adId;
    private String fromId = "";
    private int width;
    private int height;
    private int adCount;

    private boolean isBlackTheme;

    public String getFromId() {
        return this.fromId;
    }

    public int getHeight() {
        return this.height;
    }

    public int getWidth() {
        return this.width;
    }

    /**
     * Private, so instances come only from Builder.build.
     */
    private AdPosition(Builder builder) {
        this.adId = builder.adId;
        this.fromId = builder.fromId;
        this.width = builder.width;
        this.height = builder.height;
        this.adCount = builder.adCount;
        this.isBlackTheme = builder.isBlackTheme;
    }

    public static class Builder {
        private String fromId = "";
        private int width = 0;
        private int height = 0;
        private String adId;
        private int adCount;
        private boolean isBlackTheme;

        public Builder() {
        }

        /**
         * Each call creates a new instance from the builder's current values, so one builder can
         * produce several positions.
         */
        public AdPosition build() {
            return new AdPosition(this);
        }

        public Builder isBlackTheme(boolean isBlackTheme) {
            this.isBlackTheme = isBlackTheme;
            return this;
        }

        public Builder setAdCount(int adCount) {
            this.adCount = adCount;
            return this;
        }

        public Builder setAdId(String adId) {
            this.adId = adId;
            return this;
        }

        /**
         * Passing null replaces the empty-string default with null.
         */
        public Builder setFromId(String fromId) {
            this.fromId = fromId;
            return this;
        }

        public Builder setHeight(int height) {
            this.height = height;
            return this;
        }

        public Builder setWidth(int width) {
            this.width = width;
            return this;
        }
    }


}
