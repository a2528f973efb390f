/*
 * Keeps one process-wide table of download tasks keyed by task name, and passes their status on to
 * registered listeners. The start, continue, pause and delete calls create or look up a
 * DownloadTask in that table, set its running flag and state, and hand it to TaskManager's
 * runNormal. The MSG_* codes serve both as task states and as the message codes the handler
 * switches on. Each new task is built with its own DownloadHandler, whose handleMessage turns
 * message codes into listener callbacks and ignores messages for tasks no longer in the table. All
 * notify methods share one copy-on-write listener list.
 */
package com.ximalaya.ting.android.adsdk.base.download;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import androidx.annotation.NonNull;

import com.ximalaya.ting.android.adsdk.base.log.Logger2;
import com.ximalaya.ting.android.adsdk.bridge.inner.download.IDownloadEngine;
import com.ximalaya.ting.android.adsdk.bridge.inner.download.IDownloadStatusListener;
import com.ximalaya.ting.android.adsdk.bridge.task.TaskManager;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 下载引擎管理，单例
 */
public final class DownloadEngineManager implements IDownloadEngine
{

    /**
     * 下载成功消息
     */
    public static final int MSG_SUCCESS = 1001;
    /**
     * 下载失败消息
     */
    public static final int MSG_ERROR = 1002;
    /**
     * 下载开始
     */
    public static final int MSG_START = 1003;
    /**
     * 下载进度
     */
    public static final int MSG_PROGRESS = 1004;
    /**
     * 下载严重失败消息
     */
    public static final int MSG_FATAL_ERROR = 1005;
    /**
     * 暂停
     */
    public static final int MSG_PAUSE = 1006;
    /**
     * 移除
     */
    public static final int MSG_REMOVE = 1007;
    private static final String TAG = "DownloadEngineManager";


    /**
     * 上下文
     */
    private Context context;
    /**
     * 下载任务map集合
     */
    private Map<String, DownloadTask> tasks;
    /**
     * 下载状态的监听
     */
    private List<IDownloadStatusListener> listeners;

    /**
     * 生成{@link File}下载对象，该文件拼接".temp"后缀
     *
     * @param dir      目录
     * @param fileName 文件名
     * @return 返回该下载对象的文件
     */
    final private static File tempFile(String dir, String fileName)
    {
        // For dir "/d" and fileName "a.apk" this gives /d/a.apk.temp; deleteDownload builds the
        // name from the task's path and name.
        return new File(dir, fileName + ".temp");
    }

    /**
     * 如果当前正在下载，就不要再去重新下它了
     */
    private static boolean isDownloading(DownloadTask task)
    {
        // Only MSG_START and MSG_PROGRESS count as downloading, so a task left in MSG_PAUSE,
        // MSG_ERROR or MSG_FATAL_ERROR is accepted again by the start methods.
        return task.state == MSG_START || task.state == MSG_PROGRESS;
    }

    /**
     * 初始化
     *
     * @param context 上下文
     */
    @Override
    public final void init(Context context)
    {
        // A null context is ignored, and any context stored earlier stays in place.
        if (context == null) {
            return;
        }
        // Keeping the application context means this singleton does not hold a shorter-lived
        // context such as an activity.
        this.context = context.getApplicationContext();
    }

    /**
     * 开始下载
     *
     * @param context  上下文
     * @param url      下载地址
     * @param taskName 下载的任务名
     */
    @Override
    public final void startDownload(Context context,
                                    String url,
                                    String taskName)
    {
        // Tasks are keyed by taskName alone, and the url is only read when a task is built, so a
        // second call under the same name reuses the first url.
        if (!tasks.containsKey(taskName)) {
            // DownloadHandler is built with Handler's no-argument constructor, which binds it to
            // the calling thread's Looper. This call therefore needs a thread that has a Looper,
            // and the listener callbacks later run on that thread.
            DownloadTask task = new DownloadTask(context, url, new DownloadHandler(taskName));
            task.running = true;
            task.state = MSG_START;
            tasks.put(taskName, task);
        } else {
            final DownloadTask task = tasks.get(taskName);
            // A known task that is not downloading is revived in place. It keeps its object, url
            // and downloadedSize and is marked MSG_PROGRESS instead of MSG_START, e.g. a task
            // paused at MSG_PAUSE is submitted again as MSG_PROGRESS.
            if (isDownloading(task)) {
                return;
            }
            task.running = true;
            task.state = MSG_PROGRESS;
        }
        // The same task object is submitted again whether new or reused, unless it is still
        // downloading; the running flag set above is what a paused task checks to go on.
        TaskManager.getInstance().runNormal(tasks.get(taskName));
    }

