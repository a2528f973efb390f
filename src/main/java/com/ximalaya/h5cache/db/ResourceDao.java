/*
 * Reads and writes the offline web cache's three tables through one CacheDbHelper shared by every
 * instance in the process. CacheDbHelper's static readers turn file rows into ResourceFile
 * objects, and bundle and component rows into Resource and ExpirableResource; writes go through
 * ContentValues built here. Bundles and components share the base columns from baseValues, keyed
 * by bundleId with the numeric id as fallback. Components add traffic, expiry and access-time
 * columns. Each call opens the writable database and does its own work; only insertAll uses a
 * transaction.
 */
package com.ximalaya.h5cache.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import resource.model.ExpirableResource;
import resource.model.Resource;
import resource.model.ResourceFile;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of the offline cache database (CacheDbHelper): the files of the packages
 * (h5_local_resource_new), the bundles (h5_bundle_info) and the components (h5_comp_info).
 * A file row's bundleId is its package's key and fromComp tells a component's file.
 */
public final class ResourceDao {
    private static final String FILES = "h5_local_resource_new";
    private static final String BUNDLES = "h5_bundle_info";
    private static final String COMPS = "h5_comp_info";
    private static CacheDbHelper sharedHelper;

    private final CacheDbHelper helper;

    public ResourceDao(Context context) {
        // The class lock makes creation happen once, even when two instances are made at the same
        // time. The application context keeps the helper from holding an activity.
        synchronized (ResourceDao.class) {
            if (sharedHelper == null) {
                sharedHelper = new CacheDbHelper(context.getApplicationContext());
            }
            helper = sharedHelper;
        }
    }

    private SQLiteDatabase db() {
        // Fetched per call; every query and write goes through the writable handle.
        return helper.getWritableDatabase();
    }

    // files

    public List<ResourceFile> queryAll() {
        return queryFiles(null, null, null);
    }

    /**
     * Live files, least recently used first.
     */
    public List<ResourceFile> queryCached() {
        // deleteFlag 0 marks live rows and 1 marks rows flagged as deleted, the set queryDeleted
        // returns.
        return queryFiles("deleteFlag = ?", new String[]{"0"}, "lastAccessTime ASC");
    }

    public List<ResourceFile> queryDeleted() {
        return queryFiles("deleteFlag = ?", new String[]{"1"}, null);
    }

    public List<ResourceFile> query(String bundleId) {
        // String.valueOf turns a null bundleId into the text "null", so the query still runs,
        // against that literal.
        return queryFiles("bundleId = ?", new String[]{String.valueOf(bundleId)}, null);
    }

    public boolean contains(String url) {
        return exists(FILES, "url = ?", url);
    }

    public boolean hasResource(String bundleId) {
        return exists(FILES, "bundleId = ?", bundleId);
    }

