/*
 * Shows the script-supplied text as a long toast on the page activity and then always reports
 * success; a missing text key gives an empty string from optString, so an empty toast is shown.
 */
package com.ximalaya.ting.android.adsdk.jsbridge.action;

import android.widget.Toast;

import com.ximalaya.ting.android.adsdk.hybridview.HybridPageHost;
import com.ximalaya.ting.android.adsdk.hybridview.NativeResponse2;
import com.ximalaya.ting.android.adsdk.hybridview.provider.JsAbility;

import org.json.JSONObject;

public class ToastAction extends JsAbility {
    @Override
    public final void execute(HybridPageHost host, JSONObject paramsJson, Callback call, String entryUrl) {
        super.execute(host, paramsJson, call, entryUrl);
        String t = paramsJson.optString("text");
        Toast.makeText(host.getPageActivity(), t, Toast.LENGTH_LONG).show();
        call.invoke(NativeResponse2.successResponse());
    }
}
