/*
 * Keeps ad materials (videos, zip bundles, images) and landing-page offline components cached on
 * the device, along with the metadata needed to expire them. Downloads go through saveDownload
 * into a DiskLruCache that init opens asynchronously, and executeTask makes each task wait until
 * that open has been attempted. expireTimes maps each URL (zip URLs carry ZIP_SUFFIX) to its end
 * time, while preloadItems and landingPages hold the models. All three are written under the app's
 * files directory by debounced background save tasks. restoreState and loadLandingPages read them
 * back when the in-memory copies are empty. fetchPreloadConfig reports the current cache state
 * from buildStatsJson and passes the server's answer to preload and preloadLandingPages.
 */
package com.ximalaya.ting.android.adsdk.landingpage;

import android.widget.Toast;
import android.content.Context;
import android.os.Environment;
import android.os.Looper;
import android.text.TextUtils;

import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;

import com.ximalaya.ting.android.adsdk.base.http.ApiClient;
import com.ximalaya.ting.android.adsdk.base.http.ResponseCallback;
import com.ximalaya.ting.android.adsdk.base.log.Logger2;
import com.ximalaya.ting.android.adsdk.base.util.AdCommonUtils;
import com.ximalaya.ting.android.adsdk.base.util.DeviceUtils;
import com.ximalaya.ting.android.adsdk.base.util.FileUtils;
import com.ximalaya.ting.android.adsdk.base.util.HashUtils;
import com.ximalaya.ting.android.adsdk.base.util.NetworkType;
import com.ximalaya.ting.android.adsdk.bridge.importsdk.IOfflineResourceApi;
import com.ximalaya.ting.android.adsdk.bridge.importsdk.ImportSDKHelper;
import com.ximalaya.ting.android.adsdk.bridge.task.TaskManager;
import com.ximalaya.ting.android.adsdk.XmAdSdk;
import com.ximalaya.ting.android.adsdk.net.AdRequestManager;
import com.ximalaya.ting.android.adsdk.net.ApiUrls;
import com.ximalaya.ting.android.adsdk.preload.model.AdPreloadMaterialModel;
import com.ximalaya.ting.android.adsdk.preload.model.BasePreloadMaterialModel;
import com.ximalaya.ting.android.adsdk.preload.model.CachedMaterial;
import com.ximalaya.ting.android.adsdk.preload.model.CachedOfflineRes;
import com.ximalaya.ting.android.adsdk.preload.model.PreloadCacheState;
import com.ximalaya.ting.android.adsdk.preload.model.PreloadMaterialResponse;
import com.ximalaya.ting.android.adsdk.report.AdStatReporter;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.locks.ReentrantLock;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import static com.ximalaya.ting.android.adsdk.base.util.AdCommonUtils.isCollectionEmpty;
import static com.ximalaya.ting.android.adsdk.base.util.AdCommonUtils.isMapEmpty;
import static com.ximalaya.ting.android.adsdk.base.util.AdCommonUtils.jsonToObjects;
import static com.ximalaya.ting.android.adsdk.base.util.AdCommonUtils.toJsonArray;

public class PreloadAdManager implements TimeWindowChecker {

    /**
     * Name of the file under getFilesDir that holds the URL-to-expiry JSON object. getCacheFile
     * uses the same name for the disk-cache directory.
     */
    public static final String PRELOAD_PATH_FOR_AD = "preload_path_forad";
    /**
     * File under getFilesDir that holds the JSON array of AdPreloadMaterialModel written by
     * savePreloadItemsTask and read by restoreState.
     */
    public static final String PRELOAD_INFO_PATH_FOR_AD = "preload_info_path_forad";
    /**
     * File under getFilesDir that holds the JSON array of LandingPageResData written by
     * saveLandingPagesTask and read by loadLandingPages.
     */
    public static final String PRELOAD_INFO_PATH_FOR_LANDING_PAGE = "preload_info_path_for_landingpage";
    /**
     * Appended to zip URLs in expireTimes keys, so the expiry pass deletes their cached file by
     * path instead of going through the image source. It is stripped again before hashing.
     */
    public static final String ZIP_SUFFIX = "#zip";
    /**
     * 104,857,600 bytes. buildStatsJson reports it divided by 1024, which gives 102400 KB.
     */
    public static final int MAX_CACHE_SIZE = 100 * 1024 * 1024; // 100 MiB
    private static final AtomicInteger ID_COUNTER = new AtomicInteger(1);

    /**
     * Maps a URL (or zip URL + ZIP_SUFFIX) to its end time in epoch milliseconds. Entries older
     * than now are purged together with their data by removeExpiredEntries. Once the map holds
     * more than 500 entries, the next preload completion wipes everything through resetDiskCache.
     */
    private final Map<String, Long> expireTimes = new ConcurrentHashMap<>();
    /**
     * Holds the materials that are cached or still downloading. Iterators of the copy-on-write
     * list walk a snapshot, so preload can remove from it while looping without a
     * ConcurrentModificationException.
     */
    private final List<AdPreloadMaterialModel> preloadItems = new CopyOnWriteArrayList<>();
    /**
     * Stored landing pages, one per landingPageResId as kept by updateLandingPage, and persisted
     * by saveLandingPagesTask.
     */
    public final List<LandingPageResData> landingPages = new CopyOnWriteArrayList<>();

    /**
     * writeToCache checks this between chunks to abort a write, and preloadResources checks it to
     * skip scheduling downloads. preload clears it before queuing work.
     */
    private boolean downloadStopped = false;

    /**
     * Monitor that executeTask waits on until init has tried to open diskCache. It is
     * notified even when both open attempts fail.
     */
    final Object lock = new byte[0]; // 等待磁盘缓存初始化完成

    /**
     * Set once init's open attempts finish, whether or not they succeeded. Without it, executeTask
     * waiters would block forever when diskCache stays null.
     */
    private volatile boolean diskCacheInitDone = false;

    /**
     * Stays null until init's background open succeeds, and also if both attempts fail. Callers
     * check it for null before use.
     */
    @Nullable
    DiskLruCache diskCache;

