package com.ximalaya.ting.android.miyataopensdk.support;

/**
 * Takes one value.
 */
public interface ValueCallback2<T> {
    /**
     * The value is passed as is. This interface puts no rule on null.
     */
    void accept(T value);
}
