/*
 * Reads Android system properties by reflection on the hidden SystemProperties.get(String,
 * String). It returns the caller's default when the name is empty or when the reflective lookup or
 * call fails.
 */
package com.ximalaya.ting.android.adsdk.base.util;

import android.text.TextUtils;

import java.lang.reflect.Method;

/**
 * 可以使用反射的方法读取 Android 的系统参数
 */
public class SystemPropertyUtil {

    private static final String GET_METHOD_NAME = "get";
    private static final String SYSTEM_PROPERTIES_CLASS = "android.os.SystemProperties";
    private static final String EMPTY_STRING = "";

    /*Cached reflective handle to the hidden SystemProperties.get(String, String)*/
    private static volatile Method getPropertyMethod = null;

    /**
     * 使用反射读取 Android 的系统参数.
     * 注意：如果 android 限制了此方式，那么读取不到就给定默认值，可能影响到后面的逻辑(if分支等)
     */
    public static String getSystemProperty(String systemPropertyName, String valueIfEmptyOrException) {
        // A null or empty name returns the default without touching reflection.
        if (TextUtils.isEmpty(systemPropertyName)) {
            return valueIfEmptyOrException;
        }
        try {
            // Double-checked locking on the volatile field looks the method up once per process;
            // later calls skip the lock.
            if(getPropertyMethod==null) {
                synchronized (SystemPropertyUtil.class) {
                    if(getPropertyMethod==null) {
                        Class<?> systemProper = Class.forName(SYSTEM_PROPERTIES_CLASS);
                        getPropertyMethod = systemProper.getMethod(GET_METHOD_NAME, String.class, String.class);

                        getPropertyMethod.setAccessible(true);
                    }
                }
            }

            // 在 Java 中，通过反射方式调用的方法如果返回类型为 void 的话，返回的对象为 null
            return (String) getPropertyMethod.invoke(null, systemPropertyName, valueIfEmptyOrException);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // This line is reached only after a failure, so every lookup or invocation error yields
        // the default; getSystemPropertyOrEmpty passes an empty default.
        return valueIfEmptyOrException;
    }

    private static String getSystemPropertyOrEmpty(String systemPropertyName) {
        return getSystemProperty(systemPropertyName, EMPTY_STRING);
    }
}
