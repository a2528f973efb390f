/*
 * Runs downloads one at a time on a single worker thread. The worker takes queued tasks in the
 * order set by PriorityComparator. execute registers the caller's callback under the item's key
 * and skips the submit when that same item is already running. Otherwise it submits the item's
 * task, and submit passes through newTaskFor, which wraps each DownloadTask in a TaskFuture so the
 * comparator and beforeExecute can see it. Tasks are created with this executor as their callback,
 * so results return through onDownloadResult and fan out to the callbacks registered for that key.
 */
package com.ximalaya.offline.download;

import bundle.manager.DownloadCallback;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.RunnableFuture;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * 自定义线程池，借此管理下载任务。
 */
public final class DownloadExecutor extends ThreadPoolExecutor implements DownloadCallback {


    /**
     * The nested holder class creates the singleton the first time getInstance touches it, and
     * class initialization makes that creation happen only once.
     */
    static final class Holder {
        private final static DownloadExecutor INSTANCE = new DownloadExecutor();
    }

    public static DownloadExecutor getInstance() {
        return Holder.INSTANCE;
    }


    /**
     * 正在下载的任务
     */
    private TaskFuture currentTask;

    /**
     * 下载回调
     */
    private HashMap<String, Set<DownloadCallback>> callbacks = new HashMap<String, Set<DownloadCallback>>();

    /**
     * 构造自定义线程池，使用{@link PriorityBlockingQueue}优先级队列，
     */
    private DownloadExecutor() {
        // Core and maximum size are both 1, so downloads never overlap. The priority queue is
        // unbounded and 11 is only its starting capacity, so submits are never rejected for lack
        // of room.
        super(
                1,
                1,
                0L,
                TimeUnit.MILLISECONDS,
                new PriorityBlockingQueue<Runnable>(11, new PriorityComparator())
        );
    }

    @Override
    protected final void beforeExecute(Thread t, Runnable r) {
        super.beforeExecute(t, r);
        // The worker thread records the running TaskFuture here so that execute can compare a new
        // request against it.
        if (TaskFuture.class.isInstance(r)) {
            currentTask = (TaskFuture) r;
        } else {
            currentTask = null;
        }
    }

    @Override
    protected final void afterExecute(Runnable r, Throwable t) {
        // Cleared after every run, whatever the outcome, so a finished item no longer blocks a
        // resubmit of the same item.
        currentTask = null;
        super.afterExecute(r, t);
    }

    @Override
    protected final <T> RunnableFuture<T> newTaskFor(Callable<T> callable) {
        RunnableFuture<T> task = super.newTaskFor(callable);
        // Only DownloadTask callables get the TaskFuture wrapper. Other callables keep the plain
        // future, and the comparator sorts them ahead of every download.
        if (DownloadTask.class.isInstance(callable)) {
            task = new TaskFuture<T>(task, (DownloadTask) callable);
        }
        return task;
    }

    /**
     * Access to the callback map is guarded by this executor's monitor. A set is
     * used, so the same callback added twice runs once.
     */
    private synchronized void addCallback(Downloadable info, DownloadCallback callback) {
        if (info != null && callback != null) {
            String key = info.getKey();
            Set<DownloadCallback> taskCallbacks = callbacks.get(key);
            if (taskCallbacks == null) {
                taskCallbacks = new HashSet<DownloadCallback>();
                callbacks.put(key, taskCallbacks);
            }
            taskCallbacks.add(callback);
        }
    }

    /**
     * 统一下载入口，当前正在下载同一任务时不再重复提交
     */
    public final void execute(Downloadable info, DownloadCallback cb) {

        if (info == null) return;

        // 设置回调
        addCallback(info, cb);

        // 如果当前任务是即将要下载的任务，直接终止。
        TaskFuture current = currentTask;
        if (current != null) {
            // Only the running task is compared. A request that matches a task still waiting in
            // the queue is submitted again.
            if (info.equals(current.task.getInfo())) {
                return;
            }
        }
        // 去创建对应的下载任务，并放入队列
        submit(info.createTask(this));
    }

    /**
     * 回调分发
     */
    @Override
    public final void onDownloadResult(String key, boolean succeed, RewardDialog rewardDialog) {

        Set<DownloadCallback> taskCallbacks;
        synchronized (this) {
            // The whole set is removed under the lock and run outside it, so each callback fires
            // once per result. A later result for the same key reaches only the callbacks added
            // since then.
            taskCallbacks = callbacks.remove(key);
        }
        if (taskCallbacks != null && taskCallbacks.size() > 0) {
            for (DownloadCallback callback : taskCallbacks) {
                callback.onDownloadResult(key, succeed, rewardDialog);
            }
        }
    }
}
