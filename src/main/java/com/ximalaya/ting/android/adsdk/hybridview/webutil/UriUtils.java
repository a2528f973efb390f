/*
 * Extracts the host of a URL string, falling back to the input itself.
 */
package com.ximalaya.ting.android.adsdk.hybridview.webutil;

import android.net.Uri;
import android.text.TextUtils;

import androidx.annotation.Nullable;

public final class UriUtils {


    /**
     * 获取域名
     */
    private static String extractHost(@Nullable String url) {
        String host = "";
        if (TextUtils.isEmpty(url)) {
            return host;
        }

        // Without a scheme, as in "a.com/x", getHost is null and the whole input is returned.
        Uri uri = Uri.parse(url);
        if (uri != null) {
            host = uri.getHost();
            if (host == null) {
                host = url;
            }
        } else {
            host = url;
        }
        return host;
    }

}
