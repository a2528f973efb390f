/*
 * Builds the endpoint URLs the ad SDK talks to, choosing hosts by the static
 * SDKConfig.environmentId, where 1 is treated as online, 4 as test and 6 as UAT in the switches.
 * Base hosts come from JVM system properties with built-in defaults, or from public static fields.
 * Most getters pass the host through applyEnvironment, which rewrites it for non-online ids before
 * a path is appended. The environment id and the public hosts are read on every call, so changing
 * them later alters every URL built afterwards.
 */
package com.ximalaya.ting.android.adsdk.net;

import android.net.Uri;
import android.text.TextUtils;

import com.ximalaya.ting.android.adsdk.external.SDKConfig;

public final class ApiUrls {
    /**
     * Read once at class initialisation, so setting the property after ApiUrls is loaded has no
     * effect.
     */
    private static final String adseHost = System.getProperty("adsdk.adse.url", "http://adse.audioapp.example/");
    /**
     * Public and mutable: reassigning it changes every later getBehaviorUrl result.
     */
    public static String adBehaviorHost = System.getProperty("adsdk.behavior.url", "http://adbehavior.audioapp.example/");
    public static String xdcsCollectorHost = "http://xdcs-collector.audioapp.example/";

    private ApiUrls() {
    }

    public static String getAdseBaseUrl() {
        return applyEnvironment(adseHost);
    }

    public static String getInitUrl() {
        return applyEnvironment(adseHost) + "adx/init";
    }

    public static String getAdUrl() {
        return applyEnvironment(adseHost) + "adx/ad";
    }

    public static String getNonceUrl() {
        return applyEnvironment(adseHost) + "nonce";
    }

    public static String getPreloadUrl() {
        return applyEnvironment(adseHost) + "ting/preload";
    }

    /**
     * Online reads an overridable system property; every other id gets one fixed test host that is
     * not passed through applyEnvironment.
     */
    public static String getFeedbackUrl() {
        if (1 == SDKConfig.environmentId) {
            return System.getProperty("adsdk.feedback.url", "http://ad.audioapp.example/ad-action/feedback");
        } else {
            return "http://ops.test.audioapp.example/ad-action/feedback";
        }
    }

    /**
     * @return the behavior collector for the current environment
     */
    public static String getBehaviorUrl() {
        return selectByEnvironment(
                applyEnvironment(adBehaviorHost),
                applyEnvironment(xdcsCollectorHost),
                applyEnvironment(adBehaviorHost)
        );
    }

    private static String getRealTimeUrl() {
        return getBehaviorUrl() + "api/v1/adRealTime";
    }


    /**
     * Uses adseHost as is, so no environment subdomain is ever inserted here.
     */
    public static String getShadowUrl() {
        return adseHost + "ad-se-brand/ting/material/shadow";
    }

    private static String getAdApiBase() {
        switch (SDKConfig.environmentId) {
            case 1:
                return applyEnvironment(adseHost);
            // Test uses a fixed host instead of rewriting adseHost.
            case 4:
                return "http://ad.test.audioapp.example/";
            default:
                return applyEnvironment(adseHost);
        }
    }

    private static String getEnvironmentSubdomain() {
        switch (SDKConfig.environmentId) {
            case 1:
                return "";
            case 4:
                return "test";
            case 6:
                return "uat";
            default:
                return "";
        }
    }

    // Inserts the environment subdomain before the second-level domain outside production
    private static String applyEnvironment(String url) {
        if (1 == SDKConfig.environmentId) {
            return url;
        }

        if (TextUtils.isEmpty(url)) {
            return url;
        }

        String host = null;
        String[] parts = null;
        // A null host makes split throw. The exception is caught, parts stays null and the URL is
        // returned unchanged, as it also is for a single-label host.
        try {
            host = Uri.parse(url).getHost();
            parts = host.split("\\.");
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (parts != null) {
            // Two labels: the subdomain and a dot are prefixed to the whole host.
            if (parts.length == 2) {
                return url.replaceFirst(host, getEnvironmentSubdomain() + "." + host);
            } else if ((parts.length >= 3)) {
                String s = parts[parts.length - 2];
                return url.replaceFirst(host, host.replace(s, getEnvironmentSubdomain() + "." + s));
            }
        }

        return url;
    }

    /**
     * Ids other than 1, 4 and 6 fall back to the online value.
     */
    public static String selectByEnvironment(String online, String test, String uat) {
        switch (SDKConfig.environmentId) {
            case 1:
                return online;
            case 4:
                return test;
            case 6:
                return uat;
            default:
                return online;
        }
    }

    static final class InstanceHolder {
        static final ApiUrls instance = new ApiUrls();

        private InstanceHolder() {
        }
    }

    /**
     * The holder class is initialised on the first call, so the instance is created lazily and
     * only once.
     */
    public static ApiUrls getInstance() {
        return ApiUrls.InstanceHolder.instance;
    }
}
