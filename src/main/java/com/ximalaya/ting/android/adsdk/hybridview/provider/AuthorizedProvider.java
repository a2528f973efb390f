/*
 * Adds an authorization gate in front of ability execution. A call to the "common" api is always
 * allowed. Any other call needs the page's recorded config for the check url, and that config's
 * second value must contain "api.action". A denied call sends a 401 response to the caller and is
 * then reported, either through logAndReport or as an error with diagnostic details. An allowed
 * call runs the ability through a wrapping callback that forwards results and logs only the first
 * one; exceptions thrown by the ability are reported and rethrown.
 */
package com.ximalaya.ting.android.adsdk.hybridview.provider;

import android.text.TextUtils;
import android.util.Pair;

import androidx.annotation.NonNull;

import com.ximalaya.ting.android.adsdk.hybridview.DebugFlags;
import com.ximalaya.ting.android.adsdk.hybridview.HybridConfig2;
import com.ximalaya.ting.android.adsdk.hybridview.HybridLog;
import com.ximalaya.ting.android.adsdk.hybridview.HybridPageHost;
import com.ximalaya.ting.android.adsdk.hybridview.JsBridge;
import com.ximalaya.ting.android.adsdk.hybridview.NativeResponse2;
import com.ximalaya.ting.android.adsdk.hybridview.exception.NoSuitableServiceException;
import com.ximalaya.ting.android.adsdk.hybridview.provider.config.ConfigRecordStore;

