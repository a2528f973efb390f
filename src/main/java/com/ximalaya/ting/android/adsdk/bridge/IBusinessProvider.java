/*
 * Gives access to the feed ad provider and to the express feed ad provider. The plain feed getter
 * says in its name that it returns no cached provider.
 */
package com.ximalaya.ting.android.adsdk.bridge;

import com.ximalaya.ting.android.adsdk.external.feedad.IExpressFeedAdProvider;
import com.ximalaya.ting.android.adsdk.external.feedad.IFeedAdProvider;

public interface IBusinessProvider {

    /**
     * 获取信息流广告业务
     */
    IFeedAdProvider getFeedAdProviderNoCache();


    /**
     * 获取Express信息流广告业务
     */
    IExpressFeedAdProvider getExpressFeedAdProvider();
}
