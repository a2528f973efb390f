/*
 * Decides whether a requested URL can be served from the offline cache and, if so, opens the
 * cached file. The URL is looked up in the cleaner's resource map, filtered by the intercept rule
 * and the owning bundle's enabled flag, and checked against the local file. Hits and most misses
 * go to the APM reporter, and a missing file is queued for download again. Any failed check leaves
 * the resource null, which falls through to the miss log and a null result.
 */
package intercept;

import android.annotation.TargetApi;
import android.os.Build;
import android.text.TextUtils;

import com.ximalaya.offline.download.DownloadExecutor;
import com.ximalaya.h5cache.util.CacheFileUtils;
import com.ximalaya.h5cache.util.Log2;
import offline.resource.ResourceCleaner;
import offline.resource.ResourceResetCallback;
import offline.resource.ResourceUpdateTask;
import offline.resource.OfflineResourceManager;
import offline.resource.LogDispatcher;
import offline.resource.UrlInterceptor;
import apm.resource.ApmResourceReporter;
import apm.resource.HitReportTask;
import bundle.manager.BundleManager;
import resource.env.ResourceEnv;
import resource.model.Resource;
import resource.model.ResourceFile;
import resource.model.ResourceHandle;

import java.io.File;
import java.io.FileInputStream;

public class ResourceInterceptor {

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public static ResourceHandle intercept(final String url) {
        if (!TextUtils.isEmpty(url)) {
            return interceptInternal(url);
        }
        return null;
    }

    public static ResourceHandle interceptInternal(String url) {
        // Any exception, including one from opening the stream, is printed and becomes a null
        // result, so callers see a miss.
        try {
            if (!TextUtils.isEmpty(url)) {
                if (!OfflineResourceManager.isInitialized()) {
                    ApmResourceReporter.getInstance().reportMiss(4, url);
                } else {
                    final LogDispatcher logger = LogDispatcher.getInstance();
                    logger.write("开始拦截：" + url);
                    // The rule is null only when the environment was never initialized, because
                    // init always installs a delegating rule.
                    UrlInterceptor rule = ResourceEnv.getInterceptRule();
                    ResourceFile resource = null;
                    if (rule != null) {
                        ResourceCleaner cleaner = ResourceCleaner.InstanceHolder.getInstance();
                        // 增量更新的文件不需要命中规则
                        resource = cleaner.resourceMap.get(url);
                        if (resource == null) {
                            ApmResourceReporter.getInstance().reportMiss(1, url);
                        } else {
                            // Files of incremental bundles bypass the rule. Other files need the
                            // rule to accept the URL, which it always does when no rule was
                            // configured.
                            if (resource.diffFile || rule.shouldIntercept(url)) {
                                Resource bundle = null;
                                if (resource.diffFile) {
                                    bundle = BundleManager.InstanceHolder.getInstance().findBundle(resource.parent.getKey());
                                } else {
                                    bundle = BundleManager.InstanceHolder.getInstance().getBundle(resource.parent.getKey());
                                }
                                // The update task is posted for every matched file before the
                                // bundle check, so it runs even if the bundle is missing or
                                // disabled.
                                ResourceCleaner.post(new ResourceUpdateTask(cleaner, resource));
                                if (bundle == null || !bundle.enabled) {
                                    resource = null;
                                } else {
                                    // A null cached path, which the directory checks return for
                                    // escaping paths, also counts as absent.
                                    boolean exists = false;
                                    String cachedPath = resource.getCachedPath();
                                    if (!(TextUtils.isEmpty(cachedPath) || !(new File(cachedPath).exists()))) {
                                        exists = true;
                                    }
                                    if (exists) {
                                        ApmResourceReporter reporter = ApmResourceReporter.getInstance();
                                        reporter.handler.post(new HitReportTask(reporter, url, bundle.getBundleName()));
                                    } else {
                                        ApmResourceReporter.getInstance().reportMiss(2, url);
                                        // 本地文件不存在,重新下载
                                        DownloadExecutor.getInstance().execute(resource,
                                                new ResourceResetCallback(cleaner, resource));
                                        resource = null;
                                    }
                                }

                            } else {
                                resource = null;
                            }
                        }
                    }
                    if (resource != null && !TextUtils.isEmpty(resource.mimeType)) {
                        File cacheFile = null;
                        String filePath = resource.getCachedPath();
                        if (!TextUtils.isEmpty(filePath)) {
                            File file = new File(filePath);
                            // The file is checked again because it may be gone since the first
                            // check, and a directory at the path is rejected.
                            if (file.exists() && file.isFile()) {
                                cacheFile = file;// 资源完整,则使用本地资源
                                // With debug images enabled, image files are replaced by a debug
                                // image derived from the cached file when one exists.
                                if (ResourceEnv.isDebugImageEnabled() && CacheFileUtils.isImageFile(resource.filePath)) {
                                    File img = new File(filePath);
                                    File tmpCacheFile = CacheFileUtils.getDebugImageFile(img);
                                    if (tmpCacheFile != null && tmpCacheFile.exists()) {
                                        cacheFile = tmpCacheFile;
                                    }
                                }
                            }
                        }
                        if (cacheFile != null && cacheFile.exists()) {
                            logger.write(url + " 拦截成功,本地文件：" + cacheFile.getAbsolutePath());
                            // The open stream is handed to the caller inside the handle and is not
                            // closed here, and the encoding is always given as UTF-8.
                            return new ResourceHandle(resource.mimeType, "UTF-8", new FileInputStream(cacheFile));
                        }
                        Log2.log("intercept failed!, file is not exist");
                    }
                }
            }
            LogDispatcher logger = LogDispatcher.getInstance();
            logger.write("未命中拦截：" + url);
            return null;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
