// Stand-in for the GroMore mediation SDK (com.bytedance.msdk): no ad network; see stubs.ads.StandInAd.
package com.bytedance.msdk.adapter.pangle;

/** The app id and slot of a fallback Pangle splash request. */
public class PangleNetworkRequestInfo {
    private final String appId;
    private final String rit;

    public PangleNetworkRequestInfo(String appId, String rit) {
        this.appId = appId;
        this.rit = rit;
    }

    public String getAppId() {
        return appId;
    }
}
