/*
 * Stand-in for the open SDK's token store (sign-in is a stand-in, see XmlySsoHandler): keeps the
 * access token, refresh token, expiry and uid of the signed-in account in preferences.
 */
package com.ximalaya.ting.android.opensdk.datatrasfer;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

public class AccessTokenManager {
    public static final String PREFS = "opensdk_access_token";

    /** The stored token of the signed-in account. */
    public static class TokenModel {
        private final String refreshToken;

        TokenModel(String refreshToken) {
            this.refreshToken = refreshToken;
        }

        public String getRefreshToken() {
            return refreshToken;
        }
    }

    private static AccessTokenManager sInstance;

    public static synchronized AccessTokenManager getInstanse() {
        if (sInstance == null) sInstance = new AccessTokenManager();
        return sInstance;
    }

    private SharedPreferences prefs() {
        Context context = CommonRequest.getInstanse().getContext();
        return context == null ? null : context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    private String read(String key) {
        SharedPreferences sp = prefs();
        return sp == null ? null : sp.getString(key, null);
    }

    public boolean hasLogin() {
        SharedPreferences sp = prefs();
        return sp != null && !TextUtils.isEmpty(sp.getString("access_token", null))
                && sp.getLong("expires_at", 0) > System.currentTimeMillis();
    }

    public String getAccessToken() {
        return read("access_token");
    }

    public String getUid() {
        return read("uid");
    }

    public TokenModel getTokenModel() {
        return new TokenModel(read("refresh_token"));
    }

    public void setAccessTokenAndUid(String token, String refreshToken, long expiresAt, String uid) {
        SharedPreferences sp = prefs();
        if (sp == null) return;
        sp.edit().putString("access_token", token).putString("refresh_token", refreshToken)
                .putLong("expires_at", expiresAt).putString("uid", uid).remove("third_id").remove("third_type").apply();
    }

    public void setAccessTokenAndUidByThirdType(String token, long expiresAt, String thirdId, String thirdType) {
        SharedPreferences sp = prefs();
        if (sp == null) return;
        sp.edit().putString("access_token", token).remove("refresh_token").putLong("expires_at", expiresAt)
                .putString("uid", thirdId).putString("third_id", thirdId).putString("third_type", thirdType).apply();
    }

    public void loginOut(final ILoginOutCallBack callBack) {
        SharedPreferences sp = prefs();
        if (sp != null) sp.edit().clear().apply();
        if (callBack != null) new Handler(Looper.getMainLooper()).post(callBack::onSuccess);
    }
}
