// Stand-in for the GroMore mediation SDK (com.bytedance.msdk): no ad network; see stubs.ads.StandInAd.
package com.bytedance.msdk.api;

/** Told once the mediation config has loaded. */
public interface TTSettingConfigCallback {
    void configLoad();
}
