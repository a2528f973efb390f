/*
 * One process-wide IXmHttpClientService that forwards every request to an installed delegate, or
 * else to a DefaultHttpClient it builds lazily. getClient and setDelegate are synchronized, so
 * threads agree on which client to use. The header handler is read only when the default client is
 * first built. setHeaderHandler must therefore be called before the first request that falls back
 * to the default client, because later changes never reach a default client that already exists.
 */
package com.ximalaya.ting.android.adsdk.base.http;

import com.ximalaya.ting.android.adsdk.bridge.httpclient.ICommonHeaderHandler;
import com.ximalaya.ting.android.adsdk.bridge.httpclient.IHttpClientCallback;
import com.ximalaya.ting.android.adsdk.bridge.httpclient.IXmHttpClientService;
import com.ximalaya.ting.android.adsdk.bridge.httpclient.XmHttpRequest;
import com.ximalaya.ting.android.adsdk.bridge.httpclient.XmHttpResponse;

public final class HttpClientProxy implements IXmHttpClientService{

    private IXmHttpClientService delegate;
    public ICommonHeaderHandler headerHandler;
    private IXmHttpClientService defaultClient;

    static final class ProxyHolder {
        private static final HttpClientProxy instance = new HttpClientProxy();

        private ProxyHolder() {}
    }

    public static HttpClientProxy getInstance() {
        return ProxyHolder.instance;
    }

    private HttpClientProxy(){}

    public void setHeaderHandler(ICommonHeaderHandler handler) {
        headerHandler = handler;
    }

    public synchronized void setDelegate(IXmHttpClientService delegate) {
        this.delegate = delegate;
    }

    /**
     * A set delegate always wins, even after the default client has been built. Setting the
     * delegate back to null falls back to the cached default.
     */
    private synchronized IXmHttpClientService getClient() {
        if (delegate != null) {
            return delegate;
        }
        if (defaultClient == null) {
            defaultClient = new DefaultHttpClient(headerHandler);
        }
        return defaultClient;
    }

    @Override
    public void requestAsync(XmHttpRequest request, IHttpClientCallback callback) throws Exception {
        getClient().requestAsync(request, callback);
    }

    @Override
    public String requestStringResult(XmHttpRequest request) throws Exception {
        return getClient().requestStringResult(request);
    }

    @Override
    public XmHttpResponse requestSync(XmHttpRequest request) throws Exception {
        return getClient().requestSync(request);
    }

}
