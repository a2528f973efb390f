/*
 * Background task that turns raw RTB JSON into a model and stores it for one prefixed position
 * key, in RtbConfigManager's memory cache and in shared preferences.
 */
package com.ximalaya.ting.android.adsdk.rtb;

import android.content.Context;
import android.text.TextUtils;

import com.ximalaya.ting.android.adsdk.bridge.util.AdSharedPreferencesUtil;
import com.ximalaya.ting.android.adsdk.s2srtb.bean.XmAdRtbModel;

import org.json.JSONObject;

public final class SaveRtbTask implements Runnable {

    final RtbConfigManager owner;
    final String json;
    final Context context;
    final String key;

    public SaveRtbTask(RtbConfigManager owner, String json, Context context, String key) {
        this.owner = owner;
        this.json = json;
        this.context = context;
        this.key = key;
    }

    @Override
    public final void run() {
        // buildRtbModel returns a model on every path, so invalid JSON stores an empty model that
        // replaces any earlier one for this key.
        final XmAdRtbModel model = RtbConfigManager.buildRtbModel(json);
        if (model != null && !TextUtils.isEmpty(key)) {
            // The cache is written before preferences, so getRtbModel sees the new model even if
            // the preference write throws; the preference key matches getRtbModel's lookup.
            owner.modelCache.put(key, model);
            try {
                String temp = "rtb_config_".concat(String.valueOf(key));
                JSONObject jsonObject = model.toJSON();
                if (jsonObject != null) {
                    String content = jsonObject.toString();
                    AdSharedPreferencesUtil.getInstance(context).saveString(temp, content);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
