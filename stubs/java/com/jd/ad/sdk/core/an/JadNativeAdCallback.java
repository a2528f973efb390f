// Stand-in for the JD ad SDK (com.jd.ad.sdk): no ad network; see stubs.ads.StandInAd.
package com.jd.ad.sdk.core.an;

import com.jd.ad.sdk.model.error.JadError;

public interface JadNativeAdCallback {
    void nativeAdDidLoad(JadNativeAd ad);

    void nativeAdDidFail(JadNativeAd ad, JadError error);
}
