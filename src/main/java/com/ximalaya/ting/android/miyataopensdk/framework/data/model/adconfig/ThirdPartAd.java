/*
 * Wraps an ad type and a nested config holding an open flag and the main-info and sigmob sections.
 * Filtering happens inside those sections, not here.
 */
package com.ximalaya.ting.android.miyataopensdk.framework.data.model.adconfig;

public class ThirdPartAd {

    private int adType;
    private ThirdPartSdkConfig sdkConfig;

    public int getAdType() {
        return adType;
    }

    public ThirdPartSdkConfig getSdkConfig() {
        return sdkConfig;
    }

    public static class ThirdPartSdkConfig {

        private int adOpen;
        private MainInfoAd mainInfoAd;
        private SigmobAd sigmobAd;

        public int getAdOpen() {
            return adOpen;
        }

        public MainInfoAd getMainInfoAd() {
            return mainInfoAd;
        }

        public SigmobAd getSigmobAd() {
            return sigmobAd;
        }
    }
}
