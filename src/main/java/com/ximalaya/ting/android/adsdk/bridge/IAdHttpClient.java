/*
 * The transport the SDK's API calls go through: GET with optional headers, JSON posts with or
 * without gzip, form posts and raw downloads.
 */
package com.ximalaya.ting.android.adsdk.bridge;

import java.io.InputStream;
import java.util.Map;

/** The HTTP calls the SDK's ApiClient makes. */
public interface IAdHttpClient {
    String get(String url, Map<String, String> params) throws Exception;

    String get(String url, Map<String, String> params, Map<String, String> headers) throws Exception;

    String postByJson(String url, String json) throws Exception;

    String postByJsonAndGzip(String url, String json) throws Exception;

    String postFormBody(String url, Map<String, String> params, Map<String, String> headers) throws Exception;

    /**
     * Unlike the other calls, it hands back a stream rather than a string.
     */
    InputStream download(String url) throws Exception;
}
