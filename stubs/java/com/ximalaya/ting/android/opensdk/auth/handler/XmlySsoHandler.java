/*
 * Stand-in for the open SDK's sign-in (a sign-in service isn't rebuilt): completes the OAuth flow
 * for the local account of the stand-in server without a sign-in page. It posts the app's keys to
 * the token endpoint of the setting listen.oauth.url (none set: the sign-in fails) and hands
 * the token back to the listener on the main thread, as the web flow would.
 */
package com.ximalaya.ting.android.opensdk.auth.handler;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.ximalaya.ting.android.opensdk.auth.call.IXmlyAuthListener;
import com.ximalaya.ting.android.opensdk.auth.exception.XmlyException;
import com.ximalaya.ting.android.opensdk.auth.model.XmlyAuthInfo;
import com.ximalaya.ting.android.opensdk.datatrasfer.CommonRequest;

import org.json.JSONObject;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class XmlySsoHandler {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private final XmlyAuthInfo authInfo;

    /** The stand-in opens no page, so it needs no activity. */
    public XmlySsoHandler(Activity activity, XmlyAuthInfo authInfo) {
        this.authInfo = authInfo;
    }

    public void authorizeWeb(IXmlyAuthListener listener) {
        requestToken("authorization_code", null, null, listener);
    }

    public void authorizeByThird(String thirdUid, String thirdType, IXmlyAuthListener listener) {
        requestToken("third_uid", thirdUid, thirdType, listener);
    }

    /** The stand-in opens no page of its own, so there is no result to take. */
    public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
    }

    private void requestToken(String grantType, String thirdUid, String thirdType, final IXmlyAuthListener listener) {
        FormBody.Builder form = new FormBody.Builder().add("grant_type", grantType)
                .add("device_id", CommonRequest.getInstanse().getDeviceId()).add("client_os_type", "2");
        if (authInfo != null) {
            if (authInfo.getAppKey() != null) form.add("client_id", authInfo.getAppKey());
            if (authInfo.getPackId() != null) form.add("pack_id", authInfo.getPackId());
            if (authInfo.getRedirectUri() != null) form.add("redirect_uri", authInfo.getRedirectUri());
        }
        if (thirdUid != null) form.add("third_uid", thirdUid);
        if (thirdType != null) form.add("third_type", thirdType);
        String base = System.getProperty("listen.oauth.url");
        if (base == null) {
            MAIN.post(() -> listener.onXmlyException(new XmlyException("no sign-in server set")));
            return;
        }
        String url = base + "access_token";
        new OkHttpClient().newCall(new Request.Builder().url(url).post(form.build()).build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                MAIN.post(() -> listener.onXmlyException(new XmlyException(e.getMessage())));
            }

            @Override
            public void onResponse(Call call, Response response) {
                try (Response r = response) {
                    JSONObject json = new JSONObject(r.body() != null ? r.body().string() : "{}");
                    if (!r.isSuccessful() || !json.has("access_token")) {
                        String error = json.optString("error_description", "sign-in refused");
                        MAIN.post(() -> listener.onXmlyException(new XmlyException(error)));
                        return;
                    }
                    Bundle values = new Bundle();
                    values.putString("access_token", json.getString("access_token"));
                    values.putString("refresh_token", json.optString("refresh_token"));
                    values.putString("expires_in", String.valueOf(json.optLong("expires_in")));
                    values.putString("uid", json.optString("uid"));
                    MAIN.post(() -> listener.onComplete(values));
                } catch (Exception e) {
                    MAIN.post(() -> listener.onXmlyException(new XmlyException(e.getMessage())));
                }
            }
        });
    }
}
