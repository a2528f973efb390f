package com.ximalaya.ting.android.adsdk.landingpage;

/**
 * Where a cached zip material is unpacked: beside its cache file, at its path without ".0".
 */
public final class LandingPageFileHelper {

    private LandingPageFileHelper() {
    }

    public static String resolveLocalPath(String cachedPath) {
        // Null stays null; "dir/res.0" gives "dir/res".
        return cachedPath == null ? null : cachedPath.replace(".0", "");
    }
}
