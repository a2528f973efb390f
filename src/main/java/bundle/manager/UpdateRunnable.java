/*
 * Records a successfully downloaded bundle on the cleaner's thread. It saves the bundle held in
 * the memory store to the database store. It then turns each entry of the bundle's file list into
 * a ResourceFile, sorts those by op into inserts, removals and updates, and hands each non-empty
 * group to the cleaner.
 */
package bundle.manager;

import offline.resource.LogDispatcher;
import offline.resource.ResourceCleaner;
import resource.model.Resource;
import resource.model.ResourceFile;

import com.ximalaya.h5cache.db.StorageException;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

final class UpdateRunnable implements Runnable {

    UpdateRunnable(BundleManager manager, String id) {
        mManager = manager;
        bundleId = id;
    }

    @Override
    public final void run() {
        // The bundle is found by key in the memory store, the list from the last query, and saved
        // before its files are processed; a null file list ends the run after the save.
        Resource bundle = mManager.memoryStore.getBundleById(bundleId);
        if (mManager.dbStore != null)
            mManager.dbStore.save(bundle);

        JSONArray array = mManager.memoryStore.getBundleById(bundleId).getFileList();
        if (array == null)
            return;
        List<ResourceFile> inserts = new ArrayList<>();
        List<ResourceFile> removals = new ArrayList<>();
        List<ResourceFile> updates = new ArrayList<>();
        for (int i = 0; i < array.length(); i ++) {
            JSONObject object = array.optJSONObject(i);
            // A StorageException skips only this entry; the remaining entries are still processed.
            try {
                ResourceFile model = new ResourceFile(bundle, object);
                // The op codes are 0 for remove (state 1), 1 for insert and 2 for update; the last
                // two get state 0 and the current time stored in updateTime. Any other op is
                // ignored.
                if (model.op == 0) {
                    LogDispatcher.getInstance().write(model.url+" 被标记为删除---op:"+model.op);
                    model.state = 1;
                    removals.add(model);
                } else if (model.op == 1){
                    model.updateTime = System.currentTimeMillis();
                    model.state = 0;
                    LogDispatcher.getInstance().write(model.url+"插入数据库成功");
                    inserts.add(model);
                } else if (model.op == 2) {
                    model.updateTime = System.currentTimeMillis();
                    model.state = 0;
                    LogDispatcher.getInstance().write(model.url+"更新数据库成功");
                    updates.add(model);
                }
            }  catch (StorageException e) {
                e.printStackTrace();
            }
        }
        // The collected lists are handed to addResources once, after the loop.
        if (!inserts.isEmpty())
            ResourceCleaner.InstanceHolder.getInstance().addResources(inserts);
        if (!removals.isEmpty()) {
            ResourceCleaner.InstanceHolder.getInstance().addResources(removals);
        }
        if(!updates.isEmpty()) {
            ResourceCleaner.InstanceHolder.getInstance().addResources(updates);
        }
    }

    /**
     * Manager whose stores are read; bundleId is the key looked up in its memory store.
     */
    final BundleManager mManager;
    final String bundleId;
}
