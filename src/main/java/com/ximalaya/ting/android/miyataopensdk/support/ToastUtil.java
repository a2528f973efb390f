/*
 * Routes every toast through one show method. It skips empty text and a missing application
 * context, and makes the toast on the main thread: directly when already there, or through a
 * main-looper Handler otherwise. The Res variants look up the string before calling show.
 */
package com.ximalaya.ting.android.miyataopensdk.support;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

import com.ximalaya.ting.android.miyataopensdk.XmUISdk;

/**
 * Shows toasts on the main thread with the SDK's application context.
 */
public class ToastUtil {

    private static void show(final CharSequence msg, final int duration) {
        if (TextUtils.isEmpty(msg) || XmUISdk.getInstance().getAppContext() == null) {
            return;
        }
        // The application context is read again inside the runnable, at the moment the toast is
        // made.
        Runnable r = () -> Toast.makeText(XmUISdk.getInstance().getAppContext(), msg, duration).show();
        if (Looper.myLooper() == Looper.getMainLooper()) {
            r.run();
        } else {
            new Handler(Looper.getMainLooper()).post(r);
        }
    }

    private static String text(int resId) {
        // The application context is used here without a null check, so the SDK must be
        // initialized before any Res variant is called.
        return XmUISdk.getInstance().getAppContext().getString(resId);
    }

    public static void showLongToast(String msg) {
        show(msg, Toast.LENGTH_LONG);
    }

    public static void showShortToast(String msg) {
        show(msg, Toast.LENGTH_SHORT);
    }

    public static void showInfoToast(String msg) {
        show(msg, Toast.LENGTH_SHORT);
    }

    public static void showLongToastRes(int resId) {
        show(text(resId), Toast.LENGTH_LONG);
    }

    public static void showShortToastRes(int resId) {
        show(text(resId), Toast.LENGTH_SHORT);
    }

    public static void showInfoToastRes(int resId) {
        show(text(resId), Toast.LENGTH_SHORT);
    }
}
