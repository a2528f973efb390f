/*
 * Engine-neutral view of a WebView covering navigation, lifecycle, JavaScript evaluation and
 * interface registration, so bridge code can drive either engine through one type.
 */
package com.ximalaya.ting.android.adsdk.hybridview;

import android.view.View;
import android.webkit.DownloadListener;

import androidx.annotation.NonNull;

import com.ximalaya.ting.android.adsdk.bridge.importsdk.IPageMonitor;

/**
 * A system or X5 WebView as the hybrid view uses it; webutil/WebViewWrapperFactory adapts both.
 */
public interface HybridWebView {

    boolean canGoForward();

    void goForward();

    String getUrl();

    String getTitle();

    boolean canGoBack();

    void goBack();

    int getProgress();

    String getOriginalUrl();

    void loadUrl(String url);

    void destroy();

    void reload();

    void onResume();

    View getContentView();

    void onPause();

    void stopLoading();

    void goBackOrForward(int steps);

    boolean canGoBackOrForward(int steps);

    /**
     * Takes only the script; no result callback is offered.
     */
    void evaluateJavascript(String script);

    void addJavascriptInterface(Object wrapperObj, String interfaceName);

    void removeJavascriptInterface(@NonNull String name);

    IPageMonitor.ICopyBackForwardList getCopyBackForwardList();

    /**
     * Client arguments are typed Object so each engine's own client class can be passed without
     * this interface depending on either engine.
     */
    void setWebChromeClient(Object wrapperObj);

    void setWebViewClient(Object wrapperObj);

    void setDownloadListener(DownloadListener listener);
}
