package com.ximalaya.offline.download;

import bundle.manager.DownloadCallback;

public interface Downloadable {
  public abstract String getKey();

  /**
   * The task created here receives the executor as its callback.
   */
  public abstract DownloadTask createTask(DownloadCallback callback);
}
