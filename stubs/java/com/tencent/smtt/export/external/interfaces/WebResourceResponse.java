/* Stand-in for the Tencent X5 WebView SDK (com.tencent.smtt), which is not served by a registry: a plain
 * layer over android.webkit.WebView with the members the ad SDK calls. */
package com.tencent.smtt.export.external.interfaces;

import java.io.InputStream;
import java.util.Map;

public class WebResourceResponse {
    private final String mimeType;
    private final String encoding;
    private final int statusCode;
    private final String reasonPhrase;
    private final Map<String, String> responseHeaders;
    private final InputStream data;

    public WebResourceResponse(String mimeType, String encoding, InputStream data) {
        this(mimeType, encoding, 200, "OK", null, data);
    }

    /**
     * Unlike android.webkit.WebResourceResponse, this constructor checks nothing. A status below
     * 100 or above 599, a status from 300 to 399, or a null or blank reason phrase fails only
     * later, when toSystem builds the platform response, which throws IllegalArgumentException.
     */
    public WebResourceResponse(String mimeType, String encoding, int statusCode, String reasonPhrase,
                               Map<String, String> responseHeaders, InputStream data) {
        this.mimeType = mimeType;
        this.encoding = encoding;
        this.statusCode = statusCode;
        this.reasonPhrase = reasonPhrase;
        this.responseHeaders = responseHeaders;
        this.data = data;
    }

    public String getMimeType() { return mimeType; }

    public String getEncoding() { return encoding; }

    public int getStatusCode() { return statusCode; }

    public String getReasonPhrase() { return reasonPhrase; }

    public Map<String, String> getResponseHeaders() { return responseHeaders; }

    public InputStream getData() { return data; }

    android.webkit.WebResourceResponse toSystem() {
        return new android.webkit.WebResourceResponse(mimeType, encoding, statusCode, reasonPhrase, responseHeaders, data);
    }

    public static android.webkit.WebResourceResponse toSystem(WebResourceResponse response) {
        return response == null ? null : response.toSystem();
    }
}
