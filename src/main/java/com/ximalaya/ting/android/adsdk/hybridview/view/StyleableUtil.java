/*
 * Looks up styleable resources of the host app by reflection on its generated R$styleable class,
 * whose name is built from the context's package name.
 */
package com.ximalaya.ting.android.adsdk.hybridview.view;

import android.content.Context;

import java.lang.reflect.Field;

public final class StyleableUtil {
    /**
     * Returns the int[] attribute array field named name, or null when the class or field is
     * missing or anything is thrown.
     */
    public static final int[] getStyleableArray(Context context, String name) {
        Class<?> cls;
        try {
            cls = Class.forName(context.getPackageName() + ".R$styleable");
            Field field = cls.getField(name);
            if (field != null) {
                return (int[]) field.get(null);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return null;
    }


    /**
     * Returns the int index field named name; any failure, including a field whose value is not an
     * Integer, yields -1.
     */
    public static int getStyleableId(Context context, String name) {
        Class<?> cls;
        String styleleName = context.getPackageName() + ".R$styleable";
        try {
            cls = Class.forName(styleleName);
            Field field = cls.getField(name);
            if (field != null) {
                return (int) field.get(null);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return -1;
    }
}