    /**
     * 开始下载
     *
     * @param context  下载的上下文
     * @param url      下载的地址
     * @param taskName 任务名
     * @param path     文件路径
     */
    @Override
    public final void startDownloadWithPath(Context context,
                                            String url,
                                            String taskName,
                                            String path)
    {
        // Like startDownload, a new task here starts in MSG_START and a running one is not submitted again.
        if (!tasks.containsKey(taskName)) {
            DownloadTask task = new DownloadTask(context, url, new DownloadHandler(taskName));
            // The same path field is used by deleteDownload both as a file to delete and as the
            // directory of the .temp file.
            task.path = path;
            task.state = MSG_START;
            tasks.put(taskName, task);
        } else {
            final DownloadTask task = tasks.get(taskName);
            if (isDownloading(task)) {
                return;
            }
            task.running = true;
            task.state = MSG_PROGRESS;
            // On a reused task the new path replaces the old one before the task is submitted
            // again.
            task.path = path;
        }
        TaskManager.getInstance().runNormal(tasks.get(taskName));
    }

    /**
     * 开始下载
     *
     * @param context  下载的上下文
     * @param url      下载的地址
     * @param taskName 任务名
     * @param name     文件名
     */
    @Override
    public final void startDownloadWithName(Context context,
                                            String url,
                                            String taskName,
                                            String name)
    {
        if (!tasks.containsKey(taskName)) {
            DownloadTask task = new DownloadTask(context, url, new DownloadHandler(taskName));
            // name is what the success and progress callbacks report, and it is what the .temp
            // file is named after.
            task.name = name;
            task.state = MSG_START;
            tasks.put(taskName, task);
        } else {
            final DownloadTask task = tasks.get(taskName);
            if (isDownloading(task)) {
                return;
            }
            task.running = true;
            task.state = MSG_PROGRESS;
            task.name = name;
        }
        TaskManager.getInstance().runNormal(tasks.get(taskName));
    }

    /**
     * 开始下载
     *
     * @param context  下载的上下文
     * @param url      下载的地址
     * @param taskName 任务名
     * @param name     文件名
     * @param path     文件路径
     */
    @Override
    public final void startDownloadWithNameAndPath(Context context,
                                                   String url,
                                                   String taskName,
                                                   String name, String path)
    {
        Logger2.info("xxxl", "开始下载======》");
        if (!tasks.containsKey(taskName)) {
            DownloadTask task = new DownloadTask(context, url, new DownloadHandler(taskName));
            task.name = name;
            task.path = path;
            task.state = MSG_START;
            tasks.put(taskName, task);
        } else {
            final DownloadTask task = tasks.get(taskName);
            if (isDownloading(task)) {
                return;
            }
            task.running = true;
            task.state = MSG_PROGRESS;
            task.name = name;
            task.path = path;
        }
        TaskManager.getInstance().runNormal(tasks.get(taskName));
    }


    /**
     * 开始下载插件
     *
     * @param context  下载的上下文
     * @param url      下载的地址
     * @param taskName 任务名
     * @param name     文件名
     * @param path     文件路径
     */
    @Override
    public final void downloadSDKPlugin(Context context,
                                        String url,
                                        String taskName,
                                        String name, String path)

    {
        Logger2.info("xxxl", "插件开始下载，开始下载======》");
        if (!tasks.containsKey(taskName)) {
            DownloadTask task = new DownloadTask(context, url, new DownloadHandler(taskName));
            task.name = name;
            task.path = path;
            // Only the plugin download sets resumable to false, and it does so on new and reused
            // tasks alike. A task that began as an ordinary download therefore stays non-resumable
            // after this call, since the other start methods never set the flag back.
            task.resumable = false;
            task.state = MSG_START;
            tasks.put(taskName, task);
        } else {
            final DownloadTask task = tasks.get(taskName);
            if (isDownloading(task)) {
                return;
            }
            task.running = true;
            task.state = MSG_PROGRESS;
            task.name = name;
            task.path = path;
            task.resumable = false;
        }
        TaskManager.getInstance().runNormal(tasks.get(taskName));
    }


    /**
     * 暂停下载
     *
     * @param context  上下文
     * @param taskName 任务名
     */
    @Override
    public final void pauseDownload(Context context,
                                    final String taskName)
    {
        // Pausing an unknown name, or pausing when the table is empty, does nothing and sends no
        // callback.
        if (tasks == null || tasks.isEmpty()) {
            return;
        }
        if (tasks.get(taskName) == null) {
            return;
        }
        // Only the flags change here, and listeners are not told directly; they hear onPause when
        // the task's handler receives MSG_PAUSE. A later start call sees MSG_PAUSE, which
        // isDownloading rejects, and submits the same task again.
        tasks.get(taskName).running = false;
        tasks.get(taskName).state = MSG_PAUSE;
    }


