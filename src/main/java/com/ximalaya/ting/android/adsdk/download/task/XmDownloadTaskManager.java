/*
 * Keeps one in-memory map of download tasks, keyed by each task's onlyKey and mirrored into a
 * DownloadDao store, and moves each task through download, install and app launch. Public calls
 * such as handleDownloadActionBy*, start, pause, reStart, remove, install and openApp pick a step
 * from the task's status and hand the work to DownloadEngineManager. The engine reports back
 * through statusListener, which updates the map entry, saves it, and passes the event on to the
 * registered IDownloadTaskListener objects, the record reporter and the notifier. Package-install
 * broadcasts, app foreground and background changes, and Wi-Fi changes come in through their own
 * listeners. Most entry points call init() first; init() only finishes in the main process, and it
 * loads stored records on a background thread.
 */
package com.ximalaya.ting.android.adsdk.download.task;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;
import android.widget.Toast;

import com.ximalaya.ting.android.adsdk.base.download.DownloadEngineManager;
import com.ximalaya.ting.android.adsdk.base.log.Logger2;
import com.ximalaya.ting.android.adsdk.base.util.AdCommonUtils;
import com.ximalaya.ting.android.adsdk.base.util.HashUtils;
import com.ximalaya.ting.android.adsdk.base.util.NetworkType;
import com.ximalaya.ting.android.adsdk.base.util.net.NetStateChangeReceiver;
import com.ximalaya.ting.android.adsdk.bridge.AppStatusListener;
import com.ximalaya.ting.android.adsdk.bridge.inner.download.IDownloadStatusListener;
import com.ximalaya.ting.android.adsdk.bridge.inner.download.IDownloadTaskListener;
import com.ximalaya.ting.android.adsdk.bridge.inner.download.ITaskImpl;
import com.ximalaya.ting.android.adsdk.bridge.inner.model.AdSDKAdapterModel;
import com.ximalaya.ting.android.adsdk.bridge.task.TaskManager;
import com.ximalaya.ting.android.adsdk.bridge.util.ProcessUtil;
import com.ximalaya.ting.android.adsdk.config.JsonConfigStore;
import com.ximalaya.ting.android.adsdk.download.dialog.callback.AdDownloadStarter;
import com.ximalaya.ting.android.adsdk.download.dialog.callback.DownloadDoneCallback;
import com.ximalaya.ting.android.adsdk.download.listener.InstallPackageListener;
import com.ximalaya.ting.android.adsdk.download.listener.PackageChangeListener;
import com.ximalaya.ting.android.adsdk.download.listener.SimpleListener;
import com.ximalaya.ting.android.adsdk.download.database.DownloadDao;
import com.ximalaya.ting.android.adsdk.download.dialog.DownloadDialogManager;
import com.ximalaya.ting.android.adsdk.download.install.InstallRecordManager;
import com.ximalaya.ting.android.adsdk.download.install.ForegroundInstallChecker;
import com.ximalaya.ting.android.adsdk.download.install.ForegroundInstallTask;
import com.ximalaya.ting.android.adsdk.download.install.InstallResumeManager;
import com.ximalaya.ting.android.adsdk.download.util.PackageHelper;
import com.ximalaya.ting.android.adsdk.download.receiver.XmInstallApkManager;
import com.ximalaya.ting.android.adsdk.download.record.DownloadRecordReporter;
import com.ximalaya.ting.android.adsdk.download.record.listener.DownloadStateListener;
import com.ximalaya.ting.android.adsdk.download.record.bean.RecordParams;
import com.ximalaya.ting.android.adsdk.helper.AdActivityLauncher;
import com.ximalaya.ting.android.adsdk.notification.ChannelHelper;
import com.ximalaya.ting.android.adsdk.notification.DownloadListener2;
import com.ximalaya.ting.android.adsdk.notification.DownloadNotifier;
import com.ximalaya.ting.android.adsdk.XmAdSdk;
import com.ximalaya.ting.android.adsdk.external.bean.XmDownloadInfo;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 管理广告点击后下载，以及应用打开操作，应用安装操作等
 */
