/*
 * Result callback for WxAppletOpenTask: a failed applet open sends the task's click URL to
 * openHybridPage, and a successful open does nothing.
 */
package com.ximalaya.ting.android.adsdk.click;

import com.ximalaya.ting.android.adsdk.bridge.importsdk.ImportSDKHelper;

final class WxAppletOpenCallback implements ImportSDKHelper.IOpenWxAppletResult {
    final WxAppletOpenTask task;

    WxAppletOpenCallback(WxAppletOpenTask task) {
        this.task = task;
    }

    @Override
    public void openFail() {
        AdClickHandler.openHybridPage(task.adClickUrl, task.model);
    }

    @Override
    public void openSuccess() {
    }
}
