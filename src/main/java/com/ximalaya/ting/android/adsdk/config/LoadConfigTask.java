/*
 * Background task that reads the saved config file, parses it into the store and wakes threads
 * blocked in waitForLoad. loaded is checked twice: once before the file read, to skip the IO, and
 * again under lock after it, so a config set during the read is not overwritten.
 */
package com.ximalaya.ting.android.adsdk.config;

import com.ximalaya.ting.android.adsdk.XmAdSdk;
import com.ximalaya.ting.android.adsdk.base.util.FileUtils;

import org.json.JSONException;
import org.json.JSONObject;

public final class LoadConfigTask implements Runnable {

    final JsonConfigStore store;

    public LoadConfigTask(JsonConfigStore store) {
        this.store = store;
    }

    @Override
    public final void run() {
        // 检查是否可以直接短路退出
        synchronized (store.lock) {
            if (store.loaded) {
                return;
            }
        }

        // 文件IO
        final String jsonStr = FileUtils.readFileToString(JsonConfigStore.getConfigFilePath(XmAdSdk.InstanceHolder.getInstance().context));

        // 恢复数据
        synchronized (store.lock) {
            if (store.loaded) {
                // already loaded meanwhile, double check under the lock
                store.lock.notifyAll();
                return;
            }
            store.loaded = true;
            // Parses only when no config exists yet. A malformed file leaves jsonConfig null, so
            // blocking getters then return their defaults.
            if (store.jsonConfig == null && jsonStr != null) {
                try {
                    store.jsonConfig = new JSONObject(jsonStr);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            //通知，所有要获取值的在此等待
            store.lock.notifyAll();
        }
    }
}
