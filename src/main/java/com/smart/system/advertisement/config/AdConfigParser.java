/*
 * Turns a JSON config response into a map from data-entry id to that entry's ad sources, each an
 * AdConfigData, sorted by ascending priority, and updates the static timing values that other
 * classes read. parseConfig builds the whole new map and reads "conf" before touching any shared
 * state. It then applies everything inside one block synchronized on the class, which getConfigMap
 * also locks. An exception thrown while parsing therefore leaves the old map and timings
 * untouched.
 */
package com.smart.system.advertisement.config;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import com.smart.system.advertisement.log.AdLog;

import org.json.JSONArray;
import org.json.JSONObject;

public class AdConfigParser {

    /**
     * Milliseconds; AdConfigRequester allows a new config request only once more than this has
     * passed since the last one, 900,000 by default until parseConfig overwrites it.
     */
    static public long requestInterval = 15 * 60 * 1000L;
    static public long logInterval = 15 * 60 * 1000L;
    /**
     * 1000 * 60 * 60 * 24 = 86,400,000, which fits in an int before it is widened to long.
     */
    static public long oneDayMillis = 1000 * 60 * 60 * 24;
    static public int logCountThreshold = 5;
    static public int splashTimeout = 4000;
    /** How long a vendor may take to fetch a full-screen ad, in ms. */
    static public int fetchTimeout = 3000;
    /**
     * Public and not volatile, so code that reads the field directly skips the lock that
     * getConfigMap takes.
     */
    static public HashMap<String, List<AdConfigData>> configMap = new HashMap<>();//广告列表

    /**
     * Locks on the same lock parseConfig uses, so this waits for a swap in progress and returns
     * the current map.
     */
    public static HashMap<String, List<AdConfigData>> getConfigMap() {
        synchronized (AdConfigParser.class) {
            return configMap;
        }
    }

