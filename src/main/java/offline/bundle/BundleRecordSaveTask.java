/*
 * Applies a loaded bundle's file list. Each entry becomes a ResourceFile sorted by its op code
 * into removals (0, marked with state 1), inserts (1) or updates (2, stamped with the current
 * time); entries with any other op are dropped. Each non-empty group goes to the resource cleaner,
 * and the bundle itself is then saved through the registry's store.
 */
package offline.bundle;

import com.ximalaya.h5cache.db.StorageException;

import offline.resource.LogDispatcher;
import offline.resource.ResourceCleaner;
import resource.model.Resource;
import resource.model.ResourceFile;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

final class BundleRecordSaveTask implements Runnable {

    public BundleRecordSaveTask(BundleTaskRegistry bundleTaskRegistry, Resource bundle) {
        this.registry = bundleTaskRegistry;
        this.resource = bundle;
    }

    final BundleTaskRegistry registry;
    final Resource resource;


    @Override
    public void run() {
        JSONArray array = resource.getFileList();
        // With no file list nothing is handed over and the bundle is not saved.
        if (array == null) {
            return;
        }

        List<ResourceFile> inserts = new ArrayList<>();
        
        List<ResourceFile> removals = new ArrayList<>();
        List<ResourceFile> updates = new ArrayList<>();
      
        
        for (int i = 0; i < array.length(); i++) {
        	
            try {
                JSONObject object = array.optJSONObject(i);
                // A StorageException while building one entry skips only that entry; the rest of
                // the list is still processed.
                ResourceFile file = new ResourceFile(resource, object);
                
                
                if(file.op==0){
                		//删除
                	  LogDispatcher.getInstance().write(file.url+" 被标记为删除"+"---op:"+file.op);
                       file.state = 1;
                	removals.add(file);
                   
                }else if(file.op==1){
                	//插入
                	file.updateTime = System.currentTimeMillis();
  
                	LogDispatcher.getInstance().write(file.url+"插入数据库成功");
                	inserts.add(file);
                	
                }else if(file.op==2){
                	//升级
                	file.updateTime = System.currentTimeMillis();
               
                	LogDispatcher.getInstance().write(file.url+"更新数据库成功");
                	updates.add(file);
                }
   
            } catch (StorageException e) {
                e.printStackTrace();
            }
        }
        // The lists are handed over once, after the loop.
        if(!inserts.isEmpty()){
        	 ResourceCleaner.InstanceHolder.getInstance().addResources(inserts);
        }
        
        if(!removals.isEmpty()){
        	 ResourceCleaner.InstanceHolder.getInstance().addResources(removals);
        }
        
        if(!updates.isEmpty()){
        	 ResourceCleaner.InstanceHolder.getInstance().addResources(updates);
        }
        // Runs after the file groups are handed over, and also when every group is empty.
        registry.store.save(resource);
    }
}
