/*
 * Opens the SQLite database at the path ResourceEnv gives and maps its rows to model objects.
 * onCreate builds three tables: cached files keyed by url and path, bundle info keyed by bundleId,
 * and component info keyed by numeric id. Each static reader converts the cursor's current row and
 * returns null for a null or empty cursor, so the caller must have moved the cursor to a row
 * first. onUpgrade steps through versions one at a time, so several upgrades apply in order.
 */
package com.ximalaya.h5cache.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import bundle.manager.BundleManager;

import resource.env.ResourceEnv;

import resource.model.ExpirableResource;
import resource.model.Resource;
import resource.model.ResourceFile;

public final class CacheDbHelper extends SQLiteOpenHelper {
	
	/**
	 * Raising this makes SQLiteOpenHelper call onUpgrade on existing databases, with the stored
	 * and the new version.
	 */
	private static final int DATABASE_VERSION = 4;
	
	public CacheDbHelper(Context context){
		super(context, ResourceEnv.getDatabasePath(), null,
				DATABASE_VERSION);
	}
	
	public static ResourceFile readResource(Cursor cursor){
		if (cursor == null) {
            return null;
        }
        final int columnCount = cursor.getColumnCount();
        final int rowCount = cursor.getCount();
        // A cursor with no rows or no columns yields null instead of throwing when a column is
        // read.
        if(columnCount <= 0 || rowCount <= 0){
            return null;
        }
        String md5 = cursor.getString(cursor.getColumnIndex("md5"));
        String filePath = cursor.getString(cursor.getColumnIndex("path"));
        String fileType = cursor.getString(cursor.getColumnIndex("mimeType"));
        String url = cursor.getString(cursor.getColumnIndex("url"));
        String bundleId = cursor.getString(cursor.getColumnIndex("bundleId"));
        long lastAccessTime = cursor.getLong(cursor.getColumnIndex("lastAccessTime"));
        int state = cursor.getInt(cursor.getColumnIndex("deleteFlag"));
        // The update time is read with getInt, so values above the int range are cut down.
        long updateTime = cursor.getInt(cursor.getColumnIndex("updateTime"));
        int fromComp = cursor.getInt(cursor.getColumnIndex("fromComp"));
        boolean isComp = false;
        // Only the value 1 marks a file that came from a component; rows that existed before the
        // fromComp column was added get its default of 0.
        if(fromComp == 1){
        	isComp = true;
        }
        
        Resource bundle = null;
        BundleManager bundleManager = BundleManager.InstanceHolder.getInstance();
        // Component files are resolved with findBundle and plain bundle files with getBundle on
        // the shared BundleManager; if the owning bundle is not found, the row is dropped by
        // returning null.
        if(isComp){
        	bundle = bundleManager.findBundle(bundleId);
        }else{
        	bundle = bundleManager.getBundle(bundleId);
        }
        if(bundle == null){
        	return null;
        }
        ResourceFile resourceFile = new ResourceFile(filePath, md5, fileType, url, bundle);
        resourceFile.timestamp = lastAccessTime;
        resourceFile.state = state;
        resourceFile.updateTime = updateTime;
        return resourceFile;
	}
	
	public static Resource readBundleInfo(Cursor cursor){
		if (cursor == null) {
            return null;
        }
        final int columnCount = cursor.getColumnCount();
        final int rowCount = cursor.getCount();
        if(columnCount <= 0 || rowCount <= 0){
            return null;
        }
        String md5 = cursor.getString(cursor.getColumnIndex("md5"));
        String url = cursor.getString(cursor.getColumnIndex("url"));
        String version = cursor.getString(cursor.getColumnIndex("version"));
        int statusCode = cursor.getInt(cursor.getColumnIndex("statusCode"));
        long id = cursor.getLong(cursor.getColumnIndex("id"));
        String bundleId = cursor.getString(cursor.getColumnIndex("bundleId"));
        String bundleName = cursor.getString(cursor.getColumnIndex("bundleName"));
        int downStatus = cursor.getInt(cursor.getColumnIndex("downStatus"));
        int weight = cursor.getInt(cursor.getColumnIndex("weight"));
        
        Resource bundle = new Resource(id, bundleId, bundleName, version, url, md5, statusCode, weight);
        // The downStatus column is carried in revision, the same mapping readCompInfo uses.
        bundle.revision = downStatus;
        return bundle;
	}
	
