// Stand-in for the GroMore mediation SDK (com.bytedance.msdk): no ad network; see stubs.ads.StandInAd.
package com.bytedance.msdk.api.splash;

/** The splash's small window: it starts when the splash ends and finishes when the host's animation is done. */
public interface TTSplashMinWindowListener {
    void onMinWindowStart();

    void onMinWindowPlayFinish();
}
