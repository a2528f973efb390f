/*
 * Opens and creates the SQLite database "Download_db" for DownloadDao. onCreate builds the single
 * download table from a statement that is lowercased as a whole before it runs. The static
 * lowercasing helper is shared with DownloadDao, so both use the same table name.
 */
package com.ximalaya.ting.android.adsdk.download.database;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.ximalaya.ting.android.adsdk.base.log.Logger2;

import java.util.Locale;

final class DownloadDbHelper extends SQLiteOpenHelper {

    public static final int DB_VERSION = 1;
    public static final String DB_NAME = "Download_db";
    /**
     * The whole statement is lowercased before execution, so columns end up named like "onlykey".
     * downloadProgressBarClickType defaults to 2 and isRunning is declared BOOL.
     */
    public static final String CREATE_TABLE_SQL = "create table  if not exists download_db(" +
            "id integer primary key autoincrement ," + "timeId integer default 0, " +
            "status integer default 0, " + "adId integer default 0, " + "url text, " + "responseId integer default 0, " +
            "positionName text, " + "name text, " + "desc text, " + "icon text, " + "onlyKey text, " +
            "packageName text, " + "path text, " + "progress integer default 0, " + "taskId integer default 0, " +
            "totalSize integer default 0, " + "tempSize integer default 0, " + "speed integer default 0, " +
            "retryCount integer default 0, " + "isRunning BOOL, " + "downloadProgressBarClickType integer default 2, " +
            "fileName text" + " )";

    public DownloadDbHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    @Override
    public final void onCreate(SQLiteDatabase db) {
        try {
            // A failure is logged and swallowed, so opening the database still succeeds.
            db.execSQL(toLowerCaseLocale(CREATE_TABLE_SQL));
        } catch (SQLException e) {
            Logger2.logThrowable(e);
            e.printStackTrace();
        }
    }

    /**
     * With DB_VERSION at 1 this never runs, and raising the version would leave the existing table
     * unchanged.
     */
    @Override
    public final void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {}

    /**
     * Locale.US keeps the result independent of the device's default locale, for example the
     * Turkish dotted and dotless i.
     */
    public static String toLowerCaseLocale(String value) {
        return value.toLowerCase(Locale.US);
    }
}
