/*
 * Checked exception with a fixed message stating that the old YA.js script is forbidden.
 */
package com.ximalaya.ting.android.adsdk.hybridview.exception;

/**
 * 过时的脚本禁止加载。
 */

public final class OldScriptForbiddenException extends Exception {
    public OldScriptForbiddenException() {
        super("old YA.js is now forbidden! please update to ly.js or contact us!");
    }
}
