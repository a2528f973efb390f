/*
 * Turns an XmHttpRequest into an OkHttp Request, and drains response streams into bytes or a UTF-8
 * string. buildRequest adds the request's own headers first, then the common headers the handler
 * returns for the same URL. It then picks GET, HEAD or a POST body from the request's method.
 */
package com.ximalaya.ting.android.adsdk.bridge.httpclient;

import android.text.TextUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;

public class HttpUtils {
    /**
     * 创建okhttp请求
     */
    static Request buildRequest(XmHttpRequest request, ICommonHeaderHandler headerHandler) {
        // A null or empty URL yields null rather than a Request, and callers check for that null
        // before sending.
        if (TextUtils.isEmpty(request.getUrl())) {
            return null;
        }
        Request.Builder builder = new Request.Builder().url(request.getUrl());

        Map<String, String> headers = request.getHeaders();
        if (headers != null && !headers.isEmpty()) {
            for (Map.Entry<String, String> entry : headers.entrySet()) {
                // addHeader appends rather than replaces, so a name set both here and by the
                // common handler is sent twice.
                builder.addHeader(entry.getKey(), entry.getValue());
            }
        }

        Map<String, String> headMap = headerHandler.getHeader(request.getUrl());

        if (!isEmptyMap(headMap)) {
            for (Map.Entry<String, String> entry : headMap.entrySet()) {
                builder.addHeader(entry.getKey(), entry.getValue());
            }
        }

        // HEAD is sent without a body; POST is sent with the given content type and body.
        if (request.isGet()) {
            builder.get();
        } else if (request.getMethod() == XmHttpRequest.METHOD.HEAD) {
            builder.head();
        } else {
            builder.post(RequestBody.create(MediaType.parse(request.getContentType()), request.getContent()));
        }
        return builder.build();
    }

    public static boolean isEmptyMap(Map map) {
        return map == null || map.isEmpty();
    }

    /**
     * Copies the stream to its end in 4096-byte chunks and leaves it open, positioned at its end.
     */
    public static byte[] toByteArray(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n = 0;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    /**
     * Drains the stream like toByteArray but with an 8192-byte buffer, then decodes all the bytes
     * at once as UTF-8. A multi-byte character split across two reads is therefore still decoded
     * whole.
     */
    public static String toString(InputStream inputStream) throws IOException {
        ByteArrayOutputStream result = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int length;
        while ((length = inputStream.read(buffer)) != -1) {
            result.write(buffer, 0, length);
        }
        return result.toString("UTF-8");
    }
}
