package com.ximalaya.ting.android.adsdk.external;

import com.ximalaya.ting.android.adsdk.external.bean.XmAdLocation;

/**
 * Lets the host decide which device data the SDK may read, and hand it in itself. By default the
 * SDK may read location and phone state, and the host gives none of its own.
 */
public abstract class IXmAdSDKCustomController {
    /**
     * This is the only abstract method, so every host must implement it.
     */
    public abstract String getDevOaid();

    public boolean isCanUseLocation() {
        return true;
    }

    public XmAdLocation getXmLocation() {
        // Null means the host gives no location of its own.
        return null;
    }

    public boolean isCanUsePhoneState() {
        return true;
    }

    public String getDevImei() {
        return null;
    }
}
