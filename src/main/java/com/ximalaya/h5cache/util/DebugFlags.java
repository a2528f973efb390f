package com.ximalaya.h5cache.util;

/**
 * Debug switches of the offline SDK, read from system properties "offline.debug.NAME".
 */
public final class DebugFlags {

    private DebugFlags() {
    }

    public static boolean isEnabled(String name) {
        return Boolean.parseBoolean(System.getProperty("offline.debug." + name, "false"));
    }
}
