/*
 * Lets page script open a URL by wrapping it in an Intent and handing it to the page host, whose
 * response is passed straight back to the callback.
 */
package com.ximalaya.ting.android.adsdk.jsbridge.action;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.ximalaya.ting.android.adsdk.base.log.Logger2;
import com.ximalaya.ting.android.adsdk.hybridview.HybridPageHost;
import com.ximalaya.ting.android.adsdk.hybridview.NativeResponse2;
import com.ximalaya.ting.android.adsdk.hybridview.provider.JsAbility;

import org.json.JSONObject;

public class OpenLinkAction extends JsAbility {
    @Override
    public final void execute(HybridPageHost host, JSONObject paramsJson, Callback call, String entryUrl) {
        super.execute(host, paramsJson, call, entryUrl);
        String url = paramsJson.optString("url");
        Logger2.writeToFile("----------msg ------- doAction openLink --- url = " + url);
        // optString yields an empty string when url is absent, so a missing or empty url is
        // answered with code -1 and no intent is built.
        if (TextUtils.isEmpty(url)) {
            call.invoke(NativeResponse2.ofCodeAndMessage(-1L, "params error"));
        } else {
            Intent intent = new Intent();
            intent.setData(Uri.parse(url));
            NativeResponse2 response = host.handleIntent(intent);
            call.invoke(response);
        }
    }
}
