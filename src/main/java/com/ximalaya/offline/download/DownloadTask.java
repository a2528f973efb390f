/*
 * Base download job: call() runs download(), which checks preconditions, fetches the file with
 * FileDownloader, verifies it and installs it. It then reports the outcome to the callback and
 * afterwards to onFinished. Subclasses supply getUrl and may override the other hooks. The
 * defaults here accept everything but return no URL, so a bare DownloadTask returns false at once.
 */
package com.ximalaya.offline.download;

import android.text.TextUtils;
import android.util.Log;

import bundle.manager.DownloadCallback;
import com.ximalaya.h5cache.util.DirectoryUtils;
import com.ximalaya.h5cache.util.Log2;
import com.ximalaya.h5cache.util.NetworkUtils;
import offline.resource.LogDispatcher;
import resource.env.ResourceEnv;

import java.io.File;
import java.io.InterruptedIOException;
import java.util.concurrent.Callable;

/**
 * 下载任务的父类。
 *
 * @param <T> 下载对象需要实现 {@link Downloadable} 接口
 */
public class DownloadTask<T extends Downloadable> implements Callable {

  protected T info;
  /**
   * DownloadExecutor's queue reads this through TaskFuture, and a higher value runs first.
   */
  protected int priority;
  protected DownloadCallback callback;

  /**
   * 构造下载任务
   */
  public DownloadTask(T info, DownloadCallback callback, int priority) {
    this.info = info;
    this.priority = priority;
    this.callback = callback;
  }

  public final T getInfo() {
    return info;
  }

  public final int getPriority() {
    return priority;
  }

  /**
   * 获取下载链接
   */
  protected String getUrl() {
    return null;
  }

  /**
   * 是否覆盖下载，默认为false，即断点续传下载
   */
  protected boolean isOverwrite() {
    return false;
  }

  /**
   * 下载后安装
   */
  protected boolean install(File downloadFile) throws UnzipException {
    return true;
  }

  /**
   * 下载后校验
   */
  protected boolean verify(File downloadFile) {
    return true;
  }

  /**
   * 下载前判断是否需要下载
   */
  protected boolean shouldDownload() {
    return true;
  }

  /**
   * 下载完成的额外处理
   */
  protected void onFinished(boolean downSucceed, boolean verifySucceed,
      boolean assembleSucceed, long duration, UnzipException cause, String desc) {

  }

  private Boolean download() {
    // With no item or no URL the task returns false without calling the callback or onFinished.
    if (info == null || TextUtils.isEmpty(getUrl())) {
      return false;
    }

    // When nothing needs downloading, the task reports success with RewardDialog(0) and returns
    // true. onFinished is skipped in that case.
    if (!shouldDownload()) {
      if (callback != null) {
        callback.onDownloadResult(info.getKey(), true,
            new RewardDialog(0));
      }
      return true;
    }

    LogDispatcher.getInstance().write("开始下载：" + getUrl());

    long start = System.currentTimeMillis();
    // 最多尝试2次
    int tryingTimes = 2;

    FileDownloader downloader = new FileDownloader();

    File zipFile = null;
    boolean downSucceed = false;
    boolean verifySucceed = false;
    boolean assembleSucceed = false;
    StringBuilder desc = new StringBuilder();
    UnzipException cause = null;
    do {
      // Any file left by a failed attempt is deleted before the retry.
      if (zipFile != null) {
        DirectoryUtils.deleteDirectory(zipFile);
        zipFile = null;
      }
      desc.setLength(0);

      try {
        zipFile = downloader.download(getUrl(), isOverwrite());
        verifySucceed = verify(zipFile);
        if (!verifySucceed) {
          desc.append("invalid md5！！！");
        }
      } catch (InterruptedIOException e) {
        Log2.error(e.getMessage(), e);
        return false;
      } catch (Exception e) {
        // Other errors are recorded in desc and then treated like a missing or unverified file
        // below.
        desc.append(e.getMessage()).append("\n").append(Log.getStackTraceString(e));
        Log2.error(e.getMessage(), e);
      }

      downSucceed = zipFile != null && zipFile.exists();
      if (!downSucceed || !verifySucceed) {
        // A retry happens only while attempts remain and the network is available. Otherwise the
        // loop gives up.
        if (--tryingTimes > 0 && NetworkUtils.isNetworkAvailable(
            ResourceEnv.getApplication())) {
          continue;
        }
        assembleSucceed = false;
        break;
      }

      try {
        // Installation runs once and is never retried. Exceptions other than UnzipException become
        // cause code -1.
        assembleSucceed = install(zipFile);
      } catch (UnzipException e) {
        cause = e;
        assembleSucceed = false;
        desc.append(cause.getMessage()).append("\n").append(Log.getStackTraceString(cause));
      } catch (Exception e) {
        cause = new UnzipException(-1);
        assembleSucceed = false;
        desc.append(e.getMessage()).append("\n").append(Log.getStackTraceString(e));
      }

      break;
    } while (true);

    boolean success = downSucceed && verifySucceed && assembleSucceed;

    if (zipFile != null) {
      // The downloaded file is deleted whatever the outcome. After a successful move into the
      // cache, the path may no longer exist.
      DirectoryUtils.deleteDirectory(zipFile);
    }

    long duration = System.currentTimeMillis() - start;

    // The first failing stage picks the code: success gives 1, a missing file gives 2, a failed
    // check gives 5, and a failed install gives 4.
    RewardDialog rewardDialog = success ? new RewardDialog(1) :
        (!downSucceed ? new RewardDialog(2) :
            (!verifySucceed ? new RewardDialog(5) : new RewardDialog(4)));

    if (callback != null) {
      callback.onDownloadResult(info.getKey(), success, rewardDialog);
    }

    LogDispatcher.getInstance().write("下载安装完成:" + getUrl() + " downSucceed:" + downSucceed + " verifySucceed:"
        + verifySucceed + " assembleSucceed:" + assembleSucceed);

    // onFinished runs after the callback has already been told the result.
    onFinished(downSucceed, verifySucceed, assembleSucceed, duration, cause, desc.toString());

    return success;
  }

  @Override
  public Object call() {

    return download();
  }
}
