/*
 * Checked exception for bad Js call arguments; it wraps the causing exception under a fixed
 * message.
 */
package com.ximalaya.ting.android.adsdk.hybridview.exception;

/**
 * Js调用Native接口时，参数错误。
 */

public final class JsCallArgsException extends Exception {
    public JsCallArgsException(Exception e) {
        super("js_call_args_error", e);
    }
}