	public static ExpirableResource readCompInfo(Cursor cursor){
		if (cursor == null) {
            return null;
        }
        final int columnCount = cursor.getColumnCount();
        final int rowCount = cursor.getCount();
        if(columnCount <= 0 || rowCount <= 0){
            return null;
        }
        String md5 = cursor.getString(cursor.getColumnIndex("md5"));
        String url = cursor.getString(cursor.getColumnIndex("url"));
        String version = cursor.getString(cursor.getColumnIndex("version"));
        int statusCode = cursor.getInt(cursor.getColumnIndex("statusCode"));
        long id = cursor.getLong(cursor.getColumnIndex("id"));
        String bundleId = cursor.getString(cursor.getColumnIndex("bundleId"));
        String bundleName = cursor.getString(cursor.getColumnIndex("bundleName"));
        int downStatus = cursor.getInt(cursor.getColumnIndex("downStatus"));
        int weight = cursor.getInt(cursor.getColumnIndex("weight"));
        // Stored as an integer; only 1 reads as true.
        boolean mobileTraffic = cursor.getInt(cursor.getColumnIndex("mobileTraffic")) == 1;
        long invalidTime = cursor.getLong(cursor.getColumnIndex("invalidTime"));
        long lastAccessTime = cursor.getLong(cursor.getColumnIndex("lastAccessTime"));
        
        ExpirableResource comp = new ExpirableResource(id, bundleId, bundleName, version, url, md5, statusCode, weight, mobileTraffic, invalidTime, lastAccessTime);
        comp.revision = downStatus;
        return comp;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// fromComp is part of the fresh schema here; older databases gain it through the version 2
		// step of onUpgrade.
		db.execSQL("CREATE TABLE IF NOT EXISTS "+ "h5_local_resource_new"
				+" (url TEXT NOT NULL, md5 TEXT, path TEXT NOT NULL, bundleId TEXT, mimeType TEXT, lastAccessTime INTEGER,deleteFlag INTEGER,updateTime INTEGER,fromComp INTEGER DEFAULT 0,PRIMARY KEY (url,path))");
		db.execSQL("CREATE TABLE IF NOT EXISTS "+"h5_bundle_info"
				+" (bundleId TEXT NOT NULL PRIMARY KEY, url TEXT, statusCode INTEGER, version TEXT, id INTEGER, md5 TEXT, bundleName TEXT, downStatus INTEGER, weight INTEGER)");
		db.execSQL("CREATE TABLE IF NOT EXISTS "+"h5_comp_info"
				+" (bundleId TEXT NOT NULL, url TEXT, statusCode INTEGER, version TEXT, id INTEGER PRIMARY KEY, md5 TEXT, bundleName TEXT, downStatus INTEGER, weight INTEGER, mobileTraffic INTEGER, lastAccessTime INTEGER, invalidTime INTEGER )");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Each pass runs the step for the current version and then increments it. A database
		// upgrading from 1 to 4 runs case 1, then case 2, then passes version 3, which has no
		// matching case.
		int tempVersion = oldVersion;
		while(newVersion > tempVersion){
			switch(tempVersion){
				// Version 1 data is discarded. The cache directory is deleted on a background
				// thread, and both tables are dropped and recreated without fromComp, which the
				// version 2 step then adds.
				case 1:
					// 开启线程清除缓存文件
					CacheDirCleaner cacheDirCleaner = new CacheDirCleaner(this);
					Thread cleanFileThread = new Thread(cacheDirCleaner);
					// The thread is started but not joined, so file deletion can still be running
					// after the upgrade returns.
					cleanFileThread.start();
					// 清空所有数据
					db.execSQL("DROP TABLE IF EXISTS h5_local_resource_new");
					db.execSQL("CREATE TABLE IF NOT EXISTS "+ "h5_local_resource_new"
							+" (url TEXT NOT NULL, md5 TEXT, path TEXT NOT NULL, bundleId TEXT, mimeType TEXT, lastAccessTime INTEGER,deleteFlag INTEGER,updateTime INTEGER,PRIMARY KEY (url,path))");
					db.execSQL("DROP TABLE IF EXISTS h5_bundle_info");
					db.execSQL("CREATE TABLE IF NOT EXISTS "+"h5_bundle_info"
							+" (bundleId TEXT NOT NULL PRIMARY KEY, url TEXT, statusCode INTEGER, version TEXT, id INTEGER, md5 TEXT, bundleName TEXT, downStatus INTEGER, weight INTEGER)");
					break;
				case 2:
					db.execSQL("CREATE TABLE IF NOT EXISTS "+"h5_comp_info"
					+" (bundleId TEXT NOT NULL, url TEXT, statusCode INTEGER, version TEXT, id INTEGER PRIMARY KEY, md5 TEXT, bundleName TEXT, downStatus INTEGER, weight INTEGER, mobileTraffic INTEGER, lastAccessTime INTEGER, invalidTime INTEGER )");
					// Existing rows get fromComp 0, so readResource treats them as plain bundle
					// files.
					db.execSQL("ALTER TABLE h5_local_resource_new ADD fromComp INTEGER DEFAULT 0");
					break;
			}
			tempVersion++;
		}
	}


}
