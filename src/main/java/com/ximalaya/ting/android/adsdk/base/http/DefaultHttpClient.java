/*
 * Implements IXmHttpClientService on HttpURLConnection. Each entry point goes through execute.
 * execute merges the common headers from ICommonHeaderHandler with the request's own headers,
 * configures the connection, writes any POST body and wraps the reply in an XmHttpResponse. When
 * the reply has a body, the connection stays open until the wrapped stream is closed, so whoever
 * holds the response owns that stream. requestAsync runs execute on a TaskManager network worker
 * and calls back either on that worker or on the UI thread.
 */
package com.ximalaya.ting.android.adsdk.base.http;

import com.ximalaya.ting.android.adsdk.base.util.AdCommonUtils;
import com.ximalaya.ting.android.adsdk.bridge.httpclient.ICommonHeaderHandler;
import com.ximalaya.ting.android.adsdk.bridge.httpclient.IHttpClientCallback;
import com.ximalaya.ting.android.adsdk.bridge.httpclient.IHttpClientCallbackOnThread;
import com.ximalaya.ting.android.adsdk.bridge.httpclient.IXmHttpClientService;
import com.ximalaya.ting.android.adsdk.bridge.httpclient.XmHttpRequest;
import com.ximalaya.ting.android.adsdk.bridge.httpclient.XmHttpResponse;
import com.ximalaya.ting.android.adsdk.bridge.task.TaskManager;

