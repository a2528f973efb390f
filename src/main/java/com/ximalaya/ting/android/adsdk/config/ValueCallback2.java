/*
 * One-method callback that receives a configuration value once one is available.
 */
package com.ximalaya.ting.android.adsdk.config;

public interface ValueCallback2<T> {
    void accept(T value);
}
