// Stand-in for the GDT (com.qq.e) ad SDK: no ad network; see stubs.ads.StandInAd.
package com.qq.e.ads.nativ;

import com.qq.e.comm.util.AdError;

public interface NativeADEventListener {
    void onADExposed();

    void onADClicked();

    void onADError(AdError error);

    void onADStatusChanged();
}