public final class XmDownloadTaskManager
        implements AppStatusListener, ITaskImpl, DownloadNetworkMonitor.WifiChangeListener {

    /**
     * Application context taken from XmAdSdk in init(). It stays null until init() finds an SDK
     * context, and it is used for toasts, the notifier, and the pause and restart driven by Wi-Fi
     * changes.
     */
    Context context;

    /**
     * Created in init(). saveInfo and removeDownloadInfo skip every store write while it is null,
     * so before init() changes live only in the map.
     */
    private DownloadDao storage;

    /**
     * Built in onAppGoToForeground and passed to ForegroundInstallTask, so that a failed
     * foreground install is reported to recordManager.
     */
    public interface Callback {

        void onInstallFailed(XmDownloadInfo info);
    }

    /**
     * 下载引擎的状态回调：同步内存和本地记录，并通知所有监听者
     */
    private IDownloadStatusListener statusListener = new IDownloadStatusListener() {

        // Every callback looks the task up by key and returns early for unknown keys, so engine
        // events for tasks that were never saved, or were already removed, are dropped. The status
        // is written before listeners run, so they see the new state. The engine's totalSize only
        // fills a missing size: a stored 0 with an engine value of 2048 becomes 2048, while a
        // stored nonzero size is kept.
        @Override
        public void onStart(String key, boolean silent, long totalSize) {
            if (downloadInfoMap == null || downloadInfoMap.get(key) == null) {
                return;
            }

            downloadInfoMap.get(key).status = 1;
            if (downloadInfoMap.get(key).totalSize == 0 && totalSize != 0) {
                downloadInfoMap.get(key).totalSize = totalSize;
            }
            notifyStart(downloadInfoMap.get(key), silent);
            saveInfo(downloadInfoMap.get(key));

            if (recordManager != null) {
                recordManager.onDownloadStarted(downloadInfoMap.get(key), silent);
            }

            // The toast appears only when neither the engine start nor the manager start is
            // silent. silentStart is set by onWifiStateChanged and cleared by the two
            // handleDownloadAction methods, so resumes triggered by Wi-Fi make no toast.
            if (!silent && !silentStart) {
                String n = "\u5e94\u7528\u5df2\u5f00\u59cb\u4e0b\u8f7d";
                if (!TextUtils.isEmpty(downloadInfoMap.get(key).name)) {
                    n = downloadInfoMap.get(key).name + "\u5e94\u7528\u5df2\u5f00\u59cb\u4e0b\u8f7d";
                }

                // The toast gets extra text only when the SDK config exists, its app id is "0",
                // and the task's downloadProgressBarClickType is anything other than 1.
                if ((XmAdSdk.getInstance().config != null && "0".equals(XmAdSdk.getInstance().config
                        .getAppId())) && downloadInfoMap.get(key).downloadProgressBarClickType != 1) {
                    n = n + ",\u53ef\u524d\u5f80\u201c\u8d26\u53f7-\u8bbe\u7f6e-\u4e0b\u8f7d\u5e94\u7528\u7ba1\u7406\u67e5\u770b\u4e0b\u8f7d\u8fdb\u5ea6\u201d";
                }

                Toast.makeText(context, n, Toast.LENGTH_LONG).show();
            }
        }

        // Progress events carry the path and file name that reStart later passes back to the
        // engine to continue the file. totalSize is only taken from the engine while the stored
        // size is 0 or negative.
        @Override
        public void onProgress(String key, long totalSize, long tempSize, int progress, String path,
                String fileName) {
            if (downloadInfoMap == null || downloadInfoMap.get(key) == null) {
                return;
            }

            downloadInfoMap.get(key).status = 2;
            downloadInfoMap.get(key).path = path;
            downloadInfoMap.get(key).fileName = fileName;
            if (downloadInfoMap.get(key).totalSize <= 0) {
                downloadInfoMap.get(key).totalSize = totalSize;
            }
            downloadInfoMap.get(key).tempSize = tempSize;
            downloadInfoMap.get(key).progress = progress;
            notifyProgress(downloadInfoMap.get(key));
            saveInfo(downloadInfoMap.get(key));

            if (infoNotifier != null) {
                infoNotifier.onUpdate(downloadInfoMap.get(key));
            }

            // Any progress resets the shared retry counter, so the limit in onError counts
            // consecutive errors with no progress between them.
            retryCount = 0;
        }

        @Override
        public void onPause(String key) {
            if (downloadInfoMap == null || downloadInfoMap.get(key) == null) {
                return;
            }

            downloadInfoMap.get(key).status = 4;
            notifyPause(downloadInfoMap.get(key));
            saveInfo(downloadInfoMap.get(key));

            if (recordManager != null) {
                recordManager.onDownloadPaused(downloadInfoMap.get(key));
            }

            if (infoNotifier != null) {
                infoNotifier.onUpdate(downloadInfoMap.get(key));
            }
        }

        // Listeners and recordManager hear the error before it is saved. The engine decides
        // whether a retry is allowed.
        @Override
        public void onError(String key, boolean canRetry) {
            if (downloadInfoMap == null || downloadInfoMap.get(key) == null) {
                return;
            }

            downloadInfoMap.get(key).status = 5;
            notifyError(downloadInfoMap.get(key));
            if (recordManager != null) {
                recordManager.onDownloadError(downloadInfoMap.get(key));
            }
            saveInfo(downloadInfoMap.get(key));

            if (infoNotifier != null) {
                infoNotifier.onUpdate(downloadInfoMap.get(key));
            }

            // Retries are scheduled only while the engine allows them. With retryCount starting at
            // 0, the monitor is asked with 0, 1 and 2; a fourth error in a row schedules nothing
            // until some progress resets the count.
            if (canRetry && retryCount < 3) {
                DownloadNetworkMonitor.getInstance().scheduleRetry(retryCount);
                retryCount++;
            }
        }

        // Fills in the final file location, progress 100, the download time and whether the app
        // was in the background, then reports the success, starts an install, saves the task and
        // refreshes the notification.
        @Override
        public void onSuccess(String key, String path, String fileName) {
            if (downloadInfoMap == null || downloadInfoMap.get(key) == null) {
                return;
            }

            downloadInfoMap.get(key).path = path;
            downloadInfoMap.get(key).fileName = fileName;
            downloadInfoMap.get(key).status = 3;
            downloadInfoMap.get(key).progress = 100;
            // The package name is read from the downloaded archive at getSavePath(), replacing the
            // one the ad model supplied. Install matching in packageInstalledReceiver therefore
            // uses the package that was actually downloaded.
            downloadInfoMap.get(key).packageName = PackageHelper
                    .getArchivePackageName(XmAdSdk.getInstance().context, downloadInfoMap.get(key).getSavePath());
            downloadInfoMap.get(key).downloadTime = System.currentTimeMillis();
            downloadInfoMap.get(key).isDownloadBackground = inBackground;
            // Remembered so that onAppGoToForeground can offer to install the latest finished
            // download.
            lastSuccessKey = key;

            Logger2.writeToFile("XmDownloadTaskManager -- \u4e0b\u8f7d\u5b8c\u6210\u4e86\uff0c \u662f\u5426\u662f\u5728\u540e\u53f0 --- " + inBackground);

            notifySuccess(downloadInfoMap.get(key));
            if (recordManager != null) {
                recordManager.onDownloadSucceeded(downloadInfoMap.get(key));
            }

            // install() runs only after packageName is set, because it keys mInstalledRecordMap by
            // package name. The status stays 3 here; status 7 is set only when the package
            // broadcast arrives.
            install(XmAdSdk.getInstance().context, downloadInfoMap.get(key), false);
            saveInfo(downloadInfoMap.get(key));

            if (infoNotifier != null) {
                infoNotifier.onUpdate(downloadInfoMap.get(key));
            }

            // Hands the package name and key to InstallResumeManager. Its getFailedOnlyKey is
            // consulted later in handleDownloadActionByAdModel.
            InstallResumeManager.getInstance()
                    .postResumeInstallTask(downloadInfoMap.get(key).packageName, downloadInfoMap.get(key)
                            .onlyKey());
        }

        // A removal is reported to recordManager only when the task had not finished downloading,
        // that is, its status is anything but 3, the value onSuccess sets.
        @Override
        public void onRemove(String key) {
            if (downloadInfoMap == null) {
                return;
            }

            if (downloadInfoMap.get(key) != null) {
                if (downloadInfoMap.get(key).status != 3) {
                    if (recordManager != null) {
                        recordManager.onDownloadRemoved(downloadInfoMap.get(key));
                    }
                }

                // The entry is reset and passed to listeners before it is deleted. Listeners
                // therefore see status 6 with zero sizes and zero progress, and can still find the
                // task in the map.
                downloadInfoMap.get(key).status = 6;
                downloadInfoMap.get(key).totalSize = 0;
                downloadInfoMap.get(key).tempSize = 0;
                downloadInfoMap.get(key).progress = 0;

                if (infoNotifier != null) {
                    // The notification id is timeId narrowed to int, which keeps its low 32 bits;
                    // it must match the id the notifier used when posting.
                    infoNotifier.cancelNotification((int) downloadInfoMap.get(key).timeId);
                }

                notifyRemove(downloadInfoMap.get(key));

                removeDownloadInfo(downloadInfoMap.get(key));
            }
        }

    };

    /**
     * Receives the start, pause, error, success, install and open events. initComponents assigns
     * it a DownloadRecordReporter, and every caller null-checks it.
     */
    public DownloadStateListener recordManager;

    /**
     * 下载前的弹框确认
     */
    public AdDownloadStarter downloadPopupHelper;

    /**
     * Told about installs of packages that match no finished task. It stays null unless something
     * sets it.
     */
    public InstallPackageListener installStatusListener;

    /**
     * Told when a download notification opens the download center; the host may set it.
     */
    public interface DownloadCenterListener {
        void onOpenDownloadCenter(XmDownloadInfo info);
    }

    /**
     * Told after the download center was opened; the host may set it.
     */
    public interface DownloadCenterCallback {
        void onOpened();
    }

    public DownloadCenterListener downloadListener;

    public DownloadCenterCallback downloadCenterCallback;

    /**
     * Notification updater created in initComponents. Updates are skipped while it is null.
     */
    private DownloadListener2 infoNotifier;

    /**
     * Set to true only in onWifiStateChanged, just before a resume, and read in onStart to
     * suppress the toast.
     */
    private boolean silentStart;

    /**
     * Keyed by onlyKey, the hash of the ad's real link. It stays null until saveInfo or the
     * background load in loadLocalRecords creates it, so every reader null-checks it.
     */
    private Map<String, XmDownloadInfo> downloadInfoMap;

    /**
     * A copy-on-write list, so the notify methods can iterate while a listener adds or removes
     * itself without a ConcurrentModificationException.
     */
    private List<IDownloadTaskListener> taskListeners = new CopyOnWriteArrayList<>();
    /**
     * 最近一次下载完成任务的 onlyKey
     */
    private String lastSuccessKey;
    /**
     * Set by the app background and foreground callbacks, and copied into isDownloadBackground
     * when a download succeeds.
     */
    private boolean inBackground = false;

    /**
     * Held weakly so the manager does not keep a finished Activity alive. It hosts the confirm
     * dialog when the caller's context is not an Activity.
     */
    private WeakReference<Activity> foregroundActivity;
    /**
     * One counter for the whole manager, not one per task.
     */
    private int retryCount = 0;
    /**
     * Stays false when init() returns early, so each guarded method tries init() again on every
     * call.
     */
    private boolean initialized = false; // 是否被初始化

    /**
     * Runs once, when SingletonHolder is loaded. If the SDK has no context yet, init() does
     * nothing and later calls try again.
     */
    private XmDownloadTaskManager() {
        init();
    }

    /**
     * Runs at the end of init(), after initialized is set. recordManager and infoNotifier are null
     * until then, which is why every use null-checks them.
     */
    private void initComponents() {
        recordManager = new DownloadRecordReporter();

        downloadPopupHelper = new DownloadDialogManager();

        infoNotifier = new DownloadNotifier(context);
    }

    private void notifyOpenApk(XmDownloadInfo info, boolean result) {
        for (IDownloadTaskListener listener : taskListeners) {
            listener.onOpenApk(info, result);
        }
    }

    /**
     * Removes the record from memory first, then from storage. Both steps are skipped if their
     * container is null.
     */
    private void removeDownloadInfo(XmDownloadInfo info) {
        if (!initialized) {
            init();
        }
        if (downloadInfoMap != null) {
            downloadInfoMap.remove(info.onlyKey());
        }
        if (storage != null) {
            storage.delete(info);
        }
    }

    /**
     * The map is assigned on a background thread. The listener runs only after the map is
     * non-null, falling back to an empty map when storage is missing or returns nothing.
     */
    private void loadLocalRecords(SimpleListener listener) {
        TaskManager.getInstance().postBackground(new Runnable() {
            @Override
            public void run() {
                if (storage != null) {
                    downloadInfoMap = storage.loadAll();
                }

                if (downloadInfoMap == null) {
                    downloadInfoMap = new HashMap<String, XmDownloadInfo>();
                }

                if (listener != null) {
                    listener.onNotify();
                }

                Logger2.writeToFile("--------msg" + " load download info form local --> onlyKeyInfoMap = " + downloadInfoMap);
            }
        });
    }

    private static RecordParams toRecordBean(XmDownloadInfo info) {
        return new RecordParams(info);
    }

    /**
     * The dialog calls this callback once the user confirms; it holds this manager and the task to
     * start.
     */
    private DownloadDoneCallback createStartCallback(XmDownloadInfo info) {
        return new DownloadStartCallback(this, info);
    }

    /**
     * 弹出下载确认框，确认后开始下载
     */
    private void showDownloadPopup(Context context, AdSDKAdapterModel model, XmDownloadInfo info) {
        // With a null model no dialog is shown and no download starts.
        if (model == null) {
            return;
        }

        // Uses the caller's context if it is an Activity, otherwise the last foreground Activity.
        // activity can still be null when neither exists.
        Activity activity = context instanceof Activity ? (Activity) context : null;
        if (activity == null && foregroundActivity != null && foregroundActivity.get() != null) {
            activity = foregroundActivity.get();
        }

        if (downloadPopupHelper != null) {
            downloadPopupHelper.start(activity, model, createStartCallback(info));
        }
    }

    @Override
    public void addTaskListener(IDownloadTaskListener listener) {
        // The contains check keeps one registration per listener, so no event is delivered twice
        // to the same listener.
        if (!taskListeners.contains(listener)) {
            taskListeners.add(listener);
        }
    }

    @Override
    public void removeTaskListener(IDownloadTaskListener listener) {
        if (taskListeners != null && taskListeners.contains(listener)) {
            taskListeners.remove(listener);
        }
    }

    @Override
    public void start(Context context, XmDownloadInfo info) {
        if (!initialized) {
            init();
        }

        if (info == null) {
            return;
        }

        // Swaps in the stored object under the same key. The map and the listeners then share one
        // instance per task, and its saved path and status carry over.
        if (downloadInfoMap != null && downloadInfoMap.containsKey(info.onlyKey())) {
            info = downloadInfoMap.get(info.onlyKey());
        }

        // The task is saved and reported before the engine is called, so the engine's onStart
        // finds it by key.
        saveInfo(info);
        notifyStart(info, false);

        // Picks the engine call from which of name and path are set. Name "Foo" with a path goes
        // to startDownloadWithNameAndPath as "Foo.apk". A path without a name leaves the file name
        // to the engine.
        String apkName = apkName(info);
        if (!TextUtils.isEmpty(info.name) && !TextUtils.isEmpty(info.path)) {
            downloader.startDownloadWithNameAndPath(context, info.url, info.onlyKey(), apkName, info.path);
        } else if (!TextUtils.isEmpty(info.name)) {
            downloader.startDownloadWithName(context, info.url, info.onlyKey(), apkName);
        } else if (!TextUtils.isEmpty(info.path)) {
            downloader.startDownloadWithPath(context, info.url, info.onlyKey(), info.path);
        } else {
            downloader.startDownload(context, info.url, info.onlyKey());
        }
    }

    /** The file is named after the app, as an apk, which install() requires. */
    private static String apkName(XmDownloadInfo info) {
        // "Foo" becomes "Foo.apk", "Foo.apk" is unchanged, and null stays null.
        return info.name != null && !info.name.endsWith(".apk") ? info.name + ".apk" : info.name;
    }

    @Override
    public void pause(Context context, XmDownloadInfo info) {
        if (!initialized) {
            init();
        }

        if (info == null) {
            return;
        }

        // Listeners hear the pause before the engine acts. The status becomes 4 only in the
        // engine's onPause callback.
        notifyPause(info);

        if (downloader != null) {
            downloader.pauseDownload(context, info.onlyKey());
        }
    }

    @Override
    public void reStart(Context context, XmDownloadInfo info) {
        if (!initialized) {
            init();
        }

        if (info == null) {
            return;
        }

        // Listeners get a progress event at once. The engine receives the saved totalSize,
        // tempSize and path so it can continue the partial file instead of starting over.
        notifyProgress(info);
        if (downloader != null) {
            // A download paused before its first progress has no file name yet: it gets start()'s.
            downloader.continueDownload(context, info.url, info.totalSize, info.tempSize, info.path,
                    TextUtils.isEmpty(info.fileName) ? apkName(info) : info.fileName, info.onlyKey());
        }
    }

    /**
     * 删除下载信息
     */
    @Override
    public void remove(Context context, XmDownloadInfo info) {
        if (!initialized) {
            init();
        }

        if (info == null) {
            return;
        }

        // The engine deletion comes first. The record is then removed from the map and storage
        // whatever the engine reports.
        if (downloader != null) {
            downloader.deleteDownload(context, info.onlyKey());
        }

        // 最后删除缓存记录
        removeDownloadInfo(info);
    }

    /**
     * Treats one tap as the next sensible action for the task: open an installed app, resume,
     * pause, start, install, or open. A failed install or launch falls back to a fresh download.
     */
    @Override
    public void handleDownloadActionByInfo(Context context, XmDownloadInfo info) {
        silentStart = false;

        if (!initialized) {
            init();
        }

        if (info == null) {
            return;
        }

        // An installed app is opened first. The status decides the action only when there is no
        // installed app or the launch fails.
        if (PackageHelper.isAppInstalled(context, info.packageName)) {
            if (openApp(context, info)) {
                return;
            }
        }

        switch (info.status) {
            case 4:
            case 5:
                // A paused or failed task continues when a non-empty partial file is still on
                // disk. Otherwise it downloads again from the start.
                File file = PackageHelper.getDownloadFile(info.path, info.fileName);
                if (file.exists() && file.length() > 0) {
                    reStart(context, info);
                    return;
                }
                start(context, info);
                return;
            // Status 2, which onProgress sets, makes a tap pause the download.
            case 2:
                pause(context, info);
                return;
            case 0:
            case 1:
            case 6:
                start(context, info);
                break;
            case 3:
                // A finished download whose install cannot start is reset to status 0 and
                // downloaded again.
                if (!install(context, info, true)) {
                    info.status = 0;
                    start(context, info);
                }
                break;
            case 7:
                if (!openApp(context, info)) {
                    info.status = 0;
                    start(context, info);
                }
                break;
            default:
                Logger2.logThrowable(new IllegalStateException("Unexpected value: " + info.status));
                break;
        }
    }

    /**
     * Builds or reuses the task for the ad, then chooses open, install, resume or start in the
     * same way as handleDownloadActionByInfo. Before each step it also sets info.sceneId to the
     * step being tried.
     */
    @Override
    public void handleDownloadActionByAdModel(Context context, AdSDKAdapterModel model,
            boolean isShowDownloadGuardDialog) {

        silentStart = false;
        if (!initialized) {
            init();
        }

        XmDownloadInfo info = createDownloadInfoByAdModel(model);
        if (info == null) {
            return;
        }

        // While the task is downloading, a tap only shows a toast; unlike
        // handleDownloadActionByInfo, it does not pause.
        if (info.status == 2) {
            String n = "\u5e94\u7528\u6b63\u5728\u4e0b\u8f7d\u4e2d";

            if (!TextUtils.isEmpty(info.name)) {
                n = info.name + "\u5e94\u7528\u6b63\u5728\u4e0b\u8f7d\u4e2d";
            }

            if ((XmAdSdk.getInstance().config != null && "0".equals(XmAdSdk.getInstance().config
                    .getAppId())) && info.downloadProgressBarClickType != 1) {
                n = n + ",\u53ef\u524d\u5f80\u201c\u8d26\u53f7-\u8bbe\u7f6e-\u4e0b\u8f7d\u5e94\u7528\u7ba1\u7406\u67e5\u770b\u4e0b\u8f7d\u8fdb\u5ea6\u201d";
            }

            Toast.makeText(this.context, n, Toast.LENGTH_LONG).show();
            return;
        }

        InstallResumeManager resumeManager = InstallResumeManager.getInstance();
        // A key returned by InstallResumeManager points to an earlier task. That task is tried
        // first: its app is opened with sceneId 4, or, if its status is 3, its file is installed
        // with sceneId 3.
        String failedOnlyKey = resumeManager.getFailedOnlyKey(info);
        if (!TextUtils.isEmpty(failedOnlyKey)) {
            XmDownloadInfo failedDownloadInfo = getDownloadInfoByOnlyKey(failedOnlyKey);
            if (failedDownloadInfo != null) {
                info.sceneId = 4;

                if (PackageHelper.isAppInstalled(context, failedDownloadInfo.packageName)
                        && openApp(context, failedDownloadInfo)) {
                    Logger2.verbose("------msg", " -----  \u5df2\u7ecf\u6709\u4e0b\u8f7d\u8bb0\u5f55\uff0c \u6253\u5f00\u4e0b\u8f7d");
                    return;
                }

                info.sceneId = 3;

                if (failedDownloadInfo.status == 3
                        && install(context, failedDownloadInfo, true)) {
                    Logger2.verbose("------msg", " -----  \u5df2\u7ecf\u6709\u4e0b\u8f7d\u8bb0\u5f55\uff0c  \u53d1\u8d77\u5b89\u88c5");
                    return;
                }
            }
        }

        // sceneId is set back to 4, since the earlier-task branch may have left it at 3.
        info.sceneId = 4;
        if (PackageHelper.isAppInstalled(context, info.packageName)) {
            if (openApp(context, info)) {
                // 成功后，就不执行后面的逻辑了
                return;
            }
        }

        switch (info.status) {
            case 4:
            case 5:
                info.sceneId = 2;

                File file = PackageHelper.getDownloadFile(info.path, info.fileName);
                if (file.exists() && file.length() > 0) {
                    reStart(context, info);
                    return;
                }
                start(context, info);
                return;
            case 0:
            case 1:
            case 6: {
                info.sceneId = 1; // 开始下载

                // 满足需要弹框的条件
                if (isShowDownloadGuardDialog && model != null && model.isEnableDownloadPopUp()) {
                    final Context context1 = context;
                    final AdSDKAdapterModel model1 = model;
                    final XmDownloadInfo info1 = info;

                    TaskManager.getInstance().runOnUiThreadDelay(new Runnable() {
                        @Override
                        public void run() {
                            if (model1 == null) {
                                return;
                            }

                            Activity activity = context1 instanceof Activity ? (Activity) context1 : null;
                            if (activity == null && foregroundActivity != null && foregroundActivity.get() != null) {
                                activity = foregroundActivity.get();
                            }

                            if (downloadPopupHelper != null) {
                                downloadPopupHelper.start(activity, model1, createStartCallback(info1));
                            }
                        }
                    }, 100);
                    return;
                }
                // 直接开始下载
                start(context, info);

                break;
            }
            case 2:
                info.sceneId = 2;
                return;
            case 3:
                info.sceneId = 3; // 下载完成后，发起安装

                // If the install cannot start, a toast is shown, the status is reset to 0 with
                // sceneId 2, and the file is downloaded again.
                if (!install(context, info, true)) {
                    Toast.makeText(context, "\u5b89\u88c5\u5305\u5f02\u5e38\uff0c\u91cd\u65b0\u4e0b\u8f7d", Toast.LENGTH_LONG).show();
                    info.status = 0;
                    info.sceneId = 2;
                    start(context, info);
                }
                break;
            case 7:
                info.sceneId = 4; // 安装完成后，发起打开

                // If the installed app cannot be launched, the task is treated like the failed
                // install above and downloaded again.
                if (!openApp(context, info)) {
                    Toast.makeText(context, "APP\u6253\u5f00\u5f02\u5e38\uff0c\u91cd\u65b0\u4e0b\u8f7d", Toast.LENGTH_LONG).show();
                    info.status = 0;
                    info.sceneId = 2;
                    start(context, info);
                }
                break;
            default:
                Logger2.logThrowable(new IllegalStateException("Unexpected value: " + info.status));
                break;
        }
    }

    /**
     * Maps a task to a button label for its next action, following the order of
     * handleDownloadActionByInfo: an installed app first, then the status. Status 5 with a
     * non-empty partial file gets the same label as status 4, otherwise the same as status 0.
     * Unknown statuses are logged and given the status-0 label.
     */
    private static String getActionLabel(XmDownloadInfo info) {
        if (PackageHelper.isAppInstalled(XmAdSdk.getInstance().context, info.packageName)) {
            return "\u6253\u5f00";
        }

        switch (info.status) {
            case 4:
                return "\u7ee7\u7eed\u4e0b\u8f7d";
            case 5:
                File file = PackageHelper.getDownloadFile(info.path, info.fileName);
                if (file.exists() && file.length() > 0) {
                    return "\u7ee7\u7eed\u4e0b\u8f7d";
                }

                return "\u5f00\u59cb\u4e0b\u8f7d";
            case 0:
                return "\u5f00\u59cb\u4e0b\u8f7d";
            case 1:
            case 2:
                return "\u6682\u505c\u4e0b\u8f7d";
            case 3:
                return "\u7acb\u5373\u5b89\u88c5";
            case 7:
                return "\u6253\u5f00";
            case 6:
                return "\u91cd\u65b0\u4e0b\u8f7d";
            default:
                Logger2.logThrowable(new IllegalStateException("Unexpected value: " + info.status));
                return "\u5f00\u59cb\u4e0b\u8f7d";
        }
    }

    /**
     * Reports the task as cancelled. It then opens the SDK's download list activity unless the
     * host config exists and its jump strategy's jumpToDownloadListPage returns true. Finally it
     * cancels any open popup.
     */
    private void handleDownloadFinished(XmDownloadInfo info) {
        if (recordManager != null) {
            recordManager.onDownloadCancelled(info);
        }

        if (XmAdSdk.getMainAppSelfConfig() == null
                || !XmAdSdk.getMainAppSelfConfig().getJumpStrategy().jumpToDownloadListPage()) {
            Intent intent = AdActivityLauncher
                    .createAdActivityIntent(XmAdSdk.getInstance().context, "XmAdDownloadListActivity");
            if (intent != null) {
                AdCommonUtils.startActivitySafely(XmAdSdk.getInstance().context, intent);
            }
        }

        if (downloadPopupHelper != null) {
            downloadPopupHelper.cancel();
        }
    }

    /**
     * Acts only on Wi-Fi. It restarts every task in status 4, 2 or 5 through reStart, which
     * continues from the saved sizes.
     */
    private void resumeDownloadsIfWifi() {
        Logger2.writeToFile("------msg" + " ---- \u6709\u9057\u7559\u7684\u4e0b\u8f7d\u6570\u636e map = " + downloadInfoMap);
        if (NetworkType.isWifi(XmAdSdk.getInstance().context)) {
            if (downloadInfoMap != null) {
                for (Map.Entry<String, XmDownloadInfo> entry : downloadInfoMap.entrySet()) {
                    if (entry == null || entry.getValue() == null) {
                        continue;
                    }
                    Logger2.writeToFile("------msg" + " ---- \u662fWi-Fi --  \u4efb\u52a1\u72b6\u6001 = " + entry.getValue().status);
                    if ((entry.getValue().status == 4)
                            || (entry.getValue().status == 2)
                            || (entry.getValue().status == 5)) {
                        Logger2.writeToFile("------msg" +
                                " ---- \u6ee1\u8db3\u7ee7\u7eed\u4e0b\u8f7d\u7684\u6761\u4ef6\uff0c \u4e0b\u8f7d url ---- " + entry.getValue().url);
                        reStart(XmAdSdk.getInstance().context, entry.getValue());
                    }
                }
            }
        }
    }

    /**
     * The instance is built when the JVM first loads SingletonHolder, which happens once and is
     * thread-safe under class initialization rules.
     */
    public static XmDownloadTaskManager getInstance() {
        return XmDownloadTaskManager.SingletonHolder.instance;
    }

    /**
     * Only sets the flag; onSuccess copies it into the task that completes.
     */
    @Override
    public void onAppGoToBackground(Activity activity) {
        Logger2.writeToFile("XmDownloadTaskManager -- onAppGoToBackground  -  \u9000\u5230\u540e\u53f0 --  ");
        inBackground = true;
    }

    @Override
    public void onAppGoToForeground(Activity activity) {
        // Until stored records are loaded, this returns before clearing inBackground or saving the
        // activity.
        if (downloadInfoMap == null) {
            return;
        }

        Logger2.writeToFile("XmDownloadTaskManager -- onAppGoToForeground  -  \u8fd4\u56de\u524d\u53f0 ---  ");

        inBackground = false;
        foregroundActivity = new WeakReference<>(activity);

        // lastSuccessKey is null before any success. HashMap.get(null) then returns null, and that
        // null info is what ForegroundInstallChecker receives.
        XmDownloadInfo info = downloadInfoMap.get(lastSuccessKey);
        XmDownloadTaskManager.Callback callback = new Callback() {
            @Override
            public void onInstallFailed(XmDownloadInfo info) {
                if (recordManager != null) {
                    recordManager.onForegroundInstallFailed(info);
                }
            }
        };

        Logger2.writeToFile("XmInstallByGotoForegroundManager.installApk() "
                + "\u8fd4\u56de\u524d\u53f0\u4e86\uff0c \u662f\u5426\u9700\u8981\u62c9\u8d77\u5b89\u88c5 -- " + ForegroundInstallChecker.shouldInstall(info));
        if (ForegroundInstallChecker.shouldInstall(info)) {
            // When allowed, the install runs one second later on the UI thread, using the activity
            // that just came to the foreground.
            TaskManager.getInstance().runOnUiThreadDelay(new ForegroundInstallTask(info, activity, callback), 1000);
        }
    }

    @Override
    public void onWifiStateChanged(boolean isWifi) {
        if (downloadInfoMap == null || downloadInfoMap.entrySet() == null) {
            return;
        }

        for (Map.Entry<String, XmDownloadInfo> entry : downloadInfoMap.entrySet()) {
            if (entry == null || entry.getValue() == null) {
                continue;
            }

            // The size limit is read from config in megabytes for each entry, with a default of
            // 50.
            int adDownloadMaxSize = JsonConfigStore.getInstance().getInt("adDownloadMaxSize", 50);

            Logger2.writeToFile("------msg XmDownloadTaskManager \u6709\u4efb\u52a1\u9700\u8981\u7ee7\u7eed\u4e0b\u8f7d  " +
                    " - name = " + entry.getValue().name + ", isWifi = " + isWifi
                    + ", apk size = " + entry.getValue().totalSize / 1024 / 1024);

            Logger2.writeToFile(
                    "------msg  XmDownloadTaskManager -- onNetConnected -- \u6709\u4efb\u52a1\u9700\u8981\u7ee7\u7eed\u4e0b\u8f7d   - name = "
                            + entry.getValue().name);
            // Sizes are turned into whole megabytes by integer division. 53,000,000 bytes gives
            // 51,757 KB and then 50 MB, which is not above the default 50, so that task keeps
            // going on mobile data. 60,000,000 bytes gives 57 MB and is paused.
            if (!isWifi && entry.getValue().totalSize / 1024 / 1024 > adDownloadMaxSize) {
                pause(context, entry.getValue());
                continue;
            }

            Logger2.info("------msg",
                    "XmDownloadTaskManager -- onNetConnected -- \u6709\u4efb\u52a1\u9700\u8981\u7ee7\u7eed\u4e0b\u8f7d   - status = " + entry.getValue().status);

            if (entry.getValue().status == 4
                    || entry.getValue().status == 5) {
                // The flag makes the engine's next onStart skip its toast.
                silentStart = true;
                reStart(context, entry.getValue());
            }
        }
    }

    @Override
    public boolean install(Context context, XmDownloadInfo info, boolean isByUser) {
        if (!initialized) {
            init();
        }

        if (info == null) {
            return false;
        }

        // Listeners and recordManager are told about the install before it is attempted, so they
        // hear of it even when installApk returns false.
        notifyInstallBegin(info);

        if (recordManager != null) {
            recordManager.onInstallStarted(info, isByUser);
        }

        // Recording the package here lets packageInstalledReceiver tell installs the SDK started
        // apart from other installs of the same package.
        if (mInstalledRecordMap != null) {
            mInstalledRecordMap.put(info.packageName, info);
        }

        return PackageHelper.installApk(context, info.getSavePath());
    }

    @Override
    public boolean openApp(Context context, XmDownloadInfo info) {
        if (!initialized) {
            init();
        }
        // 仅已安装状态的任务或已安装的应用可以打开
        if (info == null || (info.status != 7 && !PackageHelper.isAppInstalled(context, info.packageName))) {
            return false;
        }

        // The launch result goes to the listeners, and recordManager.onAppOpened is called even
        // when the launch fails.
        boolean result = PackageHelper.launchApp(context, info.packageName);
        notifyOpenApk(info, result);

        if (recordManager != null) {
            recordManager.onAppOpened(info);
        }

        return result;
    }

    @Override
    public Map<String, XmDownloadInfo> getInfoMap() {
        // Returns the live map itself, not a copy, or null before any record exists. Callers that
        // change it change the manager's state.
        return downloadInfoMap;
    }

    @Override
    public XmDownloadInfo getDownloadInfoByOnlyKey(String onlyKey) {
        if (downloadInfoMap != null) {
            return downloadInfoMap.get(onlyKey);
        }

        return null;
    }

    /**
     * Unlike createDownloadInfoByAdModel, this always saves the result, so a new task enters the
     * map and storage before any download starts.
     */
    public XmDownloadInfo getOrCreateInfo(AdSDKAdapterModel model) {
        XmDownloadInfo info = createDownloadInfoByAdModel(model);
        if (info == null) {
            return null;
        }

        if (downloadInfoMap != null && downloadInfoMap.containsKey(info.onlyKey())) {
            info = downloadInfoMap.get(info.onlyKey());
        }

        saveInfo(info);
        return info;
    }

    @Override
    public XmDownloadInfo createDownloadInfoByAdModel(AdSDKAdapterModel model) {
        if (model == null) {
            return null;
        }

        // The onlyKey is the hash of the real link; an empty link gives a null key.
        XmDownloadInfo info = new XmDownloadInfo.Builder(model.getRealLink())
                .setAdId(model.getAdid())
                .setOnlyKey(model == null || TextUtils.isEmpty(model.getRealLink()) ? null
                        : HashUtils.hashString(model.getRealLink()))
                .setName(model.getDownloadAppName()).setDesc(model.getDownloadAppDesc())
                .setIcon(model.getDownloadAppLogo()).setPositionName(model.getPositionName())
                .setResponseId(model.getResponseId()).setPackageName(model.getAppPackageName())
                .setDownloadProgressBarClickType(model.getDownloadProgressBarClickType()).build();

        // A stored task is reused only when one exists under the key and equals the new info. Its
        // responseId is then refreshed unless its status is already 3 or 7, and it is saved and
        // returned. Otherwise the fresh info is returned without being saved.
        if (downloadInfoMap != null
                && downloadInfoMap.containsKey(info.onlyKey())
                && downloadInfoMap.get(info.onlyKey()).equals(info)) {

            if (downloadInfoMap.get(info.onlyKey()).status != 3 &&
                    downloadInfoMap.get(info.onlyKey()).status != 7) {
                downloadInfoMap.get(info.onlyKey()).responseId = model.getResponseId();
            }

            saveInfo(downloadInfoMap.get(info.onlyKey()));
            return downloadInfoMap.get(info.onlyKey());
        }

        return info;
    }

    /**
     * The steps run in order: the notification channel on Android O and later, storage, the
     * background load of records, engine setup and status binding, app-status registration, the
     * package receiver, then components. Nothing happens without an SDK context. A non-main
     * process returns after setting context but before storage exists.
     */
    public void init() {
        if (XmAdSdk.getInstance() != null && XmAdSdk.getInstance().context != null) {
            context = XmAdSdk.getInstance().context;

            Logger2.writeToFile("-----msg ----- XmDownloadTaskManager init --- "
                    + "isMainProcess = "
                    + ProcessUtil.isMainProcess(context));
            if (!ProcessUtil.isMainProcess(context)) {
                Logger2.writeToFile("-----msg ----- \u975e\u4e3b\u8fdb\u7a0b\uff0c \u4e0d\u521d\u59cb\u5316 XmDownloadTaskManager.init()");
                return;
            }

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                ChannelHelper.createDownloadChannel(context);
            }

            storage = new DownloadDao(context);
            // Network listening is set up only after records load, on the UI thread, so
            // onWifiStateChanged always has a map to walk. Exceptions there are caught and
            // printed.
            loadLocalRecords(new SimpleListener() {

                @Override
                public void onNotify() {
                    TaskManager.getInstance().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                DownloadNetworkMonitor mgr = DownloadNetworkMonitor.getInstance();
                                Context context =
                                        XmDownloadTaskManager.this.context;
                                XmDownloadTaskManager manager = XmDownloadTaskManager.this;
                                if (context != null) {
                                    try {
                                        NetStateChangeReceiver.getInstance().register(context);
                                        NetStateChangeReceiver.getInstance().addListener(mgr);
                                        mgr.setListener(manager);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }
            });

            downloader = DownloadEngineManager.getInstance();
            downloader.init(context);
            // Binding the status listener is what routes every engine event into the map updates
            // in statusListener.
            downloader.bindStatusListener(statusListener);

            XmAdSdk.getInstance().registerAppStatusListener(this);

            // Set before the package receiver is registered, so a failure registering it, which is
            // caught, does not leave the manager uninitialized.
            initialized = true;
            try {
                XmInstallApkManager.InstanceHolder.getInstance().register(context,
                        packageInstalledReceiver);
            } catch (Exception e) {
                e.printStackTrace();
            }
            initComponents();
        }
    }

    /**
     * info must be non-null. The memory map decides whether the store inserts or updates: a key
     * not yet in the map is inserted, a known key is updated. The put into memory comes last and
     * always happens, even without storage.
     */
    private void saveInfo(XmDownloadInfo info) {
        if (!initialized) {
            init();
        }

        if (downloadInfoMap == null) {
            downloadInfoMap = new HashMap<>();
        }

        if (!downloadInfoMap.containsKey(info.onlyKey())) {
            if (storage != null) {
                storage.insert(info);
            }
        } else {
            if (storage != null) {
                // 保存数据到dao ，更新实时变化的数据
                storage.saveOrUpdate(info);
            }
        }

        // 变化状态保存到 内存中
        downloadInfoMap.put(info.onlyKey(), info);
    }

    private Map<String, XmDownloadInfo> mInstalledRecordMap = new HashMap<>();

    private void setInstallStatusListener(InstallRecordManager listener) {
        installStatusListener = listener;
    }

    /**
     * 应用安装完成的回调，根据 packageName 匹配下载任务
     */
    private PackageChangeListener packageInstalledReceiver = new PackageChangeListener() {

        // Matches the first task with this package whose progress is 100 or whose status is 3.
        // With no tasks at all, or no match, the package is passed to installStatusListener as
        // another install.
        @Override
        public void onPackageChanged(String packageName) {

            Logger2.info("-----msg", " ------ package -- " + packageName);
            if (downloadInfoMap == null || downloadInfoMap.isEmpty()) {
                if (installStatusListener != null) {
                    installStatusListener.onOtherInstall(packageName);
                }
                return;
            }

            for (Map.Entry<String, XmDownloadInfo> entry : downloadInfoMap.entrySet()) {
                Logger2.info("-----msg", " ------ entry -- " + entry.getValue().packageName);

                if (entry != null && entry.getValue() != null
                        && TextUtils.equals(packageName, entry.getValue().packageName)
                        && (entry.getValue().progress == 100 || entry.getValue().status == 3)) {

                    Logger2.writeToFile("-------msg" +
                            " -------sdk \u5185\u5b89\u88c5 ---- mInstalledRecordMap --- " + mInstalledRecordMap);

                    // Only installs started through install() are reported to recordManager with
                    // their source. The matched task is marked installed either way.
                    if (mInstalledRecordMap != null && mInstalledRecordMap.get(packageName) != null) {
                        Logger2.writeToFile("-------msg" +
                                " -------sdk \u5185\u4ea7\u751f\u7684\u5b89\u88c5 ---- \u4e0a\u62a5\u5b89\u88c5\u5b8c\u6210");
                        if (recordManager != null) {
                            recordManager.onInstallSourceDetected(
                                    mInstalledRecordMap.get(packageName), packageName);
                        }
                    }

                    // Listeners and the notifier run before the status changes to 7, so they still
                    // see the task's previous status.
                    notifyInstallSuccess(entry.getValue());
                    if (infoNotifier != null) {
                        infoNotifier.onUpdate(entry.getValue());
                    }

                    // Status 7 is saved, and returning here stops at the first matching task.
                    entry.getValue().status = 7;
                    saveInfo(entry.getValue());

                    Logger2.info("---------msg", " -------\u4e0a\u62a5\u4e86\u5b89\u88c5\u5b8c\u6210 ");
                    return;
                }
            }

            if (installStatusListener != null) {
                installStatusListener.onOtherInstall(packageName);
            }
        }
    };

    /**
     * Every notify method walks the copy-on-write list in registration order on the calling
     * thread. A listener added during one dispatch only hears later events.
     */
    private void notifyStart(XmDownloadInfo info, boolean silent) {
        for (IDownloadTaskListener listener : taskListeners) {
            listener.onStart(info, silent);
        }
    }

    private void notifySuccess(XmDownloadInfo info) {
        for (IDownloadTaskListener listener : taskListeners) {
            listener.onSuccess(info);
        }
    }

    private void notifyPause(XmDownloadInfo info) {
        for (IDownloadTaskListener listener : taskListeners) {
            listener.onPause(info);
        }
    }

    private void notifyError(XmDownloadInfo info) {
        for (IDownloadTaskListener listener : taskListeners) {
            listener.onError(info);
        }
    }

    private void notifyInstallBegin(XmDownloadInfo info) {
        for (IDownloadTaskListener listener : taskListeners) {
            listener.onInstallBegin(info);
        }
    }

    private void notifyInstallSuccess(XmDownloadInfo info) {
        for (IDownloadTaskListener listener : taskListeners) {
            listener.onInstallSuccess(info);
        }
    }

    private void notifyRemove(XmDownloadInfo info) {
        for (IDownloadTaskListener listener : taskListeners) {
            listener.onRemove(info);
        }
    }

    private void notifyProgress(XmDownloadInfo info) {
        for (IDownloadTaskListener listener : taskListeners) {
            listener.onProgress(info);
        }
    }

    /**
     * Holds the instance so that construction, and with it the first init(), waits until
     * getInstance is first called.
     */
    static final class SingletonHolder {

        private static XmDownloadTaskManager instance = new XmDownloadTaskManager();

        private SingletonHolder() {
        }
    }

    // 下载引擎
    private DownloadEngineManager downloader;

}
