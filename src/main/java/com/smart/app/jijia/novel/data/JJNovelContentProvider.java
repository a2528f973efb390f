/*
 * Exposes the cached recommendation table through a ContentProvider, so callers such as
 * RecommendDataManager reach it with a ContentResolver. One URI path, the table name under the
 * provider authority, is matched; delete, insert, query and update throw IllegalArgumentException
 * for any other URI. The DBOpenHelper is created in onCreate and each operation opens the database
 * through it. Only query runs under lock and turns an SQLException into a null cursor; the other
 * methods let errors propagate.
 */
package com.smart.app.jijia.novel.data;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.smart.app.jijia.novel.DebugLogUtil;

public class JJNovelContentProvider extends ContentProvider {
    private DBOpenHelper dbHelper;
    private String logTag = "SqliteProvider-->";
    private final Object lock = new Object();
    /**
     * Must match the authority given to uriMatcher below; RecommendNovelTable appends the table
     * name to it to build the URI callers use.
     */
    public static final Uri CONTENT_URI = Uri.parse("content://com.smart.app.jijia.new.JJFreeNovel.jjNovelProvider");   //Content provider的URI地址（系统约定）

    private static final int RECOMMEND_NOVEL_TABLE = 1;  //条目
    private static final UriMatcher uriMatcher;    //将Content provider的UR地址转化为Int类型
    static {
        uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);    //不匹配直接返回-1
        // 将指定的URI地址转化为Int类型。 如果URI 匹配成功则 返回   1
        uriMatcher.addURI(
                "com.smart.app.jijia.new.JJFreeNovel.jjNovelProvider",
                RecommendNovelTable.TABLE_NAME,
                RECOMMEND_NOVEL_TABLE);
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }    //不提供MIME类型

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {//从Content-provider删除数据
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        int count = 0;
        switch (uriMatcher.match(uri)) {
            case RECOMMEND_NOVEL_TABLE:
                count = db.delete(RecommendNovelTable.TABLE_NAME, selection, selectionArgs);
                break;
            default:
                throw new IllegalArgumentException("Unkwon Uri:" + uri.toString());
        }
        return count;
    }

    @Override
    public Uri insert(Uri uri, ContentValues contentValues) {    //向content-provider中添加数据

        DebugLogUtil.debug(logTag, " insert ");
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        Uri insertUri = null;
        switch (uriMatcher.match(uri)) {
            case RECOMMEND_NOVEL_TABLE: {
                // SQLiteDatabase.insert returns -1 when the row is not inserted, and that value is
                // appended to the returned URI as it is.
                long rowid = db.insert(RecommendNovelTable.TABLE_NAME, null, contentValues);
                insertUri = ContentUris.withAppendedId(uri, rowid);
                // Observers of the table URI are notified after each insert; delete and update
                // send no such notice.
                getContext().getContentResolver().notifyChange(uri, null);
                break;
            }
            default:
                throw new IllegalArgumentException("Unkwon Uri:" + uri.toString());
        }
        return insertUri;
    }

    @Override
    public boolean onCreate() {    //当Content-provider（或是包含该Content-provide的第一个Content-resolver）
        // 启动时调用。 onCreate()执行完之后，Provider将立即返回（推迟到Provider接收第一个请求时才创建
        // ContentProvider的实例），所以不要在该方法中执行耗时较长的方法。相反，用一个单独的后台线程
        // 去延迟加载数据。
        DebugLogUtil.debug(logTag, " onCreate ");
        // Only builds the helper; the database file is opened by the first getReadableDatabase or
        // getWritableDatabase call.
        dbHelper = new DBOpenHelper(getContext());
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {    //从Content-provider中查询数据。
        DebugLogUtil.debug(logTag, " query ");
        try {
            // Queries are serialized on lock; the write methods do not take it.
            synchronized (lock) {
                SQLiteDatabase db = dbHelper.getReadableDatabase();
                Cursor cursor = null;
                switch (uriMatcher.match(uri)) {
                    case RECOMMEND_NOVEL_TABLE:
                        cursor = db.query(RecommendNovelTable.TABLE_NAME, projection, selection, selectionArgs, null, null, sortOrder);
                        break;
                    default:
                        throw new IllegalArgumentException("Unkwon Uri:" + uri.toString());
                }

                // The cursor is returned open and the caller closes it, as loadRecommendList does.
                return cursor;
            }
        } catch (SQLException e) {
            // The SQLException is logged and a null cursor is returned, which loadRecommendList
            // reads as no rows.
            DebugLogUtil.error(logTag, "query error:" + e.getMessage());
        }

        return null;
    }

    @Override
    public int update(Uri uri, ContentValues contentValues, String selection, String[] selectionArgs) {    //更新数据
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        int count = 0;
        switch (uriMatcher.match(uri)) {
            case RECOMMEND_NOVEL_TABLE:
                count = db.update(RecommendNovelTable.TABLE_NAME, contentValues, selection, selectionArgs);
                break;
            default:
                throw new IllegalArgumentException("Unkwon Uri:" + uri.toString());
        }
        return count;
    }
}
