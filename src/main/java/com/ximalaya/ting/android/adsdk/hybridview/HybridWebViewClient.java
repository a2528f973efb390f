/*
 * Reports page starts in the system WebView to the page host's listeners and hides its loading
 * indicator. It also intercepts one special URL that asks for the bridge script to be injected.
 */
package com.ximalaya.ting.android.adsdk.hybridview;

import android.graphics.Bitmap;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.ximalaya.ting.android.adsdk.hybridview.webutil.WebViewUtil;

import java.util.Set;

/**
 * a WebViewClient to handle url loading in WebView
 * <p>
 * the key point is to inject JSBridge to JavaScriptEnv
 */
public final class HybridWebViewClient extends WebViewClient {

    private HybridPageHost bridge;

    /**
     * Construct a HybridWebViewClient with specified page host.
     *
     * @param bridge the page host
     */
    public HybridWebViewClient(HybridPageHost bridge) {
        this.bridge = bridge;
    }

    @Override
    public final void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        //页面开始加载，通知
        if (url.startsWith("file://") || url.contains("//" + "component" + ".xm")
                || (url.startsWith("http") && !url.endsWith(".apk"))
                || url.startsWith("about:blank")) {
            Set<HybridPageListener> listeners = bridge.getListeners();
            if (listeners != null) {
                // One try wraps the whole loop, so an exception from one listener skips the
                // remaining ones.
                try {
                    for (HybridPageListener listener : listeners) {
                        listener.onPageStarted(bridge);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            LoadingHandler handler = bridge.getLoadingHandler();
            if (handler != null) {
                handler.hide();
            }
        }
    }

    @Override
    public final boolean shouldOverrideUrlLoading(WebView view, String url) {
        if ("iting://inject.component.oxm".equals(url)) {
            WebViewUtil.injectScript(WebViewUtil.wrapWebView(view));
            // Returning true stops the WebView from navigating to the marker URL; any other URL
            // returns false and loads normally.
            return true;
        }
        return false;
    }

}
