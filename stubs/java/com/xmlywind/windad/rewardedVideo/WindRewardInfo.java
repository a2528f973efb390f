/*
 * Stand-in for the reward-video ad SDK: whether the video was watched to the end.
 */
package com.xmlywind.windad.rewardedVideo;

public class WindRewardInfo {
    private final boolean complete;

    public WindRewardInfo(boolean complete) {
        this.complete = complete;
    }

    public boolean isComplete() {
        return complete;
    }
}
