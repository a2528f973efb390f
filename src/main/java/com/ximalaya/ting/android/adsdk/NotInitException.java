/*
 * Exception that AdSDK throws when it is used before init succeeds; it carries code 10003.
 */
package com.ximalaya.ting.android.adsdk;

import com.ximalaya.ting.android.adsdk.bridge.XmAdBaseException;

public final class NotInitException extends XmAdBaseException {

    public NotInitException() {
        super(10003);
    }
}
