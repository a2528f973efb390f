/*
 * Static facade of the offline resource module: URL lookup through ResourceInterceptor, background
 * initialization, preloading, installed-id listing and delete marking. init, preload and
 * markDeleted run their work on the shared TaskExecutor and do nothing when it is absent. doInit
 * sets up ResourceEnv from the config, moves old files once, resets the bundle stores, cleans and
 * fills the ResourceCleaner cache and then hands BundleManager an empty list. The volatile
 * initialized flag is set only at the very end of doInit, so listResourceIds returns null until
 * that whole sequence has finished.
 */
package offline.resource;

import bundle.manager.BundleManager;
import bundle.manager.BundleStore;
import intercept.ResourceInterceptor;
import offline.resource.log.Logger2;
import offline.bundle.BundleCallbackAdapter;
import offline.bundle.BundleLoadSession;
import offline.bundle.BundleTaskRegistry;
import resource.env.ResourceEnv;
import resource.model.Resource;
import resource.model.ResourceHandle;
import com.ximalaya.h5cache.util.DirectoryUtils;
import com.ximalaya.h5cache.util.PrefsUtil;
import executor.TaskExecutor;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class OfflineResourceManager {
    /**
     * Written on the executor thread and read by callers on any thread; volatile makes the final
     * write visible to them.
     */
    private static volatile boolean initialized;

    public static ResourceHandle getResource(String url) {
        return ResourceInterceptor.interceptInternal(url);
    }

    public static ResourceHandle getResourceWithParams(String url, Map<String, String> params) {
        return ResourceInterceptor.intercept(url);
    }

    /**
     * 预加载，已安装时直接通知成功，否则加入对应的加载任务
     */
    public static void preload(final long bundleIdentifier, final LoadCallback callback) {
        // With no executor nothing is scheduled and the callback is never invoked.
        TaskExecutor executor = TaskExecutor.Holder.getInstance();
        if (executor != null) {
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    BundleManager bundleManager = BundleManager.InstanceHolder.getInstance();
                    // When the bundle's record is gone or no longer ready by the time it is read,
                    // it is loaded like any bundle that is not installed.
                    if (bundleManager.isInstalled(bundleIdentifier)) {
                        // The store is keyed by the id as decimal text, for example bundle 42 is
                        // looked up as "42".
                        Resource resource = bundleManager.listStore.getBundleById(String.valueOf(bundleIdentifier));
                        if (resource != null && resource.isCached()) {
                            // The success report carries the stored resource's own id and no load
                            // is started.
                            callback.onSuccess(resource.getId());
                            return;
                        }
                    }
                    BundleTaskRegistry registry = BundleTaskRegistry.InstanceHolder.getInstance();
                    // Wraps the caller's LoadCallback so it can be registered as a session
                    // listener.
                    BundleCallbackAdapter adapter = new BundleCallbackAdapter(callback);
                    // Sessions are shared per bundle id: a second preload for a bundle already
                    // loading only adds its listener to the existing session instead of starting
                    // another.
                    BundleLoadSession session = registry.tasks.get(bundleIdentifier);
                    if (session == null) {
                        session = new BundleLoadSession(bundleIdentifier, registry);
                        registry.tasks.put(bundleIdentifier, session);
                    }
                    session.addListener(adapter);
                }
            });
        }
    }

    /**
     * Returns at once; the work runs later on the executor, and isInitialized() tells when it has
     * finished.
     */
    public static void init(final OfflineConfig resourceConfig) {
        Runnable initTask = new Runnable() {
            @Override
            public void run() {
                doInit(resourceConfig);
            }
        };
        TaskExecutor executor = TaskExecutor.Holder.getInstance();
        if (executor != null) {
            executor.execute(initTask);
        }
    }

    private static void doInit(OfflineConfig resourceConfig) {
        // Calls after a finished init stop here, so the config of a later call is ignored.
        if (initialized) {
            return;
        }

        // ResourceEnv must be set first: the directory lookups, LogDispatcher's debug check and
        // ResourceCleaner's constructor below all read it.
        ResourceEnv.init(resourceConfig);
        // Hands the host's logger from the config, possibly null, to the shared log holder.
        Logger2.Holder.getInstance().logSink = resourceConfig.logger;
        LogDispatcher.getInstance().write("初始化...");
        // 处理老的离线包文件
        if (!PrefsUtil.getBoolean("handler_old_data")) {
            LogDispatcher.getInstance().write("处理旧文件复制操作");
            long nowTime = System.currentTimeMillis();
            try {
                // Old location is under the external cache directory, new one under the internal
                // files directory, with the same relative folder name.
                final File oldResPath = new File(ResourceEnv.getApplication().getExternalCacheDir(), ResourceEnv.getOfflineResourceDir());
                final File newResPath = new File(ResourceEnv.getFilesDir(), ResourceEnv.getOfflineResourceDir());
                boolean result = false;
                if (oldResPath.exists()) {
                    File[] list = oldResPath.listFiles();
                    // A null listing, as for an unreadable path or a non-directory, is treated
                    // like an empty folder and skipped.
                    boolean isEmptyDir = list == null || list.length <= 0;
                    if (!isEmptyDir) {
                        // copy成功且删除旧的
                        boolean r;
                        try {
                            r = DirectoryUtils.copyDirectory(oldResPath, newResPath);
                        } catch (IOException e) {
                            e.printStackTrace();
                            r = false;
                        }
                        // Old files are deleted only after a successful copy, so a failed copy
                        // leaves the originals in place.
                        if (r) {
                            DirectoryUtils.deleteDirectory(oldResPath);
                        }
                    }
                }

                // Same move for the component folder, using its own result flag, which stays false
                // on IOException so nothing is deleted.
                File oldCompPath = new File(ResourceEnv.getApplication().getExternalCacheDir(), ResourceEnv.getOfflineCompDir());
                File newCompPath = new File(ResourceEnv.getFilesDir(), ResourceEnv.getOfflineCompDir());
                if (oldCompPath.exists()) {
                    String list[] = oldCompPath.list();
                    boolean isEmptyCompDir = list == null || list.length <= 0;
                    if (!isEmptyCompDir) {
                        try {
                            result = DirectoryUtils.copyDirectory(oldCompPath, newCompPath);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }

                        if (result) {
                            DirectoryUtils.deleteDirectory(oldCompPath);
                        }
                    }
                }
            } catch (Throwable t) {
                // Any throwable is swallowed so the rest of init still runs and the flag is still
                // saved.
                t.printStackTrace();
            }
            PrefsUtil.putBoolean("handler_old_data", true);
            // Elapsed time is logged in whole seconds by integer division, for example 2500 ms is
            // logged as 1? No: 2500 / 1000 is 2.
            LogDispatcher.getInstance().write("处理旧文件复制操作结束 总耗时：" + (System.currentTimeMillis() - nowTime) / 1000 + "秒");
        }

        BundleManager bundleManager = BundleManager.InstanceHolder.getInstance();

        //清除无用的bundle
        LogDispatcher.getInstance().write("清除无用bundle");
        // Both stores are reset before the cleaner and onLoaded run; a null store is skipped.
        BundleStore cacheStore = bundleManager.dbStore;
        if (cacheStore != null) {
            cacheStore.reset();
        }
        BundleStore bundleStore = bundleManager.listStore;
        if (bundleStore != null) {
            bundleStore.reset();
        }

        // clearDeleted removes the marked rows from the database before loadResources reads all
        // rows, so those entries never reach the in-memory cache.
        ResourceCleaner.InstanceHolder.getInstance().clearDeleted(); // 清理已经标记删除的
        ResourceCleaner.InstanceHolder.getInstance().trimToLimit(); // 清理超过100M的resource
        ResourceCleaner.InstanceHolder.getInstance().loadResources(); // 初始化缓存的Resource
        // No bundle list is queried in this SDK, so the manager gets an empty one: that starts
        // the status refresh of the installed components (checkStatusByIds).
        bundleManager.onLoaded(new ArrayList<Resource>());
        LogDispatcher.getInstance().write("初始化结束...");
        // Set last, so callers see true only after every step above has run.
        initialized = true;
    }

    public static boolean isInitialized() {
        return initialized;
    }

    /**
     * Answers straight from BundleManager and does not wait for init.
     */
    public static boolean hasResource(long bundleIdentifier) {
        return BundleManager.InstanceHolder.getInstance().isInstalled(bundleIdentifier);
    }

    // 返回已经安装的资源id，未初始化或没有资源时返回null
    public static List<Long> listResourceIds() {
        // Callers must null-check the result; an empty list is never returned.
        if (!isInitialized()) {
            return null;
        }
        List<Long> results = null;
        List<Resource> resources = BundleManager.InstanceHolder.getInstance().getAllBundles();
        if (resources != null && !resources.isEmpty()) {
            results = new ArrayList<>();
            for (Resource resource : resources) {
                // Ids keep the order getAllBundles returns them in.
                results.add(resource.getId());
            }
        }
        return results;
    }

    /**
     * 将资源标记为删除状态
     *
     * @param bundleIdentifier 资源id
     */
    public static void markDeleted(final long bundleIdentifier) {
        // Runs later on the executor; the id is looked up by its decimal text form, as in preload.
        TaskExecutor executor = TaskExecutor.Holder.getInstance();
        if (executor != null) {
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    BundleManager bundleManager = BundleManager.InstanceHolder.getInstance();
                    BundleStore bundleStore = bundleManager.listStore;
                    if (bundleStore != null) {
                        Resource resource = bundleStore.getBundleById(String.valueOf(bundleIdentifier));
                        // Unknown ids are ignored without any report.
                        if (resource != null) {
                            // Sets the status code this method uses to mark deletion, then saves
                            // the record back to the same list store.
                            resource.statusCode = 6;
                            bundleManager.listStore.save(resource);
                        }
                    }
                }
            });
        }
    }
}
