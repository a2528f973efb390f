/*
 * Runnable that recursively deletes the application cache directory, whose path FileUtils derives
 * from the ResourceEnv app context. It does nothing if the path is empty or not an existing
 * directory. CacheDbHelper's upgrade from version 1 runs it on a new thread.
 */
package com.ximalaya.h5cache.db;

import android.content.Context;
import android.text.TextUtils;

import com.ximalaya.h5cache.util.FileUtils;

import resource.env.ResourceEnv;

import java.io.File;

final class CacheDirCleaner implements Runnable {

	final CacheDbHelper dbHelper;
	
	CacheDirCleaner(CacheDbHelper dbHelper) {
		this.dbHelper = dbHelper;
	}
	
	@Override
	public final void run() {
		Context appContext = ResourceEnv.getApplication().getApplicationContext();
		String cachePath = FileUtils.getCacheDirPath(appContext);
		if (!TextUtils.isEmpty(cachePath)) {
			File cacheDirFile = new File(cachePath);
			if (cacheDirFile.exists() && cacheDirFile.isDirectory()) {
				FileUtils.deleteRecursively(cacheDirFile);
			}
		}
	}

}
