/*
 * Names the columns of the cached-recommendation table and converts a NovelItem to and from a row.
 * The position column stores the item's type, so saving and loading by position groups items by
 * type, and fromCursor restores it with setType. _id is never written by toContentValues and comes
 * back through setPlaceholder. contentUri is built once from the provider URI plus the table name,
 * the one path JJNovelContentProvider matches.
 */
package com.smart.app.jijia.novel.data;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.smart.app.jijia.novel.DebugLogUtil;
import com.smart.app.jijia.novel.model.NovelItem;

public class RecommendNovelTable {
    //表名
    final static String TABLE_NAME = "jj_recommend_novel";
    //列名
    final static String COLUMN_ID = "_id";
    final static String COLUMN_POSITION = "position";
    // name
    final static String COLUMN_NAME = "book_name";
    // cover
    final static String COLUMN_COVER = "bookImgUrl";
    // readerURl
    final static String COLUMN_LINK = "bookReaderUrl";

    // novelId
    final static String COLUMN_BOOK_ID = "bookId";

    // logId
    final static String COLUMN_LOGID = "logId";
    // channelId
    final static String COLUMN_CHANNEL_ID = "channelId";

    // 推荐文案
    final static String COLUMN_RECOMMEND = "recommendTxt";
    // 一级类目id
    final static String COLUMN_CHANNEL_CATEGORYID = "categoryid";
    // 一级类目名称
    final static String COLUMN_CHANNEL_CATEGORYNAME = "categoryname";
    // 二级类目id
    final static String COLUMN_CHANNEL_SUBCATEGORYID = "subcategoryid";
    // 二级类目名称
    final static String COLUMN_CHANNEL_SUBCATEGORYNAME = "subcategoryname";

    /**
     * Built once when the class loads; it is CONTENT_URI followed by /jj_recommend_novel.
     */
    private static final Uri contentUri = Uri.withAppendedPath(JJNovelContentProvider.CONTENT_URI, RecommendNovelTable.TABLE_NAME);
    public static Uri getContentUri() {
        return contentUri;
    }
    public static ContentValues toContentValues(NovelItem novelItem) {
        ContentValues cv = new ContentValues();
        DebugLogUtil.debug("RecommendNovelTable","putValue"+novelItem.getName());

        // The item's type goes into the position column that loadRecommendList and
        // deleteRecommendList filter on; an item of type 7 is read back only by
        // loadRecommendList(context, 7).
        cv.put(RecommendNovelTable.COLUMN_POSITION, novelItem.getType());
        // Each remaining NovelItem field is written as it is; there is no score column, so reading
        // progress is not part of a cached row.
        cv.put(RecommendNovelTable.COLUMN_NAME, novelItem.getName());
        cv.put(RecommendNovelTable.COLUMN_COVER, novelItem.getCoverUrl());
        cv.put(RecommendNovelTable.COLUMN_LINK, novelItem.getReaderUrl());
        cv.put(RecommendNovelTable.COLUMN_BOOK_ID, novelItem.getNovelId());
        cv.put(RecommendNovelTable.COLUMN_LOGID, novelItem.getLogId());
        cv.put(RecommendNovelTable.COLUMN_CHANNEL_ID, novelItem.getChannelId());
        cv.put(RecommendNovelTable.COLUMN_RECOMMEND, novelItem.getRecommendText());
        cv.put(RecommendNovelTable.COLUMN_CHANNEL_CATEGORYID, novelItem.getFirstCategoryId());
        cv.put(RecommendNovelTable.COLUMN_CHANNEL_CATEGORYNAME, novelItem.getFirstCategoryName());
        cv.put(RecommendNovelTable.COLUMN_CHANNEL_SUBCATEGORYID, novelItem.getSecondCategoryId());
        cv.put(RecommendNovelTable.COLUMN_CHANNEL_SUBCATEGORYNAME, novelItem.getSecondCategoryName());

        return cv;
    }

    public static NovelItem fromCursor(Cursor cursor) {
        // getColumnIndex returns -1 for a column missing from the cursor, so every column read
        // here must be in the projection; loadRecommendList passes null, which returns them all.
        int RECOMMEND_ID = cursor.getInt(cursor.getColumnIndex(RecommendNovelTable.COLUMN_ID));
        String NAME = cursor.getString(cursor.getColumnIndex(RecommendNovelTable.COLUMN_NAME));
        String COVER = cursor.getString(cursor.getColumnIndex(RecommendNovelTable.COLUMN_COVER));
        String LINK = cursor.getString(cursor.getColumnIndex(RecommendNovelTable.COLUMN_LINK));
        String BOOK_ID = cursor.getString(cursor.getColumnIndex(RecommendNovelTable.COLUMN_BOOK_ID));
        String LOGID = cursor.getString(cursor.getColumnIndex(RecommendNovelTable.COLUMN_LOGID));
        String CHANNEL_ID = cursor.getString(cursor.getColumnIndex(RecommendNovelTable.COLUMN_CHANNEL_ID));
        String RECOMMEND = cursor.getString(cursor.getColumnIndex(RecommendNovelTable.COLUMN_RECOMMEND));
        String ONECATEGORYID = cursor.getString(cursor.getColumnIndex(RecommendNovelTable.COLUMN_CHANNEL_CATEGORYID));
        String ONECATEGORYNAME = cursor.getString(cursor.getColumnIndex(RecommendNovelTable.COLUMN_CHANNEL_CATEGORYNAME));
        String TWOCATEGORYID = cursor.getString(cursor.getColumnIndex(RecommendNovelTable.COLUMN_CHANNEL_SUBCATEGORYID));
        String TWOCATEGORYNAME = cursor.getString(cursor.getColumnIndex(RecommendNovelTable.COLUMN_CHANNEL_SUBCATEGORYNAME));
        // Position is read as an int and restored as the item type, reversing toContentValues.
        int reqPosition = cursor.getInt(cursor.getColumnIndex(RecommendNovelTable.COLUMN_POSITION));

        NovelItem novelItem = new NovelItem();
        novelItem.setRecommendText(RECOMMEND);
        novelItem.setNovelId(BOOK_ID);
        novelItem.setLogId(LOGID);
        novelItem.setName(NAME);
        novelItem.setChannelId(CHANNEL_ID);
        novelItem.setCoverUrl(COVER);
        novelItem.setReaderUrl(LINK);
        // The autoincrement row id has no field in toContentValues and is carried back as the
        // placeholder.
        novelItem.setPlaceholder(RECOMMEND_ID);
        novelItem.setType(reqPosition);
        novelItem.setFirstCategoryId(ONECATEGORYID);
        novelItem.setFirstCategoryName(ONECATEGORYNAME);
        novelItem.setSecondCategoryId(TWOCATEGORYID);
        novelItem.setSecondCategoryName(TWOCATEGORYNAME);
        return novelItem;
    }
}
