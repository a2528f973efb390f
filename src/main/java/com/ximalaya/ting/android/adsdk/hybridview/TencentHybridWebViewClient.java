/*
 * Same page-start and injection handling as the system client, written against the X5 WebView
 * classes. Listeners hear of qualifying page starts, the loading indicator is hidden, and the
 * marker URL triggers script injection.
 */
package com.ximalaya.ting.android.adsdk.hybridview;

import android.graphics.Bitmap;

import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;
import com.ximalaya.ting.android.adsdk.hybridview.webutil.WebViewUtil;

import java.util.Set;

/**
 * a WebViewClient to handle url loading in WebView
 * <p>
 * the key point is to inject JSBridge to JavaScriptEnv
 */
public final class TencentHybridWebViewClient extends WebViewClient {

    private HybridPageHost bridge;

    /**
     * Construct a TencentHybridWebViewClient with specified page host.
     *
     * @param bridge the page host
     */
    public TencentHybridWebViewClient(HybridPageHost bridge) {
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
                // A listener that throws ends the loop, so later listeners miss this page start.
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
    public final boolean shouldOverrideUrlLoading(WebView webView, String url) {
        if ("iting://inject.component.oxm".equals(url)) {
            // The X5 view is wrapped so injectScript can work on it through the shared wrapper
            // type.
            WebViewUtil.injectScript(WebViewUtil.wrapWebView(webView));
            return true;
        }
        return false;

    }

}
