/*
 * Manages the cached resource files of the offline module: an in-memory map from URL to the newest
 * ResourceFile, plus a ResourceDao holding every record. loadResources and addResources fill the
 * map, keeping per URL the entry with the largest updateTime, and addResources also inserts into
 * the database; removeResource drops a package's files from both. clearDeleted deletes files of
 * records marked deleted along with their rows, and trimToLimit deletes cached files in halves
 * until what is left fits 100 MiB. The single instance is built on first use of the holder and
 * needs ResourceEnv's application already set.
 */
package offline.resource;

import android.text.TextUtils;

import com.ximalaya.h5cache.db.ResourceDao;
import com.ximalaya.h5cache.util.DirectoryUtils;
import executor.TaskExecutor;
import resource.env.ResourceEnv;
import resource.model.Resource;
import resource.model.ResourceFile;

import java.io.File;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class ResourceCleaner {
    public static final class InstanceHolder {

        private static final ResourceCleaner INSTANCE = new ResourceCleaner();

        public static ResourceCleaner getInstance() {
            return INSTANCE;
        }
    }

    /**
     * Maps url to the latest-updateTime ResourceFile seen for it.
     */
    public Map<String, ResourceFile> resourceMap;
    public ResourceDao resourceStore;

    private ResourceCleaner() {
        // ConcurrentHashMap lets removeResource delete entries while it iterates, without a
        // ConcurrentModificationException.
        this.resourceMap = new ConcurrentHashMap<>();
        this.resourceStore = new ResourceDao(ResourceEnv.getApplication());
    }

    // 从数据库加载资源到缓存
    public final void loadResources() {
        // The query result must be non-null, since isEmpty is called on it directly.
        List<ResourceFile> resources = this.resourceStore.queryAll();
        if (!resources.isEmpty()) {
            for (ResourceFile elm : resources) {
                if (elm != null && !TextUtils.isEmpty(elm.url)) {
                    String key = elm.url;
                    // Entries with a null or empty url are skipped; several rows for one url are
                    // settled by putResource.
                    this.putResource(elm, key, this.resourceMap.get(key));
                }
            }
        }
    }

    public final void addResources(List<ResourceFile> elements) {
        if (elements != null && !elements.isEmpty()) {
            for (ResourceFile elm : elements) {
                if (elm != null && !TextUtils.isEmpty(elm.url)) {
                    String key = elm.url;
                    putResource(elm, key, resourceMap.get(key));
                }
            }

            // The whole list goes to the database, including null or url-less entries the map
            // skipped.
            resourceStore.insertAll(elements);
        }
    }

    /**
     * Answers from the database, not from the in-memory map.
     */
    public final boolean hasResource(String url) {
        return this.resourceStore.contains(url);
    }

    /**
     * Forgets every file of the package with this key, in memory and in the database.
     */
    public final boolean removeResource(String bundleKey) {
        // Matches each file by its parent package key; files with no parent stay in the map.
        for (Map.Entry<String, ResourceFile> e : resourceMap.entrySet()) {
            Resource parent = e.getValue().parent;
            if (parent != null && TextUtils.equals(parent.getKey(), bundleKey)) {
                resourceMap.remove(e.getKey());
            }
        }
        // Rows are looked up by the same key and deleted; the method returns true in every case.
        resourceStore.deleteAll(resourceStore.query(bundleKey));
        return true;
    }

    public final List<ResourceFile> getResourcesFor(String bundleKey) {
        return this.resourceStore.query(bundleKey);
    }

    // 清理标记已经删除的
    public final void clearDeleted() {
        LogDispatcher.getInstance().write("清除上次被标记为删除的resource");
        // queryDeleted must return a non-null list.
        List<ResourceFile> resources = this.resourceStore.queryDeleted();
        if (!resources.isEmpty()) {
            for (ResourceFile elm : resources) {
                if (elm != null) {
                    LogDispatcher.getInstance().write("查找到无用文件：" + elm.url);
                    String cachedPath = elm.getCachedPath();
                    if (!TextUtils.isEmpty(cachedPath)) {
                        File file = new File(cachedPath);
                        // Files already missing are skipped, but their rows are still removed
                        // below.
                        if (file.exists()) {
                            LogDispatcher.getInstance().write("清除无用文件：" + elm.url);
                            file.delete();
                        }
                    }
                }
            }
        }

        // Every marked row is removed after the loop, whatever happened to its file.
        this.resourceStore.deleteAll(resources);
        LogDispatcher.getInstance().write("清除无用文件完成。");
    }

    // 限制资源总大小：超过100M时分批删除前一半，直到剩余部分不超过100M
    public final void trimToLimit() {
        LogDispatcher.getInstance().write(String.format("开始清除文件大于%.2fM的resource资源", 100.0D));
        // Files are removed from the front of this list, so the order queryCached returns decides
        // which go first.
        List<ResourceFile> elements = this.resourceStore.queryCached();
        if (!elements.isEmpty()) {
            int nElements = elements.size();
            long totalSize = totalSize(elements, 0, nElements);
            LogDispatcher.getInstance().write("当前现有resource资源大小 byte:" + totalSize);
            // 104857600 bytes is 100 MiB (100 × 1024 × 1024), the limit named in the log line
            // above.
            if (totalSize > 104857600L) {
                int fromIndex = 0;

                while (true) {
                    // Each round takes half of what remains, rounded up. Example: 10 files from
                    // index 0 gives toIndex 5; if the last 5 still exceed the limit, fromIndex 5
                    // gives ceil(7.5) = 8, then 9, then 10.
                    int toIndex = (int) Math.min(Math.ceil((double) fromIndex + (double) (nElements - fromIndex) / 2.0D), (double) nElements);

                    for (; fromIndex < toIndex; ++fromIndex) {
                        ResourceFile element = elements.get(fromIndex);
                        if (element != null) {
                            LogDispatcher.getInstance().write("清除resource资源：name:" + element.url);

                            String cachedPath = element.getCachedPath();
                            if (!TextUtils.isEmpty(cachedPath)) {
                                File file = new File(cachedPath);
                                if (file.exists()) {
                                    // Only the file on disk is deleted here; its database row is
                                    // not touched.
                                    DirectoryUtils.deleteFile(file);
                                }
                            }
                        }
                    }

                    // Only the untouched tail is measured, so deleted files no longer count; when
                    // toIndex reaches nElements the tail is empty, its size is 0 and the loop
                    // ends.
                    if (totalSize(elements, toIndex, nElements) <= 104857600L) {
                        return;
                    }
                    fromIndex = toIndex;
                }
            }
        }
    }

    /**
     * Sums on-disk lengths for indexes in [fromIndex, toIndex); null entries, empty paths, missing
     * files and directories add 0.
     */
    private static long totalSize(List<ResourceFile> elements, int fromIndex, int toIndex) {
        long summ = 0L;
        if (elements != null && !elements.isEmpty()) {
            for (int i = fromIndex; i < toIndex; ++i) {
                ResourceFile element = elements.get(i);
                if (element != null && !TextUtils.isEmpty(element.getCachedPath())) {
                    String cachedPath = element.getCachedPath();
                    File file = new File(cachedPath);
                    if (file.exists() && file.isFile()) {
                        summ += file.length();
                    }
                }
            }
        }

        return summ;
    }

    /**
     * The first entry for a key always wins. After that it is replaced only by a strictly larger
     * updateTime.
     */
    private void putResource(ResourceFile newValue, String key, ResourceFile oldValue) {
        if (oldValue == null) {
            this.resourceMap.put(key, newValue);
        } else {
            // Example: stored updateTime 100 and new 100 keeps the stored entry; new 101 replaces
            // it.
            if (newValue.updateTime > oldValue.updateTime) {
                this.resourceMap.put(key, newValue);
            }
        }
    }

    /**
     * Runs the task on the shared executor, or drops it when none exists.
     */
    public static void post(Runnable runnable) {
        TaskExecutor executor = TaskExecutor.Holder.getInstance();
        if (executor != null) {
            executor.execute(runnable);
        }
    }

}
