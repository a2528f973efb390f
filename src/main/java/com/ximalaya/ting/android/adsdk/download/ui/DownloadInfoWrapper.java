/*
 * Makes a new XmDownloadInfo copy that carries an extra checked flag, which the download list can
 * set per row without changing the source object.
 */
package com.ximalaya.ting.android.adsdk.download.ui;

import com.ximalaya.ting.android.adsdk.external.bean.XmDownloadInfo;

public final class DownloadInfoWrapper extends XmDownloadInfo {

    public boolean checked;

    private DownloadInfoWrapper(String key) {
        super(key);
    }

    /**
     * Returns null for null input; otherwise it copies onlyKey() and the six listed fields into a
     * new object, so checked starts false and later changes to info are not seen here.
     */
    public static DownloadInfoWrapper wrap(XmDownloadInfo info) {
        if (info == null) {
            return null;
        }
        DownloadInfoWrapper result = new DownloadInfoWrapper(info.onlyKey());
        result.status = info.status;
        result.fileName = info.fileName;
        result.desc = info.desc;
        result.icon = info.icon;
        result.totalSize = info.totalSize;
        result.progress = info.progress;
        return result;
    }
}
