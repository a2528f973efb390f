/*
 * Parses the JSON config string into installed flags. For each package name in its installApkList
 * array, it checks whether that package is installed right now and writes "1" or "0" under that
 * name into the owning InstallRecordManager's installStates map. An empty string, malformed JSON
 * or a missing array leaves the map unchanged.
 */
package com.ximalaya.ting.android.adsdk.download.install;

import android.text.TextUtils;

import com.ximalaya.ting.android.adsdk.XmAdSdk;
import com.ximalaya.ting.android.adsdk.base.log.Logger2;
import com.ximalaya.ting.android.adsdk.download.util.PackageHelper;

import org.json.JSONArray;
import org.json.JSONObject;

final class ApkListParseTask implements Runnable {
    final ApkListCallback callback;
    final String json;

    ApkListParseTask(ApkListCallback callback, String str) {
        this.callback = callback;
        this.json = str;
    }

    @Override
    public final void run() {
        if (XmAdSdk.InstanceHolder.getInstance().isDebug()) {
            Logger2.info("------msg","AdOtherInstallApkList = " + this.json);
        }
        if (!TextUtils.isEmpty(this.json)) {
            JSONObject jSONObject = null;
            try {
                // Malformed JSON is only printed; jSONObject stays null and the task does nothing
                // more.
                jSONObject = new JSONObject(this.json);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (jSONObject != null) {
                JSONArray optJSONArray = jSONObject.optJSONArray("installApkList");
                if (optJSONArray != null) {
                    for (int i = 0; i < optJSONArray.length(); i++) {
                        // Duplicate names overwrite the same key; e.g. {"installApkList":["a.b"]}
                        // with a.b installed stores a.b -> "1".
                        this.callback.recordManager.installStates.put(optJSONArray.optString(i), (PackageHelper.isAppInstalled(XmAdSdk.InstanceHolder.getInstance().context, optJSONArray.optString(i))) ? "1" : "0");
                    }
                }
            }
        }
    }
}
