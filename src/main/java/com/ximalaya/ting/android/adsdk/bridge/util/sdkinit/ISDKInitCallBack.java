package com.ximalaya.ting.android.adsdk.bridge.util.sdkinit;

/** Told whether a third-party ad SDK's init succeeded. */
public interface ISDKInitCallBack {
    void initSuccess();

    /**
     * code and message describe why the init failed.
     */
    void initFail(int code, String message);
}
