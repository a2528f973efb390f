/*
 * Template for GET calls: execute asks the subclass for a URL, fetches it through the shared
 * ApiClient, logs the raw text and returns whatever parse makes of it. The network call happens on
 * the calling thread, so execute must run off Android's main thread.
 */
package com.smart.app.jijia.novel.net.network.service;

import android.content.Context;

import com.smart.app.jijia.novel.DebugLogUtil;
import com.smart.app.jijia.novel.net.network.NetException;
import com.smart.app.jijia.novel.net.network.http.ApiClient;

import java.util.List;

import org.apache.http.NameValuePair;

public abstract class BaseGetService<T> {
    protected static String TAG = "BaseGetService";
    /**
     * The shown subclass fills this list in its constructor, and buildUrl reads it.
     */
    protected List<NameValuePair> params;
    protected Context context;

    protected BaseGetService(Context context) {
        this.context = context;
    }

    public T execute() throws NetException {
        ApiClient client = ApiClient.getInstance(context);
        String s = client.requestString(buildUrl());
        DebugLogUtil.debug(TAG, s);
        return parse(s);
    }


    protected abstract T parse(String originJson) throws NetException;

    protected abstract String buildUrl() throws NetException;


}
