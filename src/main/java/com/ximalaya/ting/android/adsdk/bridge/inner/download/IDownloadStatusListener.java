package com.ximalaya.ting.android.adsdk.bridge.inner.download;

/** Told of a download engine task's progress, by task name. */
public interface IDownloadStatusListener {
    /**
     * key is the taskName given to the engine, so listeners match events to tasks by it.
     */
    void onStart(String key, boolean reUseTmp, long totalSize);

    void onPause(String key);

    void onError(String key, boolean reUseTmp);

    void onRemove(String key);

    void onSuccess(String key, String dirName, String fileName);

    void onProgress(String key, long totalSize, long tempSize, int progress, String path, String fileName);
}
