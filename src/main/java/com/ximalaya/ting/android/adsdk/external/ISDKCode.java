package com.ximalaya.ting.android.adsdk.external;

import java.util.HashMap;
import java.util.Map;

/** The error codes that load listeners get, with their messages. */
public interface ISDKCode {
    /**
     * The codes skip 10004 and 10005, so a lookup of a code not listed here returns null.
     */
    Map<Integer, String> CODE_MAPPING = new HashMap<Integer, String>() {
        {
            put(10000, "no ad");
            put(10001, "invalid parameters");
            put(10002, "slot not available");
            put(10003, "sdk not initialized");
            put(10006, "ad load failed");
        }
    };
}
