/*
 * Decides whether an activity's display has a notch or cutout, and whether an activity is still
 * usable. hasNotch returns false below API 28. Otherwise it asks the platform cutout API and, if
 * that says no, probes vendor signals one by one, stopping at the first that reports true. The
 * probes use reflection on hidden classes, system properties, a package-manager feature flag or a
 * framework resource, and most catch their own failures, log them and report false.
 */
package com.ximalaya.ting.android.adsdk.base.util;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Rect;
import android.os.Build;
import android.text.TextUtils;
import android.view.DisplayCutout;
import android.view.View;
import android.view.Window;
import android.view.WindowInsets;

import com.ximalaya.ting.android.adsdk.base.log.Logger2;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;

public final class ActivityUtil {

    private static final String TAG = "CheckBangScreenUtil";

    /**
     * 判断是否存在凹槽
     */
    /** Whether the activity is there and neither finishing nor destroyed. */
    public static boolean isActivityAlive(Activity activity) {
        return activity != null && !activity.isFinishing() && !activity.isDestroyed();
    }

    /**
     * A null activity and API 27 or lower give false at once, so no probe, vendor ones included,
     * ever runs below API 28.
     */
    public static boolean hasNotch(Activity activity) {
        boolean hasNotch = false;
        if (activity == null) {
            return false;
        }

        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.O_MR1) {
            return false;
        }

        // android p
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            hasNotch = hasNotchAndroidP(activity);
        }
        // Each || short-circuits, so later probes are skipped once one reports true. The Xiaomi
        // property is read only on Xiaomi devices and counts only when it equals exactly 1; an
        // unset property reads as 0.
        hasNotch = hasNotch || (isXiaomi() && getXiaomiSystemInt("ro.miui.notch", activity) == 1);
        hasNotch = hasNotch || hasNotchAtHuawei(activity);
        hasNotch = hasNotch || hasOppoNotch(activity);
        hasNotch = hasNotch || hasNotchAtVivo(activity);
        hasNotch = hasNotch || hasSamsungCutout(activity);
        return hasNotch;
    }


    /**
     * A null at any step from window to cutout, or an empty rectangle list, gives false. Root
     * insets exist only once the decor view is attached, so a call made before that leaves the
     * answer to the vendor probes.
     */
    private static boolean hasNotchAndroidP(Activity activity) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            return false;
        }

        Window window = activity.getWindow();
        if (window != null) {
            View decorView = window.getDecorView();
            if (decorView != null) {
                WindowInsets windowInsets = decorView.getRootWindowInsets();
                if (windowInsets != null) {
                    DisplayCutout displayCutout = windowInsets.getDisplayCutout();
                    if (displayCutout != null) {
                        List<Rect> list = displayCutout.getBoundingRects();
                        if (list != null && list.size() > 0) {
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }

    // vivo
    private static final int VIVO_FEATURE_NOTCH = 0x00000020;
    // OPPO
    private static final int CUTOUT_FLAG = 0x00000008;

    /**
     * Unlike the other probes, this one is not limited to one brand and catches nothing, so a
     * failure here reaches hasNotch.
     */
    private static boolean hasOppoNotch(Context context) {
        return context.getPackageManager().hasSystemFeature("com.oppo.feature.screen.heteromorphism");
    }


    private static boolean hasSamsungCutout(Context context) {
        // 是否为samsung
        boolean hasNotch = false;
        // The brand match ignores case; other brands return false without touching resources.
        boolean isSamsung = "samsung".equalsIgnoreCase(Build.BRAND);
        if (isSamsung) {
            try {
                Resources resources = context.getResources();
                // getIdentifier returns 0 when the framework lacks this string, which leaves spec
                // null and the result false; any non-empty spec counts as a notch, whatever shape
                // it describes.
                int resourceId = resources.getIdentifier("config_mainBuiltInDisplayCutout", "string", "android");
                String spec = null;
                if (resourceId > 0) {
                    spec = resources.getString(resourceId);
                }

                if (spec != null && !TextUtils.isEmpty(spec)) {
                    hasNotch = true;
                }
            } catch (Exception e) {
                Logger2.error(TAG, "Can not update hasDisplayCutout. " + e.toString());
            }
        }
        return hasNotch;
    }


    /**
     * 判断是否为 vivo 刘海屏
     */
    private static boolean hasNotchAtVivo(Context context) {
        boolean ret = false;
        try {
            // Loads the vendor class through the context's class loader; where the class or method
            // is absent the failure is logged and false returned. The static invoke ignores its
            // receiver argument.
            Class ftFeature = context.getClassLoader().loadClass("android.util.FtFeature");
            Method get = ftFeature.getMethod("isFeatureSupport", int.class);
            ret = (boolean) get.invoke(ftFeature, VIVO_FEATURE_NOTCH);
        } catch (ClassNotFoundException e) {
            Logger2.error(TAG, "hasNotchAtVivo ClassNotFoundException");
        } catch (NoSuchMethodException e) {
            Logger2.error(TAG, "hasNotchAtVivo NoSuchMethodException");
        } catch (Exception e) {
            Logger2.error(TAG, "hasNotchAtVivo Exception");
        }
        return ret;
    }

    /**
     * 判断是否使用华为刘海屏
     */
    private static boolean hasNotchAtHuawei(Context context) {
        boolean ret = false;
        try {
            ClassLoader classLoader = context.getClassLoader();
            // Same reflective pattern as the vivo probe, with a no-argument static method; every
            // failure path leaves ret false.
            Class HwNotchSizeUtil = classLoader.loadClass("com.huawei.android.util.HwNotchSizeUtil");
            Method get = HwNotchSizeUtil.getMethod("hasNotchInScreen");
            ret = (boolean) get.invoke(HwNotchSizeUtil);
        } catch (ClassNotFoundException e) {
            Logger2.error(TAG, "hasNotchAtHuawei ClassNotFoundException");
        } catch (NoSuchMethodException e) {
            Logger2.error(TAG, "hasNotchAtHuawei NoSuchMethodException");
        } catch (Exception e) {
            Logger2.error(TAG, "hasNotchAtHuawei Exception");
        }
        return ret;
    }

    private static boolean isXiaomi() {
        return "Xiaomi".equals(Build.MANUFACTURER);
    }

    /**
     * Calls the hidden SystemProperties.getInt(key, 0) by reflection, so an unset key yields 0.
     * Non-Xiaomi devices and the five caught reflection exceptions also yield 0; any other
     * exception reaches hasNotch.
     */
    private static int getXiaomiSystemInt(String key, Activity context) {
        int result = 0;
        if (isXiaomi()) {
            try {
                ClassLoader classLoader = context.getClassLoader();
                Class SystemProperties = classLoader.loadClass("android.os.SystemProperties");

                //参数类型
                Class[] paramTypes = new Class[2];
                paramTypes[0] = String.class;
                paramTypes[1] = int.class;
                Method getInt = SystemProperties.getMethod("getInt", paramTypes);
                //参数
                Object[] params = new Object[2];
                params[0] = new String(key);
                params[1] = new Integer(0);
                result = (Integer) getInt.invoke(SystemProperties, params);
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

}
