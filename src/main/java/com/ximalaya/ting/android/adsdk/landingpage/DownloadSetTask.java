/*
 * Downloads a set of URLs into the manager's disk cache on whatever thread runs it, then reports
 * the URLs that were saved to the callback. A URL also listed in zipUrls is passed to
 * RedDoneListener after its download attempt, whether or not that attempt succeeded.
 */
package com.ximalaya.ting.android.adsdk.landingpage;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

final class DownloadSetTask implements Runnable {
    final PreloadAdManager manager;
    final Set urls;
    final List zipUrls;
    final DataCallback callback;

    DownloadSetTask(PreloadAdManager preloadAdManager, Set downloadUrls, List zipUrls, DataCallback callback) {
        manager = preloadAdManager;
        urls = downloadUrls;
        this.zipUrls = zipUrls;
        this.callback = callback;
    }

    @Override public void run() {
        List<String> failedList = new ArrayList<>();

        for (String urlInner : (Iterable<String>) urls) {
            if (urlInner == null) continue;
            try {
                manager.saveDownload(urlInner);
            } catch (Exception e) {
                failedList.add(urlInner);
                e.printStackTrace();
            }

            try {
                if (zipUrls != null && zipUrls.contains(urlInner)) {
                    RedDoneListener.onPreloaded(PreloadAdManager.getInstance(), urlInner);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // This changes the caller's set in place, so the callback's map covers only the URLs whose
        // saveDownload did not throw.
        urls.removeAll(failedList);
        manager.notifyCallback(callback, urls);
    }
}
