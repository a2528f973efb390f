/*
 * Opens a version-1 SQLite database of the given name that holds a table of autoincrement ids and
 * text content, and caches one writable handle to it.
 */
package com.ximalaya.ting.android.logs.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class LogDbHelper extends SQLiteOpenHelper {
    public String tableName = "logs";

    public LogDbHelper(Context context, String dbName) {
        super(context, dbName, null, 1);
    }

    public SQLiteDatabase database;

    public final SQLiteDatabase getDatabase() {
        // Opened on the first call and reused afterwards. tableName must be set before this first
        // open, because onCreate reads it when the file is created.
        if (database == null) {
            database = getWritableDatabase();
        }
        return database;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        String sql = "create table if not exists " + tableName + " (_id integer primary key autoincrement, content text)";
        db.execSQL(sql);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }
}
