/*
 * Singleton store that holds configuration as one JSONObject, filled either by LoadConfigTask
 * reading a file in the app files directory or by setConfig. Blocking getters take lock and wait
 * in waitForLoad until loaded is set; LoadConfigTask sets it and notifies waiters. Async getters
 * answer at once when jsonConfig is present; otherwise they queue a PendingCallback. setConfig
 * later delivers those queued requests through flushPendingCallbacks after installing the new
 * config. setConfig also writes the new config to disk with SaveConfigTask, so a later startLoad
 * reads it back.
 */
package com.ximalaya.ting.android.adsdk.config;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.ximalaya.ting.android.adsdk.XmAdSdk;
import com.ximalaya.ting.android.adsdk.bridge.task.TaskManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public final class JsonConfigStore implements ConfigReader {
    /**
     * Null until a load or setConfig assigns it; async getters and getBoolean read it without
     * holding lock.
     */
    public JSONObject jsonConfig;

    /**
     * A CopyOnWriteArrayList, so async getters may add from any thread while a flush copies the
     * list.
     */
    private final List<PendingCallback<?>> pendingCallbacks = new CopyOnWriteArrayList<PendingCallback<?>>();
    /**
     * Guards the wait loop in waitForLoad; it is written under lock, and volatile makes the
     * unlocked loop check see the latest value.
     */
    public volatile boolean loaded = false;
    /**
     * Monitor for loaded and for wait/notifyAll; LoadConfigTask synchronizes on it directly.
     */
    public final Object lock = new Object();


    private JsonConfigStore() {
    }

    public static JsonConfigStore getInstance() {
        return ConfigInstanceHolder.getInstance();
    }

    /**
     * Clears loaded before queueing the load task, so blocking getters called after this wait for
     * that task.
     */
    public void startLoad() {
        synchronized (lock) {
            loaded = false;
        }
        TaskManager.getInstance().runMaxPriority(new LoadConfigTask(this));
    }

    /**
     * The caller must already hold lock, because lock.wait needs the monitor. The loop repeats
     * after spurious wakeups and swallowed interrupts until loaded is true. In debug mode it
     * throws a RuntimeException instead of blocking.
     */
    private void waitForLoad() {
        while (!loaded) {
            if (XmAdSdk.InstanceHolder.getInstance().isDebug()) {
                throw new RuntimeException("\u5efa\u8bae\u4f7f\u7528\u5f02\u6b65\u65b9\u6cd5\u83b7\u53d6\u914d\u7f6e\u4e2d\u5fc3\u503c");
            }
            try {
                lock.wait();
            } catch (InterruptedException e) {
                // do nothing
            }
        }
    }

    /**
     * 设置配置
     */
    public void setConfig(JSONObject jsonConfig) {
        synchronized (lock) {
            loaded = true;
        }
        // A null argument becomes an empty object, so the flush below and later reads never
        // dereference null.
        this.jsonConfig = jsonConfig != null ? jsonConfig : new JSONObject();
        flushPendingCallbacks();
        // The snapshot is handed to SaveConfigTask, so the write uses this config even if another
        // setConfig replaces the field first.
        final JSONObject tempConfig = this.jsonConfig;
        TaskManager.getInstance().runNormal(new SaveConfigTask(this, tempConfig));
    }

    /**
     * 异步保存配置
     */
    private void saveConfigAsync(final JSONObject config) {
        TaskManager.getInstance().runNormal(new SaveConfigTask(this, config));
    }

    /**
     * Both LoadConfigTask and SaveConfigTask call this, so they share one file named
     * xm_ad_sdk_config under the files directory; a null context gives an empty path.
     */
    static String getConfigFilePath(Context context) {
        if (context == null) {
            return "";
        }
        File file = new File(context.getFilesDir(), "xm_ad_sdk_config");
        return file.getAbsolutePath();
    }

    @Override
    @Nullable
    public final JSONObject getJsonObject(String key) {
        synchronized (lock) {
            waitForLoad();
            if (jsonConfig != null) {
                if (!jsonConfig.has(key)) {
                    return null;
                }
                JSONObject jsonObject = jsonConfig.optJSONObject(key);
                if (jsonObject != null) {
                    return jsonObject;
                }
                String temp = jsonConfig.optString(key);
                if (!TextUtils.isEmpty(temp)) {
                    try {
                        return new JSONObject(temp);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
            return null;
        }
    }

    @Override
    public final boolean getBoolean(String key, boolean defaultValue) {
        synchronized (lock) {
            waitForLoad();
        }
        JSONObject temp = jsonConfig;
        if (temp != null) {
            return temp.optBoolean(key, defaultValue);
        } else {
            return defaultValue;
        }
    }

    @Override
    public final void getBooleanAsync(String key, boolean defaultValue, ValueCallback2<Boolean> callback) {
        JSONObject temp = jsonConfig;
        if (temp != null) {
            callback.accept(temp.optBoolean(key, defaultValue));
        } else {
            PendingCallback<Boolean> pending = new PendingCallback<Boolean>(key, callback, Boolean.class);
            pending.value = defaultValue;
            pendingCallbacks.add(pending);
        }
    }

    @Override
    public final int getInt(String key, int defaultValue) {
        synchronized (lock) {
            waitForLoad();
            if (jsonConfig != null) {
                return jsonConfig.optInt(key, defaultValue);
            } else {
                return defaultValue;
            }
        }
    }

    @Override
    public final void getIntAsync(String key, int defaultValue, ValueCallback2<Integer> callback) {
        JSONObject temp = jsonConfig;
        if (temp != null) {
            callback.accept(temp.optInt(key, defaultValue));
        } else {
            PendingCallback<Integer> pending = new PendingCallback<Integer>(key, callback, Integer.class);
            pending.value = defaultValue;
            pendingCallbacks.add(pending);
        }
    }

    @Override
    public final float getFloat(String key, float defaultValue) {
        synchronized (lock) {
            waitForLoad();
            if (jsonConfig != null) {
                return (float) jsonConfig.optDouble(key, defaultValue);
            } else {
                return defaultValue;
            }
        }
    }

    @Override
    public final void getFloatAsync(String key, float defaultValue, ValueCallback2<Float> callback) {
        JSONObject temp = jsonConfig;
        if (temp != null) {
            callback.accept((float) temp.optDouble(key, defaultValue));
        } else {
            PendingCallback<Float> pending = new PendingCallback<Float>(key, callback, Float.class);
            pending.value = defaultValue;
            pendingCallbacks.add(pending);
        }
    }

    @Override
    public final String getString(String key) {
        synchronized (lock) {
            waitForLoad();
            if (jsonConfig != null) {
                return jsonConfig.optString(key, null);
            } else {
                return null;
            }
        }
    }

    @Override
    public final void getStringAsync(String key, ValueCallback2<String> callback) {
        JSONObject temp = jsonConfig;
        if (temp != null) {
            callback.accept(temp.optString(key, null));
        } else {
            // No default is stored here, so the flush passes null for an absent key.
            pendingCallbacks.add(new PendingCallback<String>(key, callback, String.class));
        }
    }

    @Override
    public final void getJsonObjectAsync(String key, JSONObject defaultValue, ValueCallback2<JSONObject> callback) {
        JSONObject temp = jsonConfig;
        if (temp != null) {
            JSONObject result = temp.optJSONObject(key);
            if (result != null) {
                callback.accept(result);
                return;
            }
            String tempValue = jsonConfig.optString(key);
            if (!TextUtils.isEmpty(tempValue)) {
                try {
                    callback.accept(new JSONObject(tempValue));
                    return;
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            callback.accept(defaultValue);
        } else {
            PendingCallback<JSONObject> pending = new PendingCallback<JSONObject>(key, callback, JSONObject.class);
            pending.value = defaultValue;
            pendingCallbacks.add(pending);
        }
    }

    /**
     * Copies the queue and then clears it, so each queued request is delivered at most once. It
     * dispatches on valueType and uses each stored default. It relies on jsonConfig being
     * non-null, as setConfig ensures, and runs callbacks on the thread that called setConfig.
     */
    public final synchronized void flushPendingCallbacks() {
        final List<PendingCallback<?>> pendingCallbacksCopy = new ArrayList<>(pendingCallbacks);
        pendingCallbacks.clear();
        for (PendingCallback item : pendingCallbacksCopy) {
            Class<?> valueType = item.valueType;
            if (Boolean.class.equals(valueType)) {
                item.callback.accept(Boolean.valueOf(jsonConfig.optBoolean(item.key, (Boolean) item.value)));
            } else if (Integer.class.equals(valueType)) {
                item.callback.accept(Integer.valueOf(jsonConfig.optInt(item.key, (Integer) item.value)));
            } else if (Float.class.equals(valueType)) {
                item.callback.accept(Float.valueOf((float) jsonConfig.optDouble(item.key, (Float) item.value)));
            } else if (String.class.equals(valueType)) {
                item.callback.accept(jsonConfig.optString(item.key, (String) item.value));
            } else if (JSONObject.class.equals(valueType)) {
                // When the key is absent the stored default is delivered; when it is present,
                // whatever optJSONObject returns is delivered.
                if (jsonConfig.has(item.key)) {
                    item.callback.accept(jsonConfig.optJSONObject(item.key));
                } else {
                    item.callback.accept(item.value);
                }
            }
        }
        pendingCallbacksCopy.clear();
    }

    /**
     * INSTANCE is created when this class is first initialized on getInstance, which the JVM does
     * lazily and only once.
     */
    public static final class ConfigInstanceHolder {
        private final static JsonConfigStore INSTANCE = new JsonConfigStore();

        private ConfigInstanceHolder() {

        }

        public static JsonConfigStore getInstance() {
            return INSTANCE;
        }
    }
}
