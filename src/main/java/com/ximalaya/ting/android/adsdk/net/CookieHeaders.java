/*
 * Assembles the semicolon-separated cookie string sent with ad requests, describing the SDK
 * environment, the logged-in user, the device, the network, location and the system. buildCookies
 * writes the base entries, then calls appendNetworkCookies, appendDeviceCookies and
 * appendSystemCookies in that order. Each of these appends key=value; pairs into one shared
 * StringBuilder, and domain and path attributes close the string. The AdCookieParams taken from
 * the host's IXmSelfConfig is passed to appendNetworkCookies, which prefers it over values
 * gathered locally. Most optional entries are skipped when empty, and failures while reading most
 * single values are caught so the rest of the string is still produced.
 */
package com.ximalaya.ting.android.adsdk.net;

import android.net.ConnectivityManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Pair;

import com.ximalaya.ting.android.adsdk.base.util.AdCommonUtils;
import com.ximalaya.ting.android.adsdk.base.util.DeviceUtils;
import com.ximalaya.ting.android.adsdk.base.util.NetworkType;
import com.ximalaya.ting.android.adsdk.base.util.RomUtils;
import com.ximalaya.ting.android.adsdk.base.util.SystemServices;
import com.ximalaya.ting.android.adsdk.bridge.inner.selfconfig.AdCookieParams;
import com.ximalaya.ting.android.adsdk.bridge.inner.selfconfig.IXmSelfConfig;
import com.ximalaya.ting.android.adsdk.XmAdSdk;
import com.ximalaya.ting.android.adsdk.download.oaid.core.AdOaidCoreHelper;
import com.ximalaya.ting.android.adsdk.external.SDKConfig;
import com.ximalaya.ting.android.adsdk.helper.LocationHelper;
import com.ximalaya.ting.android.adsdk.config.JsonConfigStore;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public final class CookieHeaders {
    public CookieHeaders() {
    }

    /**
     * The base section joins the environment id, the device marker, the device id and the app
     * version with & and closes them with ;, for example 1&_device=android&<id>&<version>; when
     * both lookups return values.
     */
    private static String buildCookies() {
        StringBuilder headerBuilder = new StringBuilder();
        headerBuilder.append(SDKConfig.environmentId);
        headerBuilder.append("&_device=").append("android").append("&");

        String baseStr = DeviceUtils.getDeviceId(XmAdSdk.getInstance().context);
        if (!TextUtils.isEmpty(baseStr)) {
            headerBuilder.append(baseStr).append("&");
        }

        baseStr = DeviceUtils.getVersionName(XmAdSdk.getInstance().context);
        if (!TextUtils.isEmpty(baseStr)) {
            headerBuilder.append(baseStr).append(";");
        }

        SDKConfig httpConfigure = XmAdSdk.getInstance().config;
        AdCookieParams params = null;
        if (httpConfigure != null) {
            IXmSelfConfig cfg = httpConfigure.getXmSelfConfig();
            if (cfg != null) {
                if (!TextUtils.isEmpty(cfg.uid())) {
                    // Only a logged-in user, meaning a non-empty uid, adds the token entry, which
                    // repeats the environment id as its prefix.
                    headerBuilder.append(SDKConfig.environmentId).append("&_token=").append(cfg.uid()).append("&").append(cfg.userToken()).append(";");
                }
                // params stays null when there is no config or self config. That makes
                // appendNetworkCookies fall back to LocationHelper and skip the host-only entries.
                params = cfg.getCookieParams();
            }
        }

        headerBuilder.append("impl=").append(DeviceUtils.getImpl(XmAdSdk.getInstance().context)).append(";");
        headerBuilder.append("osversion=").append(Build.VERSION.SDK_INT).append(";");
        appendNetworkCookies(params, headerBuilder);
        appendDeviceCookies(headerBuilder);
        appendSystemCookies(headerBuilder);
        headerBuilder.append("domain=.audioapp.example;");
        headerBuilder.append("path=/;");
        return headerBuilder.toString();
    }

    public static void appendSystemCookies(StringBuilder headerBuilder) {
        headerBuilder.append("osv_name=").append(Build.VERSION.RELEASE).append(";");

        try {
            // The user agent is URL-encoded so separators inside it cannot split the cookie. If
            // encoding throws, system_ua is left out.
            String encodeUa = URLEncoder.encode(DeviceUtils.getUserAgent(XmAdSdk.getInstance().context), "utf-8");
            headerBuilder.append("system_ua=").append(encodeUa).append(";");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        if (DeviceUtils.isOhosDevice()) {
            headerBuilder.append("isHarmonyOS=1;");
        }

        // The two halves of the pair are written independently, each only when non-empty.
        Pair<String, String> oaidPair = AdOaidCoreHelper.getInstance().getAdPackagePair();
        if (oaidPair != null) {
            String mf = oaidPair.first;
            if (!TextUtils.isEmpty(mf)) {
                headerBuilder.append("adPI=").append(mf).append(";");
            }
            String name = oaidPair.second;
            if (!TextUtils.isEmpty(name)) {
                headerBuilder.append("adPN=").append(name).append(";");
            }
        }


        try {
            // Each mark is validated with checkHeaderValue first. A null or invalid value throws,
            // the Throwable is caught, and only that entry is dropped.
            if (isReadCheatingParamsEnabled()) {
                if (!android.text.TextUtils.isEmpty(AdCommonUtils.getBootMark())) {
                    checkHeaderValue(AdCommonUtils.getBootMark());
                    headerBuilder.append("boot_mark").append("=").append(AdCommonUtils.getBootMark()).append(";");
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }

        try {
            if (isReadCheatingParamsEnabled()) {
                if (!android.text.TextUtils.isEmpty(AdCommonUtils.getUpdateMark())) {
                    checkHeaderValue(AdCommonUtils.getUpdateMark());
                    headerBuilder.append("update_mark").append("=").append(AdCommonUtils.getUpdateMark()).append(";");
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        // hmsVersion and asVersion each appear only when their lookup returns a non-empty string.
        if (!TextUtils.isEmpty(AdCommonUtils.getHwidVersion(XmAdSdk.getInstance().context))) {
            headerBuilder.append("hmsVersion=").append(AdCommonUtils.getHwidVersion(XmAdSdk.getInstance().context)).append(";");
        }
        if (!TextUtils.isEmpty(AdCommonUtils.getMarketVersion(XmAdSdk.getInstance().context))) {
            headerBuilder.append("asVersion=").append(AdCommonUtils.getMarketVersion(XmAdSdk.getInstance().context)).append(";");
        }

    }

    /**
     * Writes the same base entries as the start of buildCookies and returns the host cookie params
     * for the caller to pass on.
     */
    private static AdCookieParams appendBaseCookies(StringBuilder headerBuilder) {
        headerBuilder.append(SDKConfig.environmentId);
        headerBuilder.append("&_device=").append("android").append("&");

        String baseStr = DeviceUtils.getDeviceId(XmAdSdk.getInstance().context);
        if (!TextUtils.isEmpty(baseStr)) {
            headerBuilder.append(baseStr).append("&");
        }

        baseStr = DeviceUtils.getVersionName(XmAdSdk.getInstance().context);
        if (!TextUtils.isEmpty(baseStr)) {
            headerBuilder.append(baseStr).append(";");
        }

        SDKConfig httpConfigure = XmAdSdk.getInstance().config;
        AdCookieParams params = null;
        if (httpConfigure != null) {
            IXmSelfConfig cfg = httpConfigure.getXmSelfConfig();
            if (cfg != null) {
                if (!TextUtils.isEmpty(cfg.uid())) {
                    headerBuilder.append(SDKConfig.environmentId).append("&_token=").append(cfg.uid()).append("&").append(cfg.userToken()).append(";");
                }
                params = cfg.getCookieParams();
            }
        }

        headerBuilder.append("impl=").append(DeviceUtils.getImpl(XmAdSdk.getInstance().context)).append(";");
        headerBuilder.append("osversion=").append(Build.VERSION.SDK_INT).append(";");
        return params;
    }

    /**
     * Cached flag, where null means it has not been read yet.
     */
    private static Boolean cheatingParamsEnabled;

    /**
     * Reads readCheatingParams from JsonConfigStore once, defaulting to true, and caches the
     * result. After the first read the stored value is returned without consulting the store
     * again.
     */
    private static boolean isReadCheatingParamsEnabled() {
        if (cheatingParamsEnabled != null && !cheatingParamsEnabled) {
            return false;
        }
        if (cheatingParamsEnabled == null) {
            cheatingParamsEnabled = JsonConfigStore.getInstance().getBoolean("readCheatingParams", true);
        }
        return cheatingParamsEnabled;
    }

    // Rejects control characters other than tab, and non-ASCII characters
    private static void checkHeaderValue(String value) throws Exception {
        // Null throws NullPointerException. For example, a value containing a newline (10) or é
        // (233) throws IllegalArgumentException, while a tab (9) passes.
        if (value == null) {
            throw new NullPointerException();
        } else {
            int length = value.length();

            for (int i = 0; i < length; ++i) {
                char c = value.charAt(i);
                if (c <= 31 && c != 9 || c >= 127) {
                    throw new IllegalArgumentException();
                }
            }
        }
    }

    public static void appendDeviceCookies(StringBuilder headerBuilder) {
        float density = DeviceUtils.getDisplayDensity(XmAdSdk.getInstance().context);
        // The float density is appended in Java's default form, for example 3.0.
        headerBuilder.append("density=").append(density).append(";");
        RomUtils.RomInfo romInfo = RomUtils.getRomInfo();
        // ROM name and version are written only when ROM info is available.
        if (romInfo != null) {
            headerBuilder.append("romOsName=").append(romInfo.osName).append(";");
            headerBuilder.append("romOsVersion=").append(romInfo.osVersion).append(";");
        }

        headerBuilder.append("orientation=")
                .append(DeviceUtils.getOrientation(XmAdSdk.getInstance().context))
                .append(";");
        // SDK Jar包版本号
        headerBuilder.append("sdkJarVersion=");
        XmAdSdk.getInstance();
        // Fixed SDK version and channel values that do not depend on the device.
        headerBuilder.append(10023)
                .append(";");

        // SDK渠道
        headerBuilder.append("sdkJarChannel=");
        XmAdSdk.getInstance();
        headerBuilder.append("open_sdk;");
    }

    public static void appendNetworkCookies(AdCookieParams params, StringBuilder headerBuilder) {
        ConnectivityManager connectivityManager = SystemServices.getConnectivityManager(XmAdSdk.getInstance().context);
        TelephonyManager telephonyManager = SystemServices.getTelephonyManager(XmAdSdk.getInstance().context);
        // Whether the device is on Wi-Fi is computed once and passed to the hashed MAC lookup.
        boolean connectedWifi = NetworkType.getNetworkKindWith(XmAdSdk.getInstance().context, connectivityManager) == NetworkType.NetworkKind.NETWORKTYPE_WIFI;
        String value;
        //设备model
        try {
            value = URLEncoder.encode(Build.MODEL, "UTF-8");
            headerBuilder.append("device_model=").append(value).append(";");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        try {
            value = DeviceUtils.getHashedMacAddress(XmAdSdk.getInstance().context, connectedWifi);
            if (!TextUtils.isEmpty(value)) {
                headerBuilder.append("XUM=").append(value).append(";");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The XIM key and its terminator are always written. A decimal value is rewritten in hex,
        // so 255 becomes ff. An empty, undefined or non-numeric value leaves XIM=; and the parse
        // error is swallowed.
        headerBuilder.append("XIM=");
        try {
            value = DeviceUtils.getXim(XmAdSdk.getInstance().context);
            if (!TextUtils.isEmpty(value) && !"undefined".equals(value)) {
                headerBuilder.append(Long.toHexString(Long.valueOf(value)));
            }
        } catch (Exception e) {

        }
        headerBuilder.append(";");
        // The c-oper key is written unconditionally; the operator name and its terminator are
        // added only when the name is non-empty.
        headerBuilder.append("c-oper=");
        int operatorType = NetworkType.getOperatorByManager(telephonyManager);
        try {
            value = DeviceUtils.getOperatorName(operatorType);
            if (!TextUtils.isEmpty(value)) {
                headerBuilder.append(value).append(";");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        value = DeviceUtils.getNetworkTypeName(XmAdSdk.getInstance().context, connectivityManager);
        if (!TextUtils.isEmpty(value)) {
            headerBuilder.append("net-mode=").append(value).append(";");
        }

        value = DeviceUtils.getEncodedDeviceInfo(XmAdSdk.getInstance().context);
        if (!TextUtils.isEmpty(value)) {
            headerBuilder.append("res=").append(value).append(";");
        }
        // A host-supplied location result takes precedence; without params the SDK's own
        // LocationHelper string is used. Either value is URL-encoded.
        if (params != null) {
            try {
                value = params.getLocationResult();
                if (!TextUtils.isEmpty(value)) {
                    String encodeValue = URLEncoder.encode(value, "utf-8");
                    headerBuilder.append("NSUP=").append(encodeValue).append(";");
                }
            } catch (Exception e) {

            }

        } else {
            try {
                value = LocationHelper.getLocationString(XmAdSdk.getInstance().context);
                if (!TextUtils.isEmpty(value)) {
                    String encodeValue = URLEncoder.encode(value, "utf-8");
                    headerBuilder.append("NSUP=").append(encodeValue).append(";");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        try {
            value = DeviceUtils.getAndroidId(XmAdSdk.getInstance().context);
            if (!TextUtils.isEmpty(value)) {
                headerBuilder.append("AID=").append(value).append(";");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        value = DeviceUtils.getEncodedManufacturer();
        if (!TextUtils.isEmpty(value)) {
            headerBuilder.append("manufacturer=").append(value).append(";");
        }
        if (params != null) {
            if (!TextUtils.isEmpty(params.getDInfo())) {
                // Newlines are stripped so the XD value stays on one header line.
                value = params.getDInfo().replaceAll("\n", "");
                headerBuilder.append("XD=").append(value).append(";");
            }
        }

        if (params != null) {
            if (!TextUtils.isEmpty(params.getUmid())) {
                value = params.getUmid();
                if (!TextUtils.isEmpty(value)) {
                    headerBuilder.append("umid=").append(value).append(";");
                }
            }
        }
        if (params != null) {
            // xm_grade is written whenever params exist, whatever grade value they hold.
            headerBuilder.append("xm_grade=").append(params.getXmGrade()).append(";");
        }
        // The OAID comes from the custom controller and is added only when non-empty.
        if (!TextUtils.isEmpty(XmAdSdk.getInstance().getCustomController().getDevOaid())) {
            headerBuilder.append("oaid=").append(XmAdSdk.getInstance().getCustomController().getDevOaid()).append(";");
        }
    }

}
