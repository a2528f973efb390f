/*
 * String getters for the album that a feed ad promotes. Even the subscriber count and the score
 * come back as text, not numbers.
 */
package com.ximalaya.ting.android.adsdk.external.feedad;

/** The album promoted by a feed ad (AlbumAdInfo). */
public interface IAlbumAdInfo {
    String getAlbumCornerMark();

    String getBroadcasterAvata();

    String getBroadcasterName();

    String getCover();

    String getEvaluateScore();

    String getPromoteId();

    String getPromoteType();

    String getRecommendTags();

    String getSubscribleCount();

    String getTitle();

    String getUid();
}
