/*
 * Talks to the ad host over plain HttpURLConnection. load() sends the common device parameters as
 * a GET query. It parses the answer into AdConfigParser and then saves it in ConfigTimeStore with
 * the request time. If the fetch fails and nothing is loaded yet, it falls back to the saved
 * config. upload() POSTs one JSON statistics batch and reads the server's code. Both calls run
 * through request(), which blocks for up to the connect and read timeouts, so callers should run
 * them off the main thread.
 */
package com.smart.system.advertisement.core.request;

import android.content.Context;
import android.text.TextUtils;

import com.smart.system.advertisement.JJAdManager;
import com.smart.system.advertisement.common.host.AdHostConfig;
import com.smart.system.advertisement.config.AdConfigParser;
import com.smart.system.advertisement.core.store.ConfigTimeStore;
import com.smart.system.advertisement.log.AdLog;
import com.smart.system.advertisement.util.screen.ScreenUtils;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Iterator;

/**
 * Fetches the ad config from the host, stores and parses it, and uploads statistics batches.
 */
public final class AdConfigLoader {
    private static final String TAG = "AdConfigLoader";
    private static volatile AdConfigLoader instance;
    private final Context context;

    private AdConfigLoader(Context context) {
        this.context = context.getApplicationContext();
    }

    /**
     * Double-checked singleton; the volatile field makes the built instance visible to other
     * threads. Only the first caller's context is used, as its application context.
     */
    public static AdConfigLoader getInstance(Context context) {
        if (instance == null) {
            synchronized (AdConfigLoader.class) {
                if (instance == null) {
                    instance = new AdConfigLoader(context);
                }
            }
        }
        return instance;
    }

    private static String host() {
        String host = JJAdManager.getInstance().mIsDebug ? AdHostConfig.hostDomainTest : AdHostConfig.hostDomain;
        // Adds a trailing slash when missing, so the paths appended later join cleanly: "host"
        // becomes "host/".
        return host.endsWith("/") ? host : host + "/";
    }

    /**
     * Fetches the config; on success it is stored and parsed. When the fetch fails and no config
     * is loaded yet, the stored one is parsed.
     */
    public void load() throws AdConfigException {
        ConfigTimeStore store = ConfigTimeStore.getInstance(context);
        try {
            StringBuilder url = new StringBuilder(host()).append("adagg/config?");
            JSONObject params = ScreenUtils.getCommonParams(context);
            for (Iterator<String> keys = params.keys(); keys.hasNext(); ) {
                String key = keys.next();
                // Each parameter becomes key=value&, with the value URL-encoded. For example, {os:
                // "a b"} gives "...config?os=a+b&", and the trailing '&' is left in place.
                url.append(key).append('=').append(URLEncoder.encode(params.optString(key), "UTF-8")).append('&');
            }
            String json = request(url.toString(), null);
            // Parsing comes before storing, so an answer that does not parse throws here and is
            // never saved. The request time is not updated either.
            AdConfigParser.parseConfig(json);
            store.setConfigJson(json);
            store.setLastRequestTime(System.currentTimeMillis());
        } catch (Exception e) {
            AdLog.error(TAG, "load config error: " + e);
            // The fallback only runs when no config is loaded in memory and a saved one exists. A
            // good in-memory config is never replaced by an older saved copy.
            if (AdConfigParser.getConfigMap().isEmpty() && !TextUtils.isEmpty(store.getConfigJson())) {
                try {
                    AdConfigParser.parseConfig(store.getConfigJson());
                } catch (Exception ignored) {
                    // the stored config is kept as it was
                }
            }
            // The exception is thrown even when the fallback parsed, so callers still see that the
            // fetch failed.
            throw new AdConfigException("load config failed", e);
        }
    }

    /** Posts one statistics batch; true when the server accepted it. */
    public boolean upload(String json) throws AdConfigException {
        try {
            String answer = request(host() + "adagg/stat", json);
            // An answer without "code" counts as -1 and gives false. An answer that is not JSON
            // throws and becomes an AdConfigException.
            return new JSONObject(answer).optInt("code", -1) == 0;
        } catch (Exception e) {
            throw new AdConfigException("upload failed", e);
        }
    }

    private static String request(String url, String body) throws Exception {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setConnectTimeout(10000);
        conn.setReadTimeout(10000);
        try {
            // A body turns the call into a JSON POST; without one the connection uses its default
            // GET.
            if (body != null) {
                conn.setRequestMethod("POST");
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                try (OutputStream out = conn.getOutputStream()) {
                    out.write(body.getBytes(StandardCharsets.UTF_8));
                }
            }
            // Any status other than 200 throws, so an error page body is never returned as a
            // config or an answer.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new AdConfigException("http " + conn.getResponseCode());
            }
            try (InputStream in = conn.getInputStream()) {
                ByteArrayOutputStream buffer = new ByteArrayOutputStream();
                byte[] chunk = new byte[4096];
                // Reads 4 KB at a time until read returns -1 at end of stream, then decodes the
                // whole answer as UTF-8.
                for (int n; (n = in.read(chunk)) > 0; ) {
                    buffer.write(chunk, 0, n);
                }
                return buffer.toString("UTF-8");
            }
        } finally {
            // Runs on success and on every exception, so the connection is released either way.
            conn.disconnect();
        }
    }
}
