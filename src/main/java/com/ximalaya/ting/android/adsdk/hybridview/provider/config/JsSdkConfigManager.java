/*
 * Keeps the process-wide record of which host, app id and API list combinations passed checkJsApi,
 * and when. recentChecks maps a concatenated key to the check time in milliseconds. Lookups treat
 * entries up to 30000 ms old as valid, and inserts evict the oldest-inserted entry once more than
 * MAX_RECORDS are held. recordSuccess hands accepted pairs to ConfigRecordStore for the page host.
 */
package com.ximalaya.ting.android.adsdk.hybridview.provider.config;

import android.net.Uri;
import android.text.TextUtils;

import com.ximalaya.ting.android.adsdk.hybridview.HybridConfig2;
import com.ximalaya.ting.android.adsdk.hybridview.HybridPageHost;
import com.ximalaya.ting.android.adsdk.hybridview.NativeResponse2;
import com.ximalaya.ting.android.adsdk.hybridview.model.ComponentInfo;
import com.ximalaya.ting.android.adsdk.hybridview.model.PageStatus;
import com.ximalaya.ting.android.adsdk.hybridview.provider.JsAbility;

import java.util.LinkedHashMap;
import java.util.Map;

public final class JsSdkConfigManager {

    private static final String TAG = "JsSdkConfigManager";

    /**
     * The single instance is created when the holder class is first loaded. ConfigProvider and
     * JsSdkVerifyCallback reach it through INSTANCE.
     */
    static final class JsSdkConfigManagerHolder {
        static JsSdkConfigManager INSTANCE = new JsSdkConfigManager();

        private JsSdkConfigManagerHolder() {
        }
    }

    private static JsSdkConfigManager getInstance() {
        return JsSdkConfigManagerHolder.INSTANCE;
    }

    /**
     * Insertion-ordered, so the first key is the oldest inserted. Putting an existing key updates
     * its time but keeps its original position, so a re-checked entry can still be the next one
     * evicted.
     */
    Map<String, Long> recentChecks = new LinkedHashMap<>();

    public static final int MAX_RECORDS = 30;

    /**
     * Returns true when the key was recorded no more than 30000 ms ago; a missing key gives false.
     */
    private boolean isRecentlyChecked(String host, String component, String jsList) {
        String checkKey = host + component + jsList;
        Long lastChecked = recentChecks.get(checkKey);
        if (lastChecked != null) {
            long now = System.currentTimeMillis();
            HybridConfig2.ConfigHolder.getInstance();
            return (now - lastChecked) <= 30000L;
        }
        return false;
    }

    private JsSdkConfigManager() {
    }

    /**
     * Rejects an empty config URL, or one without a host, with code 402. It answers success from a
     * fresh cache entry and otherwise starts a new checkJsApi round.
     */
    private void verifyHost(HybridPageHost host, String configUrl, ComponentInfo info, JsAbility.Callback callback) {

        if (TextUtils.isEmpty(configUrl)) {
            callback.invoke(
                    NativeResponse2.ofCodeAndMessage(402L, "get url error " + configUrl));
            return;
        }

        String domain = Uri.parse(configUrl).getHost();
        if (TextUtils.isEmpty(domain)) {
            callback.invoke(
                    NativeResponse2.ofCodeAndMessage(402L, "get domain error " + configUrl));
            return;
        }


        JsSdkConfigManager manager = this;
        HybridConfig2 config = HybridConfig2.ConfigHolder.getInstance();
        String configHost = config.hybridConfig.getHost(configUrl);

        boolean recentlyChecked = manager.isRecentlyChecked(configHost, info.componentName, info.downloadUrl);

        if (recentlyChecked) {
            callback.invoke(NativeResponse2.successResponse());
            manager.recordSuccess(host, configHost, info.componentName, info.downloadUrl);
            return;
        }
        //不在有效期内重新校验
        postVerify(host, configUrl, info, callback);

    }

    private void postVerify(HybridPageHost host, String configUrl, ComponentInfo info, JsAbility.Callback callback) {
        HybridConfig2 config = HybridConfig2.ConfigHolder.getInstance();
        config.handler.checkJsApi(new JsSdkVerifyCallback(this, host, configUrl, info, callback));
    }

    /**
     * Both reply helpers send the status code with the PageStatus url as the message text.
     */
    private static void replyError(JsAbility.Callback callback, PageStatus status) {
        callback.invoke(NativeResponse2.ofCodeAndMessage(status.status, status.url));
    }

    private static void replyStatus(JsAbility.Callback callback, PageStatus status) {
        callback.invoke(NativeResponse2.ofCodeAndMessage(status.status, status.url));
    }

    /**
     * With MAX_RECORDS at 30, the 31st distinct key removes the first one inserted, which keeps
     * the map at 30 entries.
     */
    private void recordCheck(String host, String component, String jsList) {
        String checkKey = host + component + jsList;
        recentChecks.put(checkKey, System.currentTimeMillis());
        if (recentChecks.size() > MAX_RECORDS) {
            String[] keys = recentChecks.keySet().toArray(new String[0]);
            recentChecks.remove(keys[0]);
        }
    }

    /**
     * A null page host records nothing. Callers here pass the value of hybridConfig.getHost as
     * url.
     */
    public static void recordSuccess(HybridPageHost host, String url, String componentName, String jsAppList) {
        if (host != null) {
            ConfigRecordStore.ConfigRecordStoreHolder.getInstance().putUrlPair(host, url, componentName, jsAppList);
        }
    }

}
