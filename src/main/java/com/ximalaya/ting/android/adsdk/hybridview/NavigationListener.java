package com.ximalaya.ting.android.adsdk.hybridview;

import android.net.Uri;

public interface NavigationListener {
    /**
     * 调用webview的loadUri方法
     *
     * @param uri the uri hold the url to be loaded
     */
    void loadUri(Uri uri);

    /**
     * Loads a plain URL string; loadUri is the variant taking a parsed Uri.
     */
    void loadUrl(String url);

    void evaluateJs(String script);
}