import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public abstract class AuthorizedProvider extends AbilityProvider {
    private static final String TAG = "";

    /**
     * 授权之后的方法调用.
     */
    private void executeAuthorized(final HybridPageHost page, final String action, final JSONObject args, final JsAbility.Callback callback, final long executeAt, final String apiName, final String url) throws Throwable {
        // 获取当前项目url, 当它不为空的时候，进行权限检测
        final String checkUrl = HybridConfig2.ConfigHolder.getInstance().hybridConfig.getCheckUrl(url);

        // On denial checkAuthorized has already answered the callback with 401, so nothing more
        // happens here.
        boolean authorized = checkAuthorized(page, action, checkUrl, callback, apiName, url);

        // 验证成功
        if (authorized) {
            // Only the common.config call carries its own appId in the args; other calls leave it
            // empty, and logAndReport then looks it up from the stored config.
            final String appId = "common".equals(apiName) && "config".equals(action) ? args
                    .optString("appId") : "";
            JsAbility ability = getAbility(action);
            if (ability == null)
                throw new NoSuitableServiceException(name, action);
            // A one-element array lets the anonymous callback remember whether a response has
            // arrived, so only the first result is logged even if the ability answers several
            // times.
            final NativeResponse2[] responses = new NativeResponse2[1];

            try {
                ability.execute(page, args, new JsAbility.Callback() {
                    @Override
                    protected final void onResult(final NativeResponse2 r) {
                        // A SuccessResult is withheld from the caller but still counts as the
                        // first response for logging.
                        if (!(r instanceof SuccessResult)) {
                            callback.invoke(r);
                        }
                        if (responses[0] == null) {
                            responses[0] = r;
                            // 日志记录/报告
                            logAndReport(r, page, appId, apiName, action, url, checkUrl);
                        }
                    }
                }, url);
            } catch (Throwable e) {
                // 日志记录/报告
                JsBridge handler = HybridConfig2.ConfigHolder.getInstance().handler;
                // The error names the call as apiName.action before rethrowing, so the failure
                // still reaches whoever called execute.
                handler.reportError("", "action["+apiName+"."+action+"], Error " + e.toString());
                throw e;
            }
        }
    }

    /**
     * 检查接口是否已授权, 未授权时回调 401 并记录.
     */
    private boolean checkAuthorized(HybridPageHost page, String action, String checkUrl, JsAbility.Callback callback,
                                    String apiName, String url) {
        ConfigRecordStore store = ConfigRecordStore.ConfigRecordStoreHolder.getInstance();
        boolean authorized;
        // Example: for apiName "media" and action "play", the page's entry for checkUrl must have
        // a second value containing "media.play"; a missing map, entry or value denies.
        if ("common".equals(apiName)) {
            authorized = true;
        } else if (!TextUtils.isEmpty(checkUrl)) {
            Map<String, Pair<String, String>> configs = store.urlPairs.get(page);
            if (configs != null) {
                Pair<String, String> pair = configs.get(checkUrl);
                if (pair != null && pair.second != null) {
                    // This is a substring test on the stored text, not a lookup in a parsed list.
                    authorized = pair.second.contains(apiName + "." + action);
                } else {
                    authorized = false;
                }
            } else {
                authorized = false;
            }
        } else {
            authorized = false;
        }
        if (authorized) {
            return true;
        }
        // The caller always receives this 401 before any reporting, even when the page has no
        // recorded configs.
        NativeResponse2 r = NativeResponse2.ofCodeAndMessage(401L, "jsApi " + getApiName() + "." + action + " not authorized");
        callback.invoke(r);
        // Reporting happens only if the page has a config map; a matching checkUrl record is
        // logged as an ordinary call, otherwise the url history and option records are sent as an
        // error.
        if (ConfigRecordStore.ConfigRecordStoreHolder.getInstance().urlPairs.get(page) != null) {
            ConfigRecordStore recordStore = ConfigRecordStore.ConfigRecordStoreHolder.getInstance();
            Map<String, Pair<String, String>> configs;
            boolean hasRecord = !TextUtils.isEmpty(checkUrl) && (configs = recordStore.urlPairs.get(page)) != null
                    && configs.get(checkUrl) != null;
            if (hasRecord) {
                logAndReport(r, page, "", apiName, action, url, checkUrl);
            } else {
                JsBridge handler = HybridConfig2.ConfigHolder.getInstance().handler;
                handler.reportError("", buildFailInfo(page, url, checkUrl, apiName, action));
            }
        }
        return false;
    }

    @Override
    public final void execute(HybridPageHost page, String action, JSONObject args, String url, JsAbility.Callback callback) throws Throwable {
        final long executeAt = System.currentTimeMillis();

        String apiName = getApiName();

        // 获取当前项目url
        String pageUrl = page.getPageState().getUrl();

        executeAuthorized(page, action, args, callback, executeAt, apiName, pageUrl);
    }

    private String getApiName() {
        String providerName = getName();
        // A null provider name gives an empty api name.
        return providerName != null ?
                providerName.startsWith("") ? providerName.substring(4) : providerName : "";
    }

    @NonNull
    private static String joinName(String apiName, String name) {
        return apiName + "." + name;
    }

    private static String buildFailInfo(HybridPageHost page, String url, String checkUrl, String apiName, String action) {
        // Produces a single "key=value" line with url, saved url, check url and api, for error
        // reports.
        StringBuilder builder = new StringBuilder().append("url=").append(url).append(",savedUrl=")
                .append(ConfigRecordStore.ConfigRecordStoreHolder.getInstance().getSavedUrl(page)).append(",checkUrl=")
                .append(checkUrl).append(",api=").append(apiName + "." + action).append(",optRecord=");
        List<String> records = ConfigRecordStore.ConfigRecordStoreHolder.getInstance().optRecords.get(page);
        // Option records are joined with commas; an absent or empty list is written as
        // noOptRecord.
        return builder.append(records != null && records.size() > 0 ? TextUtils.join(",", records) : "noOptRecord").toString();
    }

    static void logAndReport(NativeResponse2 r, HybridPageHost page, String appId, String apiName,
                             String action, String url, String checkUrl) {
        // An empty appId is replaced by the value stored for checkUrl on this page.
        String appIdTemp = TextUtils.isEmpty(appId) ?
                ConfigRecordStore.ConfigRecordStoreHolder.getInstance().getUrlValue(page, checkUrl) : appId;
        String functionName = joinName(apiName, action);
        long elapsed = System.currentTimeMillis();
        HybridLog.debug(TAG, "appId " + appIdTemp + " url " + url + " function " + functionName + " nativeResponse " + (r != null ? r.toString() : null));
        // The debug log is always written, but the api call is reported to the bridge handler only
        // when the debug flag is off.
        if (!DebugFlags.debug) {
            HybridConfig2.ConfigHolder.getInstance().handler.reportApiCall(url, functionName);
        }
    }
}
