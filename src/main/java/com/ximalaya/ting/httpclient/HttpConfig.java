/*
 * Holds immutable HTTP settings made by HttpConfigBuilder: a context, a base OkHttp client and
 * cache sizes. The base client is either the one given to setClient or a default with a 15s
 * connect timeout, 20s read and write timeouts, 64 requests and 5 per host. A derived timedClient
 * allows 60s reads and writes. The builder has no setters for the cache sizes, so they stay at 10
 * MiB for memory and 100 MiB for disk.
 */
package com.ximalaya.ting.httpclient;

import android.content.Context;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

public class HttpConfig {

    public final Context context;
    public final OkHttpClient client;
    final OkHttpClient timedClient;
    public final int memoryCacheSize;
    public final int diskCacheSize;

    public HttpConfig(HttpConfigBuilder builder) {
        this.context = builder.context;
        this.client = builder.client == null ? createDefaultClient() : builder.client;
        // newBuilder shares the dispatcher, so the 64 and 5 request limits apply across both
        // clients together.
        this.timedClient = this.client.newBuilder().connectTimeout(15L, TimeUnit.SECONDS).readTimeout(60L, TimeUnit.SECONDS).writeTimeout(60L, TimeUnit.SECONDS).build();
        this.memoryCacheSize = builder.memoryCacheSize;
        this.diskCacheSize = builder.diskCacheSize;
    }

    private static OkHttpClient createDefaultClient() {
        OkHttpClient client = new OkHttpClient.Builder().connectTimeout(15L, TimeUnit.SECONDS).readTimeout(20L, TimeUnit.SECONDS).writeTimeout(20L, TimeUnit.SECONDS).build();
        client.dispatcher().setMaxRequests(64);
        client.dispatcher().setMaxRequestsPerHost(5);
        return client;
    }


    public final static class HttpConfigBuilder {

        private Context context;
        private OkHttpClient client;
        private int memoryCacheSize = 10 * 1024 * 1024;
        private int diskCacheSize = 100 * 1024 * 1024;

        public HttpConfigBuilder(Context context) {
            this.context = context;
        }

        public HttpConfigBuilder setClient(OkHttpClient client) {
            this.client = client;
            return this;
        }

        public HttpConfig build() {
            return new HttpConfig(this);
        }
    }
}
