/*
 * Caches RTB models per ad position, both in memory and in shared preferences. Position ids are
 * keyed as "ad_sdk_position_id_" plus the id, and the preference key adds "rtb_config_" in front
 * of that. loadRtbModelAsync hands raw JSON to a background SaveRtbTask, which builds the model
 * with buildRtbModel and writes it to both stores. getRtbModel reads the memory cache first and
 * falls back to preferences.
 */
package com.ximalaya.ting.android.adsdk.rtb;

import android.content.Context;
import android.text.TextUtils;

import com.ximalaya.ting.android.adsdk.base.log.Logger2;
import com.ximalaya.ting.android.adsdk.bridge.task.TaskManager;
import com.ximalaya.ting.android.adsdk.bridge.util.AdSharedPreferencesUtil;
import com.ximalaya.ting.android.adsdk.s2srtb.bean.XmAdRtbItemModel;
import com.ximalaya.ting.android.adsdk.s2srtb.bean.XmAdRtbModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public final class RtbConfigManager {
    private static final String rtbKeyPrefix = "rtb_config_";
    public static String positionKeyPrefix = "ad_sdk_position_id_";
    /**
     * A concurrent map, because background SaveRtbTask runs write to it while callers read it.
     */
    public Map<String, XmAdRtbModel> modelCache = new ConcurrentHashMap<>();

    /**
     * Expects an object whose keys are ad types and whose values are arrays of ids; for example,
     * {"2":["a","b"]} gives {"2":[a,b]}. Any exception makes the whole parse return null,
     * including a value that is not an array, where optJSONArray yields null.
     */
    private static Map<String, List<String>> parseRtbJson(String jsonStr) {
        try {
            JSONObject root = new JSONObject(jsonStr);
            Iterator<String> keyIte = root.keys();
            Map<String, List<String>> result = new HashMap<>();
            while (keyIte.hasNext()) {
                List<String> idList = new ArrayList<>();
                String adType = keyIte.next();
                JSONArray types = root.optJSONArray(adType);
                for (int i = 0; i < types.length(); i++) {
                    idList.add(types.optString(i));
                }
                result.put(adType, idList);
            }
            return result;
        } catch (Exception e) {
            e.printStackTrace();
            Logger2.logException(e);
        }
        return null;
    }

    /**
     * 将json解析成模型，并对数据进行有效性校验
     *
     * @param jsonStr 待解析的json
     * @return 有效的模型
     */
    static XmAdRtbModel buildRtbModel(String jsonStr) {
        // Every path returns a model. Empty input, the literal text null, a failed parse or no
        // usable entries all give a model with an empty rtbList.
        if (TextUtils.isEmpty(jsonStr) || "null".equalsIgnoreCase(jsonStr.trim())) {
            return createEmptyModel();
        }

        Map<String, List<String>> typeMap = null;
        try {
            typeMap = parseRtbJson(jsonStr);
        } catch (Exception e) {
            Logger2.logException(e);
            e.printStackTrace();
        }
        // 如果结果为空的话
        if (typeMap == null || typeMap.size() == 0) {
            return createEmptyModel();
        }
        List<XmAdRtbItemModel> formatList = new ArrayList<>();
        for (String entry : typeMap.keySet()) {
            // A non-numeric key stays -1 and is then passed to the support check.
            int adType = -1;
            try {
                adType = Integer.parseInt(entry);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (!RtbTokenProvider.getInstance().isSupportRtbAdType(adType)) {
                continue;
            }
            List<String> idList = typeMap.get(entry);
            if (idList == null || idList.size() == 0) {
                continue;
            }
            // One item per non-empty id. For example, if type 2 is supported, {"2":["a",""]}
            // yields only (2,"a").
            for (String id : idList) {
                if (!TextUtils.isEmpty(id)) {
                    XmAdRtbItemModel model = new XmAdRtbItemModel();
                    model.adType = adType;
                    model.dspPositionId = id;
                    formatList.add(model);
                }
            }
        }
        if (formatList.size() == 0) {
            return createEmptyModel();
        }
        XmAdRtbModel rtbModel = new XmAdRtbModel();
        rtbModel.rtbList = formatList;
        return rtbModel;
    }

    public static RtbConfigManager getInstance() {
        return RtbInstanceHolder.INSTANCE;
    }

    /**
     * For position id "123", the cache key is ad_sdk_position_id_123 and the preference key is
     * rtb_config_ad_sdk_position_id_123.
     */
    public final XmAdRtbModel getRtbModel(Context context, String positionId) {
        if (TextUtils.isEmpty(positionId)) {
            return null;
        }
        final String key = positionKeyPrefix + positionId;
        if (modelCache.containsKey(key)) {
            Logger2.error("----msg_rtb", "\u5185\u5b58\u5b58\u5728getXmAdRtbModel\u8fdb\u884c\u8fd4\u56de=" + key);
            return modelCache.get(key);
        }
        // This literal equals rtbKeyPrefix and the prefix SaveRtbTask writes under, so stored
        // models are found.
        String temp = "rtb_config_".concat(String.valueOf(key));
        try {
            String config = AdSharedPreferencesUtil.getInstance(context).getString(temp, "");
            XmAdRtbModel model = new XmAdRtbModel();
            // An empty or malformed stored string makes the JSONObject constructor throw. null is
            // then returned without caching, so the next call reads preferences again.
            model.fromJSON(new JSONObject(config));
            modelCache.put(key, model);
            return model;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    private static XmAdRtbModel createEmptyModel() {
        XmAdRtbModel rtbModel = new XmAdRtbModel();
        rtbModel.rtbList = new ArrayList<>();
        return rtbModel;
    }

    public void loadRtbModelAsync(Context context, String key, String json) {
        // The caller passes the raw position id; adding the prefix makes the task's key equal to
        // getRtbModel's cache key.
        final String positionKey = positionKeyPrefix + key;
        TaskManager.getInstance().postBackground(new SaveRtbTask(this, json, context, positionKey));
    }

    /**
     * Stores a model under an already-prefixed key, in the cache first and then in preferences; an
     * empty key or a null model is ignored.
     */
    private void saveRtbModel(Context context, String key, XmAdRtbModel XmAdRtbModel) {
        if (TextUtils.isEmpty(key) || XmAdRtbModel == null) {
            return;
        }
        modelCache.put(key, XmAdRtbModel);

        try {
            String temp = "rtb_config_".concat(String.valueOf(key));
            JSONObject jsonObject = XmAdRtbModel.toJSON();
            if (jsonObject != null) {
                String content = jsonObject.toString();
                AdSharedPreferencesUtil.getInstance(context).saveString(temp, content);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    static final class RtbInstanceHolder {
        private static RtbConfigManager INSTANCE = new RtbConfigManager();

        private RtbInstanceHolder() {
        }
    }
}
