/*
 * Stand-in for the open SDK's checked exception (thrown while the SDK is not set up).
 */
package com.ximalaya.ting.android.opensdk.httputil;

public class XimalayaException extends Exception {
    private final int errorCode;

    public XimalayaException(int errorCode, String message) {
        super(message);
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
