/*
 * Pairs an integer ad type with the SDK audio section, which applies its own location filtering.
 */
package com.ximalaya.ting.android.miyataopensdk.framework.data.model.adconfig;

public class AudioAd {
    private int adType;
    private SdkAudioAd sdkAudioAd;

    public int getAdType() {
        return adType;
    }

    public SdkAudioAd getSdkAudioAd() {
        return sdkAudioAd;
    }
}
