/*
 * Stores and reads statistics events in the common_statistic table through the shared databases
 * inherited from StatisticsTable. insertEvent maps an event's four fields to columns,
 * deleteOutOfRange keeps only the newest 10000 rows by _id, and queryEvents reads rows oldest
 * first into EventRecord objects. These methods, and the inherited count and deleteByIds, all
 * synchronize on the single instance. As a result, a write from the logger thread and a read from
 * an upload task do not interleave within them.
 */
package com.smart.system.advertisement.statistics.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.smart.system.advertisement.log.AdLog;
import com.smart.system.advertisement.report.statistics.model.EventRecord;
import com.smart.system.advertisement.report.statistics.model.StatisticsEvent;

import java.util.ArrayList;
import java.util.List;

public final class CommonStatisticDao extends StatisticsTable {
    /**
     * instance.
     */
    private static CommonStatisticDao instance;
    private Context context2;

    private CommonStatisticDao(Context context) {
        super(context, "common_statistic");
        context2 = context;
    }

    /**
     * Synchronized so only one instance opens the databases. The first caller's context is kept.
     */
    public static synchronized CommonStatisticDao getInstance(Context context) {
        if (instance == null) {
            instance = new CommonStatisticDao(context);
        }
        return instance;
    }

    /**
     * Column names match StatisticsSchema. _id is left for SQLite to assign.
     */
    private ContentValues toContentValues(StatisticsEvent m) {
        ContentValues values = new ContentValues();
        values.put("event_id", m.getEventId());
        values.put("time", m.getTime());
        values.put("value", m.getValue());
        values.put("attr", m.getAttr());
        return values;
    }

    /**
     * 保存事件
     */
    synchronized public long insertEvent(StatisticsEvent message) {
        // SQLiteDatabase.insert itself returns -1 on a failed insert without throwing. On any
        // exception, the table is trimmed to its newest 10000 rows and -1 is returned, and the
        // event is not retried.
        try {
            ContentValues values = toContentValues(message);
            return insert(values);
        } catch (Exception e) {
            e.printStackTrace();
            deleteOutOfRange();
            return -1;
        }
    }

    /**
     * 只保留最新的10000条数据
     */
    synchronized public void deleteOutOfRange() {
        // Builds "_id not in (select _id from common_statistic order by _id desc limit 10000)".
        // Because _id is AUTOINCREMENT, the largest ids are the newest rows. With 10500 rows, the
        // 500 lowest ids are deleted.
        StringBuffer sqlBuilder = new StringBuffer();
        sqlBuilder.append("_id");
        sqlBuilder.append(" not in (select ");
        sqlBuilder.append("_id");
        sqlBuilder.append(" from ");
        sqlBuilder.append("common_statistic");
        sqlBuilder.append(" order by ");
        sqlBuilder.append("_id");
        sqlBuilder.append(" desc limit ");
        sqlBuilder.append(10000);
        sqlBuilder.append(")");
        AdLog.debug("CommonStatisticDB", new StringBuffer().append("deleteOutOfRange sql : ").append(sqlBuilder).toString());

        String where = sqlBuilder.toString();
        context2.getContentResolver();
        try {
            writeDb.delete("common_statistic", where, null);
        } catch (Exception e) {
            AdLog.error("CommonStatisticDB", "deleteOutOfRange exception", e);
            e.printStackTrace();
        }
    }


    synchronized public List<EventRecord> queryEvents(int count) {
        Cursor cursor = null;
        List<EventRecord> messageModels = new ArrayList<>();
        try {
            StringBuffer orderBy = new StringBuffer();
            orderBy.append("_id");
            orderBy.append(" ASC ");
            context2.getContentResolver();
            // Ascending _id with limit count returns the oldest rows first, so uploads send events
            // in insertion order.
            cursor = query(orderBy.toString(), String.valueOf(count));
            if (cursor != null && cursor.getCount() > 0) {
                int id = cursor.getColumnIndex("_id");
                int eventId = cursor.getColumnIndex("event_id");
                int time = cursor.getColumnIndex("time");
                int value = cursor.getColumnIndex("value");
                int attr = cursor.getColumnIndex("attr");

                for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
                    // Keeps each row's _id with its record. An exception partway through the loop
                    // still returns the records read so far.
                    StatisticsEvent model = new StatisticsEvent(cursor.getInt(id),
                            cursor.getInt(eventId), cursor.getString(time),
                            cursor.getString(value), cursor.getString(attr));
                    messageModels.add(model);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeCursor(cursor);
        }
        return messageModels;
    }


}
