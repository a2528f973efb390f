/*
 * Supplies feed ad providers to the bridge layer through IBusinessProvider. Each call builds a new
 * provider, so no provider instance is cached or shared between callers.
 */
package com.ximalaya.ting.android.adsdk.aggregationsdk;

import androidx.annotation.Keep;

import com.ximalaya.ting.android.adsdk.aggregationsdk.feed.ExpressFeedAdProvider;
import com.ximalaya.ting.android.adsdk.aggregationsdk.feed.FeedAdProvider;
import com.ximalaya.ting.android.adsdk.bridge.IBusinessProvider;
import com.ximalaya.ting.android.adsdk.external.feedad.IExpressFeedAdProvider;
import com.ximalaya.ting.android.adsdk.external.feedad.IFeedAdProvider;

@Keep
public class BusinessProviderImpl implements IBusinessProvider {

    @Override
    public IFeedAdProvider getFeedAdProviderNoCache() {
        return new FeedAdProvider();
    }

    @Override
    public IExpressFeedAdProvider getExpressFeedAdProvider() {
        return new ExpressFeedAdProvider();
    }
}
