package com.smart.system.advertisement.common.host;

/**
 * The config and statistics host, set by JJAdManager.init; the test host is used in debug mode.
 */
public final class AdHostConfig {
    /**
     * AdConfigLoader adds a trailing slash when one is missing.
     */
    public static String hostDomain = "";
    public static String hostDomainTest = "";

    private AdHostConfig() {
    }
}