    /**
     * 删除下载的任务，停止下载并删除文件
     *
     * @param context  上下文
     * @param taskName 任务名
     */
    @Override
    public final void deleteDownload(Context context,
                                     final String taskName)
    {
        // Listeners get onRemove on every path through this method, including an empty table or an
        // unknown name.
        if (tasks == null || tasks.isEmpty()) {
            notifyRemove(taskName);
            return;
        }
        if (tasks.get(taskName) == null) {
            notifyRemove(taskName);
            return;
        }

        final DownloadTask task = tasks.get(taskName);

        // The task object leaves the table below, but anything still holding it sees running false
        // and state MSG_REMOVE.
        task.state = MSG_REMOVE;
        task.running = false;

        // Here path is treated as a file in its own right; a null path skips this step.
        if (task.path != null) {
            File file = new File(task.path);
            if (file.exists()) {
                file.delete();
            }
        }
        File unFinishedFile = tempFile(task.path, task.name);
        if (unFinishedFile.exists()) {
            unFinishedFile.delete(); // 如果存在临时文件就删除一下
        }

        // onRemove is sent while the task is still in the table. After the task is removed, any
        // message its handler still gets finds no task and is ignored.
        notifyRemove(taskName);
        tasks.remove(taskName);
    }

    /**
     * 继续下载
     *
     * @param context      上下文
     * @param url          下载地址
     * @param totalSize    文件总的大小
     * @param downloadSize 已下载的大小
     * @param path         文件目录
     * @param name         文件名
     * @param taskName     任务名
     */
    @Override
    public final void continueDownload(Context context,
                                       String url,
                                       long totalSize,
                                       long downloadSize,
                                       String path,
                                       String name,
                                       String taskName)
    {
        // Unlike the start methods, this rebuilds a task from sizes the caller supplies, and a new
        // task goes straight to MSG_PROGRESS.
        if (!tasks.containsKey(taskName)) {
            DownloadTask task = new DownloadTask(context, url, new DownloadHandler(taskName));
            task.running = true;
            task.state = MSG_PROGRESS;
            task.downloadedSize = downloadSize;
            task.totalSize = totalSize;
            task.name = name;
            // The check on totalSize avoids dividing by zero, which would leave progress at its
            // initial value. For example, 250 of 1000 bytes gives 250*100/1000 = 25. The multiply
            // is done in long before the int cast.
            if (totalSize != 0) {
                task.progress = (int) (downloadSize * 100 / totalSize);
            }
            task.path = path;
            tasks.put(taskName, task);
        } else {
            final DownloadTask task = tasks.get(taskName);
            Logger2.verbose("-------msgd", "continueDownload --- 有下载的runnable  downloadRunnable = " + task);
            // Here only MSG_PROGRESS stops a resubmit; a task still in MSG_START is submitted
            // again, which the start methods would refuse.
            if (task.state == MSG_PROGRESS) {
                Logger2.error("------msg", " ----- continueDownload - 该任务已经开始下载了， 不再重新下了");
                // 如果当前正在下载，就不要再去重新下它了
                return;
            }

            task.running = true; //设置任务的状态
            task.state = MSG_PROGRESS;
            // On a known task the sizes, name and path are overwritten, but progress keeps
            // whatever value the task already held.
            task.downloadedSize = downloadSize;
            task.name = name;
            task.path = path;
            task.totalSize = totalSize;
        }

        TaskManager.getInstance().runNormal(tasks.get(taskName));
    }

    @Override
    public final void destroy()
    {
        // Only listeners are cleared. Tasks stay in the table and their handlers keep handling
        // messages, which reach no one until a listener is bound again.
        if (listeners != null) {
            listeners.clear();
        }
    }

    /**
     * 下载任务的Handler
     */
    public final class DownloadHandler extends Handler
    {
        /**
         * 任务名
         */
        private String taskName;

        /**
         * Only the name is held, not the task, so every message looks the task up in the table
         * afresh.
         */
        public DownloadHandler(String taskName)
        {
            this.taskName = taskName;
        }

