/*
 * An abstract checked exception that carries an SDK error code, together with a message looked up
 * for that code from ISDKCode.CODE_MAPPING.
 */
package com.ximalaya.ting.android.adsdk.bridge;

import com.ximalaya.ting.android.adsdk.external.ISDKCode;

public abstract class XmAdBaseException extends Exception{
    int errCode;
    String errMessage;

    public XmAdBaseException(int errCode) {
        this.errCode = errCode;

        // The text is not passed to Exception's constructor, so getMessage() stays null; read
        // getErrMessage() instead.
        this.errMessage = ISDKCode.CODE_MAPPING.get(errCode);
    }

    public int getErrCode() {
        return errCode;
    }

    public String getErrMessage() {
        return errMessage;
    }
}
