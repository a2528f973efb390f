/*
 * Static helpers for an Android ad SDK. They cover unit conversion, device and package lookups,
 * JSON conversion to and from JsonSerializable objects, query-string and URL building, and
 * launching activities. Several lookups cache their answer in static fields for the life of the
 * process. The hwid and market version caches use an empty string to mean "looked up, nothing
 * found", so the lookup is not repeated. Only isFirstAppStart is synchronized, and only the
 * drawable fallback takes the shared lock; every other cache can be filled by two threads at once,
 * each writing the same value.
 */
package com.ximalaya.ting.android.adsdk.base.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ximalaya.ting.android.adsdk.base.JsonSerializable;
import com.ximalaya.ting.android.adsdk.bridge.importsdk.ImportSDKHelper;
import com.ximalaya.ting.android.adsdk.bridge.util.AdSharedPreferencesUtil;

import java.io.File;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONObject;

public final class AdCommonUtils {

    /**
     * Query key under which appendTimestamp stores the current time in milliseconds.
     */
    private static final String TIMESTAMP_KEY = "xt";
    /**
     * Tri-state cache: null means not looked up yet, an empty string means no listed store is
     * installed, and any other value is the found versionCode as text.
     */
    private static String marketVersion = null;

    /**
     * Same tri-state scheme as marketVersion, for the single package checked in getHwidVersion.
     */
    private static String hwidVersion;
    /**
     * Null until isMainAppPackage first runs; after that it holds the cached answer.
     */
    private static Boolean isMainApp;

    /**
     * 是否已经统计过 app 启动次数
     */
    public static boolean startCountRecorded;
    /**
     * Persisted start count as it was read before this process incremented it, so 0 means this is
     * the first start.
     */
    private static int appStartCount;
    public static boolean debug;
    /**
     * Reused by the pre-API-16 branch of getCompatDrawable and only touched while holding lock,
     * because the instance is shared across calls.
     */
    private static TypedValue typedValue = new TypedValue();
    private static final Object lock = new Object();
    private static String bootMark;
    private static String updateMark;

    /**
     * 是否是 app 第一次启动
     */
    public static synchronized boolean isFirstAppStart(Context context) {
        if (startCountRecorded) {
            return appStartCount == 0;
        }
        AdSharedPreferencesUtil preferencesUtil = AdSharedPreferencesUtil.getInstance(context);
        appStartCount = preferencesUtil.getInt("app_start_count", 0);
        preferencesUtil.saveInt("app_start_count", appStartCount + 1);
        startCountRecorded = true;
        return appStartCount == 0;
    }

    /**
     * Divides by the screen density and rounds half up, e.g. px 31 at density 2 → 15.5 + 0.5 → 16.
     * With no context it assumes density 1.5 and truncates, so 30 → 20.
     */
    public static int pxToDp(Context context, float px) {
        if (context == null) {
            return (int) (px / 1.5);
        }
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (px / scale + 0.5f);
    }

    /**
     * Puts text on the clipboard as an unlabeled plain-text clip. Returns false only for null text
     * or a missing ClipboardManager.
     */
    private static boolean copyToClipboard(Context context, String text) {
        if (text == null) {
            return false;
        }
        ClipboardManager clipboardManager = SystemServices.getClipboardManager(context);
        if (clipboardManager == null) {
            return false;
        }
        ClipData clipData = ClipData.newPlainText(null, text);
        clipboardManager.setPrimaryClip(clipData);
        return true;
    }

    /**
     * 获取 com.huawei.hwid 的版本号。
     */
    public static String getHwidVersion(Context context) {
        if (!TextUtils.isEmpty(hwidVersion)) {
            return hwidVersion;
        }
        if (TextUtils.equals(hwidVersion, "")) {
            return null;
        }
        PackageInfo packageInfo = getPackageInfo(context, "com.huawei.hwid");
        if (packageInfo != null) {
            hwidVersion = "" + packageInfo.versionCode;
        }
        if (hwidVersion == null) {
            hwidVersion = "";
        }
        return hwidVersion;
    }

