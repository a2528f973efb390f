/*
 * Opens the SmartAdStatisticDB.db file at schema version 1 and creates the common_statistic table
 * from StatisticsSchema the first time the file is created. Upgrades and downgrades only log the
 * two version numbers and leave the existing table as it is. getInstance keeps one helper, built
 * from the first context passed.
 */
package com.smart.system.advertisement.statistics.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.smart.system.advertisement.log.AdLog;

public class StatisticsDbHelper extends SQLiteOpenHelper {
    private Context context;
    private static StatisticsDbHelper instance;

    public StatisticsDbHelper(Context context) {
        super(context, "SmartAdStatisticDB.db", null, 1);
        this.context = context;
    }

    synchronized public static StatisticsDbHelper getInstance(Context context) {
        if (instance == null) {
            instance = new StatisticsDbHelper(context);
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(StatisticsSchema.createTableSql);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        String log = String.format("StatisticsSQLiteOpenHelper onUpgrade oldVersion:%s---newVersion:%s", oldVersion, newVersion);
        AdLog.debug("StatisticsSQLiteOpenHelper", log);
    }

    /**
     * Overriding this stops SQLiteOpenHelper's default behavior, which throws on a downgrade, from
     * running.
     */
    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        StringBuffer sqlString = new StringBuffer();
        sqlString.append("StatisticsSQLite onDowngrade from ");
        sqlString.append(oldVersion);
        sqlString.append(" to ");
        sqlString.append(newVersion);
        AdLog.error("StatisticsSQLiteOpenHelper", sqlString.toString());
    }
}
