/*
 * Holds the upload bookkeeping fields and picks the log endpoint from the static serverEnv code.
 */
package com.ximalaya.ting.android.common;

public class LogUploadBase {

    private static final String LOG_ENDPOINT_RELEASE = "https://logs.example/xrc/open/v1?v=v3";
    private static final String LOG_ENDPOINT_TEST = "http://test.logs.example/xrc/open/v1?v=v3";
    private static final String LOG_ENDPOINT_UAT = "http://uat.logs.example/xrc/open/v1?v=v3";

    public static int serverEnv = 1;

    public long lastUploadTime;
    public long nextRetryTime = 0;

    public int failCount;

    public String getUploadUrl() {
        // A serverEnv of 4 or 100 gives the test endpoint and 6 gives the UAT one. A value of 1,
        // or any other value, returns the trace.upload.url system property, or the release
        // endpoint when that property is unset.
        if (serverEnv == 1
        ) {
            return System.getProperty("trace.upload.url", LOG_ENDPOINT_RELEASE);
        } else if (serverEnv == 4) {
            return LOG_ENDPOINT_TEST;
        } else if (serverEnv == 6) {
            return LOG_ENDPOINT_UAT;
        } else if (serverEnv == 100) {
            return LOG_ENDPOINT_TEST;
        }
        return System.getProperty("trace.upload.url", LOG_ENDPOINT_RELEASE);
    }

}
