/*
 * Supplies bidding tokens of the CSJ and GDT SDKs for ad positions, raw or encoded, per position
 * or per list, plus tests of which SDK an ad type belongs to.
 */
package com.ximalaya.ting.android.adsdk.bridge.inner.rtb;

import java.util.List;

/** The RTB tokens of the third-party ad SDKs (RtbTokenProvider). */
public interface ISdkRtbTokenImpl {
    String getCsjRtbTokenByAdType(int adType, String dspPositionId, boolean isVideo);

    String getCsjSplashRtbToken(String sdkPositionId, boolean isSplash);

    String getCsjVideoRtbToken(String sdkPositionId, boolean isVideo);

    String getCsjFeedRtbToken(String sdkPositionId, boolean isFeed);

    boolean isCSJAd(int ad_type);

    boolean isGdtAd(int ad_type);

    boolean isSupportRtbAdType(int ad_type);

    String getCsjRtbEncodeTokenByPositionList(int adType,boolean isVideo, List<String> dspPositionIdList);

    String getGdtRtbEncodeTokenByPositionList(List<String> dspPositionIdList);

    /**
     * Unlike the list variants, the per-position encoders declare Exception, so callers handle
     * failure themselves.
     */
    String getCsjRtbEncodeTokenByPosition(int adType,String dspPositionId, boolean isVideo) throws Exception;

    String getGdtRtbEncodeTokenByPosition(String dspPositionId) throws Exception;

    String getGdtRtbToken();
}
