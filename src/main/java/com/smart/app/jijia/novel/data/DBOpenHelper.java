/*
 * Opens the jjnovel.db SQLite database at version 1 and, on first open, creates its single table
 * of cached recommended novels with the columns named in RecommendNovelTable.
 * JJNovelContentProvider creates this helper and opens the database through it for each read and
 * write.
 */
package com.smart.app.jijia.novel.data;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.smart.app.jijia.novel.DebugLogUtil;

public class DBOpenHelper extends SQLiteOpenHelper {
    private static final String DATABASE_NAME = "jjnovel.db";  //数据库名
    private static final int DATABASE_VERSION = 1;  //数据库版本

    public DBOpenHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        DebugLogUtil.info("DBOpenHelper", "DBOpenHelper：DATABASE_NAME="+DATABASE_NAME+",DATABASE_VERSION="+DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {  //第一次创建数据库触发
        DebugLogUtil.info("DBOpenHelper", "DBOpenHelper onCreate");
        // _id is an autoincrement key, so inserts that leave it out, as toContentValues does, get
        // a new id each time.
        String CREATE_RECOMMEND_TABLE = "CREATE TABLE " + RecommendNovelTable.TABLE_NAME + " ("
                + RecommendNovelTable.COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + RecommendNovelTable.COLUMN_POSITION + " INTERGE,"
                + RecommendNovelTable.COLUMN_NAME + " TEXT,"
                + RecommendNovelTable.COLUMN_COVER + " TEXT,  "
                + RecommendNovelTable.COLUMN_LINK + " TEXT, "
                + RecommendNovelTable.COLUMN_BOOK_ID + " TEXT, "
                + RecommendNovelTable.COLUMN_CHANNEL_ID + " TEXT, "
                + RecommendNovelTable.COLUMN_RECOMMEND + " TEXT, "
                + RecommendNovelTable.COLUMN_CHANNEL_CATEGORYID + " TEXT, "
                + RecommendNovelTable.COLUMN_CHANNEL_CATEGORYNAME + " TEXT, "
                + RecommendNovelTable.COLUMN_CHANNEL_SUBCATEGORYID + " TEXT, "
                + RecommendNovelTable.COLUMN_CHANNEL_SUBCATEGORYNAME + " TEXT, "
                + RecommendNovelTable.COLUMN_LOGID +" TEXT )";
        db.execSQL(CREATE_RECOMMEND_TABLE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Only logs the versions; no table is altered, so raising DATABASE_VERSION keeps the
        // existing schema and rows.
        DebugLogUtil.error("DBOpenHelper", "DBOpenHelper onUpgrade:oldVersion="+oldVersion+",newVersion="+newVersion);
    }

}
