// Stand-in for the GroMore mediation SDK (com.bytedance.msdk): no ad network; see stubs.ads.StandInAd.
package com.bytedance.msdk.api;

/** What the host lets the SDK read; the stand-in reads nothing else. */
public abstract class TTPrivacyConfig {
    public String getDevOaid() {
        return null;
    }
}
