/*
 * Static entry points for the novel feature: loading, opening and exposure go to the NovelManager
 * singleton, while caching and restoring recommendation lists per type go to RecommendDataManager.
 */
package com.smart.app.jijia.novel.api;

import android.content.Context;

import com.smart.app.jijia.novel.api.impl.NovelManager;
import com.smart.app.jijia.novel.data.RecommendDataManager;
import com.smart.app.jijia.novel.model.NovelItem;

import java.util.ArrayList;
import java.util.List;

public class NovelFacade {

    /**
     * 加载推荐小说
     * @param type 推荐位类型，会写入每条小说数据
     * @param count 加载小说的数量
     * @param callback 加载的回调
     */
    public static void loadRecommendNovels(Context context, int type, int count, NovelApi.ResultCallback callback) {
        // Returns at once; the callback fires later, when the list arrives, with each item stamped
        // with type.
        NovelManager.getInstance().loadRecommendNovels(context, type, count, callback);
    }

    /**
     * 打开小说
     * @param novel 小说实体类
     */
    public static void openNovel(Context context, NovelItem novel, String from) {
        NovelManager.getInstance().openNovel(context, novel, from);
    }

    /**
     * 上报小说曝光
     * @param novel 小说实体类
     */
    public static void exposeNovel(Context context, NovelItem novel, String from) {
        NovelManager.getInstance().exposeNovel(context, novel, from);
    }

    /**
     * 缓存小说数据
     */
    public static void saveNovels(Context context, int type, List<NovelItem> novels) {
        // Deletes the stored list for this type before saving, so a save replaces that type's
        // cache instead of adding to it; saveRecommendList takes no type, and items built by
        // loadRecommendNovels already carry theirs.
        RecommendDataManager.deleteRecommendList(context, type);
        RecommendDataManager.saveRecommendList(context, novels);
    }

    /**
     * 加载缓存小说数据
     */
    public static List<NovelItem> loadNovels(Context context, int type) {
        List<NovelItem> result = new ArrayList<>();
        return RecommendDataManager.loadRecommendList(context, type);
    }

}
