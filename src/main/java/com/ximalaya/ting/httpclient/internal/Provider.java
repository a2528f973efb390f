/*
 * Backs the request cache with a SQLite database exposed as a content provider with three tables:
 * request, param and header. initUris builds the content URIs from the application package name
 * and registers them with the shared matcher. Every query, insert, update and delete call maps its
 * URI to a table name through that matcher and passes the rest straight to the database that was
 * opened in onCreate.
 */
package com.ximalaya.ting.httpclient.internal;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

public class Provider extends ContentProvider {

    /**
     * The matcher is static and empty until initUris registers the three paths, so table lookups
     * match nothing before that call.
     */
    private static final UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

    /**
     * These are filled in only by initUris, and ResponseCache reads them for every operation, so
     * initUris must run first.
     */
    static Uri requestUri,
            paramUri,
            headerUri;

    private SQLiteDatabase database;

    /**
     * The authority is the application package name followed by ".com.ximalaya.ting.httpclient".
     * Codes 0, 1 and 2 are registered here and decoded again in getTableName.
     */
    public static void initUris(Context context) {
        String authority = context.getApplicationContext().getPackageName() + ".com.ximalaya.ting.httpclient";
        requestUri = Uri.parse("content://" + authority + "/request");
        paramUri = Uri.parse("content://" + authority + "/param");
        headerUri = Uri.parse("content://" + authority + "/header");

        uriMatcher.addURI(authority, "request", 0);
        uriMatcher.addURI(authority, "param", 1);
        uriMatcher.addURI(authority, "header", 2);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        String table = getTableName(uri);
        return database.delete(table, selection, selectionArgs);
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        String table = getTableName(uri);
        // The row id that SQLiteDatabase.insert returns is appended to the URI, and ResponseCache
        // reads it back with ContentUris.parseId.
        return ContentUris.withAppendedId(uri, database.insert(table, null, values));
    }

    @Override
    public boolean onCreate() {
        // The database is opened once as writable and shared by all the provider's operations.
        database = new CacheDbHelper(getContext()).getWritableDatabase();
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        String table = getTableName(uri);
        return database.query(table, projection, selection, selectionArgs, null, null, sortOrder);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        String table = getTableName(uri);
        return database.update(table, values, selection, selectionArgs);
    }

    /**
     * Turns the matcher code back into a table name. Any URI that initUris did not register maps
     * to null.
     */
    private String getTableName(Uri uri) {
        String table;
        switch (uriMatcher.match(uri)) {
            case 0:
                table = "request";
                break;
            case 1:
                table = "param";
                break;
            case 2:
                table = "header";
                break;
            default:
                table = null;
        }
        return table;
    }

    static class CacheDbHelper extends SQLiteOpenHelper {

        public CacheDbHelper(Context context) {
            // The file name "http_client_cache" matches the path whose length ResponseCache
            // compares with its size limit. The schema is at version 1.
            super(context, "http_client_cache", null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL(CacheStore.CacheEntry.CREATE_TABLE);
            // Param and header rows point to their request row through request_id. The tables
            // declare no foreign key, so callers must delete these rows themselves.
            db.execSQL("CREATE TABLE param (id INTEGER PRIMARY KEY, request_id INTEGER, name TEXT, value TEXT)");
            db.execSQL("CREATE TABLE header (id INTEGER PRIMARY KEY, request_id INTEGER, name TEXT, value TEXT)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        }
    }

}
