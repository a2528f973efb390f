/*
 * Keeps static maps from an RtbBase subclass to one instance and to a list of instances. Only get
 * is public: it returns the instance stored under exactly the given class key, or null when none
 * is stored.
 */
package com.ximalaya.ting.android.adsdk.s2srtb.module;

import com.ximalaya.ting.android.adsdk.s2srtb.info.RtbBase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * description : 按类型缓存模块实例的注册表
 **/
public final class ModuleRegistry {
    /**
     * One instance per class key; a later put replaces the earlier one.
     */
    private static Map<Class<? extends RtbBase>, RtbBase> instances = new HashMap<>();
    /**
     * Each list is created on the first add for its class.
     */
    private static Map<Class<? extends RtbBase>, List<RtbBase>> instanceLists = new HashMap<>();

    private static void register(Class<? extends RtbBase> clazz, RtbBase instance) {
        // A null class or instance is ignored rather than stored.
        if (instance != null && clazz != null) {
            instances.put(clazz, instance);
        }
    }

    private static void unregister(Class<? extends RtbBase> clazz) {
        if (instances.containsKey(clazz)) {
            instances.remove(clazz);
        }
    }

    private static void unregisterList(Class<? extends RtbBase> clazz) {
        if (instanceLists.containsKey(clazz)) {
            instanceLists.remove(clazz);
        }
    }

    private static void unregisterAll(Class<? extends RtbBase> clazz) {
        if (instances.containsKey(clazz)) {
            instances.remove(clazz);
        }
        if (instanceLists.containsKey(clazz)) {
            instanceLists.remove(clazz);
        }
    }

    private static <T extends RtbBase> List<T> getList(Class<T> clazz) {
        if (clazz != null && instanceLists.containsKey(clazz)) {
            return (List<T>) (List) instanceLists.get(clazz);
        }
        return null;
    }

    public static <T extends RtbBase> T get(Class<T> clazz) {
        // The lookup uses the exact Class object, so an instance stored under a subclass key is
        // not found through its parent class.
        if(instances.containsKey(clazz)) {
            return (T) instances.get(clazz);
        }
        return null;
    }

    private static void addToList(Class<? extends RtbBase> clazz, RtbBase instance) {
        if (instance != null && clazz != null) {
            if (instanceLists.containsKey(clazz)) {
                // Appends to the existing list; otherwise a new list holding just this instance is
                // stored.
                instanceLists.get(clazz).add(instance);
                return;
            }
            List<RtbBase> list = new ArrayList<>();
            list.add(instance);
            instanceLists.put(clazz, list);
        }
    }

}
