package com.ximalaya.ting.android.pagemonitor;

/**
 * Receives a page's load data when its monitor uploads it.
 */
public interface UploadCallback {
    void onUpload(PageLoadModel model);
}
