// Stand-in for the OPPO (heytap) ad SDK (com.heytap.msp.mobad.api): no ad network; see stubs.ads.StandInAd.
package com.heytap.msp.mobad.api.params;

public class SplashAdParams {
    private final long fetchTimeout;
    /**
     * showPreLoadPage has no getter, and SplashAd here ignores these params, so it does nothing.
     */
    private final boolean showPreLoadPage;

    private SplashAdParams(long fetchTimeout, boolean showPreLoadPage) {
        this.fetchTimeout = fetchTimeout;
        this.showPreLoadPage = showPreLoadPage;
    }

    public long getFetchTimeout() {
        return fetchTimeout;
    }

    public static class Builder {
        private long fetchTimeout;
        private boolean showPreLoadPage;

        public Builder setFetchTimeout(long ms) {
            this.fetchTimeout = ms;
            return this;
        }

        public Builder setShowPreLoadPage(boolean show) {
            this.showPreLoadPage = show;
            return this;
        }

        public SplashAdParams build() {
            return new SplashAdParams(fetchTimeout, showPreLoadPage);
        }
    }
}
