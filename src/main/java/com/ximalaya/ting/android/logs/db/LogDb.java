/*
 * Lazily creates one database helper for the process on the first get; later calls return it
 * whatever context they pass, and only the application context is kept.
 */
package com.ximalaya.ting.android.logs.db;

import android.content.Context;

/**
 * The one trace log database of the process.
 */
public final class LogDb {
    private static LogDb instance;
    public final LogDbHelper helper;

    private LogDb(Context context) {
        helper = new LogDbHelper(context.getApplicationContext(), "xmlog_trace.db");
    }

    public static synchronized LogDb get(Context context) {
        if (instance == null) {
            instance = new LogDb(context);
        }
        return instance;
    }
}
