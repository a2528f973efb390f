/*
 * Mutable, chainable description of one HTTP call: its URL, method, headers, optional body and
 * three timeouts. Each setter returns this, and XmOkHttpClient reads the getters when it builds
 * and sends the OkHttp request.
 */
package com.ximalaya.ting.android.adsdk.bridge.httpclient;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

public class XmHttpRequest {
    private Map<String, String> headers;
    private METHOD method = METHOD.GET;
    private byte[] content;
    private String contentType;
    private String url;
    /**
     * Timeouts start at the shared default. XmOkHttpClient reads them as seconds and keeps its
     * shared client only while all three still equal that default.
     */
    private int connectTimeout = HttpConstants.DEFAULT_TIMEOUT;
    private int readTimeout = HttpConstants.DEFAULT_TIMEOUT;
    private int writeTimeout = HttpConstants.DEFAULT_TIMEOUT;

    /**
     * @param url  请求的URL
     */
    public XmHttpRequest(String url) {
        // The header map always exists, so header and headers can write into it without a null
        // check.
        headers = new HashMap<>();
        this.url = url;
    }

    public XmHttpRequest connectTimeout(int connectTimeout) {
        this.connectTimeout = connectTimeout;
        return this;
    }

    /**
     * Body bytes and content type are only used when the method is POST; GET and HEAD ignore them.
     */
    public XmHttpRequest content(byte[] content) {
        this.content = content;
        return this;
    }

    public XmHttpRequest contentType(String contentType) {
        this.contentType = contentType;
        return this;
    }

    public int getConnectTimeout() {
        return connectTimeout;
    }

    public byte[] getContent() {
        return content;
    }

    public String getContentType() {
        return contentType;
    }

    public Map<String, String> getHeaders() {
        return headers;
    }

    public METHOD getMethod() {
        return method;
    }

    public int getReadTimeout() {
        return readTimeout;
    }

    public String getUrl() {
        return url;
    }

    public int getWriteTimeout() {
        return writeTimeout;
    }

    public XmHttpRequest header(String key, String value) {
        // A pair with a null or empty key or value is dropped silently; for example, header("X",
        // "") leaves the map unchanged.
        if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(value)) {
            headers.put(key, value);
        }
        return this;
    }

    public XmHttpRequest headers(Map<String, String> headers) {
        if (headers != null && !headers.isEmpty()) {
            // putAll overwrites values for keys already present, so the later call wins; a null or
            // empty map changes nothing.
            this.headers.putAll(headers);
        }
        return this;
    }

    /**
     * Only GET counts here; HEAD and POST are told apart by getMethod when the request is built.
     */
    public boolean isGet() {
        return method == METHOD.GET;
    }

    public XmHttpRequest method(METHOD method) {
        this.method = method;
        return this;
    }

    public enum METHOD {
        HEAD, GET, POST
    }

    public XmHttpRequest readTimeout(int readTimeout) {
        this.readTimeout = readTimeout;
        return this;
    }

    public XmHttpRequest writeTimeout(int writeTimeout) {
        this.writeTimeout = writeTimeout;
        return this;
    }
}
