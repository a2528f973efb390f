/*
 * Adapts the ad SDK's IAdHttpClient interface onto the shared HttpClientProxy singleton. Each
 * method builds one XmHttpRequest, sets its URL query, method, body and headers, and sends it
 * synchronously. download returns the response stream, and every other call returns the body as a
 * string. No state is held, so calls are independent of one another.
 */
package com.ximalaya.ting.android.adsdk.net;

import com.ximalaya.ting.android.adsdk.base.http.HttpClientProxy;
import com.ximalaya.ting.android.adsdk.base.util.AdCommonUtils;
import com.ximalaya.ting.android.adsdk.bridge.IAdHttpClient;
import com.ximalaya.ting.android.adsdk.bridge.httpclient.XmHttpRequest;
import com.ximalaya.ting.android.adsdk.bridge.httpclient.XmHttpResponse;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Map;
import java.util.zip.GZIPOutputStream;

public final class HttpClientImpl  implements IAdHttpClient {

    @Override
    public final InputStream download(String urlStr) throws Exception {
        XmHttpRequest request = new XmHttpRequest(urlStr);
        XmHttpResponse result = HttpClientProxy.getInstance().requestSync(request);

        // A response that is not successful yields null instead of an exception, so callers must
        // check for null before reading.
        return result.isSuccessful() ? result.byteStream() : null;
    }

    @Override
    public final String get(String urlStr, Map<String, String> map) throws Exception {
        String targetUrl = urlStr;
        // A single '?' and the built query are appended only when the map has entries, so "/p"
        // with {a=1} becomes "/p?" plus the query string.
        if (!AdCommonUtils.isMapEmpty(map)) {
            targetUrl = targetUrl + "?" + AdCommonUtils.buildQueryString(map);
        }
        XmHttpRequest request = new XmHttpRequest(targetUrl);

        return HttpClientProxy.getInstance().requestStringResult(request);
    }

    @Override
    public final String postByJson(String url, String json) throws Exception {
        XmHttpRequest request = new XmHttpRequest(url).method(XmHttpRequest.METHOD.POST);

        // A null body sends a POST with no content and no content type set here.
        if (json != null) {
            request.content(json.getBytes("UTF-8"));
            request.contentType("application/json");
        }

        return HttpClientProxy.getInstance().requestStringResult(request);
    }

    @Override
    public final String postByJsonAndGzip(String url, String jsonBody) throws Exception {
        byte[] postDataBytes = jsonBody.getBytes("UTF-8");

        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        GZIPOutputStream gzip = new GZIPOutputStream(bos);
        gzip.write(postDataBytes);
        // The gzip stream must be closed before the buffer is read, because close writes the
        // remaining compressed data and the gzip trailer.
        gzip.close();
        byte[] jsonGzip = bos.toByteArray();

        XmHttpRequest request = new XmHttpRequest(url).method(XmHttpRequest.METHOD.POST);
        request.contentType("application/json");
        // Marks the JSON body as gzip-compressed, while the content type still names the
        // uncompressed format.
        request.header("Content-Encoding", "gzip");
        request.content(jsonGzip);

        return HttpClientProxy.getInstance().requestStringResult(request);
    }

    @Override
    public final String postFormBody(String url, Map<String, String> map, Map<String, String> map2) throws Exception {
        String json = null;
        // Form fields are encoded as a query string and sent as the UTF-8 body; with no fields,
        // the POST carries no content.
        if (!AdCommonUtils.isMapEmpty(map)) {
            json = AdCommonUtils.buildQueryString(map);
        }
        XmHttpRequest request = new XmHttpRequest(url).method(XmHttpRequest.METHOD.POST);
        if (json != null) {
            request.content(json.getBytes("UTF-8"));
            request.contentType("application/json");
        }

        request.contentType("application/x-www-form-urlencoded");
        request.headers(map2);

        return HttpClientProxy.getInstance().requestStringResult(request);
    }

    @Override
    public final String get(String urlStr, Map<String, String> params, Map<String, String> headers) throws Exception {
        String url = urlStr;
        if (!AdCommonUtils.isMapEmpty(params)) {
            url = urlStr + "?" + AdCommonUtils.buildQueryString(params);
        }
        XmHttpRequest request = new XmHttpRequest(url).method(XmHttpRequest.METHOD.GET);
        request.headers(headers);

        return HttpClientProxy.getInstance().requestStringResult(request);
    }

}
