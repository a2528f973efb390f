/*
 * Keeps bundle records both in memory, through the BaseStore put and get methods, and in the
 * database, through ResourceDao. The constructor loads every stored bundle into memory. save
 * writes the database row before the in-memory entry. reset walks the in-memory bundles and
 * deletes the directory and records of those with status code 6.
 */
package com.ximalaya.h5cache.db;

import android.content.Context;
import android.text.TextUtils;

import bundle.manager.BaseStore;

import com.ximalaya.h5cache.util.DirectoryUtils;

import offline.resource.LogDispatcher;
import offline.resource.ResourceCleaner;

import resource.model.Resource;

import java.io.File;
import java.util.List;

/**
 * Resource Manager
 */
public final class BundleCacheManager extends BaseStore {
	
	private ResourceDao dao;

	/**
	 * Loading happens on the calling thread, so from construction on the in-memory store mirrors
	 * the database.
	 */
	public BundleCacheManager(Context context){
		dao = new ResourceDao(context);
		List<Resource> bundles = dao.loadBundles();
		putAll(bundles);
	}

	@Override
	public boolean save(Resource resource) {
		dao.saveBundle(resource);
		put(resource);
		return false;
	}

	@Override
	public void setBundles(List<Resource> bundles) {
	}

	@Override
	public List<Resource> getBundles() {
		// An empty store comes back as null rather than as an empty list, so callers must check
		// for null.
		List<Resource> bundles = getAllBundles();
		if(bundles == null || bundles.isEmpty()){
			return null;
		}else{
			return bundles;
		}
	}
	
	@Override
	public Resource getBundleById(String id) {
		return getBundle(id);
	}

	@Override
	public void reset() {
		List<Resource> bundleList = getBundles();
		if(bundleList == null || bundleList.isEmpty()){
			return ;
		}
		for(Resource bundle : bundleList){
			if(bundle.statusCode == 6){
				// 被标记为清除的资源，彻底清除该资源
				LogDispatcher.getInstance().write("被标记清除的bundle:name:"+bundle.getBundleName()+"id:"+bundle.getBundleId());
				// 清除文件
				String cacheDir = bundle.getCacheDir();
				if(!TextUtils.isEmpty(cacheDir)){
					File cacheDirFile = new File(cacheDir);
					if(cacheDirFile.exists() && cacheDirFile.isDirectory()){
						DirectoryUtils.deleteRecursively(cacheDirFile);
					}
				}
				// 清除缓存
				ResourceCleaner resCleaner = ResourceCleaner.InstanceHolder.getInstance();
				String bundleId = bundle.getBundleId();
				// The database row and in-memory entry are removed only when the cleaner's
				// resource store still knows this bundle id; otherwise only the directory is
				// deleted and the record stays.
				if (resCleaner.resourceStore.hasResource(bundleId)) {
					String key = bundle.getKey();
					Resource cachedBundle = getBundle(key);
					if (cachedBundle != null) {
						dao.deleteBundle(cachedBundle);
						remove(key);
					}
				}
			}

		}
	}

}
