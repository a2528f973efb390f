/*
 * Lazily created process-wide singleton that looks up PayErrorMessages objects by string key in an
 * internal map.
 */
package com.ximalaya.ting.android.xmpayordersdk;

import java.util.HashMap;
import java.util.Map;

public class PayCallbackRegistry {
    private static PayCallbackRegistry instance;
    private Map<String, PayErrorMessages> callbacks = new HashMap<>();

    public static PayCallbackRegistry getInstance() {
        if (instance == null) {
            synchronized (PayCallbackRegistry.class) {
                if (instance == null) {
                    instance = new PayCallbackRegistry();
                }
            }
        }
        return instance;
    }

    public PayErrorMessages getCallback(String key) {
        // Returns null for an unknown key.
        return this.callbacks.get(key);
    }

}
