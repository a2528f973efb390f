// Stand-in for the JD ad SDK (com.jd.ad.sdk): no ad network; see stubs.ads.StandInAd.
package com.jd.ad.sdk.work;

/** What a template load asks for: the placement, the size in dp and whether the close control is hidden. */
public class JadPlacementParams {
    private final String placementId;
    private final float width;
    private final float height;
    private final boolean closeHide;
    private final boolean supportDeepLink;

    private JadPlacementParams(Builder b) {
        placementId = b.placementId;
        width = b.width;
        height = b.height;
        closeHide = b.closeHide;
        supportDeepLink = b.supportDeepLink;
    }

    public String getPlacementId() {
        return placementId;
    }

    public float getWidth() {
        return width;
    }

    public float getHeight() {
        return height;
    }

    public boolean isCloseHide() {
        return closeHide;
    }

    public static class Builder {
        private String placementId;
        private float width;
        private float height;
        private boolean closeHide;
        private boolean supportDeepLink;

        public Builder setPlacementId(String placementId) {
            this.placementId = placementId;
            return this;
        }

        public Builder setSize(float width, float height) {
            this.width = width;
            this.height = height;
            return this;
        }

        public Builder setCloseHide(boolean hide) {
            this.closeHide = hide;
            return this;
        }

        public Builder setSupportDeepLink(boolean support) {
            this.supportDeepLink = support;
            return this;
        }

        public JadPlacementParams build() {
            return new JadPlacementParams(this);
        }
    }
}
