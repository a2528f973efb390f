/*
 * Resource download that skips the fetch only when BundleManager already holds a bundle with this
 * id that is the same bundle and is cached. Otherwise it downloads exactly as ResourceDownloadTask
 * does.
 */
package com.ximalaya.offline.download;

import bundle.manager.DownloadCallback;
import bundle.manager.BundleManager;
import resource.model.Resource;

public final class IncrementalDownloadTask extends ResourceDownloadTask {

    public IncrementalDownloadTask(Resource info, DownloadCallback callback) {
        super(info, callback);
    }

    @Override
    protected final boolean shouldDownload() {
        Resource existedBundle = BundleManager.InstanceHolder.getInstance().findBundle(
                String.valueOf(info.getId()));
        return existedBundle == null || !existedBundle.isSameBundle(getInfo())
                || !existedBundle.isCached();
    }
}
