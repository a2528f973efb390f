/*
 * Decides whether the running process is the application's main process and caches the answer for
 * the life of the process. The expected name comes from ApplicationInfo.processName, or from the
 * package name when that is empty, and is compared with the current process name. That name is
 * looked up through Application.getProcessName on API 28 and later, then
 * ActivityThread.currentProcessName by reflection, then the ActivityManager process list and
 * finally /proc/<pid>/cmdline, stopping at the first non-empty result.
 */
package com.ximalaya.ting.android.adsdk.bridge.util;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Build;
import android.text.TextUtils;

import java.io.FileInputStream;
import java.lang.reflect.Method;
import java.util.List;

public class ProcessUtil {
    /**
     * Null until the first check; after that the stored answer is returned, including a false
     * caused by a null context on that first call.
     */
    private static Boolean mainProcessCache;

    public static boolean isMainProcess(Context context) {
        if (mainProcessCache == null) {
            mainProcessCache = checkMainProcess(context);
        }
        return mainProcessCache;
    }

    private static boolean checkMainProcess(Context context) {
        if (context == null) {
            return false;
        }
        String mainProcessName = null;
        ApplicationInfo applicationInfo = context.getApplicationInfo();
        if (applicationInfo != null) {
            mainProcessName = applicationInfo.processName;
        }
        if (TextUtils.isEmpty(mainProcessName)) {
            mainProcessName = context.getPackageName();
        }
        String processName = getCachedProcessName(context);
        // A null current process name makes equals return false, so an unresolved name counts as
        // not the main process.
        return mainProcessName.equals(TextUtils.isEmpty(mainProcessName) ? "" : processName);
    }

    private static String cachedProcessName;

    /**
     * Each lookup result is written to cachedProcessName before it is tested; an empty final
     * result is stored too, but the isEmpty check means the next call runs the lookups again.
     */
    private static String getCachedProcessName(Context context){
        String name;
        if (!TextUtils.isEmpty(cachedProcessName)) {
            return cachedProcessName;
        } else if (!TextUtils.isEmpty(cachedProcessName = getProcessNameFromApi())) {
            name = cachedProcessName;
        } else if (!TextUtils.isEmpty(cachedProcessName = getProcessNameFromReflection())) {
            name = cachedProcessName;
        } else {
            name = cachedProcessName = getProcessNameFromActivityManager(context);
        }
        return name;
    }

    private static String getProcessNameFromApi() {
        if (Build.VERSION.SDK_INT >= 28) {
            try {
                return Application.getProcessName();
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    private static String getProcessNameFromActivityManager(Context context) {
        int curProcId = android.os.Process.myPid();
        // A non-positive pid or a null context skips both lookups and yields an empty string.
        if (context != null && curProcId > 0) {

            ActivityManager am = null;
            try {
                am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (am != null) {
                try {
                    List<ActivityManager.RunningAppProcessInfo> runningApps = am.getRunningAppProcesses();
                    if (runningApps != null) {
                        ActivityManager.RunningAppProcessInfo procInfo = null;
                        for (ActivityManager.RunningAppProcessInfo info : runningApps) {
                            // Matches this process by pid; if none matches, or the query throws,
                            // the code falls through to reading /proc.
                            if (info.pid == curProcId) {
                                procInfo = info;
                                break;
                            }
                        }
                        if (procInfo != null) {
                            return procInfo.processName;
                        }
                    }
                } catch (Exception e) {
                }
            }
            FileInputStream in = null;
            try {
                String fn = "/proc/" + curProcId + "/cmdline";
                in = new FileInputStream(fn);
                byte[] buffer = new byte[128];
                int len = in.read(buffer);
                if (len > 0) {
                    for (int i = 0; i < len; i++) {
                        // Reads at most 128 bytes and cuts the name at the first NUL or any byte
                        // outside plain ASCII; because bytes are signed, buffer[i] <= 0 also
                        // catches values above 127, so "com.app:push" followed by a NUL yields
                        // "com.app:push".
                        if (((int) buffer[i] & 0xFF) > 128 || buffer[i] <= 0) {
                            len = i;
                            break;
                        }
                    }
                    return new String(buffer, 0, len);
                }
            } catch (Exception e) {
            } finally {
                if (in != null) {
                    try {
                        in.close();
                    } catch (Exception e) {
                    }
                }
            }
        }
        return "";
    }

    private static String getProcessNameFromReflection() {
        String name = null;
        try {
            Class<?> activityThread = Class.forName("android.app.ActivityThread", false, Application.class.getClassLoader());
            Method method = activityThread.getDeclaredMethod("currentProcessName", new Class[0]);
            method.setAccessible(true);
            name = (String) method.invoke(null, new Object[0]);

        } catch (Throwable e) {
            e.printStackTrace();
        }
        return name;
    }


}
