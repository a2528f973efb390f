// Stand-in for the JD ad SDK (com.jd.ad.sdk): no ad network; see stubs.ads.StandInAd.
package com.jd.ad.sdk.imp;

import android.view.View;

public interface JadListener {
    void onAdLoadSuccess();

    void onAdLoadFailed(int code, String message);

    void onAdRenderSuccess(View view);

    void onAdRenderFailed(int code, String message);

    void onAdClicked();

    void onAdExposure();

    void onAdDismissed();
}
