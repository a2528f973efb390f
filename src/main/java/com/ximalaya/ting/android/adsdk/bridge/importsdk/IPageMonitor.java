/*
 * Declares the hooks a page monitor receives: a WebView to watch, page lifecycle events, HTTP and
 * general errors, and extra key-value info. Results come back through IMonitorListener as an
 * IMonitorResult, an immediate error or a timeout.
 */
package com.ximalaya.ting.android.adsdk.bridge.importsdk;

import android.graphics.Bitmap;
import android.view.View;

import androidx.annotation.Nullable;

public interface IPageMonitor {
    /**
     * A result bundles a cost, a check bitmap, a check log, and the check's start and end times.
     */
    public interface IMonitorResult {
        public long cost();

        public Bitmap checkResultBitmap();

        public String checkLog();

        public long checkStartTime();

        public long checkEndTime();
    }

    interface IMonitorListener {


        /**
         * 有结果通知
         *
         * @param result IMonitorResult
         */
        public void onResult(IMonitorResult result);

        /**
         * 特殊情况下直接调用无需等待超时
         */
        public void onMonitorError(int errorCode, String errorMsg);

        /**
         * 超时兜底方案
         */
        public void onTimeOut();
    }

    /**
     * Read-only view of the WebView history: the current index, the size, and the current entry's
     * URL, which may be null.
     */
    interface ICopyBackForwardList {
        public int getCurrentIndex();

        public int getSize();

        /**
         * 当前正在访问的url
         */
        @Nullable
        public String getCurrentItemUrl();
    }

    public interface IWebView {
        /**
         * 监测的webview
         */
        public View webView();

        /**
         * 当前正在访问的url
         */
        public String getUrl();

        /**
         * 当前完整的url
         */
        public String getOriginUrl();

        /**
         * webview的页面跳转状态，可以用于检测重复定向
         */
        ICopyBackForwardList getCopyBackForwardList();
    }

    /**
     * 监测页面
     */
    public void webviewMonitor(IWebView webView);

    /**
     * 开始进行监测
     */
    public void onViewCreate();

    /**
     * 页面创建完成
     */
    void onPageCreate();

    /**
     * 页面加载开始
     */
    public void onPageLoadStart();

    /**
     * 页面加载结束
     */
    public void onPageLoadFinished();

    /**
     * 页面停止，需要停止监测
     */
    public void onPageStop();

    /**
     * 页面结束
     */
    public void onPageFinish();

    /**
     * 出现http error
     */
    public void onHttpError(String url, int errorCode, String des);

    /**
     * Reports an error with only a code and a description; unlike onHttpError, it carries no URL.
     */
    public void onError(int errorCode, String des);

    /**
     * 记录额外信息
     */
    public void putExtraInfo(String key, String value);
}
