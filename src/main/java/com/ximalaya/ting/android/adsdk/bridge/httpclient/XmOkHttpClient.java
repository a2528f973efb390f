/*
 * Sends XmHttpRequest calls through OkHttp, either synchronously or on a network task with the
 * result handed to a callback. Every path goes through HttpUtils.buildRequest, which merges in the
 * headers from the ICommonHeaderHandler held here. Every path then goes through requestSync, which
 * runs the call on the injected OkHttpClient. setOkHttpClient must be called before any request,
 * because requestSync dereferences that client directly.
 */
package com.ximalaya.ting.android.adsdk.bridge.httpclient;

import com.ximalaya.ting.android.adsdk.bridge.task.TaskManager;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Headers;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class XmOkHttpClient implements IXmHttpClientService {
    private final ICommonHeaderHandler headerHandler;
    /**
     * Shared client, package-visible and set through setOkHttpClient. A timeout override copies it
     * rather than changing it.
     */
    OkHttpClient okHttpClient;

    public XmOkHttpClient(ICommonHeaderHandler commonHeaderHandler) {
        this.headerHandler = commonHeaderHandler;
    }

    @Override
    public void requestAsync(final XmHttpRequest xmHttpRequest, final IHttpClientCallback callback) throws Exception {
        // A null build result means the URL was null or empty, and it is reported through
        // onFailure as a NullPointerException.
        if (HttpUtils.buildRequest(xmHttpRequest, headerHandler) == null) {
            if (callback != null) {
                callback.onFailure(xmHttpRequest, new NullPointerException("xmHttpRequest is null"));
            }
        }

        // The call itself runs on a TaskManager network task, so this method returns before any
        // response arrives.
        TaskManager.getInstance().runNetworkRequest(new Runnable() {
            @Override
            public void run() {
                try {
                    final XmHttpResponse response = requestSync(xmHttpRequest);
                    if (callback != null) {
                        // An IHttpClientCallbackOnThread callback is invoked directly on the
                        // network thread; any other callback is posted to the UI thread.
                        if (callback instanceof IHttpClientCallbackOnThread) {
                            callback.onResponse(response);
                        } else {
                            TaskManager.getInstance().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    callback.onResponse(response);
                                }
                            });
                        }
                    }

                } catch (final Exception e) {
                    // Failures follow the same thread rule as responses, and with a null callback
                    // the error is dropped.
                    if (callback instanceof IHttpClientCallbackOnThread) {
                        callback.onFailure(xmHttpRequest, e);
                    } else if (callback != null) {
                        TaskManager.getInstance().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                callback.onFailure(xmHttpRequest, e);
                            }
                        });
                    }
                }
            }
        });


    }


    @Override
    public String requestStringResult(XmHttpRequest xmHttpRequest) throws Exception {
        Response response = null;
        try {
            Request request = HttpUtils.buildRequest(xmHttpRequest, headerHandler);
            response = requestSync(request, xmHttpRequest.getConnectTimeout(), xmHttpRequest.getReadTimeout(), xmHttpRequest.getWriteTimeout());
            // Only a 2xx body is returned as a string; other statuses return null. The finally
            // block closes the response in both cases, so its connection is released.
            if (response.isSuccessful()) {
                return response.body().string();
            }
            return null;
        } finally {
            if (response != null) {
                response.close();
            }
        }
    }

    public Response requestSync(Request request, int connectTimeout, int readTimeout, int writeTimeout) throws IOException {
        if (request == null) {
            return null;
        }
        OkHttpClient client = okHttpClient;
        // Any non-default timeout builds a client for this call only; the shared one is kept.
        if (!(connectTimeout == HttpConstants.DEFAULT_TIMEOUT && readTimeout == HttpConstants.DEFAULT_TIMEOUT && writeTimeout == HttpConstants.DEFAULT_TIMEOUT)) {
            OkHttpClient.Builder builder = client.newBuilder();
            builder.connectTimeout(connectTimeout, TimeUnit.SECONDS)
                    .readTimeout(readTimeout, TimeUnit.SECONDS)
                    .writeTimeout(writeTimeout, TimeUnit.SECONDS);
            client = builder.build();
        }

        return client.newCall(request).execute();
    }


    public void setOkHttpClient(Object okHttpClient) {
        // 只接受OkHttpClient实例
        if (okHttpClient instanceof OkHttpClient) {
            this.okHttpClient = (OkHttpClient) okHttpClient;
        }
    }

    private XmHttpResponse requestAndWrap(XmHttpRequest xmHttpRequest) throws IOException {
        Request request = HttpUtils.buildRequest(xmHttpRequest, headerHandler);
        Response resp = requestSync(request, xmHttpRequest.getConnectTimeout(), xmHttpRequest.getReadTimeout(), xmHttpRequest.getWriteTimeout());

        Headers headers = resp.headers();

        int headerCount = headers.size();
        Map<String, String> headerMap = new HashMap<>();
        if (headerCount > 0) {
            // Headers are copied into a plain map. When a name repeats, the later value replaces
            // the earlier one, so only the last value survives.
            for (int i = 0; i < headerCount; i++) {
                String key = headers.name(i);
                String value = headers.value(i);
                headerMap.put(key, value);
            }
        }

        // The response is not closed here, because its body stream is handed to XmHttpResponse and
        // whoever reads that stream owns it. OkHttp reports -1 as the length when it is unknown.
        ResponseBody body = resp.body();
        if (body != null) {
            return new XmHttpResponse(xmHttpRequest, resp.code(), headerMap, (int) body.contentLength(), body.byteStream());
        }

        return new XmHttpResponse(xmHttpRequest, resp.code(), headerMap);
    }

    @Override
    public XmHttpResponse requestSync(XmHttpRequest xmHttpRequest) throws Exception {
        return requestAndWrap(xmHttpRequest);
    }
}
