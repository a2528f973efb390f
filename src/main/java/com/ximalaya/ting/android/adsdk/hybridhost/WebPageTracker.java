/*
 * Tracks one ad landing page and reports its progress to DpCallbackDispatcher on every state
 * change. State codes are set by the methods that change them: 0 for a start or URL change, 1 for
 * a failed load, 2 for a timeout, 3 for stop and 4 for back navigation. startTracking binds the ad
 * model and web view and starts a PollTask that feeds back navigation and URL changes; stop
 * cancels it. report turns the stored timestamps into durations relative to startTime.
 */
package com.ximalaya.ting.android.adsdk.hybridhost;

import android.os.CountDownTimer;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.ximalaya.ting.android.adsdk.bridge.importsdk.IPageMonitor;
import com.ximalaya.ting.android.adsdk.bridge.inner.model.AdSDKAdapterModel;
import com.ximalaya.ting.android.adsdk.dpcallback.DpCallbackDispatcher;

public final class WebPageTracker {

    public AdSDKAdapterModel adModel;
    public String currentUrl;
    String reportedUrl;
    public long startTime;
    public long finishTime;
    public long stateTime;
    public long landingPageResId;
    /**
     * Null until startLoad or failLoad runs; whichever runs first sets it, and the other then does
     * nothing.
     */
    @Nullable
    public Boolean started;
    public int state;
    public int pageType;
    public IPageMonitor.IWebView webView;
    public boolean timedOut = false;
    private int navigationCount;
    public String lastNavigatedUrl;
    public boolean stopped = false;
    public CountDownTimer pollTimer;
    private String originUrl;

    public WebPageTracker() {
    }

    private void failLoad() {
        if (started == null) {
            this.started = Boolean.FALSE;
            this.state = 1;
            this.stateTime = System.currentTimeMillis();
            report(false);
        }
    }

    private void startLoad(String url) {
        if (started == null) {
            if (!TextUtils.equals(url, currentUrl)) {
                currentUrl = url;
                started = Boolean.TRUE;
                state = 0;
                stateTime = System.currentTimeMillis();
                report(false);
            }
        }
    }

    private void markTimedOut() {
        if (!timedOut) {
            timedOut = true;
            this.finishTime = System.currentTimeMillis();
            state = 2;
            report(false);
        }
    }

    /**
     * Runs only once; the final report carries the elapsed time since startTime.
     */
    private void stop() {
        if (stopped) {
            return;
        }

        stopped = true;
        this.state = 3;

        report(true);

        if (this.pollTimer != null) {
            this.pollTimer.cancel();
            this.pollTimer = null;
        }
    }

    private void markBackNavigated() {
        this.state = 4;
        report(false);
    }

    /**
     * Cancels any earlier timer first, so only one PollTask polls this tracker.
     */
    private void startTracking(AdSDKAdapterModel adModel, long startTime, long landingPageResId, int pageType, IPageMonitor.IWebView webView) {
        this.adModel = adModel;
        this.startTime = startTime;
        this.landingPageResId = landingPageResId;
        this.pageType = pageType;
        this.webView = webView;
        if (this.pollTimer != null) {
            this.pollTimer.cancel();
            this.pollTimer = null;
        }
        this.pollTimer = new PollTask(this);
        this.pollTimer.start();
    }

    /**
     * Each distinct URL raises navigationCount by one; repeating the current URL reports nothing.
     */
    public void onUrlChanged(String url) {
        if (!TextUtils.equals(url, currentUrl)) {
            currentUrl = url;
            this.navigationCount = navigationCount + 1;
            this.state = 0;
            report(false);
        }
    }

    /**
     * Navigations before the load has started or failed are ignored.
     */
    private void onNavigated(String url) {
        if (started == null) {
            return;
        }
        this.lastNavigatedUrl = url;
        this.onUrlChanged(lastNavigatedUrl);
    }

    /**
     * A timestamp of 0 reports 0 instead of a negative duration; e.g. startTime 1000 and stateTime
     * 1300 give 300. originUrl is captured from the first non-empty getOriginUrl and then kept.
     */
    public void report(boolean stopped) {
        if (webView == null) {
            return;
        }
        if (!TextUtils.isEmpty(webView.getOriginUrl()) && originUrl == null) {
            originUrl = webView.getOriginUrl();
        }
        DpCallbackDispatcher.SingletonHolder.getInstance().notifyModelDetail(adModel,
                startTime,
                finishTime > 0 ? finishTime - startTime : 0L,
                stateTime > 0 ? stateTime - startTime : 0L,
                stopped ? System.currentTimeMillis() - startTime : 0,
                state,
                landingPageResId,
                pageType,
                TextUtils.isEmpty(originUrl) ? webView.getUrl() : originUrl,
                TextUtils.isEmpty(reportedUrl) ? webView.getUrl() : reportedUrl, navigationCount);

        // reportedUrl applies to one report only; later reports fall back to webView.getUrl().
        reportedUrl = null;
    }
}
