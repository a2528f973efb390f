/*
 * Stand-in for the open SDK's sign-in settings of the host app.
 */
package com.ximalaya.ting.android.opensdk.auth.model;

import android.content.Context;

public class XmlyAuthInfo {
    private final Context context;
    private final String appKey;
    private final String packId;
    private final String redirectUri;
    private final String scope;

    public XmlyAuthInfo(Context context, String appKey, String packId, String redirectUri, String scope) {
        this.context = context;
        this.appKey = appKey;
        this.packId = packId;
        this.redirectUri = redirectUri;
        this.scope = scope;
    }

    public Context getContext() { return context; }
    public String getAppKey() { return appKey; }
    public String getPackId() { return packId; }
    public String getRedirectUri() { return redirectUri; }
    public String getScope() { return scope; }
}
