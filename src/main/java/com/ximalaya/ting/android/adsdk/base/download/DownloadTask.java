/*
 * Downloads one URL in a single pass on whatever thread runs it, appending to a temp file that is
 * renamed into place at the end. Each step is reported to the handler as a bare message code with
 * no task attached. The owner reads sizes and sets running or state through the public fields from
 * another thread.
 */
package com.ximalaya.ting.android.adsdk.base.download;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;

import java.io.File;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * One download of DownloadEngineManager: it writes url to path/name through the temp file
 * name.temp, resuming from downloadedSize when resumable, and tells the handler its steps
 * (DownloadEngineManager.MSG_*). Setting running to false pauses it; a later run resumes.
 */
public final class DownloadTask implements Runnable {

    private final Context context;
    private final String url;
    private final Handler handler;

    public String path;
    public String name;
    /**
     * Holds a DownloadEngineManager message code; when it is MSG_REMOVE as running is cleared, the
     * stop is reported as a removal rather than a pause.
     */
    public volatile int state;
    /**
     * run never sets this back to true, so it must be true again before a paused task is rerun, or
     * the task stops at its first chunk.
     */
    public volatile boolean running = true;
    public long downloadedSize;
    public long totalSize;
    public int progress;
    public boolean resumable = true;

    public DownloadTask(Context context, String url, Handler handler) {
        this.context = context;
        this.url = url;
        this.handler = handler;
    }

    @Override
    public void run() {
        if (TextUtils.isEmpty(path)) {
            path = new File(context.getCacheDir(), "xm_ad_download").getPath();
        }
        if (TextUtils.isEmpty(name)) {
            String last = Uri.parse(url).getLastPathSegment();
            // A URL with no last path segment, such as one ending in "/", falls back to its hash
            // code as the file name.
            name = TextUtils.isEmpty(last) ? String.valueOf(url.hashCode()) : last;
        }
        File dir = new File(path);
        dir.mkdirs();
        File temp = new File(dir, name + ".temp");
        // Without resumption any old temp file is dropped; with it, the temp file's length becomes
        // the resume offset.
        if (!resumable || !temp.exists()) {
            temp.delete();
            downloadedSize = 0;
        } else {
            downloadedSize = temp.length();
        }
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            if (downloadedSize > 0) {
                connection.setRequestProperty("Range", "bytes=" + downloadedSize + "-");
            }
            int code = connection.getResponseCode();
            if (code != HttpURLConnection.HTTP_OK && code != HttpURLConnection.HTTP_PARTIAL) {
                send(DownloadEngineManager.MSG_ERROR, 0);
                return;
            }
            // A 200 means the server ignored Range and is sending the whole body, so writing
            // restarts at offset zero.
            if (code == HttpURLConnection.HTTP_OK) {
                downloadedSize = 0;
            }
            long length = connection.getContentLength();
            // Example: resuming at 1000 bytes with a content length of 500 gives totalSize 1500;
            // an unknown length gives -1, which turns off progress reports.
            totalSize = length < 0 ? -1 : downloadedSize + length;
            send(DownloadEngineManager.MSG_START, (int) length);
            try (InputStream in = connection.getInputStream();
                 RandomAccessFile out = new RandomAccessFile(temp, "rw")) {
                out.seek(downloadedSize);
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    // The check comes after a read, so the bytes just read are dropped unwritten
                    // and downloadedSize still equals the temp file's length for the next resume.
                    if (!running) {
                        send(state == DownloadEngineManager.MSG_REMOVE ? DownloadEngineManager.MSG_REMOVE
                                : DownloadEngineManager.MSG_PAUSE, 0);
                        return;
                    }
                    out.write(buffer, 0, n);
                    downloadedSize += n;
                    if (totalSize > 0) {
                        // Example: 750 of 1500 bytes gives 50; a message goes out only when this
                        // whole percent changes.
                        int percent = (int) (downloadedSize * 100 / totalSize);
                        if (percent != progress) {
                            progress = percent;
                            send(DownloadEngineManager.MSG_PROGRESS, 0);
                        }
                    }
                }
            }
            File target = new File(dir, name);
            // An old file of the same name is deleted first so it cannot block the rename; a
            // failed rename reports MSG_FATAL_ERROR.
            target.delete();
            if (!temp.renameTo(target)) {
                send(DownloadEngineManager.MSG_FATAL_ERROR, 0);
                return;
            }
            progress = 100;
            running = false;
            state = DownloadEngineManager.MSG_SUCCESS;
            send(DownloadEngineManager.MSG_SUCCESS, 0);
        } catch (Exception e) {
            e.printStackTrace();
            running = false;
            state = DownloadEngineManager.MSG_ERROR;
            send(DownloadEngineManager.MSG_ERROR, 0);
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    private void send(int what, int arg1) {
        if (handler != null) {
            handler.sendMessage(handler.obtainMessage(what, arg1, 0));
        }
    }
}
