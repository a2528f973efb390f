/*
 * Sends the SDK's ad-network requests: ad loads (asynchronous through loadAd, blocking through
 * fetchAd), the init config, preload materials and nonces, plus fire-and-forget form and gzip
 * posts. withCommonParams stamps the shared app, device and user fields onto every ad and config
 * request. A one-slot cache in cachedSlotId and cachedResponse is filled by parseAndCache from a
 * JSON string and used up by the next load for that exact slot id, before any network call. A load
 * for a slot that isSlotBlocked refuses is stopped before any request. A response whose first ad
 * isVirtualAd accepts is reported and dropped.
 */
package com.ximalaya.ting.android.adsdk.net;

import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.ximalaya.ting.android.adsdk.XmAdSdk;
import com.ximalaya.ting.android.adsdk.base.http.ApiClient;
import com.ximalaya.ting.android.adsdk.base.http.ResponseCallback;
import com.ximalaya.ting.android.adsdk.base.http.ResponseParser;
import com.ximalaya.ting.android.adsdk.base.util.AdCommonUtils;
import com.ximalaya.ting.android.adsdk.base.util.DeviceUtils;
import com.ximalaya.ting.android.adsdk.base.util.NetworkType;
import com.ximalaya.ting.android.adsdk.bridge.task.TaskManager;
import com.ximalaya.ting.android.adsdk.click.AdReportHelper;
import com.ximalaya.ting.android.adsdk.error.ConfigException;
import com.ximalaya.ting.android.adsdk.external.ISDKCode;
import com.ximalaya.ting.android.adsdk.model.AdConfig;
import com.ximalaya.ting.android.adsdk.model.AdResponse;
import com.ximalaya.ting.android.adsdk.model.AdSlot2;
import com.ximalaya.ting.android.adsdk.model.FeedAd;
import com.ximalaya.ting.android.adsdk.model.report.AdItem;
import com.ximalaya.ting.android.adsdk.preload.model.PreloadMaterialResponse;
import com.ximalaya.ting.android.adsdk.rtb.RtbHeaderUtil;

