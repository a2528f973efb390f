/*
 * Filled only through AdRequestBuilder, whose setters write straight into a single AdRequest and
 * return the builder for chaining; build hands out that same instance. After build, only the
 * display and load listeners can still be changed. Up to three listener kinds may be set, and
 * AdProvider notifies each one that is non-null.
 */
package com.smart.system.advertisement;

import com.smart.system.advertisement.config.AdConfigData;

/**
 * One ad request as a provider sees it: the source's config, the app's position id, the asked
 * size and count, and the listener that hears the result.
 */
public class AdRequest {
    private AdConfigData adConfigData;
    private String posId;
    private AdPosition adPosition;
    /**
     * Defaults to one ad when the builder sets no count; AdProvider raises anything below 1 to 1
     * when it loads.
     */
    private int count = 1;
    private JJAdManager.AdDisplayListener displayListener;
    private JJAdManager.AdLoadListener loadListener;
    private JJAdManager.DrawAdEventListener drawListener;

    public AdConfigData getAdConfigData() {
        return adConfigData;
    }

    public String getPosId() {
        return posId;
    }

    public AdPosition getAdPosition() {
        return adPosition;
    }

    public int getCount() {
        return count;
    }

    public JJAdManager.AdDisplayListener getDisplayListener() {
        return displayListener;
    }

    public void setDisplayListener(JJAdManager.AdDisplayListener displayListener) {
        this.displayListener = displayListener;
    }

    public JJAdManager.AdLoadListener getLoadListener() {
        return loadListener;
    }

    public void setLoadListener(JJAdManager.AdLoadListener loadListener) {
        this.loadListener = loadListener;
    }

    public JJAdManager.DrawAdEventListener getDrawListener() {
        return drawListener;
    }

    public static class AdRequestBuilder {
        /**
         * Each builder owns one request: calling build twice returns the same object, and later
         * setter calls still change it.
         */
        private final AdRequest request = new AdRequest();

        public AdRequestBuilder setAdConfigData(AdConfigData adConfigData) {
            request.adConfigData = adConfigData;
            return this;
        }

        public AdRequestBuilder setPosId(String posId) {
            request.posId = posId;
            return this;
        }

        public AdRequestBuilder setAdPosition(AdPosition adPosition) {
            request.adPosition = adPosition;
            return this;
        }

        /**
         * Stored as given; no lower bound is applied here.
         */
        public AdRequestBuilder setCount(int count) {
            request.count = count;
            return this;
        }

        public AdRequestBuilder setDisplayListener(JJAdManager.AdDisplayListener listener) {
            request.displayListener = listener;
            return this;
        }

        public AdRequestBuilder setLoadListener(JJAdManager.AdLoadListener listener) {
            request.loadListener = listener;
            return this;
        }

        public AdRequestBuilder setDrawListener(JJAdManager.DrawAdEventListener listener) {
            request.drawListener = listener;
            return this;
        }

        public AdRequest build() {
            if (request.adPosition == null) {
                // A missing position becomes one built with width 0 and height 0.
                request.adPosition = new AdPosition.Builder().setWidth(0).setHeight(0).build();
            }
            return request;
        }
    }
}
