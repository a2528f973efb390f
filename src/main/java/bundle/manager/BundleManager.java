/*
 * Coordinates offline bundle updates through one shared instance. After a successful bundle query,
 * onLoaded keeps the list in the memory store, and syncDownloads compares it with the database
 * store. It then queues the bundles that need fetching by descending weight and hands each to the
 * download executor with this object as callback. onDownloadResult re-enables the bundle, for a
 * non-diff update marks the old bundle's files with state 1 for the cleaner, and on success posts
 * an UpdateRunnable. The stores are created in a task posted from the constructor, so the
 * accessors check them for null.
 */
package bundle.manager;

import offline.resource.LogDispatcher;
import offline.resource.ResourceCleaner;
import offline.resource.callbacks.ResourceListCallback;
import resource.env.ResourceEnv;
import executor.TaskExecutor;
import offline.bundle.BundleInfoFetcher;
import offline.bundle.BundleListFetchTask;
import offline.bundle.BundleTaskRegistry;
import offline.resource.log.Logger2;
import resource.model.ExpirableResource;
import resource.model.Resource;
import resource.model.ResourceFile;

import com.ximalaya.h5cache.db.BundleCacheManager;
import com.ximalaya.h5cache.db.CompCacheManager;
import com.ximalaya.offline.download.DownloadExecutor;
import com.ximalaya.offline.download.RewardDialog;
import com.ximalaya.h5cache.util.PopupListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONObject;

public final class BundleManager implements ResourceListCallback, DownloadCallback {

    /**
     * Holds the most recently queried list; syncDownloads reads it and UpdateRunnable looks
     * finished bundles up in it.
     */
    BundleStore memoryStore;
    /**
     * Store of installed bundles; syncDownloads reads its bundles map directly, and save records
     * discards and completed downloads.
     */
    public BaseStore dbStore;

    /**
     * Receives the separately fetched bundle list and is shared with BundleTaskRegistry;
     * getAllBundles, isInstalled and findBundle read from it.
     */
    public BaseStore listStore;

    /**
     * The stores are assigned only when the posted task runs, so calls arriving earlier see null
     * stores, while the download queue exists at once.
     */
    private BundleManager() {
        new AtomicInteger(0);
        downloadQueue = new BundleList();
        PopupListener.getInstance().post(new Runnable() {
            @Override
            public final void run() {
                dbStore = new BundleCacheManager(ResourceEnv.getApplication());
                memoryStore = new MemoryStore();

                listStore = new CompCacheManager(ResourceEnv.getApplication());
                // The registry's store is set to the same listStore instance, so both read and
                // write one store.
                BundleTaskRegistry.InstanceHolder.getInstance().store = listStore;
            }
        });
    }

    /**
     * The JVM creates the instance once, when getInstance first triggers this class's
     * initialisation.
     */
    public static final class InstanceHolder {
        private static final BundleManager instance = new BundleManager();

        public static BundleManager getInstance() {
            return instance;
        }
    }

    /**
     * Bundles currently being downloaded; each sync clears and refills it, and onDownloadResult
     * drops entries by bundle id.
     */
    public BundleList downloadQueue;


