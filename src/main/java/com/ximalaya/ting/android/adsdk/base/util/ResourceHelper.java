/*
 * Looks up Android resource ids by name through Resources.getIdentifier in the context's own
 * package. Styleable ids and arrays are found instead by reflection on an R class, chosen by
 * getRClass. That class comes from the static rClassName when it is set and loadable, otherwise
 * from the package name plus ".R$styleable". Lookups yield 0 or null instead of throwing.
 */
package com.ximalaya.ting.android.adsdk.base.util;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import java.lang.reflect.Field;

public final class ResourceHelper {

    public static String rClassName;

    private static void setRClassName(String clsName) {
        rClassName = clsName;
    }

    public static int getDrawableId(Context context, String name) {
        // getIdentifier returns 0 when no resource of that name and type exists, so callers must
        // check for 0.
        return context.getResources().getIdentifier(name, "drawable",
                context.getPackageName());
    }

    public static int getStyleId(Context context, String name) {
        return context.getResources().getIdentifier(name, "style",
                context.getPackageName());
    }

    public static int getTypeId(Context context, String name) {
        return context.getResources().getIdentifier(name, "", context.getPackageName());
    }

    public static int getId(Context context, String name) {
        return context.getResources().getIdentifier(name, "id", context.getPackageName());
    }

    public static int getColorId(Context context, String name) {
        return context.getResources().getIdentifier(name, "color",
                context.getPackageName());
    }

    public static int[] getStyleableArray(Context context, String name) {
        try {
            // When getRClass returns null, r.getFields() throws. The Throwable catch turns that
            // into a null result.
            Class<?> r = getRClass(context);
            Field[] fields = r.getFields();
            for (Field field : fields) {
                // The first public field whose name matches exactly wins. A field that is not an
                // int[] causes a ClassCastException, which is caught and gives null.
                if (field.getName().equals(name)) {
                    Object value = field.get(null);
                    return (int[]) value;
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return null;
    }

    public static int getStyleableId(Context context, String name) {
        try {
            Class<?> r = getRClass(context);
            if (r == null) {
                return 0;
            }
            Field[] fields = r.getFields();
            for (Field field : fields) {
                if (field.getName().equals(name)) {
                    Object value = field.get(null);
                    // Unboxes an Integer field. An int[] field of the same name throws
                    // ClassCastException, which is caught and gives 0.
                    return (Integer) value;
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return 0;
    }

    private static int getStringId(Context context, String name) {
        return context.getResources().getIdentifier(name, "string",
                context.getPackageName());
    }


    private static int getXmlId(Context context, String name) {
        return context.getResources().getIdentifier(name, "xml",
                context.getPackageName());
    }

    private static int getArrayId(Context context, String name) {
        return context.getResources().getIdentifier(name, "array",
                context.getPackageName());
    }

    public static int getLayoutId(Context context, String name) {
        return context.getResources().getIdentifier(name, "layout",
                context.getPackageName());
    }


    @Nullable
    private static Class<?> getRClass(Context context) {
        Class<?> result = null;
        // A set rClassName is tried first. A failed load is only printed and falls back to the
        // package-based name.
        if (!TextUtils.isEmpty(rClassName)) {
            try {
                result = Class.forName(rClassName);
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
        if (result == null) {
            try {
                String packageName = context.getPackageName();
                // The local variable shadows the static field. Class.forName needs the binary
                // name, so the nested class is written with "$".
                String rClassName = packageName + ".R$styleable";
                result = Class.forName(rClassName);
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
        return result;
    }
}
