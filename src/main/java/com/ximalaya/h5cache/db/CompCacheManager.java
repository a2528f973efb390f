/*
 * Keeps component records, which are ExpirableResource instances, in memory via BaseStore and in
 * the database via ResourceDao, loading all stored components at construction. setBundles
 * reconciles an incoming list with the stored entries. Matching entries are re-saved, while
 * changed components have their old resources cleared through ResourceCleaner and a load session
 * registered in BundleTaskRegistry. reset deletes sibling directories and purges components that
 * are marked or expired. It then keeps the most recently updated components within a 100 MB total.
 */
package com.ximalaya.h5cache.db;

import android.content.Context;
import android.text.TextUtils;

import bundle.manager.BaseStore;

import com.ximalaya.h5cache.util.DirectoryUtils;

import offline.resource.LogDispatcher;
import offline.resource.ResourceCleaner;

import offline.bundle.BundleLoadSession;
import offline.bundle.BundleStateListener;
import offline.bundle.BundleTaskRegistry;

import resource.model.ExpirableResource;
import resource.model.Resource;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Component Manager
 */
public final class CompCacheManager extends BaseStore {

	private ResourceDao dao;
	public CompCacheManager(Context context) {
		dao = new ResourceDao(context);
		List<ExpirableResource> comps = dao.loadComps();
		List<Resource> result = new ArrayList<Resource>();
		result.addAll(comps);
		putAll(result);
	}

	@Override
	public boolean save(Resource resource) {
		// Anything other than an ExpirableResource is ignored, neither persisted nor cached.
		if (resource instanceof ExpirableResource) {
			dao.saveComp((ExpirableResource) resource);
			put(resource);
		}		
		return false;
	}
	
	/**
	 * The database row is deleted before the in-memory entry; an entry under this id that is not
	 * an ExpirableResource is left in place.
	 */
	private void removeComp(String id){
		Resource resource = getBundle(id);
		if (resource == null) {
			return ;
		}
		if (!(resource instanceof ExpirableResource)) {
			return ;
		}
		ExpirableResource comp = (ExpirableResource)resource;
		dao.deleteComp(comp);
		remove(id);
	}

	/**
	 * 逻辑　如果内存中有 再次加入缓存 即可 更新资源
	 */
	@Override
	public void setBundles(List<Resource> oldBundles) {
		if (oldBundles == null || oldBundles.size() == 0) {
			return ;
		}

		for (Resource bundle : oldBundles) {
			// The cast assumes that whatever is stored under this key is an ExpirableResource; a
			// missing entry gives null.
			ExpirableResource storeBundle = (ExpirableResource)getBundle(bundle.getKey());
			// 更新缓存中使用中的资源
            if (bundle.isSameBundle(storeBundle)) {
            	if (storeBundle.statusCode == 6) {
            		// 被标记为清除的资源
					continue;
				}
				save(bundle);
            }else if (ExpirableResource.class
					.isInstance(bundle) && storeBundle != null && !storeBundle.isSameBundle(bundle)) {
				// The incoming component differs from the stored one. Old resources for its key
				// are removed through a task posted to ResourceCleaner, and then a load is set up.
				final Resource finalBundle = bundle;
				ResourceCleaner.InstanceHolder.getInstance();
				ResourceCleaner.post(new Runnable() {
					@Override
					public void run() {
						ResourceCleaner.InstanceHolder.getInstance().removeResource(finalBundle.getKey());
					}
				});
				// The new target takes every value from the incoming component except the last
				// argument, which carries over the stored entry's updateTime.
				ExpirableResource target = new ExpirableResource(
						bundle.getId(), bundle.getBundleId(), bundle.getBundleName(), bundle.getVersion(),
						bundle.getUrl(), bundle.getMd5(), bundle.statusCode, bundle.getWeight(),
						((ExpirableResource)bundle).mobileTraffic,
						((ExpirableResource)bundle).expireDate,
						storeBundle.updateTime);
				BundleTaskRegistry taskRegistry = BundleTaskRegistry.InstanceHolder.getInstance();
				// An existing session for the same id is reused, so at most one session per
				// component id is kept in the registry map.
				BundleLoadSession session = taskRegistry.tasks.get(target.getId());
				if (session == null) {
					session = new BundleLoadSession(target, taskRegistry);
					taskRegistry.tasks.put(target.getId(), session);
				}
				session.addListener((BundleStateListener) null);
            }
		}
	}

