package com.smart.system.advertisement.config;

/**
 * Fixed timings of the ad loads.
 */
public final class AdSettings {
    /** How long a splash ad may take to load before the splash is given up, in ms. */
    public static int splashTimeout = 3500;

    /**
     * Only static settings; never instantiated.
     */
    private AdSettings() {
    }
}
