// Stand-in for the Pangle ad SDK (com.bytedance.sdk.openadsdk): no ad network; see stubs.ads.StandInAd.
package com.bytedance.sdk.openadsdk;

/** What the host lets the SDK read; the stand-in reads nothing else. */
public abstract class TTCustomController {
    public String getDevOaid() {
        return null;
    }
}
