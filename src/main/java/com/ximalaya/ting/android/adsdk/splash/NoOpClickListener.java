/*
 * Absorbs clicks on the skip-area intercept view: it only writes a log line, so the view is
 * clickable but does nothing else.
 */
package com.ximalaya.ting.android.adsdk.splash;

import android.view.View;

import com.ximalaya.ting.android.adsdk.base.log.Logger2;

/**
 * 吞掉点击事件的实现，仅打印日志，用于拦截区域类视图的 click。
 */
public final class NoOpClickListener implements View.OnClickListener {
    @Override
    public void onClick(View v) {
        Logger2.writeToFile("mCountDownClickNoClickLay onClick");
    }
}
