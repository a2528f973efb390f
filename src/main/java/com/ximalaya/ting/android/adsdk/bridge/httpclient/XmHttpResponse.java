/*
 * Wraps the status code, header map and body stream of one finished call, paired with the request
 * that made it. The body is a single stream: byteStream, bytes and string all read from the same
 * one, so only the first read sees its full content.
 */
package com.ximalaya.ting.android.adsdk.bridge.httpclient;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

public class XmHttpResponse {

    private XmHttpRequest request;
    private int code;
    private Map<String, String> headers = new HashMap<>();
    private int contentLength;
    private InputStream inputStream;

    public XmHttpResponse(XmHttpRequest xmHttpRequest, int code, Map<String, String> headers) {
        // Bodiless responses get length -1 and a null stream.
        this(xmHttpRequest, code, headers, -1, null);
    }

    public XmHttpResponse(XmHttpRequest xmHttpRequest, int code, Map<String, String> headers,
                          int contentLength, InputStream inputStream) {
        this.request = xmHttpRequest;
        this.code = code;
        this.headers = headers;
        this.contentLength = contentLength;
        this.inputStream = inputStream;
    }

    public InputStream byteStream() {
        return inputStream;
    }

    /**
     * Reads the stream to its end. An IOException is printed and turned into null, so null here
     * means the read failed.
     */
    public byte[] bytes() {
        try {
            return HttpUtils.toByteArray(inputStream);
        } catch (IOException e) {
            e.printStackTrace();
        }

        return null;
    }

    public int getCode() {
        return code;
    }

    public int getContentLength() {
        return contentLength;
    }

    public Map<String, String> getHeaders() {
        return headers;
    }

    public XmHttpRequest getRequest() {
        return request;
    }

    public boolean isSuccessful() {
        // Only 2xx counts: 204 passes, while 304 and 199 do not.
        return code >= 200 && code < 300;
    }

    /**
     * Works like bytes but decodes the body as UTF-8. Called after bytes, it returns an empty
     * string, since the stream is already at its end.
     */
    public String string() {
        try {
            return HttpUtils.toString(inputStream);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }
}
