/* Stand-in for the closed pangrowth/luckycat SDK: its configuration and HTTP client. The host hands it its
 * context with init; requests carry the app's id and device id and go where their URL says. */
package com.bytedance.ug.product.luckycat.impl.config;

import android.content.Context;
import android.net.Uri;
import android.provider.Settings;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

public class LuckyCatToBConfigManager {
    private static final LuckyCatToBConfigManager INSTANCE = new LuckyCatToBConfigManager();
    private Context appContext;
    private boolean login;

    public static LuckyCatToBConfigManager getInstance() {
        return INSTANCE;
    }

    public void init(Context context) {
        appContext = context.getApplicationContext();
    }

    public Context getAppContext() {
        return appContext;
    }

    public boolean isLogin() {
        return login;
    }

    /** Appends the app's package and device id to the URL. */
    public String addCommonParams(String url, boolean withDevice) {
        Uri.Builder builder = Uri.parse(url).buildUpon()
                .appendQueryParameter("app", appContext == null ? "" : appContext.getPackageName());
        if (withDevice && appContext != null) {
            String id = Settings.Secure.getString(appContext.getContentResolver(), Settings.Secure.ANDROID_ID);
            builder.appendQueryParameter("device_id", id == null ? "" : id);
        }
        return builder.build().toString();
    }

    /** The body of a GET, or null on any failure. */
    public String executeGet(int maxLength, String url) {
        return execute(url, null);
    }

    /** The body of a POST of the JSON, or null on any failure. */
    public String executePost(int maxLength, String url, JSONObject body) {
        return execute(url, body == null ? "{}" : body.toString());
    }

    private String execute(String url, String body) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            if (body != null) {
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(body.getBytes(StandardCharsets.UTF_8));
                }
            }
            if (connection.getResponseCode() / 100 != 2) return null;
            try (InputStream in = connection.getInputStream()) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                int n;
                while ((n = in.read(buffer)) > 0) out.write(buffer, 0, n);
                return new String(out.toByteArray(), StandardCharsets.UTF_8);
            }
        } catch (Exception e) {
            return null;
        } finally {
            if (connection != null) connection.disconnect();
        }
    }
}
