/*
 * Shows or hides the loading progress indicator through two calls.
 */
package com.ximalaya.ting.android.adsdk.hybridview.view;

/**
 * 显示或隐藏加载进度条
 */
public interface ProgressController {
    public void show();
    public void hide();
}
