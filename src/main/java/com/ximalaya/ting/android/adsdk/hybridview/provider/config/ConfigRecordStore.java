/*
 * Keeps a process-wide record, per hybrid page host, of which URLs were configured, each with a
 * component name and a JS app list string, plus a timestamped log of configuration actions.
 * putUrlPair stores a pair and logs success, and resetView empties a host's URL map and logs
 * either a repeat or a reset. The lookup methods read the stored pairs back, either as joined URL
 * text or by substring-matching "appId.apiId" against the app list. Both maps are shared mutable
 * fields of the single instance obtained through the holder class.
 */
package com.ximalaya.ting.android.adsdk.hybridview.provider.config;

import android.text.TextUtils;
import android.util.Pair;

import com.ximalaya.ting.android.adsdk.hybridview.HybridPageHost;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

public final class ConfigRecordStore {

    /**
     * These tags prefix log entries: putUrlPair writes RECORD_SUCCESS, and resetView writes
     * RECORD_AGAIN when isConfig is true, otherwise RECORD_RESET.
     */
    public static final String RECORD_SUCCESS = "CONFIG_SUCCESS";
    public static final String RECORD_AGAIN = "CONFIG_AGAIN";
    public static final String RECORD_RESET = "CONFIG_RESET";

    /**
     * The instance is created when the JVM initializes this nested holder class, which happens on
     * its first use.
     */
    public static final class ConfigRecordStoreHolder {
        private static ConfigRecordStore INSTANCE = new ConfigRecordStore();

        private ConfigRecordStoreHolder() {
        }

        public static ConfigRecordStore getInstance() {
            return INSTANCE;
        }
    }

    private static ConfigRecordStore getInstance() {
        return ConfigRecordStoreHolder.getInstance();
    }

    /**
     * Maps each host to its log lines of the form "tag at millis". This is a plain HashMap, so it
     * holds its hosts strongly.
     */
    public Map<HybridPageHost, List<String>> optRecords = new HashMap<>();
    /**
     * Weak keys let an entry drop once its host is otherwise unreachable. In the inner map, url
     * maps to a Pair whose first is componentName and whose second is jsAppList.
     */
    public WeakHashMap<HybridPageHost, Map<String, Pair<String, String>>> urlPairs = new WeakHashMap<>();

    private ConfigRecordStore() {
    }

    private void addRecord(HybridPageHost host, String opt) {
        List<String> optList = optRecords.get(host);
        if (optList == null) {
            optList = new ArrayList<>();
            optRecords.put(host, optList);
        }
        // For example, an entry reads "CONFIG_AGAIN at 12345", with the current epoch milliseconds
        // after "at".
        optList.add(opt + " at " + System.currentTimeMillis());
    }

    public void putUrlPair(HybridPageHost host, String url, String componentName, String jsAppList) {
        // A null host or an empty url stores nothing and writes no log entry.
        if (host == null || TextUtils.isEmpty(url)) {
            return;
        }
        Map<String, Pair<String, String>> map = urlPairs.get(host);
        if (map == null) {
            map = new HashMap<>();
        }
        // A repeated url overwrites its earlier pair. The put below stores the map for a host that
        // had none.
        map.put(url, Pair.create(componentName, jsAppList));
        urlPairs.put(host, map);
        addRecord(host, RECORD_SUCCESS);
    }


    public void resetView(HybridPageHost host, boolean isConfig) {
        if (urlPairs.containsKey(host)) {
            Map<String, Pair<String, String>> map = urlPairs.get(host);
            if (map != null) {
                // The map is emptied, not removed, so hasViewConfig still returns true afterwards.
                // The log entry is written even when the host had no map.
                map.clear();
            }
        }
        addRecord(host, isConfig ? RECORD_AGAIN : RECORD_RESET);
    }

    private void clearView(HybridPageHost host) {
        if (urlPairs.containsKey(host)) {
            // Unlike resetView, this removes both the URL map and the log for the host.
            Map<String, Pair<String, String>> map = urlPairs.remove(host);
            if (map != null) {
                map.clear();
            }
        }
        optRecords.remove(host);
    }

    private boolean hasUrlPair(HybridPageHost host, String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        Map<String, Pair<String, String>> map = urlPairs.get(host);
        if (map != null) {
            Pair<String, String> namePair = map.get(url);
            if (namePair != null) {
                return true;
            }
        }
        return false;
    }

    private boolean hasViewConfig(HybridPageHost host) {
        Map<String, Pair<String, String>> map = urlPairs.get(host);
        if (map != null) {
            return true;
        }
        return false;
    }

    private boolean containsApi(HybridPageHost hybridPageHost, String appId, String apiId) {
        Map<String, Pair<String, String>> pairs = urlPairs.get(hybridPageHost);
        if (pairs != null && pairs.size() > 0) {
            // This scans every configured URL of the host, so the tag may come from any of them.
            for (Map.Entry<String, Pair<String, String>> entry : pairs.entrySet()) {
                Pair<String, String> confirmPair = entry.getValue();
                if (confirmPair == null || confirmPair.second == null) {
                    continue;
                }
                String allowed = confirmPair.second;
                String tag = appId + "." + apiId;
                // This is a plain substring test on the jsAppList text, with no splitting on
                // delimiters.
                if (allowed.contains(tag)) {
                    return true;
                }
            }
        }
        return false;

    }

    private boolean isApiAllowed(HybridPageHost host, String url, String appId, String apiId) {

        // The "common" app passes whatever the url or host is.
        if ("common".equals(appId)) {
            return true;
        }

        if (TextUtils.isEmpty(url)) {
            return false;
        }
        Map<String, Pair<String, String>> map = urlPairs.get(host);
        if (map != null) {
            Pair<String, String> namePair = map.get(url);
            // Only the pair of this exact url is checked, unlike containsApi.
            if (namePair != null && namePair.second != null) {
                String allowed = namePair.second;
                String tag = appId + "." + apiId;
                if (allowed.contains(tag)) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * The URLs recorded for the page, joined by commas.
     */
    public String getSavedUrl(HybridPageHost host) {
        Map<String, Pair<String, String>> map = urlPairs.get(host);
        // URLs come out in HashMap iteration order, and an empty map also yields "".
        return map != null ? TextUtils.join(",", map.keySet()) : "";
    }

    public String getUrlValue(HybridPageHost host, String url) {
        if (TextUtils.isEmpty(url)) {
            return "";
        }
        Map<String, Pair<String, String>> map = urlPairs.get(host);
        if (map != null) {
            Pair<String, String> namePair = map.get(url);
            if (namePair != null && namePair.first != null) {
                return namePair.first;
            }
        }

        return "";
    }


    public String listUrls(HybridPageHost host) {
        Map<String, Pair<String, String>> map = urlPairs.get(host);
        StringBuilder sb = new StringBuilder();
        if (map != null && map.keySet().size() > 0) {
            // URLs are appended with no separator, so "a" and "b" give "ab" or "ba". When there
            // are none, the result is "noUrl".
            for (String url : map.keySet()) {
                sb.append(url);
            }
        } else {
            sb.append("noUrl");
        }
        return sb.toString();
    }

    private String getRecordsText(HybridPageHost host) {
        List<String> list = optRecords.get(host);
        // "noOptRecord" is returned when the host has no log, or an empty one.
        String result = "noOptRecord";
        if (list != null && list.size() > 0) {
            result = TextUtils.join(",", list);
        }
        return result;
    }
}