    /**
     * Compares this app's package name with a fixed name and caches the result. A null context on
     * the first call throws.
     */
    public static boolean isMainAppPackage(Context context) {
        if (isMainApp != null) {
            return isMainApp;
        }
        isMainApp = TextUtils.equals(context.getPackageName(), "com.ximalaya.ting.android");
        return isMainApp;
    }

    /**
     * Returns {width, height} from getMetrics, which can be smaller than the physical screen. Any
     * missing context, window manager or display yields {0, 0}.
     */
    private static int[] getScreenSize(Context context) {
        int[] sizePair = new int[]{0, 0};
        if (context == null) {
            return sizePair;
        }
        WindowManager windowManager = SystemServices.getWindowManager(context.getApplicationContext());
        if (windowManager == null) {
            return sizePair;
        }
        Display display = windowManager.getDefaultDisplay();
        if (display == null) {
            return sizePair;
        }
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        sizePair[0] = outMetrics.widthPixels;
        sizePair[1] = outMetrics.heightPixels;

        return sizePair;
    }

    /**
     * Same {width, height} contract as getScreenSize, but calls Display.getRealMetrics through
     * reflection. If that lookup or call throws, the array stays {0, 0}.
     */
    private static int[] getRealScreenSize(Context context) {
        int[] sizePair = new int[]{0, 0};
        if (context == null) {
            return sizePair;
        }
        WindowManager windowManager = SystemServices.getWindowManager(context.getApplicationContext());
        if (windowManager == null) {
            return sizePair;
        }
        Display display = windowManager.getDefaultDisplay();
        if (display == null) {
            return sizePair;
        }
        try {
            Class c = Class.forName("android.view.Display");
            Method method = c.getMethod("getRealMetrics", DisplayMetrics.class);
            DisplayMetrics dm = new DisplayMetrics();
            method.invoke(display, dm);
            sizePair[0] = dm.widthPixels;
            sizePair[1] = dm.heightPixels;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return sizePair;
    }

    /**
     * Reports false both when there is no PowerManager and when isScreenOn throws, so false does
     * not prove the screen is off.
     */
    private static boolean isScreenOn(Context context) {
        PowerManager pm = SystemServices.getPowerManager(context);
        if (pm == null) {
            return false;
        }
        try {
            return pm.isScreenOn();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * A null or empty list gives null, not an empty array. Exceptions from an element's toJSON
     * propagate to the caller.
     */
    public static <T extends JsonSerializable> JSONArray toJsonArray(List<T> list) throws Exception {
        if (isCollectionEmpty(list)) {
            return null;
        }
        JSONArray jsonArray = new JSONArray();
        for (T t : list) {
            jsonArray.put(t.toJSON());
        }
        return jsonArray;
    }

    /**
     * Sorts keys through a TreeMap, so {b=2, a=1} becomes "a=1&b=2". Entries with null values are
     * skipped and also removed from the caller's map, which the trailing-'&' check below relies
     * on. If every value was null, the map ends up empty and "" is returned.
     */
    public static String buildQueryString(Map<String, String> queryParamsMap) {
        if (queryParamsMap == null) {
            return "";
        }

        StringBuilder requestURL = new StringBuilder();
        TreeMap<String, String> treeMap = new TreeMap<>();
        treeMap.putAll(queryParamsMap);
        for (Map.Entry<String, String> entry : treeMap.entrySet()) {
            String value = entry.getValue();
            if (value != null) {
                requestURL.append(entry.getKey()).append("=").append(value).append("&");
            } else {
                if (entry.getKey() != null) {
                    queryParamsMap.remove(entry.getKey());
                }
            }
        }

        // Strips the final '&' only when something was appended. The map check is true whenever
        // the builder is non-empty, because each appended entry stays in the map.
        if (!queryParamsMap.isEmpty() && requestURL.length() > 0) {
            requestURL.deleteCharAt(requestURL.length() - 1);
        }
        return requestURL.toString();
    }

    /**
     * True only if a running process named exactly like the package reports IMPORTANCE_FOREGROUND.
     * Processes with other names are ignored, and a null or empty process list gives false.
     */
    public static boolean isAppForeground(Context context) {
        if (context == null) return false;
        ActivityManager activityManager = SystemServices.getActivityManager(context);
        if (activityManager == null) return false;
        List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
        if (appProcesses == null || appProcesses.isEmpty()) {
            return false;
        }
        for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
            if (appProcess.processName.equals(context.getPackageName())
                    && appProcess.importance
                    == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                return true;
            }
        }
        return false;
    }

    /**
     * Multiplies by density and rounds half up, e.g. dp 10 at density 2.75 → 27.5 + 0.5 → 28. With
     * no context it uses 1.5 and truncates, so 10 → 15.
     */
    public static int dpToPx(Context context, float dp) {
        if (context == null) {
            return (int) (dp * 1.5);
        }
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dp * scale + 0.5f);
    }

    /**
     * Equal when both references are the same or both lists have the same size and list1 contains
     * every element of list2; element order is not compared.
     */
    public static <T> boolean listsEqual(List<T> list1, List<T> list2) {
        if (list1 == list2) {
            return true;
        }
        if (list1 == null || list2 == null) {
            return false;
        }
        if (list1.size() != list2.size()) {
            return false;
        }
        return list1.containsAll(list2);
    }

    /**
     * Returns null when the package manager throws, for example when the package is not installed.
     */
    private static PackageInfo getPackageInfo(Context context, String packageName) {
        try {
            return context.getPackageManager().getPackageInfo(packageName, 16384);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static <T> boolean isCollectionEmpty(Collection<T> collection) {
        return collection == null || collection.isEmpty();
    }

    /**
     * 添加时间戳
     */
    public static Map<String, String> appendTimestamp(Map<String, String> requestParams) {
        // Mutates and returns the caller's map, so it must be non-null and mutable; an existing
        // "xt" entry is overwritten.
        requestParams.put(TIMESTAMP_KEY, "" + System.currentTimeMillis());
        return requestParams;
    }

    public static boolean isMapEmpty(Map map) {
        return map == null || map.isEmpty();
    }

    public static String appendTimestampToUrl(String url) {
        if (!TextUtils.isEmpty(url)) {
            if (url.endsWith("/")) {
                url = url + "ts-" + System.currentTimeMillis();
            } else {
                url = url + "/ts-" + System.currentTimeMillis();
            }
        }
        return url;
    }

    /**
     * Returns null, not an empty array, for a null or empty list; null elements are put as they
     * are.
     */
    @Nullable
    public static JSONArray stringListToJson(List<String> strings) {
        if (isCollectionEmpty(strings)) {
            return null;
        }
        JSONArray jsonArray = new JSONArray();
        for (String str : strings) {
            jsonArray.put(str);
        }
        return jsonArray;
    }

    /**
     * Cached once a non-empty value is obtained; while it stays null or empty, every call retries
     * the import helper. A failure leaves the previous value, which may be null.
     */
    public static String getUpdateMark() {
        if (TextUtils.isEmpty(updateMark)) {
            try {
                updateMark = ImportSDKHelper.getUpdateMark();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return updateMark;
    }

    /**
     * Same caching and retry rule as getUpdateMark, using the boot mark from the import helper.
     */
    public static String getBootMark() {
        if (TextUtils.isEmpty(bootMark)) {
            try {
                bootMark = ImportSDKHelper.getBootMark();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return bootMark;
    }

    /**
     * Keeps array order and length; each element goes through optString, so non-string values
     * arrive in string form.
     */
    public static List<String> jsonToStringList(JSONArray jsonArray) throws Exception {
        if (jsonArray == null) {
            return null;
        }
        List<String> result = new ArrayList<>();
        for (int i = 0; i < jsonArray.length(); i++) {
            result.add(jsonArray.optString(i));
        }
        return result;
    }

    /**
     * 获取应用市场的版本号。
     */
    public static String getMarketVersion(Context context) {
        if (TextUtils.equals(marketVersion, "")) {
            return null;
        }
        if (!TextUtils.isEmpty(marketVersion)) {
            return marketVersion;
        }
        List<String> marketList = new ArrayList<String>() {
            {
                add("com.heytap.market");
                add("com.oppo.market");
                add("com.bbk.appstore");
                add("com.xiaomi.market");
                add("com.huawei.appmarket");
            }
        };
        for (String marketPackage : marketList) {
            PackageInfo packageInfo = getPackageInfo(context, marketPackage);
            if (packageInfo != null) {
                marketVersion = "" + packageInfo.versionCode;
                break;
            }
        }
        if (marketVersion == null) {
            marketVersion = "";
        }
        return marketVersion;
    }

    /**
     * Each element needs a public no-argument constructor on cls. Entries that are not JSON
     * objects reach fromJSON as null, and the list keeps the array's order and length.
     */
    public static <T extends JsonSerializable> List<T> jsonToObjects(JSONArray jsonArray, Class<T> cls) throws Exception {
        if (jsonArray == null) {
            return null;
        }
        List<T> result = new ArrayList<>();
        for (int i = 0; i < jsonArray.length(); i++) {
            T t = cls.newInstance();
            t.fromJSON(jsonArray.optJSONObject(i));
            result.add(t);
        }
        return result;
    }

    /**
     * Same behavior as copyToClipboard: an unlabeled plain-text clip, with false only for null
     * text or a missing ClipboardManager.
     */
    private static boolean copyText(Context context, String text) {
        if (text == null) {
            return false;
        }
        ClipboardManager clipboardManager = SystemServices.getClipboardManager(context);
        if (clipboardManager == null) {
            return false;
        }
        ClipData clipData = ClipData.newPlainText(null, text);
        clipboardManager.setPrimaryClip(clipData);
        return true;
    }

    /**
     * Writes an "isSplashAd" flag into each element object before fromJSON reads it, so the
     * caller's JSONArray is modified. Non-object entries get no flag and reach fromJSON as null.
     */
    public static <T extends JsonSerializable> List<T> jsonToAdObjects(JSONArray jsonArray, Class<T> cls,
                                                                       boolean isSplashAd) throws Exception {
        if (jsonArray == null) {
            return null;
        }
        List<T> result = new ArrayList<>();
        for (int i = 0; i < jsonArray.length(); i++) {
            T t = cls.newInstance();
            JSONObject jsonObject = jsonArray.optJSONObject(i);
            if (jsonObject != null) {
                jsonObject.put("isSplashAd", isSplashAd);
            }
            t.fromJSON(jsonObject);
            result.add(t);
        }
        return result;
    }

    /**
     * Keys come from the object and values go through optJsonString, so JSON nulls become null map
     * values. A null object returns null rather than an empty map.
     */
    public static Map<String, String> jsonToMap(JSONObject jsonObject) {
        if (jsonObject != null) {
            Map<String, String> map = new HashMap<>();
            Iterator<String> iterator = jsonObject.keys();
            while (iterator.hasNext()) {
                String key = iterator.next();
                map.put(key, optJsonString(jsonObject, key));
            }
            return map;
        }
        return null;
    }

    /**
     * isNull is true for both a missing key and an explicit JSON null, so both give null; other
     * values come back in string form.
     */
    public static String optJsonString(JSONObject jsonObject, String name) {
        if (jsonObject == null) {
            return null;
        }
        if (jsonObject.isNull(name))
            return null;
        return jsonObject.optString(name, null);
    }


    /**
     * Null when the system property is absent or the lookup throws; exceptions are swallowed
     * silently here.
     */
    @Nullable
    public static String getMiuiVersion() {
        String miuiVersion = null;
        try {
            miuiVersion = SystemPropertyUtil.getSystemProperty("ro.miui.ui.version.name", null);
        } catch (Exception e) {
        }
        return miuiVersion;
    }

    /**
     * Non-Activity contexts get FLAG_ACTIVITY_NEW_TASK because they have no task to launch into,
     * and a finishing Activity is refused. resolveActivity is checked first, so a missing handler
     * returns false instead of throwing. True means startActivity was actually called.
     */
    public static boolean startActivitySafely(Context context, Intent intent) {
        if (context == null || intent == null) {
            return false;
        }
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        } else if (((Activity) context).isFinishing()) {
            return false;
        }
        try {
            if (intent.resolveActivity(context.getPackageManager()) != null) {
                context.startActivity(intent);
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public static String findIndexHtml(File targetFile) {
        if (targetFile == null) {
            return null;
        }
        File htmlFile = new File(targetFile, "index.html");
        if (htmlFile.exists()) {
            return "file://" + htmlFile.getAbsolutePath();
        }
        if (targetFile.isDirectory()) {
            File[] files = targetFile.listFiles();
            if (files != null) {
                for (File file : files) {
                    String htmlPath = findIndexHtml(file);
                    if (!TextUtils.isEmpty(htmlPath)) {
                        return htmlPath;
                    }
                }
            }
        }
        return null;
    }

    /**
     * On the main thread the runnable runs before this returns; from any other thread it is only
     * posted, so it runs later and the caller cannot wait for it.
     */
    private static void runOnMainThread(Runnable runnable) {
        if (runnable == null) {
            return;
        }
        // 判断是否运行在主线程
        if (Looper.getMainLooper() == Looper.myLooper()) {
            runnable.run();
        } else {
            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(runnable);
        }
    }

    /**
     * 16进制转byte数组
     *
     * @param hexStr 16进制字节串
     */
    public static byte[] hexToBytes(String hexStr) {
        int len = hexStr.length() / 2;
        byte[] result = new byte[len];
        int k = 0;
        for (int i = 0; i < len; i++) {
            byte high = (byte) (Character.digit(hexStr.charAt(k), 16) & 0xff);
            byte low = (byte) (Character.digit(hexStr.charAt(k + 1), 16) & 0xff);
            result[i] = (byte) (high << 4 | low);
            k += 2;
        }
        return result;
    }

    /**
     * Below KitKat, having a window token stands in for isAttachedToWindow.
     */
    public static boolean isViewAttached(@NonNull View view) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            return view.isAttachedToWindow();
        } else {
            return view.getWindowToken() != null;
        }
    }

    /**
     * Joins strings together to create a new string, inserting the separator
     */
    public static String joinStrings(String[] strings, String separator) {
        if (strings == null) {
            return null;
        }
        int arraySize = strings.length;
        int separatorSize = separator.equals("") ? 0 : separator.length();
        int bufSize = (arraySize == 0 ? 0 : (strings[0] == null ? 16 : strings[0].length())
                + separatorSize) * arraySize;
        StringBuilder buf = new StringBuilder(bufSize);

        for (int i = 0; i < arraySize; i++) {
            if (i > 0) {
                buf.append(separator);
            }
            if (strings[i] != null) {
                buf.append(strings[i]);
            }
        }
        return buf.toString();
    }

    /**
     * Checks the permission for this process's pid and uid and returns the PackageManager granted
     * or denied constant.
     */
    public static int checkPermission(Context context, String permission) {
        return context.checkPermission(permission, android.os.Process.myPid(), android.os.Process.myUid());
    }

    /**
     * targetSdkVersion holds the device's running API level. Level 21+ uses Context.getDrawable
     * and 16–20 uses Resources.getDrawable. Older levels resolve references into the shared
     * typedValue under lock and then load the drawable by its final resourceId.
     */
    public static Drawable getCompatDrawable(@NonNull Context context, @DrawableRes int resId) {
        int targetSdkVersion = Build.VERSION.SDK_INT;
        final Drawable drawable;
        if (targetSdkVersion >= 21) {
            drawable = context.getDrawable(resId);
        } else if (targetSdkVersion >= 16) {
            drawable = context.getResources().getDrawable(resId);
        } else {
            synchronized (lock) {
                if (typedValue == null) {
                    typedValue = new TypedValue();
                }
                context.getResources().getValue(resId, typedValue, true);
                int resourceId = typedValue.resourceId;
                drawable = context.getResources().getDrawable(resourceId);
            }
        }
        return drawable;
    }

    /**
     * Prints only when the public debug flag is set; otherwise the throwable is dropped silently.
     */
    private static void printIfDebug(Throwable throwable) {
        if (throwable != null && debug) {
            throwable.printStackTrace();
        }
    }
}
