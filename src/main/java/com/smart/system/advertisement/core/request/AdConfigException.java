/*
 * Checked error for a failed config fetch or statistics upload, with the underlying error kept as
 * its cause where there is one.
 */
package com.smart.system.advertisement.core.request;

public class AdConfigException extends Exception {
    public AdConfigException(String message) {
        super(message);
    }

    public AdConfigException(String message, Throwable cause) {
        super(message, cause);
    }
}