        @Override
        public final void handleMessage(@NonNull Message msg)
        {
            // A task taken out of the table by deleteDownload or by an earlier MSG_REMOVE is
            // missing here, so its late messages are ignored.
            DownloadTask downloadTask = tasks.get(taskName);
            if (downloadTask == null) {
                return;
            }
            int what = msg.what;
            switch (what) {
                case MSG_SUCCESS:
                    notifySuccess(taskName, downloadTask.path, downloadTask.name);
                    break;
                case MSG_ERROR:
                    // The task may end here with its state left at start or progress; a later
                    // start must run it again.
                    downloadTask.state = MSG_ERROR;
                    notifyError(taskName, false);
                    break;
                case MSG_START:
                    // isRestore is true when the task already had bytes, e.g. one rebuilt by
                    // continueDownload with downloadSize 500. msg.arg1 carries the content size
                    // passed to onStart.
                    notifyStart(taskName, downloadTask.downloadedSize != 0, msg.arg1);
                    break;
                case MSG_PROGRESS:
                    // The sizes, progress, path and name come from the task's fields rather than
                    // from the message, so listeners see the values the task holds when the
                    // message is handled.
                    notifyProgress(taskName, downloadTask.totalSize, downloadTask.downloadedSize, downloadTask.progress, downloadTask.path, downloadTask.name);
                    break;
                case MSG_FATAL_ERROR:
                    // A fatal error gets its own state, which isDownloading also rejects, so a
                    // later start call submits the task again.
                    downloadTask.state = MSG_FATAL_ERROR;
                    notifyError(taskName, true);
                    break;
                case MSG_PAUSE:
                    // Unlike MSG_REMOVE, a pause keeps the task in the table so that a start or
                    // continue call can pick it up again.
                    notifyPause(taskName);
                    break;
                case MSG_REMOVE:
                    notifyRemove(taskName);
                    // onRemove is sent first, while the task is still in the table, and the entry
                    // is dropped afterwards.
                    tasks.remove(taskName);
                    break;
            }
        }
    }


    //------------------一些通知的方法------------------

    /**
     * 通知下载暂停
     *
     * @param taskName 任务名
     */
    private void notifyPause(String taskName)
    {
        // A CopyOnWriteArrayList iterates over a snapshot, so a listener that binds or removes
        // listeners inside its callback does not disturb this loop. The same holds for every
        // notify method below.
        for (IDownloadStatusListener listener : listeners) {
            listener.onPause(taskName);
        }
    }

    /**
     * 通知下载移除
     *
     * @param taskName 任务名
     */
    private void notifyRemove(String taskName)
    {
        for (IDownloadStatusListener listener : listeners) {
            listener.onRemove(taskName);
        }

    }

    /**
     * 通知下载进度
     *
     * @param taskName       任务名
     * @param totalSize      总大小
     * @param downloadedSize 已经下载的大小
     * @param progress       下载的进度
     * @param path           文件所在路径
     * @param name           文件名
     */
    private void notifyProgress(String taskName,
                                long totalSize,
                                long downloadedSize,
                                int progress,
                                String path,
                                String name)
    {

        for (IDownloadStatusListener listener : listeners) {
            listener.onProgress(taskName,
                    totalSize,
                    downloadedSize,
                    progress, path,
                    name);
        }

    }

    /**
     * 通知下载失败
     *
     * @param taskName 任务名
     * @param fatal    是否为严重错误
     */
    private void notifyError(String taskName, boolean fatal)
    {

        for (IDownloadStatusListener listener : listeners) {
            listener.onError(taskName, fatal);
        }

    }

    /**
     * 通知下载成功
     *
     * @param taskName 任务名
     * @param filePath 文件路径
     * @param fileName 文件名
     */
    private void notifySuccess(String taskName, String filePath, String fileName)
    {
        for (IDownloadStatusListener listener : listeners) {
            listener.onSuccess(taskName, filePath, fileName);
        }

    }

    /**
     * 通知下载开始
     *
     * @param taskName    任务名
     * @param isRestore   是否恢复
     * @param contentSize 内容的大小
     */
    private void notifyStart(String taskName, boolean isRestore, int contentSize)
    {
        for (IDownloadStatusListener listener : listeners) {
            listener.onStart(taskName, isRestore, contentSize);
        }
    }

    //------------------监听相关------------------


    /**
     * 管理下载状态的监听者
     *
     * @param listener 下载状态的监听者
     */
    @Override
    public final void bindStatusListener(IDownloadStatusListener listener)
    {
        // contains compares with equals, so binding the same listener twice registers it only once
        // and it gets each callback once.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    //------------------单例------------------
    private DownloadEngineManager()
    {
        // Both collections are created here, so the methods that use them without a null check can
        // rely on them being non-null.
        tasks = new HashMap<>();
        listeners = new CopyOnWriteArrayList<>();

    }


    /**
     * 懒加载的内部类实现单例
     */
    static final class InstanceHolder
    {
        /**
         * The holder class is initialised on the first call to getInstance, and the JVM runs class
         * initialisation once, so a single manager is created even under concurrent first calls.
         */
        private static DownloadEngineManager instance = new DownloadEngineManager();

        private InstanceHolder()
        {
        }
    }

    /**
     * 获取DownloadEngineManager实例
     *
     * @return 下载引擎的实例
     */
    public static DownloadEngineManager getInstance()
    {
        Logger2.info("xxxl", "下载实例获取");
        return InstanceHolder.instance;
    }

    private void clearListeners()
    {
        if (listeners != null) {
            listeners.clear();
        }
    }

    private void removeListener(IDownloadStatusListener listener)
    {
        if (listeners != null) {
            // Removal matches by equals, the same test bindStatusListener uses to reject
            // duplicates.
            listeners.remove(listener);
        }
    }

}
