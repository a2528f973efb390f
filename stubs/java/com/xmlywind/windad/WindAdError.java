/*
 * Stand-in for the reward-video ad SDK (an ad service isn't rebuilt): its error.
 */
package com.xmlywind.windad;

public class WindAdError {
    private final int code;
    private final String message;

    public WindAdError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int getErrorCode() {
        return code;
    }

    @Override
    public String toString() {
        return "WindAdError{" + code + ", " + message + "}";
    }
}
