/*
 * Detects Flyme and MIUI builds by reading system properties through reflection on
 * android.os.SystemProperties. The Flyme result is stored in static fields after its first check.
 */
package com.ximalaya.ting.android.miyataopensdk.helper;

import android.text.TextUtils;

import java.lang.reflect.Method;

/**
 * 判断手机ROM类型（Flyme、MIUI）
 */
public class RomUtils {

    private static boolean isFlyme;
    private static boolean isMiui;

    private static boolean flymeChecked = false;
    private static boolean miuiChecked = false;

    public static boolean isFlyme() {
        if (flymeChecked) {
            return isFlyme;
        }
        // Flyme is recognised from the display id. The lower-case check also catches other
        // spellings, such as all capitals.
        String rom = getSystemProperty("ro.build.display.id", "");
        if (TextUtils.isEmpty(rom)) {
            isFlyme = false;
        } else if (rom.contains("Flyme") || rom.toLowerCase().contains("flyme")) {
            isFlyme = true;
        } else {
            isFlyme = false;
        }
        flymeChecked = true;
        return isFlyme;
    }

    public static boolean isMiui(){
        if(miuiChecked){
            return isMiui;
        }
        try {
            // Any one of the three MIUI properties being non-empty is enough to report MIUI.
            isMiui = !TextUtils.isEmpty(getSystemProperty("ro.miui.ui.version.code", ""))
                    || !TextUtils.isEmpty(getSystemProperty("ro.miui.ui.version.name",""))
                    || !TextUtils.isEmpty(getSystemProperty("ro.miui.internal.storage", ""));
        } catch (Exception e) {
            isMiui = false;
        }
        return isMiui;
    }

    /**
     * Any reflection failure, such as a missing class or method or a denied access, is swallowed
     * and defaultValue is returned. On failure, callers therefore see the empty default they
     * passed in.
     */
    private static String getSystemProperty(String propName, String defaultValue) {
        String value = defaultValue;
        Class<?> c;
        try {
            c = Class.forName("android.os.SystemProperties");
            Method get = c.getMethod("get", String.class, String.class);
            value = (String) (get.invoke(null, propName, defaultValue));
        } catch (Exception e) {
        }
        return value;
    }

}
