/*
 * Holds a process-wide pair of OkHttp clients. The base client is either the one on the builder or
 * a default with a 15s connect timeout, 20s read and write timeouts, 64 concurrent requests and 5
 * per host. The timedClient is derived from it with newBuilder, so it shares the dispatcher and
 * connection pool but allows 60s reads and writes. ApiRequest.execute picks timedClient for
 * multipart bodies.
 */
package com.ximalaya.ting.httpclient;

import android.content.Context;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

public class ClientFactory {



    public final OkHttpClient client;
    public final OkHttpClient timedClient;

    public static ClientFactory instance;
    public ClientFactory(ClientFactoryBuilder builder) {
        ClientFactoryBuilder.getContext(builder);
        this.client = ClientFactoryBuilder.getClient(builder) == null ? createDefaultClient() : ClientFactoryBuilder.getClient(builder);
        // Derived through newBuilder, so the dispatcher limits of the base client also cover calls
        // made on timedClient.
        this.timedClient = this.client.newBuilder().connectTimeout(15L, TimeUnit.SECONDS).readTimeout(60L, TimeUnit.SECONDS).writeTimeout(60L, TimeUnit.SECONDS).build();
        ClientFactoryBuilder.getMemoryCacheSize(builder);
        ClientFactoryBuilder.getDiskCacheSize(builder);
    }

    /**
     * The shared factory, made on first use with the default client.
     */
    public static synchronized ClientFactory get(Context context) {
        if (instance == null) {
            instance = new ClientFactory(new ClientFactoryBuilder(context));
        }
        return instance;
    }

    public static OkHttpClient createDefaultClient() {
        OkHttpClient client = new OkHttpClient.Builder().connectTimeout(15L, TimeUnit.SECONDS).readTimeout(20L, TimeUnit.SECONDS).writeTimeout(20L, TimeUnit.SECONDS).build();
        client.dispatcher().setMaxRequests(64);
        client.dispatcher().setMaxRequestsPerHost(5);
        return client;
    }


    /**
     * A null client leaves the choice to createDefaultClient.
     */
    public final static class ClientFactoryBuilder {

        public OkHttpClient client;
        public Context context;

        public ClientFactoryBuilder (Context context) {
            this.context = context;
        }

        public static Context getContext(ClientFactoryBuilder builder){
            return builder.context;
        }

        public static OkHttpClient getClient(ClientFactoryBuilder builder){
            return builder.client;
        }

        /**
         * Returns 10 MiB no matter which builder is passed; getDiskCacheSize likewise returns 100
         * MiB.
         */
        public static int getMemoryCacheSize(ClientFactoryBuilder builder){
            return 10 * 1024 * 1024;
        }

        public static int getDiskCacheSize(ClientFactoryBuilder builder){
            return 100 * 1024 * 1024;
        }
    }
}
