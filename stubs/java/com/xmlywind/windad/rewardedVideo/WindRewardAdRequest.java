/*
 * Stand-in for the reward-video ad SDK: the ad slot a video is asked for.
 */
package com.xmlywind.windad.rewardedVideo;

public class WindRewardAdRequest {
    private final String placementId;

    public WindRewardAdRequest(String placementId) {
        this.placementId = placementId;
    }

    public String getPlacementId() {
        return placementId;
    }
}
