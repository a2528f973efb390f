/*
 * Holds the two outcomes of an express feed ad load: a list of ads, or an error code and message.
 */
package com.ximalaya.ting.android.adsdk.external.feedad;

import java.util.List;

/** The result of IExpressFeedAdProvider.loadExpressFeedAd. */
public interface IExpressFeedAdLoadCallBack {
    void onAdLoad(List<IExpressFeedAd> ads);

    void onLoadError(int code, String message);
}
