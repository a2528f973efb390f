package com.ximalaya.ting.android.adsdk.external.mediation;

/** Gives the init parameters of the third-party ad SDKs. */
public interface IInitConfig {
    /**
     * Each getter serves the initialisation of one third-party ad SDK.
     */
    IInitParams getCSJInitParams();

    IInitParams getGDTInitParams();

    IInitParams getJADInitParams();
}
