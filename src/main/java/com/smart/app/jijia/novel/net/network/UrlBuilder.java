/*
 * Assembles request URLs as the base URL, then the path, then a shared query of app and device
 * fields, then the caller's own parameters after an ampersand. Pairs that are null or have empty
 * values are dropped before URL-encoding, so optional fields simply vanish from the query.
 */
package com.smart.app.jijia.novel.net.network;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.smart.app.jijia.novel.ServerUrls;
import com.smart.app.jijia.novel.util.AppInfo;
import com.smart.app.jijia.novel.util.DeviceInfo;
import com.smart.app.jijia.novel.util.NetworkUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;

public class UrlBuilder {
    /**
     * Example: with params v=1.0 and m="", the result ends in the common query followed by &v=1.0.
     * A null or empty list adds nothing after the common query.
     */
    public static String buildUrl(Context context, String path, List<NameValuePair> params) {
        String baseUrl = baseUrl() + path;
        baseUrl += commonQuery(context);
        if (params != null && params.size() > 0) {
            String query = encodeParams(params, "utf-8");
            baseUrl += ("&" + query);
        }
        return baseUrl;
    }

    private static String commonQuery(Context context) {
        List<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("dn", AppInfo.getPackageName()));
        params.add(new BasicNameValuePair("d", String.valueOf(Build.VERSION.SDK_INT)));
        params.add(new BasicNameValuePair("ch",  DeviceInfo.getChannel(context)));
        Locale locale = Locale.getDefault();
        params.add(new BasicNameValuePair("lan", locale.getLanguage()));
        params.add(new BasicNameValuePair("mcc", DeviceInfo.getMcc(context)));
        // This is a fixed value sent as f on every request, not read from the installed package.
        final int versionCode = 8020000;
        params.add(new BasicNameValuePair("f", String.valueOf(versionCode)));
        return encodeParams(params, "utf-8");
    }

    /**
     * Keeps the input order and any duplicate names. A pair that is null, or whose value is null
     * or empty, is skipped.
     */
    private static String encodeParams(List<? extends NameValuePair> params, String charset) {
        List<NameValuePair> pairs = new ArrayList<>();
        if (params != null) {
            for (final NameValuePair pair : params) {
                if(pair == null) continue;
                String value = pair.getValue();
                if (!TextUtils.isEmpty(value)) pairs.add(pair);
            }
        }
        return URLEncodedUtils.format(pairs, "utf-8");
    }

    /**
     * Chooses the test or production base URL from NetworkUtil.isTestServer() on every call, so a
     * server switch takes effect on the next URL built.
     */
    private static String baseUrl() {
        String baseUrl = "";
        if (TextUtils.isEmpty(baseUrl)) {
            if (NetworkUtil.isTestServer()) {
                return ServerUrls.testBaseUrl;
            } else {
                return ServerUrls.baseUrl;
            }
        }


        return baseUrl;
    }
}
