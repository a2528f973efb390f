/*
 * Writes a config snapshot as JSON text to the store's config file, which LoadConfigTask reads on
 * the next startLoad. Any exception during serializing or writing is caught and printed, so it
 * never reaches the task runner.
 */
package com.ximalaya.ting.android.adsdk.config;

import com.ximalaya.ting.android.adsdk.XmAdSdk;
import com.ximalaya.ting.android.adsdk.base.util.FileUtils;

import org.json.JSONObject;

public final class SaveConfigTask implements Runnable {

    final JsonConfigStore store;
    final JSONObject config;

    public SaveConfigTask(JsonConfigStore store, JSONObject config) {
        this.store = store;
        this.config = config;
    }

    @Override
    public final void run() {
        try {
            String content = config.toString();
            String path = JsonConfigStore.getConfigFilePath(XmAdSdk.InstanceHolder.getInstance().context);
            FileUtils.writeStringToFile(content, path);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
