package com.ximalaya.ting.android.adsdk.helper;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.ximalaya.ting.android.adsdk.XmAdSdk;

/**
 * 调试断言
 * 提供调试环境下的断言功能，用于开发阶段的错误检测
 */
public final class DebugAssert {

    /**
     * 检查对象不为空
     * @param obj 待检查对象
     * @param message 错误消息
     */
    public static void checkNotNull(Object obj, String message) {
        // In a release build this is a no-op; it throws only when the SDK config exists and
        // isDebug() is true.
        if (obj == null) {
            throwIfDebug(message);
        }
    }

    /**
     * 失败断言
     * @param message 错误消息
     */
    private static void fail(String message) {
        throwIfDebug(message);
    }

    /**
     * 检查字符串不为空
     * @param str 待检查字符串
     * @param message 错误消息
     */
    private static void checkNotEmpty(String str, String message) {
        if (TextUtils.isEmpty(str)) {
            throwIfDebug(message);
        }
    }

    /**
     * 检查条件为真
     * @param condition 条件
     * @param message 错误消息
     */
    public static void checkTrue(boolean condition, String message) {
        if (!condition) {
            throwIfDebug(message);
        }
    }

    /**
     * 检查上下文是否为Activity
     * @param context 待检查上下文
     * @param message 错误消息
     */
    private static void checkActivity(Context context, String message) {
        if (!(context instanceof Activity)) {
            throwIfDebug(message);
        }
    }

    /**
     * 如果调试模式，抛出异常
     * @param e 异常
     */
    private static void throwIfDebug(Exception e) {
        // A missing config is treated as non-debug, so assertions stay silent before the SDK is
        // configured.
        if (XmAdSdk.getInstance().config != null && XmAdSdk.getInstance().config.isDebug()) {
            throw new RuntimeException(e);
        }
    }

    /**
     * 如果调试模式，抛出异常
     * @param t 异常
     */
    private static void throwIfDebug(Throwable t) {
        if (XmAdSdk.getInstance().config != null && XmAdSdk.getInstance().config.isDebug()) {
            throw new RuntimeException(t);
        }
    }

    /**
     * 如果调试模式，抛出非法参数异常
     * @param message 错误消息
     */
    public static void throwIfDebug(String message) {
        if (XmAdSdk.getInstance().config != null && XmAdSdk.getInstance().config.isDebug()) {
            // Message-based failures raise IllegalArgumentException, while the exception-based
            // overloads wrap the cause in RuntimeException.
            throw new IllegalArgumentException(message);
        }
    }
}
