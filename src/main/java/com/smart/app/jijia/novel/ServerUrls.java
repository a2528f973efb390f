/*
 * Holds the config server base URLs, each overridable by a system property read at class load,
 * plus the config request path.
 */
package com.smart.app.jijia.novel;

public class ServerUrls {
    public static String testBaseUrl = System.getProperty("novel.config.test.url", "http://test.config.example/");

    public static String baseUrl = System.getProperty("novel.config.url", "http://config.example/");

    public static String configPath = "api/novel/config?";
}
