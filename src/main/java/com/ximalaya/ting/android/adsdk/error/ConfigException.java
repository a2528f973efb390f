/*
 * Configuration error that passes the fixed code 10002 to its base exception.
 */
package com.ximalaya.ting.android.adsdk.error;

import com.ximalaya.ting.android.adsdk.bridge.XmAdBaseException;

public final class ConfigException extends XmAdBaseException {

    public ConfigException() {
        super(10002);
    }
}
