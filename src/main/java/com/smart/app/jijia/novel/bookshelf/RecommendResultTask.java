/*
 * Applies one recommendation reply to BookShelfFragment on the UI thread, reading the fragment,
 * request map and replace flag through its listener. A non-empty list is saved, shown and put into
 * the adapter; an empty or null list triggers the cache read when replace is set.
 */
package com.smart.app.jijia.novel.bookshelf;

import android.view.View;

import com.smart.app.jijia.novel.DebugLogUtil;
import com.smart.app.jijia.novel.analysis.EventReporter;
import com.smart.app.jijia.novel.api.NovelFacade;
import com.smart.app.jijia.novel.model.NovelItem;
import com.smart.app.jijia.novel.util.CollectionUtil;

import java.util.ArrayList;
import java.util.List;

class RecommendResultTask implements Runnable {
    final RecommendResponseListener listener;
    final List<NovelItem> novels;

    RecommendResultTask(RecommendResponseListener listener, List<NovelItem> novels) {
        this.listener = listener;
        this.novels = novels;
    }

    @Override
    public void run() {
        DebugLogUtil.debug(BookShelfFragment.TAG, "getRecommendFeedNovel...");
        EventReporter.onEvent(listener.fragment.getContext(), "resp_recommend", listener.map);
        List<Object> dataList = new ArrayList<>();
        listener.fragment.recommendLoaded = true;
        boolean change = false;
        if (!CollectionUtil.isEmpty(novels)) {
            DebugLogUtil.debug(BookShelfFragment.TAG, "getRecommendFeedNovel..." + novels.size());
            dataList.addAll(novels);
            NovelFacade.saveNovels(listener.fragment.getContext(),4 , novels);
            change = true;
            if (listener.fragment.shelfRecyclerView.getVisibility() == View.GONE) {
                listener.fragment.shelfRecyclerView.setVisibility(View.VISIBLE);
            }
        } else {
            if (listener.replace) {
                // 加载缓存数据
                listener.fragment.loadRecommendFromDb();
            }
        }
        // change is true only for a non-empty reply, so an empty one never touches the adapter
        // here. With replace the list takes over the adapter; without it items are appended after
        // the last one, so 9 shown plus 6 received gives 15.
        if (change) {
            if (listener.replace && dataList.size() > 0) {
                listener.fragment.adapter.setData(dataList);
            } else {
                listener.fragment.adapter.addData(listener.fragment.adapter.getItemCount(), dataList, false);
            }
        }
    }
}
