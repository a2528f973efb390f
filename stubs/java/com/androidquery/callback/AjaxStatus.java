// Stand-in for the android-query library (com.androidquery), which Maven Central does not serve: it
// finds views under a root and hands image loading on to Glide.
package com.androidquery.callback;

/** How a load ended. */
public class AjaxStatus {
    public static final int OK = 200;
    public static final int NETWORK_ERROR = -101;

    private final int code;
    private final String message;

    public AjaxStatus(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
