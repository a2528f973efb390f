/*
 * Receives the outcome of the handler's checkJsApi call and turns it into the reply the page's JS
 * callback gets. A PageStatus with status 0 stamps the host, app id and API list key in the
 * owner's recentChecks map and evicts the oldest entry past MAX_RECORDS. It then records the pair
 * for the page host and replies success. Any other status is passed on as code and message, and a
 * transport failure replies with code -1 and a JSON body.
 */
package com.ximalaya.ting.android.adsdk.hybridview.provider.config;

import com.ximalaya.ting.android.adsdk.hybridview.HybridConfig2;
import com.ximalaya.ting.android.adsdk.hybridview.HybridLog;
import com.ximalaya.ting.android.adsdk.hybridview.HybridPageHost;
import com.ximalaya.ting.android.adsdk.hybridview.NativeResponse2;
import com.ximalaya.ting.android.adsdk.hybridview.ResultCallback;
import com.ximalaya.ting.android.adsdk.hybridview.model.ComponentInfo;
import com.ximalaya.ting.android.adsdk.hybridview.model.PageStatus;
import com.ximalaya.ting.android.adsdk.hybridview.provider.JsAbility;

import org.json.JSONException;
import org.json.JSONObject;

final class JsSdkVerifyCallback implements ResultCallback {
    /**
     * The fields hold what the asynchronous reply needs. url is the config URL the host key is
     * derived from, and info supplies the app id in componentName and the joined API list in
     * downloadUrl.
     */
    final JsSdkConfigManager owner;
    final HybridPageHost host;
    final String url;
    final ComponentInfo info;
    final JsAbility.Callback callback;

    JsSdkVerifyCallback(JsSdkConfigManager owner, HybridPageHost host, String url, ComponentInfo info, JsAbility.Callback callback) {
        this.owner = owner;
        this.host = host;
        this.url = url;
        this.info = info;
        this.callback = callback;

    }

    @Override
    public void onSuccess(Object data) {
        // Expects data to be a PageStatus. The local host is the config URL's host used for the
        // cache key, while this.host is the page host used for recording.
        PageStatus result = (PageStatus) data;
        if (result.status == 0) {

            HybridConfig2 config = HybridConfig2.ConfigHolder.getInstance();
            String host = config.hybridConfig.getHost(url);
            String checkKey = host + info.componentName + info.downloadUrl;
            owner.recentChecks.put(checkKey, System.currentTimeMillis());
            if (owner.recentChecks.size() > JsSdkConfigManager.MAX_RECORDS) {
                String[] keys = owner.recentChecks.keySet().toArray(new String[0]);
                owner.recentChecks.remove(keys[0]);
            }
            JsSdkConfigManager.recordSuccess(this.host, host, info.componentName, info.downloadUrl);
            // Success is sent only after the timestamp and the record are stored, so a repeat call
            // within 30000 ms finds the entry.
            callback.invoke(NativeResponse2.successResponse());
        } else {
            callback.invoke(NativeResponse2.ofCodeAndMessage(result.status, result.url));
        }
    }

    private void applyVerifyResult(PageStatus result) {
        // Same handling as onSuccess, except that a null result sends no reply at all.
        if (result != null) {
            if (result.status == 0) {

                HybridConfig2 config = HybridConfig2.ConfigHolder.getInstance();
                String host = config.hybridConfig.getHost(url);
                String checkKey = host + info.componentName + info.downloadUrl;
                owner.recentChecks.put(checkKey, System.currentTimeMillis());
                if (owner.recentChecks.size() > JsSdkConfigManager.MAX_RECORDS) {
                    String[] keys = owner.recentChecks.keySet().toArray(new String[0]);
                    owner.recentChecks.remove(keys[0]);
                }
                JsSdkConfigManager.recordSuccess(this.host, host, info.componentName, info.downloadUrl);
                callback.invoke(NativeResponse2.successResponse());
            } else {
                callback.invoke(NativeResponse2.ofCodeAndMessage(result.status, result.url));
            }
        }
    }

    @Override
    public void onFailure(int status, String msg) {
        HybridLog.log("JsSdkConfigManager", "getCheckJsApiHost onError " + status + " " + msg);

        JSONObject errorObj = new JSONObject();
        try {
            errorObj.put("ret", status);
            errorObj.put("msg", msg);

            // The callback call sits inside the try, so the page gets this reply only if both puts
            // succeed.
            callback.invoke(new NativeResponse2(-1L,
                    " verify failed code:" + status
                            + " msg : "
                            + msg
                    , errorObj));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
