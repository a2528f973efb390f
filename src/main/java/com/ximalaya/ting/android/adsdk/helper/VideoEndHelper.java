package com.ximalaya.ting.android.adsdk.helper;

import android.text.TextUtils;

import com.ximalaya.ting.android.adsdk.base.video.VideoPlayOptions;
import com.ximalaya.ting.android.adsdk.model.FeedAd;

/**
 * Fills the end card that a full-screen video shows when it ends (videoui.AdEndCardView): the icon
 * (sourceUrl, unless one is set), the title (videoId) and the button text (cacheKey).
 */
public final class VideoEndHelper {

    private VideoEndHelper() {
    }

    public static void fillEndInfo(VideoPlayOptions options, FeedAd ad) {
        if (options == null || ad == null) {
            return;
        }
        // The end card is only shown in full-screen play, so the flag is always set.
        options.fullScreen = true;
        // A source URL the caller set wins; the ad's logo fills only an empty one.
        if (TextUtils.isEmpty(options.sourceUrl)) {
            options.sourceUrl = ad.logo;
        }
        options.videoId = ad.name;
        options.cacheKey = ad.buttonText;
    }
}
