/*
 * Looks up responses first in a memory LruCache and then in ResponseCache, copies disk hits into
 * memory, and writes new responses to both. The key joins the base path with the parameters and
 * request headers, each turned into strings and sorted, so the same request built in any order
 * maps to one entry. A path-to-key map remembers the last key stored per path for getByPath.
 * CacheEntry and the two cursor readers turn database rows into entries and name/value maps.
 */
package com.ximalaya.ting.httpclient.internal;

import android.content.Context;
import android.database.Cursor;
import android.util.LruCache;

import com.ximalaya.ting.httpclient.CacheConfig;

import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONObject;

/**
 * Response cache of the HTTP client: a memory LRU (by body size) in front of the provider-backed
 * ResponseCache on disk. An entry is keyed by the request's path and its sorted parameters.
 */
public class CacheStore {
    private final LruCache<String, CacheEntry> memory;
    private final ResponseCache disk;
    private final Map<String, String> keyByPath = new HashMap<>();

    public CacheStore(Context context, int memoryCacheSize, int diskCacheSize) {
        // Capacity counts body characters, not entries: a size of 100000 holds about 100000
        // characters of bodies. A null or empty body still counts as 1, and a size of 0 or less
        // becomes 1.
        memory = new LruCache<String, CacheEntry>(Math.max(1, memoryCacheSize)) {
            @Override
            protected int sizeOf(String key, CacheEntry value) {
                return value.body == null ? 1 : Math.max(1, value.body.length());
            }
        };
        disk = new ResponseCache(context, diskCacheSize);
    }

    /**
     * The entry for the request, or null; the config's checker decides whether stored parameters
     * still fit.
     */
    public CacheEntry get(String basePath, Map<String, ?> params, Map<String, ?> requestHeaders, CacheConfig config) {
        // Header values are part of the key, so the same path and parameters with a different
        // header value miss.
        String key = key(basePath, params, requestHeaders);
        CacheEntry entry = memory.get(key);
        if (entry == null) {
            // Any failure reading the disk cache is treated as a miss.
            try {
                entry = disk.getEntry(key);
            } catch (Exception e) {
                entry = null;
            }
            if (entry != null) {
                // Once the disk hit is copied into memory, the next lookup for this key is served
                // from memory.
                memory.put(key, entry);
            }
        }
        // The checker compares the request's params and headers with those stored in the entry. A
        // false result returns null but leaves the entry cached.
        if (entry != null && config != null && config.cacheChecker != null
                && !config.cacheChecker.check(params, toStrings(requestHeaders), entry.params, entry.headers)) {
            return null;
        }
        return entry;
    }

    /**
     * The latest entry stored for a path, whatever its parameters.
     */
    public CacheEntry getByPath(String basePath) {
        String key;
        synchronized (keyByPath) {
            key = keyByPath.get(basePath);
        }
        // Looks only in memory: once the LRU has evicted that key, this returns null even if the
        // disk still holds the entry.
        return key == null ? null : memory.get(key);
    }

