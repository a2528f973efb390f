package com.ximalaya.ting.android.miyataopensdk.ui.interfaces;

import android.app.Activity;

/**
 * An activity as delayed work sees it: whether it is still alive, and a way to close it.
 */
public interface ActivityHost {
    Activity getActivity();

    /**
     * Delayed work should check this before it uses getActivity().
     */
    boolean isAlive();

    void close();
}
