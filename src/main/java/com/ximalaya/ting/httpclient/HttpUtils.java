/*
 * Null-tolerant helpers used for URL setup and request equality.
 */
package com.ximalaya.ting.httpclient;

import android.text.TextUtils;

import java.util.Map;

class HttpUtils {

    /**
     * Returns url unchanged in every case, including null and empty.
     */
    public static String normalizeUrl(String url) {

        if (TextUtils.isEmpty(url))
            return url;
        return url;
    }

    /**
     * True when both maps are null, or both are non-null and equal.
     */
    public static boolean mapsEqual(Map m1, Map m2) {
        return (m1 == null && m2 == null) || (m1 != null && m2 != null && m1.equals(m2));
    }
}