    /**
     * Component ids downloaded by downloadLandingPage in this process. It is not persisted, and
     * getLandingPageStatus checks it before the stored landingPages.
     */
    public final Set<Long> downloadedCompIds = new HashSet<>();

    /**
     * Holder idiom: INSTANCE is built on the first getInstance call. Class initialization runs
     * once, so concurrent first calls all receive the same object.
     */
    private static final class SingletonHolder {
        private static final PreloadAdManager INSTANCE = new PreloadAdManager();

        private SingletonHolder() {
        }
    }

    public static PreloadAdManager getInstance() {
        return SingletonHolder.INSTANCE;
    }

    private PreloadAdManager() {
    }

    /**
     * Syncs expireTimes and preloadItems with disk. A collection that is empty is loaded from its
     * file and pruned before it is published, so expired files are deleted at startup. A
     * collection that is not empty is only pruned in memory. Both save tasks are then scheduled so
     * the pruning is written back.
     */
    private synchronized void restoreState(Context context) {
        if (isMapEmpty(expireTimes)) {
            String content = FileUtils.readFileToString(new File(context.getFilesDir(), PRELOAD_PATH_FOR_AD).getAbsolutePath());
            Map<String, Long> expire = null;
            if (!TextUtils.isEmpty(content)) {
                JSONObject jsonObject = null;
                try {
                    jsonObject = new JSONObject(content);
                    Iterator<String> keys = jsonObject.keys();
                    expire = new HashMap<>();
                    while (keys.hasNext()) {
                        String key = keys.next();
                        // optLong yields 0 for a missing or non-numeric value, so such an entry
                        // counts as expired at once in removeExpiredEntries.
                        long expireTime = jsonObject.optLong(key);
                        expire.put(key, expireTime);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            if (!isMapEmpty(expire)) {
                removeExpiredEntries(expire);
                expireTimes.putAll(expire);
            }
        } else {
            removeExpiredEntries(expireTimes);
        }

        if (isCollectionEmpty(preloadItems)) {
            String preloadItemStr = FileUtils.readFileToString(new File(context.getFilesDir(), PRELOAD_INFO_PATH_FOR_AD).getAbsolutePath());
            if (!TextUtils.isEmpty(preloadItemStr)) {
                try {
                    JSONArray jsonArray = new JSONArray(preloadItemStr);
                    List<AdPreloadMaterialModel> preloadItemList = new ArrayList<>();
                    for (int i = 0; i < jsonArray.length(); i++) {
                        AdPreloadMaterialModel preloadMaterialModel = new AdPreloadMaterialModel();
                        preloadMaterialModel.fromJSON(jsonArray.optJSONObject(i));
                        preloadItemList.add(preloadMaterialModel);
                    }
                    removeExpiredItems(preloadItemList);
                    preloadItems.addAll(preloadItemList);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else {
            removeExpiredItems(preloadItems);
        }

        scheduleSaves(false);
    }

    /**
     * Deletes each entry whose end time is before now, together with its data. Zip keys lose their
     * suffix and the file is deleted by path; other keys are deleted from the image source.
     * removeEntry then drops the bare URL's disk-cache entry. iterator.remove removes the entry
     * from the map being walked, which may be a freshly parsed local map rather than expireTimes.
     */
    private void removeExpiredEntries(Map<String, Long> expire) {
        Iterator<Map.Entry<String, Long>> iterator = expire.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, Long> entry = iterator.next();
            if (entry.getValue() < System.currentTimeMillis()) {
                String key = entry.getKey();
                Logger2.log("PreloadAdManager : 过期了 " + key);
                if (key != null && key.endsWith(ZIP_SUFFIX)) {
                    key = key.replace(ZIP_SUFFIX, "");
                    FileUtils.deleteFile(getCachedPath(key));
                } else if (XmAdSdk.getInstance().getImageSource() != null) {
                    XmAdSdk.getInstance().getImageSource().deleteDownloadImage(key);
                }
                removeEntry(key);
                iterator.remove();
            }
        }
    }

    private void clearDownloadStopped() {
        downloadStopped = false;
    }

    /**
     * Merges a new list of materials with the persisted ones and downloads them. An unfinished old
     * item that matches a new one by content replaces it in items, so its state carries over; an
     * unfinished old item with no match is dropped. Items are then sorted by priority and same-ad
     * stored entries are reconciled. Expired items only have their files deleted, and each
     * remaining item's resources are fetched. The caller's list is modified in place.
     */
    public final void preload(final List<AdPreloadMaterialModel> items, boolean keepOrder) {

        // A null or empty list does nothing and leaves downloadStopped unchanged.
        if (isCollectionEmpty(items)) return;

        getInstance().clearDownloadStopped();
        final Context appContext = XmAdSdk.getInstance().context;
        executeTask(new Runnable() {
            @Override public void run() {
                // The class-level lock keeps this from overlapping PreloadLandingPageTask.
                // restoreState additionally synchronizes on the instance.
                synchronized (PreloadAdManager.class) {
                    restoreState(appContext);
                    for (AdPreloadMaterialModel oldItem : preloadItems) {
                        if (!oldItem.allIsDownloaded) {
                            boolean containItem = false;
                            for (AdPreloadMaterialModel newItem : items) {
                                if (AdPreloadMaterialModel.isSameContent(newItem, oldItem)) {
                                    containItem = true;
                                    // The break right after changing items stops the for-each from
                                    // continuing over the modified list, which for an ArrayList
                                    // would throw ConcurrentModificationException.
                                    items.remove(newItem);
                                    items.add(oldItem);
                                    break;
                                }
                            }
                            if (!containItem) preloadItems.remove(oldItem);
                        }
                    }
                    try {
                        // Ascending priority: with priorities 3 and 1, the item with priority 1 is
                        // downloaded first.
                        Collections.sort(items, new Comparator<AdPreloadMaterialModel>() {
                            @Override
                            public int compare(AdPreloadMaterialModel o1, AdPreloadMaterialModel o2) {
                                return o1.priority - o2.priority;
                            }
                        });
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    Logger2.log("PreloadAdManager :  preload begin   " + items);
                    for (final AdPreloadMaterialModel itemPrepare : items) {
                        for (AdPreloadMaterialModel item : preloadItems) {
                            // The same ad is already stored and the incoming item is not an old
                            // preload. A version change deletes the stored files; the same version
                            // copies the new schedule, priority and URL lists into the stored
                            // item. Either way the stored item leaves preloadItems, and
                            // itemPrepare is added back when its downloads report.
                            if (item.adId == itemPrepare.adId && !itemPrepare.isOldPreload) {
                                if (item.version != itemPrepare.version) { // 表示为全新的预缓存  不管是否下载完毕
                                    deleteItemFiles(item);
                                } else {
                                    if (itemPrepare != null) {
                                        item.startAt = itemPrepare.startAt;
                                        item.endAt = itemPrepare.endAt;

                                        if (!itemPrepare.isOldPreload) {
                                            item.priority = itemPrepare.priority;
                                        }

                                        item.imgUrls = itemPrepare.imgUrls;
                                        item.zipUrls = itemPrepare.zipUrls;
                                        item.dynamicUrls = itemPrepare.dynamicUrls;
                                        item.videoUrls = itemPrepare.videoUrls;
                                    }
                                }
                                preloadItems.remove(item);
                            }
                        }
                        // An item whose end time has passed only has its files removed. It is
                        // neither downloaded nor added to preloadItems.
                        if (itemPrepare.endAt < System.currentTimeMillis()) { // 过期了 删除
                            deleteItemFiles(itemPrepare);
                            continue;
                        }
                        final List<String> img = itemPrepare.imgUrls;
                        final List<String> dynamics = itemPrepare.dynamicUrls;
                        // Runs once preloadResources finishes or returns early. Image and dynamic
                        // URLs get expiry entries unconditionally. Video and zip URLs get one only
                        // when they appear in data, meaning they were saved, and any missing one
                        // marks the item as not fully downloaded. Off Wi-Fi, data is empty, so an
                        // item with videos or zips stays allIsDownloaded=false and the next
                        // preload treats it as unfinished.
                        final DataListener listener = new DataListener() {
                            @Override
                            public void onParams(Map<String, String> data) {

                                if (!isCollectionEmpty(img)) {
                                    for (String url : img) {
                                        if (!TextUtils.isEmpty(url)) {
                                            expireTimes.put(url, itemPrepare.endAt);
                                        }
                                    }
                                }

                                if (!isCollectionEmpty(dynamics)) {
                                    for (String url : dynamics) {
                                        if (!TextUtils.isEmpty(url)) {
                                            expireTimes.put(url, itemPrepare.endAt);
                                        }
                                    }
                                }

                                boolean allIsDown = true;
                                if (!isCollectionEmpty(itemPrepare.videoUrls)) {
                                    for (String url : itemPrepare.videoUrls) {
                                        if (TextUtils.isEmpty(url)) continue;
                                        if (data.containsKey(url)) {
                                            expireTimes.put(url, itemPrepare.endAt);
                                        } else {
                                            allIsDown = false;
                                        }
                                    }
                                }

                                if (!isCollectionEmpty(itemPrepare.zipUrls)) {
                                    for (String url : itemPrepare.zipUrls) {
                                        if (TextUtils.isEmpty(url)) continue;
                                        if (data.containsKey(url)) {
                                            // Zip keys carry the suffix: a zip URL u is stored as
                                            // u + "#zip", so expiry deletes its file by path.
                                            expireTimes.put(url + ZIP_SUFFIX, itemPrepare.endAt);
                                        } else {
                                            allIsDown = false;
                                        }
                                    }
                                }

                                itemPrepare.allIsDownloaded = allIsDown;

                                if (!itemPrepare.isOldPreload) {
                                    preloadItems.add(itemPrepare);
                                }
                                try {
                                    // More than 500 tracked URLs triggers a full wipe of all three
                                    // lists and the cache directory, including the item just
                                    // added.
                                    if (expireTimes.size() > 500) {
                                        resetDiskCache();
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                // Debounced persist of both expireTimes and preloadItems.
                                scheduleSaves(false);
                            }
                        };
                        // imageOnly=false means videos, zips and dynamic images wait for Wi-Fi.
                        // The download set then runs inline unless this is the main looper thread.
                        preloadResources(img, dynamics, itemPrepare.videoUrls, itemPrepare.zipUrls, listener,
                                false, false);
                    }
                }
            }
        }, false, keepOrder);
    }

    /**
     * Forgets all in-memory tracking, deletes the entire disk cache and reopens an empty one at
     * cacheDirPath. Image-source copies are untouched, and callers catch the exceptions it throws.
     */
    private void resetDiskCache() throws Exception {
        preloadItems.clear();
        landingPages.clear();
        expireTimes.clear();
        if (diskCache != null) {
            diskCache.delete();
            diskCache = DiskLruCache.open(new File(cacheDirPath), PreloadAdManager.this);
        }
    }

    /**
     * Per-URL lock so that concurrent saveDownload calls for one URL download it once. A second
     * caller waits on the lock, then finds the cached entry in the re-check.
     */
    final Map<String, ReentrantLock> downloadLocks = new ConcurrentHashMap<>(); // 存一个文件下载一次

    /**
     * Downloads a URL into the disk cache unless an entry for its hash already exists, checking
     * both before and after taking the URL's lock. Throws when ApiClient has no httpClient or when
     * the download or write fails. The lock is released and its map entry removed in finally.
     */
    void saveDownload(String downloadUrl) throws Exception {
        Logger2.log("PreloadAdManager : saveDownload downloadUrl" + downloadUrl);
        ReentrantLock downloadLock = null;
        try {
            if (!hasCachedUseful(downloadUrl)) {
                if (downloadLocks.containsKey(downloadUrl)) {
                    downloadLock = downloadLocks.get(downloadUrl);
                    if (downloadLock != null) downloadLock.lock();
                } else {
                    downloadLock = new ReentrantLock();
                    downloadLocks.put(downloadUrl, downloadLock);
                    downloadLock.lock();
                }
                if (!hasCachedUseful(downloadUrl)) {
                    ApiClient apiClient = ApiClient.getInstance();
                    if (apiClient.httpClient == null) {
                        throw new RuntimeException("需要设置httpClient");
                    }
                    InputStream inputStream = apiClient.httpClient.download(downloadUrl);
                    writeToCache(downloadUrl, inputStream);
                }
            }
        } finally {
            if (downloadLock != null) {
                downloadLock.unlock();
                downloadLocks.remove(downloadUrl);
            }
        }
    }

    /**
     * True only when the disk cache has a path for the URL's hash. A null cache or any error
     * counts as not cached, which makes saveDownload download again.
     */
    private boolean hasCachedUseful(String downloadUrl) {
        try {
            String hash = toCacheKey(downloadUrl);
            if (diskCache != null && diskCache.getPath(hash) != null) {
                Logger2.log("PreloadAdManager : hasDownload " + downloadUrl);
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }


    /**
     * Builds the cache-state report that fetchPreloadConfig sends. It holds capacity and used size
     * in KB, up to 200 fully downloaded non-old materials (the count still covers all of them),
     * and the landing pages whose component id is in getCurrentComps. Persisted state is restored
     * first so a fresh process reports what is on disk. Returns null if serialization fails.
     */
    @WorkerThread
    public final synchronized String buildStatsJson() {
        Context context = XmAdSdk.getInstance().context;
        restoreState(context);
        loadLandingPages(context);
        PreloadCacheState preloadCacheState = new PreloadCacheState();
        // 容量
        preloadCacheState.cacheCapacity = MAX_CACHE_SIZE / 1024; // 转换为kb
        // 已经使用的容量
        if (diskCache != null) {
            // Integer division, so a 5,242,880-byte cache reports 5120 KB.
            preloadCacheState.cacheUsed = (int) (diskCache.size() / 1024); // 转换为kb
        }
        List<CachedMaterial> tempList = new ArrayList<>();
        // remove(null) drops only the first null, which is why the loop still skips nulls.
        preloadItems.remove(null);
        for (BasePreloadMaterialModel item : preloadItems) {
            if (item == null) continue;
            if (!item.isOldPreload && item.allIsDownloaded) {
                tempList.add(new CachedMaterial(item.adId, item.version));
            }
        }
        if (!isCollectionEmpty(tempList)) {
            // With 250 materials the report lists the first 200, and cachedMaterialCount is 250.
            if (tempList.size() > 200) {
                preloadCacheState.cachedMaterials = tempList.subList(0, 200);
            } else {
                preloadCacheState.cachedMaterials = tempList;
            }
            preloadCacheState.cachedMaterialCount = tempList.size();
        }

        List<Long> currentComps = ImportSDKHelper.getCurrentComps();
        List<CachedOfflineRes> cachedOfflineResList = new ArrayList<>();
        if (!isCollectionEmpty(currentComps)) {
            landingPages.remove(null);
            for (LandingPageResData landingPage : landingPages) {
                if (currentComps.contains(landingPage.landingPageResId)) {
                    cachedOfflineResList.add(new CachedOfflineRes(landingPage.adId, landingPage.landingPageResId));
                }
            }
            // Persists landingPages after the load and the null removal above.
            scheduleLandingPageSave();
        }
        preloadCacheState.cachedOfflineRes = cachedOfflineResList;

        String jsonStr;
        try {
            jsonStr = preloadCacheState.toJSON().toString();
            return jsonStr;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Fetches a landing page's offline component unless it is already usable. On success it
     * records the id in downloadedCompIds, reports 100 with preload=false and stores the item. On
     * error it reports the component's error code and stores nothing.
     */
    public final void downloadLandingPage(final LandingPageResData item) {
        if (item == null) return;
        if (ImportSDKHelper.isCompUsable(item.landingPageResId)) {
            return;
        }
        ImportSDKHelper.downloadComp(item.landingPageResId, new IOfflineResourceApi.ISyncListener() {
            @Override
            public void onSuccess(long resourceId) {
                downloadedCompIds.add(resourceId);
                Logger2.log("downloadLandingPageData  onSuccess  " + resourceId);
                reportResult(item.adId, item.landingPageResId, 100, false);
                updateLandingPage(item);
            }

            @Override
            public void onError(long resourceId, final int errorCode, final String message) {
                Logger2.log("downloadLandingPageData  onError  " + resourceId + "   " + errorCode + "    " + message);
                reportResult(item.adId, item.landingPageResId, errorCode, false);
            }
        });
    }

    /**
     * Upserts by landingPageResId. An existing entry with the same id is replaced and moved to the
     * end; otherwise the page is appended. A save is scheduled either way. Matching compares ids
     * only, so a page with the same id but a different adId still replaces the old one.
     */
    void updateLandingPage(LandingPageResData landingPage) {
        boolean found = false;
        for (LandingPageResData existing : landingPages) {
            if (existing.landingPageResId == landingPage.landingPageResId) {
                found = true;
                landingPages.remove(existing);
                landingPages.add(landingPage);
                break;
            }
        }
        if (!found) {
            landingPages.add(landingPage);
        }
        scheduleLandingPageSave();
    }

    // 返回落地页离线资源的状态码
    private int getLandingPageStatus(long compId) {
        // Checks in this order: an invalid id or unusable component gives 200, and an id
        // downloaded in this process gives 103. Next, a stored page gives 101 if it was preloaded
        // and 102 otherwise. No stored match gives 200. Landing pages are loaded from disk first
        // if that has not happened yet.
        if (compId <= 0) {
            return 200;
        }
        if (!ImportSDKHelper.isCompUsable(compId)) {
            return 200;
        }
        if (downloadedCompIds.contains(compId)) {
            return 103;
        }
        if (!landingPageLoaded) {
            loadLandingPages(XmAdSdk.getInstance().context);
        }
        for (LandingPageResData landingPage : landingPages) {
            if (landingPage.landingPageResId == compId) {
                if (landingPage.isPreload) {
                    return 101;
                }
                return 102;
            }
        }
        return 200;
    }

    /**
     * Collapses component error codes into report codes: -8, -3 and -2 become 201, -4 becomes 203
     * and -1 becomes 202. Anything else, positive codes included, becomes 200.
     */
    private static int mapErrorCode(int errorCode) {
        int code = 200;
        switch (errorCode) {
            case -8:
            case -3:
            case -2:
                code = 201;
                break;
            case -4:
                code = 203;
                break;
            case -1:
                code = 202;
                break;
            default:
                break;
        }
        return code;
    }

    /**
     * Success reports 100 as both the action type and the code. Any other code goes through
     * mapErrorCode for the action type while the raw code is kept: errorCode -4 reports action 203
     * with code -4. The last argument is 1 when preload is false and 0 when it is true.
     */
    static void reportResult(int adLocationId, long interactId, int code, boolean preload) {
        AdStatReporter reporter = AdStatReporter.Holder.getInstance();
        int actionType;
        if (code == 100) {
            actionType = 100;
        } else {
            actionType = mapErrorCode(code);
        }
        reporter.report(adLocationId, interactId, actionType, code, !preload ? 1 : 0);
    }

    /**
     * Downloads a set of URLs in the background and reports the saved ones through the callback.
     * Unlike DownloadSetTask, it never calls RedDoneListener. An empty set still calls back, with
     * an empty map, and the caller's set loses its failed URLs.
     */
    public final void downloadUrls(final Set<String> downloadUrls, final DataCallback callback) {
        if (isCollectionEmpty(downloadUrls)) {
            notifyCallback(callback, null);
            return;
        }
        postTask(new Runnable() {
            @Override public void run() {
                List<String> failedList = new ArrayList<>();
                for (String urlInner : downloadUrls) {
                    if (urlInner == null) continue;
                    try {
                        saveDownload(urlInner);
                    } catch (Exception e) {
                        failedList.add(urlInner);
                        e.printStackTrace();
                    }
                }
                downloadUrls.removeAll(failedList);
                notifyCallback(callback, downloadUrls);
            }
        }, true);
    }

    /**
     * Single-URL variant. On success it calls RedDoneListener and reports a one-entry map. A
     * failure in either saveDownload or onPreloaded reports an empty map instead.
     */
    private void downloadUrl(final String downloadUrl, final DataCallback callback) {
        if (TextUtils.isEmpty(downloadUrl)) {
            notifyCallback(callback, null);
            return;
        }
        postTask(new Runnable() {
            @Override public void run() {
                boolean failed = false;
                try {
                    saveDownload(downloadUrl);
                    RedDoneListener.onPreloaded(PreloadAdManager.getInstance(), downloadUrl);
                } catch (Exception e) {
                    failed = true;
                    e.printStackTrace();
                }
                final Set<String> deque = new HashSet<>();
                deque.add(downloadUrl);
                notifyCallback(callback, failed ? null : deque);
            }
        }, true);
    }


    /**
     * Follows restoreState's load-or-prune scheme for landingPages. The file is read only when the
     * list is empty; otherwise expired pages are pruned and their components deleted. It then
     * schedules a save and sets landingPageLoaded, so getLandingPageStatus does not load again.
     */
    public final synchronized void loadLandingPages(Context context) {
        if (isCollectionEmpty(landingPages)) {
            String preloadItemStr = FileUtils.readFileToString(new File(context.getFilesDir(), PRELOAD_INFO_PATH_FOR_LANDING_PAGE).getAbsolutePath());
            if (!TextUtils.isEmpty(preloadItemStr)) {
                try {
                    JSONArray jsonArray = new JSONArray(preloadItemStr);
                    List<LandingPageResData> landingPageList = jsonToObjects(jsonArray, LandingPageResData.class);
                    if (landingPageList != null) {
                        removeExpiredLandingPages(landingPageList);
                        landingPages.addAll(landingPageList);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else {
            // 删除过期了的
            removeExpiredLandingPages(landingPages);
        }

        Logger2.log("PreloadAdManager : landingPageInfo " + landingPages);
        scheduleLandingPageSave();
        landingPageLoaded = true;
    }

    /**
     * Removes pages whose endAt has passed, deleting each one's component inside the filter. Null
     * entries are kept.
     */
    private void removeExpiredLandingPages(List<LandingPageResData> landingPageList) {
        if (isCollectionEmpty(landingPageList)) return;

        removeMatching(landingPageList, new Filter<LandingPageResData>() {
            @Override public boolean accept(LandingPageResData it) {
                boolean expired = it != null && it.endAt < System.currentTimeMillis();
                if (expired) {
                    ImportSDKHelper.deleteComp(it.landingPageResId);
                }
                return expired;
            }
        });
    }

    /**
     * Dispatches on the list type, and the casts bind each call to a specific overload rather than
     * recursing. An ArrayList is filtered with its iterator's remove, and a CopyOnWriteArrayList
     * by value over a snapshot. Other list types are filtered through their iterator, except in
     * debug builds, where a toast is shown and nothing is removed.
     */
    private static <E> void removeMatching(List<E> list, Filter<? super E> filter) {
        if (list == null) return;
        if (list instanceof ArrayList) {
            removeMatching((ArrayList<E>) list, filter);
            return;
        }
        if (list instanceof CopyOnWriteArrayList) {
            removeMatching((CopyOnWriteArrayList<E>) list, filter);
            return;
        }
        if (XmAdSdk.getInstance().isDebug()) {
            Toast.makeText(XmAdSdk.getInstance().context, "暂不支持其他格式的list remove", Toast.LENGTH_SHORT).show();
            return;
        }
        Iterator<E> iterator = list.iterator();
        while (iterator.hasNext()) {
            if (filter.accept(iterator.next())) {
                iterator.remove();
            }
        }
    }

    private static <E> void removeMatching(ArrayList<E> list, Filter<? super E> filter) {
        if (list == null) return;
        Iterator<E> iterator = list.iterator();
        while (iterator.hasNext()) {
            if (filter.accept(iterator.next())) {
                iterator.remove();
            }
        }
    }

    /**
     * CopyOnWriteArrayList iterators do not support remove, so elements are removed by value while
     * the loop keeps walking its snapshot.
     */
    private static <E> void removeMatching(CopyOnWriteArrayList<E> list, Filter<? super E> filter) {
        if (list == null) return;
        for (E element : list) {
            if (filter.accept(element)) {
                list.remove(element);
            }
        }
    }


    /**
     * Iterates a copy so removal works for any list type. Each item whose endAt has passed is
     * removed and has its cached files deleted.
     */
    private void removeExpiredItems(List<AdPreloadMaterialModel> preloadItems) {
        if (isCollectionEmpty(preloadItems)) return;

        for (AdPreloadMaterialModel item : new ArrayList<>(preloadItems)) {
            if (item == null) continue;
            if (item.endAt < System.currentTimeMillis()) {
                preloadItems.remove(item);
                deleteItemFiles(item);
            }
        }
    }

    /**
     * Goes through executeTask, so it waits for init's disk-cache open like other tasks and runs
     * inline when called off the main looper.
     */
    private void preloadLandingPages(List<LandingPageResData> landingPageList) {
        if (isCollectionEmpty(landingPageList)) return;
        executeTask(new PreloadLandingPageTask(this, landingPageList), false, false);
    }

    /**
     * Acts only when the configured app id equals "0". On a normal TaskManager thread it builds
     * the stats JSON and requests the preload config. A response with ret 0 starts material and
     * landing-page preloading; failures are ignored.
     */
    public static void fetchPreloadConfig() {
        if ("0".equals(XmAdSdk.getInstance().config.getAppId())) {
            TaskManager.getInstance().runNormal(new Runnable() {
                @Override public void run() {
                    String jsonStr = getInstance().buildStatsJson();
                    ResponseCallback<PreloadMaterialResponse> callback = new ResponseCallback<PreloadMaterialResponse>() {
                        @Override
                        public void onSuccess(@Nullable final PreloadMaterialResponse response) {
                            if (response != null && response.ret == 0) {

                                if (!isCollectionEmpty(response.data)) {
                                    getInstance().preload(response.data, false);
                                }
                                if (!isCollectionEmpty(response.landingPageResDatas)) {
                                    getInstance().preloadLandingPages(response.landingPageResDatas);
                                }
                            }
                        }

                        @Override
                        public void onFailure(int statusCode, String response) {

                        }
                    };
                    AdRequestManager.requestPreload(jsonStr, callback);
                }
            });
        }
    }


    /**
     * Uses the external app files directory when external storage is mounted or not removable, and
     * the internal files directory otherwise. Either way the directory is named
     * PRELOAD_PATH_FOR_AD.
     */
    public static File getCacheFile(Context context) {
        File file;
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
                || !Environment.isExternalStorageRemovable()) {
            file = new File(context.getExternalFilesDir(null), PRELOAD_PATH_FOR_AD);
        } else {
            file = new File(context.getFilesDir(), PRELOAD_PATH_FOR_AD);
        }
        return file;
    }

    /**
     * Absolute cache directory path, set by init before the cache opens. getCachedPath and
     * resetDiskCache build paths from it.
     */
    public String cacheDirPath;

    /**
     * Set by loadLandingPages, so getLandingPageStatus loads from disk at most once.
     */
    public boolean landingPageLoaded;

    /**
     * Records the cache directory right away, then opens DiskLruCache on a max-priority thread
     * while holding lock, retrying once after 100 ms if the first open throws. Whatever the
     * outcome, it sets diskCacheInitDone and wakes the tasks blocked in executeTask. Work queued
     * through executeTask blocks until this has run.
     */
    public void init() {
        Context context = XmAdSdk.getInstance().context;
        try {
            final File file = getCacheFile(context);
            cacheDirPath = file.getAbsolutePath();
            TaskManager.getInstance().runMaxPriority(new Runnable() {
                @Override public void run() {
                    synchronized (lock) {
                        try {
                            diskCache = DiskLruCache.open(file, PreloadAdManager.this);
                        } catch (Exception e) {
                            e.printStackTrace();
                            try {
                                Thread.sleep(100);
                                diskCache = DiskLruCache.open(file, PreloadAdManager.this);
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }
                        diskCacheInitDone = true;
                        lock.notifyAll();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Drops each URL's expiry and disk-cache entry and schedules an expiry-only save. For zips it
     * also deletes the file at the path getCachedPath returns, with ".0" occurrences stripped.
     */
    private void removeEntries(List<String> urls, boolean hasDelZip) {
        if (isCollectionEmpty(urls)) return;
        for (String url : urls) {
            removeEntry(url);
        }
        scheduleSaves(true);

        if (hasDelZip) {
            for (String url : urls) {
                String comp = getCachedPath(url);
                if (!TextUtils.isEmpty(comp)) {
                    FileUtils.deleteFile(comp.replace(".0", ""));
                }
            }
        }
    }

    private void removeEntriesOnly(List<String> urls) {
        removeEntries(urls, false);
    }

    /**
     * Strips ZIP_SUFFIX, then removes the bare URL from expireTimes and its hashed key from the
     * disk cache. Empty URLs are ignored, and IO errors are only logged.
     */
    private synchronized void removeEntry(String url) {
        try {
            if (TextUtils.isEmpty(url)) return;
            if (url.endsWith(ZIP_SUFFIX)) {
                url = url.replace(ZIP_SUFFIX, "");
            }
            expireTimes.remove(url);
            if (diskCache != null) {
                String hash = toCacheKey(url);
                Logger2.log("PreloadAdManager : removePathKey " + url + "   " + hash);
                diskCache.remove(hash);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Streams the download in 8 KB chunks into an editor for the URL's hash. Returns without
     * writing when the stream or cache is null or edit returns null. Aborts and flushes when
     * downloadStopped turns true mid-stream. On any exception it aborts, flushes and rethrows.
     * Both streams are closed in finally.
     */
    private void writeToCache(String downloadUrl, InputStream inputStream) throws Exception {
        if (inputStream == null) return;
        if (diskCache == null) return;

        OutputStream outputStream = null;
        DiskLruCache.Editor editor = null;
        try {
            editor = diskCache.edit(toCacheKey(downloadUrl), -1);
            if (editor == null) return;

            outputStream = editor.newOutputStream(0);
            byte[] buffer = new byte[8192];
            int bytesRead;
            while ((bytesRead = inputStream.read(buffer)) != -1) {
                if (downloadStopped) {
                    editor.abort();
                    diskCache.flush();
                    return;
                }
                outputStream.write(buffer, 0, bytesRead);
            }

            if (editor.written) {
                editor.cache.completeEdit(editor, false);
                editor.cache.remove(editor.entry.key);
            } else {
                editor.cache.completeEdit(editor, true);
            }
            diskCache.flush();

        } catch (Exception e) {
            Logger2.log("PreloadAdManager saveToDiskLru error url = " + downloadUrl);
            if (editor != null) {
                editor.abort();
            }
            try {
                diskCache.flush();
            } catch (IOException e1) {
                e1.printStackTrace();
            }
            e.printStackTrace();
            throw e;
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Returns the cache's path for the URL's hash. When the cache is missing or has no path, it
     * returns cacheDirPath/<hash>.0. On error it returns a timestamp-named path under
     * cacheDirPath. Callers therefore get a path even for uncached URLs.
     */
    public String getCachedPath(String key) {
        try {
            String hashStr = toCacheKey(key);
            String path = null;
            if (diskCache != null) {
                path = diskCache.getPath(hashStr);
            }

            if (TextUtils.isEmpty(path)) {
                File file = new File(cacheDirPath, hashStr + ".0");
                return file.getAbsolutePath();
            }
            return path;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return new File(cacheDirPath, System.currentTimeMillis() + ".0").getAbsolutePath();
    }

    /**
     * Reorders preloadItems by ascending priority, then removes items from the end (largest
     * priority value) and deletes their files while the cache exceeds maxTrimSize, at most 11
     * items per call. Returns true only if the cache ends strictly below maxTrimSize; with no
     * items or no cache it returns false. A failed sort resets the whole cache.
     */
    @Override
    public final synchronized boolean onTrimSize(long size, long maxTrimSize) {
        Logger2.log("PreloadAdManager onTrimSize  size=" + size + "  max=" + maxTrimSize);

        if (!isCollectionEmpty(preloadItems)) {

            try {
                AdPreloadMaterialModel[] array = new AdPreloadMaterialModel[preloadItems.size()];
                // Sorts a fixed-size view of a snapshot, then replaces the list contents with
                // clear and addAll. Between those two calls, other threads see an empty list.
                List<AdPreloadMaterialModel> copy = Arrays.asList(preloadItems.toArray(array));
                Collections.sort(copy, new Comparator<AdPreloadMaterialModel>() {
                    @Override
                    public int compare(AdPreloadMaterialModel o1, AdPreloadMaterialModel o2) {
                        return o1.priority - o2.priority;
                    }
                }); // 优先级从小到大
                preloadItems.clear();
                preloadItems.addAll(copy);
            } catch (Exception e) {
                e.printStackTrace();
                try {
                    resetDiskCache();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }

            if (diskCache != null) {
                int time = 0;
                while (diskCache.size() > maxTrimSize && preloadItems.size() > 0) {
                    int last = preloadItems.size() - 1; // 删除最后一个
                    AdPreloadMaterialModel removeItem = preloadItems.remove(last);
                    Logger2.log("PreloadAdManager onTrimSize  remove " + removeItem);
                    deleteItemFiles(removeItem);
                    if (time >= 10) {
                        break;
                    }
                    time++;
                }
                scheduleSaves(false);
                return diskCache.size() < maxTrimSize;
            }
        }
        return false;
    }

    /**
     * Removes all four URL groups of the item from expireTimes and the disk cache. Image URLs are
     * also deleted from the image source, and only zip URLs get the extra file deletion in
     * removeEntries.
     */
    private void deleteItemFiles(AdPreloadMaterialModel preloadItem) {
        if (preloadItem != null) {

            final List<String> img = preloadItem.imgUrls;
            removeEntries(img, false);
            if (!isCollectionEmpty(img)) {
                for (String url : img) {
                    if (XmAdSdk.getInstance().getImageSource() != null) {
                        XmAdSdk.getInstance().getImageSource().deleteDownloadImage(url);
                    }
                }
            }

            removeEntries(preloadItem.dynamicUrls, false);
            removeEntries(preloadItem.zipUrls, true);
            removeEntries(preloadItem.videoUrls, false);
        }
    }

    /**
     * Debounces persistence: pending save tasks are removed and re-posted with a 100 ms delay, so
     * a burst of changes writes each file once. Passing true saves only expireTimes.
     */
    private void scheduleSaves(boolean onlySavePreloadMaterial) {
        TaskManager.getInstance().removeBackground(savePreloadExpireTask);
        TaskManager.getInstance().postBackgroundDelay(savePreloadExpireTask, 100);
        if (!onlySavePreloadMaterial) {
            TaskManager.getInstance().removeBackground(savePreloadItemsTask);
            TaskManager.getInstance().postBackgroundDelay(savePreloadItemsTask, 100);
        }
    }

    /**
     * Writes expireTimes as a JSON object mapping each URL to its end time, then flushes the disk
     * cache.
     */
    private final Runnable savePreloadExpireTask = new Runnable() {
        @Override
        public void run() {
            try {
                FileUtils.writeStringToFile(new JSONObject(expireTimes).toString(),
                        new File(XmAdSdk.getInstance().context.getFilesDir(), PRELOAD_PATH_FOR_AD).getAbsolutePath());
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                if (diskCache != null) {
                    diskCache.flush();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Serializes each preloadItems model with toJSON into one JSON array and overwrites
     * PRELOAD_INFO_PATH_FOR_AD.
     */
    private final Runnable savePreloadItemsTask = new Runnable() {
        @Override public void run() {
            try {
                Logger2.log("PreloadAdManager savePreloadMaterial");
                JSONArray jsonArray = new JSONArray();
                for (AdPreloadMaterialModel item : preloadItems) {
                    jsonArray.put(item.toJSON());
                }
                String jsonPreloadItemStr = jsonArray.toString();
                FileUtils.writeStringToFile(jsonPreloadItemStr,
                        new File(XmAdSdk.getInstance().context.getFilesDir(), PRELOAD_INFO_PATH_FOR_AD).getAbsolutePath());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Writes landingPages as a JSON array built by toJsonArray to
     * PRELOAD_INFO_PATH_FOR_LANDING_PAGE.
     */
    private final Runnable saveLandingPagesTask = new Runnable() {
        @Override public void run() {
            try {
                JSONArray jsonArray = toJsonArray(landingPages);
                String jsonStr = jsonArray != null ? jsonArray.toString() : null;
                FileUtils.writeStringToFile(jsonStr,
                        new File(XmAdSdk.getInstance().context.getFilesDir(), PRELOAD_INFO_PATH_FOR_LANDING_PAGE).getAbsolutePath());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    final void scheduleLandingPageSave() {
        TaskManager.getInstance().removeBackground(saveLandingPagesTask);
        TaskManager.getInstance().postBackgroundDelay(saveLandingPagesTask, 100);
    }


    /**
     * Maps each URL to getCachedPath and delivers the map; a null or empty set yields an empty
     * map. DataListener callbacks run synchronously on the calling thread, while other callbacks
     * are posted to the UI thread. A null callback gets nothing.
     */
    public final void notifyCallback(final DataCallback callback, final Set<String> urlSet) {
        if (callback == null) return;
        final Map<String, String> urlAndLocalPath = new HashMap<>();
        if (!isCollectionEmpty(urlSet)) {
            for (String urlInner : urlSet) {
                urlAndLocalPath.put(urlInner, getCachedPath(urlInner));
            }
        }
        if (callback instanceof DataListener) {
            ((DataListener) callback).onParams(urlAndLocalPath);
        } else {
            TaskManager.getInstance().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (callback != null) {
                        callback.onParams(urlAndLocalPath);
                    }
                }
            });
        }
    }


    /**
     * Wraps the task so it first waits on lock until init's cache open attempt is done, then runs
     * it, rethrowing exceptions only in debug builds. With keepOrder it is posted to TaskManager:
     * max priority when imageOnly, normal otherwise. Without keepOrder it is posted only when
     * called on the main looper; otherwise it runs inline and blocks the caller.
     */
    public final void executeTask(final Runnable runnable, final boolean imageOnly, boolean keepOrder) {
        Runnable runnableWithLock = new Runnable() {
            @Override public void run() {
                if (diskCache == null) { // 等待磁盘缓存初始化
                    synchronized (lock) {
                        // Re-checked under the lock: if init finished between the outer check and
                        // here, a wait would never be woken.
                        if (diskCache == null && !diskCacheInitDone) {
                            try {
                                lock.wait();
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
                try {
                    runnable.run();
                } catch (Exception e) {
                    e.printStackTrace();
                    if (XmAdSdk.getInstance().isDebug()) {
                        // This compiles because runnable.run() can only throw unchecked
                        // exceptions, so the precise rethrow is of a RuntimeException.
                        throw e;
                    }
                }
            }
        };

        if (keepOrder) {
            if (imageOnly) {
                TaskManager.getInstance().runMaxPriority(runnableWithLock);
            } else {
                TaskManager.getInstance().runNormal(runnableWithLock);
            }
        } else {
            if (Looper.getMainLooper() == Looper.myLooper()) {
                if (imageOnly) {
                    TaskManager.getInstance().runMaxPriority(runnableWithLock);
                } else {
                    TaskManager.getInstance().runNormal(runnableWithLock);
                }
            } else {
                runnableWithLock.run();
            }
        }
    }


    private void postTask(final Runnable runnable, final boolean imageOnly) {
        executeTask(runnable, imageOnly, false);
    }

    /**
     * Image URLs always go to the image source; dynamic URLs only on Wi-Fi or when imageOnly is
     * set. Video and zip URLs are merged into one set, so duplicates collapse, and saved by
     * DownloadSetTask. They are not saved off Wi-Fi unless imageOnly is set, nor when the set is
     * empty or downloadStopped is set. Each of those cases still calls back with an empty map so
     * the listener runs.
     */
    private void preloadResources(List<String> urls, List<String> dynamicUrls,
                                  List<String> videoUrls, List<String> zipUrls, final DataCallback callback,
                                  boolean imageOnly, boolean maxPriority) {
        Context context = XmAdSdk.getInstance().context;

        if (!isCollectionEmpty(urls)) {
            for (String url : urls) {
                XmAdSdk.getInstance().getImageSource().downloadImage(url, null, true);
            }
        }
        if (NetworkType.isWifi(context) || imageOnly) {
            if (!isCollectionEmpty(dynamicUrls)) {
                for (String url : dynamicUrls) {
                    XmAdSdk.getInstance().getImageSource().downloadImage(url, null, true);
                }
            }
        }

        final Set<String> downloadUrls = new HashSet<>();
        if (!isCollectionEmpty(videoUrls)) {
            downloadUrls.addAll(videoUrls);
        }
        if (!isCollectionEmpty(zipUrls)) {
            downloadUrls.addAll(zipUrls);
        }
        if (!NetworkType.isWifi(context) && !imageOnly) {
            notifyCallback(callback, null);
            return;
        }

        if (isCollectionEmpty(downloadUrls)) {
            notifyCallback(callback, null);
            return;
        }
        if (downloadStopped) {
            notifyCallback(callback, null);
            return;
        }

        executeTask(new DownloadSetTask(this, downloadUrls, zipUrls, callback), maxPriority, false);
    }

    private static void doNothing() {
    }

    /**
     * Disk-cache key for a URL. hasCachedUseful, writeToCache, removeEntry and getCachedPath all
     * use it, so one URL always maps to one entry.
     */
    private static String toCacheKey(String url) {
        return HashUtils.hashString(url);
    }

    /**
     * Predicate for removeMatching; returning true removes the element.
     */
    public interface Filter<T> {
        boolean accept(T t);
    }


}
