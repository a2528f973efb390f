/*
 * Finds a field by name on a class or its superclasses and reads it, returning null instead of
 * throwing when the field is missing, cannot be read or the target is null.
 */
package com.ximalaya.ting.android.miyataopensdk.common.util.reflect;

import java.lang.reflect.Field;

/**
 * Reads fields that a class does not expose.
 */
public class ReflectUtil {

    public static Field findField(Class<?> clazz, String name) {
        // Walks upward from the class, so a field in a subclass hides a field of the same name in
        // a superclass.
        for (Class<?> c = clazz; c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f;
            } catch (NoSuchFieldException ignored) {
            }
        }
        return null;
    }

    public static Object getFieldValue(Field field, Object target) {
        if (field == null) {
            return null;
        }
        try {
            return field.get(target);
        } catch (IllegalAccessException e) {
            return null;
        }
    }

    public static Object getFieldValue(Object target, String name) {
        return target == null ? null : getFieldValue(findField(target.getClass(), name), target);
    }
}
