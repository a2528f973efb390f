/*
 * Reports the current connection kind to page script as one of wifi, 2g, 3g, 4g, none or unknown.
 * The broad kind comes from NetworkType, and a "3g" kind is turned into 4g when TelephonyManager
 * reports LTE.
 */
package com.ximalaya.ting.android.adsdk.jsbridge.action;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.ximalaya.ting.android.adsdk.base.util.NetworkType;
import com.ximalaya.ting.android.adsdk.base.util.SystemServices;
import com.ximalaya.ting.android.adsdk.hybridview.HybridPageHost;
import com.ximalaya.ting.android.adsdk.hybridview.NativeResponse2;
import com.ximalaya.ting.android.adsdk.hybridview.provider.JsAbility;

import org.json.JSONException;
import org.json.JSONObject;

public class NetworkTypeAction extends JsAbility {
    @Override
    public final void execute(HybridPageHost host, JSONObject paramsJson, Callback call, String entryUrl) {
        super.execute(host, paramsJson, call, entryUrl);
        NetworkType.NetworkKind networkType = NetworkType.getNetworkKind(host.getPageActivity());
        String returnNetworkType = null;
        // Switching on displayName maps the broad kind to the names the script expects;
        // "no_network" becomes "none", and any name not listed becomes "unknown".
        switch (networkType.displayName) {
            case "wifi":
                returnNetworkType = "wifi";
                break;
            case "2g":
                returnNetworkType = "2g";
                break;
            case "3g":
                if (is4G(host.getPageActivity())) {
                    returnNetworkType = "4g";
                } else {
                    returnNetworkType = "3g";
                }
                break;
            case "no_network":
                returnNetworkType = "none";
                break;
            default:
                returnNetworkType = "unknown";
                break;
        }

        JSONObject returnJson = new JSONObject();
        try {
            returnJson.put("networkType", returnNetworkType);
            call.invoke(NativeResponse2.successWithData(returnJson));
        } catch (JSONException e) {
            e.printStackTrace();
            call.invoke(NativeResponse2.ofCodeAndMessage(-1L, e.getMessage()));
        }
    }

    /**
     * Returns true only when the telephony network type equals LTE. If the telephony service
     * lookup or query throws, the exception is dropped and networkType stays 0, the unknown type,
     * so the result is false and the caller reports 3g.
     */
    private static boolean is4G(Context context) {
        int networkType = 0;

        try {
            networkType = SystemServices.getTelephonyManager(context).getNetworkType();
        } catch (Exception e) {
        }
        return networkType == TelephonyManager.NETWORK_TYPE_LTE; // 13
    }
}
