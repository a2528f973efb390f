package com.ximalaya.ting.android.adsdk.bridge.util.sdkinit;

/**
 * Holds one initialization state as a volatile int whose order matters: the queries compare with <
 * and >, so IDLE and ADDED come before RUNNING, and the three end states follow it.
 */
public class SDKInitStatus {


    public static final int STATUS_IDLE = 0;
    public static final int STATUS_ADDED = 1;
    public static final int STATUS_RUNNING = 2;
    public static final int STATUS_SUCCESS = 3;
    public static final int STATUS_FAIL = 4;
    public static final int STATUS_ERROR = 5;

    private volatile int status = STATUS_IDLE;

    public int getInitStatus() {
        return status;
    }

    public void setInitStatus(int status) {
        this.status = status;
    }

    /**
     * True for success, fail and error alike; for example, status 4 (FAIL) is over but not
     * successful.
     */
    public boolean isInitOver() {
        return status >= STATUS_SUCCESS;
    }

    public boolean isInitSuccess() {
        return status == STATUS_SUCCESS;
    }

    public boolean isBeforeRunning() {
        return status < STATUS_RUNNING;
    }

    public boolean isAfterRunning() {
        return status >= STATUS_RUNNING;
    }

    public boolean isAfterAdded() {
        return status > STATUS_IDLE;
    }

    public boolean isRunning() {
        return status == STATUS_RUNNING;
    }
}
