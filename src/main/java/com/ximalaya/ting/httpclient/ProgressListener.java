/*
 * Declares one callback that receives a current and a total count as longs.
 */
package com.ximalaya.ting.httpclient;

/**
 * 文件下载及上传的进度改变的回调
 *
 */
public interface ProgressListener {
    void onProgress(long current, long total);
}
