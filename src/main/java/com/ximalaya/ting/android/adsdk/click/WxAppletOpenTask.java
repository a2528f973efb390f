/*
 * Runnable posted by dispatchClick 10 ms after a click of type 17. It opens the applet with the
 * configured app ID, the model's mini program ID and its deep link as the path. Failure reported
 * through WxAppletOpenCallback, or any Throwable thrown while starting, falls back to
 * openHybridPage.
 */
package com.ximalaya.ting.android.adsdk.click;

import com.ximalaya.ting.android.adsdk.bridge.importsdk.ImportSDKHelper;
import com.ximalaya.ting.android.adsdk.bridge.inner.model.AdSDKAdapterModel;
import com.ximalaya.ting.android.adsdk.XmAdSdk;

final class WxAppletOpenTask implements Runnable {
    final AdSDKAdapterModel model;
    final String adClickUrl;

    WxAppletOpenTask(AdSDKAdapterModel model, String adClickUrl) {
        this.model = model;
        this.adClickUrl = adClickUrl;
    }

    @Override
    public void run() {
        try {
            String appId = XmAdSdk.getInstance().config.getWxAppId();
            String originId = model.getWxMiniProgramId();
            String path = model.getDpRealLink();
            ImportSDKHelper.IOpenWxAppletResult iOpenWxAppletResult = new WxAppletOpenCallback(this);
            ImportSDKHelper.openWxApplets(XmAdSdk.getInstance().context, appId, originId, path, iOpenWxAppletResult);
        } catch (Throwable e) {
            e.printStackTrace();
            AdClickHandler.openHybridPage(adClickUrl, model);
        }
    }
}