    /**
     * Splits the queried list into bundles to discard (statusCode 6) and bundles to download. It
     * filters the downloads against installed copies, marks discards on installed copies, then
     * sorts and queues what remains. Nothing is queued when the memory store is missing or its
     * list is empty.
     */
    private void syncDownloads() {
        List<Resource> downloads = new ArrayList<>();
        if (memoryStore == null) {
            return;
        }
        List<Resource> newOrUpdate = memoryStore.getBundles();
        if (newOrUpdate == null || newOrUpdate.isEmpty()) {
            return;
        }
        List<Resource> bundlesToDownload = new ArrayList<>();
        List<Resource> bundlesToDiscard = new ArrayList<>();
        for (int i = 0; i < newOrUpdate.size(); i++) {
            final Resource bundle = newOrUpdate.get(i);
            if (bundle.statusCode == 6) {
                bundlesToDiscard.add(bundle);
            } else {
                bundlesToDownload.add(bundle);
            }
        }

        // With no installed bundles, every non-discarded bundle is downloaded and the discard pass
        // is skipped.
        Map<String, Resource> managedBundles = dbStore.bundles;
        if (managedBundles == null || managedBundles.isEmpty()) {
            downloads = bundlesToDownload;
        } else {
            Resource installed;
            for (Resource bundle : bundlesToDownload) {
                installed = managedBundles.get(bundle.getBundleId());
                if (installed != null) {
                    // A bundle is skipped only when it is not newer and the installed copy is
                    // cached; an uncached installed copy is fetched again even at the same
                    // version.
                    if (!bundle.isNewerThan(installed) && installed.isCached()) {
                        continue;
                    }
                    // The installed copy is disabled until onDownloadResult re-enables the new
                    // one, and its version is kept in lastVersion.
                    installed.enabled = false;
                    bundle.lastVersion = installed.getVersion();
                }
                downloads.add(bundle);
            }

            for (Resource bundle : bundlesToDiscard) {
                installed = managedBundles.get(bundle.getBundleId());
                // Only installed copies not already at 6 are changed; success is logged with code
                // 1, and an exception during save or logging is logged with code 2 and its
                // message.
                if (installed != null
                        && installed.statusCode != 6) {
                    try {
                        installed.statusCode = 6;
                        dbStore.save(installed);
                        JSONObject content = new JSONObject();
                        content.put("bundleId", installed.getBundleId());
                        content.put("code", 1);
                        Logger2.Holder.getInstance().log("offline_resource", "discardResult", content.toString());
                    } catch (Exception e) {
                        e.printStackTrace();
                        try {
                            JSONObject content = new JSONObject();
                            content.put("bundleId", installed.getBundleId());
                            content.put("code", 2);
                            content.put("msg", e.getMessage());
                            Logger2.Holder.getInstance().log("offline_resource", "discardResult", content.toString());
                        }catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                }
            }
        }

        if (downloads.isEmpty())
            return;

        // Highest weight first; Collections.sort is stable, so equal weights keep their list
        // order. Weights 1, 5, 3 become 5, 3, 1.
        Collections.sort(downloads, new Comparator<Resource>() {
            @Override
            public int compare(Resource lhs, Resource rhs) {
                int ret;
                if (lhs.getWeight() > rhs.getWeight())
                    ret = -1;
                else if (lhs.getWeight() < rhs.getWeight()) {
                    ret = 1;
                } else {
                    ret = 0;
                }
                return ret;
            }
        });

        downloadQueue.clear();
        downloadQueue.addAll(downloads);

        for (Resource bundle : downloads) {
            LogDispatcher.getInstance().write("需要下载的bundle:" + bundle.getBundleName());

            DownloadExecutor.getInstance().execute(bundle, this);
        }
    }

    public final Resource getBundle(String bundleId) {
        Resource ret = null;
        if (dbStore != null) {
            ret = dbStore.getBundleById(bundleId);
        }
        return ret;
    }

    public final List<Resource> getAllBundles() {
        List<Resource> ret = null;
        if (listStore != null) {
            ret = listStore.getBundles();
        }
        return ret;
    }

    /**
     * A failed query retries the sync against whatever list the memory store already holds.
     */
    @Override
    public final void onError(int errType, String msg) {
        syncDownloads();
    }

    @Override
    public final void onDownloadResult(String bundleId, boolean success, RewardDialog resultDTO) {
        downloadQueue.remove(bundleId);
        Resource bundle = getBundle(bundleId);
        if (bundle != null) {
            bundle.enabled = true;
            // For a full (non-diff) update, the files recorded for the bundle found under this
            // bundle's key get state 1, the value UpdateRunnable gives removed files, and go back
            // to the cleaner.
            if (!bundle.diffUpdate) {
                Resource oldBundle = getBundle(bundle.getKey());
                if (oldBundle != null) {
                    List<ResourceFile> list = ResourceCleaner.InstanceHolder.getInstance().getResourcesFor(oldBundle.getBundleId());
                    if (list != null && !list.isEmpty()) {
                        for (int i = 0; i < list.size(); i ++) {
                            list.get(i).state = 1;
                        }
                        ResourceCleaner.InstanceHolder.getInstance().addResources(list);
                    }
                }
            }
        }
        // File bookkeeping runs only for a successful download whose result status is 1, and it
        // runs on the cleaner's thread.
        if (success && resultDTO != null && resultDTO.status == 1) {
            LogDispatcher.getInstance().write(bundleId+" bundle下载成功");
            ResourceCleaner.InstanceHolder.getInstance().post(new UpdateRunnable(this, bundleId));
        }
    }

    /**
     * The memory store must be filled before syncDownloads, which reads it. The list fetch then
     * runs on the task executor and replaces listStore's contents only for a non-empty result.
     */
    @Override
    public final void onLoaded(List<Resource> newOrUpdated) {
        LogDispatcher.getInstance().write("查询接口成功");
        if (memoryStore != null) {
            memoryStore.setBundles(newOrUpdated);
        }

        syncDownloads();

        BundleListFetchTask task =
                new BundleListFetchTask(new BundleInfoFetcher(),
                        new BundleInfoFetcher.BundleListCallback() {
                            @Override
                            public void onBundleList(List<ExpirableResource> list) {
                                if (list != null && list.size() != 0) {
                                    if (listStore != null) {
                                        listStore.setBundles(new ArrayList(list));
                                    }
                                }
                            }
                        });

        TaskExecutor.Holder.getInstance().execute(task);

    }

    /**
     * True only when listStore has the id, as its decimal string, and that copy is cached; false
     * while listStore is null.
     */
    public final boolean isInstalled(long _id) {
        if (listStore != null) {
            Resource bundle = listStore.getBundleById(String.valueOf(_id));
            if (bundle != null && bundle.isCached())
                return true;

        }
        return false;
    }

    public final Resource findBundle(String id) {
        if (listStore != null) {
            return listStore.getBundleById(id);
        }
        return null;
    }
}
