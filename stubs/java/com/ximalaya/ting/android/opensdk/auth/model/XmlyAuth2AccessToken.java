/*
 * Stand-in for the open SDK's OAuth token as the sign-in flow hands it back in a Bundle.
 */
package com.ximalaya.ting.android.opensdk.auth.model;

import android.os.Bundle;
import android.text.TextUtils;

public class XmlyAuth2AccessToken {
    private String token;
    private String refreshToken;
    private long expiresAt;
    private String uid;

    public static XmlyAuth2AccessToken parseAccessToken(Bundle values) {
        XmlyAuth2AccessToken t = new XmlyAuth2AccessToken();
        if (values != null) {
            t.token = values.getString("access_token");
            t.refreshToken = values.getString("refresh_token");
            t.uid = values.getString("uid");
            String expiresIn = values.getString("expires_in");
            if (!TextUtils.isEmpty(expiresIn)) {
                t.expiresAt = System.currentTimeMillis() + Long.parseLong(expiresIn) * 1000L;
            }
        }
        return t;
    }

    public boolean isSessionValid() {
        return !TextUtils.isEmpty(token) && expiresAt > System.currentTimeMillis();
    }

    public String getToken() { return token; }
    public String getRefreshToken() { return refreshToken; }
    public long getExpiresAt() { return expiresAt; }
    public String getUid() { return uid; }
}