    public static void parseConfig(String json) throws Exception{
        // Null or empty input returns without changing any state.
        if(TextUtils.isEmpty(json)){
            return;
        }
        HashMap<String, List<AdConfigData>> newConfigMap=new HashMap<>();
        // Malformed JSON throws here, before anything shared has changed.
        JSONObject response = new JSONObject(json);
        JSONArray dataArray = response.optJSONArray("data");
        int dataLength = 0;
        if (dataArray != null) {
            dataLength = dataArray.length();
        }
        for (int i = 0; i < dataLength; i++) {
            JSONObject dataObject = dataArray.optJSONObject(i);
            // These entry-level values are copied into every source built below, so all configs in
            // one list share id, name, type, open mode, priority time, strategy, interval and
            // return flag.
            String id=dataObject.optString("i");
            String adName=dataObject.optString("n");
            int adType=dataObject.optInt("t");
            int adOpenMode=dataObject.optInt("om");
            long priorityTime=dataObject.optLong("td");
            int adPloy = dataObject.optInt("ploy", AdConfigData.ADPLOY_SINGLE);
            long showIntervalTime = dataObject.optLong("ei");
            int immedidateReturn = dataObject.optInt("rn", 0);
            JSONArray sourceArr=dataObject.optJSONArray("sourceArr");
            // An entry without a "sourceArr" array is skipped and gets no map key; an empty array
            // still produces an empty list under its id.
            if(sourceArr==null){
                AdLog.debug("AdDataHelper", "drop one data not sourceArr.");
                continue;
            }
            List<AdConfigData> configList=new ArrayList<>();
            int sourceLength=sourceArr.length();
            for(int j = 0; j < sourceLength; j++){
                JSONObject sourceObject = sourceArr.optJSONObject(j);
                String appId=sourceObject.optString("ai");
                String posId=sourceObject.optString("si");
                String name=sourceObject.optString("i");
                int sourceType=sourceObject.optInt("t");
                String partnerChannel = sourceObject.optString("ch");//值没有 默认AD_D1009_Video 广点通的云测平台广告分析tab渠道
                int partnerAccessType = sourceObject.optInt("at");//接入类型 0 sdk  1 api
                int partnerAdslotSid = sourceObject.optInt("sid");//广点通广告 sid
                int priority=sourceObject.optInt("priority");
                // Some fallbacks here differ from AdConfigData's field defaults: "cv" falls back
                // to 0, and "ch" and "i" become empty strings that replace the field defaults.
                int count=sourceObject.optInt("count", 30);
                int adWeight = sourceObject.optInt("weight", 10);//广告权重
                int adMod = sourceObject.optInt("mod", 30);//竞价参数
                int cacheSwitch = sourceObject.optInt("cs", 0);//缓存开关
                int cacheAssistSwitch = sourceObject.optInt("cas", 0);//缓存辅开关
                int maxCahceCount = sourceObject.optInt("mcc", 0);//最大缓存数量
                long cacheValid = sourceObject.optLong("cv", 0);//缓存时间
                AdConfigData adConfigData =new AdConfigData(appId, posId, id, adType);
                adConfigData.setAdName(adName);
                adConfigData.setAdOpenMode(adOpenMode);
                adConfigData.setPartnerName(name);
                adConfigData.setPartnerType(sourceType);
                adConfigData.setPartnerChannel(partnerChannel);
                adConfigData.setPartnerAccessType(partnerAccessType);
                adConfigData.setPartnerAdslotSid(partnerAdslotSid);
                adConfigData.setPriority(priority);
                adConfigData.setRequestCount(count);
                adConfigData.setPriorityTime(priorityTime);
                adConfigData.setAdPloy(adPloy);
                adConfigData.setmAdWeight(adWeight);
                // adMod * 100 / 100 is integer arithmetic and returns adMod, so "mod": 45 stores
                // 0.45; a fractional "mod" such as 0.45 is truncated by optInt to 0 and stores
                // 0.0.
                int roundmod = Math.round(adMod * 100 / 100);
                adConfigData.setmAdMod(roundmod / 100.0);
                adConfigData.setCacheSwitch(cacheSwitch == 1);
                adConfigData.setCacheAssistSwitch(cacheAssistSwitch == 1);
                adConfigData.setMaxCahceCount(maxCahceCount);
                adConfigData.setCacheValid(cacheValid);
                adConfigData.setImmedidateReturn(immedidateReturn);
                adConfigData.setShowIntervalTime(showIntervalTime);
                configList.add(adConfigData);
                AdLog.debug("AdDataHelper", "adConfigData = " + adConfigData.toLog());
            }
            // Collections.sort is stable, so sources with equal priority keep their JSON order.
            Collections.sort(configList, (first, second) -> compareByPriority(first, second));
            // A later entry with the same id replaces the earlier list.
            newConfigMap.put(id, configList);
        }
        // Without "conf", the intervals and the log count threshold become 0, so later time checks pass right
        // away.
        long reqInterval = 0;
        long logInterval = 0;
        int logCountThreshold = 0;
        // Without "conf", this 4000 passes the spot > 0 check below and resets splashTimeout to
        // 4000, even if an earlier response set another value.
        int spot = 4000;
        JSONObject conf = response.optJSONObject("conf");
        if (conf != null) {
            reqInterval = conf.optLong("ri");//拉取配置
            logInterval = conf.optLong("li");
            logCountThreshold = conf.optInt("lm");
            spot = conf.optInt("spot");
        }
        synchronized (AdConfigParser.class) {
            AdConfigParser.requestInterval = reqInterval;
            AdConfigParser.logInterval = logInterval;
            AdConfigParser.logCountThreshold = logCountThreshold;
            // spot is applied only when positive; optInt gives 0 for a missing key, which keeps
            // the previous timeout.
            if (spot > 0) {
                AdConfigParser.splashTimeout = spot;
            }
            // If no entry survived, the previous map is kept, while the timing values above are
            // still replaced.
            if(!newConfigMap.isEmpty()){
                // The new map replaces the old one whole, so a reader that already holds the old
                // map never sees it emptied or half filled.
                configMap = newConfigMap;
            }

        }
    }


    /**
     * Orders ascending by getPriority, so the lowest priority value comes first.
     */
    private static int compareByPriority(AdConfigData first, AdConfigData second) {
        return first.getPriority() - second.getPriority();
    }
}
