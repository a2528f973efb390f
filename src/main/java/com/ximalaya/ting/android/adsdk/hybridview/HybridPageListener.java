package com.ximalaya.ting.android.adsdk.hybridview;

/**
 * Listener of a hybrid page: page loads and the host's lifecycle.
 */
public interface HybridPageListener {

    void onPageStarted(HybridPageHost host);

    void onHostStart();

    void onHostResume();

    void onHostPause();

    void onHostStop();

    void onHostBackPressed();

    void onHostDestroy(HybridPageHost host);

    /**
     * Empty listener. A new page load cancels the callbacks of the previous one, and the host's
     * destruction drops them.
     */
    abstract class Adapter implements HybridPageListener {

        @Override
        public void onPageStarted(HybridPageHost host) {
            // A subclass that overrides onPageStarted must call super, or the callbacks of the
            // previous load stay live.
            cancelCallbacks(host);
        }

        @Override
        public void onHostStart() {
        }

        @Override
        public void onHostResume() {
        }

        @Override
        public void onHostPause() {
        }

        @Override
        public void onHostStop() {
        }

        @Override
        public void onHostBackPressed() {
        }

        @Override
        public void onHostDestroy(HybridPageHost host) {
            // An override of onHostDestroy must call super as well, or the callbacks stay
            // registered after the host is gone.
            removeCallbacks(host);
        }

        public void cancelCallbacks(HybridPageHost host) {
        }

        public void removeCallbacks(HybridPageHost host) {
        }
    }

    /**
     * Listener of the page's destruction only.
     */
    abstract class PageEventListener extends Adapter {

        @Override
        public void onHostDestroy(HybridPageHost host) {
            onDestroy(host);
        }

        public abstract void onDestroy(HybridPageHost host);
    }
}
