/*
 * Feeds the splash long-ad pager with one page per entry in adData.bootUps. Each page comes from
 * SplashLongAdBaseFragment.newInstance with the shared ad data, that entry, its position, the
 * total count and the shared LongAdEventListener. The entry's type picks the fragment class: 0
 * gives SplashHalfScreenVideoItem, 3 gives SplashLongAdBannerFragment, and 1, 2 or any other value
 * gives SplashLongAdVideoItem.
 */
package com.ximalaya.ting.android.adsdk.splash.longaditem;

import androidx.annotation.Nullable;

import com.ximalaya.ting.android.adsdk.bridge.pageradapter.MyFragmentStatePagerAdapter;
import com.ximalaya.ting.android.adsdk.data.CarouselAd;
import com.ximalaya.ting.android.adsdk.external.fragment.BaseFragment;
import com.ximalaya.ting.android.adsdk.external.fragment.IFragmentManager;
import com.ximalaya.ting.android.adsdk.model.FeedAd;

public final class SplashLongAdPagerAdapter extends MyFragmentStatePagerAdapter {

    private FeedAd adData;
    private LongAdEventListener callback;

    public SplashLongAdPagerAdapter(IFragmentManager fm, FeedAd adData, LongAdEventListener callback) {
        super(fm);
        this.adData = adData;
        this.callback = callback;
    }

    private void setAdData(FeedAd adData) {
        this.adData = adData;
    }

    @Override
    public final int getCount() {
        // With no data or no list, the pager gets zero pages.
        if ((adData == null) || (adData.bootUps == null)) {
            return 0;
        }
        return adData.bootUps.size();
    }

    @Nullable
    @Override
    public final BaseFragment getItem(int position) {
        if ((adData == null) || (adData.bootUps == null)) {
            return null;
        }
        // The total count is passed to every page alongside its own position.
        int size = adData.bootUps.size();
        CarouselAd model = adData.bootUps.get(position);
        // A null entry yields a null page instead of a fragment.
        if (model != null) {
            switch (model.type) {
                case 1: // video
                    return SplashLongAdBaseFragment.newInstance(SplashLongAdVideoItem.class, adData, model, position, size, callback);
                case 2: // image
                    return SplashLongAdBaseFragment.newInstance(SplashLongAdVideoItem.class, adData, model, position, size, callback);
                case 0: // half-screen video
                    return SplashLongAdBaseFragment.newInstance(SplashHalfScreenVideoItem.class, adData, model, position, size, callback);
                case 3: // banner
                    return SplashLongAdBaseFragment.newInstance(SplashLongAdBannerFragment.class, adData, model, position, size, callback);
                default:
                    return SplashLongAdBaseFragment.newInstance(SplashLongAdVideoItem.class, adData, model, position, size, callback);
            }
        }
        return null;
    }

}
