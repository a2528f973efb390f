/*
 * Answers a script request for device and app facts by reading screen metrics, build constants and
 * app info from the page's activity, packing them into one JSON object and returning it through
 * the callback; a JSONException instead yields code -1 with its message.
 */
package com.ximalaya.ting.android.adsdk.jsbridge.action;

import android.app.Activity;
import android.os.Build;
import android.util.DisplayMetrics;

import com.ximalaya.ting.android.adsdk.base.util.DeviceUtils;
import com.ximalaya.ting.android.adsdk.hybridview.HybridPageHost;
import com.ximalaya.ting.android.adsdk.hybridview.NativeResponse2;
import com.ximalaya.ting.android.adsdk.hybridview.provider.JsAbility;

import org.json.JSONException;
import org.json.JSONObject;

public class DeviceInfoAction extends JsAbility {
    @Override
    public final void execute(HybridPageHost host, JSONObject paramsJson, Callback call, String entryUrl) {
        super.execute(host, paramsJson, call, entryUrl);
        JSONObject returnJson = new JSONObject();
        try {
            Activity activity = host.getPageActivity();
            DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
            // Status bar height is turned from pixels into density-independent units and sent as a
            // string, e.g. 72 px at density 3.0 gives "24.0".
            returnJson.put("statusBarHeight", String.valueOf(DeviceUtils.getStatusBarHeight(host.getPageActivity()) / metrics.density));
            returnJson.put("screenWidth", DeviceUtils.getScreenWidth(activity));
            returnJson.put("screenHeight", DeviceUtils.getScreenHeight(activity));
            returnJson.put("pixelRatio", DeviceUtils.getScreenDensity(activity));
            returnJson.put("brand", Build.BRAND);
            returnJson.put("model", Build.MANUFACTURER + " " + Build.MODEL);
            // Sent as the numeric API level, not a release name.
            returnJson.put("osVersion", Build.VERSION.SDK_INT);
            returnJson.put("appVersion", DeviceUtils.getVersionName(activity));
            returnJson.put("uuid", DeviceUtils.getDeviceId(activity));
            returnJson.put("idfa", DeviceUtils.getDeviceId(activity));
            returnJson.put("deviceType", "android");
            call.invoke(NativeResponse2.successWithData(returnJson));
        } catch (JSONException e) {
            // A failed put abandons the partly filled object, and only this code and message reach
            // the script.
            call.invoke(NativeResponse2.ofCodeAndMessage(-1L, e.getMessage()));
            e.printStackTrace();
        }
    }
}
