/*
 * Keeps one process-wide map from a class name to an AdSdkMarker instance, created on first use
 * through the holder class. Lookups use Class.getName(), so an instance is found only under the
 * exact class it was registered with.
 */
package com.ximalaya.ting.android.adsdk.helper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.HashMap;

/**
 * 组件注册表
 * 按类名保存AdSdkMarker实例
 */
public final class ComponentRegistry {

    public static final class InstanceHolder {
        public static ComponentRegistry INSTANCE = new ComponentRegistry();

        private InstanceHolder() {
        }
    }

    private static ComponentRegistry getInstance() {
        return InstanceHolder.INSTANCE;
    }

    public final HashMap<String, AdSdkMarker> components;

    private ComponentRegistry() {
        components = new HashMap<>();
    }

    private <T extends AdSdkMarker> void register(@NonNull Class<? extends T> clazz, @NonNull T instance) {
        components.put(clazz.getName(), instance);
    }

    @Nullable
    public <T> T get(@NonNull Class<? extends T> clazz) {
        AdSdkMarker adSdkMarker = components.get(clazz.getName());
        if (adSdkMarker != null) {
            // Unchecked cast: asking with a class whose type the stored instance does not have
            // fails later, at the caller's use, with ClassCastException.
            return (T) adSdkMarker;
        }
        return null;
    }

    private void unregister(@NonNull Class<? extends AdSdkMarker> clazz) {
        components.remove(clazz.getName());
    }

    private void clear() {
        components.clear();
    }
}
