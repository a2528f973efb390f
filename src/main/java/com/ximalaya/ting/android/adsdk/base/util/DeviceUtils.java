/*
 * Collects device, app, network and screen facts and keeps most of them in static fields, so a
 * getter reads the system once and then returns the stored value while it stays non-empty.
 * Identifiers come from the Android ID, IMEI, Wi-Fi MAC and build serial, and a device token
 * generated from them is persisted in AdSharedPreferencesUtil. The user agent has its own chain:
 * memory, then a preference entry tagged with the SDK level it was saved on, then WebSettings,
 * then a temporary WebView. While a load is pending on a background or UI thread, callers get the
 * http.agent system property. Screen size, status bar height, IP address and version strings are
 * filled lazily by their getters.
 */
package com.ximalaya.ting.android.adsdk.base.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Looper;
import android.os.MessageQueue;
import android.os.Process;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ximalaya.ting.android.adsdk.bridge.task.TaskManager;
import com.ximalaya.ting.android.adsdk.bridge.util.AdSharedPreferencesUtil;
import com.ximalaya.ting.android.adsdk.external.IXmAdSDKCustomController;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.URLEncoder;
import java.util.Enumeration;
import java.util.Locale;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class DeviceUtils {

    /**
     * The three name fields start as "" and count as unset while empty, so a failed lookup is
     * retried on the next call.
     */
    private static String appLabel = "";
    private static String versionName = "";
    private static String shortVersionName = "";
    /**
     * Each of these stays null until its getter (getDeviceUuid, getSerialOrAndroidId, getImei)
     * succeeds once.
     */
    private static String deviceUuid;
    private static String buildSerial;
    private static String imei;

    private static int versionCode;

    /**
     * Set on the first-start path of getUserAgent so the 30 second delayed load is posted at most
     * once per process.
     */
    private static boolean userAgentScheduled;
    /**
     * Shared by scheduleUserAgentLoad and the idle handler in getUserAgent, so at most one
     * UserAgentLoader is started per process.
     */
    private static boolean userAgentRequested;
    /**
     * In-memory user agent, written by saveUserAgent, setUserAgent and getUserAgent; once
     * non-empty, getUserAgent returns it directly.
     */
    private static String userAgent;
    private static String packageName;
    private static String httpAgent;
    /**
     * When set and isCanUsePhoneState returns false, getImei returns the controller's value
     * instead of reading the phone.
     */
    private static IXmAdSDKCustomController customController;
    /**
     * Shared by getMacAddress, getMacAddressCached and getHashedMacAddress, so whichever runs
     * first fills it for the others.
     */
    private static String macAddress;
    private static String androidId;
    private static String cachedIdentifier;

    private static String density;

    private static int statusBarHeight;

    private static int screenWidth;
    private static int screenHeight;

    /**
     * Null means the class lookup in isOhosDevice has not run yet; after that it holds the cached
     * answer.
     */
    private static Boolean hasOhos;

    public static String defaultString = "";

    /**
     * Hashes the first signing certificate's bytes with HashUtils.hashBytes; any failure, such as
     * a missing package or an empty signature array, gives "".
     */
    private static String getSignatureHash(Context context) {
        try {
            String packageName = context.getPackageName();
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
            return HashUtils.hashBytes(packageInfo.signatures[0].toByteArray());
        }catch (Exception ignore){
        }
        return "";
    }

    /**
     * 初始化屏幕宽高
     * @param context
     */
    private static void initScreenSize(Context context) {
        if (context == null) {
            return;
        }

        // Recomputes only while either side is unset; resetScreenSize zeroes both so the next
        // getter call measures again.
        if (screenWidth <= 0 || screenHeight <= 0) {
            WindowManager wm = SystemServices.getWindowManager(context);
            if (wm != null) {
                Point point = new Point();
                try {
                    // From API 17 getRealSize gives the full display size including system bars;
                    // older versions only offer getSize.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                        wm.getDefaultDisplay().getRealSize(point);
                    } else {
                        wm.getDefaultDisplay().getSize(point);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                screenWidth = point.x;
                screenHeight = point.y;
            } else {
                screenWidth = 0;
                screenHeight = 0;
            }

            // Covers an exception from the display call, which leaves the Point at 0 x 0, by
            // falling back to the resource display metrics.
            if (screenHeight <= 0) {
                screenHeight = context.getResources().getDisplayMetrics().heightPixels;
            }
            if (screenWidth <= 0) {
                screenWidth = context.getResources().getDisplayMetrics().widthPixels;
            }
        }
    }

    /** 尝试从getDefaultUserAgent获取原厂UA */
    static String loadUserAgentFromWebSettings(Context context) {
        String userAgent = null;
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR1) {
            try {
                userAgent = WebSettings.getDefaultUserAgent(context);
                saveUserAgent(context, userAgent);
            } catch (Throwable throwable) {
                throwable.printStackTrace();
            }
            // Reads back the stored key rather than the fresh value, so if getDefaultUserAgent
            // throws or returns empty, a user agent saved earlier is still returned.
            try {
                return AdSharedPreferencesUtil
                        .getInstance(context).getString("key_webview_use_agent");
            } catch (Throwable throwable) {
                throwable.printStackTrace();
            }
        }
        // Below API 17 there is no getDefaultUserAgent, so the result is null and callers fall
        // back to other sources.
        return null;
    }

    /** 延迟请求UA */
    private static void scheduleUserAgentLoad(Context context) {
        // The flag is set before posting, so a second call returns at once even if the first load
        // has not finished.
        if (userAgentRequested) {
            return;
        }
        userAgentRequested = true;
        TaskManager.getInstance().runNormal(new UserAgentLoader(context));
    }

    /** 从Webview中获取userAgent，获取完成后存储起来 */
    private static String fetchUserAgentFromWebView(Context context) {
        String userAgent = null;
        try {
            // A throwaway WebView built on the application context; getUserAgent calls this only
            // on the main thread or through runOnUiThread.
            WebView mTempWebView = new WebView(context.getApplicationContext());
            userAgent = mTempWebView.getSettings().getUserAgentString();
            saveUserAgent(context, userAgent);
            mTempWebView.destroy();
        } catch (Throwable e) {
            e.printStackTrace();

        }
        return userAgent;
    }

    // 无网络
    public static final int NETWORK_NONE = -1;
    // 移动
    public static final int NETWORK_MOBILE = 0;
    // WIFI
    public static final int NETWORK_WIFI = 1;

    /**
     * Maps connectivity to the three constants: no manager, no active network or an unavailable
     * one give NETWORK_NONE.
     */
    private static int getNetworkType(Context context) {
        if (context == null) {
            return NETWORK_NONE;
        }
        ConnectivityManager manager = null;
        try {
            manager = SystemServices.getConnectivityManager(context.getApplicationContext());
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (manager == null) {
            return NETWORK_NONE;
        }
        NetworkInfo networkInfo = null;
        try {
            networkInfo = manager.getActiveNetworkInfo();
        } catch (Exception e) {

        }
        if (networkInfo == null || !networkInfo.isAvailable()) {
            return NETWORK_NONE;
        }
        // Any other connected type, not just cellular, is reported as NETWORK_MOBILE.
        if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
            return NETWORK_WIFI;
        } else {
            return NETWORK_MOBILE;
        }
    }

    /***
     * 获取本机非回环的IPv4地址
     * @return 返回null 代表失败，否则成功
     */
    private static String getLocalIpAddress() {
        // Returns the first non-loopback address that passes isIpAddress; IPv6 addresses fail that
        // check and are skipped, and null means none was found.
        String ip = null;
        try {
            Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces();
            while (en.hasMoreElements()) {
                NetworkInterface networkInterface = en.nextElement();
                Enumeration<InetAddress> enumIp = networkInterface.getInetAddresses();
                while (enumIp.hasMoreElements()) {
                    InetAddress inetAddress = enumIp.nextElement();
                    if (!inetAddress.isLoopbackAddress()) {
                        ip = inetAddress.getHostAddress();
                        if (!TextUtils.isEmpty(ip) && isIpAddress(ip)) {
                            return inetAddress.getHostAddress();
                        }
                    }
                }
            }

        } catch (SocketException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 格式化IP 地址
     * @param ipAddress ip地址
     * @return 返回 含有 . 的IP地址格式
     */
    private static String intToIpString(int ipAddress) {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append((ipAddress & 0xFF))
        .append(".")
        .append((ipAddress >> 8  & 0xFF))
        .append(".")
        .append((ipAddress >> 16 & 0xFF))
        .append(".")
        .append((ipAddress >> 24 & 0xFF));
        return stringBuilder.toString();
    }

    /**
     * 获取wifi的IP地址
     * @param context 上下文
     * @return 失败时返回空字符串
     */
    @SuppressLint("MissingPermission")
    private static String getWifiIpAddress(Context context) {
        WifiManager wifiManager = SystemServices.getWifiManager(context.getApplicationContext());
        if (wifiManager == null) {
            return "";
        }
        WifiInfo wifiInfo = null;
        try {
            wifiInfo = wifiManager.getConnectionInfo();
        } catch (Throwable e) {
            e.printStackTrace();
        }
        if (wifiInfo == null) {
            return "";
        }
        int ipAddress = wifiInfo.getIpAddress();
        return intToIpString(ipAddress);
    }

    private static final String WIFI_INTERFACE_NAME = "wlan0";
    private static final String MAC_BYTE_FORMAT = "%02X:";

    /** 获取WLAN的MAC，在Android 6.0及以上有用 */
    private static String getWlanMacAddress() {
        // Formats the hardware address of every interface, but only the one named wlan0 is
        // returned; if none matches, the result is null.
        String address = null;
        // 把当前机器上的访问网络接口的存入 Enumeration集合中
        Enumeration<NetworkInterface> interfaceEnumeration = null;
        try {
            interfaceEnumeration = NetworkInterface.getNetworkInterfaces();
        } catch (SocketException e) {
            e.printStackTrace();

        }
        if (interfaceEnumeration == null) {
            return "";
        }
        byte[] addr = null;
        while (interfaceEnumeration.hasMoreElements()) {
            NetworkInterface networkInterface = interfaceEnumeration.nextElement();
            if (networkInterface == null)
                continue;
            try {
                addr = networkInterface.getHardwareAddress();
            } catch (SocketException e) {
                e.printStackTrace();
            }
            if (addr == null || addr.length == 0) {
                continue;
            }
            StringBuilder buf = new StringBuilder();
            // Each byte is printed as two upper-case hex digits plus a colon; for example, bytes
            // 0x0A, 0xBC give "0A:BC:".
            for (byte b : addr) {
                buf.append(String.format(MAC_BYTE_FORMAT, b));
            }
            // Removes the trailing colon, so "0A:BC:" becomes "0A:BC".
            if (buf.length() > 0) {
                buf.deleteCharAt(buf.length() - 1);
            }
            String mac = buf.toString();
            // 如果名字等于wlan0
            if (TextUtils.equals(WIFI_INTERFACE_NAME, networkInterface.getName())) {
                return mac;
            }
        }
        return address;
    }


    private static final String UNDEFINED_VALUE = "undefined";
    private static final String UNKNOWN_VALUE = "Unknown";
    private static String serialNumber;

    /**
     * Cached after the first call; on API 9 and below the value is the "undefined" constant
     * instead of Build.SERIAL.
     */
    private static String getSerialNumber() {
        if (!TextUtils.isEmpty(serialNumber)) {
            return serialNumber;
        }

        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD) {
            serialNumber = Build.SERIAL;
        } else {
            serialNumber = UNDEFINED_VALUE;
        }

        return serialNumber;
    }

    private static String getDeviceDescription() {
        return Build.MANUFACTURER + " " + Build.MODEL + " - " + Build.VERSION.RELEASE;
    }

    private static String getDeviceModel() {
        return Build.MODEL;
    }

    private static String getSdkVersion() {
        return Build.VERSION.SDK;
    }

    private static void resetScreenSize() {
        screenWidth = 0;
        screenHeight = 0;
    }

    /**
     * Cached once non-null; a missing property leaves the field null, so it is read again on the
     * next call.
     */
    private static String getHttpAgent() {
        if (httpAgent != null) {
            return httpAgent;
        }
        try {
            httpAgent = System.getProperty("http.agent");
        } catch (Exception e) {
            httpAgent = "";
        }
        return httpAgent;
    }

    /**
     * Synchronized so concurrent callers do not both query the package manager. If the label is
     * plain text rather than a resource, labelRes is 0, getString throws, and "" is returned.
     */
    public static synchronized String getAppLabel(Context context) {
        String label = appLabel;
        if (!TextUtils.isEmpty(label)) {
            return label;
        }
        int stringId = 0;
        try {
            PackageManager pm = context.getPackageManager();
            PackageInfo packageInfo = pm.getPackageInfo(context.getPackageName(), 0);
            stringId = packageInfo.applicationInfo.labelRes;
            appLabel = context.getResources().getString(stringId);
            return appLabel;

        } catch (Exception e) {
            e.printStackTrace();
        }
        return appLabel;
    }

    /**
     * Caches the first context's package name; later calls ignore their context.
     */
    public static String getPackageName(Context context) {
        if (TextUtils.isEmpty(DeviceUtils.packageName)) {
            DeviceUtils.packageName = context.getPackageName();
        }
        return DeviceUtils.packageName;
    }

    public static String ipAddress;

    /**
     * 获取设备的 IP 地址
     *
     * @param context 上下文
     * @return 返回设备IP地址
     */
    public static String getIpAddress(Context context) {
        // Looks up the address only while the cache is empty: mobile uses interface enumeration,
        // Wi-Fi uses WifiInfo, and no network leaves the cache untouched.
        if (TextUtils.isEmpty(ipAddress)) {
            int type = getNetworkType(context);
            if (type == NETWORK_MOBILE) {
                ipAddress = getLocalIpAddress();
            } else if (type == NETWORK_WIFI) {
                ipAddress = getWifiIpAddress(context);
            }
            // The fixed fallback is returned but not stored, so the next call tries the lookup
            // again.
            return TextUtils.isEmpty(ipAddress) ? "192.168.1.1" : ipAddress;
        }
        return ipAddress;
    }

    public static int getStatusBarHeight(Context context) {

        if (context == null) {
            return 0;
        }

        int statusHeight = statusBarHeight;
        if (statusHeight != 0) {
            return statusHeight;
        }
        try {
            // Reads the platform's internal status_bar_height dimension id by reflection and
            // resolves it to pixels; any failure leaves the height at 0.
            Class<?> clazz = Class.forName("com.android.internal.R$dimen");
            Object obj = clazz.newInstance();
            Field field = clazz.getField("status_bar_height");
            int temp = Integer.parseInt(field.get(obj).toString());
            statusBarHeight = statusHeight = context.getResources().getDimensionPixelSize(temp);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // When reflection gave 0, the last value saved in preferences is used, with 0 as the
        // default if none was ever saved.
        if (statusHeight == 0) {
            //读取缓存
            statusBarHeight = statusHeight = AdSharedPreferencesUtil.getInstance(context).getInt("status_bar_height", statusHeight);
        }else {
            //只缓存一次
            if (!statusBarHeightSaved) {
                // The flag limits the preference write to one per process; later calls return the
                // in-memory value first.
                statusBarHeightSaved = true;
                AdSharedPreferencesUtil.getInstance(context).saveInt("status_bar_height", statusBarHeight);
            }
        }
        return statusBarHeight;
    }

    private static boolean statusBarHeightSaved;

    /**
     * Stored as text, for example "2.75", and never refreshed after the first call.
     */
    public static String getDensity(Context context) {
        if (TextUtils.isEmpty(density)) {
            density = "" + context.getResources().getDisplayMetrics().density;
        }
        return density;
    }

    public static String encodedModelInfo;

    public static String getEncodedDeviceInfo(Context context) {
        if (!TextUtils.isEmpty(encodedModelInfo)) {
            return encodedModelInfo;
        }
        try {
            // The size is URL-encoded as one pair; 1080 by 2340 becomes "1080%2C2340". An
            // unmeasured screen gives "0%2C0", which is cached like any other value.
            encodedModelInfo = URLEncoder.encode(getScreenWidth(context) + "," + getScreenHeight(context), "utf-8");
        } catch (UnsupportedEncodingException e1) {
        }
        return encodedModelInfo;
    }

    private static String operatorName = "";

    /**
     * Holds the type behind operatorName; -1 means no type has been encoded yet.
     */
    private static int lastOperatorType = -1;

    public static float getDisplayDensity(Context context) {
        // 160.0f is only the value returned when reading the display metrics throws.
        float density = 160.0f;
        try {
            density = context.getResources().getDisplayMetrics().density;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return density;
    }

    /**
     * 获取屏幕高度
     *
     * @param context 上下文
     * @return 返回屏幕高度
     */
    public static int getScreenHeight(Context context) {
        // Measures only while the height is unset; a failed measurement leaves 0 and is retried on
        // the next call.
        if (DeviceUtils.screenHeight > 0) {
            return DeviceUtils.screenHeight;
        }
        initScreenSize(context);
        return DeviceUtils.screenHeight;
    }

    public static int getScreenWidth(Context context) {
        if (DeviceUtils.screenWidth > 0) {
            return DeviceUtils.screenWidth;
        }
        initScreenSize(context);
        return DeviceUtils.screenWidth;
    }

    public static int getOrientation(Context context) {
        return context.getResources().getConfiguration().orientation;
    }

    /** 缓存UA信息 */
    static void saveUserAgent(Context context, String userAgent) {
        // Empty agents are ignored. The SDK level is stored next to the agent so getUserAgent can
        // drop an entry saved before an OS upgrade.
        if (!TextUtils.isEmpty(userAgent)) {
            AdSharedPreferencesUtil.getInstance(context).saveString("key_webview_use_agent", userAgent);
            AdSharedPreferencesUtil.getInstance(context).saveInt("key_webview_useagent_save_os_version",
                    Build.VERSION.SDK_INT);
            DeviceUtils.userAgent = userAgent;
        }
    }

    public static void setCustomController(IXmAdSDKCustomController controller) {
        customController = controller;
    }

    private static String generateDeviceUuid(Context context) {
        UUID uuid = null;
        synchronized (DeviceUtils.class) {
            try {
                if (context != null) {
                    String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
                    // Uses the Android ID unless it is empty or equals one of the fixed literal
                    // values listed here; otherwise it falls back to the phone device id.
                    if (!TextUtils.isEmpty(androidId) && !"9774d56d682e549c".equals(androidId)
                            && !"a5f5faddde9e9f02".equals(androidId)
                            && !"8e17f7422b35fbea".equals(androidId)
                            && !"a5f5faddde9e9f02".equals(androidId)
                            && !"780e2c5023c135b5".equals(androidId)) {
                        // nameUUIDFromBytes builds a name-based (MD5, version 3) UUID, so the same
                        // ID always gives the same token.
                        uuid = UUID.nameUUIDFromBytes(androidId.getBytes("UTF-8"));
                    } else {
                        String CPermission = "Manifest.permission.READ_PHONE_STATE";
                        if (context.checkPermission(
                                CPermission,
                                Process.myPid(),
                                Process.myUid()) == PackageManager.PERMISSION_GRANTED) {
                            TelephonyManager telephonyManager = SystemServices.getTelephonyManager(context);
                            String imei = telephonyManager.getDeviceId();
                            if (!TextUtils.isEmpty(imei)) {
                                uuid = UUID.nameUUIDFromBytes(imei.getBytes("UTF-8"));
                            }
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (uuid == null) {
            // Without a usable ID the token is random; getDeviceToken persists it, so it stays
            // stable until preferences are cleared.
            uuid = UUID.randomUUID();
        }

        return uuid.toString();
    }

    @SuppressLint("MissingPermission")
    private static String getWifiMacAddress(Context context) {
        if(context == null){
            return "";
        }
        final WifiManager wifi = SystemServices.getWifiManager(context.getApplicationContext());
        if (wifi == null) {
            return "";
        }

        WifiInfo info = null;
        try {
            info = wifi.getConnectionInfo();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (info == null) {
            return "";
        }
        return info.getMacAddress();
    }

    @SuppressLint("MissingPermission")
    private static String getDeviceUuid(Context context) {
        if (!TextUtils.isEmpty(deviceUuid)) {
            return deviceUuid;
        } else {
            try {
                final TelephonyManager telephonyManager = SystemServices.getTelephonyManager(context);
                // String concatenation turns a null result into the text "null", so the hashes
                // below always have input.
                final String tmDevice = "" + telephonyManager.getDeviceId();
                final String tmSerial = "" + telephonyManager.getSimSerialNumber();
                final String androidId = "" + Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
                // The Android ID hash forms the high 64 bits; the device id hash shifted left 32
                // bits is OR-ed with the SIM serial hash to form the low 64 bits.
                UUID deviceUuid = new UUID(androidId.hashCode(), ((long) tmDevice.hashCode() << 32) | tmSerial.hashCode());
                DeviceUtils.deviceUuid = deviceUuid.toString();
            } catch (Exception e) {
                try {
                    // Used when any telephony call throws; if this also throws, deviceUuid stays
                    // null and null is returned.
                    deviceUuid = getSerialOrAndroidId(context);
                } catch (Exception ignored) {
                }
            }
            return deviceUuid;
        }
    }

    @SuppressLint("MissingPermission")
    private static String getSerialOrAndroidId(Context context) throws Exception {
        if (!TextUtils.isEmpty(buildSerial)) {
            return buildSerial;
        }

        // API 28 and up use Build.getSerial, which may throw without permission and is then
        // ignored; API 10 to 27 read Build.SERIAL.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            try {
                buildSerial = Build.getSerial();
            } catch (Exception ignored) {

            }
        } else if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD) {
            buildSerial = Build.SERIAL;
        }

        // Without a serial, the Android ID is tried next. A null ID, one equal to the key name, or
        // one equal to the literal value here makes the method throw.
        if (buildSerial == null || buildSerial.equalsIgnoreCase("unknown")) {
            buildSerial = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);

            if (buildSerial == null || buildSerial.equalsIgnoreCase(Settings.Secure.ANDROID_ID)
                    || buildSerial.equalsIgnoreCase("9774d56d682e549c")) {
                throw new Exception(
                        "FATAL!!!! - This device doesn't have a " + "UNIQUE Serial Number");
            }
        }

        return buildSerial;
    }

    private static int getVersionCode(Context context) {
        // 0 marks an unread code; failures store 0, so they are retried on later calls.
        if (versionCode != 0) {
            return versionCode;
        }

        if (context == null) {
            return versionCode;
        }

        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            versionCode = packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            versionCode = 0;
        } catch (Exception e) {
            e.printStackTrace();
            versionCode = 0;
        }
        return versionCode;
    }


    /**
     * 取mac地址
     *
     * @param context 上下文
     * @return 返回MAC地址
     */
    private static String getMacAddressCached(Context context, boolean allowWlan) {
        // From API 29 the result is always "". Between API 23 and 28, a value is read only when
        // allowWlan is true, from interface enumeration.
        if (Build.VERSION.SDK_INT >= 29) {
            return "";
        }
        if (!TextUtils.isEmpty(macAddress)) {
            return macAddress;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (allowWlan) {
                macAddress = getWlanMacAddress();
            }
        } else {
            macAddress = getWifiMacAddress(context);
        }
        return macAddress;
    }

    @SuppressLint("MissingPermission")
    public static String getImei(Context context) throws Exception {
        // Returns null from API 29 without touching the telephony service.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            return null;
        }
        if (customController != null && !customController.isCanUsePhoneState()) {
            return customController.getDevImei();
        }
        // Reads only while the cache is empty and only when the permission is granted; without it,
        // the cached value or null is returned.
        if (TextUtils.isEmpty(imei)) {
            String CPermission = "android.permission.READ_PHONE_STATE";
            if (context.checkPermission(CPermission,
                    Process.myPid(), Process.myUid()) == PackageManager.PERMISSION_GRANTED) {
                try {
                    TelephonyManager telephonyManager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
                    // API 26 and up use getImei; older versions use getDeviceId.
                    if (Build.VERSION.SDK_INT >= 26) {
                        imei = telephonyManager.getImei();
                    }else {
                        imei = telephonyManager.getDeviceId();
                    }
                } catch (Exception e) {
                    imei = null;
                    // A failed read clears the cache and throws; getImeiOrNull turns this into
                    // null.
                    throw new Exception("未获取到imei");
                }
            }
        }
        return imei;
    }

    public static String getOperatorName(int type) throws Exception {
        // Encodes only when the type changes. Types 0, 1 and 2 map to three fixed carrier names,
        // and any other type maps to the unknown label.
        if (lastOperatorType == type) {
            return operatorName;
        } else {
            try {
                if (type == 0) {
                    operatorName = URLEncoder.encode("中国移动", "utf-8");
                } else if (type == 1) {
                    operatorName = URLEncoder.encode("中国联通", "utf-8");
                } else if (type == 2) {
                    operatorName = URLEncoder.encode("中国电信", "utf-8");
                } else {
                    operatorName = URLEncoder.encode("未知", "utf-8");
                }
            } catch (Exception e) {
                operatorName = URLEncoder.encode("未知", "utf-8");
            }
            lastOperatorType = type;
        }
        return operatorName;
    }

    public static String getMacAddress(Context context) {
        if (Build.VERSION.SDK_INT >= 29) {
            return "";
        }
        if (!TextUtils.isEmpty(macAddress)) {
            return macAddress;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Between API 23 and 28, the MAC is read only while on Wi-Fi; off Wi-Fi the field
            // stays empty and the read is retried later.
            if (NetworkType.isWifi(context)) {
                macAddress = getWlanMacAddress();
            }
        } else {
            macAddress = getWifiMacAddress(context);
        }
        return macAddress;
    }

    public static String getUserAgent(final Context context) {
        if (!TextUtils.isEmpty(userAgent)) {
            return userAgent;
        }
        // On the first app start, WebView work is deferred: a load is posted for 30 seconds later,
        // and the http.agent property is returned meanwhile.
        if (AdCommonUtils.isFirstAppStart(context)) {
            //第一次开启
            //延迟30s读取ua
            if (context != null && !userAgentScheduled) {
                // 设置标记位，防止重复延后调度
                userAgentScheduled = true;
                final Context appContext = context.getApplicationContext();
                TaskManager.getInstance().postBackgroundDelay(new Runnable() {
                    @Override
                    public void run() {
                        //线程空闲再加载
                        Looper.myQueue().addIdleHandler(new MessageQueue.IdleHandler() {
                            @Override
                            public boolean queueIdle() {
                                if (!userAgentRequested) {
                                    userAgentRequested = true;
                                    TaskManager.getInstance().runNormal(new UserAgentLoader(appContext));
                                }
                                // Returning false removes the idle handler after this single run.
                                return false;
                            }
                        });
                    }
                },30000L);
            }
            return getHttpAgent();
        } else {
            String agent = AdSharedPreferencesUtil.getInstance(context).getString("key_webview_use_agent");
            int osVersion = AdSharedPreferencesUtil.getInstance(context).getInt("key_webview_useagent_save_os_version", 0);
            // 若是OS版本已经升级，原有缓存的ua无效
            if (!TextUtils.isEmpty(agent) && Build.VERSION.SDK_INT == osVersion) {
                userAgent = agent;
                return agent;
            } else {
                try {
                    // 先从getDefaultUserAgent获取
                    agent = loadUserAgentFromWebSettings(context);

                    if (!TextUtils.isEmpty(agent)) {
                        //从WebSettings中得到
                        userAgent = agent;
                        return userAgent;
                    } else if (Looper.getMainLooper() == Looper.myLooper()) {
                        //主线程直接读取
                        userAgent = fetchUserAgentFromWebView(context);
                        return userAgent;
                    } else {
                        //抛到UI线程去读
                        TaskManager.getInstance().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Checks again on the UI thread, because another path may have
                                // filled the agent before this runnable runs.
                                if (!TextUtils.isEmpty(userAgent)) {
                                    return;
                                }
                                //从Webview中拿
                                userAgent = fetchUserAgentFromWebView(context);
                            }
                        });
                        //快速返回一个httpAgent
                        return getHttpAgent();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } catch (Throwable t) {
                    t.printStackTrace();
                }
            }
        }
        // Reached only after an exception in the lookup chain.
        return getHttpAgent();
    }

    public static String getVersionName(Context context) {
        String result = versionName;
        if (!TextUtils.isEmpty(result)) {
            return result;
        }
        if (context == null)
            return result;
        try {
            PackageManager pm = context.getPackageManager();
            if (pm != null) {
                PackageInfo packageInfo = pm.getPackageInfo(context.getPackageName(), 0);
                if (packageInfo != null) {
                    versionName = packageInfo.versionName;
                    if (!TextUtils.isEmpty(versionName)) {
                        String[] split = versionName.split("\\.");
                        if (split != null && split.length > 3) {
                            //取前三位
                            StringBuilder stringBuilder = null;
                            for (int index = 0; index < 3; index++) {
                                if (stringBuilder == null) {
                                    stringBuilder = new StringBuilder();
                                    stringBuilder.append(split[0]);
                                }else {
                                    stringBuilder.append(".").append(split[index]);
                                }
                            }
                            versionName = stringBuilder.toString();
                        }
                    }

                    result = versionName;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            versionName = "";
            result = versionName;
        }
        return result;
    }

    public static String getShortVersionName(Context context) {
        String result = shortVersionName;
        if (!TextUtils.isEmpty(result)) {
            return result;
        }

        // getVersionName already trims the name, so here the same three-part cut only changes a
        // name that still has more than three parts.
        result = getVersionName(context);
        shortVersionName = result;
        if (!TextUtils.isEmpty(shortVersionName)) {
            String[] split = shortVersionName.split("\\.");
            if (split != null && split.length > 3) {
                //取前三位
                StringBuilder stringBuilder = null;
                for (int index = 0; index < 3; index++) {
                    if (stringBuilder == null) {
                        stringBuilder = new StringBuilder();
                        stringBuilder.append(split[0]);
                    }else {
                        stringBuilder.append(".").append(split[index]);
                    }
                }
                shortVersionName = stringBuilder.toString();
            }
        }

        result = shortVersionName;
        return result;
    }

    public static String getDeviceToken(Context applicationContext) {
        // The persisted token takes priority, so generateDeviceUuid runs only once per preference
        // store.
        String deviceToken = AdSharedPreferencesUtil.getInstance(applicationContext).getString("device_token");
        if (!TextUtils.isEmpty(deviceToken)) {
            return deviceToken;
        }
        deviceToken = generateDeviceUuid(applicationContext);
        AdSharedPreferencesUtil.getInstance(applicationContext).saveString("device_token", deviceToken);
        return deviceToken;
    }

    @Nullable
    public static String getImeiOrNull(Context context) {
        String imei = null;
        try {
            // Swallows the exception from getImei, so callers get null for a failed read as well
            // as for a missing IMEI.
            imei = getImei(context);
        } catch (Exception ignore) {

        }
        return imei;
    }

    public static void setUserAgent(String userAgent) {
        // 如果 userAgent 为空，则忽略设置
        if (TextUtils.isEmpty(userAgent)) {
            return;
        }
        DeviceUtils.userAgent = userAgent;
    }

    public static String getNetworkTypeName(@NonNull Context appContext, ConnectivityManager cm) {
        // Upper-cases the kind's display name in the default locale; a null or invalid kind gives
        // "".
        NetworkType.NetworkKind nwKind = NetworkType.getNetworkKindWith(appContext, cm);
        if (nwKind == null) {
            return "";
        }
        switch (nwKind) {
            case NETWORKTYPE_INVALID:
                return "";
            default:
                return nwKind.displayName.toUpperCase(Locale.getDefault());
        }

    }

    public static String getAndroidId(Context context) {
        if (!TextUtils.isEmpty(androidId)) {
            return androidId;
        }
        if (context != null) {
            try {
                androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // A missing ID, one equal to the key name, or one matching either literal becomes
        // "undefined". That value is non-empty, so it is cached like a real ID.
        if (androidId == null || androidId.equalsIgnoreCase(Settings.Secure.ANDROID_ID)
                || androidId.equalsIgnoreCase("9774d56d682e549c")
                || androidId.equalsIgnoreCase("a5f5faddde9e9f02")) {
            androidId = "undefined";
        }
        return androidId;
    }


    private static boolean isValidImei(String imei) {
        // An IMEI is valid only with exactly 15 characters and when it is not one of the
        // placeholder words.
        if (TextUtils.isEmpty(imei)) {
            return false;
        }
        if ("undefined".equalsIgnoreCase(imei) || "Unknown".equalsIgnoreCase(imei)) {
            return false;
        }
        return imei.length() == IMEI_LENGTH;
    }

    private static final int IMEI_LENGTH = 15;

    public static String encodedManufacturer;

    public static String getEncodedManufacturer() {
        // Cached only when Build.MANUFACTURER is non-empty; otherwise the field stays null and is
        // returned as null.
        if (!TextUtils.isEmpty(encodedManufacturer)) {
            return encodedManufacturer;
        }
        try {
            String manufacturer = Build.MANUFACTURER;
            if (!TextUtils.isEmpty(manufacturer)) {
                encodedManufacturer = URLEncoder.encode(manufacturer, "utf-8");
            }
        } catch (Exception ignored) {

        }
        return encodedManufacturer;
    }


    public static boolean isOhosDevice() {
        if (hasOhos != null) {
            return hasOhos;
        }
        try {
            // The answer depends only on whether this class can be loaded; it is cached in hasOhos
            // for the rest of the process.
            Class.forName("ohos.aafwk.ability.Ability");
            hasOhos = true;
        } catch (Exception ignored) {
            hasOhos = false;
        }
        return hasOhos;
    }

    public static String hashedMacAddress;

    public static String getHashedMacAddress(Context context, boolean allowWlan) {
        if (!TextUtils.isEmpty(hashedMacAddress)) {
            return hashedMacAddress;
        }
        String address;
        // Fills the shared macAddress field the same way getMacAddressCached does, but caches only
        // the converted result.
        if (Build.VERSION.SDK_INT >= 29) {
            address = "";
        } else {
            if (TextUtils.isEmpty(macAddress)) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (allowWlan) {
                        macAddress = getWlanMacAddress();
                    }
                } else {
                    macAddress = getWifiMacAddress(context);
                }
            }
            address = macAddress;
        }
        if (TextUtils.isEmpty(address)) {
            return address;
        }
        // Strips the colons and passes the hex digits through AdCommonUtils.hexToBytes and then
        // HashUtils.bytesToHex; an empty address returns early and is not cached.
        hashedMacAddress = HashUtils.bytesToHex(AdCommonUtils.hexToBytes(address.replace(":", "")));
        return hashedMacAddress;
    }

    /** The device id sent in the cookie and reports: the persisted device token. */
    public static String getDeviceId(Context context) {
        return getDeviceToken(context);
    }

    /** The app's package, sent as the cookie's impl. */
    public static String getImpl(Context context) {
        return getPackageName(context);
    }

    /** The IMEI as hex, the way getHashedMacAddress gives the mac; empty when there is none. */
    public static String getXim(Context context) {
        String imei = getImeiOrNull(context);
        if (TextUtils.isEmpty(imei)) {
            return "";
        }
        // getBytes uses the platform default charset; nothing is cached, so each call reads the
        // IMEI again.
        return HashUtils.bytesToHex(imei.getBytes());
    }

    public static String getOsVersion(Context context) {
        return Build.VERSION.RELEASE;
    }

    public static float getScreenDensity(Context context) {
        return getDisplayDensity(context);
    }

    /** The host app's label. */
    public static String getAppName(Context context) {
        try {
            PackageManager pm = context.getPackageManager();
            // Unlike getAppLabel, this uses getApplicationLabel, which also handles plain-text
            // labels, and it is not cached.
            return pm.getApplicationLabel(context.getApplicationInfo()).toString();
        } catch (Exception e) {
            return "";
        }
    }

    private static boolean isIpAddress(String value) {
        if (TextUtils.isEmpty(value) || value.length() < 7 || value.length() > 15) {
            return false;
        }

        String ipRegExp = "^((\\d|\\d\\d|[0-1]\\d\\d|2[0-4]\\d|25[0-5])\\.(\\d|\\d\\d|[0-1]\\d\\d|2[0-4]\\d|25[0-5])\\.(\\d|\\d\\d|[0-1]\\d\\d|2[0-4]\\d|25[0-5])\\.(\\d|\\d\\d|[0-1]\\d\\d|2[0-4]\\d|25[0-5]))$";
        Pattern pattern = Pattern.compile(ipRegExp);
        Matcher matcher = pattern.matcher(value);
        if (matcher.find()) {
            return true;
        }
        return false;
    }

}
