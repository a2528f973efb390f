/*
 * Starts, pauses, resumes and deletes file downloads by task name, with variants that fix the
 * target folder, the file name or both, and reports progress to a bound status listener.
 */
package com.ximalaya.ting.android.adsdk.bridge.inner.download;

import android.content.Context;

/** The file download engine (DownloadEngineManager). */
public interface IDownloadEngine {
    void init(Context context);

    void startDownload(Context context, String url, String taskName);

    void startDownloadWithPath(Context context, String url, String taskName, String path);

    void startDownloadWithName(Context context, String url, String taskName, String name);

    void startDownloadWithNameAndPath(Context context, String url, String taskName, String name, String path);

    void downloadSDKPlugin(Context context, String url, String taskName, String name, String path);

    void pauseDownload(Context context, String taskName);

    void deleteDownload(Context context, String taskName);

    /**
     * Resumes from sizes the caller already knows, so the caller also supplies where the partial
     * file lives and its name.
     */
    void continueDownload(Context context, String url, long totalSize, long downloadSize, String path, String name,
                          String taskName);

    void destroy();

    void bindStatusListener(IDownloadStatusListener listener);
}
