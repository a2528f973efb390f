// Stand-in for the OPPO (heytap) ad SDK (com.heytap.msp.mobad.api): no ad network; see stubs.ads.StandInAd.
package com.heytap.msp.mobad.api.listener;

public interface IRewardVideoAdListener {
    void onAdSuccess();

    void onAdFailed(int code, String msg);

    void onAdFailed(String msg);

    void onAdClick(long currentPositionMs);

    void onVideoPlayStart();

    void onVideoPlayComplete();

    void onVideoPlayError(String msg);

    void onVideoPlayClose(long currentPositionMs);

    void onLandingPageOpen();

    void onLandingPageClose();

    void onReward(Object... data);
}
