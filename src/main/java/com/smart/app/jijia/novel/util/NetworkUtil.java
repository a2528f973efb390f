package com.smart.app.jijia.novel.util;

public class NetworkUtil {

    /** The setting novel.test.server=true sends the config request to the test server. */
    public static boolean isTestServer() {
        // Reads a JVM system property, not a stored setting; when absent it is false.
        return Boolean.getBoolean("novel.test.server");
    }
}
