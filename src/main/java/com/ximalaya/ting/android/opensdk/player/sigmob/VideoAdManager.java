/*
 * Lazily creates one shared instance. That instance starts the ad SDK with an activity's
 * application context and builds the rewarded video ad for one placement. Callers start the SDK
 * with initSigMobSDK and then take the ad from getWindVideoAd.
 */
package com.ximalaya.ting.android.opensdk.player.sigmob;

import android.app.Activity;

import com.xmlywind.windad.WindAdOptions;
import com.xmlywind.windad.WindAds;
import com.xmlywind.windad.rewardedVideo.WindRewardAdRequest;
import com.xmlywind.windad.rewardedVideo.WindRewardedVideoAd;

/**
 * Sets the reward-video ad SDK up once and keeps the one rewarded video ad that
 * RewardVideoAdActivity loads and shows.
 */
public class VideoAdManager {

    private static final String APP_ID = "listen-reward-app";
    private static final String APP_KEY = "listen-reward-key";
    private static final String PLACEMENT_ID = "listen-reward-unlock";

    private static VideoAdManager sInstance;

    private boolean sdkStarted;
    private WindRewardedVideoAd windRewardedVideoAd;

    public static synchronized VideoAdManager getInstance() {
        if (sInstance == null) {
            sInstance = new VideoAdManager();
        }
        return sInstance;
    }

    public void initSigMobSDK(Activity activity) {
        if (!sdkStarted) {
            // sdkStarted takes the result of the start call, so a start that returns false is
            // tried again on the next call.
            sdkStarted = WindAds.sharedAds().startWithOptions(activity.getApplicationContext(), new WindAdOptions(APP_ID, APP_KEY));
        }
    }

    public WindRewardedVideoAd getWindVideoAd(Activity activity) {
        if (windRewardedVideoAd == null) {
            // The ad is built with the first activity passed in; later calls return that same ad
            // whatever activity they give.
            windRewardedVideoAd = new WindRewardedVideoAd(activity, new WindRewardAdRequest(PLACEMENT_ID));
        }
        return windRewardedVideoAd;
    }
}
