/*
 * Singleton that forwards requests for the express and feed ad providers to an IBusinessProvider
 * loaded lazily by name from the SDK class loader. Any failure, including a class-loading failure,
 * is printed and the accessor returns null.
 */
package com.ximalaya.ting.android.adsdk;

import androidx.annotation.Keep;
import androidx.annotation.Nullable;

import com.ximalaya.ting.android.adsdk.bridge.AdSDKClassLoadManager;
import com.ximalaya.ting.android.adsdk.bridge.IBusinessProvider;
import com.ximalaya.ting.android.adsdk.external.feedad.IExpressFeedAdProvider;
import com.ximalaya.ting.android.adsdk.external.feedad.IFeedAdProvider;

/**
 * 信息流=express & feed
 */
@Keep
public class BusinessSDK implements IBusinessProvider {
    private BusinessSDK() {
    }

    public static BusinessSDK getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * Package-private cache that stays null until the first successful load.
     */
    IBusinessProvider mProvider;

    /**
     * Does not check whether AdSDK.init has run. When nothing is cached it loads
     * BusinessProviderImpl under the class lock, and a loading error is printed and rethrown, so
     * the next call tries again.
     */
    private IBusinessProvider getProvider() throws Exception {
        if (mProvider != null) {
            return mProvider;
        } else {
            synchronized (BusinessSDK.class) {
                try {
                    ClassLoader classLoader = AdSDKClassLoadManager.getInstance().getClassLoader();
                    Class<?> providerImpl = classLoader.loadClass("com.ximalaya.ting.android.adsdk.aggregationsdk.BusinessProviderImpl");
                    mProvider = (IBusinessProvider) providerImpl.newInstance();
                } catch (Exception e) {
                    e.printStackTrace();
                    throw e;
                }
            }
            return mProvider;
        }
    }

    @Override
    public IExpressFeedAdProvider getExpressFeedAdProvider() {
        try {
            return getProvider().getExpressFeedAdProvider();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    @Nullable
    @Override
    public IFeedAdProvider getFeedAdProviderNoCache() {
        try {
            return getProvider().getFeedAdProviderNoCache();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    static final class InstanceHolder {
        private static final BusinessSDK INSTANCE = new BusinessSDK();

        private InstanceHolder() {
        }
    }
}
