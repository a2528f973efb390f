/*
 * Downloads a URL into a temp file under off_tmp, named by the MD5 of the URL. Repeated calls for
 * the same URL therefore continue the same partial file, unless overwrite deletes it first. The
 * current length goes to the connection factory as the start offset. The response code then
 * decides whether bytes are appended, the file restarts, or the partial file is judged as it is.
 * The file is returned only when its length reaches the expected total, and null is returned
 * otherwise. Exceptions are logged and rethrown.
 */
package com.ximalaya.offline.download;

import android.text.TextUtils;

import com.ximalaya.h5cache.util.DirectoryUtils;
import com.ximalaya.h5cache.util.Log2;
import com.ximalaya.h5cache.util.Md5Utils;
import java.io.BufferedInputStream;
import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import resource.env.ResourceEnv;

public final class FileDownloader {

    private File tmpDir = new File(ResourceEnv.getFilesDir(), "off_tmp");

    public final File download(String url, boolean overwrite)
            throws IOException {
        String md5Code = Md5Utils.computeMd5(url.getBytes());
        File zipFile = new File(tmpDir, md5Code);
        if (!zipFile.getParentFile().exists()) {
            zipFile.getParentFile().mkdirs();
        }
        if (overwrite && zipFile.exists()) {
            DirectoryUtils.deleteDirectory(zipFile);
        }

        // Mode "rwd" creates the file if it is missing. Seeking to the end makes new bytes append
        // after the existing ones.
        RandomAccessFile raf = new RandomAccessFile(zipFile, "rwd");
        raf.seek(raf.length());
        long currentSize = raf.length();
        File ret = null;
        HttpURLConnection conn = null;
        try {
            conn = ResourceEnv.getConnectionFactory().createHttpUrlConnection(
                    url, currentSize);
            long totalSize = 0;
            switch (conn.getResponseCode()) {
                case 200: {
                    String lenStr = conn.getHeaderField("Content-Length");
                    totalSize = TextUtils.isEmpty(lenStr) ? 0 : Long
                            .valueOf(lenStr);
                    // A full response restarts the content, so earlier bytes are dropped.
                    if (currentSize > 0) {
                        raf.setLength(0);
                        raf.seek(0);
                        currentSize = 0;
                    }
                    break;
                }
                case 206: {
                    // The total is taken after the last slash, so "bytes 400-999/1000" gives 1000.
                    String rangeStr = conn.getHeaderField("Content-Range");
                    if (!TextUtils.isEmpty(rangeStr)) {
                        String totalStr = rangeStr.substring(rangeStr
                                .lastIndexOf("/") + 1);
                        totalSize = Long.valueOf(totalStr);
                    }
                    break;
                }
                default:
                    // 其他响应码不再下载，只判断已有部分是否完整
                    if (currentSize > 0) {
                        String lenStr = conn.getHeaderField("Content-Length");
                        totalSize = TextUtils.isEmpty(lenStr) ? 0 : Long
                                .valueOf(lenStr);
                        return totalSize > 0 && currentSize >= totalSize ? zipFile : null;
                    }
            }

            // An unknown or zero total yields null.
            if (totalSize <= 0) {
                return null;
            }

            // A file already at full size is returned without reading the body.
            if (currentSize >= totalSize) {
                ret = zipFile;
                return zipFile;
            }

            byte[] buf = new byte[4096];
            int length = 0;
            BufferedInputStream bis = new BufferedInputStream(conn
                    .getInputStream());
            while ((length = bis.read(buf, 0, buf.length)) > 0) {
                raf.write(buf, 0, length);
                currentSize += length;
            }
            // Only an exact length match succeeds. Example: 400 existing bytes plus 600 read,
            // against a total of 1000, returns the file; 999 bytes returns null.
            if (currentSize == totalSize && currentSize > 0) {
                ret = zipFile;
            } else {
                Log2.info("[down] download success: " + url);
                ret = null;
            }
            return ret;
        } catch (Exception e) {
            Log2.error("[down] fail to download: " + url, e);
            throw e;
        } finally {
            // The connection and the file are closed on every path, including early returns and
            // rethrown errors.
            if (conn != null) {
                conn.disconnect();
            }
            try {
                raf.close();
            } catch (IOException ignored) {
            }
        }
    }

}
