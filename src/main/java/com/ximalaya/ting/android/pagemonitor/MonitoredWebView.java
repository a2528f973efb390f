package com.ximalaya.ting.android.pagemonitor;

import android.view.View;

/**
 * The web page a monitor checks: its view and its URLs.
 */
public interface MonitoredWebView {
    /**
     * The page as a plain View, so checking it needs no web view type.
     */
    View webView();

    String getUrl();

    String getOriginUrl();
}
