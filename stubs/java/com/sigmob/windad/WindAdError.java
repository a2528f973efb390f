// Stand-in for the Sigmob ad SDK (com.sigmob.windad): no ad network; see stubs.ads.StandInAd.
package com.sigmob.windad;

public class WindAdError {
    public static final int ERROR_NOT_STARTED = 600100;
    public static final int ERROR_NO_PLACEMENT = 600101;
    public static final int ERROR_NOT_READY = 600102;

    private final int errorCode;
    private final String message;

    public WindAdError(int errorCode, String message) {
        this.errorCode = errorCode;
        this.message = message;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getMessage() {
        return message;
    }

    @Override
    public String toString() {
        return "WindAdError{" + errorCode + ", " + message + "}";
    }
}
