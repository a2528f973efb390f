/*
 * Identifies the vendor system by probing vendor version properties in a fixed order, computing
 * the answer once and caching it in a static field under the class lock.
 */
package com.ximalaya.ting.android.adsdk.base.util;

import android.os.Build;
import android.text.TextUtils;

/** Tells which vendor system the device runs, for the ad cookie (romOsName, romOsVersion). */
public final class RomUtils {

    /**
     * Order matters: the first entry whose property has a value wins.
     */
    private static final String[][] ROM_PROPERTIES = {
            {"miui", "ro.miui.ui.version.name"},
            {"emui", "ro.build.version.emui"},
            {"coloros", "ro.build.version.opporom"},
            {"funtouch", "ro.vivo.os.version"},
            {"flyme", "ro.build.display.id"},
    };

    private static RomInfo romInfo;

    private RomUtils() {
    }

    public static final class RomInfo {
        public final String osName;
        public final String osVersion;

        RomInfo(String osName, String osVersion) {
            this.osName = osName;
            this.osVersion = osVersion;
        }
    }

    /** The first vendor system whose version property is set, else plain android. */
    public static synchronized RomInfo getRomInfo() {
        if (romInfo == null) {
            for (String[] rom : ROM_PROPERTIES) {
                String version = getSystemProperty(rom[1]);
                if (!TextUtils.isEmpty(version)) {
                    romInfo = new RomInfo(rom[0], version);
                    return romInfo;
                }
            }
            // No vendor property had a value, so the name is "android" with the platform release
            // as version.
            romInfo = new RomInfo("android", Build.VERSION.RELEASE);
        }
        return romInfo;
    }

    private static String getSystemProperty(String key) {
        // getRomInfo's isEmpty test treats a null result and an empty one alike.
        return SystemPropertyUtil.getSystemProperty(key, null);
    }
}
