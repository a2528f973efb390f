/*
 * Polls a tracker's web view history every 500 ms to notice forward and back navigation that page
 * callbacks may miss. Each tick compares the current history index with the one seen on the
 * previous tick. A forward move to a new URL goes to WebPageTracker.onUrlChanged, and a backward
 * move reports state 4 directly.
 */
package com.ximalaya.ting.android.adsdk.hybridhost;

import android.os.CountDownTimer;
import android.text.TextUtils;

import com.ximalaya.ting.android.adsdk.bridge.importsdk.IPageMonitor;

public final class PollTask extends CountDownTimer {

    int lastIndex = 0;
    final WebPageTracker tracker;

    public PollTask(WebPageTracker tracker) {
        // Integer.MAX_VALUE ms is about 24.8 days, so the timer in effect runs until
        // WebPageTracker cancels it.
        super(Integer.MAX_VALUE, 500);
        this.tracker = tracker;
    }

    @Override
    public void onTick(long millisUntilFinished) {
        IPageMonitor.IWebView webView = tracker.webView;
        if (webView == null) {
            return;
        }
        IPageMonitor.ICopyBackForwardList list = webView.getCopyBackForwardList();
        if (list != null) {
            if (list.getCurrentIndex() < 0) {
                return;
            }

            // A forward move counts only when history holds more than one entry, e.g. index 0 to 1
            // with size 2; a URL equal to lastNavigatedUrl was already reported by the navigation
            // callback.
            if (lastIndex < list.getCurrentIndex()
                    && list.getSize() != 1) {

                if (!TextUtils.equals(tracker.lastNavigatedUrl, list.getCurrentItemUrl())) {
                    tracker.onUrlChanged(list.getCurrentItemUrl());
                }
            } else if (lastIndex > list.getCurrentIndex()) {
                // Going back, e.g. index 2 to 1, the entry's URL becomes both the current and the
                // reported URL before the state-4 report.
                tracker.currentUrl = tracker.reportedUrl = list.getCurrentItemUrl();
                // navigated back
                tracker.state = 4;
                tracker.report(false);
            }

            // Stored on every tick, so each comparison is against the previous tick only.
            lastIndex = list.getCurrentIndex();
        }
    }

    @Override
    public void onFinish() {

    }
}
