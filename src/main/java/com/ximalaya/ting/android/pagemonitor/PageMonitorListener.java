package com.ximalaya.ting.android.pagemonitor;

/**
 * Outcome of a page's pixel check: painted (onResult), still blank at the timeout, or an error.
 */
public interface PageMonitorListener {
    /**
     * PixelChecker calls these on its worker thread, not the main thread.
     */
    void onTimeOut();

    void onMonitorError(int errorCode, String errorMsg);

    void onResult(CheckResult result);
}
