// Stand-in for the JD ad SDK (com.jd.ad.sdk): no ad network; see stubs.ads.StandInAd.
package com.jd.ad.sdk.model;

/** What a native load asks for: the placement and the image size in dp. */
public class JadNativeSlot {
    private final String placementId;
    private final float imageWidth;
    private final float imageHeight;
    private final boolean supportDeepLink;

    private JadNativeSlot(Builder b) {
        placementId = b.placementId;
        imageWidth = b.imageWidth;
        imageHeight = b.imageHeight;
        supportDeepLink = b.supportDeepLink;
    }

    public String getPlacementId() {
        return placementId;
    }

    public static class Builder {
        private String placementId;
        private float imageWidth;
        private float imageHeight;
        private boolean supportDeepLink;

        public Builder setPlacementId(String placementId) {
            this.placementId = placementId;
            return this;
        }

        public Builder setImageSize(float width, float height) {
            this.imageWidth = width;
            this.imageHeight = height;
            return this;
        }

        public Builder setSupportDeepLink(boolean support) {
            this.supportDeepLink = support;
            return this;
        }

        public JadNativeSlot build() {
            return new JadNativeSlot(this);
        }
    }
}
