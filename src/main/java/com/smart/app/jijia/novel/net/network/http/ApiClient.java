/*
 * Wraps one shared OkHttp client for GET requests that return the body as a UTF-8 string. The
 * client uses 30-second connect, read and write timeouts, an SSL context built on the platform's
 * default X509 trust manager, and the platform's default hostname verifier. Each request carries
 * the app's User-Agent. Any failure, whether a transport error or a non-2xx status, reaches the
 * caller as NetException.
 */
package com.smart.app.jijia.novel.net.network.http;

import android.content.Context;

import com.smart.app.jijia.novel.DebugLogUtil;
import com.smart.app.jijia.novel.net.network.NetException;
import com.smart.app.jijia.novel.util.CollectionUtil;
import com.smart.app.jijia.novel.util.UserAgentUtil;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class ApiClient {
    /**
     * Published through double-checked locking; volatile makes the fully built instance visible to
     * other threads.
     */
    private static volatile ApiClient instance;

    private OkHttpClient client;
    private Context context;

    private ApiClient(Context context) {
        this.context = context;
        buildClient();
    }

    /**
     * The first caller's context is the one kept and used for the User-Agent; contexts passed
     * later are ignored.
     */
    public static ApiClient getInstance(Context context) {
        if (instance == null) {
            synchronized (ApiClient.class) {
                if (instance == null) {
                    instance = new ApiClient(context);
                }
            }
        }
        return instance;

    }

    /**
     * Runs from the constructor and relies on trustManager and hostnameVerifier. Java initializes
     * both from their field declarations before the constructor body runs, so they are already set
     * even though they are declared further down.
     */
    private void buildClient() {
        client = new OkHttpClient.Builder().connectTimeout(30 * 1000, TimeUnit.MILLISECONDS)
                .readTimeout(30 * 1000, TimeUnit.MILLISECONDS)
                .writeTimeout(30 * 1000, TimeUnit.MILLISECONDS).sslSocketFactory(createSslSocketFactory(), trustManager).hostnameVerifier(hostnameVerifier)
                .build();
    }


    /**
     * acceptZip adds an explicit Accept-Encoding header; requestString passes false.
     */
    private Request.Builder newRequestBuilder(String url, boolean acceptZip) {
        Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url(url);
        requestBuilder.header("User-Agent", UserAgentUtil.getUserAgent(context));
        DebugLogUtil.debug("RequestApi", "User-Agent:" + UserAgentUtil.getUserAgent(context));
        if (acceptZip) {
            requestBuilder.header("Accept-Encoding", "gzip,deflate");
        }
        return requestBuilder;
    }

    private SSLSocketFactory createSslSocketFactory() {
        SSLSocketFactory sslSocketFactory = null;

        try {
            // The context is initialized with the same trustManager that is given to OkHttp beside
            // the factory, so both agree on which certificates to accept. On failure the method
            // returns null.
            SSLContext sslContext = SSLContext.getInstance("SSL");
            sslContext.init(null, new TrustManager[]{trustManager}, new SecureRandom());
            sslSocketFactory = sslContext.getSocketFactory();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (KeyManagementException e) {
            e.printStackTrace();
        }
        return sslSocketFactory;
    }

    X509TrustManager trustManager = systemTrustManager();
    HostnameVerifier hostnameVerifier = new HostnameVerifier() {
        @Override
        public boolean verify(String hostname, SSLSession session) {
            return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
        }
    };

    // Trust manager backed by the platform's default certificate store.
    private static X509TrustManager systemTrustManager() {
        try {
            TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            factory.init((KeyStore) null);
            // The first X509TrustManager from the default factory is used. If there is none, or
            // the factory fails, construction stops with IllegalStateException.
            for (TrustManager manager : factory.getTrustManagers()) {
                if (manager instanceof X509TrustManager) {
                    return (X509TrustManager) manager;
                }
            }
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
        throw new IllegalStateException("No default X509TrustManager");
    }

    /**
     * Blocks the calling thread until the response arrives. A non-2xx status throws NetException
     * with the status message, and the catch below wraps it again as the cause of a new
     * NetException. The finally block closes the response on every path, including after the body
     * has been read.
     */
    public String requestString(String url) throws NetException {
        DebugLogUtil.debug("RequestApi", "requestGetString -> url = " + url);
        Response response = null;
        try {
            Request request = newRequestBuilder(url, false).build();
            response = client.newCall(request).execute();
            if (!response.isSuccessful()) {
                DebugLogUtil.debug("RequestApi", "requestGetString -> response = " + response.code());
                throw new NetException(1, response.message());
            }

            DebugLogUtil.debug("RequestApi", "requestGetString successful.");
            return new String(response.body().bytes(), StandardCharsets.UTF_8.name());
        } catch (Exception e) {
           // Logging is guarded so that a failure while logging cannot replace the NetException
           // thrown next.
           try {
               DebugLogUtil.logError("RequestApi", e + "");
           }catch (Exception ignore){

           }
            throw new NetException(1, e);
        } finally {
            CollectionUtil.closeQuietly(response);
        }
    }

}
