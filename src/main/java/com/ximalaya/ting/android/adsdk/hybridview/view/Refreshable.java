/*
 * Single-method contract where triggering a refresh means calling refresh.
 */
package com.ximalaya.ting.android.adsdk.hybridview.view;

/**
 * 可刷新接口，对应触发刷新为调用此接口
 */
public interface Refreshable {
    public void refresh();
}
