/*
 * Builds, once at class load, the CREATE TABLE statement for common_statistic: an autoincrement
 * _id key, an integer event_id, and text columns time, value and attr.
 */
package com.smart.system.advertisement.statistics.db;

public class StatisticsSchema {
    public final static String createTableSql;
    static {
        StringBuilder sqlbuilder = new StringBuilder();
        sqlbuilder.append("CREATE TABLE ");
        sqlbuilder.append("common_statistic");
        sqlbuilder.append(" (");
        sqlbuilder.append("_id");
        // AUTOINCREMENT keeps _id growing without reusing old ids, which the newest-by-_id
        // trimming in CommonStatisticDao relies on.
        sqlbuilder.append(" INTEGER PRIMARY KEY AUTOINCREMENT, ");
        sqlbuilder.append("event_id");
        sqlbuilder.append(" INTEGER,");
        sqlbuilder.append("time");
        sqlbuilder.append(" TEXT, ");
        sqlbuilder.append("value");
        sqlbuilder.append(" TEXT, ");
        sqlbuilder.append("attr");
        sqlbuilder.append(" TEXT");
        sqlbuilder.append(")");
        createTableSql = sqlbuilder.toString();
    }
}
