/*
 * Stores download records (XmDownloadInfo) in one SQLite table and looks them up by their onlyKey
 * column, as the DownloadStore implementation. saveOrUpdate first tries an update by onlyKey and
 * falls back to insert when no row matched. delete removes rows by onlyKey, and loadAll reads
 * every row back into a map keyed by onlyKey. toContentValues is the one mapping used for writes.
 * Every method goes through a writable database that is cached in a field and reopened on demand,
 * which close releases.
 */
package com.ximalaya.ting.android.adsdk.download.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.ximalaya.ting.android.adsdk.base.log.Logger2;
import com.ximalaya.ting.android.adsdk.external.bean.XmDownloadInfo;

import java.util.HashMap;
import java.util.Map;

public final class DownloadDao implements DownloadStore {

    /**
     * Lowercased with Locale.US to match the lowercased CREATE statement in DownloadDbHelper, so
     * this resolves to "download_db".
     */
    public static final String TABLE_NAME = DownloadDbHelper.toLowerCaseLocale("download_db");
    private SQLiteDatabase database;
    private DownloadDbHelper dbHelper;

    public DownloadDao(Context context) {
        this.dbHelper = new DownloadDbHelper(context);
    }

    /**
     * Reopens when the cached handle is null, closed or read-only, so a call made after close()
     * gets a fresh writable database and does not fail.
     */
    private SQLiteDatabase getDatabase() {
        if (database == null || !database.isOpen() || database.isReadOnly()) {
            database = dbHelper.getWritableDatabase();
        }
        return database;
    }

    @Override
    public final boolean saveOrUpdate(XmDownloadInfo task) {
        if (task == null) {
            return false;
        }
        try {
            ContentValues contentValues = DownloadDao.toContentValues(task);
            String onlyKey = task.onlyKey();

            // Returns the number of rows whose onlyKey matches; if several rows share a key, all
            // of them are overwritten.
            int rowsAffected = getDatabase().update(DownloadDao.TABLE_NAME, contentValues, "onlyKey = ?",
                    new String[]{onlyKey});
            // Zero rows matched means the record is new, so the insert result becomes the result
            // of this call.
            if (rowsAffected <= 0) {
                return insert(task);
            }
        } catch (Exception e) {
            Logger2.error("err!!!", " e: " + e.toString());
            e.printStackTrace();
            return false;
        }

        return true;
    }

    @Override
    public final boolean insert(XmDownloadInfo task) {
        if (task == null) {
            return false;
        }
        // True here means no exception was thrown; the row id that insert returns is not examined.
        getDatabase().beginTransaction();
        try {
            getDatabase().insert(DownloadDao.TABLE_NAME, null, DownloadDao.toContentValues(task));
            getDatabase().setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            // Runs on both paths; the insert is committed only if setTransactionSuccessful was
            // reached, otherwise it is rolled back.
            getDatabase().endTransaction();
        }
        return true;
    }

