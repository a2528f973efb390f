// Stand-in for the Sigmob ad SDK (com.sigmob.windad): no ad network; see stubs.ads.StandInAd.
package com.sigmob.windad;

import android.content.Context;
import android.text.TextUtils;

/** The SDK: started with an app id and app key; ads of an SDK not started fail to load. */
public class WindAds {
    private static final WindAds SHARED = new WindAds();
    private volatile boolean started;

    public static WindAds sharedAds() {
        return SHARED;
    }

    public boolean startWithOptions(Context context, WindAdOptions options) {
        started = context != null && options != null
                && !TextUtils.isEmpty(options.getAppId()) && !TextUtils.isEmpty(options.getAppKey());
        return started;
    }

    /** Null when an ad of this placement may load, else the error its load fails with. */
    public WindAdError checkLoad(String placementId) {
        if (!started) {
            return new WindAdError(WindAdError.ERROR_NOT_STARTED, "sdk not started");
        }
        if (TextUtils.isEmpty(placementId)) {
            return new WindAdError(WindAdError.ERROR_NO_PLACEMENT, "placement id is empty");
        }
        return null;
    }
}
