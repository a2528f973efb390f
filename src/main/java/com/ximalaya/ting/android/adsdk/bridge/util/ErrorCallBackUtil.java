package com.ximalaya.ting.android.adsdk.bridge.util;

import com.ximalaya.ting.android.adsdk.bridge.XmAdBaseException;
import com.ximalaya.ting.android.adsdk.external.IBaseLoadListener;
import com.ximalaya.ting.android.adsdk.external.ISDKCode;

/** Tells a load listener of an error, by code or by exception. */
public class ErrorCallBackUtil {

    public static void errorCallBack(IBaseLoadListener listener, int code) {
        // The message may be null when CODE_MAPPING has nothing for the code.
        errorCallBack(listener, code, ISDKCode.CODE_MAPPING.get(code));
    }

    public static void errorCallBack(IBaseLoadListener listener, int code, String message) {
        // With a null listener the error is dropped.
        if (listener != null) {
            listener.onLoadError(code, message);
        }
    }

    /** An XmAdBaseException gives its own code; any other exception is a failed load (10006). */
    public static void errorCallBack(IBaseLoadListener listener, Exception e) {
        if (e instanceof XmAdBaseException) {
            XmAdBaseException adException = (XmAdBaseException) e;
            errorCallBack(listener, adException.getErrCode(), adException.getErrMessage());
        } else {
            // A null exception still reports 10006, with a null message.
            errorCallBack(listener, 10006, e != null ? e.getMessage() : null);
        }
    }
}
