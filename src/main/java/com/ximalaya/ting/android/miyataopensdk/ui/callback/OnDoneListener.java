package com.ximalaya.ting.android.miyataopensdk.ui.callback;

/**
 * Told once a piece of work is done.
 */
public interface OnDoneListener {
    /**
     * No result or error is passed.
     */
    void onDone();
}
