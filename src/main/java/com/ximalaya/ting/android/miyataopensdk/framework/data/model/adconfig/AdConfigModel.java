/*
 * Root of the ad configuration tree: an open flag plus a SdkConfig that groups the
 * direct-customer, audio and third-party sections. Each section is reached through plain getters
 * that apply no filtering.
 */
package com.ximalaya.ting.android.miyataopensdk.framework.data.model.adconfig;

public class AdConfigModel {

    private int openFlag;
    private SdkConfig sdkConfig;

    public int getOpenFlag() {
        return openFlag;
    }

    public SdkConfig getSdkConfig() {
        return sdkConfig;
    }

    /**
     * Any section getter here returns null when that section was never set.
     */
    public static class SdkConfig {

        private DirectCustomerAd directCustomerAd;

        private AudioAd audioAd;

        private ThirdPartAd thirdPartAd;

        public AudioAd getAudioAd() {
            return audioAd;
        }


        public DirectCustomerAd getDirectCustomerAd() {
            return directCustomerAd;
        }

        public ThirdPartAd getThirdPartAd() {
            return thirdPartAd;
        }

    }
}
