package com.ximalaya.ting.android.adsdk.download.dialog.callback;

/**
 * Lifecycle hooks for a download task, one call per state change.
 */
public interface TaskStateCallback {
    void onStart();

    void onPause();

    void onResume();

    void onFinish();
}
