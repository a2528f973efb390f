// Stand-in for the Umeng union ad SDK (com.umeng.union): no ad network; see stubs.ads.StandInAd.
package com.umeng.union;

import com.umeng.message.api.UPushAdApi;

import stubs.ads.StandInAd;

/** Loads one native ad of the asked kind. */
public class UMUnionSdk {
    public static void loadNativeBannerAd(UPushAdApi.AdLoadListener<UMNativeAD> listener) {
        load(UPushAdApi.AdType.NATIVE_BANNER, listener);
    }

    public static void loadNativeLargeBannerAd(UPushAdApi.AdLoadListener<UMNativeAD> listener) {
        load(UPushAdApi.AdType.NATIVE_LARGE_BANNER, listener);
    }

    private static void load(final UPushAdApi.AdType type, final UPushAdApi.AdLoadListener<UMNativeAD> listener) {
        StandInAd.post(new Runnable() {
            @Override
            public void run() {
                listener.onSuccess(type, new UMNativeAD(type));
            }
        });
    }
}