    public void insertAll(List<ResourceFile> files) {
        if (files == null || files.isEmpty()) {
            return;
        }
        SQLiteDatabase db = db();
        // One transaction for the batch: an exception before setTransactionSuccessful rolls back
        // every row of it.
        db.beginTransaction();
        try {
            for (ResourceFile file : files) {
                // Files without a parent are skipped, because bundleId comes from the parent's
                // key.
                if (file == null || file.parent == null) {
                    continue;
                }
                ContentValues cv = new ContentValues();
                cv.put("url", file.url);
                cv.put("md5", file.md5);
                cv.put("path", file.filePath);
                cv.put("bundleId", file.parent.getKey());
                cv.put("mimeType", file.mimeType);
                cv.put("lastAccessTime", file.timestamp);
                cv.put("deleteFlag", file.state);
                cv.put("updateTime", file.updateTime);
                cv.put("fromComp", file.diffFile ? 1 : 0);
                // A row that clashes with an existing one on a unique constraint replaces it, so
                // re-inserting a file overwrites its row.
                db.insertWithOnConflict(FILES, null, cv, SQLiteDatabase.CONFLICT_REPLACE);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    public void deleteAll(List<ResourceFile> files) {
        if (files == null || files.isEmpty()) {
            return;
        }
        SQLiteDatabase db = db();
        // Each file is matched on both url and path and deleted on its own, with no transaction.
        for (ResourceFile file : files) {
            if (file != null) {
                db.delete(FILES, "url = ? AND path = ?", new String[]{file.url, file.filePath});
            }
        }
    }

    public void update(ResourceFile file) {
        ContentValues cv = new ContentValues();
        cv.put("lastAccessTime", file.timestamp);
        // Only the access time is written, which moves the file in queryCached's order.
        db().update(FILES, cv, "url = ? AND path = ?", new String[]{file.url, file.filePath});
    }

    public void update(ExpirableResource comp) {
        ContentValues cv = new ContentValues();
        // A component's updateTime is written as its access time, with the row found by numeric
        // id.
        cv.put("lastAccessTime", comp.updateTime);
        db().update(COMPS, cv, "id = ?", new String[]{String.valueOf(comp.getId())});
    }

    // bundles

    public List<Resource> loadBundles() {
        List<Resource> list = new ArrayList<>();
        Cursor c = db().query(BUNDLES, null, null, null, null, null, null);
        try {
            while (c.moveToNext()) {
                Resource bundle = CacheDbHelper.readBundleInfo(c);
                if (bundle != null) {
                    list.add(bundle);
                }
            }
        } finally {
            c.close();
        }
        return list;
    }

    public void saveBundle(Resource bundle) {
        if (bundle == null) {
            return;
        }
        ContentValues cv = baseValues(bundle);
        db().insertWithOnConflict(BUNDLES, null, cv, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public void deleteBundle(Resource bundle) {
        // Uses the same key rule as baseValues (bundleId, or else the id as text), so it finds the
        // row saveBundle wrote.
        db().delete(BUNDLES, "bundleId = ?", new String[]{bundle.getBundleId() == null ? String.valueOf(bundle.getId()) : bundle.getBundleId()});
    }

    // components

    public List<ExpirableResource> loadComps() {
        List<ExpirableResource> list = new ArrayList<>();
        Cursor c = db().query(COMPS, null, null, null, null, null, null);
        try {
            while (c.moveToNext()) {
                ExpirableResource comp = CacheDbHelper.readCompInfo(c);
                if (comp != null) {
                    list.add(comp);
                }
            }
        } finally {
            c.close();
        }
        return list;
    }

    public void saveComp(ExpirableResource comp) {
        if (comp == null) {
            return;
        }
        ContentValues cv = baseValues(comp);
        // Booleans are stored as 1 or 0.
        cv.put("mobileTraffic", comp.mobileTraffic ? 1 : 0);
        cv.put("invalidTime", comp.expireDate);
        cv.put("lastAccessTime", comp.updateTime);
        db().insertWithOnConflict(COMPS, null, cv, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public void deleteComp(ExpirableResource comp) {
        db().delete(COMPS, "id = ?", new String[]{String.valueOf(comp.getId())});
    }

    private static ContentValues baseValues(Resource r) {
        ContentValues cv = new ContentValues();
        // A resource without a bundleId is keyed by its numeric id; for example, id 42 becomes
        // "42".
        cv.put("bundleId", r.getBundleId() == null ? String.valueOf(r.getId()) : r.getBundleId());
        cv.put("url", r.getUrl());
        cv.put("statusCode", r.statusCode);
        cv.put("version", r.getVersion());
        cv.put("id", r.getId());
        cv.put("md5", r.getMd5());
        cv.put("bundleName", r.getBundleName());
        // The revision field is stored in the downStatus column.
        cv.put("downStatus", r.revision);
        cv.put("weight", r.getWeight());
        return cv;
    }

    private List<ResourceFile> queryFiles(String selection, String[] args, String orderBy) {
        List<ResourceFile> list = new ArrayList<>();
        Cursor c = db().query(FILES, null, selection, args, null, null, orderBy);
        try {
            while (c.moveToNext()) {
                ResourceFile file = CacheDbHelper.readResource(c);
                // Rows the reader returns as null are skipped rather than added.
                if (file != null) {
                    list.add(file);
                }
            }
        } finally {
            // Closed in finally, so an exception from the reader does not leak the cursor.
            c.close();
        }
        return list;
    }

    private boolean exists(String table, String selection, String arg) {
        // Selects the constant 1 with limit 1, so only existence is checked and no row data is
        // read.
        Cursor c = db().query(table, new String[]{"1"}, selection, new String[]{String.valueOf(arg)}, null, null, null, "1");
        try {
            return c.moveToFirst();
        } finally {
            c.close();
        }
    }
}
