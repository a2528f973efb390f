/*
 * Base class for per-table data access. The constructor opens readable and writable handles from
 * the shared StatisticsDbHelper and binds them to one table name, and subclasses build their
 * inserts, queries and deletes on these. count and deleteByIds synchronize on the instance and
 * return 0 instead of throwing when the database call fails.
 */
package com.smart.system.advertisement.statistics.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.List;

public class StatisticsTable {
    protected SQLiteDatabase writeDb;
    protected SQLiteDatabase readDb;
    protected Context context;
    private String tableName;

    public StatisticsTable(Context context, String tableName) {
        this.context = context;
        this.tableName = tableName;
        SQLiteOpenHelper dbHelper = StatisticsDbHelper.getInstance(context);
        readDb = dbHelper.getReadableDatabase();
        writeDb = dbHelper.getWritableDatabase();
    }

    public long insert(ContentValues values) {
        return writeDb.insert(tableName, null, values);
    }

    /**
     * limit is passed as text, for example "2000". A null orderBy leaves the row order to SQLite.
     */
    public Cursor query(String orderBy, String limit) {
        return readDb.query(tableName, null, null, null, null, null, orderBy, limit);
    }

    synchronized public int count() {
        int totalLength = 0;
        Cursor cursor = null;
        try {
            context.getContentResolver();
            String sql = "COUNT(*)";
            String[] projection = {sql};
            // Selects the single expression COUNT(*), so the one row's first column holds the row
            // count. An empty table gives 0.
            cursor = readDb.query(tableName, projection, null, null, null, null, null);
            cursor.moveToFirst();
            totalLength = cursor.getInt(0);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeCursor(cursor);
        }
        return totalLength;
    }

    synchronized public int deleteByIds(List<Integer> ids) {
        if (ids == null || ids.isEmpty()) {
            return 0;
        }
        StringBuilder sBuilder = new StringBuilder();
        // For example, ids [3, 7] give "_id in ( '3','7' )", and the trailing comma is cut off by
        // the substring below.
        for (int i = 0; i < ids.size(); i++) {
            sBuilder.append("'");
            sBuilder.append(ids.get(i));
            sBuilder.append("'");
            sBuilder.append(",");
        }
        // The earlier empty-list return guarantees there is at least one trailing comma to remove.
        String strWhereValue = sBuilder.toString().substring(0, sBuilder.length() - 1);
        context.getContentResolver();
        int result = 0;
        try {
            result = writeDb.delete(tableName, new StringBuffer().append("_id in ( ").append(strWhereValue).append(" )").toString(), null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    protected void closeCursor(Cursor cursor) {
        if (cursor != null) {
            cursor.close();
        }
    }
}
