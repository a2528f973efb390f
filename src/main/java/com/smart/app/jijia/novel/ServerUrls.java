package com.smart.app.jijia.novel;

/**
 * Server addresses for fetching the config.
 */
public class ServerUrls {
    public static String testBaseUrl = "http://test.config.example/";

    public static String baseUrl = "http://config.example/";

    /**
     * Ends with a question mark so that query parameters can be appended straight after it.
     */
    public static String configPath = "api/novel/config?";
}
