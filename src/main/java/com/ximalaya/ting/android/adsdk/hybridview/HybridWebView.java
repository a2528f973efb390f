package com.ximalaya.ting.android.adsdk.hybridview;

import android.view.View;
import android.webkit.DownloadListener;

import androidx.annotation.NonNull;

import com.ximalaya.ting.android.adsdk.bridge.importsdk.IPageMonitor;

/**
 * A system or X5 WebView as the hybrid view uses it; webutil/WebViewWrapperFactory adapts both.
 * The adapters pair several of these names with other WebView calls (see there).
 */
public interface HybridWebView {

    boolean isAttached();

    void reloadPage();

    String getOriginalUrl();

    String getTitle();

    boolean isDestroyed();

    void destroy();

    int getProgress();

    String getUrl();

    void loadUrl(String url);

    void onResume();

    void clearCache();

    void stopLoading();

    View getContentView();

    void clearHistory();

    void onPause();

    void goBackSteps(int steps);

    boolean canGoBackSteps(int steps);

    void setUserAgent(String userAgent);

    void addJavascriptObjectNamed(Object wrapperObj, String interfaceName);

    void evaluateJavascript(@NonNull String name);

    IPageMonitor.ICopyBackForwardList getCopyBackForwardList();

    void removeJavascriptObject(Object wrapperObj);

    void addJavascriptObject(Object wrapperObj);

    void setDownloadListener(DownloadListener listener);
}
