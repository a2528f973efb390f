/*
 * Stores HTTP responses keyed by URL through the Provider content URIs. Each entry is one request
 * row plus its child param and header rows. getEntry reads the request row and then its children
 * under a read lock. saveEntry either updates or inserts the request row under the write lock,
 * replaces its children and then calls trimToSize, which evicts the oldest entries while the
 * database file is larger than maxSize. Provider.initUris must have been called before any method
 * here.
 */
package com.ximalaya.ting.httpclient.internal;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import java.io.File;
import java.util.Map;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import org.json.JSONObject;

public class ResponseCache {

    private ContentResolver resolver;
    /**
     * The read and write locks belong to this instance only, so they order access only among
     * callers that share one ResponseCache.
     */
    private ReentrantReadWriteLock lock = new ReentrantReadWriteLock();
    private ReentrantReadWriteLock.ReadLock readLock = lock.readLock();
    private ReentrantReadWriteLock.WriteLock writeLock = lock.writeLock();

    private File dbFile;

    /**
     * This limit is in bytes and is compared with the length of the database file.
     */
    private int maxSize;

    public ResponseCache(Context context, int maxSize) {
        resolver = context.getContentResolver();
        dbFile = context.getDatabasePath("http_client_cache");
        this.maxSize = maxSize;
    }

    /**
     * Returns null when no request row has this URL. Otherwise the entry's params and headers come
     * from the rows whose request_id equals the entry's id.
     */
    public CacheStore.CacheEntry getEntry(String url) {
        readLock.lock();
        try {
            Cursor myRequestCursor = resolver.query(Provider.requestUri, null, "url = ? ", new String[]{url}, null);
            CacheStore.CacheEntry entry = CacheStore.CacheEntry.fromCursor(myRequestCursor);
            if (entry == null) {
                return null;
            }

            Cursor params = resolver.query(Provider.paramUri, null, "request_id = ? ", new String[]{String.valueOf(entry.getId())}, null);
            entry.setParams(CacheStore.ParamCursorReader.read(params));

            Cursor headers = resolver.query(Provider.headerUri, null, "request_id = ? ", new String[]{String.valueOf(entry.getId())}, null);
            entry.setHeaders(CacheStore.HeaderCursorReader.read(headers));
            return entry;
        } finally {
            readLock.unlock();
        }
    }

    public void saveEntry(CacheStore.CacheEntry entry) {
        writeLock.lock();
        try {
            ContentValues cv = new ContentValues();
            cv.put("url", entry.getUrl());
            cv.put("response_code", entry.getResponseCode());
            cv.put("response_body", entry.getResponseBody());
            cv.put("update_time", entry.getUpdateTime());
            // The headers are also kept as a JSON object string in the request row, in addition to
            // the separate header rows written below.
            cv.put("response_headers", new JSONObject(entry.getHeaders()).toString());

            long requestId;

            Cursor c = resolver.query(Provider.requestUri, null, "url = ? ", new String[]{entry.getUrl()}, null);
            // An existing row for this URL keeps its id. Its old params and headers are deleted
            // first, so rows from the earlier save are replaced rather than merged.
            if (c.moveToFirst()) {
                requestId = c.getInt(c.getColumnIndex("id"));
                resolver.delete(Provider.paramUri, "request_id = ?", new String[]{String.valueOf(requestId)});
                resolver.delete(Provider.headerUri, "request_id = ?", new String[]{String.valueOf(requestId)});
                resolver.update(Provider.requestUri, cv, "id = ?", new String[]{String.valueOf(requestId)});
            } else {
                Uri requestUri = resolver.insert(Provider.requestUri, cv);
                // For a new row, the id is taken from the URI returned by Provider.insert.
                requestId = ContentUris.parseId(requestUri);
            }
            c.close();

            Map<String, String> params = entry.getParams();
            if (params != null) {
                for (Map.Entry<String, String> p : params.entrySet()) {
                    cv = new ContentValues();
                    cv.put("request_id", requestId);
                    cv.put("name", p.getKey());
                    cv.put("value", p.getValue());
                    resolver.insert(Provider.paramUri, cv);
                }
            }

            Map<String, String> headers = entry.getHeaders();
            if (headers != null) {
                for (Map.Entry<String, String> h : headers.entrySet()) {
                    cv = new ContentValues();
                    cv.put("request_id", requestId);
                    cv.put("name", h.getKey());
                    cv.put("value", h.getValue());
                    resolver.insert(Provider.headerUri, cv);
                }
            }

            // Trimming runs while the write lock is still held, so no reader sees an entry that is
            // only partly evicted.
            trimToSize();
        } finally {
            writeLock.unlock();
        }
    }

    // Removes the oldest cached requests while the database file exceeds the size limit.
    public void trimToSize() {
        while (dbFile.length() > maxSize) {
            Cursor c = resolver.query(Provider.requestUri, null, null, null, "update_time");
            if (c.moveToFirst()) {
                int id = c.getInt(c.getColumnIndex("id"));
                c.close();
                // The request row and its child rows are deleted separately because the schema
                // does not cascade deletes.
                resolver.delete(Provider.requestUri, "id = ?", new String[]{String.valueOf(id)});
                resolver.delete(Provider.paramUri, "request_id = ?", new String[]{String.valueOf(id)});
                resolver.delete(Provider.headerUri, "request_id = ?", new String[]{String.valueOf(id)});
            } else {
                c.close();
                break;
            }
        }
    }
}
