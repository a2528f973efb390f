// Stand-in for the Umeng union ad SDK (com.umeng.union): no ad network; see stubs.ads.StandInAd.
package com.umeng.message.api;

/** The kinds of ad and the answer to a load. */
public interface UPushAdApi {
    enum AdType {
        NATIVE_BANNER, NATIVE_LARGE_BANNER
    }

    interface AdLoadListener<T> {
        void onSuccess(AdType type, T ad);

        void onFailure(AdType type, String msg);
    }
}
