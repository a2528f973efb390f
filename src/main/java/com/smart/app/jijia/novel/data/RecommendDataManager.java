/*
 * Saves, loads and deletes cached recommended novels through JJNovelContentProvider, selecting
 * rows by the position column, which holds each item's type. Save and delete hand their work to
 * TaskExecutor and return before it runs, so synchronized covers only submitting the task. Load
 * queries on the calling thread and returns a list that is never null.
 */
package com.smart.app.jijia.novel.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.smart.app.jijia.novel.DebugLogUtil;
import com.smart.app.jijia.novel.MyApplication;
import com.smart.app.jijia.novel.task.BackgroundTask;
import executor.TaskExecutor;
import com.smart.app.jijia.novel.model.NovelItem;

import java.util.ArrayList;
import java.util.List;

public class RecommendDataManager {
    /**
     * 保存推荐小说到本地数据库
     * @param context 应用上下文
     * @param novelList 推荐小说列表
     */
    public synchronized static void saveRecommendList(Context context, List<NovelItem> novelList) {
        TaskExecutor.Holder.getInstance().execute(new BackgroundTask() {
            @Override
            protected void doInBackground() {
                final ContentValues values[] = new ContentValues[novelList.size()];
                int i = 0;
                for (Object item : novelList) {
                    if (item instanceof NovelItem) {
                        values[i++] = RecommendNovelTable.toContentValues((NovelItem) item);
                    }
                }
                try {
                    // The provider does not override bulkInsert, so the default calls insert once
                    // per element and returns the count; 10 sent and 10 counted logs nothing.
                    final int succ = MyApplication.getInstance().getApplicationContext().getContentResolver().bulkInsert(RecommendNovelTable.getContentUri(), values);
                    if (succ != novelList.size()) {
                        DebugLogUtil.error("RecommendDataManager", "addOrUpdateContacts partial failed, succ:" + succ + ",total:" + novelList.size());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 从本地数据库获取
     * @param context 应用上下文
     * @param position 位置
     * @return  推荐小说列表
     */
    public synchronized static List<NovelItem> loadRecommendList(Context context, int position) {
        List<NovelItem> novelItemList = new ArrayList<>();
        Uri uri = RecommendNovelTable.getContentUri();
        String[] selectionArgs = {String.valueOf(position)};
        // Selects rows whose position equals the argument, bound as a string; a null projection
        // returns every column and a null sort leaves the database's own order.
        Cursor cursor = MyApplication.getInstance().getApplicationContext().getContentResolver().query(uri, null, RecommendNovelTable.COLUMN_POSITION + " = ?", selectionArgs, null);
        if(cursor != null) {
            while (cursor.moveToNext()) {
                NovelItem novelItem = RecommendNovelTable.fromCursor(cursor);
                novelItemList.add(novelItem);
            }
            // A null cursor, which the provider returns after an SQLException, skips this block
            // and yields an empty list.
            cursor.close();
        }
        return novelItemList;
    }

    /**
     * 删除指定位置的推荐数据
     * @param context         application上下文
     * @param position       位置
     */
    public static synchronized void deleteRecommendList(Context context, int position) {
        TaskExecutor.Holder.getInstance().execute(new BackgroundTask() {
            @Override
            protected void doInBackground() {
                String[] selectionArgs = {String.valueOf(position)};
                MyApplication.getInstance().getApplicationContext().getContentResolver().delete(RecommendNovelTable.getContentUri(), RecommendNovelTable.COLUMN_POSITION+" = ?", selectionArgs);
            }
        });
    }

}