import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public final class AdRequestManager {
    /**
     * Holds the positionId of the first slot of the cached preview response, as a string;
     * takeCachedResponse clears it together with cachedResponse.
     */
    public static String cachedSlotId;
    public static AdResponse cachedResponse;

    /**
     * Writes into the caller's map and returns that same map, or a new HashMap when it is null, so
     * keys the caller already set under these names are overwritten. It reads the config from the
     * XmAdSdk instance, so that config must already be set; xt is the current time in milliseconds
     * as a decimal string.
     */
    public static Map<String, String> withCommonParams(Map<String, String> map) {
        if (map == null) {
            map = new HashMap<>();
        }
        map.put("appid", XmAdSdk.InstanceHolder.getInstance().config.getAppId());
        map.put("appVersion", DeviceUtils.getVersionName(XmAdSdk.InstanceHolder.getInstance().context));
        XmAdSdk.InstanceHolder.getInstance();
        map.put("sdkVersion", "1.2.7");
        StringBuilder sb = new StringBuilder();
        XmAdSdk.InstanceHolder.getInstance();
        // Appending the int to an empty builder gives the string "10023".
        map.put("sdkJarVersion", sb.append(10023).toString());
        map.put("xt", System.currentTimeMillis() + "");
        map.put("userAgent", DeviceUtils.getUserAgent(XmAdSdk.InstanceHolder.getInstance().context));
        if (XmAdSdk.InstanceHolder.getInstance().config.getXmSelfConfig() != null) {
            String uid = XmAdSdk.InstanceHolder.getInstance().config.getXmSelfConfig().uid();
            // A uid of "0" is left out of the request entirely.
            if (!"0".equals(uid)) {
                map.put("uid", uid);
            }
        }
        map.put("sdks", XmAdSdk.InstanceHolder.getInstance().appId);
        return map;
    }

    /**
     * Delegates to isVirtualAd, so a true result here has also triggered the report of that ad.
     */
    private static boolean shouldDropResponse(@Nullable AdResponse adResponse) {
        return isVirtualAd(adResponse);
    }

    @Nullable
    private static AdResponse takeCachedResponse(String slotId) {
        if (slotId == null || !TextUtils.equals(slotId, cachedSlotId)) {
            return null;
        }
        AdResponse adResponse = cachedResponse;
        cachedResponse = null;
        cachedSlotId = null;
        return adResponse;
    }

    /**
     * Only the first slot is looked at; its ads are marked as preview ads and given the response's
     * clickReport flag before the response is cached. A JSON error, or an empty slotAds list
     * making get(0) throw, is printed and swallowed; a null first slot caches nothing.
     */
    private static void parseAndCache(String json) {
        AdResponse adResponse = new AdResponse();
        try {
            adResponse.fromJSON(new JSONObject(json));
            if (adResponse.slotAds != null && adResponse.slotAds.get(0) != null) {
                cachedSlotId = adResponse.slotAds.get(0).positionId + "";
                List<FeedAd> list = adResponse.slotAds.get(0).ads;
                if (!AdCommonUtils.isCollectionEmpty((Collection<?>) list)) {
                    for (FeedAd feedAd : list) {
                        feedAd.previewAd = true;
                        feedAd.clickReportFlag = adResponse.clickReport;
                    }
                }
                cachedResponse = adResponse;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * No parser and no callback are passed, so the result of the form post is not reported back.
     */
    private static void postForm(String url, Map<String, String> map) {
        ApiClient.getInstance().dispatchRequest(url, null, map, null, null, "post_form");
    }

    /**
     * The query string carries a fixed appid of "0" and is built from the params after
     * appendTimestamp; the preload URL gets its own timestamp too. The raw request body travels
     * under the "body" key with the "post_json" mode.
     */
    public static void requestPreload(String requestBody, ResponseCallback<PreloadMaterialResponse> responseCallback) {
        HashMap hashMap = new HashMap();
        hashMap.put("appid", "0");
        hashMap.put("device", "android");
        hashMap.put("name", "preload");
        hashMap.put("version", DeviceUtils.getVersionName(XmAdSdk.InstanceHolder.getInstance().context));
        hashMap.put("network", NetworkType.getNetworkKind(XmAdSdk.InstanceHolder.getInstance().context).displayName);
        // Concatenating with "" turns whatever readOperator returns into a string, so a null
        // becomes "null".
        hashMap.put("operator", NetworkType.readOperator(XmAdSdk.InstanceHolder.getInstance().context) + "");
        Map queryParams = AdCommonUtils.appendTimestamp(hashMap);
        ApiUrls.getInstance();
        StringBuilder sb = new StringBuilder();
        sb.append(AdCommonUtils.appendTimestampToUrl(ApiUrls.getPreloadUrl()));
        sb.append("?");
        sb.append(AdCommonUtils.buildQueryString(queryParams));
        ApiClient instance = ApiClient.getInstance();
        ResponseParser<PreloadMaterialResponse> parser = new ResponseParser<PreloadMaterialResponse>() {
            private PreloadMaterialResponse parsePreload(JSONObject jSONObject) throws Exception {
                PreloadMaterialResponse preloadMaterialResponse = new PreloadMaterialResponse();
                preloadMaterialResponse.fromJSON(jSONObject);
                return preloadMaterialResponse;
            }

            @Override
            public final PreloadMaterialResponse parse(JSONObject jSONObject) throws Exception {
                PreloadMaterialResponse preloadMaterialResponse = new PreloadMaterialResponse();
                preloadMaterialResponse.fromJSON(jSONObject);
                return preloadMaterialResponse;
            }
        };
        Map<String, String> body = new HashMap<>();
        body.put("body", requestBody);
        instance.dispatchRequest(sb.toString(), body, null, responseCallback, parser, "post_json");
    }

    /**
     * Posts only the common params to the init URL and parses the reply into a new AdConfig.
     */
    public static void requestConfig(ResponseCallback<AdConfig> responseCallback) {
        Map params = withCommonParams(new HashMap());
        ApiClient instance = ApiClient.getInstance();
        ApiUrls.getInstance();
        instance.postAsync(ApiUrls.getInitUrl(), params, responseCallback, new ResponseParser<AdConfig>() {
            private AdConfig parseConfig(JSONObject jSONObject) throws Exception {
                AdConfig adConfig = new AdConfig();
                adConfig.fromJSON(jSONObject);
                return adConfig;
            }

            @Override
            public final AdConfig parse(JSONObject jSONObject) throws Exception {
                AdConfig adConfig = new AdConfig();
                adConfig.fromJSON(jSONObject);
                return adConfig;
            }
        });
    }

    private static void requestAd(String slotId, ResponseCallback<AdResponse> responseCallback) {
        // Passing a null map makes withCommonParams create a new one on the background thread.
        loadAd(slotId, null, responseCallback);
    }

    /**
     * The cache is checked before the slot check, so a cached response is delivered even for a
     * slot isSlotBlocked would refuse. A cache hit is posted to the UI thread, a refused slot gets
     * onFailure 10002 on the caller's thread, and any other case builds its params and posts from
     * a background task.
     */
    public static void loadAd(final String slotId, final Map<String, String> map, final ResponseCallback<AdResponse> responseCallback) {
        final AdResponse cached = takeCachedResponse(slotId);
        if (cached != null) {
            TaskManager.getInstance().runOnUiThreadAuto(new Runnable() {
                @Override
                public final void run() {
                    if (responseCallback != null) {
                        responseCallback.onSuccess(cached);
                    }
                }
            });
        } else if (isSlotBlocked(slotId)) {
            if (responseCallback != null) {
                // The message for code 10002 is looked up in ISDKCode.CODE_MAPPING.
                responseCallback.onFailure(10002, ISDKCode.CODE_MAPPING.get(Integer.valueOf(10002)));
            }
        } else {
            TaskManager.getInstance().postBackground(new Runnable() {
                @Override
                public final void run() {
                    // Runs on the background task, so the caller's map is changed there.
                    Map<String, String> commonParams = withCommonParams(map);
                    // The map returned by addTokenHeader is the one sent; slotIds is put
                    // afterwards and replaces any value the caller gave.
                    Map requestParams = RtbHeaderUtil.addTokenHeader(XmAdSdk.InstanceHolder.getInstance().context, commonParams, slotId);
                    requestParams.put("slotIds", slotId);
                    ApiClient instance = ApiClient.getInstance();
                    ApiUrls.getInstance();
                    StringBuilder sb = new StringBuilder();
                    sb.append(ApiUrls.getAdUrl());
                    // The slot id string is appended to the URL as it is, with no encoding.
                    sb.append("?slotId=");
                    sb.append(slotId);
                    instance.postAsync(sb.toString(), requestParams, responseCallback, new ResponseParser<AdResponse>() {
                        private AdResponse parseAdResponse(JSONObject jSONObject) throws Exception {
                            AdResponse adResponse = new AdResponse();
                            adResponse.fromJSON(jSONObject);
                            // A response that isVirtualAd accepts is reported and then dropped, so
                            // the callback gets null for it.
                            return isVirtualAd(adResponse) ? null : adResponse;
                        }

                        @Override
                        public final AdResponse parse(JSONObject jSONObject) throws Exception {
                            // Uses the same virtual-ad check as parseAdResponse, so the report
                            // fires while parsing.
                            AdResponse adResponse = new AdResponse();
                            adResponse.fromJSON(jSONObject);
                            return isVirtualAd(adResponse) ? null : adResponse;
                        }
                    });
                }
            });
        }
    }

    @Nullable
    public static AdResponse fetchAd(String slotId, Map<String, String> map) throws Exception {
        AdResponse cached = takeCachedResponse(slotId);
        if (cached != null) {
            return cached;
        }
        if (isSlotBlocked(slotId)) {
            throw new ConfigException();
        }
        Map<String, String> commonParams = withCommonParams(map);
        Map requestParams = RtbHeaderUtil.addTokenHeader(XmAdSdk.InstanceHolder.getInstance().context, commonParams, slotId);
        requestParams.put("slotIds", slotId);
        ApiClient instance = ApiClient.getInstance();
        ApiUrls.getInstance();
        JSONObject jSONObject = instance.postSync(ApiUrls.getAdUrl() + "?slotId=" + slotId, requestParams);
        if (jSONObject != null) {
            AdResponse adResponse = new AdResponse();
            // Only the presence of the key counts: a map holding isSplashAd mapped to "false"
            // still sets true, and a null map sets false.
            jSONObject.put("isSplashAd", map != null && map.containsKey("isSplashAd"));
            adResponse.fromJSON(jSONObject);
            if (isVirtualAd(adResponse)) {
                return null;
            }
            return adResponse;
        }
        return null;
    }

    /**
     * GET request; the caller's map is passed unchanged, with no common params added.
     */
    public static void requestNonces(HashMap<String, String> hashMap, ResponseCallback<List<AdItem>> responseCallback) {
        ApiClient instance = ApiClient.getInstance();
        ApiUrls.getInstance();
        instance.getAsync(ApiUrls.getNonceUrl(), hashMap, responseCallback, new ResponseParser<List<AdItem>>() {
            private List<AdItem> parseNonces(JSONObject jSONObject) throws Exception {
                if (jSONObject.optInt("ret", 0) == 0) {
                    return AdCommonUtils.jsonToObjects(jSONObject.optJSONObject("data").optJSONArray("nonces"), AdItem.class);
                }
                return null;
            }

            @Override
            public final List<AdItem> parse(JSONObject jSONObject) throws Exception {
                // A missing ret counts as 0; a ret of 0 with no data object makes the chained opt
                // call throw out of parse, and any other ret yields null.
                if (jSONObject.optInt("ret", 0) == 0) {
                    return AdCommonUtils.jsonToObjects(jSONObject.optJSONObject("data").optJSONArray("nonces"), AdItem.class);
                }
                return null;
            }
        });
    }

    /**
     * Sends the body under the "body" key in "post_gzip" mode, with no parser or callback.
     */
    private static void postGzip(String url, String body) {
        ApiClient instance = ApiClient.getInstance();
        HashMap hashMap = new HashMap();
        hashMap.put("body", body);
        instance.dispatchRequest(url, hashMap, null, null, null, "post_gzip");
    }

    /**
     * Returns true and reports the first ad once when AdReportHelper recognizes it;
     * callers then discard the response.
     */
    static boolean isVirtualAd(@Nullable AdResponse adResponse) {
        // A null response, empty slotAds, null first slot or empty ads list returns false without
        // reporting anything; only the first ad of the first slot is ever checked.
        if (adResponse != null && !AdCommonUtils.isCollectionEmpty(adResponse.slotAds)) {
            AdSlot2 adSlot2 = adResponse.slotAds.get(0);
            if (adSlot2 != null && !AdCommonUtils.isCollectionEmpty(adSlot2.ads)
                    && AdReportHelper.isVirtualAd(adSlot2.ads.get(0))) {
                AdReportHelper.reportOnce(adSlot2.ads.get(0), null);
                return true;
            }
        }
        return false;
    }

    /**
     * Returns true when a slot id list is configured and none of the given comma separated ids is in it.
     */
    private static boolean isSlotBlocked(String slotIds) {
        // With no loadedAdIds list nothing is refused. Example: list {5, 7} and "3,7" finds 7 and
        // returns false, while "3" returns true. Each id goes through Long.parseLong, so "3, 7"
        // throws NumberFormatException on " 7".
        boolean allowed = false;
        if (XmAdSdk.InstanceHolder.getInstance().loadedAdIds != null) {
            String[] split = slotIds.split(",");
            int length = split.length;
            int i = 0;
            while (true) {
                if (i >= length) {
                    break;
                } else if (XmAdSdk.InstanceHolder.getInstance().loadedAdIds.contains(Long.parseLong(split[i]))) {
                    allowed = true;
                    break;
                } else {
                    i++;
                }
            }
        } else {
            allowed = true;
        }
        return !allowed;
    }
}
