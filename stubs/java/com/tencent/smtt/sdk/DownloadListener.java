/* Stand-in for the Tencent X5 WebView SDK (com.tencent.smtt), which is not served by a registry: a plain
 * layer over android.webkit.WebView with the members the ad SDK calls. */
package com.tencent.smtt.sdk;

public interface DownloadListener {
    void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength);
}
