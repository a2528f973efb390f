package com.ximalaya.ting.android.adsdk.loader;

import android.util.Log;

import com.ximalaya.ting.android.adsdk.bridge.inner.download.IDownloadStatusListener;
import com.ximalaya.ting.android.adsdk.loader.model.JarInfo;
import com.ximalaya.ting.android.adsdk.loader.model.RemoteSdkInfo;

import java.io.File;
import java.io.FileInputStream;

/**
 * Download callback for a remote SDK archive. It unzips with an MD5 check, marks the directory
 * complete, then reports the download.
 */
final class SdkLoader$5 implements IDownloadStatusListener {
    final SdkLoader outer;
    final RemoteSdkInfo remoteInfo;

    SdkLoader$5(SdkLoader outer, RemoteSdkInfo remoteInfo) {
        this.outer = outer;
        this.remoteInfo = remoteInfo;
    }

    @Override
    public void onStart(String tag, boolean reUseTmp, long oldLoadByteSize) {

    }

    @Override
    public void onPause(String tag) {

    }

    @Override
    public void onError(String tag, boolean reUseTmp) {
        //需要对下载失败的状态进行上报, 原先版本继续使用.
        StatReporter.reportError(outer.getCurrentSdkInfo(), "download error ", null);
    }

    @Override
    public void onRemove(String tag) {

    }

    @Override
    public void onSuccess(String tag, String dirName, String fileName) {
        // Other downloads may reach this listener; only the SDK tag is handled.
        if ("xm_ad_dy_sdk_download".equals(tag)) {
            Log.d(SdkLoader.TAG, "下载完成，解压文件到：" + dirName + "  " + fileName);
            File sdk = new File(dirName, fileName);
            //解压下载的文件, 成功后写入完成标记并删除压缩包
            if (sdk.exists()) {
                try {
                    FileInputStream fis = new FileInputStream(sdk);
                    // The MD5 check is on, so a mismatching archive deletes the whole version
                    // directory and no done flag is written.
                    boolean unzip = outer.unzip(fis, sdk.getParent(), true);
                    if (unzip) {
                        // checkDynamicSdk only accepts directories with this flag, so it must
                        // follow a successful unzip. The new version is picked up on the next
                        // loader start.
                        File doneFlag = new File(sdk.getParent(), "done");
                        doneFlag.createNewFile();
                        sdk.delete();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    StatReporter.reportError(outer.getCurrentSdkInfo(), "download success bug unzip fail", e);
                }
            } else {
                //文件不存在  但是下载完成,需要记录
                StatReporter.reportError(outer.getCurrentSdkInfo(), "download success bug file do not exits", null);
            }
            //记录下载
            JarInfo currentDeviceInfo = outer.getCurrentSdkInfo();
            if (currentDeviceInfo != null) {
                StatReporter.reportDownload(this.remoteInfo, currentDeviceInfo.sdkVersion, currentDeviceInfo.channel);
            } else {
                StatReporter.reportDownload(this.remoteInfo, "", "");
            }
        }
    }

    @Override
    public void onProgress(String tag, long readBytes, long contentLength, int percent, String status, String speed) {

    }
}
