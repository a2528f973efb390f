/*
 * Keeps one feed view per ad id, choosing the view class from the ad's show style the first time
 * that id is seen.
 */
package com.ximalaya.ting.android.adsdk.adapter.base.feed;

import com.ximalaya.ting.android.adsdk.model.FeedAd;

import java.util.HashMap;

public final class FeedHolderCache {

    /**
     * Keyed by ad id; entries stay until clearCache empties the map.
     */
    public HashMap<Integer, FeedAdView> cache = new HashMap<>();

    private void clearCache(){
        cache.clear();
    }

    /**
     * Returns the cached view when the id is present, so a later ad with the same id but another
     * style reuses the first view. Otherwise styles 23803, 23804 and 23805 get NativeFeedAdView,
     * VerticalPictureFeedView and AlbumFeedAdapter, and every other style gets
     * HorizontalPictureFeedView. The new view is cached before it is returned.
     */
    private FeedAdView getOrCreateHolder(FeedAd adItem){
        int adId = adItem.getAdid();
        int adStyle = adItem.showStyle;
        FeedAdView holder = cache.get(adId);
        if(holder != null){
            return holder;
        }

        // pick the view implementation by the ad's show style
        BaseFeedAdapter renderAdapter;
        switch (adStyle){
            case 23803:
                renderAdapter = new NativeFeedAdView();
                break;
            case 23804:
                renderAdapter = new VerticalPictureFeedView();
                break;
            case 23805:
                renderAdapter = new AlbumFeedAdapter();
                break;
            default:
                //TODO 其他样式增加处
                renderAdapter = new HorizontalPictureFeedView();
                break;
        }
        
        cache.put(adId, renderAdapter);
        
        return renderAdapter;
    }

    
}
