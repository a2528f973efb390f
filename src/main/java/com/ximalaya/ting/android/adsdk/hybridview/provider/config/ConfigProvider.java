/*
 * Handles the JS bridge call that registers a page's app id and requested API list, and decides
 * whether the page may use them. execute validates the request and then takes one of three paths.
 * It accepts at once when the URLs are trusted, reuses a successful check made within the last 30
 * seconds, or hands the request to the handler's checkJsApi with a JsSdkVerifyCallback that
 * answers the page later. Accepted pairs are stored per page host in ConfigRecordStore, which
 * cancelCallbacks resets and removeCallbacks drops.
 */
package com.ximalaya.ting.android.adsdk.hybridview.provider.config;

import android.net.Uri;
import android.text.TextUtils;
import android.util.Pair;

import com.ximalaya.ting.android.adsdk.hybridview.HybridConfig2;
import com.ximalaya.ting.android.adsdk.hybridview.HybridPageHost;
import com.ximalaya.ting.android.adsdk.hybridview.NativeResponse2;
import com.ximalaya.ting.android.adsdk.hybridview.model.ComponentInfo;
import com.ximalaya.ting.android.adsdk.hybridview.provider.JsAbility;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class ConfigProvider extends JsAbility {

    /**
     * Request JSON keys: appId and apiList are required. signature, timestamp and nonce are only
     * copied into the verification request, and they default to an empty string or zero when
     * absent.
     */
    public static final String APP_ID_KEY = "appId";
    public static final String API_LIST_KEY = "apiList";
    public static final String SIGNATURE_KEY = "signature";
    public static final String TIMESTAMP_KEY = "timestamp";
    public static final String NONCE_KEY = "nonce";

    /**
     * Runs the same validation, trust, cache and checkJsApi sequence as execute, but from one
     * configUrl. Only that URL has to be trusted for the immediate accept, and a missing URL has
     * no fallback to a page URL.
     */
    private static void applyConfig(HybridPageHost host, JSONObject data, Callback callback, String configUrl) {
        String appId = data.optString(APP_ID_KEY);
        if (TextUtils.isEmpty(appId)) {
            callback.invoke(NativeResponse2.ofCodeAndMessage(402L, "appId is required"));
            return;
        }
        JSONArray appIds = data.optJSONArray(API_LIST_KEY);
        if (appIds == null || appIds.length() == 0) {
            callback.invoke(NativeResponse2.ofCodeAndMessage(402L, "apiList is required"));
            return;
        }

        String jsIdList = joinApiList(appIds);

        if (TextUtils.isEmpty(jsIdList)) {
            callback.invoke(
                    NativeResponse2.ofCodeAndMessage(402L, "jsAppList is required"));
            return;
        }

        HybridConfig2 config = HybridConfig2.ConfigHolder.getInstance();
        if (config.handler.isTrustedUrl(configUrl)) {
            String configHost = config.hybridConfig.getHost(configUrl);
            JsSdkConfigManager manager = JsSdkConfigManager.JsSdkConfigManagerHolder.INSTANCE;
            manager.recordSuccess(host, configHost, appId, jsIdList);
            callback.invoke(NativeResponse2.successResponse());
            return;
        }

        ComponentInfo info = new ComponentInfo();
        info.componentName = appId;
        info.downloadUrl = jsIdList;
        info.version = configUrl;
        try {
            info.localPath = data.optString(SIGNATURE_KEY);
            info.size = data.optLong(TIMESTAMP_KEY);
            info.checksum = data.optString(NONCE_KEY);
        } catch (Exception e) {
            e.printStackTrace();
        }

        JsSdkConfigManager manager = JsSdkConfigManager.JsSdkConfigManagerHolder.INSTANCE;
        if (TextUtils.isEmpty(configUrl)) {
            callback.invoke(NativeResponse2.ofCodeAndMessage(402L, "get url error " + configUrl));
            return;
        }

        String domain = Uri.parse(configUrl).getHost();
        if (TextUtils.isEmpty(domain)) {
            callback.invoke(NativeResponse2.ofCodeAndMessage(402L, "get domain error " + configUrl));
            return;
        }
        String configHost = config.hybridConfig.getHost(configUrl);
        boolean recentlyChecked = false;
        Long lastChecked = manager.recentChecks.get(configHost + info.componentName + info.downloadUrl);
        if (lastChecked != null) {
            long elapsed = System.currentTimeMillis() - lastChecked;
            HybridConfig2.ConfigHolder.getInstance();
            recentlyChecked = elapsed <= 30000L;
        }

        if (recentlyChecked) {
            callback.invoke(NativeResponse2.successResponse());

            manager.recordSuccess(host, configHost, info.componentName, info.downloadUrl);
            return;
        }
        //不在有效期内重新校验
        config.handler.checkJsApi(new JsSdkVerifyCallback(manager, host, configUrl, info, callback));
    }

    @Override
    public final void execute(HybridPageHost host, JSONObject data, Callback callback, String currentUrl) {
        super.execute(host, data, callback, currentUrl);


        // The reset runs before any validation, so it applies even when the request is then
        // rejected with 402.
        ConfigRecordStore.ConfigRecordStoreHolder.getInstance().resetView(host, true);

        HybridConfig2 config = HybridConfig2.ConfigHolder.getInstance();

        String configUrl = data.optString("uri");
        // optString gives an empty string for a missing key and the text "null" for a JSON null,
        // so both fall back to the page's current URL. configUrl can still be empty if currentUrl
        // is empty.
        if (TextUtils.isEmpty(configUrl) || "null".equals(configUrl)) {
            configUrl = currentUrl;
        }
        String appId = data.optString(APP_ID_KEY);
        if (TextUtils.isEmpty(appId)) {
            callback.invoke(NativeResponse2.ofCodeAndMessage(402L, "appId is required"));
            return;
        }
        JSONArray appIds = data.optJSONArray(API_LIST_KEY);
        if (appIds == null || appIds.length() == 0) {
            callback.invoke(NativeResponse2.ofCodeAndMessage(402L, "apiList is required"));
            return;
        }

        // For example ["share","pay"] joins to "share,pay". A list of [""] joins to an empty
        // string and is rejected below, while ["",""] joins to "," and passes.
        String jsIdList = joinApiList(appIds);

        if (TextUtils.isEmpty(jsIdList)) {
            callback.invoke(
                    NativeResponse2.ofCodeAndMessage(402L, "jsAppList is required"));
            return;
        }

        // Both the loading page and the config URL must pass isTrustedUrl. The request is then
        // accepted without signature verification or the 30-second cache, and the pair is recorded
        // under the config URL's host.
        if (config.handler.isTrustedUrl(currentUrl) && config.handler.isTrustedUrl(configUrl)) {
            String configHost = config.hybridConfig.getHost(configUrl);
            JsSdkConfigManager manager = JsSdkConfigManager.JsSdkConfigManagerHolder.INSTANCE;
            manager.recordSuccess(host, configHost, appId, jsIdList);
            callback.invoke(NativeResponse2.successResponse());
            return;
        }

        // ComponentInfo carries the verification request. componentName holds the app id,
        // downloadUrl the joined API list, version the config URL, localPath the signature, size
        // the timestamp and checksum the nonce.
        ComponentInfo info = new ComponentInfo();
        info.componentName = appId;
        info.downloadUrl = jsIdList;
        info.version = configUrl;
        try {
            info.localPath = data.optString(SIGNATURE_KEY);
            info.size = data.optLong(TIMESTAMP_KEY);
            info.checksum = data.optString(NONCE_KEY);
        } catch (Exception e) {
            e.printStackTrace();
        }

        JsSdkConfigManager manager = JsSdkConfigManager.JsSdkConfigManagerHolder.INSTANCE;
        // Reached only for untrusted URLs. An empty config URL, or one without a parsable host, is
        // rejected with 402 and the URL text in the message.
        if (TextUtils.isEmpty(configUrl)) {
            callback.invoke(NativeResponse2.ofCodeAndMessage(402L, "get url error " + configUrl));
            return;
        }

        String domain = Uri.parse(configUrl).getHost();
        if (TextUtils.isEmpty(domain)) {
            callback.invoke(NativeResponse2.ofCodeAndMessage(402L, "get domain error " + configUrl));
            return;
        }
        String configHost = config.hybridConfig.getHost(configUrl);
        boolean recentlyChecked = false;
        // The cache key is the plain concatenation of host, app id and API list: "hostA" + "app1"
        // + "share,pay" gives "hostAapp1share,pay". A success at time T is reused until T + 30000
        // ms inclusive, so a call 29000 ms later is served from the cache and one 31000 ms later
        // goes to checkJsApi again.
        Long lastChecked = manager.recentChecks.get(configHost + info.componentName + info.downloadUrl);
        if (lastChecked != null) {
            long elapsed = System.currentTimeMillis() - lastChecked;
            HybridConfig2.ConfigHolder.getInstance();
            recentlyChecked = elapsed <= 30000L;
        }

        if (recentlyChecked) {
            // On a cache hit the page gets success first and the pair is recorded afterwards. The
            // timestamp is not refreshed, so the window still counts from the last real check.
            callback.invoke(NativeResponse2.successResponse());

            manager.recordSuccess(host, configHost, info.componentName, info.downloadUrl);
            return;
        }
        //不在有效期内重新校验
        config.handler.checkJsApi(new JsSdkVerifyCallback(manager, host, configUrl, info, callback));

    }

    /**
     * Joins the entries with commas using optString, so non-string entries are written in their
     * string form. A null or empty array gives an empty string.
     */
    private static String joinApiList(JSONArray apiArray) {
        if (apiArray == null || apiArray.length() == 0) {
            return "";
        }
        List<String> list = new ArrayList<>();
        for (int i = 0; i < apiArray.length(); i++) {
            list.add(apiArray.optString(i));
        }
        return TextUtils.join(",", list);
    }

    @Override
    public final void cancelCallbacks(HybridPageHost host) {
        // Only a non-null host has its record reset; the base class cancellation always runs
        // afterwards.
        if (host != null) {
            ConfigRecordStore.ConfigRecordStoreHolder.getInstance().resetView(host, false);
        }
        HybridConfig2 config = HybridConfig2.ConfigHolder.getInstance();

        super.cancelCallbacks(host);

    }

    @Override
    public final void removeCallbacks(HybridPageHost host) {
        if (host != null) {
            ConfigRecordStore store = ConfigRecordStore.ConfigRecordStoreHolder.getInstance();
            // Drops every entry the store holds for this host. The host's url-pair map is removed
            // and emptied, then its optRecords entry is removed, and only then does the base
            // cleanup run.
            if (store.urlPairs.containsKey(host)) {
                Map<String, Pair<String, String>> map = store.urlPairs.remove(host);
                if (map != null) {
                    map.clear();
                }
            }
            store.optRecords.remove(host);
        }
        super.removeCallbacks(host);
    }


}
