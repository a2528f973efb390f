/*
 * Lets page script close its hybrid container: the host is closed only when it is a HybridHost,
 * and the callback then always gets a success response, whether or not anything was closed.
 */
package com.ximalaya.ting.android.adsdk.jsbridge.action;

import com.ximalaya.ting.android.adsdk.hybridview.HybridPageHost;
import com.ximalaya.ting.android.adsdk.hybridview.NativeResponse2;
import com.ximalaya.ting.android.adsdk.hybridview.provider.JsAbility;
import com.ximalaya.ting.android.adsdk.hybridview.view.HybridHost;

import org.json.JSONObject;

public class CloseAction extends JsAbility {
    @Override
    public final void execute(HybridPageHost host, JSONObject paramsJson, Callback call, String entryUrl) {
        super.execute(host, paramsJson, call, entryUrl);
        if (host instanceof HybridHost) {
            ((HybridHost)host).close();
        }
        call.invoke(NativeResponse2.successResponse());
    }
}
