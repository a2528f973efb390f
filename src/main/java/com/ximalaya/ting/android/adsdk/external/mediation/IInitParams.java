package com.ximalaya.ting.android.adsdk.external.mediation;

import com.ximalaya.ting.android.adsdk.external.IXmAdSDKCustomController;

/** The parameters an ad SDK is initialised with. */
public interface IInitParams {
    /**
     * The controller decides which device data that ad SDK may read.
     */
    IXmAdSDKCustomController getCustomController();
}
