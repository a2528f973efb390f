/*
 * A generic callback with one method that takes no arguments and returns nothing.
 */
package com.ximalaya.ting.android.adsdk.base.image;

public interface Callback<T> {
    // 执行回调操作
    void execute();
}
