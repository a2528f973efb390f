/*
 * Singleton that converts between the app's NovelItem model and the SDK's NovelInfo and Category
 * types, and reports analytics for the novel feature. loadRecommendNovels requests count entries
 * from b.b and turns each NovelInfo into a NovelItem stamped with the caller's type. openNovel and
 * exposeNovel rebuild a NovelInfo from a NovelItem, pass it to b.b and send events. The item type
 * links the two paths: 3 reports position top_banner, 2 reports youxuan, and any other value
 * reports key_point. showNovelFragment places the fragment returned by b.b.a() into a host
 * fragment's container.
 */
package com.smart.app.jijia.novel.api.impl;

import android.annotation.SuppressLint;
import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.bytedance.novel.pangolin.b;
import com.bytedance.novel.pangolin.data.Category;
import com.bytedance.novel.pangolin.data.NovelInfo;
import com.smart.app.jijia.novel.DebugLogUtil;
import com.smart.app.jijia.novel.analysis.DataMap;
import com.smart.app.jijia.novel.analysis.EventReporter;
import com.smart.app.jijia.novel.api.NovelApi;
import com.smart.app.jijia.novel.model.NovelItem;
import com.smart.app.jijia.novel.util.CollectionUtil;

import java.util.ArrayList;
import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public class NovelManager extends NovelApi {

    /**
     * Volatile so the double-checked locking in getInstance never lets another thread see a
     * half-built instance.
     */
    @SuppressLint("StaticFieldLeak")
    private static volatile NovelManager instance = null;

    private NovelManager() {
    }

    /**
     * Uses the host's child fragment manager so the added fragment is tied to the host's
     * lifecycle; commit() schedules the add rather than running it immediately, and each call adds
     * another fragment tagged novel.
     */
    public void showNovelFragment(Fragment hostFragment, int fragmentContainerViewId) {
        FragmentTransaction ft = hostFragment.getChildFragmentManager().beginTransaction();
        Fragment fragment = b.b.a();
        ft.add(fragmentContainerViewId, fragment, "novel").commit();
    }

    public void openNovel(Context context, NovelItem novel, String from) {
        // A null item is ignored, so neither the SDK calls nor the events happen.
        if (novel == null) {
            return;
        }
        NovelInfo novelInfo = new NovelInfo();
        novelInfo.setChannelID(novel.getChannelId());
        novelInfo.setRecommendTxt(novel.getRecommendText());
        novelInfo.setId(novel.getNovelId());
        novelInfo.setName(novel.getName());
        novelInfo.setImageUrl(novel.getCoverUrl());
        novelInfo.setLogID(novel.getLogId());

        // Categories are added first then second, the same order loadRecommendNovels reads at
        // indices 0 and 1, so a load followed by an open keeps them in place; both are always
        // added, carrying the item's empty-string defaults when it has none.
        List<Category> categoryList = new ArrayList<>();
        Category firstCategory = new Category();
        firstCategory.setId(novel.getFirstCategoryId());
        firstCategory.setName(novel.getFirstCategoryName());
        Category secondCategory = new Category();
        secondCategory.setId(novel.getSecondCategoryId());
        secondCategory.setName(novel.getSecondCategoryName());
        categoryList.add(firstCategory);
        categoryList.add(secondCategory);
        novelInfo.setCategoryList(categoryList);
        novelInfo.setReaderUrl(novel.getReaderUrl());

        b.b.a(context, novelInfo);
        b.b.a(novelInfo);

        // Two events are sent: novel_open with position, name and id, and novel_open1 with
        // position only; for example an item of type 3 sends position top_banner in both.
        DataMap openParams;
        DataMap openPositionParams;
        if (novel.getType() == 3) {
            openParams = DataMap.create();
            openParams.putString("position", "top_banner");
            openPositionParams = DataMap.create();
            openPositionParams.putString("position", "top_banner");
        } else if (novel.getType() == 2) {
            openParams = DataMap.create();
            openParams.putString("position", "youxuan");
            openPositionParams = DataMap.create();
            openPositionParams.putString("position", "youxuan");
        } else {
            openParams = DataMap.create();
            openParams.putString("position", "key_point");
            openPositionParams = DataMap.create();
            openPositionParams.putString("position", "key_point");
        }
        openParams.putString("novelName", novel.getName());
        openParams.putString("novelId", novel.getNovelId());
        EventReporter.onEvent(context, "novel_open", openParams);
        EventReporter.onEvent(context, "novel_open1", openPositionParams);
    }

    public static NovelManager getInstance() {
        // The first check skips locking once the instance exists; the second, inside the lock,
        // stops two threads that both saw null from each creating one.
        if (instance == null) {
            synchronized (NovelManager.class) {
                if (instance == null) {
                    instance = new NovelManager();
                }
            }
        }
        return instance;
    }

    public void exposeNovel(Context context, NovelItem novel, String from) {
        if (novel == null) {
            return;
        }
        NovelInfo novelInfo = new NovelInfo();
        novelInfo.setChannelID(novel.getChannelId());
        novelInfo.setRecommendTxt(novel.getRecommendText());
        novelInfo.setId(novel.getNovelId());
        novelInfo.setName(novel.getName());
        novelInfo.setImageUrl(novel.getCoverUrl());
        novelInfo.setLogID(novel.getLogId());

        List<Category> categoryList = new ArrayList<>();
        Category firstCategory = new Category();
        firstCategory.setId(novel.getFirstCategoryId());
        firstCategory.setName(novel.getFirstCategoryName());
        Category secondCategory = new Category();
        secondCategory.setId(novel.getSecondCategoryId());
        secondCategory.setName(novel.getSecondCategoryName());
        categoryList.add(firstCategory);
        categoryList.add(secondCategory);
        novelInfo.setCategoryList(categoryList);
        novelInfo.setReaderUrl(novel.getReaderUrl());

        // Same NovelInfo as openNovel, but passed only to b.b.b and followed by a single
        // novel_exposure event carrying position, name and id.
        b.b.b(novelInfo);
        DataMap param;
        if (novel.getType() == 3) {
            param = DataMap.create();
            param.putString("position", "top_banner");
        } else if (novel.getType() == 2) {
            param = DataMap.create();
            param.putString("position", "youxuan");
        } else {
            param = DataMap.create();
            param.putString("position", "key_point");
        }
        param.putString("novelName", novel.getName());
        param.putString("novelId", novel.getNovelId());
        EventReporter.onEvent(context, "novel_exposure", param);
    }

    public void loadRecommendNovels(Context context, int type, int count, ResultCallback callback) {
        // Returns immediately; the Function1 body runs when b.b hands over its list, and the
        // callback is invoked from there.
        b.b.a(count, new Function1<ArrayList<NovelInfo>, Unit>() {
            @Override
            public Unit invoke(ArrayList<NovelInfo> novels) {
                DebugLogUtil.debug(TAG, "loadRecomendNovels..point.");
                List<NovelItem> data = new ArrayList<>();
                // A null or empty list still reaches the callback as an empty list, never null, as
                // ResultCallback promises.
                if (CollectionUtil.isEmpty(novels)) {
                    if (callback != null) {
                        callback.onResult(data);
                    }
                    return null;
                }

                for (NovelInfo novel : novels) {
                    DebugLogUtil.debug(TAG, "NovelInfo..." + novel);
                    NovelItem item = new NovelItem();
                    item.setNovelId(novel.getId());
                    item.setRecommendText(novel.getRecommendTxt());
                    item.setName(novel.getName());
                    item.setCoverUrl(novel.getImageUrl());
                    item.setReaderUrl(novel.getReaderUrl());
                    item.setChannelId(novel.getChannelID());
                    item.setLogId(novel.getLogID());
                    // Only indices 0 and 1 are used; a third category is dropped, and with a
                    // single entry the second-category fields keep their empty defaults.
                    for (int i = 0; i < novel.getCategoryList().size(); i++) {
                        if (i == 0) {
                            item.setFirstCategoryId(novel.getCategoryList().get(i).getId());
                            item.setFirstCategoryName(novel.getCategoryList().get(i).getName());
                        }
                        if (i == 1) {
                            item.setSecondCategoryId(novel.getCategoryList().get(i).getId());
                            item.setSecondCategoryName(novel.getCategoryList().get(i).getName());
                        }
                    }

                    // Stamps the requested type so later openNovel or exposeNovel calls report the
                    // matching position, e.g. items loaded with type 2 report youxuan.
                    item.setType(type);
                    data.add(item);
                }

                // A null callback is tolerated; the list is still built and its size logged.
                if (callback != null) {
                    callback.onResult(data);
                }
                DebugLogUtil.debug(TAG, "loadRecomendNovels end....datas=" + data.size());
                return null;
            }
        });
    }

}
