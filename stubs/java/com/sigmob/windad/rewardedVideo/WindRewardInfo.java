// Stand-in for the Sigmob ad SDK (com.sigmob.windad): no ad network; see stubs.ads.StandInAd.
package com.sigmob.windad.rewardedVideo;

/** How a reward video ended. */
public class WindRewardInfo {
    private final boolean complete;

    public WindRewardInfo(boolean complete) {
        this.complete = complete;
    }

    public boolean isComplete() {
        return complete;
    }
}