    @Override
    public final boolean delete(XmDownloadInfo task) {
        try {
            // A null task throws inside the try and yields false; true only when at least one row
            // was removed.
            if (getDatabase().delete(DownloadDao.TABLE_NAME, "onlyKey = ? ",
                    new String[]{task.onlyKey()}) > 0) {
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    @Override
    public final void close() {
        try {
            database.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Keys are camelCase while the schema was created lowercased; SQLite column names are
     * case-insensitive, so they still match. The autoincrement id is never written, and isRunning
     * is stored as 1 or 0.
     */
    private static ContentValues toContentValues(final XmDownloadInfo task) {
        ContentValues values = new ContentValues();
        values.put("timeId", task.timeId);
        values.put("status", task.status);
        values.put("adId", task.adId);
        values.put("url", task.url);
        values.put("responseId", task.responseId);
        values.put("positionName", task.positionName);
        values.put("name", task.name);
        values.put("desc", task.desc);
        values.put("icon", task.icon);
        values.put("onlyKey", task.onlyKey());
        values.put("packageName", task.packageName);
        values.put("path", task.path);
        values.put("progress", task.progress);
        values.put("taskId", task.taskId);
        values.put("totalSize", task.totalSize);
        values.put("tempSize", task.tempSize);
        values.put("speed", task.speed);
        values.put("retryCount", task.retryCount);
        values.put("isRunning", task.isRunning ? 1 : 0);
        values.put("downloadProgressBarClickType", task.downloadProgressBarClickType);
        values.put("fileName", task.fileName);

        return values;

    }

    @Override
    public final Map<String, XmDownloadInfo> loadAll() {

        try {
            Cursor cursor = getDatabase().query(DownloadDao.TABLE_NAME, null, null, null, null, null, null);
            // Both a missing cursor and an empty table return null rather than an empty map, so
            // callers must handle null.
            if (cursor == null || !cursor.moveToFirst() || cursor.getCount() == 0) {
                if (cursor != null) {
                    try {
                        cursor.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                return null;
            }

            Map<String, XmDownloadInfo> taskPool = new HashMap<String, XmDownloadInfo>();

            try {
                do {
                    // Columns are looked up by their lowercased names. The builder takes url,
                    // adId, name, desc, icon and onlyKey, and the remaining fields are assigned
                    // directly below.
                    XmDownloadInfo taskEntity = new XmDownloadInfo.Builder(cursor.getString(cursor.getColumnIndex("url")))
                            .setAdId(cursor.getLong(cursor.getColumnIndex("adid")))
                            .setName(cursor.getString(cursor.getColumnIndex("name")))
                            .setDesc(cursor.getString(cursor.getColumnIndex("desc")))
                            .setIcon(cursor.getString(cursor.getColumnIndex("icon")))
                            .setOnlyKey(cursor.getString(cursor.getColumnIndex("onlykey")))
                            .build();

                    taskEntity.timeId = cursor.getLong(cursor.getColumnIndex("timeid"));
                    // A stored status of 2 is read back as 4, and any other value is kept as is (3
                    // stays 3).
                    taskEntity.status = cursor.getInt(cursor.getColumnIndex("status")) == 2 ? 4 : cursor.getInt(cursor.getColumnIndex("status"));
                    taskEntity.responseId = cursor.getLong(cursor.getColumnIndex("responseid"));
                    taskEntity.positionName = cursor.getString(cursor.getColumnIndex("positionname"));
                    taskEntity.packageName = cursor.getString(cursor.getColumnIndex("packagename"));
                    taskEntity.path = cursor.getString(cursor.getColumnIndex("path"));
                    taskEntity.progress = cursor.getInt(cursor.getColumnIndex("progress"));
                    taskEntity.taskId = cursor.getLong(cursor.getColumnIndex("taskid"));
                    taskEntity.totalSize = cursor.getLong(cursor.getColumnIndex("totalsize"));
                    taskEntity.tempSize = cursor.getLong(cursor.getColumnIndex("tempsize"));
                    taskEntity.speed = cursor.getInt(cursor.getColumnIndex("speed"));
                    taskEntity.retryCount = cursor.getInt(cursor.getColumnIndex("retrycount"));
                    // Only a stored 1 counts as running; 0 or NULL give false.
                    taskEntity.isRunning = cursor.getInt(cursor.getColumnIndex("isrunning")) == 1;
                    taskEntity.downloadProgressBarClickType = cursor.getInt(cursor.getColumnIndex("downloadprogressbarclicktype"));
                    taskEntity.fileName = cursor.getString(cursor.getColumnIndex("filename"));

                    String onlyKey = taskEntity.onlyKey();
                    // If two rows share an onlyKey, the row read later replaces the earlier one in
                    // the map.
                    taskPool.put(onlyKey, taskEntity);
                } while (cursor.moveToNext());

                return taskPool;
            } finally {
                try {
                    // Closing happens in finally, so the cursor is released both after a normal
                    // return and when a column read throws.
                    cursor.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            // Any failure during the query or the mapping returns null, the same as an empty
            // table.
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public final boolean deleteAll() {
        try {
            // An empty where clause deletes every row; an already empty table gives false.
            if (getDatabase().delete(DownloadDao.TABLE_NAME, "", new String[]{}) > 0) {
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }
}
