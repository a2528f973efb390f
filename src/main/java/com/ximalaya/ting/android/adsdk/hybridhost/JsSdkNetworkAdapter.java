/*
 * Implements the JsBridge contract for hybrid pages: a host check that decides which pages may
 * call native code, two reporting hooks, an API check and the path of the script to inject.
 */
package com.ximalaya.ting.android.adsdk.hybridhost;

import android.net.Uri;
import android.text.TextUtils;

import com.ximalaya.ting.android.adsdk.base.log.Logger2;
import com.ximalaya.ting.android.adsdk.hybridview.model.PageStatus;
import com.ximalaya.ting.android.adsdk.hybridview.ResultCallback;
import com.ximalaya.ting.android.adsdk.hybridview.JsBridge;

/**
 * JS bridge limited to pages on the audioplatform.example domain; the report calls only log and
 * checkJsApi always reports success.
 */
public final class JsSdkNetworkAdapter implements JsBridge {

    /**
     * Relative path handed to the bridge through getScriptPath.
     */
    public static final String SCRIPT_PATH = "ya/ly.js";

    @Override
    public boolean isTrustedUrl(String url) {
        if (!TextUtils.isEmpty(url)) {
            Uri uri = Uri.parse(url);
            String host = uri.getHost();

            // Matches the bare host or any subdomain, ignoring case: "m.AudioPlatform.example"
            // passes because its lowercase form ends with the dotted suffix, while
            // "xaudioplatform.example" fails both tests. Opaque URIs have a null host and are
            // rejected.
            if (host != null && (host.equalsIgnoreCase("audioplatform.example")
                    || host.toLowerCase(java.util.Locale.ROOT).endsWith(".audioplatform.example"))) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void reportError(String modelName, String errorInfo) {
        Logger2.error("JsSdkNetworkAdapter", "modelName=" + modelName + "  errorInfo=" + errorInfo);
    }

    @Override
    public void reportApiCall(String url, String function) {
        Logger2.error("JsSdkNetworkAdapter", "url=" + url + "  function=" + function);
    }

    @Override
    public void checkJsApi(ResultCallback callback) {
        PageStatus status = new PageStatus("success");

        callback.onSuccess(status);
    }

    @Override
    public String getScriptPath() {
        return SCRIPT_PATH;
    }
}
