/*
 * Holds the two outcomes of a feed ad load: a list of ads, or an error code and message.
 */
package com.ximalaya.ting.android.adsdk.external.feedad;

import java.util.List;

/** The result of IFeedAdProvider.loadFeedAd. */
public interface IFeedAdLoadCallBack {
    void onAdLoad(List<IFeedAd> ads);

    void onLoadError(int code, String message);
}
