/*
 * Loads remote images into Drawables through an in-memory cache keyed by URL, and merges
 * concurrent loads of the same key into one network request. On a cache miss, a LoadTask is put in
 * pendingRequests and the request is sent, asynchronously from startLoad or synchronously from
 * loadSync; later loads of that key attach their container to the existing task. onLoadSuccess and
 * onLoadFailed move the task into readyRequests via scheduleDispatch. One delayed runnable on the
 * main looper then delivers every ready task in a batch, waking blocked loadSync callers and
 * invoking ImageCallbacks.
 */
package com.ximalaya.ting.android.adsdk.base.image;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.ImageView;

import androidx.annotation.MainThread;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;

import com.ximalaya.ting.android.adsdk.base.http.HttpClientProxy;
import com.ximalaya.ting.android.adsdk.base.image.CacheProvider;
import com.ximalaya.ting.android.adsdk.base.util.HashUtils;
import com.ximalaya.ting.android.adsdk.bridge.httpclient.IHttpClientCallbackOnThread;
import com.ximalaya.ting.android.adsdk.bridge.httpclient.XmHttpRequest;
import com.ximalaya.ting.android.adsdk.bridge.httpclient.XmHttpResponse;

import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public final class ImageLoader {
    /**
     * 默认延迟调度时间
     */
    private int delayMillis = 100;

    /**
     * As this loader calls it: onLoadSuccess on a cache hit and on a delivered result,
     * onLoadFailed right after a cache miss, and onLoadStart for an empty URL and for a failed
     * result.
     */
    public interface ImageCallback {
        void onLoadStart();


        /**
         * 加载成功
         *
         * @param container ImageContainer
         */
        void onLoadSuccess(ImageContainer container);

        void onLoadFailed();
    }

    /**
     * Keys are the values from keyOf, that is, the request URLs; the loader reads on every load
     * and writes only in onLoadSuccess.
     */
    public interface MemoryCache {
        /**
         * 根据key获取
         *
         * @param key 缓存key
         * @return Drawable
         */
        @Nullable
        Drawable get(String key);

        /**
         * 是否包含
         *
         * @param key 缓存key
         * @return 是否存在
         */
        boolean contains(String key);

        /**
         * 添加缓存
         *
         * @param key 缓存key
         * @param drawable drawable
         */
        void put(String key, Drawable drawable);
    }

    /**
     * INSTANCE is created once, when this holder class is first initialized by a call to
     * getInstance.
     */
    public static final class InstanceHolder {
        private static final ImageLoader INSTANCE = new ImageLoader();

        private InstanceHolder() {
        }

        public static ImageLoader getInstance() {
            return INSTANCE;
        }
    }

    /**
     * startLoad, loadSync and onLoadSuccess dereference this without a null check, so it must be
     * non-null whenever a load runs; setCache can replace it.
     */
    public MemoryCache cache = CacheProvider.getInstance();
    /**
     * Tasks whose network request is still in flight. An entry lives from the start of the request
     * until the first onLoadSuccess or onLoadFailed for its key removes it. It is a concurrent map
     * because worker-thread callbacks and caller threads both touch it.
     */
    final Map<String, LoadTask> pendingRequests = new ConcurrentHashMap<>();
    /**
     * Keys whose result is waiting for the next batched dispatch. Each entry is removed once its
     * result is delivered.
     */
    final Map<String, LoadTask> readyRequests = new ConcurrentHashMap<>();
    /**
     * Bound to the main looper, so every batched dispatch, and therefore every ImageCallback it
     * invokes, runs on the main thread.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Non-null while a dispatch is posted and not yet started. Results that arrive during that time join the posted
     * batch instead of posting another one.
     */
    Runnable pendingRunnable;

    /**
     * The key is the URL itself, so two loads of the same URL with different scale types share one
     * task and one cache entry.
     */
    private static String keyOf(String requestUrl) {
        return requestUrl;
    }


    /**
     * One fetch shared by all containers waiting on the same key. drawable and error are volatile
     * because a worker thread writes them in onLoadSuccess and onLoadFailed, while loadSync and
     * the dispatch read them on other threads. The copy-on-write list lets the dispatch iterate
     * while other threads add or remove containers.
     */
    static final class LoadTask {
        final List<ImageContainer> callbacks = new CopyOnWriteArrayList<>();
        private final XmHttpRequest request;
        volatile Drawable drawable;
        volatile Exception error;

        public LoadTask(XmHttpRequest request, ImageContainer callback) {
            this.request = request;
            callbacks.add(callback);
        }

        /**
         * 移除callback
         *
         * @param container container
         * @return true 全部移除
         */
        public final boolean removeCallback(ImageContainer container) {
            // ImageContainer does not override equals, so this removes by identity; the result is
            // true once the last container has left.
            callbacks.remove(container);
            return callbacks.size() == 0;
        }

        public final void addCallback(ImageContainer container) {
            callbacks.add(container);
        }
    }

    /**
     * 加载回调结果的容器
     */
    public final class ImageContainer {
        /**
         * 是否等待加载结果
         */
        boolean waiting;
        /**
         * Monitor shared by loadSync, which waits on it, and the dispatch, which takes it before
         * calling notifyAll.
         */
        final Object lock = new Object();
        /**
         * Filled by the constructor on a cache hit, by loadSync after a synchronous fetch or an
         * already-known result, and by the dispatch when the shared task succeeds.
         */
        public Drawable drawable;
        private final String requestUrl;
        private final String cacheKey;
        final ImageCallback callback;

        public ImageContainer(Drawable drawable, String requestUrl, String cacheKey, ImageCallback callback) {
            this.drawable = drawable;
            this.requestUrl = requestUrl;
            this.cacheKey = cacheKey;
            this.callback = callback;
        }

        private Drawable getDrawable() {
            return drawable;
        }

        private String getUrl() {
            return requestUrl;
        }

        /**
         * 取消请求
         */
        @MainThread
        private void cancelRequest() {
            // Containers built for cache hits and for loadSync have no callback, so they return
            // here and are never detached from a task.
            if (callback == null) {
                return;
            }
            // An in-flight key lives only in pendingRequests, and a finished but undelivered key
            // lives only in readyRequests, so both maps are checked. If the pending entry is
            // dropped, the request still completes, but onLoadSuccess then finds no task and only
            // fills the cache.
            LoadTask task = pendingRequests.get(cacheKey);
            if (task != null) {
                boolean totalRemoved = task.removeCallback(this);
                if (totalRemoved) {
                    pendingRequests.remove(cacheKey);
                }
            } else {
                // Removing an emptied entry here means a dispatch that has not yet reached this
                // key skips it.
                task = readyRequests.get(cacheKey);
                if (task != null) {
                    task.removeCallback(this);
                    boolean totalRemoved = task.callbacks.size() == 0;
                    if (totalRemoved) {
                        readyRequests.remove(cacheKey);
                    }
                }
            }
        }
    }

    private void setCache(MemoryCache cache) {
        this.cache = cache;
    }

    private static ImageLoader getInstance() {
        return InstanceHolder.getInstance();
    }

    /**
     * Disk entries are keyed by HashUtils.hashString of the URL. A null cache at either level
     * skips the removal, and an IOException is printed and swallowed.
     */
    private static void removeFromDiskCache(String url) {
        DiskImageCache diskCache = CacheProvider.getInstance().diskCache;
        if (diskCache != null) {
            DiskLruCache store = diskCache.diskCache;
            if (store != null) {
                try {
                    store.remove(HashUtils.hashString(url));
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }


    private boolean hasCache(String cacheKey) {
        return this.cache.contains(cacheKey);
    }

    @MainThread
    private boolean isInMemoryCache(String cacheKey) {
        return cache != null && cache.get(cacheKey) != null;
    }

    /**
     * Only reads the memory cache and starts no load; it returns false when cache is null or has
     * no drawable for the key.
     */
    public boolean hasCachedDrawable(String cacheKey) {
        ImageView.ScaleType scaleType = ImageView.ScaleType.CENTER_INSIDE;
        return cache != null && cache.get(cacheKey) != null;
    }

    /**
     * Asynchronous public entry point; the scale type is fixed to CENTER_INSIDE, and null is
     * returned for an empty URL.
     */
    public final ImageContainer load(String url, ImageCallback callback) {
        return loadImage(url, callback);
    }

    private void setDelay(int delay) {
        this.delayMillis = delay;
    }

    /**
     * Width and height stay 0, because BitmapRequest's only constructor sets them so.
     */
    private static XmHttpRequest createRequest(String url, ImageView.ScaleType scaleType, String cacheKey) {
        return new BitmapRequest(url, scaleType, Bitmap.Config.ARGB_8888, cacheKey);
    }

    /**
     * Blocks the calling thread, either for the network request or for up to 10 seconds while
     * joining another load. Because results are delivered on the main looper, a call from the main
     * thread that joins a task cannot be woken and waits out the full timeout. The returned
     * container's drawable is null on failure or timeout.
     */
    public final ImageContainer loadSync(String requestUrl, ImageView.ScaleType scaleType) {
        String cacheKey = keyOf(requestUrl);
        Drawable drawable = cache.get(cacheKey);
        if (drawable != null) {
            return new ImageContainer(drawable, requestUrl, null, null);
        }
        ImageContainer container = new ImageContainer(null, requestUrl, cacheKey, null);
        LoadTask task = pendingRequests.get(cacheKey);
        if (task == null) {
            task = readyRequests.get(cacheKey);
        }
        if (task != null) {
            // Adding the container and then reading the result, all under container.lock, covers
            // both timings. Either the result is already visible here, or the later dispatch finds
            // this container in callbacks and blocks on the same lock until wait() releases it
            // before notifying.
            synchronized (container.lock) {
                try {
                    container.waiting = true;
                    task.addCallback(container);
                    if (task.drawable != null || task.error != null) {
                        // The result is already known, so there is nothing to wait for.
                        container.drawable = task.drawable;
                        return container;
                    }
                    // Returns on notifyAll or on timeout, and also on a spurious wakeup; after a
                    // timeout the drawable stays null.
                    container.lock.wait(10 * 1000); // 10秒超时
                    return container;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return container;
            }
        }
        XmHttpRequest request = createRequest(requestUrl, scaleType, cacheKey);
        // Registering the task before sending the request lets concurrent loads of this key join
        // it instead of sending a second request.
        pendingRequests.put(cacheKey, new LoadTask(request, container));
        try {
            // Runs the request on the calling thread. Containers that joined meanwhile are served
            // by the dispatch that onLoadSuccess or onLoadFailed schedules.
            XmHttpResponse response = HttpClientProxy.getInstance().requestSync(request);
            Drawable decoded = null;
            try {
                if (response.isSuccessful()) {
                    decoded = ImageDecoder.decodeResponse(response);
                }
            } catch (Exception e) {
                e.printStackTrace();
                // decoded then stays null, so onLoadFailed is called again below; that second call
                // finds the task already removed and does nothing.
                onLoadFailed(cacheKey, e);
            }
            container.drawable = decoded;
            if (decoded != null) {
                onLoadSuccess(cacheKey, decoded);
            } else {
                onLoadFailed(cacheKey, new Exception("图片解析失败"));
            }
        } catch (Exception e) {
            e.printStackTrace();
            onLoadFailed(cacheKey, e);
        }
        return container;
    }


    /**
     * 加载图片
     *
     * @param requestUrl 图片地址
     * @param callback   回调
     * @return ImageContainer
     */
    private ImageContainer loadImage(final String requestUrl, final ImageCallback callback) {
        return startLoad(requestUrl, callback, ImageView.ScaleType.CENTER_INSIDE);
    }

    /**
     * On a cache hit, onLoadSuccess runs at once on the caller's thread with a container that has
     * no key or callback. On a miss, the returned container holds the callback and is delivered
     * later by the batched dispatch.
     */
    private ImageContainer startLoad(final String requestUrl, final ImageCallback callback, ImageView.ScaleType scaleType) {
        if (TextUtils.isEmpty(requestUrl)) {
            if (callback != null) {
                RuntimeException runtimeException = new RuntimeException("requestUrl 不能为null");
                callback.onLoadStart();
            }
            return null;
        }
        String cacheKey = keyOf(requestUrl);
        Drawable drawable = cache.get(cacheKey);
        if (drawable != null) {
            ImageContainer container = new ImageContainer(drawable, requestUrl, null, null);
            if (callback != null) {
                callback.onLoadSuccess(container);
            }
            return container;
        }
        ImageContainer container = new ImageContainer(null, requestUrl, cacheKey, callback);
        if (callback != null) {
            // The callers (ImageSourceImpl) take onLoadFailed as the start and onLoadStart as the
            // failure, as the empty-URL case above does.
            callback.onLoadFailed();
        }
        LoadTask task = pendingRequests.get(cacheKey);
        if (task == null) {
            task = readyRequests.get(cacheKey);
        }
        // onLoadSuccess fills the cache before moving a task, so unless the cache has dropped the
        // entry, a task found only in readyRequests has failed and is waiting to be dispatched.
        if (task != null) {
            task.addCallback(container);
            return container;
        }
        // 下载网络图片
        XmHttpRequest request = createRequest(requestUrl, scaleType, cacheKey);
        pendingRequests.put(cacheKey, new LoadTask(request, container));
        try {
            // The response is decoded inside the callback. A decode exception reports failure, and
            // the null drawable then reports failure a second time, which finds no pending task
            // and is ignored.
            HttpClientProxy.getInstance().requestAsync(request, new IHttpClientCallbackOnThread() {
                @Override
                public void onFailure(XmHttpRequest request, Exception e) {
                    onLoadFailed(cacheKey, e);
                }

                @Override
                public void onResponse(XmHttpResponse response) {
                    Drawable drawable = null;
                    try {
                        drawable = ImageDecoder.decodeResponse(response);
                    } catch (Exception e) {
                        e.printStackTrace();
                        onLoadFailed(cacheKey, e);
                    }
                    if (drawable != null) {
                        onLoadSuccess(cacheKey, drawable);
                    } else {
                        onLoadFailed(cacheKey, new RuntimeException("decode bitmap为null"));
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            onLoadFailed(cacheKey, e);
        }

        return container;
    }

    /**
     * Resource id 0 means none. Because this loader calls onLoadStart for an empty URL and for a
     * failed load, those are the cases that set the placeholder, and onLoadFailed leaves the view
     * unchanged.
     */
    private static ImageCallback createViewCallback(final ImageView imageView, final int errorResId,
                                                    final int placeholderResId) {
        return new ImageCallback() {
            @Override
            public void onLoadStart() {
                if (placeholderResId != 0) {
                    imageView.setImageResource(placeholderResId);
                }
            }

            @Override
            public void onLoadSuccess(ImageContainer container) {
                final Drawable drawable = container.drawable;
                if (drawable != null) {
                    imageView.setImageDrawable(drawable);
                } else if (errorResId != 0) {
                    imageView.setImageResource(errorResId);
                }
            }

            @Override
            public void onLoadFailed() {
            }
        };
    }

    /**
     * 当图片下载成功后调用这个方法
     *
     * @param cacheKey 缓存key，即{@link #keyOf(String)}的返回值。
     * @param drawable 下载的结果
     */
    @WorkerThread
    protected final void onLoadSuccess(String cacheKey, Drawable drawable) {
        // The drawable is cached even when no task remains, for example after every container was
        // cancelled, so the next load of this URL is a cache hit.
        cache.put(cacheKey, drawable);
        LoadTask task = pendingRequests.remove(cacheKey);
        if (task != null) {
            task.drawable = drawable;
            scheduleDispatch(cacheKey, task);
        }
    }

    /**
     * 当图片加载失败调用后这个方法
     *
     * @param cacheKey 原始请求URL
     */
    protected final void onLoadFailed(String cacheKey, Exception error) {
        // Nothing is cached on failure, so a later load of this URL sends a new request. Only the
        // first call per started request has any effect, because later calls find no pending task.
        LoadTask task = pendingRequests.remove(cacheKey);
        if (task != null) {
            task.error = error;
            scheduleDispatch(cacheKey, task);
        }
    }

    /**
     * 调度分发回调
     *
     * @param cacheKey 缓存key
     * @param task     加载结果回调
     */
    private synchronized void scheduleDispatch(String cacheKey, LoadTask task) {
        // Synchronized with the runnable's reset, so at most one dispatch is posted at a time.
        // With delayMillis 100: a result for A at t=0 posts the runnable, B at t=40 only joins
        // readyRequests, both are delivered near t=100, and a result at t=150 posts a new
        // runnable.
        readyRequests.put(cacheKey, task);
        if (pendingRunnable == null) {
            pendingRunnable = new Runnable() {
                @Override
                public void run() {
                    synchronized (ImageLoader.this) {
                        // The field is cleared before delivery starts, so results that arrive
                        // during this run post a fresh runnable rather than counting on this one.
                        pendingRunnable = null;
                    }
                    for (LoadTask task : readyRequests.values()) {
                        for (ImageContainer container : task.callbacks) {
                            synchronized (container.lock) {
                                // Only loadSync callers set waiting. They receive the drawable on
                                // success, or keep a null drawable on failure, and are woken.
                                if (container.waiting) {
                                    try {
                                        if (task.drawable != null) {
                                            container.drawable = task.drawable;
                                        }
                                        container.lock.notifyAll();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                            // 回调到主线程
                            if (container.callback != null) {
                                // A failed task has a null drawable, so its callbacks receive
                                // onLoadStart.
                                if (task.drawable != null) {
                                    container.drawable = task.drawable;
                                    container.callback.onLoadSuccess(container);
                                } else {
                                    container.callback.onLoadStart();
                                }
                            }
                        }
                        // Each task leaves the map once delivered; results added meanwhile stay
                        // for the next batch.
                        readyRequests.values().remove(task);
                    }
                }
            };
            // The runnable runs on the main thread after delayMillis and delivers every task that
            // is in readyRequests by then.
            mainHandler.postDelayed(pendingRunnable, delayMillis);
        }
    }
}
