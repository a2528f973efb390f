/*
 * Supplies a fixed timeout, derives a page's host from its URL and uses that host as the
 * authorisation key; its resume and pause hooks do nothing.
 */
package com.ximalaya.ting.android.adsdk.hybridview;

import android.net.Uri;
import android.text.TextUtils;

public final class DefaultHybridConfig implements HybridConfig {

    public static final int TIMEOUT = 30000;

    @Override
    public final int getTimeout() {
        return TIMEOUT;
    }

    @Override
    public final String getHost(String url) {
        String host = "";
        if (!TextUtils.isEmpty(url)) {
            Uri uri = Uri.parse(url);
            if (uri != null) {
                host = uri.getHost();
                if (host == null) {
                    host = url;
                }
            } else {
                host = url;
            }
        }
        return host;
    }

    /**
     * The key under which a page's JS-API authorisation is recorded: the host of its URL.
     */
    @Override
    public final String getCheckUrl(String url) {
        return getHost(url);
    }

    @Override
    public final void onResume() {

    }

    @Override
    public final void onPause() {

    }
}