import java.io.DataOutputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class DefaultHttpClient implements IXmHttpClientService {

    /**
     * Codes from 100 up to but not including 200 are informational and are treated as carrying no
     * body.
     */
    private static final int HTTP_INFO_MIN = 100;
    /**
     * May be null, and then only the request's own headers are sent.
     */
    private final ICommonHeaderHandler headerHandler;

    public DefaultHttpClient(ICommonHeaderHandler handler) {
        this.headerHandler = handler;
    }

    @Override
    public void requestAsync(final XmHttpRequest request, final IHttpClientCallback callback) throws Exception {

        TaskManager.getInstance().runNetworkRequest(new Runnable() {
            @Override
            public void run() {
                try {
                    final XmHttpResponse response = execute(request);
                    if (callback != null) {
                        // An IHttpClientCallbackOnThread callback runs directly on the network
                        // worker, and any other callback is posted to the UI thread.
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
                } catch (final IOException e) {
                    if (callback != null) {
                        if (callback instanceof IHttpClientCallbackOnThread) {
                            callback.onFailure(request, e);
                        } else {
                            TaskManager.getInstance()
                                    .runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            callback.onFailure(request, e);
                                        }
                                    });
                        }
                    }
                }
            }
        });

    }

    @Override
    public String requestStringResult(XmHttpRequest request) throws Exception {
        XmHttpResponse response = execute(request);
        // A non-successful status yields null instead of the body; which statuses count as
        // successful is decided by XmHttpResponse.isSuccessful.
        if (response == null || !response.isSuccessful()) {
            return null;
        } else {
            return response.string();
        }
    }

    @Override
    public XmHttpResponse requestSync(XmHttpRequest request) throws Exception {
        // The caller gets the response with its stream still open and must close it to release the
        // connection.
        return execute(request);
    }

    private XmHttpResponse execute(XmHttpRequest request) throws IOException {
        String urlString = request.getUrl();
        Map<String, String> headers = new HashMap<String, String>();
        // Common headers go in first, so a request header with the same name replaces them. A
        // common "User-Agent: A" with a request "User-Agent: B" sends B.
        addHeaders(headers, request.getUrl());
        Map<String, String> requestHeaders = request.getHeaders();
        if (requestHeaders != null) {
            headers.putAll(requestHeaders);
        }

        // A malformed URL throws here as an IOException, before any connection is opened.
        URL parsedUrl = new URL(urlString);
        HttpURLConnection connection = openConnection(parsedUrl, request);
        // Records whether the returned stream now owns the connection. If not, including on every
        // exception path, finally disconnects it.
        boolean keepConnectionOpen = false;
        try {
            // Headers must be set before setRequestMethod, because writing a POST body connects,
            // and request properties can't change after that. writeBody also looks at these
            // headers for Content-Type.
            for (String headerName : headers.keySet()) {
                connection.setRequestProperty(headerName, headers.get(headerName));
            }
            setRequestMethod(connection, request);
            // Initialize HttpResponse with data from the HttpURLConnection.
            int responseCode = connection.getResponseCode();
            if (responseCode == -1) {
                // -1 is returned by getResponseCode() if the response code could
                // not be retrieved.
                // Signal to the caller that something was wrong with the
                // connection.
                throw new IOException("Could not retrieve response code from HttpUrlConnection.");
            }

            // HEAD requests and 1xx, 204 and 304 replies return headers only, and finally
            // disconnects at once.
            if (!hasResponseBody(request.getMethod(), responseCode)) {
                return new XmHttpResponse(request, responseCode, flattenHeaders(connection.getHeaderFields()));
            }

            // Need to keep the connection open until the stream is consumed by
            // the caller. Wrap the stream such that close() will disconnect the
            // connection.
            keepConnectionOpen = true;
            return new XmHttpResponse(request,
                    responseCode,
                    flattenHeaders(connection.getHeaderFields()),
                    connection.getContentLength(),
                    wrapInputStream(connection));
        } finally {
            if (!keepConnectionOpen) {
                connection.disconnect();
            }
        }
    }

    private void addHeaders(Map<String, String> headers, String url) {
        if (headerHandler == null) {
            return;
        }
        Map<String, String> commonHeaders = headerHandler.getHeader(url);
        if (AdCommonUtils.isMapEmpty(commonHeaders)) {
            return;
        }

        headers.putAll(commonHeaders);
    }

    /**
     * Wrapper for a {@link FilterInputStream} that pulls the underlying
     * {@link HttpURLConnection} stream.
     */
    static final class ConnectionInputStream extends FilterInputStream {
        private final HttpURLConnection connection;

        ConnectionInputStream(HttpURLConnection connection) {
            // The response stream may be null when the error stream is empty, which is why close
            // checks in.
            super(getResponseStream(connection));
            this.connection = connection;
        }

        @Override
        public void close() throws IOException {
            if (in != null) {
                super.close();
            }

            connection.disconnect();
        }
    }

    private static InputStream wrapInputStream(HttpURLConnection connection) {
        return new ConnectionInputStream(connection);
    }

    private static InputStream getResponseStream(HttpURLConnection connection) {
        InputStream errorStream;
        try {
            // HttpURLConnection's getInputStream throws IOException for error statuses such as
            // 404, and the error stream then supplies the body, which may be null.
            errorStream = connection.getInputStream();
            return errorStream;
        } catch (IOException e) {
            errorStream = connection.getErrorStream();
            return errorStream;
        }

    }

    private static OutputStream getOutputStream(HttpURLConnection connection) throws IOException {
        return connection.getOutputStream();
    }

    /**
     * A header with several values keeps only the last one, so Set-Cookie [a, b] becomes b. The
     * null key is the status line and is skipped.
     */
    private static Map<String, String> flattenHeaders(Map<String, List<String>> headersWithList) {
        Map<String, String> headers = new HashMap<String, String>(headersWithList.size());
        for (Map.Entry<String, List<String>> entry : headersWithList.entrySet()) {
            if (entry.getKey() != null) {
                for (String value : entry.getValue()) {
                    headers.put(entry.getKey(), value);
                }
            }
        }
        return headers;
    }

    private static HttpURLConnection openConnection(URL url, XmHttpRequest request) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        // Redirect following copies the JVM-wide HttpURLConnection default.
        connection.setInstanceFollowRedirects(HttpURLConnection.getFollowRedirects());
        // The request's timeouts are in seconds and are converted to milliseconds here, so 10
        // becomes 10000.
        connection.setConnectTimeout(1000 * request.getConnectTimeout());
        connection.setReadTimeout(1000 * request.getReadTimeout());
        connection.setUseCaches(false);
        connection.setDoInput(true);
        return connection;
    }

    private static HttpURLConnection openConnection(URL url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        connection.setInstanceFollowRedirects(HttpURLConnection.getFollowRedirects());
        return connection;
    }

    private static boolean hasResponseBody(XmHttpRequest.METHOD requestMethod, int responseCode) {
        // For example, GET with 200 gives true, GET with 204 gives false, 150 gives false and HEAD
        // gives false for any code. A code below 100 counts as having a body.
        return requestMethod != XmHttpRequest.METHOD.HEAD && (HTTP_INFO_MIN > responseCode || responseCode >= HttpURLConnection.HTTP_OK) && responseCode != HttpURLConnection.HTTP_NO_CONTENT && responseCode != HttpURLConnection.HTTP_NOT_MODIFIED;
    }

    private static void setRequestMethod(HttpURLConnection connection, XmHttpRequest request) throws IOException {
        // Only GET, POST and HEAD are handled. Any other method throws IllegalStateException,
        // which is not an IOException and so passes through requestAsync's catch.
        switch (request.getMethod()) {
            case GET:
                connection.setRequestMethod("GET");
                break;
            case POST:
                connection.setRequestMethod("POST");
                writeBody(connection, request);
                break;
            case HEAD:
                connection.setRequestMethod("HEAD");
                break;
            default:
                throw new IllegalStateException("Unknown method type.");
        }
    }

    private static void writeBody(HttpURLConnection connection, XmHttpRequest request) throws IOException {
        byte[] requestBody = request.getContent();
        // With null content, a POST is sent with no body and no Content-Type. When the caller
        // already set Content-Type, it wins over request.getContentType.
        if (requestBody != null) {
            connection.setDoOutput(true);
            if (!connection.getRequestProperties().containsKey("Content-Type")) {
                connection.setRequestProperty("Content-Type", request.getContentType());
            }
            DataOutputStream out = new DataOutputStream(connection.getOutputStream());
            out.write(requestBody);
            // Closing finishes the body before getResponseCode reads the reply.
            out.close();
        }
    }

    private static void writeBytes(HttpURLConnection connection, XmHttpRequest request, byte[] requestBody) throws IOException {
        connection.setDoOutput(true);
        if (!connection.getRequestProperties().containsKey("Content-Type")) {
            connection.setRequestProperty("Content-Type", request.getContentType());
        }
        DataOutputStream out = new DataOutputStream(connection.getOutputStream());
        out.write(requestBody);
        out.close();

    }

}
