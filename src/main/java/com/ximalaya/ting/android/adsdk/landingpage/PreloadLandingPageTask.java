/*
 * Downloads the offline components for a batch of landing pages, skipping any that ImportSDKHelper
 * already reports as usable. It first loads the persisted landing pages, so later
 * updateLandingPage calls merge into the full list. It runs under the PreloadAdManager class lock,
 * so it does not overlap preload's material task. Results are reported with preload=true.
 */
package com.ximalaya.ting.android.adsdk.landingpage;

import com.ximalaya.ting.android.adsdk.base.log.Logger2;
import com.ximalaya.ting.android.adsdk.bridge.importsdk.IOfflineResourceApi;
import com.ximalaya.ting.android.adsdk.bridge.importsdk.ImportSDKHelper;
import com.ximalaya.ting.android.adsdk.XmAdSdk;

import java.util.List;

final class PreloadLandingPageTask implements Runnable {
    final PreloadAdManager manager;
    PreloadLandingPageTask(PreloadAdManager preloadAdManager, List landingPageList) {
        manager = preloadAdManager;
        this.landingPageList = landingPageList;
    }
    final List landingPageList;

    @Override public void run() {
        synchronized (PreloadAdManager.class) {
            Logger2.log("PreloadAdManager : preloadLandingPage begin");
            manager.loadLandingPages(XmAdSdk.getInstance().context);
            for (final LandingPageResData e : (List<LandingPageResData>) landingPageList) {
                // Each page in the batch is flagged as preloaded, including pages whose component
                // is already usable. Only pages stored through updateLandingPage carry the flag
                // into landingPages, where getLandingPageStatus reads it.
                e.isPreload = true;
                Logger2.log("PreloadAdManager : downloadComp " + e.landingPageResId);
                if (!ImportSDKHelper.isCompUsable(e.landingPageResId)) {
                    ImportSDKHelper.downloadComp(e.landingPageResId, new IOfflineResourceApi.ISyncListener() {
                        @Override
                        public void onSuccess(long resourceId) {
                            Logger2.log("PreloadAdManager : downloadComp success " + resourceId);
                            PreloadAdManager.reportResult(e.adId, e.landingPageResId, 100, true);
                            manager.updateLandingPage(e);
                        }

                        @Override
                        public void onError(long resourceId, int errorCode, String message) {
                            PreloadAdManager.reportResult(e.adId, e.landingPageResId, errorCode, true);
                            Logger2.log("PreloadAdManager : downloadComp error " + resourceId + "   " + errorCode + "   " + message);
                        }
                    });
                }
            }

            Logger2.log("PreloadAdManager : preloadLandingPage end");
        }
    }
}
