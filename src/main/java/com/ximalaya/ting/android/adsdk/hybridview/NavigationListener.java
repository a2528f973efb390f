package com.ximalaya.ting.android.adsdk.hybridview;

import android.net.Uri;

public interface NavigationListener {
    /**
     * A load of the uri failed.
     *
     * @param uri the uri that failed
     */
    void onLoadError(Uri uri);

    /**
     * A page finished loading.
     */
    void onLoadFinished(String url);

    /**
     * The WebView is about to load the url.
     */
    void onUrlLoading(String url);
}
