/*
 * Lets JavaScript in a WebView open an album and refresh the user's OAuth access token, with each
 * action chosen by a type string passed to eventTrigger. Album events parse a JSON payload and
 * hand the id to AlbumPurchaseHelper. Token refresh posts the stored refresh token and app
 * identifiers to the OAuth refresh_token endpoint over OkHttp, then wraps the returned
 * access_token in a JSON string for the page. getSupportApiList tells the page which type strings
 * are understood.
 */
package com.ximalaya.ting.android.miyataopensdk.helper;

import android.text.TextUtils;
import android.util.Log;
import android.webkit.JavascriptInterface;

import com.ximalaya.ting.android.miyataopensdk.XmUISdk;
import com.ximalaya.ting.android.opensdk.datatrasfer.AccessTokenManager;
import com.ximalaya.ting.android.opensdk.datatrasfer.CommonRequest;
import com.ximalaya.ting.android.opensdk.httputil.XimalayaException;

import java.io.IOException;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class JsBridge {

    /**
     * Copied once when the class is initialized, so later changes to XmUISdk.redirectUri are not
     * seen here.
     */
    public static String redirectUri = XmUISdk.redirectUri;

    @JavascriptInterface
    public void eventTrigger(String type, String data) {
        // Only link.album is handled; other types are ignored. optInt yields 0 when albumId is
        // missing or not numeric, and that 0 is still passed to openAlbum.
        if (type.equals("link.album")) {
            try {
                JSONObject jsonObject = new JSONObject(data);
                int albumId = jsonObject.optInt("albumId");
                AlbumPurchaseHelper.openAlbum(albumId);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @JavascriptInterface
    public String eventTrigger(String type) {
        Log.e("eventTrigger", type);
        // Any type other than access.token.refresh gets a plain string that is not JSON.
        if (type.equals("access.token.refresh")) {
            try {
                String token = this.refreshAccessToken();
                boolean tokenEmpty = TextUtils.isEmpty(token);
                // The reply has code 1 with the token as data on success. It has code 0 with empty
                // data when the token comes back empty or the refresh throws.
                if (!tokenEmpty) {
                    return "{ \"code\": 1, \"msg\": \" success\", \"data\": \"" + token + "\" }";
                } else {
                    return "{ \"code\": 0, \"msg\": \" failed\", \"data\": \"\" }";
                }
            }catch (XimalayaException e) {
                e.printStackTrace();
                return "{ \"code\": 0, \"msg\": \" failed\", \"data\": \"\" }";
            }
        }else {
            return "未知type";
        }
    }

    @JavascriptInterface
    public String getSupportApiList() {
        // Lists the type names the two eventTrigger overloads accept, so a page can check for
        // support before calling.
        return "[\"link.album\",\"access.token.refresh\"]";
    }

    /**
     * Returns an empty string in several cases: no user is logged in, the call fails, the status
     * is not 2xx, or the body is not JSON. optString also gives an empty string when access_token
     * is absent.
     */
    private String refreshAccessToken() throws XimalayaException {
        if (AccessTokenManager.getInstanse().hasLogin()) {
            // Redirects are not followed, so a 3xx reply counts as unsuccessful and yields the
            // empty string.
            OkHttpClient client = (new OkHttpClient()).newBuilder().followRedirects(false).build();
            FormBody.Builder builder = new FormBody.Builder();
            builder.add("grant_type", "refresh_token");
            builder.add("refresh_token", AccessTokenManager.getInstanse().getTokenModel().getRefreshToken());
            builder.add("client_id", CommonRequest.getInstanse().getAppKey());
            builder.add("device_id", CommonRequest.getInstanse().getDeviceId());
            builder.add("client_os_type", "2");
            builder.add("pack_id", CommonRequest.getInstanse().getPackId());
            builder.add("uid", AccessTokenManager.getInstanse().getUid());
            builder.add("redirect_uri", redirectUri);
            FormBody body = builder.build();
            // The listen.oauth.url system property can override the base URL. refresh_token is
            // appended directly, so an override must end with a slash.
            Request request = (new Request.Builder()).url(System.getProperty("listen.oauth.url", "https://api.ximalaya.com/oauth2/") + "refresh_token").post(body).build();

            try {
                // execute() is synchronous and blocks the calling thread until a response arrives
                // or an IOException is thrown.
                Response response = client.newCall(request).execute();
                if (response.isSuccessful() && response.body() != null) {
                    String str = response.body().string();

                    try {
                        JSONObject e = new JSONObject(str);
                        return e.optString("access_token");
                    } catch (JSONException e) {
                        // unparsable response: fall through to the empty result
                    }
                }
            } catch (IOException e) {
                // request failed: fall through to the empty result
            }
        }
        return "";
    }
}
