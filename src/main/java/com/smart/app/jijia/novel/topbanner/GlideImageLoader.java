/*
 * Supplies banner pages for the topbanner library's ImageLoaderInterface. createImageView turns a
 * NovelItem into a bound TopBannerItemView, and displayImage only logs the path it is given.
 */
package com.smart.app.jijia.novel.topbanner;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.smart.app.jijia.novel.DebugLogUtil;
import com.smart.app.jijia.novel.model.NovelItem;
import com.smart.topbanner.loader.ImageLoaderInterface;

public class GlideImageLoader implements ImageLoaderInterface<View> {

    @Override
    public void displayImage(Context context, Object path, View imageView) {
        DebugLogUtil.debug("BookCityFragment", "getRecommendFeedNovel..." + path);

    }

    @Override
    public View createImageView(Context context, Object path) {
        // Any path that is not a NovelItem, null included, falls through to a plain empty
        // ImageView, so the banner still gets a page for every entry.
        if (path instanceof NovelItem){
            NovelItem item = (NovelItem) path;
            DebugLogUtil.debug("GlideImageLoader", "getRecommendFeedNovel..." + item.getName());
           TopBannerItemView view = new TopBannerItemView(context);
           view.bindItem(item);
           return view;
        }

        return new ImageView(context);
    }

}
