/*
 * Extends IXmSelfConfig with a cookie, a jump strategy and a click-or-show recording flag.
 */
package com.ximalaya.ting.android.adsdk.bridge.inner.selfconfig;

public interface IMainAppSelfConfig extends IXmSelfConfig {
    String adPlayVersion();

    String getCookieForMainApp();

    IJumpStrategy getJumpStrategy();

    boolean isUseSdkClickOrShowRecord();
}
