package com.ximalaya.ting.android.miyataopensdk.ui.interfaces;

/**
 * Opens a page of the given class with its arguments.
 */
public interface Navigator {
    /**
     * args may be empty.
     */
    void navigate(Class<?> target, int requestCode, Object... args);
}
