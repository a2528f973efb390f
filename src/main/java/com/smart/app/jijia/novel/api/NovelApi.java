/*
 * Abstract base holding a shared log tag and the callback that receives loaded recommended novels.
 */
package com.smart.app.jijia.novel.api;

import com.smart.app.jijia.novel.model.NovelItem;

import java.util.List;

public abstract class NovelApi {
    public static final String TAG = "a";

    /**
     * 加载推荐小说的回调接口
     */
    public interface ResultCallback {

        /**
         * 返回加载的小说数据，无数据时为空列表
         */
        void onResult(List<NovelItem> data);
    }

}
