/*
 * Single no-argument notification callback, onNotify, carrying no data.
 */
package com.ximalaya.ting.android.adsdk.download.listener;

public interface SimpleListener {
    void onNotify();
}