    public void put(String basePath, Map<String, ?> params, Map<String, ?> requestHeaders, int code, String body,
                    Map<String, String> headers, CacheConfig config) {
        String key = key(basePath, params, requestHeaders);
        CacheEntry entry = new CacheEntry();
        // url holds the full cache key, the same string that get looks up, not the bare path.
        entry.url = key;
        entry.code = code;
        entry.body = body;
        entry.updateTime = System.currentTimeMillis();
        // The parameters become a new map of strings and the headers are copied, so later changes
        // to the caller's maps do not reach the entry.
        entry.params = toStrings(params);
        entry.headers = headers == null ? new HashMap<String, String>() : new HashMap<>(headers);
        // Memory and the path map are updated before the disk write, so after a failed disk save
        // the response is still readable until it is evicted.
        memory.put(key, entry);
        synchronized (keyByPath) {
            keyByPath.put(basePath, key);
        }
        try {
            disk.saveEntry(entry);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static String key(String basePath, Map<String, ?> params, Map<String, ?> requestHeaders) {
        StringBuilder sb = new StringBuilder(String.valueOf(basePath));
        // TreeMap orders the keys, so {b=2, a=1} and {a=1, b=2} give the same text. Path /list
        // with {page=1} and no headers becomes /list|{page=1}|{}, and a null path becomes the text
        // null.
        sb.append('|').append(new TreeMap<>(toStrings(params)));
        sb.append('|').append(new TreeMap<>(toStrings(requestHeaders)));
        return sb.toString();
    }

    private static Map<String, String> toStrings(Map<String, ?> map) {
        Map<String, String> out = new HashMap<>();
        if (map != null) {
            for (Map.Entry<String, ?> e : map.entrySet()) {
                // Null values become empty strings, so a null value and an empty value give the
                // same key.
                out.put(e.getKey(), e.getValue() == null ? "" : e.getValue().toString());
            }
        }
        return out;
    }

    /**
     * One cached response: a row of the request table plus its parameter and header rows.
     */
    public static class CacheEntry {
        public static final String CREATE_TABLE = "CREATE TABLE request (id INTEGER PRIMARY KEY, url TEXT, "
                + "response_code INTEGER, response_body TEXT, update_time INTEGER, response_headers TEXT)";

        long id;
        String url;
        int code;
        String body;
        long updateTime;
        Map<String, String> params;
        Map<String, String> headers;

        /**
         * Reads only the first row and closes the cursor in every case. Params and headers are not
         * read here and stay null until they are set.
         */
        public static CacheEntry fromCursor(Cursor cursor) {
            if (cursor == null) {
                return null;
            }
            try {
                if (!cursor.moveToFirst()) {
                    return null;
                }
                CacheEntry entry = new CacheEntry();
                // A missing column throws IllegalArgumentException; the finally block still closes
                // the cursor.
                entry.id = cursor.getLong(cursor.getColumnIndexOrThrow("id"));
                entry.url = cursor.getString(cursor.getColumnIndexOrThrow("url"));
                entry.code = cursor.getInt(cursor.getColumnIndexOrThrow("response_code"));
                entry.body = cursor.getString(cursor.getColumnIndexOrThrow("response_body"));
                entry.updateTime = cursor.getLong(cursor.getColumnIndexOrThrow("update_time"));
                return entry;
            } finally {
                cursor.close();
            }
        }

        public long getId() {
            return id;
        }

        public String getUrl() {
            return url;
        }

        public int getResponseCode() {
            return code;
        }

        public String getResponseBody() {
            return body;
        }

        public long getUpdateTime() {
            return updateTime;
        }

        public Map<String, String> getParams() {
            return params;
        }

        public void setParams(Map<String, String> params) {
            this.params = params;
        }

        public Map<String, String> getHeaders() {
            return headers;
        }

        public void setHeaders(Map<String, String> headers) {
            this.headers = headers;
        }
    }

    /** Name/value rows of the param table as a map. */
    public static final class ParamCursorReader {
        public static Map<String, String> read(Cursor cursor) {
            return readPairs(cursor);
        }
    }

    /** Name/value rows of the header table as a map. */
    public static final class HeaderCursorReader {
        public static Map<String, String> read(Cursor cursor) {
            return readPairs(cursor);
        }
    }

    /**
     * Walks the cursor from its current position to the end, and a later duplicate name overwrites
     * an earlier one. The cursor is always closed, and a null cursor gives an empty map.
     */
    static Map<String, String> readPairs(Cursor cursor) {
        Map<String, String> map = new HashMap<>();
        if (cursor == null) {
            return map;
        }
        try {
            while (cursor.moveToNext()) {
                map.put(cursor.getString(cursor.getColumnIndexOrThrow("name")), cursor.getString(cursor.getColumnIndexOrThrow("value")));
            }
        } finally {
            cursor.close();
        }
        return map;
    }
}
