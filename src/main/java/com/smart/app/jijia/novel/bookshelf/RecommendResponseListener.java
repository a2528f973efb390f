package com.smart.app.jijia.novel.bookshelf;

import android.app.Activity;

import com.smart.app.jijia.novel.analysis.DataMap;
import com.smart.app.jijia.novel.api.NovelApi;
import com.smart.app.jijia.novel.model.NovelItem;

import java.util.List;

/**
 * Callback for a recommend request. It holds the fragment, the analytics map sent with the request
 * event and the replace flag.
 */
class RecommendResponseListener implements NovelApi.ResultCallback {
    final BookShelfFragment fragment;
    final DataMap map;
    final boolean replace;

    RecommendResponseListener(BookShelfFragment fragment, DataMap map, boolean replace) {
        this.fragment = fragment;
        this.map = map;
        this.replace = replace;
    }

    @Override
    public void onResult(List<NovelItem> novels) {
        // The result may arrive off the main thread, so it is moved to the UI thread. It is dropped
        // if the fragment is no longer attached to an activity.
        Activity activity = fragment.getActivity();
        if (activity == null) {
            return;
        }
        activity.runOnUiThread(new RecommendResultTask(this, novels));
    }
}
