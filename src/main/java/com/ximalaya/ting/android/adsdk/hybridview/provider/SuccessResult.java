/*
 * A code-0 NativeResponse2 subtype used as a success marker. AuthorizedProvider's wrapping
 * callback logs these but does not pass them to the caller's callback. All constructors are
 * private, so instances come only from this class's static helpers, which use the message
 * "success".
 */
package com.ximalaya.ting.android.adsdk.hybridview.provider;

import com.ximalaya.ting.android.adsdk.hybridview.NativeResponse2;

public final class SuccessResult extends NativeResponse2 {
    private SuccessResult(String message) {
        super(0L, message);
    }

    private static boolean isSuccess(NativeResponse2 r) {
        return r instanceof SuccessResult;
    }

    private static SuccessResult success() {
        return new SuccessResult("success");
    }

    private SuccessResult(long code, String message, Object data) {
        super(code, message, data);
    }

    private static void notifySuccess(JsAbility.Callback callback) {
        // Goes through invoke, so nothing is delivered if the callback has already been disabled.
        callback.invoke(new SuccessResult("success"));
    }

    private SuccessResult(long code, String message, Object data, int type) {
        super(code, message, data, type);
    }
}
