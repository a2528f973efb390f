package com.ximalaya.ting.android.adsdk.external;

/** Told when an ad load fails, with an ISDKCode code. */
public interface IBaseLoadListener {
    /**
     * code is a key of ISDKCode.CODE_MAPPING, for example 10000 for no ad.
     */
    void onLoadError(int code, String message);
}