	@Override
	public List<Resource> getBundles() {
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
		// The size cap is in megabytes and is converted to bytes in the loop below.
		final int MAX_SIZE = 100;
		long totalCompSize = 0;
		List<Resource> bundleList = getBundles();
		if(bundleList == null || bundleList.isEmpty()){
			return ;
		}
		List<ExpirableResource> compList = new ArrayList<ExpirableResource>();
		for(Resource bundle : bundleList){
			if (ExpirableResource.class
					.isInstance(bundle)) {
				ExpirableResource comp = (ExpirableResource)bundle;
				// 清除所有非当前bundle的其他离线包
				File currentFile = new File(comp.getCacheDir());
				File parentFile = currentFile.getParentFile();
				if (parentFile.exists()) {
					File[] subfiles = parentFile.listFiles();
					if (subfiles != null && subfiles.length > 0) {
						for (File file : subfiles) {
							String p = file.getAbsolutePath();
							if (p.equals(currentFile.getAbsolutePath())) {
								// 当前bundle
								continue;
							} else {
								// 其他bundle　需要清除
								DirectoryUtils.deleteRecursively(file);
							}
						}
					}
				}
				
				// An expireDate of 0 or less means no expiry; otherwise a component whose expiry
				// time has passed is purged like one with status 6.
				if(comp.statusCode == 6 || (comp.expireDate > 0 && comp.expireDate <= System.currentTimeMillis())){
					// 被标记为清除的资源，彻底清除该资源
					LogDispatcher.getInstance().write("被标记清除的comp:id:"+comp.getKey()+" 过期时间:"+comp.expireDate);
					// 清除文件
					String cacheDir = comp.getCacheDir();
					if(!TextUtils.isEmpty(cacheDir)){
						File cacheDirFile = new File(cacheDir);
						if(cacheDirFile.exists() && cacheDirFile.isDirectory()){
							DirectoryUtils.deleteRecursively(cacheDirFile);
						}
					}
					// 清除缓存
					ResourceCleaner resCleaner = ResourceCleaner.InstanceHolder.getInstance();
					String bundleId = String.valueOf(comp.getId());
					// The record is dropped only if ResourceCleaner reports that it removed the
					// resources under the numeric id.
					if (resCleaner.removeResource(bundleId)) {
						removeComp(comp.getKey());
					}
				}else{
					compList.add((ExpirableResource) bundle);
				}
			}
		}
		
		if(compList.isEmpty()){
			return;
		}
		
		// 按照更新时间排序
		Collections.sort(compList, new Comparator<ExpirableResource>() {

			@Override
			public int compare(ExpirableResource lhs, ExpirableResource rhs) {
				// Sorts by newest updateTime first, so the size cap below keeps the most recently
				// updated components.
				long sub = lhs.updateTime - rhs.updateTime;
				if(sub > 0){
					return -1;
				}else if(sub < 0){
					return 1;
				}else{
					return 0;
				}
			}
		});
		
		// 清除大于100M的文件和文件夹
		for(int i=0;i<compList.size();i++){
			File compFile = new File(compList.get(i).getCacheDir());
			long size = DirectoryUtils.getSize(compFile);
			totalCompSize += size;
			
			// Sizes are added in sorted order, and deleted components still count toward the
			// total. Once the running total passes 104857600 bytes, this component and every later
			// one is deleted. For example, sizes of 60, 50 and 10 MB keep the first and delete the
			// other two.
			if(totalCompSize > MAX_SIZE*1024*1024){
				LogDispatcher.getInstance().write(String.format("清除文件大于%.2fM的comp资源:id: ", (float) MAX_SIZE) + compList.get(i).getKey());
				if (compFile.exists()) {
					DirectoryUtils.deleteRecursively(compFile);
				}
				removeComp(compList.get(i).getKey());
			}
		}
		
	}
}
