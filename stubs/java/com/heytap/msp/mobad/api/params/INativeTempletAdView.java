// Stand-in for the OPPO (heytap) ad SDK (com.heytap.msp.mobad.api): no ad network; see stubs.ads.StandInAd.
package com.heytap.msp.mobad.api.params;

import android.view.View;

/** One template ad: render fills its view. */
public interface INativeTempletAdView {
    View getAdView();

    void render();

    void destroy();
}
