/*
 * Download task for a single ResourceFile. It always downloads from scratch, checks the file's MD5
 * against the expected value, and moves the file to its cached path. Priority is fixed at 0, so
 * Resource tasks with positive weight run ahead of it. Before downloading, a cached file with the
 * right MD5 skips the work, and one with a wrong MD5 is deleted.
 */
package com.ximalaya.offline.download;

import android.text.TextUtils;

import bundle.manager.DownloadCallback;
import com.ximalaya.h5cache.util.CacheFileUtils;
import com.ximalaya.h5cache.util.DirectoryUtils;
import com.ximalaya.h5cache.util.Log2;
import com.ximalaya.h5cache.util.Md5Utils;
import java.io.File;
import resource.env.ResourceEnv;
import resource.model.ResourceFile;

public final class ResourceFileTask extends DownloadTask<ResourceFile> {

  public ResourceFileTask(ResourceFile info, DownloadCallback callback) {
    super(info, callback, 0);
  }

  @Override
  protected final String getUrl() {
    return info.url;
  }

  @Override
  protected final boolean isOverwrite() {
    // Returning true makes FileDownloader delete any partial file, so nothing resumes.
    return true;
  }

  @Override
  protected final boolean install(File downloadFile) {
    File targetFile = new File(info.getCachedPath());
    // The old target is removed first so that the rename can take its place.
    if (targetFile.exists()) {
      DirectoryUtils.deleteDirectory(targetFile);
    }
    File parentDir = targetFile.getParentFile();
    if (!parentDir.exists()) {
      parentDir.mkdirs();
    }
    // The rename result is the install result. A false value leaves cause null and yields
    // RewardDialog(4).
    boolean moveSucceed = downloadFile.renameTo(targetFile);
    if (moveSucceed) {
      try {
        if (ResourceEnv.isDebug() && CacheFileUtils.isDebugImageFile(targetFile.getName())) {
          CacheFileUtils.handleDebugImage(targetFile);
        }
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
    return moveSucceed;
  }

  @Override
  protected final boolean verify(File downloadFile) {
    try {
      if (downloadFile == null || info == null) {
        throw new IllegalArgumentException();
      }
      boolean md5Match = false;
      // As in ResourceDownloadTask, a missing or empty file or an empty expected MD5 gives false,
      // and a null hash throws.
      if (downloadFile.exists() && downloadFile.length() > 0
          && !TextUtils.isEmpty(info.md5)) {
        String md5 = Md5Utils.computeMd5(downloadFile);
        if (md5 != null) {
          md5Match = info.md5.equals(md5);
          if (!md5Match) {
            Log2.error("[down] fail to match " + info.url + " md5, " + md5 + " / " + info.md5);
          }
        } else {
          throw new Exception("fail to verify file:" + downloadFile.getAbsolutePath());
        }
      }
      return md5Match;
    } catch (Throwable e) {
      // The checked exception escapes unchanged through the erased cast, and download() catches it
      // as an Exception.
      throw sneakyThrow(e);
    }
  }

  @Override
  protected final boolean shouldDownload() {
    final String cachePath = info.getCachedPath();
    File targetFile = new File(cachePath);
    if (targetFile.exists()) {
      String md5 = Md5Utils.computeMd5(targetFile);
      if (md5 == null || !md5.equals(info.md5)) {
        targetFile.delete();
      } else {
        return false;
      }
    }
    return true;
  }

  // 原样抛出受检异常
  @SuppressWarnings("unchecked")
  private static <E extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws E {
    throw (E) thrown;
  }

}
