// Stand-in for the OPPO (heytap) ad SDK (com.heytap.msp.mobad.api): no ad network; see stubs.ads.StandInAd.
package com.heytap.msp.mobad.api.params;

/** The width of a template ad in dp; its height follows its content. */
public class NativeAdSize {
    private final int widthInDp;

    private NativeAdSize(int widthInDp) {
        this.widthInDp = widthInDp;
    }

    public int getWidthInDp() {
        return widthInDp;
    }

    public static class Builder {
        private int widthInDp;

        public Builder setWidthInDp(int widthInDp) {
            this.widthInDp = widthInDp;
            return this;
        }

        public NativeAdSize build() {
            return new NativeAdSize(widthInDp);
        }
    }
}
