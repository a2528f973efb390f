/*
 * Thin wrappers around Context.getSystemService that return null, rather than failing, for a null
 * context or an empty service name. Helpers built on them read screen state and screen pixel size
 * and copy text to the clipboard.
 */
package com.ximalaya.ting.android.miyataopensdk.support;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.PowerManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

public class SystemServiceUtil {

    /**
     * 系统服务接口封装
     *
     * @param context     上下文
     * @param serviceName 服务名
     */
    public static <T> T getSystemService(Context context, String serviceName) {
        // Because of this guard, every typed getter below returns null for a null context.
        if (context == null || TextUtils.isEmpty(serviceName)) {
            return null;
        }
        // An unchecked cast: the caller chooses T, so asking for the wrong type for a service name
        // fails with ClassCastException where the result is assigned, not here.
        return (T) context.getSystemService(serviceName);
    }

    /**
     * 获取输入法服务接口
     * <p>
     * 使用方法参考InputMethodManager文档
     *
     */
    public static InputMethodManager getInputMethodManager(Context context) {
        return SystemServiceUtil.<InputMethodManager>getSystemService(context, Context.INPUT_METHOD_SERVICE);
    }

    public static PowerManager getPowerManager(Context context) {
        return getSystemService(context, Context.POWER_SERVICE);
    }

    public static ClipboardManager getClipboardManager(Context context) {
        return SystemServiceUtil.<ClipboardManager>getSystemService(context, Context.CLIPBOARD_SERVICE);
    }

    public static boolean isScreenOn(Context context) {
        PowerManager powerMgr = getPowerManager(context);
        if (powerMgr == null) {
            return false;
        }
        try {
            // Any exception from the power manager is printed and reported as false, the same
            // result as a missing service.
            return powerMgr.isScreenOn();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }


    /**
     * 获取屏幕的宽高像素
     *
     * @param context 上下文
     * @return 数组
     */
    public static int[] getScreenPixels(Context context) {
        // Index 0 holds the width and index 1 the height. The array stays {0, 0} when the context,
        // window manager or display is missing.
        int[] pixels = new int[2];
        if (context == null) {
            return pixels;
        }
        // Looks up the window manager through the application context rather than the context
        // passed in.
        WindowManager windowManager = getWindowManager(context.getApplicationContext());
        if (windowManager == null) {
            return pixels;
        }
        Display display = windowManager.getDefaultDisplay();
        if (display == null) {
            return pixels;
        }
        DisplayMetrics displayMetrics = new DisplayMetrics();
        // Fills the width and height in pixels for the default display.
        display.getMetrics(displayMetrics);
        pixels[0] = displayMetrics.widthPixels;
        pixels[1] = displayMetrics.heightPixels;
        return pixels;
    }

    public static WindowManager getWindowManager(Context context) {
        return getSystemService(context, Context.WINDOW_SERVICE);
    }

    /**
     * 复制内容到剪切板
     *
     * @param context  上下文
     * @param label    标签
     * @param copyText 要复制的内容
     */
    public static boolean copyToClipboard(Context context, String label, String copyText) {
        // Null text returns false without touching the clipboard, but an empty string is still
        // copied. The result is also false when no clipboard service is available.
        if (copyText == null) {
            return false;
        }
        ClipboardManager clipboardManager = getClipboardManager(context);
        if (clipboardManager == null) {
            return false;
        }
        // Creates a plain-text clip with the caller's label and replaces the current primary clip
        // with it.
        ClipData clipData = ClipData.newPlainText(label, copyText);
        clipboardManager.setPrimaryClip(clipData);
        return true;
    }
}
